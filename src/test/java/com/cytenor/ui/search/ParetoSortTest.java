/*
 * Checks that each Pareto sort orders solutions best first: by complexity, by training error, or
 * by test error, with solutions lacking a test error placed last.
 */
package com.cytenor.ui.search;

import static com.cytenor.engine.api.search.ParetoFilterTest.solution;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cytenor.engine.api.search.SearchSolution;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalDouble;

import org.junit.jupiter.api.Test;

class ParetoSortTest {
    private final SearchSolution simple = solution(1, 0.5, OptionalDouble.of(0.6));
    private final SearchSolution medium = solution(3, 0.2, OptionalDouble.of(0.3));
    private final SearchSolution untested = solution(2, 0.1, OptionalDouble.empty());
    private final SearchSolution complex = solution(9, 0.3, OptionalDouble.of(0.1));

    private List<SearchSolution> sorted(ParetoSort sort) {
        // Starts from a shuffled order, so each expected result comes from the comparator.
        List<SearchSolution> solutions = new ArrayList<>(List.of(complex, untested, medium, simple));
        solutions.sort(sort.comparator());
        return solutions;
    }

    @Test
    void eachSortPutsTheBestFirst() {
        // Complexities are 1, 2, 3 and 9.
        assertEquals(List.of(simple, untested, medium, complex), sorted(ParetoSort.COMPLEXITY));
        // Training errors are 0.1, 0.2, 0.3 and 0.5.
        assertEquals(List.of(untested, medium, complex, simple), sorted(ParetoSort.TRAIN_OBJECTIVE));
        // Test errors are 0.1, 0.3 and 0.6; untested has none and so comes last.
        assertEquals(List.of(complex, medium, simple, untested), sorted(ParetoSort.TEST_OBJECTIVE));
    }
}
