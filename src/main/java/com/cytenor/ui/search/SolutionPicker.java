/*
 * Returns the index of the entry that sorts first under the test-objective comparator when live
 * testing is on, or the training-objective comparator otherwise, and returns -1 for an empty list.
 */
package com.cytenor.ui.search;

import java.util.List;

final class SolutionPicker {
    private SolutionPicker() { }

    static int indexOfBest(List<ParetoEntry> entries, boolean liveTestEnabled) {
        if (entries.isEmpty()) {
            return -1;
        }
        var comparator = liveTestEnabled
                ? ParetoSort.TEST_OBJECTIVE.comparator()
                : ParetoSort.TRAIN_OBJECTIVE.comparator();
        int best = 0;
        for (int index = 1; index < entries.size(); index++) {
            // The strict less-than keeps the earliest entry on ties: if entries 0 and 2 compare
            // equal, 0 is returned.
            if (comparator.compare(entries.get(index).solution(), entries.get(best).solution()) < 0) {
                best = index;
            }
        }
        return best;
    }
}
