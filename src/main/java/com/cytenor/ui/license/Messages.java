package com.cytenor.ui.license;

import com.cytenor.ui.util.Strings;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;

/**
 * Localization helper for license-related text.
 */
public final class Messages {
    private static final String[] STRINGS;
    private static final String bundleName;
    private static final ResourceBundle.Control control;

    private static Strings[] strings;

    static {
        strings = null;
        String[] decoded = new String[4];
        int count = unpack("", '\u0003', 33, decoded, 0);
        unpack("", '\u001f', 38, decoded, count);
        STRINGS = decoded;
        bundleName = STRINGS[3];
        control = ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);
    }

    private Messages() {
    }

    public static String text(String key) {
        Objects.requireNonNull(key, STRINGS[0]);
        try {
            return bundle().getString(key);
        } catch (MissingResourceException exception) {
            throw new IllegalArgumentException(STRINGS[1] + key, exception);
        }
    }

    public static String format(String key, Object... values) {
        return new MessageFormat(text(key), Strings.getLocale()).format(values);
    }

    private static ResourceBundle bundle() {
        return ResourceBundle.getBundle(bundleName, Strings.getLocale(), control);
    }

    public static void setStrings(Strings[] strings){
        Messages.strings = strings;
    }

    public static Strings[] getStrings(){
        return strings;
    }

    // Decodes the packed string table made of length-prefixed chunks.
    private static int unpack(String packed, char firstLength, int seed, String[] target, int count) {
        char chunkLength = firstLength;
        int position = -1;
        while (true) {
            position++;
            target[count++] = decodeXor(seed, toXorChars(packed.substring(position, position + chunkLength)));
            position += chunkLength;
            if (position >= packed.length()) {
                return count;
            }
            chunkLength = packed.charAt(position);
        }
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x7d);
        }
        return chars;
    }

    private static String decodeXor(int seed, char[] data) {
        int i = 0;
        while (data.length > i) {
            data[i] ^= (seed ^ switch (i % 7) {
                case 0 -> 108;
                case 1 -> 52;
                case 2 -> 46;
                case 3 -> 46;
                case 4 -> 5;
                case 5 -> 66;
                default -> 125;
            });
            i++;
        }
        return new String(data).intern();
    }
}
