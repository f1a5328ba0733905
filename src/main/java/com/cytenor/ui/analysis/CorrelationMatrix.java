package com.cytenor.ui.analysis;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public final class CorrelationMatrix {

    public static final int LARGE_SIZE_THRESHOLD = 30;

    private final List<String> names;
    private final double[] values;

    public CorrelationMatrix(List<String> names, double[][] values) {
        this.names = copyNames(names);
        Objects.requireNonNull(values, MESSAGES[0]);
        int size = this.names.size();
        if (values.length != size) {
            throw new IllegalArgumentException(MESSAGES[1]);
        }
        this.values = new double[Math.multiplyExact(size, size)];
        for (int row = 0; row < size; row++) {
            if (values[row] == null || values[row].length != size) {
                throw new IllegalArgumentException(MESSAGES[2]);
            }
            for (int column = 0; column < size; column++) {
                double value = values[row][column];
                if (!Double.isNaN(value)
                        && (!Double.isFinite(value) || value < -1.0 || value > 1.0)) {
                    throw new IllegalArgumentException(MESSAGES[3]);
                }
                this.values[row * size + column] = value;
            }
        }
    }

    public static CorrelationMatrix empty() {
        return new CorrelationMatrix(List.of(), new double[0][0]);
    }

    public int size() {
        return names.size();
    }

    public List<String> getNames() {
        return names;
    }

    public double valueAt(int row, int column) {
        Objects.checkIndex(row, size());
        Objects.checkIndex(column, size());
        return values[row * size() + column];
    }

    public boolean isLarge() {
        return isSizeAbove(LARGE_SIZE_THRESHOLD);
    }

    public boolean isSizeAbove(int thresholdExclusive) {
        if (thresholdExclusive < 1) {
            throw new IllegalArgumentException(MESSAGES[4]);
        }
        return size() > thresholdExclusive;
    }

    public Optional<CorrelationSelection> select(double normalisedX,
            double normalisedY) {
        if (size() == 0 || normalisedX < 0.0 || normalisedX >= 1.0
                || normalisedY < 0.0 || normalisedY >= 1.0) {
            return Optional.empty();
        }
        int column = Math.min(size() - 1, (int) (normalisedX * size()));
        int row = Math.min(size() - 1, (int) (normalisedY * size()));
        return Optional.of(new CorrelationSelection(
                row,
                column,
                names.get(row),
                names.get(column),
                valueAt(row, column)));
    }

    private static List<String> copyNames(List<String> names) {
        Objects.requireNonNull(names, MESSAGES[5]);
        List<String> copy = new ArrayList<>(names.size());
        for (String name : names) {
            Objects.requireNonNull(name, MESSAGES[6]);
            if (name.isBlank()) {
                throw new IllegalArgumentException(MESSAGES[7]);
            }
            copy.add(name);
        }
        return List.copyOf(copy);
    }

    private static final String[] MESSAGES;

    // Builds the message table from two packed groups, each decoded with its own seed.
    static {
        String[] messages = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0006';
        int position = -1;
        decoding:
        while (true) {
            int seed = 14;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                String message = decode(seed, toChars(chunk));
                switch (stage) {
                    case 0:
                        messages[count++] = message;
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            break;
                        }
                        break decoding;
                    default:
                        messages[count++] = message;
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            continue decoding;
                        }
                        packed = "";
                        packedLength = packed.length();
                        chunkLength = '\u000b';
                        position = -1;
                        break;
                }
                seed = 70;
                position++;
                chunk = packed.substring(position, position + chunkLength);
                stage = 0;
            }
        }
        MESSAGES = messages;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x5b;
        }
        return chars;
    }

    private static String decode(int seed, char[] data) {
        char[] out = data;
        int len = data.length;
        int k = seed;
        for (int i = 0; i < len; i++) {
            int mask = switch (i % 7) {
                case 0 -> 0x4B;
                case 1 -> 0x40;
                case 2 -> 0x60;
                case 3 -> 0x0A;
                case 4 -> 0x5A;
                case 5 -> 0x20;
                default -> 0x5B;
            };
            out[i] = (char) (out[i] ^ (k ^ mask));
        }
        return new String(out).intern();
    }
}
