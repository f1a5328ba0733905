package com.cytenor.ui.chart;

import com.cytenor.ui.util.Strings;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

public final class AxisModel {
    private static final int[] keyPattern =
        new int[] { 41, 69, 111, 45, 78, 82, 28 };
    private static final String[] decodedStrings = decodedStrings();
    private AxisModel() {}

    public static List<Tick> computeTicks(double lower, double upper, int requestedCount, boolean logarithmic) {
        if (!Double.isFinite(lower) || !Double.isFinite(upper) || lower >= upper || requestedCount < 2) {
            return List.of();
        }
        return logarithmic ? logTicks(lower, upper) : linearTicks(lower, upper, requestedCount);
    }

    private static List<Tick> linearTicks(double lower, double upper, int requestedCount) {
        double step = niceStep((upper - lower) / (requestedCount - 1), true);
        double first = Math.ceil(lower / step) * step;
        double last = Math.floor(upper / step) * step;
        List<Tick> ticks = new ArrayList<>();
        for (double value = first; value <= last + step * 0.000000001; value += step) {
            double normalized = Math.abs(value) < step * 0.000000000001 ? 0.0 : value;
            ticks.add(new Tick(normalized, formatValue(normalized), true));
            if (ticks.size() > 1_000) {
                break;
            }
        }
        return List.copyOf(ticks);
    }

    private static List<Tick> logTicks(double lower, double upper) {
        if (lower <= 0.0) {
            return List.of();
        }
        int first = (int) Math.floor(Math.log10(lower));
        int last = (int) Math.ceil(Math.log10(upper));
        List<Tick> ticks = new ArrayList<>();
        for (int decade = first; decade <= last; decade++) {
            double base = Math.pow(10.0, decade);
            for (int multiplier = 1; multiplier <= 9; multiplier++) {
                double value = multiplier * base;
                if (value >= lower && value <= upper) {
                    ticks.add(new Tick(value, multiplier == 1 ? decodedStrings[2] + decade : "", multiplier == 1));
                }
            }
        }
        return List.copyOf(ticks);
    }

    private static double niceStep(double roughStep, boolean round) {
        double exponent = Math.floor(Math.log10(roughStep));
        double fraction = roughStep / Math.pow(10.0, exponent);
        double niceFraction;
        if (round) {
            niceFraction = fraction < 1.5 ? 1 : fraction < 3 ? 2 : fraction < 7 ? 5 : 10;
        } else {
            niceFraction = fraction <= 1 ? 1 : fraction <= 2 ? 2 : fraction <= 5 ? 5 : 10;
        }
        return niceFraction * Math.pow(10.0, exponent);
    }

    public static String formatValue(double value) {
        double absolute = Math.abs(value);
        if (absolute != 0.0 && (absolute >= 1_000_000.0 || absolute < 0.0001)) {
            return newFormat(decodedStrings[0]).format(value).replace("", "");
        }
        return newFormat(decodedStrings[1]).format(value);
    }

    private static DecimalFormat newFormat(String pattern) {
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Strings.getLocale()));
    }

    /** Decodes the class's string constants; each chunk's length precedes it in the source. */
    private static String[] decodedStrings() {
        String[] decoded = new String[3];
        int count = 0;
        String source = "";
        int length = source.length();
        char chunkLength = '\u0007';
        int start = -1;
        while (true) {
            start++;
            decoded[count++] = xorDecode(17, prepareChars(source.substring(start, start + chunkLength)));
            if ((start += chunkLength) >= length) {
                break;
            }
            chunkLength = source.charAt(start);
        }
        return decoded;
    }

    private static String xorDecode(int key, char[] c) {
        for (int i = 0; i < c.length; i++) {
            c[i] ^= key ^ keyPattern[i % keyPattern.length];
        }
        return new String(c).intern();
    }

    private static char[] prepareChars(String value) {
        char[] c = value.toCharArray();
        if (c.length < 2) {
            c[0] ^= 0x1c;
        }
        return c;
    }

    public record Tick(double value, String label, boolean major) {
    }
}
