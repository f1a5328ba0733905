package com.cytenor.domain.dataset;

/** How rows are split into training and test rows. */
public enum SplitMode {
    NO_TEST,
    FRACTION,
    FIXED_ROWS
}
