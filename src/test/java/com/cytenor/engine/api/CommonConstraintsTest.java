/*
 * Checks that a built constraint set reports exactly the values given to its builder, stays
 * unchanged when the builder is used again afterwards, and exposes a map that cannot be modified.
 */
package com.cytenor.engine.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.Duration;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CommonConstraintsTest {
    @Test
    void holdsWhatWasSetAndNothingElse() {
        CommonConstraints.Builder builder = CommonConstraints.builder()
                .maximumFormulaComplexity(12)
                .normalizeDataset(true)
                .timeLimit(Duration.ofMinutes(5));
        CommonConstraints constraints = builder.build();
        // The expected map below has no CPU_THREADS entry, so build must not share state with the
        // builder.
        builder.cpuThreads(4);

        assertEquals(Map.of(
                CommonConstraint.MAXIMUM_FORMULA_COMPLEXITY, 12,
                CommonConstraint.NORMALIZE_DATASET, true,
                CommonConstraint.TIME_LIMIT, Duration.ofMinutes(5)), constraints.values());
        assertThrows(UnsupportedOperationException.class, () -> constraints.values().clear());
    }
}
