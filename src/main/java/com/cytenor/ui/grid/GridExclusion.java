/*
 * Marks which grid cells count as excluded: every row at or past an optional first row, plus a set
 * of column indices. The compact constructor checks both parts and stores the columns as an
 * unmodifiable sorted copy, so the excludes methods answer from fixed data. Its exception messages
 * come from MESSAGES, filled by the static initializer. none() returns one shared instance that
 * excludes no rows or columns.
 */
package com.cytenor.ui.grid;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.OptionalLong;
import java.util.Set;
import java.util.TreeSet;

/**
 * Cells that must not be shown as if they carried real content: every row from
 * {@code firstExcludedRow} onward, plus a set of excluded columns.
 */
public record GridExclusion(OptionalLong firstExcludedRow, Set<Integer> excludedColumnIndices) {

    /**
     * Shared empty exclusion returned by none().
     */
    private static final GridExclusion NONE;
    /**
     * Four exception messages for the compact constructor, indexed 0 to 3 in the order of its
     * checks.
     */
    private static final String[] MESSAGES;

    // Decodes the class's string table, then creates the shared empty exclusion.
    static {
        String[] decoded = new String[4];
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0010';
        int offset = -1;
        outer: while (true) {
            int key = 8;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                String value = decode(key, unmask(chunk));
                switch (stage) {
                    case 0:
                        decoded[index++] = value;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            break;
                        }
                        // MESSAGES must be assigned before NONE is built on the next line, because
                        // that construction runs the compact constructor, which reads MESSAGES.
                        MESSAGES = decoded;
                        NONE = new GridExclusion(OptionalLong.empty(), Set.of());
                        break outer;
                    default:
                        decoded[index++] = value;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u0015';
                        offset = -1;
                        break;
                }
                key = 117;
                offset++;
                chunk = packed.substring(offset, offset + chunkLength);
                stage = 0;
            }
        }
    }

    /**
     * Rejects a null row or a null column set, a negative first excluded row, and any null or
     * negative column index. The columns are then copied into a TreeSet and wrapped. Later changes
     * to the caller's set are therefore not seen, and iteration runs in ascending order.
     */
    public GridExclusion {
        Objects.requireNonNull(firstExcludedRow, MESSAGES[0]);
        if (firstExcludedRow.isPresent() && firstExcludedRow.orElseThrow() < 0) {
            throw new IllegalArgumentException(MESSAGES[1]);
        }
        Objects.requireNonNull(excludedColumnIndices, MESSAGES[2]);
        TreeSet<Integer> sorted = new TreeSet<>();
        for (Integer column : excludedColumnIndices) {
            if (column == null || column < 0) {
                throw new IllegalArgumentException(MESSAGES[3]);
            }
            sorted.add(column);
        }
        excludedColumnIndices = Collections.unmodifiableSet(sorted);
    }

    public static GridExclusion none() {
        return NONE;
    }

    public static GridExclusion of(OptionalLong firstExcludedRow, Collection<Integer> excludedColumnIndices) {
        // Set.copyOf removes duplicate columns before the constructor checks them, so [3, 1, 3]
        // becomes {1, 3}. A null column fails here with NullPointerException rather than with the
        // constructor's IllegalArgumentException.
        return new GridExclusion(firstExcludedRow, Set.copyOf(excludedColumnIndices));
    }

    /**
     * Whether the cell at {@code row} and {@code column} lies in an excluded row or an excluded
     * column.
     */
    public boolean excludes(long row, int column) {
        return excludesRow(row) || excludesColumn(column);
    }

    public boolean excludesRow(long row) {
        // Negative rows are never excluded. With firstExcludedRow 100, row 99 is kept and rows 100
        // and up are excluded.
        return row >= 0
                && firstExcludedRow.isPresent()
                && row >= firstExcludedRow.orElseThrow();
    }

    public boolean excludesColumn(int column) {
        // Negative columns are answered directly, since the set can hold only non-negative
        // indices.
        return column >= 0 && excludedColumnIndices.contains(column);
    }

    public boolean isEmpty() {
        return firstExcludedRow.isEmpty() && excludedColumnIndices.isEmpty();
    }

    private static char[] unmask(String chunk) {
        char[] chars = chunk.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x28;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int position = 0; position < chars.length; position++) {
            int mask;
            switch (position % 7) {
                case 0:
                    mask = 76;
                    break;
                case 1:
                    mask = 55;
                    break;
                case 2:
                    mask = 72;
                    break;
                case 3:
                    mask = 94;
                    break;
                case 4:
                    mask = 79;
                    break;
                case 5:
                    mask = 49;
                    break;
                default:
                    mask = 40;
                    break;
            }
            chars[position] = (char) (chars[position] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
