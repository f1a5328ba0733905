package com.cytenor.ui.welcome;

/** The curve a sample card draws. */
public enum SampleShape {
    /**
     * Each SampleProject constant maps to one of these.
     */
    LINEAR,
    QUADRATIC,
    TWO_VARIABLES,
    LOGISTIC,
    SINE
}
