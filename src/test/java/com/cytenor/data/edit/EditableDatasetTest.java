/*
 * Tests an editable dataset's row removal and restore, column-removal undo, and appended rows and
 * columns. Each test gets a fresh dataset with columns x and y and five rows, where x is the row
 * index and y is ten times it.
 */
package com.cytenor.data.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytenor.domain.dataset.ValueChecks;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class EditableDatasetTest {
    private final EditableDataset dataset = new EditableDataset();
    private final UUID x = dataset.addColumn("x");
    private final UUID y = dataset.addColumn("y");

    /**
     * The field initialisers have already added x and y when this body runs, so every row can be
     * filled.
     */
    EditableDatasetTest() {
        for (int row = 0; row < 5; row++) {
            dataset.appendRow();
            dataset.setValue(row, x, row);
            dataset.setValue(row, y, row * 10);
        }
    }

    private List<Double> column(UUID id) {
        return java.util.stream.LongStream.range(0, dataset.rowCount()).mapToObj(row -> dataset.getValue(row, id)).toList();
    }

    @Test
    void removedRowsComeBackWhereTheyWereInEitherOrder() {
        long first = dataset.removeRow(1);
        // After row 1 is removed, the old row 3 sits at index 2, so this removes value 3 and
        // leaves 0, 2 and 4.
        long second = dataset.removeRow(2);
        assertEquals(List.of(0.0, 2.0, 4.0), column(x));

        // Restoring in removal order here, and in reverse order below, both give back the original
        // sequence, so each value removeRow returns must stay usable whatever was restored before
        // it.
        dataset.restoreRow(first);
        dataset.restoreRow(second);
        assertEquals(List.of(0.0, 1.0, 2.0, 3.0, 4.0), column(x));

        first = dataset.removeRow(1);
        second = dataset.removeRow(2);
        dataset.restoreRow(second);
        dataset.restoreRow(first);
        assertEquals(List.of(0.0, 10.0, 20.0, 30.0, 40.0), column(y));
    }

    @Test
    void undoBringsBackARemovedColumnWithItsValues() {
        dataset.removeColumn(x);
        assertEquals(1, dataset.columnCount());

        assertTrue(dataset.canUndo());
        assertTrue(dataset.undo());

        assertEquals(List.of(x, y), dataset.columns().stream().map(EditableColumnInfo::id).toList());
        assertEquals(List.of(0.0, 1.0, 2.0, 3.0, 4.0), column(x));
        // Only one edit was made, so after one undo nothing is left and undo reports false.
        assertFalse(dataset.canUndo());
        assertFalse(dataset.undo());
    }

    @Test
    void appendedRowsAndColumnsStartMissing() {
        dataset.appendRow();
        UUID z = dataset.addColumn("z");
        dataset.renameColumn(z, "speed");

        assertEquals(6, dataset.rowCount());
        // The appended row 5 has no x value, and the new column z has no value in the existing row
        // 0.
        assertTrue(ValueChecks.isMissing(dataset.getValue(5, x)));
        assertTrue(ValueChecks.isMissing(dataset.getValue(0, z)));
        assertEquals(new EditableColumnInfo(z, "speed"), dataset.columns().get(2));
    }
}
