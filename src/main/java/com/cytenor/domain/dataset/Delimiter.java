package com.cytenor.domain.dataset;

/** The separator between the cells of a text row. */
public enum Delimiter {
    COMMA,
    SEMICOLON,
    TAB,
    WHITESPACE,
    /**
     * AUTO skips the quote check, as no delimiter is known yet.
     */
    AUTO
}
