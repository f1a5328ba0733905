/*
 * Computes which rows of a fixed-height virtual grid fit in a viewport, and which scroll offset
 * reveals a given row. Each offset is clamped between 0 and the content height minus the viewport
 * height through clampToRange, which GridColumnLayout also uses.
 */
package com.cytenor.ui.grid;

/**
 * Pure geometry helpers for the virtual data grid.
 */
public final class GridViewport {

    private GridViewport() {
    }

    public static VisibleRows visibleRows(double offsetY, double viewportHeight, double rowHeight, long rowCount) {
        if (rowHeight <= 0.0 || viewportHeight <= 0.0 || rowCount <= 0) {
            return new VisibleRows(0, 0, 0.0);
        }
        double maxOffset = Math.max(0.0, rowCount * rowHeight - viewportHeight);
        double clamped = clampToRange(offsetY, 0.0, maxOffset);
        // The first row is the one holding the clamped offset, capped at rowCount - 1, and firstY
        // is the negative part of it scrolled off. For example, with rowHeight 24, viewport 100,
        // offset 30 and 1000 rows, this gives row 1 at y -6, then ceil(106 / 24) = 5 rows, ending
        // at 6.
        long first = Math.min(rowCount - 1, (long)Math.floor(clamped / rowHeight));
        double firstY = -(clamped - first * rowHeight);
        long visibleRows = Math.max(1, (long)Math.ceil((viewportHeight - firstY) / rowHeight));
        long end = Math.min(rowCount, first + visibleRows);
        return new VisibleRows(first, end, firstY);
    }

    /**
     * Returns the offset that reveals a row when it lies outside the current viewport. Rows fully
     * inside the viewport do not move; a row above the viewport is aligned to its top edge.
     */
    public static double revealRowOffset(long lead, double offsetY, double viewportHeight,
                                         double rowHeight, long rowCount) {
        if (lead < 0 || lead >= rowCount || viewportHeight <= 0.0 || rowHeight <= 0.0) {
            return Math.max(0.0, offsetY);
        }
        // With rowHeight 24, row 10 spans 240 to 264, so with offset 0 and viewport 100 the result
        // is 264 - 100 = 164.
        double top = lead * rowHeight;
        double bottom = top + rowHeight;
        double result = offsetY;
        if (top < offsetY) {
            result = top;
        } else if (bottom > offsetY + viewportHeight) {
            result = bottom - viewportHeight;
        }
        return clampToRange(result, 0.0, Math.max(0.0, rowCount * rowHeight - viewportHeight));
    }

    static double clampOffset(double value, double maxValue) {
        return clampToRange(value, 0.0, Math.max(0.0, maxValue));
    }

    static double clampToRange(double value, double minValue, double maxValue) {
        // NaN or infinite input falls back to the minimum, so a bad offset scrolls to the start
        // instead of spreading into later layout math.
        if (!Double.isFinite(value)) {
            return minValue;
        }
        return Math.max(minValue, Math.min(value, maxValue));
    }

    public record VisibleRows(long firstInclusive, long endExclusive, double firstRowY) {
        public long count() {
            return endExclusive - firstInclusive;
        }
    }
}
