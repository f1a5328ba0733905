package com.cytenor.ui.input;

import com.cytenor.ui.util.Strings;

final class InputMessages {
    private static final String[] messages;

    // Key prefixes are stored encoded and decoded once at class load.
    static {
        String[] decoded = new String[2];
        decodeBlock("", '\u0005', 79, decoded, 0);
        messages = decoded;
    }

    private InputMessages() {
    }

    static String message(String key) {
        return Strings.getString(messages[0] + key);
    }

    static String format(String key, Object... arguments) {
        return Strings.format(messages[1] + key, arguments);
    }

    // Each entry after the first is preceded by a char holding its length.
    private static int decodeBlock(String block, int firstLength, int key, String[] target, int index) {
        int length = firstLength;
        int position = 0;
        while (true) {
            target[index++] = decode(key, unmask(block.substring(position, position + length)));
            position += length;
            if (position >= block.length()) {
                return index;
            }
            length = block.charAt(position);
            position++;
        }
    }

    private static char[] unmask(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x6a;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 85;
                    break;
                case 1:
                    mask = 63;
                    break;
                case 2:
                    mask = 74;
                    break;
                case 3:
                    mask = 120;
                    break;
                case 4:
                    mask = 92;
                    break;
                case 5:
                    mask = 97;
                    break;
                default:
                    mask = 106;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
