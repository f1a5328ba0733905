package com.cytenor.engine.api;

/** What a search learns from the dataset. */
public enum LearningTask {
    /**
     * Metric descriptors list which of these tasks they support.
     */
    REGRESSION
}
