/*
 * Represents a rectangular selection by the cell where it started (the anchor) and the cell that
 * moves (the lead); any negative coordinate means there is no selection. Bounds come from min and
 * max, so the lead may lie above or to the left of the anchor. moveTo extends or restarts the
 * selection, and clamp fits it into a grid of a given size.
 */
package com.cytenor.ui.grid;

import java.util.Optional;

/**
 * Immutable rectangular grid selection with an anchor and lead cell. Extending a selection keeps
 * the anchor fixed and moves the lead cell.
 */
public record GridSelection(long anchorRow, int anchorColumn, long leadRow, int leadColumn) {

    /**
     * All four coordinates are -1, but isEmpty also treats any single negative coordinate as
     * empty.
     */
    private static final GridSelection EMPTY = new GridSelection(-1, -1, -1, -1);

    public static GridSelection empty() {
        return EMPTY;
    }

    public static GridSelection cell(long row, int column) {
        if (row < 0 || column < 0) {
            return EMPTY;
        }
        return new GridSelection(row, column, row, column);
    }

    public boolean isEmpty() {
        return anchorRow < 0 || anchorColumn < 0 || leadRow < 0 || leadColumn < 0;
    }

    public long firstRow() {
        return isEmpty() ? -1 : Math.min(anchorRow, leadRow);
    }

    public long lastRow() {
        return isEmpty() ? -1 : Math.max(anchorRow, leadRow);
    }

    public int firstColumn() {
        return isEmpty() ? -1 : Math.min(anchorColumn, leadColumn);
    }

    public int lastColumn() {
        return isEmpty() ? -1 : Math.max(anchorColumn, leadColumn);
    }

    public boolean contains(long row, int column) {
        return !isEmpty()
                && row >= firstRow()
                && row <= lastRow()
                && column >= firstColumn()
                && column <= lastColumn();
    }

    public GridSelection moveTo(long row, int column, boolean extend) {
        if (row < 0 || column < 0) {
            return EMPTY;
        }
        // Without extend, or with nothing to extend from, the selection restarts as the single
        // cell.
        if (!extend || isEmpty()) {
            return cell(row, column);
        }
        return new GridSelection(anchorRow, anchorColumn, row, column);
    }

    public GridSelection clamp(long rowCount, int columnCount) {
        if (isEmpty() || rowCount <= 0 || columnCount <= 0) {
            return EMPTY;
        }
        long maxRow = rowCount - 1;
        int maxColumn = columnCount - 1;
        // Each coordinate is pulled into the range 0 to count - 1 on its own. With 10 rows, an
        // anchor row of 15 becomes 9, so the rectangle shrinks after rows are removed.
        return new GridSelection(
                clamp(anchorRow, maxRow),
                clamp(anchorColumn, maxColumn),
                clamp(leadRow, maxRow),
                clamp(leadColumn, maxColumn));
    }

    public long selectedCellCount() {
        if (isEmpty()) {
            return 0;
        }
        long rows = lastRow() - firstRow() + 1;
        // Columns are widened to long before subtracting, and the division check caps the product
        // at Long.MAX_VALUE instead of letting it wrap. For example, anchor (5, 2) and lead (3, 4)
        // give 3 rows by 3 columns, which is 9 cells.
        long columns = (long)lastColumn() - firstColumn() + 1;
        if (rows > Long.MAX_VALUE / columns) {
            return Long.MAX_VALUE;
        }
        return rows * columns;
    }

    public Optional<CellAddress> lead() {
        return isEmpty() ? Optional.empty() : Optional.of(new CellAddress(leadRow, leadColumn));
    }

    private static long clamp(long value, long max) {
        return Math.max(0, Math.min(value, max));
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }

    public record CellAddress(long row, int column) {}
}
