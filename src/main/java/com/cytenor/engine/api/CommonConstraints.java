/*
 * Collects search constraints through typed builder setters into a map keyed by constraint, which
 * the record then freezes. Each setter boxes its argument under its own key, so values come back
 * as Object; constraints never set are simply absent.
 */
package com.cytenor.engine.api;

import java.time.Duration;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/** The common constraints of a search: only those that were set, each with its value. */
public record CommonConstraints(Map<CommonConstraint, Object> values) {
    public CommonConstraints {
        // Copying into an EnumMap detaches the record from the source map and orders keys by
        // declaration; empty input takes Map.of because the EnumMap copy constructor throws on an
        // empty map that is not an EnumMap.
        values = values.isEmpty() ? Map.of() : Collections.unmodifiableMap(new EnumMap<>(values));
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * build copies this map, so the builder can keep changing and build again without touching
         * earlier results.
         */
        private final Map<CommonConstraint, Object> values = new EnumMap<>(CommonConstraint.class);

        private Builder() {
        }

        public Builder maximumFormulaComplexity(int value) {
            return set(CommonConstraint.MAXIMUM_FORMULA_COMPLEXITY, value);
        }

        public Builder maximumExpressionDepth(int value) {
            return set(CommonConstraint.MAXIMUM_EXPRESSION_DEPTH, value);
        }

        public Builder maximumOccurrencesPerVariable(int value) {
            return set(CommonConstraint.MAXIMUM_OCCURRENCES_PER_VARIABLE, value);
        }

        public Builder minimumDistinctVariables(int value) {
            return set(CommonConstraint.MINIMUM_DISTINCT_VARIABLES, value);
        }

        public Builder maximumDistinctVariables(int value) {
            return set(CommonConstraint.MAXIMUM_DISTINCT_VARIABLES, value);
        }

        public Builder minimumConstants(int value) {
            return set(CommonConstraint.MINIMUM_CONSTANTS, value);
        }

        public Builder maximumConstants(int value) {
            return set(CommonConstraint.MAXIMUM_CONSTANTS, value);
        }

        public Builder cpuThreads(int value) {
            return set(CommonConstraint.CPU_THREADS, value);
        }

        public Builder normalizeDataset(boolean value) {
            return set(CommonConstraint.NORMALIZE_DATASET, value);
        }

        public Builder forceAllInputVariables(boolean value) {
            return set(CommonConstraint.FORCE_ALL_INPUT_VARIABLES, value);
        }

        public Builder integerConstantsOnly(boolean value) {
            return set(CommonConstraint.INTEGER_CONSTANTS_ONLY, value);
        }

        /**
         * Stored as Long like candidateBudget; the int setters store Integer, the flags Boolean
         * and timeLimit a Duration.
         */
        public Builder randomSeed(long value) {
            return set(CommonConstraint.RANDOM_SEED, value);
        }

        public Builder candidateBudget(long value) {
            return set(CommonConstraint.CANDIDATE_BUDGET, value);
        }

        public Builder timeLimit(Duration value) {
            return set(CommonConstraint.TIME_LIMIT, value);
        }

        public CommonConstraints build() {
            return new CommonConstraints(values);
        }

        /**
         * A repeated setter overwrites the earlier value; values are stored without range checks.
         */
        private Builder set(CommonConstraint constraint, Object value) {
            values.put(constraint, value);
            return this;
        }
    }
}
