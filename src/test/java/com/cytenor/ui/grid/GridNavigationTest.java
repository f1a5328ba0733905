/*
 * Checks grid selection moves, extension and clamping, column lookup by x position over resized
 * columns, and the scroll offset needed to bring a row into view.
 */
package com.cytenor.ui.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GridNavigationTest {
    @Test
    void selectionMovesExtendsAndClamps() {
        GridSelection moved = GridSelection.cell(2, 1).moveTo(5, 3, false);
        assertEquals(GridSelection.cell(5, 3), moved);

        // Extending keeps the anchor (5, 3) and moves only the other corner to (1, 0).
        GridSelection extended = moved.moveTo(1, 0, true);
        assertEquals(new GridSelection(5, 3, 1, 0), extended);
        // Indices 1 to 5 by 0 to 3 span 5 × 4 = 20 cells.
        assertEquals(20, extended.selectedCellCount());
        assertTrue(extended.contains(3, 2));

        // Clamping to a 4 by 3 grid pulls the corner (5, 3) back to the last valid indices (3, 2).
        assertEquals(new GridSelection(3, 2, 1, 0), extended.clamp(4, 3));
        assertTrue(extended.clamp(0, 3).isEmpty());
    }

    @Test
    void columnAtFindsColumnsAcrossResizedWidths() {
        GridColumnLayout layout = GridColumnLayout.uniform(3).withColumnWidth(0, 300).withColumnWidth(1, 10);

        assertEquals(0, layout.columnAt(299.9));
        assertEquals(1, layout.columnAt(300));
        // Column 2 is expected to begin by 300 + MIN_COLUMN_WIDTH even though column 1 was set to
        // a width of 10.
        assertEquals(2, layout.columnAt(300 + GridColumnLayout.MIN_COLUMN_WIDTH));
        // Right edges are exclusive, so the total width falls past every column.
        assertEquals(-1, layout.columnAt(layout.totalWidth()));
    }

    @Test
    void revealingARowBelowTheWindowAlignsItsBottom() {
        // Row 20 ends at 21 × 25 = 525, so an offset of 425 shows it at the bottom of a 100-high
        // window.
        assertEquals((20 + 1) * 25 - 100, GridViewport.revealRowOffset(20, 0, 100, 25, 50));
        // Row 2 spans 50 to 75, already within 40 to 140, so the offset stays 40.
        assertEquals(40, GridViewport.revealRowOffset(2, 40, 100, 25, 50));
    }
}
