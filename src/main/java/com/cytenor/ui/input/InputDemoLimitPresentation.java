/*
 * Describes the row and input-variable limits shown for input, either the shared inactive instance
 * from unlimited() or an active one from demo(). The compact constructor validates both maxima and
 * every excluded column index. It then replaces the index set with an unmodifiable sorted copy, so
 * callers see exclusions in ascending order. Validation messages are decoded in the static block
 * before the unlimited instance is built, so they are assigned whenever the constructor needs
 * them.
 */
package com.cytenor.ui.input;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

public record InputDemoLimitPresentation(
        boolean active,
        long maximumRows,
        int maximumInputVariables,
        Set<Integer> excludedColumnIndices
) {
    private static final InputDemoLimitPresentation UNLIMITED;
    private static final String[] messages;

    // Messages are stored encoded and decoded once at class load.
    static {
        String[] decoded = new String[4];
        // Messages come from two blocks with different keys; the count returned by the first call
        // is the index where the second call starts writing.
        int count = decodeBlock("", '\u001c', 48, decoded, 0);
        decodeBlock("", '\u0015', 1, decoded, count);
        messages = decoded;
        // Long.MAX_VALUE and Integer.MAX_VALUE pass the positive checks and act as no limit.
        UNLIMITED = new InputDemoLimitPresentation(false, Long.MAX_VALUE, Integer.MAX_VALUE, Set.of());
    }

    public InputDemoLimitPresentation {
        // Zero is rejected as well as negatives, so any instance allows at least one row and one
        // variable.
        if (maximumRows <= 0L) {
            throw new IllegalArgumentException(messages[0]);
        }
        if (maximumInputVariables <= 0) {
            throw new IllegalArgumentException(messages[1]);
        }
        Objects.requireNonNull(excludedColumnIndices, messages[2]);
        // Copying into a TreeSet checks each element and orders them, so {7, 2, 5} becomes [2, 5,
        // 7]; the record then holds only this wrapped copy, not the caller's set.
        TreeSet<Integer> sorted = new TreeSet<>();
        for (Integer index : excludedColumnIndices) {
            // Null is tested first because unboxing a null Integer in index < 0 would throw
            // NullPointerException instead of the intended exception.
            if (index == null || index < 0) {
                throw new IllegalArgumentException(messages[3]);
            }
            sorted.add(index);
        }
        excludedColumnIndices = Collections.unmodifiableSet(sorted);
    }

    public static InputDemoLimitPresentation unlimited() {
        return UNLIMITED;
    }

    public static InputDemoLimitPresentation demo(
            long maximumRows,
            int maximumInputVariables,
            Collection<Integer> excludedColumnIndices
    ) {
        // Set.copyOf drops duplicate indices and throws NullPointerException on a null collection
        // or null element, so null entries fail here before the constructor's own index check.
        return new InputDemoLimitPresentation(
                true,
                maximumRows,
                maximumInputVariables,
                Set.copyOf(excludedColumnIndices)
        );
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
            chars[0] ^= 2;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 98;
                    break;
                case 1:
                    mask = 94;
                    break;
                case 2:
                    mask = 19;
                    break;
                case 3:
                    mask = 24;
                    break;
                case 4:
                    mask = 22;
                    break;
                case 5:
                    mask = 97;
                    break;
                default:
                    mask = 2;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
