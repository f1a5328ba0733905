/*
 * Checks that the Pareto filter keeps only solutions that no other solution beats on both
 * complexity and training error, and returns them in a list that does not depend on its input.
 */
package com.cytenor.engine.api.search;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cytenor.expression.VariableExpression;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalDouble;
import java.util.UUID;

import org.junit.jupiter.api.Test;

public class ParetoFilterTest {
    /**
     * Public and static so the UI sort tests can reuse it; only complexity, training error and
     * test error vary between solutions.
     */
    public static SearchSolution solution(int complexity, double trainingError, OptionalDouble testError) {
        return new SearchSolution(UUID.randomUUID(), "f", "f", new VariableExpression("x"), complexity,
                trainingError, testError, List.of(), SearchSolution.EvaluationScope.FULL_DATASET);
    }

    @Test
    void keepsTradeOffsAndDropsDominatedSolutionsInANewList() {
        SearchSolution simple = solution(1, 0.9, OptionalDouble.empty());
        SearchSolution accurate = solution(5, 0.1, OptionalDouble.empty());
        // Same complexity as accurate but higher error, so accurate dominates it.
        SearchSolution dominated = solution(5, 0.9, OptionalDouble.empty());
        // Ties accurate on error but is more complex, so a tie on one objective still counts as
        // dominated.
        SearchSolution sameErrorMoreComplex = solution(7, 0.1, OptionalDouble.empty());
        List<SearchSolution> source = new ArrayList<>(List.of(simple, dominated, accurate, sameErrorMoreComplex));

        List<SearchSolution> front = ParetoFilter.filter(source);
        // Clearing the input after filtering shows the result is a separate list.
        source.clear();

        assertEquals(List.of(simple, accurate), front);
    }
}
