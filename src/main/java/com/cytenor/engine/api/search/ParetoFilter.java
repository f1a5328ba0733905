/*
 * Compares each candidate with every solution, so work grows with the square of the input size;
 * survivors keep input order, and equal solutions all survive.
 */
package com.cytenor.engine.api.search;

import java.util.Collection;
import java.util.List;

/** Keeps the solutions that no other beats on both complexity and training error. */
public final class ParetoFilter {
    private ParetoFilter() {
    }

    public static List<SearchSolution> filter(Collection<SearchSolution> solutions) {
        return solutions.stream()
                .filter(candidate -> solutions.stream().noneMatch(other -> dominates(other, candidate)))
                .toList();
    }

    private static boolean dominates(SearchSolution a, SearchSolution b) {
        // For example, (3, 0.5) dominates (4, 0.5) but not (2, 0.9).
        return a.complexity() <= b.complexity() && a.trainingError() <= b.trainingError()
                && (a.complexity() < b.complexity() || a.trainingError() < b.trainingError());
    }
}
