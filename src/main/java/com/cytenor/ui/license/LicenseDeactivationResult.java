/*
 * Holds the outcome of a deactivation attempt for the UI as a flag plus a stripped message. A
 * failure needs a non-blank message, and a success takes its text from the localized bundle
 * through Messages. The missing-message error and the success key come from a packed table that is
 * decoded once in the static initializer.
 */
package com.cytenor.ui.license;

import java.util.Objects;

/**
 * UI result of the license deactivation flow.
 */
public record LicenseDeactivationResult(boolean deactivated, String message) {
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[2];
        unpack("", '(', 118, decoded, 0);
        STRINGS = decoded;
    }

    public LicenseDeactivationResult {
        // The message is normalized before the check, so null and blank input are treated alike;
        // the check applies only when deactivated is false.
        message = Objects.requireNonNullElse(message, "").strip();
        if (!deactivated && message.isEmpty()) {
            throw new IllegalArgumentException(STRINGS[0]);
        }
    }

    public static LicenseDeactivationResult success() {
        return new LicenseDeactivationResult(true, Messages.text(STRINGS[1]));
    }

    public static LicenseDeactivationResult failure(String message) {
        return new LicenseDeactivationResult(false, message);
    }

    // Decodes the packed string table made of length-prefixed chunks.
    private static int unpack(String packed, char firstLength, int seed, String[] target, int count) {
        char chunkLength = firstLength;
        // Starting one below zero lets the increment at the loop top land on the first chunk and,
        // on later passes, skip the length char.
        int position = -1;
        while (true) {
            position++;
            target[count++] = decode(seed, toChars(packed.substring(position, position + chunkLength)));
            position += chunkLength;
            if (position >= packed.length()) {
                return count;
            }
            chunkLength = packed.charAt(position);
        }
    }

    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        // A chunk of fewer than two chars gets an extra XOR on its first char before the per-index
        // pass.
        if (chars.length < 2) {
            chars[0] ^= 0x7c;
        }
        return chars;
    }

    private static String decode(int seed, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            // The mask repeats every seven chars; with seed 118, index 2 takes key 58, so that
            // char is XORed with 76.
            int key = switch (index % 7) {
                case 0 -> 114;
                case 1 -> 109;
                case 2 -> 58;
                case 3 -> 18;
                case 4 -> 45;
                case 5 -> 53;
                default -> 124;
            };
            chars[index] = (char) (chars[index] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }
}
