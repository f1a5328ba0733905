/*
 * Describes a grid's rows, columns and cells through its required methods; row indexes are long
 * and column indexes int. Editing is optional: by default the model reports itself not editable
 * and every edit method throws UnsupportedOperationException, so an editable model overrides
 * isEditable together with each edit it supports.
 */
package com.cytenor.ui.grid;

/**
 * The cells a data grid shows; -1 means unknown.
 */
public interface GridModel {
    long rowCount();

    int columnCount();

    String columnName(int columnIndex);

    GridCellState cellState(long rowIndex, int columnIndex);

    double cellValue(long rowIndex, int columnIndex);

    default boolean isEditable() {
        return false;
    }

    /**
     * Always the opposite of isEditable, so overriding isEditable alone changes both.
     */
    default boolean isReadOnly() {
        return !isEditable();
    }

    default int headerRowCount() {
        return 1;
    }

    default void setCellValue(long rowIndex, int columnIndex, double value) {
        throw new UnsupportedOperationException();
    }

    default void setColumnName(int columnIndex, String columnName) {
        throw new UnsupportedOperationException();
    }

    default void removeRows(long fromRow, long toRow) {
        throw new UnsupportedOperationException();
    }

    default void undoRowRemoval(long rowIndex, int rowCount) {
        throw new UnsupportedOperationException();
    }

    default void removeColumns(int fromIndex, int toIndex) {
        throw new UnsupportedOperationException();
    }

    default void restoreColumn(int columnIndex, String columnName) {
        throw new UnsupportedOperationException();
    }

    /**
     * The counting defaults return -1, so a caller must test for a negative value before treating
     * any of them as a count.
     */
    default long rowCountLimit() {
        return -1;
    }

    default long validNumericRowCount() {
        return -1;
    }

    default long missingValueCount() {
        return -1;
    }

    long estimatedMemoryBytes();

    String getSourceDescription();
}
