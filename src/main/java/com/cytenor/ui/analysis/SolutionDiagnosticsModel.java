/*
 * Immutable record that groups one to three diagnostic formula summaries with five diagnostic
 * plots. Its compact constructor validates all inputs before the fields are set. Validation error
 * messages are read by index from a table that the static initializer builds once per class load.
 */
package com.cytenor.ui.analysis;

import java.util.List;
import java.util.Objects;

public record SolutionDiagnosticsModel(
        List<DiagnosticFormulaSummary> formulas,
        DiagnosticPlot fit,
        DiagnosticPlot observedVersusPredicted,
        DiagnosticPlot residualVersusX,
        DiagnosticPlot residualVersusPredicted,
        DiagnosticPlot residualHistogram
) {
    public SolutionDiagnosticsModel {
        // List.copyOf gives an unmodifiable snapshot, so later edits to the caller's list cannot
        // reach the record. It also rejects null elements.
        formulas = List.copyOf(Objects.requireNonNull(formulas, MESSAGES[0]));
        // Accepts sizes 1, 2 or 3. An empty list or four summaries throws.
        if (formulas.isEmpty() || formulas.size() > 3) {
            throw new IllegalArgumentException(MESSAGES[1]);
        }
        // Compares the distinct solution ids with the list size. Ids a, b, a give 2 distinct ids
        // against size 3, so the list is rejected.
        if (formulas.stream().map(DiagnosticFormulaSummary::solutionId).distinct().count()
                != formulas.size()) {
            throw new IllegalArgumentException(MESSAGES[2]);
        }
        // Reassigning each component after its null check makes the checked value the one stored
        // in the field.
        fit = Objects.requireNonNull(fit, MESSAGES[3]);
        observedVersusPredicted = Objects.requireNonNull(
                observedVersusPredicted, MESSAGES[4]);
        residualVersusX = Objects.requireNonNull(residualVersusX, MESSAGES[5]);
        residualVersusPredicted = Objects.requireNonNull(
                residualVersusPredicted, MESSAGES[6]);
        residualHistogram = Objects.requireNonNull(residualHistogram, MESSAGES[7]);
    }

    private static final String[] MESSAGES;

    // Builds the message table from two packed groups, each decoded with its own seed.
    static {
        // Eight slots, matching the indexes 0 to 7 that the constructor reads.
        String[] messages = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\b';
        int position = -1;
        decoding:
        while (true) {
            int seed = 35;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int stage = -1;
            // Stage -1 handles the first group. Stage 0 handles the second group, which is decoded
            // with seed 9.
            while (true) {
                String message = decode(seed, toChars(chunk));
                switch (stage) {
                    case 0:
                        messages[count++] = message;
                        // The char at the new position gives the length of the next chunk.
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            break;
                        }
                        break decoding;
                    default:
                        messages[count++] = message;
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            // Restarts the outer loop for the next chunk of the same group, which
                            // sets the seed back to 35.
                            continue decoding;
                        }
                        packed = "";
                        packedLength = packed.length();
                        chunkLength = '\u0017';
                        position = -1;
                        break;
                }
                seed = 9;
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
            chars[0] ^= 0x36;
        }
        return chars;
    }

    /**
     * Each char is XORed in place with seed XOR a mask chosen by index mod 7. With seed 35 (0x23),
     * index 0 uses 0x23 ^ 0x08 = 0x2B, and index 8 uses mask 0x42.
     */
    private static String decode(int seed, char[] data) {
        char[] out = data;
        int len = data.length;
        int k = seed;
        for (int i = 0; i < len; i++) {
            int mask = switch (i % 7) {
                case 0 -> 0x08;
                case 1 -> 0x42;
                case 2 -> 0x55;
                case 3 -> 0x7F;
                case 4 -> 0x4E;
                case 5 -> 0x17;
                default -> 0x36;
            };
            out[i] = (char) (out[i] ^ (k ^ mask));
        }
        // Interning makes equal messages share one instance.
        return new String(out).intern();
    }
}
