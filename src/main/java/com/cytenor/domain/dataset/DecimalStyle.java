package com.cytenor.domain.dataset;

/** The decimal separator of numbers in the text. */
public enum DecimalStyle {
    DOT,
    COMMA,
    /**
     * Takes a token as numeric if it reads under either DOT or COMMA.
     */
    AUTO
}
