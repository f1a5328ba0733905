/*
 * Two number-writing modes; SCIENTIFIC gives the text key settings.number-format.scientific.
 */
package com.cytenor.ui.settings;

import java.util.Locale;

/** How numbers are written. */
public enum NumberFormatMode {
    AUTOMATIC,
    SCIENTIFIC;

    public String textKey() {
        return "settings.number-format." + name().toLowerCase(Locale.ROOT);
    }
}
