/*
 * Holds clamped column widths and their running start positions, so the grid can map horizontal
 * pixels to columns, find the columns a viewport shows and compute scroll offsets that reveal a
 * column. The constructor builds the start positions once, and every lookup reads them. The
 * with-methods return new layouts and leave this one unchanged. Widths and scroll offsets go
 * through GridViewport.clampToRange, so both classes share its clamping rules.
 */
package com.cytenor.ui.grid;

import java.util.Arrays;

/**
 * Immutable column geometry with binary-search column lookup for virtual scrolling.
 */
public final class GridColumnLayout {

    public static final double MIN_COLUMN_WIDTH = 56.0;
    public static final double DEFAULT_COLUMN_WIDTH = 128.0;
    public static final double MAX_COLUMN_WIDTH = 640.0;

    private final double[] widths;
    /**
     * Running start positions, with one more entry than widths: entry 0 is 0 and entry i+1 is the
     * right edge of column i. For example, widths {100, 30, 700} clamp to {100, 56, 640} and give
     * starts {0, 100, 156, 796}.
     */
    private final double[] columnStarts;

    public GridColumnLayout(double[] initialWidths) {
        this.widths = Arrays.copyOf(initialWidths, initialWidths.length);
        this.columnStarts = new double[widths.length + 1];
        for (int i = 0; i < widths.length; i++) {
            // Clamping before summing keeps every width at least 56, so the starts strictly
            // increase, which the binary search in columnAt relies on. A non-finite width becomes
            // 56.
            widths[i] = GridViewport.clampToRange(widths[i], MIN_COLUMN_WIDTH, MAX_COLUMN_WIDTH);
            columnStarts[i + 1] = columnStarts[i] + widths[i];
        }
    }

    public static GridColumnLayout uniform(int columnCount) {
        // A negative count gives an empty layout instead of a failed array allocation.
        double[] initial = new double[Math.max(0, columnCount)];
        Arrays.fill(initial, DEFAULT_COLUMN_WIDTH);
        return new GridColumnLayout(initial);
    }

    public int columnCount() {
        return widths.length;
    }

    public double columnWidth(int columnIndex) {
        return widths[columnIndex];
    }

    public double columnStart(int columnIndex) {
        return columnStarts[columnIndex];
    }

    public double totalWidth() {
        return columnStarts[columnStarts.length - 1];
    }

    public int columnAt(double x) {
        if (x < 0.0 || x >= totalWidth() || widths.length == 0) {
            return -1;
        }
        // An exact hit means x is a column's left edge. Otherwise binarySearch returns
        // -(insertionPoint) - 1, so -index - 2 is the column whose start lies just below x. With
        // starts {0, 100, 156, 796}, x = 120 gives -3, which maps to column 1.
        int index = Arrays.binarySearch(columnStarts, x);
        if (index >= 0) {
            return Math.min(index, widths.length - 1);
        }
        return -index - 2;
    }

    public VisibleColumns visibleColumns(double scrollX, double viewportWidth) {
        if (viewportWidth <= 0.0 || widths.length == 0) {
            return new VisibleColumns(0, 0, 0.0);
        }
        double maxScroll = Math.max(0.0, totalWidth() - viewportWidth);
        double clamped = GridViewport.clampToRange(scrollX, 0.0, maxScroll);
        int first = columnAt(Math.min(clamped, Math.nextDown(totalWidth())));
        if (first < 0) {
            first = 0;
        }
        // This value is zero or negative: it is how far the first column's left edge sits left of
        // the viewport.
        double firstColumnX = columnStarts[first] - clamped;
        double viewportRight = clamped + viewportWidth;
        int last = first;
        // Counts each column that starts before the viewport's right edge. With 128-wide columns,
        // scrollX 100 and width 200, this stops at 3, giving columns 0 to 2 and firstColumnX -100.
        while (last < widths.length && columnStarts[last] < viewportRight) {
            last++;
        }
        return new VisibleColumns(first, Math.max(first + 1, last), firstColumnX);
    }

    public GridColumnLayout withColumnWidth(int columnIndex, double width) {
        double[] next = Arrays.copyOf(widths, widths.length);
        next[columnIndex] = width;
        return new GridColumnLayout(next);
    }

    public GridColumnLayout withColumnCount(int newColumnCount) {
        // Truncates the widths, or pads new columns with the default width when the count grows.
        double[] next = Arrays.copyOf(widths, Math.max(0, newColumnCount));
        if (next.length > widths.length) {
            Arrays.fill(next, widths.length, next.length, DEFAULT_COLUMN_WIDTH);
        }
        return new GridColumnLayout(next);
    }

    public double revealScrollX(int columnIndex, double currentScrollX, double viewportWidth) {
        if (columnIndex < 0 || columnIndex >= widths.length || viewportWidth <= 0.0) {
            return Math.max(0.0, currentScrollX);
        }
        double next = currentScrollX;
        if (columnStarts[columnIndex] < currentScrollX) {
            next = columnStarts[columnIndex];
        } else if (columnStarts[columnIndex + 1] > currentScrollX + viewportWidth) {
            // Aligns the column's right edge with the viewport's right edge, so a column wider
            // than the viewport shows its right part.
            next = columnStarts[columnIndex + 1] - viewportWidth;
        }
        return GridViewport.clampToRange(next, 0.0, Math.max(0.0, totalWidth() - viewportWidth));
    }

    public record VisibleColumns(int firstInclusive, int endExclusive, double firstColumnX) {
        public int count() {
            return endExclusive - firstInclusive;
        }
    }
}
