/*
 * Turns a raw limit message into a localized description for the user. describeLimit first tries
 * the compiled pattern, which captures two numbers, and formats them into a template. Otherwise it
 * compares the whole text against known message forms and returns the matching localized text,
 * falling back to a generic one. The pattern, templates and keys are decoded once in the static
 * block, and the pattern is compiled only after the decoded array is filled.
 */
package com.cytenor.ui.input;

import com.cytenor.ui.util.Strings;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class InputLimitFormatter {
    private static final Pattern ROW_INPUT_LIMIT;
    private static final String[] messages;

    // Messages are stored encoded and decoded once at class load.
    static {
        String[] decoded = new String[8];
        int count = decodeBlock("", '$', 95, decoded, 0);
        decodeBlock("", '"', 100, decoded, count);
        messages = decoded;
        // Compiling once here means describeLimit does not recompile on every call; the pattern
        // source is the last of the eight decoded entries.
        ROW_INPUT_LIMIT = Pattern.compile(InputLimitFormatter.messages[7]);
    }

    private InputLimitFormatter() {
    }

    public static String describeLimit(String rawMessage) {
        // A null message is treated as empty text, so it falls through to the generic description
        // instead of throwing.
        String message = Objects.requireNonNullElse(rawMessage, "");
        Matcher rowInputLimit = ROW_INPUT_LIMIT.matcher(message);
        // matches() requires the whole message to fit the pattern, not just a substring; groups 1
        // and 2 are parsed as longs, so a captured number beyond the long range throws
        // NumberFormatException.
        if (rowInputLimit.matches()) {
            return Strings.format(InputLimitFormatter.messages[0],
                    Long.parseLong(rowInputLimit.group(1)),
                    Long.parseLong(rowInputLimit.group(2))
            );
        }
        if (message.equals(InputLimitFormatter.messages[1])) {
            return Strings.getString(InputLimitFormatter.messages[4]);
        }
        // Two different exact texts map to the same localized description.
        if (message.equals(InputLimitFormatter.messages[2]) || message.equals(InputLimitFormatter.messages[3])) {
            return Strings.getString(InputLimitFormatter.messages[5]);
        }
        return Strings.getString(InputLimitFormatter.messages[6]);
    }

    // Each entry after the first is preceded by a char holding its length.
    private static int decodeBlock(String block, int firstLength, int key, String[] target, int index) {
        // Same layout as the other decoders: the caller supplies the first length, and each later
        // length is a prefix char.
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
            chars[0] ^= 0x27;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 13;
                    break;
                case 1:
                    mask = 28;
                    break;
                case 2:
                    mask = 110;
                    break;
                case 3:
                    mask = 56;
                    break;
                case 4:
                    mask = 106;
                    break;
                case 5:
                    mask = 49;
                    break;
                default:
                    mask = 39;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
