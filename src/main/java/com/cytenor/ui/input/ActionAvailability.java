/*
 * Holds whether a UI action can run, and requires a non-blank reason whenever it cannot. The
 * compact constructor turns a null reason into empty text, strips surrounding whitespace, and
 * rejects a disabled state with no reason. available() and disabled() are shorthands for the two
 * cases.
 */
package com.cytenor.ui.input;

import java.util.Objects;

public record ActionAvailability(boolean enabled, String disabledReason) {

    private static final String MISSING_REASON_MESSAGE = xorDecode(0x63, toXorChars(""));

    public ActionAvailability {
        // Stripping before the check means a reason made only of spaces counts as empty, so
        // disabled("   ") throws.
        disabledReason = Objects.requireNonNullElse(disabledReason, "").strip();
        if (!enabled && disabledReason.isEmpty()) {
            throw new IllegalArgumentException(MISSING_REASON_MESSAGE);
        }
    }

    public static ActionAvailability available() { return new ActionAvailability(true, ""); }

    public static ActionAvailability disabled(String reason) { return new ActionAvailability(false, reason); }

    ////////////////////////////////////////////////////////////////////////////
    // String de-obfuscation support
    ////////////////////////////////////////////////////////////////////////////

    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        // Single characters get an extra fixed XOR.
        if (chars.length < 2) {
            chars[0] ^= 0x51;
        }
        return chars;
    }

    private static String xorDecode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int pad;
            // Each character is XORed with key XOR a pad that repeats every 7 positions, so
            // running this twice with the same key restores the input.
            switch (i % 7) {
                case 0:
                    pad = 7;
                    break;
                case 1:
                    pad = 34;
                    break;
                case 2:
                    pad = 4;
                    break;
                case 3:
                    pad = 115;
                    break;
                case 4:
                    pad = 31;
                    break;
                case 5:
                    pad = 72;
                    break;
                default:
                    pad = 81;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ pad));
        }
        // Interning returns the pooled canonical instance of the result.
        return new String(chars).intern();
    }
}
