/*
 * Supplies three comparators over search solutions, each breaking ties on a second key.
 */
package com.cytenor.ui.search;

import com.cytenor.engine.api.search.SearchSolution;

import java.util.Comparator;

/** Orders of the Pareto solutions, each with the best first. */
public enum ParetoSort {
    COMPLEXITY(Comparator.comparingInt(SearchSolution::complexity)
            .thenComparingDouble(SearchSolution::trainingError)),
    TRAIN_OBJECTIVE(Comparator.comparingDouble(SearchSolution::trainingError)
            .thenComparingInt(SearchSolution::complexity)),
    /**
     * Solutions without a test error map to true and sort after those with one, because false
     * orders before true; the 0 fallback only fills the key for them, and complexity breaks ties.
     */
    TEST_OBJECTIVE(Comparator.comparing((SearchSolution solution) -> solution.testError().isEmpty())
            .thenComparingDouble(solution -> solution.testError().orElse(0))
            .thenComparingInt(SearchSolution::complexity));

    private final Comparator<SearchSolution> comparator;

    ParetoSort(Comparator<SearchSolution> comparator) {
        this.comparator = comparator;
    }

    public Comparator<SearchSolution> comparator() {
        return comparator;
    }
}
