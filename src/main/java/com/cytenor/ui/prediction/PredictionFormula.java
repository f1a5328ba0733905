/*
 * Holds one prediction formula as a solution id, formula text and complexity, with the compact
 * constructor normalising and checking every component before the record is built. Strings are
 * trimmed, blank results and negative complexity are rejected, and each failure message is taken
 * from a string table that the static initializer fills once, before any instance is created.
 */
package com.cytenor.ui.prediction;

import java.util.Objects;

/**
 * Public prediction-formula data.
 *
 * <p><strong>Input contract:</strong> {@code solutionId} and {@code formula} must be non-null,
 * non-blank strings and are trimmed. {@code complexity} must be at least {@code 0}; invalid
 * arguments throw {@link IllegalArgumentException}, {@code null} strings throw
 * {@link NullPointerException}.
 *
 * <p><strong>Output and side effects:</strong> creates an immutable prediction-formula record with no
 * side effects.
 */
public record PredictionFormula(String solutionId, String formula, int complexity) {
    /**
     * Message table read by the compact constructor at indexes 0 to 3, for a null id, a null
     * formula, blank text and negative complexity.
     */
    private static final String[] STRINGS;

    // Decodes the encoded string table in chunks whose lengths are stored inline.
    static {
        final String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int length = "".length();
        char chunk = '\n';
        int index = -1;
        outer:
        while (true) {
            int key = 32;
            index++;
            String part = data.substring(index, index + chunk);
            int phase = -1;
            while (true) {
                final String text = decode(key, prepare(part));
                switch (phase) {
                    case 0:
                        decoded[count++] = text;
                        if ((index += chunk) < length) {
                            chunk = data.charAt(index);
                            break;
                        }
                        STRINGS = decoded;
                        break outer;
                    default:
                        decoded[count++] = text;
                        if ((index += chunk) < length) {
                            chunk = data.charAt(index);
                            continue outer;
                        }
                        data = "";
                        length = "".length();
                        chunk = ')';
                        index = -1;
                        break;
                }
                key = 2;
                index++;
                part = data.substring(index, index + chunk);
                phase = 0;
            }
        }
    }

    /**
     * Reassigning the parameters makes the record store the trimmed values, so " x1 " is kept as
     * "x1"; the null check runs before trim so a null fails with its own message.
     */
    public PredictionFormula {
        solutionId = Objects.requireNonNull(solutionId, STRINGS[0]).trim();
        formula = Objects.requireNonNull(formula, STRINGS[1]).trim();
        // The emptiness test runs after trimming, so an all-space id or formula is rejected even
        // though it is not null.
        if (solutionId.isEmpty() || formula.isEmpty()) {
            throw new IllegalArgumentException(STRINGS[2]);
        }
        // Zero is accepted as a complexity; only values below zero fail.
        if (complexity < 0) {
            throw new IllegalArgumentException(STRINGS[3]);
        }
    }

    /**
     * Works on a fresh char array so decode can change it in place; a one-character input gets one
     * extra XOR with 0x30 first.
     */
    private static char[] prepare(final String encoded) {
        final char[] chars = encoded.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x30;
        }
        return chars;
    }

    /**
     * Each char is XORed with key ^ mask, where the mask depends on i % 7, so the pattern repeats
     * every seven characters; the result is interned.
     */
    private static String decode(final int key, final char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            final int mask;
            switch (i % 7) {
                case 0:
                    mask = 32;
                    break;
                case 1:
                    mask = 88;
                    break;
                case 2:
                    mask = 116;
                    break;
                case 3:
                    mask = 75;
                    break;
                case 4:
                    mask = 107;
                    break;
                case 5:
                    mask = 84;
                    break;
                default:
                    mask = 48;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
