package com.cytenor.ui.analysis;

import com.cytenor.data.statistics.ScientificColumnStatistics;
import com.cytenor.data.statistics.ScientificMeasure;

import java.util.Objects;
import java.util.OptionalDouble;

/** One statistics summary row for a dataset column. */
public record DatasetStatisticRow(
        String name,
        ScientificColumnStatistics statistics) {

    public DatasetStatisticRow {
        Objects.requireNonNull(name, strings[0]);

        if (name.isBlank()) {
            throw new IllegalArgumentException(strings[1]);
        }

        Objects.requireNonNull(statistics, strings[2]);
    }

    public long rows() {
        return statistics.rowCount();
    }

    public long validRows() {
        return statistics.finiteCount();
    }

    public long missing() {
        return statistics.missingCount();
    }

    public long invalid() {
        return statistics.invalidCount();
    }

    public long distinctValues() {
        return statistics.distinctCount();
    }

    public long zeros() {
        return statistics.zeroCount();
    }

    public long negatives() {
        return statistics.negativeCount();
    }

    public long positives() {
        return statistics.positiveCount();
    }

    public long tukeyOutliers() {
        return statistics.tukeyOutlierCount();
    }

    public OptionalDouble measure(ScientificMeasure measure) {
        return statistics.value(measure);
    }

    public boolean isApproximate(ScientificMeasure measure) {
        return statistics.isApproximate(measure);
    }

    public boolean approximateQuantiles() {
        return statistics.quantilesApproximate();
    }

    public boolean approximateDistinctCount() {
        return statistics.distinctCountApproximate();
    }

    public boolean containsApproximation() {
        return statistics.containsApproximation();
    }

    private static final String[] strings;

    private static char[] toXorChars(String value) {
        final char[] encoded;
        encoded = value.toCharArray();
        if (encoded.length < 2) encoded[0] ^= 0x77;

        return encoded;
    }

    // Decodes an encoded string constant.
    private static String decodeString(final int variantKey, final char[] data) {
        for (int index = 0; index < data.length; ++index) {
            final int characterKey;
            switch (index % 7) {
                case 0: characterKey = 88;
                    break;
                case 1: characterKey = 126;
                    break;
                case 2: characterKey = 63;
                    break;
                case 3: characterKey = 39;
                    break;
                case 4: characterKey = 65;
                    break;
                case 5: characterKey = 49;
                    break;
                default: characterKey = 119;
                    break;
            }
            final int key;
            key = characterKey ^ variantKey;

            data[index] ^= key;
        }

        return new String(data).intern();
    }

    // Unpacks the encoded string table of length-prefixed entries.
    static {
        final String[] build_ = new String[3];
        int index = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0004';
        int position = -1;
        while (true) {
            position++;
            String decoded = decodeString(44, toXorChars(packed.substring(position, position + chunkLength)));
            build_[index++] = decoded;
            if ((position += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(position);
        }
        strings = build_;
    }

}
