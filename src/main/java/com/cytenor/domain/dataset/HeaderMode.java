package com.cytenor.domain.dataset;

/** Whether the first row names the columns. */
public enum HeaderMode {
    PRESENT,
    ABSENT,
    /**
     * AUTO: row one is a header when it is not numeric and row two is.
     */
    AUTO
}
