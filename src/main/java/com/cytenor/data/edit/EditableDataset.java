package com.cytenor.data.edit;

import com.cytenor.domain.dataset.ValueChecks;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * A mutable dataset: columns keyed by UUID in display order, over rows that keep a physical slot.
 * A removed row keeps its slot, and its handle puts it back where it was. New cells are missing
 * values. The undo log holds the removed columns, most recent last.
 */
public final class EditableDataset {
    private final List<Column> columns = new ArrayList<>();
    /**
     * Physical slot of each standing row, kept ascending; restoreRow's binary search relies on
     * that order.
     */
    private final List<Long> rows = new ArrayList<>();
    private final Deque<RemovedColumn> removedColumns = new ArrayDeque<>();
    /**
     * Next unused slot. Slots are never reused, so a removed row's handle stays valid.
     */
    private long physicalRowCount;

    public long rowCount() {
        return rows.size();
    }

    public int columnCount() {
        return columns.size();
    }

    public List<EditableColumnInfo> columns() {
        return columns.stream().map(column -> new EditableColumnInfo(column.id, column.name)).toList();
    }

    public double getValue(long row, UUID column) {
        return find(column).get(physical(row));
    }

    public void setValue(long row, UUID column, double value) {
        find(column).set(physical(row), value);
    }

    public void renameColumn(UUID column, String name) {
        find(column).name = Objects.requireNonNull(name);
    }

    /** Removes a row and returns the handle that restores it. */
    public long removeRow(long row) {
        // Passes an int, so List.remove treats it as an index and not as a Long value to look for.
        return rows.remove(Math.toIntExact(row));
    }

    /** Puts a removed row back at its place among the rows that stand. */
    public void restoreRow(long handle) {
        // An absent handle gives minus its insertion point minus one: rows [0, 2] and handle 1
        // give -2, so index 1.
        rows.add(-Collections.binarySearch(rows, handle) - 1, handle);
    }

    public void appendRow() {
        // A new slot has no stored values, so every column reads it as missing.
        rows.add(physicalRowCount++);
    }

    public UUID addColumn(String name) {
        Column column = new Column(UUID.randomUUID(), Objects.requireNonNull(name));
        columns.add(column);
        return column.id;
    }

    public void removeColumn(UUID column) {
        Column removed = find(column);
        // The index is taken before removal so that undo can put the column back in place.
        removedColumns.addLast(new RemovedColumn(columns.indexOf(removed), removed));
        columns.remove(removed);
    }

    public boolean canUndo() {
        return !removedColumns.isEmpty();
    }

    /** Brings back the column removed last, at its place and with its values. */
    public boolean undo() {
        // Only column removals are logged; row removals and value changes are not undone here.
        RemovedColumn last = removedColumns.pollLast();
        if (last == null) {
            return false;
        }
        // Clamped, because later removals can leave fewer columns than the saved index.
        columns.add(Math.min(last.index(), columns.size()), last.column());
        return true;
    }

    private int physical(long row) {
        return Math.toIntExact(rows.get(Math.toIntExact(row)));
    }

    private Column find(UUID id) {
        for (Column column : columns) {
            if (column.id.equals(id)) {
                return column;
            }
        }
        throw new IllegalArgumentException("no column " + id);
    }

    private record RemovedColumn(int index, Column column) {
    }

    private static final class Column {
        private final UUID id;
        private String name;
        private double[] values = new double[0];

        private Column(UUID id, String name) {
            this.id = id;
            this.name = name;
        }

        private double get(int slot) {
            return slot < values.length ? values[slot] : ValueChecks.MISSING;
        }

        private void set(int slot, double value) {
            if (slot >= values.length) {
                int oldLength = values.length;
                // Grows to at least double: length 4 with slot 9 gives max(10, 8) = 10.
                values = Arrays.copyOf(values, Math.max(slot + 1, oldLength * 2));
                // copyOf pads with 0.0, which would read as a real zero, so the new cells are set
                // to missing.
                Arrays.fill(values, oldLength, values.length, ValueChecks.MISSING);
            }
            values[slot] = value;
        }
    }
}
