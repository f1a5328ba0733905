/*
 * Holds the outcome of an activation attempt for the UI as a flag plus a stripped message. A
 * failure must carry a non-blank message, and success() takes its text from the localized bundle
 * through Messages. The error text and the bundle key are unpacked once at class load into
 * STRINGS, and later code only reads that table.
 */
package com.cytenor.ui.license;

import java.util.Objects;

/**
 * UI result of the license activation flow.
 */
public record LicenseActivationResult(boolean activated, String message) {
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[2];
        unpack("", '&', 121, decoded, 0);
        STRINGS = decoded;
    }

    public LicenseActivationResult {
        // Null turns into an empty string before stripping, so a whitespace-only message counts as
        // missing; a success may keep an empty message.
        message = Objects.requireNonNullElse(message, "").strip();
        if (!activated && message.isEmpty()) {
            throw new IllegalArgumentException(STRINGS[0]);
        }
    }

    public static LicenseActivationResult success() {
        // Messages.text resolves the key against the current locale's bundle and throws
        // IllegalArgumentException if the key is absent.
        return new LicenseActivationResult(true, Messages.text(STRINGS[1]));
    }

    public static LicenseActivationResult failure(String message) {
        return new LicenseActivationResult(false, message);
    }

    // Decodes the packed string table made of length-prefixed chunks.
    private static int unpack(String packed, char firstLength, int seed, String[] target, int count) {
        char chunkLength = firstLength;
        int position = -1;
        // The first chunk's length is passed in; after that, the char right after each chunk gives
        // the next length, and the increment at the loop top steps past it.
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
        if (chars.length < 2) {
            chars[0] ^= 0xa;
        }
        return chars;
    }

    private static String decode(int seed, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            // Each char is XORed with seed ^ a key chosen by index mod 7; with seed 121, index 8
            // uses key 77, giving a mask of 52.
            int key = switch (index % 7) {
                case 0 -> 19;
                case 1 -> 77;
                case 2 -> 101;
                case 3 -> 57;
                case 4 -> 64;
                case 5 -> 108;
                default -> 10;
            };
            chars[index] = (char) (chars[index] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }
}
