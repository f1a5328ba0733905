package com.cytenor.ui.input;

import com.cytenor.data.edit.EditableColumnInfo;
import com.cytenor.data.edit.EditableDataset;
import com.cytenor.domain.dataset.ValueChecks;
import com.cytenor.ui.grid.GridCellState;
import com.cytenor.ui.grid.GridModel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.UUID;

public final class EditableDatasetGridModel implements GridModel {

    private final EditableDataset dataset;
    private final Deque<RemovedRowRange> removedRowRanges = new ArrayDeque<>();
    private final Deque<RemovedColumn> removedColumns = new ArrayDeque<>();
    private final String sourceDescription;
    private List<EditableColumnInfo> columnInfos;
    private boolean editable = true;

    public EditableDatasetGridModel(EditableDataset dataset, String sourceDescription) {
        this.dataset = Objects.requireNonNull(dataset, strings[0]);
        this.sourceDescription = Objects.requireNonNullElse(sourceDescription, "");
        reloadColumnInfos();
    }

    public EditableDataset getDataset() {
        return dataset;
    }

    public OptionalInt indexOfColumn(UUID columnId) {
        Objects.requireNonNull(columnId, strings[1]);
        syncColumnInfos();
        for (int i = 0; i < columnInfos.size(); i++) {
            if (columnInfos.get(i).id()
                    .equals(columnId)) {
                return OptionalInt.of(i);
            }
        }
        return OptionalInt.empty();
    }

    ////////////////////////////////////////////////////////////////////////////
    // GridModel Implementation
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public long rowCount() {
        return dataset.rowCount();
    }

    @Override
    public int columnCount() {
        return dataset.columnCount();
    }

    @Override
    public String columnName(int index) {
        syncColumnInfos();
        return columnInfos.get(index)
                .displayName();
    }

    @Override
    public double cellValue(long rowIndex, int columnIndex) {
        return dataset.getValue(rowIndex, columnIdAt(columnIndex));
    }

    @Override
    public GridCellState cellState(long rowIndex, int columnIndex) {
        double value = cellValue(rowIndex, columnIndex);
        if (ValueChecks.isMissing(value)) {
            return GridCellState.MISSING;
        }
        if (ValueChecks.isInvalid(value) || !Double.isFinite(value)) {
            return GridCellState.INVALID;
        }
        return GridCellState.VALID;
    }

    @Override
    public boolean isReadOnly() {
        return !isEditable();
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public int headerRowCount() {
        return 1;
    }

    @Override
    public void setCellValue(long rowIndex, int columnIndex, double value) {
        dataset.setValue(rowIndex, columnIdAt(columnIndex), value);
    }

    @Override
    public void setColumnName(int columnIndex, String columnName) {
        dataset.renameColumn(columnIdAt(columnIndex), columnName);
        reloadColumnInfos();
    }

    @Override
    public void undoRowRemoval(long rowIndex, int rowCount) {
        var removedRange = removedRowRanges.peekLast();
        if (removedRange != null && removedRange.rowIndex == rowIndex && removedRange.physicalRowHandles.size() == rowCount) {
            removedRange.physicalRowHandles.forEach(dataset::restoreRow);
            removedRowRanges.removeLast();
            return;
        }
        if (rowIndex != dataset.rowCount()) {
            throw new UnsupportedOperationException(strings[2]);
        }
        for (int index = 0; index < rowCount; index++) {
            dataset.appendRow();
        }
    }

    @Override
    public void removeRows(long fromRow, long toRow) {
        var removedHandles = new ArrayList<Long>(Math.toIntExact(toRow - fromRow));
        // Rows are removed from the end of the range backwards.
        for (long row = toRow - 1L; row >= fromRow; row--) {
            removedHandles.add(dataset.removeRow(row));
        }
        removedRowRanges.addLast(new RemovedRowRange(fromRow, removedHandles));
    }

    @Override
    public void restoreColumn(int columnIndex, String columnName) {
        var removedColumn = removedColumns.peekLast();
        if (removedColumn != null && removedColumn.columnIndex == columnIndex) {
            ensureColumnCount(Math.addExact(dataset.columnCount(), 1));
            removedColumns.removeLast();
            reloadColumnInfos();
            return;
        }
        if (columnIndex != dataset.columnCount()) {
            throw new UnsupportedOperationException(strings[3]);
        }
        dataset.addColumn(columnName);
        reloadColumnInfos();
    }

    @Override
    public void removeColumns(int fromIndex, int toIndex) {
        syncColumnInfos();
        var removedColumnIds = columnInfos.subList(fromIndex, toIndex).stream().map(EditableColumnInfo::id).toList();
        for (int i = removedColumnIds.size() - 1; i >= 0; i--) {
            dataset.removeColumn(removedColumnIds.get(i));
            removedColumns.addLast(new RemovedColumn(fromIndex + i));
        }
        reloadColumnInfos();
    }

    @Override
    public long rowCountLimit() {
        return -1;
    }

    @Override
    public long estimatedMemoryBytes() {
        try {
            return Math.multiplyExact(Math.multiplyExact(dataset.rowCount(), dataset.columnCount()), Double.BYTES);
        } catch (ArithmeticException ignored) {
            return Long.MAX_VALUE;
        }
    }

    @Override
    public String getSourceDescription() {
        return sourceDescription;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Mutation Methods
    ////////////////////////////////////////////////////////////////////////////

    public void appendRow() {
        dataset.appendRow();
        reloadColumnInfos();
    }

    public void addColumn() {
        dataset.addColumn("x" + (dataset.columnCount() + 1));
        reloadColumnInfos();
    }

    private UUID columnIdAt(int columnIndex) {
        syncColumnInfos();
        return columnInfos.get(columnIndex)
                .id();
    }

    private void syncColumnInfos() {
        if (columnInfos.size() != dataset.columnCount()) {
            reloadColumnInfos();
        }
    }

    private void reloadColumnInfos() {
        this.columnInfos = dataset.columns();
    }

    private void ensureColumnCount(int targetColumns) {
        while (dataset.columnCount() < targetColumns && dataset.canUndo()) {
            dataset.undo();
        }
        if (dataset.columnCount() != targetColumns) {
            throw new IllegalStateException(strings[4]);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // String de-obfuscation support
    ////////////////////////////////////////////////////////////////////////////

    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        // Single characters get an extra fixed XOR.
        if (chars.length < 2) {
            chars[0] ^= 0x5E;
        }
        return chars;
    }

    private static String xorDecode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int pad;
            switch (i % 7) {
                case 0:
                    pad = 4;
                    break;
                case 1:
                    pad = 70;
                    break;
                case 2:
                    pad = 55;
                    break;
                case 3:
                    pad = 69;
                    break;
                case 4:
                    pad = 52;
                    break;
                case 5:
                    pad = 40;
                    break;
                default:
                    pad = 94;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ pad));
        }
        return new String(chars).intern();
    }

    private static final String[] strings;

    // Decodes the packed messages; the first segment uses key 36, the second key 80.
    static {
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0007';
        int offset = -1;
        segments:
        while (true) {
            int key = 36;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int segment = -1;
            while (true) {
                String value = xorDecode(key, toXorChars(chunk));
                switch (segment) {
                    case 0:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            break;
                        }
                        break segments;
                    default:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            continue segments;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '&';
                        offset = -1;
                        break;
                }
                key = 80;
                offset++;
                chunk = packed.substring(offset, offset + chunkLength);
                segment = 0;
            }
        }
        strings = decoded;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Records
    ////////////////////////////////////////////////////////////////////////////

    private record RemovedRowRange(long rowIndex, List<Long> physicalRowHandles) {

        private RemovedRowRange {
            physicalRowHandles = List.copyOf(physicalRowHandles);
        }
    }

    private record RemovedColumn(int columnIndex) {
    }

}
