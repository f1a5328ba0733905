package com.cytenor.ui.prediction;

import com.cytenor.expression.Expression;

import java.util.Objects;
import java.util.Optional;

/**
 * Edit state of a reference formula: the raw draft text together with the
 * last resolved expression and its source, a validation flag and an
 * optional error message.
 */
public record PredictionReferenceEditState(String draftSource,
                                           Optional<Expression> effectiveExpression,
                                           Optional<String> effectiveSource,
                                           boolean validating,
                                           Optional<String> error) {

    private static final String[] STRINGS = new String[4];

    static {
        int count = unpack("", '\u0013', 47, STRINGS, 0);
        unpack("", '\u0005', 45, STRINGS, count);
    }

    public PredictionReferenceEditState {
        draftSource = Objects.requireNonNullElse(draftSource, "");
        Optional<Expression> expression = Objects.requireNonNull(effectiveExpression, STRINGS[0]);
        Optional<String> source = Objects.requireNonNull(effectiveSource, STRINGS[1])
                .map(String::strip)
                .filter(text -> !text.isEmpty());
        Optional<String> errorMessage = Objects.requireNonNull(error, STRINGS[2])
                .map(String::strip)
                .filter(text -> !text.isEmpty());

        if (expression.isPresent() != source.isPresent()) {
            throw new IllegalArgumentException(STRINGS[3]);
        }
        effectiveExpression = expression;
        effectiveSource = source;
        error = errorMessage;
    }

    public static PredictionReferenceEditState empty() {
        return new PredictionReferenceEditState("", Optional.empty(),
                Optional.empty(), false, Optional.empty());
    }

    // Splits a blob of length-prefixed encoded messages into the target table.
    private static int unpack(String blob, int firstLength, int key, String[] target, int start) {
        int index = start;
        int length = firstLength;
        int position = 0;
        while (true) {
            target[index++] = decode(key, prepare(blob.substring(position, position + length)));
            position += length;
            if (position >= blob.length()) {
                return index;
            }
            length = blob.charAt(position);
            position++;
        }
    }

    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x49;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask = switch (index % 7) {
                case 0 -> 77;
                case 1 -> 124;
                case 2 -> 60;
                case 3 -> 78;
                case 4 -> 98;
                case 5 -> 53;
                default -> 73;
            };
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
