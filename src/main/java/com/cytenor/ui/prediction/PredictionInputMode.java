package com.cytenor.ui.prediction;

/** Whether an input holds one value or steps through a range. */
public enum PredictionInputMode {
    FIXED,
    /**
     * A range input multiplies the number of evaluation rows.
     */
    RANGE
}
