package com.cytenor.engine.api;

/** An error metric that the user defines. */
public record CustomMetricDefinition() {
}
