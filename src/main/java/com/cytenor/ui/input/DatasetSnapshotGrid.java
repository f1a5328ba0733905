/*
 * Exposes a dataset snapshot to the grid as a read-only GridModel. Row, column and value lookups
 * are forwarded to the snapshot, and each cell is classified as missing, invalid or valid. The
 * message texts for the null check and for the unnamed-source label are decoded once in the static
 * block through decodeBlock, unmask and decode, so they are ready before any constructor runs.
 */
package com.cytenor.ui.input;

import com.cytenor.domain.dataset.DatasetSnapshot;
import com.cytenor.domain.dataset.ValueChecks;
import com.cytenor.ui.grid.GridCellState;
import com.cytenor.ui.grid.GridModel;

import java.util.Objects;

/**
 * Read-only adapter from a dataset snapshot to the grid model.
 */
public final class DatasetSnapshotGrid implements GridModel {
    private final DatasetSnapshot snapshot;
    private static final String[] messages;

    // Messages are stored encoded and decoded once at class load.
    static {
        String[] decoded = new String[2];
        decodeBlock("", '\b', 34, decoded, 0);
        messages = decoded;
    }

    public DatasetSnapshotGrid(DatasetSnapshot snapshot) {
        // Rejecting a null snapshot here lets every later getter dereference it without checks;
        // the exception message is the first decoded entry.
        this.snapshot = Objects.requireNonNull(snapshot, messages[0]);
    }

    public DatasetSnapshot getSnapshot() {
        return snapshot;
    }

    @Override
    public long rowCount() {
        return snapshot.rowCount();
    }

    @Override
    public int columnCount() {
        return snapshot.columns().size();
    }

    @Override
    public String columnName(int columnIndex) {
        return snapshot.columns().get(columnIndex).displayName();
    }

    @Override
    public double cellValue(long rowIndex, int columnIndex) {
        // Data is held column by column: the column list is indexed first, then the row within
        // that column, which reverses the order of the method's arguments.
        return snapshot.data().get(columnIndex).valueAt(rowIndex);
    }

    @Override
    public GridCellState cellState(long rowIndex, int columnIndex) {
        // The order of checks matters: missing is tested before invalid, so a value both helpers
        // would flag reports MISSING. Any remaining NaN or infinity is still reported INVALID even
        // if ValueChecks does not classify it.
        double value = cellValue(rowIndex, columnIndex);
        if (ValueChecks.isMissing(value)) {
            return GridCellState.MISSING;
        }
        if (ValueChecks.isInvalid(value)) {
            return GridCellState.INVALID;
        }
        if (!Double.isFinite(value)) {
            return GridCellState.INVALID;
        }
        return GridCellState.VALID;
    }

    @Override
    public long missingValueCount() {
        return snapshot.missingValueCount();
    }

    @Override
    public long estimatedMemoryBytes() {
        // multiplyExact throws ArithmeticException instead of wrapping when the product overflows
        // a long; for example 1,000,000 rows by 12 columns gives 12,000,000 values, and so
        // 96,000,000 bytes.
        long values = Math.multiplyExact(snapshot.rowCount(), snapshot.columns().size());
        // Eight bytes per double value.
        return Math.multiplyExact(values, Double.BYTES);
    }

    @Override
    public String getSourceDescription() {
        // Only the file name of the source path is shown, not its directory; when the snapshot has
        // no path, the label is looked up through InputMessages with the second decoded entry as
        // key.
        return snapshot.sourcePath()
                .map(path -> path.getFileName().toString())
                .orElseGet(() -> InputMessages.message(messages[1]));
    }

    // Each entry after the first is preceded by a char holding its length.
    private static int decodeBlock(String block, int firstLength, int key, String[] target, int index) {
        // Walks the block left to right: the caller supplies the first entry's length, and each
        // later length is read from the char at the current position. The returned index lets a
        // second call keep filling the same array.
        int length = firstLength;
        int position = 0;
        while (true) {
            target[index++] = decode(key, unmask(block.substring(position, position + length)));
            position += length;
            if (position >= block.length()) {
                return index;
            }
            length = block.charAt(position);
            position++;
        }
    }

    private static char[] unmask(String text) {
        char[] chars = text.toCharArray();
        // Single-char entries get an extra XOR with a fixed constant before decode; longer entries
        // pass through unchanged.
        if (chars.length < 2) {
            chars[0] ^= 0x48;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            // The mask repeats every seven positions and is XORed with the caller's key, so the
            // same char decodes differently depending on its position modulo 7.
            switch (index % 7) {
                case 0:
                    mask = 58;
                    break;
                case 1:
                    mask = 9;
                    break;
                case 2:
                    mask = 114;
                    break;
                case 3:
                    mask = 72;
                    break;
                case 4:
                    mask = 90;
                    break;
                case 5:
                    mask = 63;
                    break;
                default:
                    mask = 72;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        // Interning makes each decoded entry share the pooled instance of any equal string.
        return new String(chars).intern();
    }
}
