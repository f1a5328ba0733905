package com.cytenor.ui.prediction;

import com.cytenor.expression.Expression;

import java.util.Objects;
import java.util.Optional;

/**
 * Immutable view-model for one editable prediction formula.
 *
 * <p><strong>Input contract:</strong> identity, original source, effective source, and effective
 * expression must be non-null; the sources are stripped and must not be blank. A {@code null} draft
 * becomes an empty string, complexity must not be negative, and a blank error is removed.
 *
 * <p><strong>Output and side effects:</strong> creates an immutable view-model with no side effects.
 */
public record PredictionFormulaEditState(
        String solutionId,
        String originalSource,
        String draftSource,
        Expression effectiveExpression,
        String effectiveSource,
        int complexity,
        boolean temporary,
        boolean validating,
        Optional<String> error
) {
    private static final String[] STRINGS;

    // Decodes the encoded string table in chunks whose lengths are stored inline.
    static {
        final String[] decoded = new String[7];
        int count = 0;
        String data = "";
        int length = "".length();
        char chunk = '\n';
        int index = -1;
        outer:
        while (true) {
            int key = 99;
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
                        chunk = '\u0005';
                        index = -1;
                        break;
                }
                key = 75;
                index++;
                part = data.substring(index, index + chunk);
                phase = 0;
            }
        }
    }

    public PredictionFormulaEditState {
        solutionId = requireText(solutionId, STRINGS[0]);
        originalSource = requireText(originalSource, STRINGS[1]);
        draftSource = Objects.requireNonNullElse(draftSource, "");
        effectiveExpression = Objects.requireNonNull(effectiveExpression, STRINGS[2]);
        effectiveSource = requireText(effectiveSource, STRINGS[3]);
        if (complexity < 0) {
            throw new IllegalArgumentException(STRINGS[4]);
        }
        error = Objects.requireNonNull(error, STRINGS[5]).map(String::strip).filter(value -> !value.isEmpty());
    }

    /**
     * Creates the committed state for one formula whose original source has been accepted.
     *
     * <p>Example: {@code original(id, source, expression, 7)} returns a non-temporary, non-validating
     * state without an error. The constructor's argument checks apply.
     *
     * @param solutionId prediction-solution identifier; must be non-blank
     * @param originalSource accepted source; must be non-blank
     * @param expression immutable representation corresponding to {@code originalSource}; must be
     * non-null
     * @param complexity non-negative complexity retained from the accepted original formula
     * @return immutable state whose draft and effective sources are {@code originalSource}
     */
    public static PredictionFormulaEditState original(
            final String solutionId,
            final String originalSource,
            final Expression expression,
            final int complexity
    ) {
        return new PredictionFormulaEditState(
                solutionId,
                originalSource,
                originalSource,
                expression,
                originalSource,
                complexity,
                false,
                false,
                Optional.empty());
    }

    private static String requireText(final String value, final String name) {
        final String text = Objects.requireNonNull(value, name).strip();
        if (text.isEmpty()) {
            throw new IllegalArgumentException(name + STRINGS[6]);
        }
        return text;
    }

    private static char[] prepare(final String encoded) {
        final char[] chars = encoded.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x43;
        }
        return chars;
    }

    private static String decode(final int key, final char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            final int mask;
            switch (i % 7) {
                case 0:
                    mask = 114;
                    break;
                case 1:
                    mask = 49;
                    break;
                case 2:
                    mask = 50;
                    break;
                case 3:
                    mask = 122;
                    break;
                case 4:
                    mask = 50;
                    break;
                case 5:
                    mask = 73;
                    break;
                default:
                    mask = 67;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
