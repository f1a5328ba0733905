/*
 * Holds ready-made counts for one column plus a map of measure values, and answers per-measure
 * lookups and approximation questions.
 */
package com.cytenor.data.statistics;

import java.util.Map;
import java.util.OptionalDouble;
import java.util.Set;

/** The statistics of one numeric column, as computed elsewhere; this type computes none. */
public record ScientificColumnStatistics(
        long rowCount,
        long finiteCount,
        long missingCount,
        long invalidCount,
        long distinctCount,
        long zeroCount,
        long negativeCount,
        long positiveCount,
        long tukeyOutlierCount,
        Map<ScientificMeasure, Double> values,
        Set<ScientificMeasure> approximateMeasures,
        boolean quantilesApproximate,
        boolean distinctCountApproximate) {

    public ScientificColumnStatistics {
        // Copies are unmodifiable, and a null collection, key or value throws here.
        values = Map.copyOf(values);
        approximateMeasures = Set.copyOf(approximateMeasures);
    }

    public OptionalDouble value(ScientificMeasure measure) {
        Double value = values.get(measure);
        // A measure absent from the map gives an empty result, not NaN.
        return value == null ? OptionalDouble.empty() : OptionalDouble.of(value);
    }

    public boolean isApproximate(ScientificMeasure measure) {
        return approximateMeasures.contains(measure);
    }

    public boolean containsApproximation() {
        // Reads only the two flags; approximateMeasures does not affect the answer.
        return quantilesApproximate || distinctCountApproximate;
    }
}
