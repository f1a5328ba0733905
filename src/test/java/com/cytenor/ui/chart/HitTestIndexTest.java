/*
 * Checks that the hit-test index returns the nearest stored point within a radius, together with
 * its series id and source index, and returns empty when no point lies that close.
 */
package com.cytenor.ui.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HitTestIndexTest {
    @Test
    void findsTheNearestPointWithinTheRadiusAcrossBucketBorders() {
        HitTestIndex index = new HitTestIndex();
        index.add("a", 0, 1, 1, 19, 19);
        index.add("a", 1, 2, 2, 21, 21);
        index.add("b", 7, 3, 3, 45, 20);

        // From (21.5, 20.5), point 1 at (21, 21) is about 0.7 away and point 0 at (19, 19) about
        // 2.9, so point 1 wins.
        assertEquals(1, index.nearest(21.5, 20.5, 5).orElseThrow().sourceIndex());
        assertEquals("b", index.nearest(41, 20, 5).orElseThrow().seriesId());
        assertTrue(index.nearest(30, 30, 5).isEmpty());
        // Point 7 at (45, 20) is 35 from (80, 20), inside a radius of 40 but outside 30.
        assertEquals(7, index.nearest(80, 20, 40).orElseThrow().sourceIndex());
        assertTrue(index.nearest(80, 20, 30).isEmpty());
    }
}
