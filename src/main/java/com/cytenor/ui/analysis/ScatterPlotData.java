package com.cytenor.ui.analysis;

import com.cytenor.ui.chart.ChartSeries;
import com.cytenor.ui.chart.ChartSeriesData;
import com.cytenor.ui.chart.SeriesStyle;

import java.util.Objects;

public final class ScatterPlotData {

    private final String xLabel;
    private final String yLabel;
    private final double[] xValues;
    private final double[] yValues;

    public ScatterPlotData(String xLabel, String yLabel, double[] xValues,
                           double[] yValues) {
        this.xLabel = requireLabel(xLabel, MESSAGES[0]);
        this.yLabel = requireLabel(yLabel, MESSAGES[1]);
        this.xValues = Objects.requireNonNull(xValues, "");
        this.yValues = Objects.requireNonNull(yValues, "");
        if (xValues.length != yValues.length) {
            throw new IllegalArgumentException(MESSAGES[2]);
        }
    }

    public String getXLabel() {
        return xLabel;
    }

    public String getYLabel() {
        return yLabel;
    }

    public int size() {
        return xValues.length;
    }

    public ChartSeries toSeries(String seriesName) {
        return new ChartSeriesData(
                MESSAGES[3], seriesName, xValues, yValues, SeriesStyle.SCATTER);
    }

    private static String requireLabel(String value, String message) {
        Objects.requireNonNull(value, message);
        if (value.isBlank()) {
            throw new IllegalArgumentException(message + MESSAGES[4]);
        }
        return value;
    }

    private static final String[] MESSAGES;

    // Builds the message table from two packed groups, each decoded with its own seed.
    static {
        String[] messages = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0005';
        int position = -1;
        decoding:
        while (true) {
            int seed = 120;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                String message = decode(seed, toChars(chunk));
                switch (stage) {
                    case 0:
                        messages[count++] = message;
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            break;
                        }
                        break decoding;
                    default:
                        messages[count++] = message;
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            continue decoding;
                        }
                        packed = "";
                        packedLength = packed.length();
                        chunkLength = '\u0013';
                        position = -1;
                        break;
                }
                seed = 24;
                position++;
                chunk = packed.substring(position, position + chunkLength);
                stage = 0;
            }
        }
        MESSAGES = messages;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x16;
        }
        return chars;
    }

    private static String decode(int seed, char[] data) {
        char[] out = data;
        int len = data.length;
        int k = seed;
        for (int i = 0; i < len; i++) {
            int mask = switch (i % 7) {
                case 0 -> 0x40;
                case 1 -> 0x1E;
                case 2 -> 0x04;
                case 3 -> 0x60;
                case 4 -> 0x71;
                case 5 -> 0x28;
                default -> 0x16;
            };
            out[i] = (char) (out[i] ^ (k ^ mask));
        }
        return new String(out).intern();
    }
}
