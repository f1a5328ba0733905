/*
 * Holds the engine's metrics in an unmodifiable list and finds one by id.
 */
package com.cytenor.engine.api;

import java.util.List;
import java.util.Optional;

/** What the engine offers. */
public record CapabilityCatalog(List<MetricDescriptor> metrics) {
    public CapabilityCatalog {
        metrics = List.copyOf(metrics);
    }

    public Optional<MetricDescriptor> findMetric(String metricId) {
        // The first exact id match wins; no match gives empty.
        return metrics.stream().filter(metric -> metric.id().equals(metricId)).findFirst();
    }
}
