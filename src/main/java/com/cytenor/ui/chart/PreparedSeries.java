package com.cytenor.ui.chart;

/**
 * Points prepared for drawing, with each point's segment and its index in the source series.
 */
public record PreparedSeries(String id, String name, SeriesStyle style,
                             double[] x, double[] y, int[] segments,
                             int[] originalIndexes, int sourceCount,
                             int omittedInvalidCount) {
    private static final String mismatchMessage = decodeString(52,
            decodeChars(""));

    public PreparedSeries(String id, String name, SeriesStyle style,
                          double[] x, double[] y, int[] segments,
                          int[] originalIndexes, int sourceCount,
                          int omittedInvalidCount) {
        if (x.length != y.length || x.length != segments.length
                || x.length != originalIndexes.length) {
            throw new IllegalArgumentException(mismatchMessage);
        }
        this.id = id; this.name = name; this.style = style;
        this.x = x; this.y = y; this.segments = segments;
        this.originalIndexes = originalIndexes; this.sourceCount = sourceCount;
        this.omittedInvalidCount = omittedInvalidCount;
    }

    public int renderedCount() {
        return x.length;
    }

    /** True when fewer points were kept than the source had, not counting omitted invalid points. */
    public boolean decimated() {
        return renderedCount() + omittedInvalidCount < sourceCount;
    }

    private static char[] decodeChars(String encoded) {
        var chars = encoded.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x13);
        }
        return chars;
    }

    // XOR-decodes the chars in place with the key and a mask that cycles every 7 positions.
    private static String decodeString(int key, char[] chars) {
        var offset = 0;
        while (chars.length > offset) {
            var mask = switch (offset % 7) {
                case 0 -> 46; case 1 -> 124; case 2 -> 92;
                case 3 -> 80; case 4 -> 110; case 5 -> 126;
                default -> 19;
            };
            chars[offset] = (char) (chars[offset] ^ (key ^ mask)); offset += 1;
        }
        return new String(chars).intern();
    }
}
