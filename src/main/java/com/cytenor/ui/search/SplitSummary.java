/*
 * Works out how many eligible rows a train/test configuration assigns to training and to testing,
 * and formats the result for display. calculate derives the counts for each split mode and marks
 * invalid any split that leaves no training rows or, outside NO_TEST, no test rows. The compact
 * constructor rejects negative counts and valid summaries whose parts do not add up. Messages and
 * format keys come from a string table filled once at class load.
 */
package com.cytenor.ui.search;

import com.cytenor.domain.dataset.SplitMode;
import com.cytenor.domain.dataset.TrainTestConfiguration;
import com.cytenor.ui.util.Strings;

import java.util.Objects;

public record SplitSummary(
        long eligibleRows,
        long trainingRows,
        long testRows,
        boolean valid
) {
    /**
     * Indexes 0 to 2 serve as exception messages, and indexes 3 to 5 as keys passed to Strings.
     */
    private static final String[] STRINGS;

    // Decodes the packed string table: two packed sources, each split into length-prefixed chunks.
    static {
        String[] strings = new String[6];
        int count = 0;
        String packed = "";
        int length = packed.length();
        char chunkLength = '\u001f';
        int offset = -1;
        while (true) {
            offset++;
            strings[count++] = decode(111, unmask(packed.substring(offset, offset + chunkLength)));
            if ((offset += chunkLength) >= length) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        // The second source continues filling the array from where count stopped, using a
        // different key.
        packed = "";
        length = packed.length();
        chunkLength = ' ';
        offset = -1;
        while (true) {
            offset++;
            strings[count++] = decode(49, unmask(packed.substring(offset, offset + chunkLength)));
            if ((offset += chunkLength) >= length) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        STRINGS = strings;
    }

    public SplitSummary {
        if (eligibleRows < 0 || trainingRows < 0 || testRows < 0) {
            throw new IllegalArgumentException(STRINGS[0]);
        }
        // Invalid summaries skip the sum check, because calculate reports zero test rows for them.
        if (valid && trainingRows + testRows != eligibleRows) {
            throw new IllegalArgumentException(STRINGS[1]);
        }
    }

    public static SplitSummary calculate(long eligibleRows, TrainTestConfiguration split) {
        Objects.requireNonNull(split, STRINGS[2]);
        if (eligibleRows <= 0) {
            // Negative input is clamped to zero so the constructor accepts it: -3 yields (0, 0, 0,
            // false).
            return new SplitSummary(Math.max(0, eligibleRows), 0, 0, false);
        }
        long training = switch (split.mode()) {
            case NO_TEST -> eligibleRows;
            // The rounded share is clamped to between 1 and eligible minus 1. For 10 rows at 0.95,
            // round(9.5) is 10, which is clamped to 9, leaving 1 test row. For 1 row, the result
            // is 1 training row, which the validity check rejects.
            case FRACTION -> Math.max(
                    1,
                    Math.min(eligibleRows - 1, Math.round(eligibleRows * split.trainingFraction())));
            // Other modes use the fixed count unchanged and rely on the validity check to bound
            // it.
            default -> split.fixedTrainingRows();
        };
        boolean valid = training > 0
                && training <= eligibleRows
                && (split.mode() == SplitMode.NO_TEST || training < eligibleRows);
        long test = valid ? eligibleRows - training : 0;
        // A fixed count above the eligible rows is capped for display: 50 requested of 20 gives
        // (20, 20, 0, false).
        return new SplitSummary(eligibleRows, Math.min(training, eligibleRows), test, valid);
    }

    public String displayText() {
        if (!valid) {
            return Strings.getString(STRINGS[3]);
        }
        // A valid summary has zero test rows only in NO_TEST mode, so the shorter format shows
        // just the total.
        return testRows == 0
                ? Strings.format(STRINGS[4], eligibleRows)
                : Strings.format(STRINGS[5], eligibleRows, trainingRows, testRows);
    }

    private static char[] unmask(String packed) {
        char[] chars = packed.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x2c;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask = switch (index % 7) {
                case 0 -> 81;
                case 1 -> 18;
                case 2 -> 121;
                case 3 -> 18;
                case 4 -> 90;
                case 5 -> 111;
                default -> 44;
            };
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
