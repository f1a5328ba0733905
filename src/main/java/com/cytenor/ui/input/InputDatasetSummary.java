/*
 * Captures a grid's size, data-quality counts, memory estimate and source label as one value.
 * from() reads each value from a GridModel at the moment of the call. The compact constructor then
 * checks them: rows and columns must be non-negative, the three counts may go down to -1, and the
 * source text is made null-safe and stripped.
 */
package com.cytenor.ui.input;

import com.cytenor.ui.grid.GridModel;

import java.util.Objects;

public record InputDatasetSummary(long rows,
                                  int columns,
                                  long validNumericRows,
                                  long missingValues,
                                  long estimatedMemoryBytes,
                                  String sourceDescription) {

    public InputDatasetSummary {
        // Negative rows or columns, or any count below -1, are rejected with the first message.
        if (rows < 0 || columns < 0 || validNumericRows < -1 || missingValues < -1 || estimatedMemoryBytes < -1) {
            throw new IllegalArgumentException(strings[0]);
        }
        sourceDescription = Objects.requireNonNullElse(sourceDescription, "")
                .strip();
    }

    /**
     * The model's values pass through unchanged, so a model reporting a negative row count or a
     * count of -2 makes this throw IllegalArgumentException.
     */
    public static InputDatasetSummary from(GridModel model) {
        Objects.requireNonNull(model, strings[1]);
        return new InputDatasetSummary(model.rowCount(), model.columnCount(), model.validNumericRowCount(),
                model.missingValueCount(), model.estimatedMemoryBytes(), model.getSourceDescription());
    }

    ////////////////////////////////////////////////////////////////////////////
    // String de-obfuscation support
    ////////////////////////////////////////////////////////////////////////////

    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        // Single characters get an extra fixed XOR.
        if (chars.length < 2) {
            chars[0] ^= 0x32;
        }
        return chars;
    }

    private static String xorDecode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int pad;
            switch (i % 7) {
                case 0:
                    pad = 2;
                    break;
                case 1:
                    pad = 67;
                    break;
                case 2:
                    pad = 19;
                    break;
                case 3:
                    pad = 90;
                    break;
                case 4:
                    pad = 116;
                    break;
                case 5:
                    pad = 90;
                    break;
                default:
                    pad = 50;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ pad));
        }
        return new String(chars).intern();
    }

    private static final String[] strings;

    // Decodes the packed messages, each chunk prefixed by its length.
    static {
        // There are two slots: index 0 holds the validation message and index 1 the null-model
        // message.
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '.';
        int offset = -1;
        // Each pass decodes one chunk with key 53. The char after a chunk gives the next chunk's
        // length, offset++ steps past it, and the loop ends once offset reaches the packed length.
        while (true) {
            offset++;
            String value = xorDecode(53, toXorChars(packed.substring(offset, offset + chunkLength)));
            decoded[count++] = value;
            if ((offset += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        strings = decoded;
    }
}
