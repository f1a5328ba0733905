package com.cytenor.ui.analysis;

/** Which errors the Pareto chart plots. */
public enum ObjectiveSeries {
    TRAINING,
    /**
     * Test errors are optional per solution, so this series may have fewer points.
     */
    TEST,
    BOTH
}
