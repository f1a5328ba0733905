/*
 * Holds the outcome of a status refresh for the UI. A failure must explain itself with a non-blank
 * message, and a success always carries an empty message. The single error text is decoded once
 * into a constant when the class loads.
 */
package com.cytenor.ui.license;

import java.util.Objects;

/**
 * UI result of refreshing the license status.
 */
public record LicenseRefreshResult(boolean refreshed, String message) {
    private static final String MISSING_MESSAGE_ERROR = decode(8, toChars(""));

    public LicenseRefreshResult {
        // Null becomes empty and surrounding whitespace is removed, so a failure built from blank
        // text is rejected.
        message = Objects.requireNonNullElse(message, "").strip();
        if (!refreshed && message.isEmpty()) {
            throw new IllegalArgumentException(MISSING_MESSAGE_ERROR);
        }
    }

    public static LicenseRefreshResult success() {
        return new LicenseRefreshResult(true, "");
    }

    public static LicenseRefreshResult failure(String message) {
        return new LicenseRefreshResult(false, message);
    }

    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x65;
        }
        return chars;
    }

    // Decodes the embedded strings.
    private static String decode(int seed, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            // The key cycles by index mod 7 and is combined with seed 8; at index 0 the key 42
            // gives a mask of 34.
            int key = switch (index % 7) {
                case 0 -> 42;
                case 1 -> 28;
                case 2 -> 108;
                case 3 -> 115;
                case 4 -> 73;
                case 5 -> 109;
                default -> 101;
            };
            chars[index] = (char) (chars[index] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }
}
