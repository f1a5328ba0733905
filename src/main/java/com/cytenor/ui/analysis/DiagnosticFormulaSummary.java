package com.cytenor.ui.analysis;

import java.util.Map;
import java.util.Objects;

/** Formula text and metrics for one solution. */
public record DiagnosticFormulaSummary(
        String solutionId,
        String formula,
        int complexity,
        boolean temporary,
        Map<String, Double> metrics) {
    private static final String[] STRINGS;

    // Unpacks the encoded message strings.
    static {
        String[] strings = new String[5];
        int count = 0;
        String packed = "";
        int length = "".length();
        char chunk = '\n';
        int key = 72;
        int position = -1;
        boolean secondPart = false;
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
            chunk = '\u0007';
            key = 44;
            position = -1;
        }
        STRINGS = strings;
    }

    public DiagnosticFormulaSummary {
        solutionId = requireText(solutionId, STRINGS[0]);
        formula = requireText(formula, STRINGS[1]);
        if (complexity < 0) throw new IllegalArgumentException(STRINGS[2]);
        metrics = Map.copyOf(Objects.requireNonNull(metrics, STRINGS[3]));
    }

    private static String requireText(String value, String label) {
        String text = Objects.requireNonNull(value, label).strip();
        if (text.isEmpty()) throw new IllegalArgumentException(label + STRINGS[4]);
        return text;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x1d;
        }
        return chars;
    }

    /** Decodes one packed string with the given key. */
    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask = switch (index % 7) {
                case 0 -> 113;
                case 1 -> 121;
                case 2 -> 127;
                case 3 -> 111;
                case 4 -> 100;
                case 5 -> 108;
                default -> 29;
            };
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
