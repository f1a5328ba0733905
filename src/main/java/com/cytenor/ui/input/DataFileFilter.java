package com.cytenor.ui.input;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class DataFileFilter {
    private static final List<String> supportedExtensions;

    // Extensions are stored encoded and decoded once at class load.
    static {
        String[] decoded = new String[3];
        decodeBlock("", '\u0004', 55, decoded, 0);
        supportedExtensions = List.of(
                decoded[0],
                decoded[1],
                decoded[2]
        );
    }

    private DataFileFilter() {
    }

    public static boolean isSupported(Path path) {
        if (path == null || path.getFileName() == null) {
            return false;
        }
        String name = path.getFileName().toString().toLowerCase(Locale.ROOT);
        return supportedExtensions.stream().anyMatch(name::endsWith);
    }

    public static List<Path> filterSupported(Collection<Path> paths) {
        if (paths == null) {
            return List.of();
        }
        return paths.stream().filter(Objects::nonNull).filter(DataFileFilter::isSupported).toList();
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
            chars[0] ^= 0x61;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 25;
                    break;
                case 1:
                    mask = 127;
                    break;
                case 2:
                    mask = 46;
                    break;
                case 3:
                    mask = 113;
                    break;
                case 4:
                    mask = 14;
                    break;
                case 5:
                    mask = 91;
                    break;
                default:
                    mask = 97;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
