package com.cytenor.ui.prediction;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Objects;

public record PredictionInput(String variableId, PredictionInputMode mode, double fixedValue,
                              double rangeStart, double rangeEnd, double rangeStep) {

    private static final String[] messages;

    // Decodes the message table from two packed strings; each chunk is preceded by its length.
    static {
        String[] decoded = new String[14];
        int count = 0;
        String data = "";
        int length = data.length();
        int chunk = '\n';
        int position = 0;
        while (true) {
            decoded[count++] = decode(52, unscramble(data.substring(position, position + chunk)));
            position += chunk;
            if (position >= length) {
                break;
            }
            chunk = data.charAt(position);
            position++;
        }
        data = "";
        length = data.length();
        chunk = '\u0007';
        position = 0;
        while (true) {
            decoded[count++] = decode(17, unscramble(data.substring(position, position + chunk)));
            position += chunk;
            if (position >= length) {
                break;
            }
            chunk = data.charAt(position);
            position++;
        }
        messages = decoded;
    }

    public PredictionInput {
        Objects.requireNonNull(variableId, messages[0]);
        if (variableId.isBlank()) {
            throw new IllegalArgumentException(messages[1]);
        }
        mode = Objects.requireNonNull(mode, messages[2]);
        if (mode == PredictionInputMode.FIXED) {
            requireFinite(fixedValue, messages[3]);
        } else {
            requireFinite(rangeStart, messages[4]);
            requireFinite(rangeEnd, messages[5]);
            requireFinite(rangeStep, messages[6]);
            if (rangeStep == 0.0) {
                throw new IllegalArgumentException(messages[7]);
            } else if (rangeStart < rangeEnd && rangeStep < 0.0) {
                throw new IllegalArgumentException(messages[8]);
            } else if (rangeStart > rangeEnd && rangeStep > 0.0) {
                throw new IllegalArgumentException(messages[9]);
            }
        }
    }

    public static PredictionInput fixed(String variableId, double value) {
        return new PredictionInput(variableId, PredictionInputMode.FIXED, value,
                value, value, 1.0);
    }

    public static PredictionInput range(String variableId, double start, double end, double step) {
        return new PredictionInput(variableId, PredictionInputMode.RANGE, start, start, end, step);
    }

    public long valueCount() {
        if (mode == PredictionInputMode.FIXED || Double.compare(rangeStart, rangeEnd) == 0) {
            return 1L;
        }
        BigInteger count = BigDecimal.valueOf(rangeEnd).subtract(BigDecimal.valueOf(rangeStart))
                .abs()
                .divideToIntegralValue(BigDecimal.valueOf(rangeStep).abs())
                .toBigInteger();
        BigInteger maximum = BigInteger.valueOf(Long.MAX_VALUE - 1);
        return count.compareTo(maximum) > 0 ? Long.MAX_VALUE : count.longValueExact() + 1L;
    }

    public double valueAt(long index) {
        long count = valueCount();
        if (index < 0L || index >= count) {
            throw new IndexOutOfBoundsException(messages[10] + index + messages[11] + count + messages[12]);
        } else if (mode == PredictionInputMode.FIXED) {
            return fixedValue;
        }
        BigDecimal value = BigDecimal.valueOf(rangeStart)
                .add(BigDecimal.valueOf(rangeStep).multiply(BigDecimal.valueOf(index)));
        if (index == count - 1L && value.compareTo(BigDecimal.valueOf(rangeEnd)) == 0) {
            return rangeEnd;
        }
        return value.doubleValue();
    }

    private static void requireFinite(double value, String name) {
        if (!Double.isFinite(value)) {
            throw new IllegalArgumentException(name + messages[13]);
        }
    }

    private static char[] unscramble(String s) {
        char[] data = s.toCharArray();
        if (data.length < 2) {
            data[0] ^= 0x41;
        }
        return data;
    }

    private static String decode(int seed, char[] data) {
        for (int i = 0; i < data.length; i++) {
            int k = i % 7 == 0 ? 66 : i % 7 == 1 ? 105 : i % 7 == 2 ? 65 : i % 7 == 3 ? 7 : i % 7 == 4 ? 77 : i % 7 == 5 ? 115 : 65;
            data[i] = (char) (data[i] ^ (seed ^ k));
        }
        return new String(data).intern();
    }
}
