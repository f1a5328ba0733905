package com.cytenor.ui.chart;

import java.util.Objects;

public final class ChartSeriesData implements ChartSeries {
    private static final String[] strings;

    // Decodes the packed string table used by this class.
    static {
        String[] decoded = new String[4];
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0002';
        int offset = -1;
        outer:
        while (true) {
            int key = 103;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                String value = decodeString(key, toXorChars(chunk));
                switch (stage) {
                    case 0:
                        decoded[index++] = value;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            break;
                        }
                        strings = decoded;
                        break outer;
                    default:
                        decoded[index++] = value;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u0005';
                        offset = -1;
                        break;
                }
                key = 57;
                offset++;
                chunk = packed.substring(offset, offset + chunkLength);
                stage = 0;
            }
        }
    }

    private static IllegalArgumentException rethrow(IllegalArgumentException e) {
        return e;
    }

    private final String seriesId;

    private final String seriesName;

    private final double[] xValues;

    private final double[] yValues;

    private final int[] groups;

    private final SeriesStyle seriesStyle;

    public ChartSeriesData(String id, String name, double[] xValues, double[] yValues,
                           SeriesStyle seriesStyle) {
        this(id, name, xValues, yValues, null, seriesStyle);
    }

    public ChartSeriesData(String id, String name, double[] xValues, double[] yValues,
                           int[] groups, SeriesStyle seriesStyle) {
        String[] strings = ChartSeriesData.strings;
        this.seriesId = Objects.requireNonNull(id, strings[0]);
        this.seriesName = Objects.requireNonNull(name, strings[1]);
        this.xValues = Objects.requireNonNull(xValues, "");
        this.yValues = Objects.requireNonNull(yValues, "");
        this.groups = groups;
        this.seriesStyle = Objects.requireNonNull(seriesStyle, strings[2]);
        try {
            if (xValues.length != yValues.length) {

                throw new IllegalArgumentException(ChartSeriesData.strings[3]);
            }
            if (groups != null && xValues.length != groups.length) {

                throw new IllegalArgumentException(ChartSeriesData.strings[3]);
            }
        } catch (IllegalArgumentException e) {
            throw ChartSeriesData.rethrow(e);
        }
    }

    @Override
    public String id() {
        return seriesId;
    }

    @Override
    public String name() {
        return seriesName;
    }

    @Override
    public int size() {
        return xValues.length;
    }

    @Override
    public double x(int index) {
        return xValues[index];
    }

    @Override
    public double y(int index) {
        return yValues[index];
    }

    @Override
    public SeriesStyle style() {
        return seriesStyle;
    }

    @Override
    public int segment(int pointIndex) {
        try {
            return groups == null ? 0 : groups[pointIndex];
        } catch (IllegalArgumentException e) {
            throw ChartSeriesData.rethrow(e);
        }
    }

    private static String decodeString(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char)(chars[i] ^ (key ^ switch (i % 7) {
                case 0 -> 113;
                case 1 -> 48;
                case 2 -> 75;
                case 3 -> 66;
                case 4 -> 94;
                case 5 -> 13;
                default -> 61;
            }));
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String string) {
        char[] stringChars = string.toCharArray();
        if (stringChars.length < 2) {
            stringChars[0] = (char)(stringChars[0] ^ 61);
        }
        return stringChars;
    }
}
