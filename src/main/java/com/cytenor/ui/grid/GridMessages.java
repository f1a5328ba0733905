package com.cytenor.ui.grid;

import com.cytenor.ui.util.Strings;

/**
 * Prefixes message keys before resolving them through {@link Strings}.
 */
final class GridMessages {

    private static final String[] PREFIXES;

    // Decodes the class's string table.
    static {
        String[] decoded = new String[2];
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0005';
        int offset = -1;
        while (true) {
            offset++;
            String value = decode(16, unmask(packed.substring(offset, offset + chunkLength)));
            decoded[index++] = value;
            if ((offset += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        PREFIXES = decoded;
    }

    private GridMessages() {
    }

    static String message(String key) {
        return Strings.getString(PREFIXES[0] + key);
    }

    static String format(String key, Object... args) {
        return Strings.format(PREFIXES[1] + key, args);
    }

    private static char[] unmask(String chunk) {
        char[] chars = chunk.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x16;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int position = 0; position < chars.length; position++) {
            int mask;
            switch (position % 7) {
                case 0:
                    mask = 91;
                    break;
                case 1:
                    mask = 23;
                    break;
                case 2:
                    mask = 6;
                    break;
                case 3:
                    mask = 12;
                    break;
                case 4:
                    mask = 56;
                    break;
                case 5:
                    mask = 30;
                    break;
                default:
                    mask = 22;
                    break;
            }
            chars[position] = (char) (chars[position] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
