/*
 * Builds the status view model with the unlock flag, badge, tooltip and dialog summary. There are
 * three routes: a demo with remaining screenshots, a licensed plan with usage, and a licensed plan
 * with features. Each route checks its inputs, builds one localized line through Messages.format
 * and reuses it in the tooltip and summary. The record constructor passes every text field through
 * required, so no instance holds a null or blank field. All labels, keys and error texts come from
 * STRINGS, which the static block fills once.
 */
package com.cytenor.ui.license;

import java.util.Objects;

/**
 * UI presentation model of the license status.
 */
public record LicenseStatusPresentation(boolean unlocked, String badgeText, String tooltip, String dialogSummary) {
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[21];
        // The second unpack starts at the index the first one returned, so both packed tables fill
        // one array without overlap.
        int count = unpack("", '\t', 86, decoded, 0);
        unpack("", '\u0012', 35, decoded, count);
        STRINGS = decoded;
    }

    public LicenseStatusPresentation {
        // These run after the factory methods have formatted their text, so a bundle entry that
        // formats to blank still fails here.
        badgeText = required(badgeText, STRINGS[0]);
        tooltip = required(tooltip, STRINGS[1]);
        dialogSummary = required(dialogSummary, STRINGS[2]);
    }

    public static LicenseStatusPresentation demo(long remainingScreenshots, int monthlyLimit) {
        // Both counts must be strictly positive; a zero remaining count or a zero limit is
        // rejected before any formatting.
        if (remainingScreenshots <= 0 || monthlyLimit <= 0) {
            throw new IllegalArgumentException(STRINGS[3]);
        }
        String usage = Messages.format(STRINGS[4], remainingScreenshots, monthlyLimit);
        return new LicenseStatusPresentation(
                false,
                Messages.text(STRINGS[5]),
                Messages.format(STRINGS[6], usage),
                Messages.format(STRINGS[7], usage));
    }

    public static LicenseStatusPresentation licensed(String plan, String expiresAt, String screenshotsUsed) {
        String normalizedPlan = required(plan, STRINGS[8]);
        String normalizedExpiresAt = required(expiresAt, STRINGS[9]);
        String normalizedScreenshotsUsed = required(screenshotsUsed, STRINGS[10]);
        // Inputs are stripped first, so the formatted usage line never carries stray outer
        // whitespace.
        String usage = Messages.format(STRINGS[11], normalizedPlan, normalizedExpiresAt, normalizedScreenshotsUsed);
        return new LicenseStatusPresentation(
                true,
                Messages.text(STRINGS[12]),
                Messages.format(STRINGS[13], usage),
                usage);
    }

    public static LicenseStatusPresentation licensedEntitlement(String plan, String expiresAt, String features) {
        String normalizedPlan = required(plan, STRINGS[14]);
        String normalizedExpiresAt = required(expiresAt, STRINGS[15]);
        String normalizedFeatures = required(features, STRINGS[16]);
        String entitlement = Messages.format(STRINGS[17], normalizedPlan, normalizedExpiresAt, normalizedFeatures);
        return new LicenseStatusPresentation(
                true,
                Messages.text(STRINGS[18]),
                Messages.format(STRINGS[19], entitlement),
                entitlement);
    }

    private static String required(String value, String name) {
        // Null fails with a NullPointerException whose message is the field name; blank input
        // fails with an IllegalArgumentException whose message is the name plus a fixed suffix.
        String stripped = Objects.requireNonNull(value, name).strip();
        if (stripped.isEmpty()) {
            throw new IllegalArgumentException(name + STRINGS[20]);
        }
        return stripped;
    }

    // Decodes the packed string table made of length-prefixed chunks.
    private static int unpack(String packed, char firstLength, int seed, String[] target, int count) {
        char chunkLength = firstLength;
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
        if (chars.length < 2) {
            chars[0] ^= 0x70;
        }
        return chars;
    }

    private static String decode(int seed, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            // With seed 86, index 3 takes key 15, giving a mask of 89; the second table uses seed
            // 35 with the same key cycle.
            int key = switch (index % 7) {
                case 0 -> 77;
                case 1 -> 1;
                case 2 -> 17;
                case 3 -> 15;
                case 4 -> 79;
                case 5 -> 113;
                default -> 112;
            };
            chars[index] = (char) (chars[index] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }
}
