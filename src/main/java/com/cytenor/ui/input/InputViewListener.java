/*
 * Input view callback; construction only rejects a null source and keeps no reference.
 */
package com.cytenor.ui.input;

import java.util.Objects;

class InputViewListener implements InputViewCallback {
   InputViewListener(InputView source) {
      Objects.requireNonNull(source);
   }
}
