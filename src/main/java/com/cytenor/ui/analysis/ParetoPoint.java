/*
 * Validates and stores one evaluated model: its id, formula text, complexity, training error,
 * optional test error and named metrics. The compact constructor checks the fields in turn and
 * throws on the first bad one, so no instance holds blank text, a negative complexity, a negative
 * or non-finite error, or a metric with a blank name or non-finite value. Its messages come from a
 * table that the static block fills once. The shorter constructor supplies an empty metrics map.
 */
package com.cytenor.ui.analysis;

import java.util.Map;
import java.util.Objects;
import java.util.OptionalDouble;

/** One evaluated model plotted on the complexity/error Pareto front. */
public record ParetoPoint(
        String solutionId,
        String formula,
        int complexity,
        double trainingError,
        OptionalDouble testError,
        Map<String, Double> metrics) {
    private static final String[] STRINGS;

    // Unpacks the encoded message strings.
    static {
        // Eleven message slots, indexed by the constructor and the check helpers below.
        String[] strings = new String[11];
        int count = 0;
        String packed = "";
        int length = "".length();
        char chunk = '\n';
        int key = 23;
        int position = -1;
        boolean secondPart = false;
        // The first chunk length comes from chunk, and each later length is read from the char
        // just past the previous chunk. When one packed text runs out, the loop switches once to a
        // second text, chunk length and key, and it stops when that text is used up too.
        while (true) {
            position++;
            strings[count++] = decode(key, toChars(packed.substring(position, position + chunk)));
            if ((position += chunk) < length) {
                chunk = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            packed = "";
            length = "".length();
            chunk = '\u001c';
            key = 67;
            position = -1;
        }
        STRINGS = strings;
    }

    public ParetoPoint {
        solutionId = requireText(solutionId, STRINGS[0]);
        formula = requireText(formula, STRINGS[1]);
        if (complexity < 0) throw new IllegalArgumentException(STRINGS[2]);
        requireError(trainingError, STRINGS[3]);
        testError = Objects.requireNonNull(testError, STRINGS[4]);
        testError.ifPresent(error -> requireError(error, STRINGS[10]));
        // The map is copied before the per-entry checks run, so they inspect the stored,
        // unmodifiable copy, and Map.copyOf itself already throws on null keys or values.
        metrics = Map.copyOf(Objects.requireNonNull(metrics, STRINGS[5]));
        metrics.forEach((name, value) -> {
            requireText(name, STRINGS[8]);
            if (value == null || !Double.isFinite(value)) {
                throw new IllegalArgumentException(STRINGS[9]);
            }
        });
    }

    public ParetoPoint(
            String solutionId, String formula, int complexity, double trainingError, OptionalDouble testError) {
        // Delegates with Map.of(), so a point without metrics still passes every check of the
        // compact constructor.
        this(solutionId, formula, complexity, trainingError, testError, Map.of());
    }

    private static void requireError(double value, String name) {
        // The isFinite test is needed because NaN compares false with 0.0 and would pass the sign
        // test alone; NaN and infinity are rejected, while 0.0 is accepted.
        if (!Double.isFinite(value) || value < 0.0) {
            throw new IllegalArgumentException(name + STRINGS[6]);
        }
    }

    private static String requireText(String value, String name) {
        Objects.requireNonNull(value, name);
        // Blank text is rejected, but non-blank text is returned unchanged, with any surrounding
        // spaces kept.
        if (value.isBlank()) throw new IllegalArgumentException(name + STRINGS[7]);
        return value;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x4c;
        }
        return chars;
    }

    /** Decodes one packed string with the given key. */
    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask = switch (index % 7) {
                case 0 -> 93;
                case 1 -> 18;
                case 2 -> 19;
                case 3 -> 122;
                case 4 -> 87;
                case 5 -> 67;
                default -> 76;
            };
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
