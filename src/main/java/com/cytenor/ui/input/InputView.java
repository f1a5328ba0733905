package com.cytenor.ui.input;

/** The input page: only the type its handlers are built with. */
public final class InputView {
}
