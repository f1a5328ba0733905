package com.cytenor.ui.formula;

import com.cytenor.expression.Expression;
import com.cytenor.ui.util.Strings;

import java.util.Objects;
import java.util.Optional;

public record FormulaEditState(String solutionId, String originalSource, String draftSource,
                               Expression effectiveExpression, String effectiveSource, int complexity,
                               boolean temporary, boolean validating, Optional<String> error) {
    private static final String[] strings;

    public FormulaEditState {
        String[] strings = FormulaEditState.strings;
        solutionId = requireText(solutionId, strings[0]);
        originalSource = requireText(originalSource, strings[1]);
        int flags = FormulaFlags.current();
        draftSource = Objects.requireNonNullElse(draftSource, "");
        effectiveExpression = Objects.requireNonNull(effectiveExpression, strings[2]);
        effectiveSource = requireText(effectiveSource, strings[3]);
        try {
            if (complexity < 0) {
                throw new IllegalArgumentException(strings[4]);
            }
        } catch (IllegalArgumentException e) {
            throw FormulaEditState.rethrow(e);
        }
        error = Objects.requireNonNull(error, strings[5]).map(String::strip).filter(s -> !s.isEmpty());
        if (flags == 0) {
            Strings.mark(new Strings[5]);
        }
    }

    public static FormulaEditState original(String solutionId, String source, Expression expression, int complexity) {
        return new FormulaEditState(solutionId, source, source, expression, source, complexity, false, false, Optional.empty());
    }

    private static String requireText(String value, String label) {
        String text = Objects.requireNonNull(value, label).strip();
        try {
            if (text.isEmpty()) {
                throw new IllegalArgumentException(label + strings[6]);
            }
        } catch (IllegalArgumentException e) {
            throw FormulaEditState.rethrow(e);
        }
        return text;
    }

    private static IllegalArgumentException rethrow(IllegalArgumentException e) {
        return e;
    }

    private static String decodeString(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char)(chars[i] ^ (key ^ switch (i % 7) {
                case 0 -> 123;
                case 1 -> 114;
                case 2 -> 25;
                case 3 -> 79;
                case 4 -> 111;
                case 5 -> 105;
                default -> 41;
            }));
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String string) {
        char[] stringChars = string.toCharArray();
        if (stringChars.length < 2) {
            stringChars[0] = (char)(stringChars[0] ^ 41);
        }
        return stringChars;
    }

    // Decodes the packed string table used by this record.
    static {
        String[] decoded = new String[7];
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\n';
        int offset = -1;
        outer:
        while (true) {
            int key = 97;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                String value = decodeString(key, toXorChars(chunk));
                switch (stage) {
                    case 0:
                        decoded[index++] = value;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            break;
                        }
                        strings = decoded;
                        break outer;
                    default:
                        decoded[index++] = value;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u0005';
                        offset = -1;
                        break;
                }
                key = 7;
                offset++;
                chunk = packed.substring(offset, offset + chunkLength);
                stage = 0;
            }
        }
    }
}
