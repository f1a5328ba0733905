/*
 * Carries one frozen set of user setting values and is the type that
 * SettingsListener.onSettingsChanged receives. The compact constructor rejects null for the three
 * enum-typed components. The int and boolean components are not range-checked here, so any range
 * rules must come from whoever builds the snapshot. A static initializer fills a private string
 * table whose first three entries supply the null-check messages.
 */
package com.cytenor.ui.settings;

import com.cytenor.ui.theme.ThemeMode;

import java.util.Objects;

/**
 * Immutable view of all user settings.
 */
public record SettingsSnapshot(ThemeMode themeMode,
                               AccentPreset accentPreset,
                               NumberFormatMode numberFormatMode,
                               int significantDigits,
                               int cpuThreads,
                               int autosaveMinutes,
                               int recentProjectCount,
                               boolean rememberDirectories,
                               int chartPointBudget,
                               boolean automaticErrorReports) {

    /**
     * Filled once at class load. Indices 0 to 2 supply the messages for the three null checks in
     * the compact constructor.
     */
    private static final String[] STRINGS;

    // Decodes the packed string table.
    static {
        String[] decoded = new String[3];
        int index = 0;
        String packed = "";
        int length = ""
                .length();
        char chunkLength = '\t';
        int offset = -1;
        // The first chunk has a fixed length of 9. After each chunk, the next char holds the
        // length of the following chunk, and offset++ at the loop top steps past that char.
        while (true) {
            offset++;
            decoded[index++] = decode(122, toChars(packed.substring(offset, offset + chunkLength)));
            // The loop stops once the offset reaches the end of the packed text, so index ends at
            // the number of chunks read.
            if ((offset += chunkLength) >= length) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        STRINGS = decoded;
    }

    /**
     * The checks run before the fields are assigned, so a snapshot can never hold a null theme,
     * accent or number format.
     */
    public SettingsSnapshot {
        themeMode = Objects.requireNonNull(themeMode, STRINGS[0]);
        accentPreset = Objects.requireNonNull(accentPreset, STRINGS[1]);
        numberFormatMode = Objects.requireNonNull(numberFormatMode, STRINGS[2]);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // A single-character chunk gets an extra XOR before the positional decode.
            chars[0] ^= 0x35;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The mask repeats every 7 positions. Each char is XORed with key ^ mask, so the same
            // step applied twice restores the input.
            switch (i % 7) {
                case 0:
                    mask = 107;
                    break;
                case 1:
                    mask = 18;
                    break;
                case 2:
                    mask = 26;
                    break;
                case 3:
                    mask = 103;
                    break;
                case 4:
                    mask = 93;
                    break;
                case 5:
                    mask = 57;
                    break;
                default:
                    mask = 53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        // Interning returns the pooled instance for equal text.
        return new String(chars).intern();
    }
}
