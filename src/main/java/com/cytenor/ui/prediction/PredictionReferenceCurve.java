package com.cytenor.ui.prediction;

import com.cytenor.ui.chart.ChartSeries;
import com.cytenor.ui.chart.ChartSeriesData;
import com.cytenor.ui.chart.SeriesStyle;

import java.util.List;
import java.util.Objects;

/**
 * A formula's sampled points, drawn as a reference curve in the prediction
 * chart.
 */
public record PredictionReferenceCurve(String formula,
                                       List<Point> points,
                                       int omittedSampleCount) {

    private static final String[] STRINGS = new String[7];

    static {
        int count = unpack("", '\u0007', 70, STRINGS, 0);
        unpack("", '\u0004', 16, STRINGS, count);
    }

    public record Point(double x, double y, int segment) {

        private static final String[] STRINGS = new String[2];

        static {
            unpack("", '\u001f', 76, STRINGS, 0);
        }

        public Point {
            if (!Double.isFinite(x) || !Double.isFinite(y)) {
                throw new IllegalArgumentException(STRINGS[0]);
            }
            if (segment < 0) {
                throw new IllegalArgumentException(STRINGS[1]);
            }
        }

        // Splits a blob of length-prefixed encoded messages into the target table.
        private static int unpack(String blob, int firstLength, int key, String[] target, int start) {
            int index = start;
            int length = firstLength;
            int position = 0;
            while (true) {
                target[index++] = decode(key, prepare(blob.substring(position, position + length)));
                position += length;
                if (position >= blob.length()) {
                    return index;
                }
                length = blob.charAt(position);
                position++;
            }
        }

        private static char[] prepare(String text) {
            char[] chars = text.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x5e;
            }
            return chars;
        }

        private static String decode(int key, char[] chars) {
            for (int index = 0; index < chars.length; index++) {
                int mask = switch (index % 7) {
                    case 0 -> 80;
                    case 1 -> 13;
                    case 2 -> 92;
                    case 3 -> 4;
                    case 4 -> 52;
                    case 5 -> 125;
                    default -> 94;
                };
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            return new String(chars).intern();
        }
    }

    public PredictionReferenceCurve {
        formula = Objects.requireNonNull(formula, STRINGS[0]).strip();
        if (formula.isEmpty()) {
            throw new IllegalArgumentException(STRINGS[1]);
        }
        points = List.copyOf(Objects.requireNonNull(points, STRINGS[2]));
        points.forEach(point -> Objects.requireNonNull(point, STRINGS[6]));
        if (omittedSampleCount < 0) {
            throw new IllegalArgumentException(STRINGS[3]);
        }
    }

    /**
     * Chart adapter.  A single point is drawn as a scatter series, since it
     * cannot form a line.
     */
    public ChartSeries toSeries(String variableTitle) {
        double[] xs = new double[points.size()];
        double[] ys = new double[points.size()];
        int[] segments = new int[points.size()];
        for (int index = 0; index < points.size(); index++) {
            Point point = points.get(index);
            xs[index] = point.x();
            ys[index] = point.y();
            segments[index] = point.segment();
        }

        SeriesStyle style = points.size() == 1
                ? SeriesStyle.SCATTER
                : SeriesStyle.LINE;
        return new ChartSeriesData(
                STRINGS[4],
                Objects.requireNonNull(variableTitle, STRINGS[5]),
                xs,
                ys,
                segments,
                style
        );
    }

    // Splits a blob of length-prefixed encoded messages into the target table.
    private static int unpack(String blob, int firstLength, int key, String[] target, int start) {
        int index = start;
        int length = firstLength;
        int position = 0;
        while (true) {
            target[index++] = decode(key, prepare(blob.substring(position, position + length)));
            position += length;
            if (position >= blob.length()) {
                return index;
            }
            length = blob.charAt(position);
            position++;
        }
    }

    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x35;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask = switch (index % 7) {
                case 0 -> 108;
                case 1 -> 91;
                case 2 -> 101;
                case 3 -> 100;
                case 4 -> 52;
                case 5 -> 97;
                default -> 53;
            };
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
