package com.cytenor.engine.api.search;

import com.cytenor.expression.Expression;

import java.util.List;
import java.util.OptionalDouble;
import java.util.UUID;

/** One formula found by a search, with its objectives. */
public record SearchSolution(
        UUID id,
        String displayFormula,
        String canonicalFormula,
        Expression expression,
        int complexity,
        double trainingError,
        OptionalDouble testError,
        List<String> warnings,
        EvaluationScope evaluationScope) {

    /** The rows a solution's errors were measured on. */
    public enum EvaluationScope {
        FULL_DATASET,
        PROGRESSIVE_SAMPLE
    }
}
