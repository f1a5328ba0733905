/*
 * Tracks a chart's full data extent and the zoomed or panned view inside it, with each axis
 * separately linear or log10, and converts between data and pixel coordinates. All view arithmetic
 * runs in "axis space" (the raw value, or its log10) through toAxisSpace and fromAxisSpace. Every
 * change to the view goes through normalizeBounds, which widens a too-narrow view and then slides
 * or clamps it back inside the data extent. Changing the scale or the data extent resets the view
 * to the whole extent.
 */
package com.cytenor.ui.chart;

/**
 * Viewport state for a chart: data bounds, the current visible
 * (zoomed/panned) view bounds, independent log/linear scale per axis, and
 * conversions between data space and pixel space.
 */
public final class ChartViewport {
    /**
     * Smallest width, in data units, that normalizeBounds lets a linear view axis shrink to;
     * narrower requests are widened around their midpoint.
     */
    private static final double LINEAR_MIN_SPAN = 1e-12;
    /**
     * normalizeBounds uses log10 of this ratio, about 4.34e-7 decades, as the minimum span on a
     * log axis.
     */
    private static final double LOG_MIN_SPAN = 1.000001; // smallest max/min ratio on a log axis

    /**
     * A unit square gives the conversions a nonzero span before any data is installed; viewBounds
     * starts out as the same immutable record.
     */
    private Bounds dataBounds = new Bounds(0, 1, 0, 1);
    private Bounds viewBounds = dataBounds;
    /**
     * These flags change every conversion through toAxisSpace; only setLogScale sets them, after
     * checking the data extent.
     */
    private boolean logX;
    private boolean logY;

    public Bounds getDataBounds() { return dataBounds; }
    public Bounds getViewBounds() { return viewBounds; }
    public boolean isLogX() { return logX; }
    public boolean isLogY() { return logY; }

    /**
     * Switches each axis independently between linear and log10 scaling.
     * Log scale is only allowed when the current data bounds are entirely
     * on the positive side of that axis (log10(0) is undefined).
     */
    public void setLogScale(boolean logX, boolean logY) {
        // Checking only minX is enough because Bounds guarantees min < max, so a positive minimum
        // means the whole axis is positive. Both checks run before either flag is written, so a
        // rejected call leaves the state unchanged.
        if (logX && dataBounds.minX() <= 0) throw new IllegalArgumentException(messages[0]);
        if (logY && dataBounds.minY() <= 0) throw new IllegalArgumentException(messages[0]);
        this.logX = logX;
        this.logY = logY;
        // The old view was fitted in the other scale's axis space, so it is dropped rather than
        // reinterpreted.
        resetViewToData();
    }

    /** Installs a new full data extent. Resets the view. */
    public void setDataBounds(double minX, double maxX, double minY, double maxY) {
        // createBounds pads a zero-width range, which can push a positive value below zero: an X
        // range of (0.5, 0.5) becomes [-0.5, 1.5] and is then rejected on a log X axis.
        Bounds b = createBounds(minX, maxX, minY, maxY);
        if (logX && b.minX() <= 0) throw new IllegalArgumentException(messages[1]);
        if (logY && b.minY() <= 0) throw new IllegalArgumentException(messages[1]);
        // The data extent itself is not normalized; it is the limit that views are fitted into.
        this.dataBounds = b;
        resetViewToData();
    }

    /**
     * The full extent needs no normalizing because it already equals the clamp limits.
     */
    public void resetViewToData() {
        this.viewBounds = dataBounds;
    }

    public void setViewBounds(double minX, double maxX, double minY, double maxY) {
        Bounds b = createBounds(minX, maxX, minY, maxY);
        if (logX && b.minX() <= 0) throw new IllegalArgumentException(messages[1]);
        if (logY && b.minY() <= 0) throw new IllegalArgumentException(messages[1]);
        // Example: with data X [0, 10], a request for [8, 14] keeps its span of 6 and is slid back
        // to [4, 10].
        viewBounds = normalizeBounds(b);
    }

    /** Data-space X -> screen pixel X, honoring the plot area's left edge and width. */
    public double toPixelX(double x, double px, double width) {
        // Linear interpolation in axis space. Example: a log view of [1, 100] spans 0 to 2
        // decades, so x = 10 maps to px + width / 2. A non-positive x on a log axis gives NaN.
        double min = toAxisSpace(viewBounds.minX(), logX);
        double max = toAxisSpace(viewBounds.maxX(), logX);
        return px + (toAxisSpace(x, logX) - min) / (max - min) * width;
    }

    /** Data-space Y -> screen pixel Y (screen Y grows downward; data Y grows upward). */
    public double toPixelY(double y, double py, double height) {
        // The result is subtracted from the bottom edge, so minY lands at py + height and maxY at
        // py.
        double min = toAxisSpace(viewBounds.minY(), logY);
        double max = toAxisSpace(viewBounds.maxY(), logY);
        return py + height - (toAxisSpace(y, logY) - min) / (max - min) * height;
    }

    public double fromPixelX(double screenX, double px, double width) {
        // Inverse of toPixelX: the pixel offset becomes a fraction of width, which must be
        // nonzero, and is then mapped back out of log space if needed.
        double min = toAxisSpace(viewBounds.minX(), logX);
        double max = toAxisSpace(viewBounds.maxX(), logX);
        return fromAxisSpace(min + (screenX - px) / width * (max - min), logX);
    }

    public double fromPixelY(double screenY, double py, double height) {
        // The 1.0 - fraction term undoes the downward flip, so screenY == py returns maxY.
        double min = toAxisSpace(viewBounds.minY(), logY);
        double max = toAxisSpace(viewBounds.maxY(), logY);
        return fromAxisSpace(min + (1.0 - (screenY - py) / height) * (max - min), logY);
    }

    /**
     * Scales the view about an anchor point (in data space). factor > 1 zooms
     * in, factor < 1 zooms out. In log mode the scaling is applied in
     * log10 space so the visible range changes by a constant ratio rather
     * than a constant absolute amount.
     */
    public void zoom(double factor, double anchorX, double anchorY) {
        // Example: factor 2 on view X [0, 10] with anchor 5 gives [2.5, 7.5]. Factor 0.5 gives
        // [-5, 15], which normalizeBounds then clamps to the data extent. A non-positive anchor on
        // a log axis yields NaN ends, which fail the Bounds check.
        if (!Double.isFinite(factor) || factor <= 0) throw new IllegalArgumentException(messages[2]);
        Bounds v = viewBounds;
        viewBounds = normalizeBounds(new Bounds(
            scaleAround(v.minX(), v.maxX(), anchorX, factor, logX, true),
            scaleAround(v.minX(), v.maxX(), anchorX, factor, logX, false),
            scaleAround(v.minY(), v.maxY(), anchorY, factor, logY, true),
            scaleAround(v.minY(), v.maxY(), anchorY, factor, logY, false)));
    }

    /** Pans by a fraction of the current visible range. */
    public void pan(double dxFraction, double dyFraction) {
        // The shift is computed in axis space, so a log pan moves by a ratio. Example: log view
        // [1, 100] with dxFraction 0.5 shifts by one decade to [10, 1000]. A linear view [0, 10]
        // with 0.1 becomes [1, 11] before clamping.
        Bounds v = viewBounds;
        double minX = toAxisSpace(v.minX(), logX), maxX = toAxisSpace(v.maxX(), logX);
        double minY = toAxisSpace(v.minY(), logY), maxY = toAxisSpace(v.maxY(), logY);
        double dx = (maxX - minX) * dxFraction;
        double dy = (maxY - minY) * dyFraction;
        viewBounds = normalizeBounds(new Bounds(
            fromAxisSpace(minX + dx, logX), fromAxisSpace(maxX + dx, logX),
            fromAxisSpace(minY + dy, logY), fromAxisSpace(maxY + dy, logY)));
    }

    /**
     * Widening to the minimum span comes before fitRange, so the fit works with the final span.
     * Both steps stay in axis space, so the log case is clamped in decades.
     */
    private Bounds normalizeBounds(Bounds requested) {
        double fullMinX = toAxisSpace(dataBounds.minX(), logX);
        double fullMaxX = toAxisSpace(dataBounds.maxX(), logX);
        double fullMinY = toAxisSpace(dataBounds.minY(), logY);
        double fullMaxY = toAxisSpace(dataBounds.maxY(), logY);

        double minX = toAxisSpace(requested.minX(), logX);
        double maxX = toAxisSpace(requested.maxX(), logX);
        double minY = toAxisSpace(requested.minY(), logY);
        double maxY = toAxisSpace(requested.maxY(), logY);

        double minSpanX = logX ? Math.log10(LOG_MIN_SPAN) : LINEAR_MIN_SPAN;
        // Example: the linear range [5, 5 + 1e-13] is re-centred on its midpoint with a width of
        // exactly 1e-12.
        if (maxX - minX < minSpanX) {
            double mid = (minX + maxX) / 2;
            minX = mid - minSpanX / 2;
            maxX = mid + minSpanX / 2;
        }
        double minSpanY = logY ? Math.log10(LOG_MIN_SPAN) : LINEAR_MIN_SPAN;
        if (maxY - minY < minSpanY) {
            double mid = (minY + maxY) / 2;
            minY = mid - minSpanY / 2;
            maxY = mid + minSpanY / 2;
        }

        // Each axis is fitted on its own, so clamping X never moves Y.
        double[] xBounds = fitRange(minX, maxX, fullMinX, fullMaxX);
        double[] yBounds = fitRange(minY, maxY, fullMinY, fullMaxY);
        return new Bounds(
            fromAxisSpace(xBounds[0], logX), fromAxisSpace(xBounds[1], logX),
            fromAxisSpace(yBounds[0], logY), fromAxisSpace(yBounds[1], logY));
    }

    /**
     * A span at least as wide as the extent returns the exact extent. A narrower span is
     * translated with its width kept. After a shift right at the low end, max stays below fullMax,
     * so at most one of the two shifts applies.
     */
    private static double[] fitRange(double min, double max, double fullMin, double fullMax) {
        double span = max - min;
        double fullSpan = fullMax - fullMin;
        if (span >= fullSpan) return new double[] {fullMin, fullMax};
        if (min < fullMin) {
            max += fullMin - min;
            min = fullMin;
        }
        if (max > fullMax) {
            min -= max - fullMax;
            max = fullMax;
        }
        return new double[] {min, max};
    }

    private static double scaleAround(double min, double max, double anchor, double factor,
            boolean log, boolean isMin) {
        // Each end's distance from the anchor, measured in axis space, is divided by factor, so
        // the anchor itself stays fixed. isMin selects which end is returned.
        double a = toAxisSpace(anchor, log);
        double coordinate = isMin
            ? a + (toAxisSpace(min, log) - a) / factor
            : a + (toAxisSpace(max, log) - a) / factor;
        return fromAxisSpace(coordinate, log);
    }

    /**
     * Returns NaN rather than throwing, so bad log input shows up as NaN downstream.
     */
    private static double toAxisSpace(double value, boolean log) {
        if (log) {
            if (value <= 0) return Double.NaN;
            return Math.log10(value);
        }
        return value;
    }

    /**
     * pow(10, log10(v)) may differ from v by floating-point rounding.
     */
    private static double fromAxisSpace(double value, boolean log) {
        return log ? Math.pow(10, value) : value;
    }

    /**
     * The ends may be given in either order. A zero-width range is padded by 5% of its magnitude,
     * at least 1: 200 becomes [190, 210], and 0 becomes [-1, 1].
     */
    private static Bounds createBounds(double x1, double x2, double y1, double y2) {
        if (!Double.isFinite(x1) || !Double.isFinite(x2) || !Double.isFinite(y1) || !Double.isFinite(y2)) {
            throw new IllegalArgumentException(messages[3]);
        }
        double minX = Math.min(x1, x2), maxX = Math.max(x1, x2);
        double minY = Math.min(y1, y2), maxY = Math.max(y1, y2);
        if (minX == maxX) { double pad = Math.max(1, Math.abs(minX) * 0.05); minX -= pad; maxX += pad; }
        if (minY == maxY) { double pad = Math.max(1, Math.abs(minY) * 0.05); minY -= pad; maxY += pad; }
        return new Bounds(minX, maxX, minY, maxY);
    }

    /**
     * Exception texts used above, by index: 0 for setLogScale, 1 for bounds that conflict with a
     * log axis, 2 for an invalid zoom factor, 3 for non-finite input.
     */
    private static final String[] messages;

    // Decodes the length-prefixed encoded message table.
    static {
        String[] decoded = new String[4];
        int index = 0;
        String encoded = "";
        int default_size = "".length();
        char last_char = '1';
        int key = -1;
        outer:
        while (true) {
            int seed = 110;
            key++;
            // last_char is used as an int, so each chunk's length is the char code of its prefix
            // character.
            String temp = encoded.substring(key, key + last_char);
            int k = -1;
            while (true) {
                int i = k;
                String value = decodeString(seed, toXorChars(temp));
                switch (k) {
                    case 0:
                        decoded[index++] = value;
                        if ((key += last_char) < default_size) {
                            last_char = encoded.charAt(key);
                            break;
                        }
                        // The only exit from the outer loop, and the only place messages is
                        // assigned.
                        messages = decoded;
                        break outer;
                    default:
                        decoded[index++] = value;
                        if ((key += last_char) < default_size) {
                            last_char = encoded.charAt(key);
                            continue outer;
                        }
                        encoded = "";
                        default_size = "".length();
                        last_char = '\'';
                        key = -1;
                        break;
                }
                seed = 62;
                key++;
                temp = encoded.substring(key, key + last_char);
                k = 0;
            }
        }
    }

    private static IllegalArgumentException rethrow(IllegalArgumentException e) {
        return e;
    }

    /**
     * Returns the string's characters; for a string shorter than two characters, the first one is
     * XORed with one more constant before decoding.
     */
    private static char[] toXorChars(final String message) {
        char[] charArr = message.toCharArray();
        if (charArr.length < 2) {
            charArr[0] ^= '\'';
        }
        return charArr;
    }

    // XORs each char with the seed and a position-dependent key.
    private static String decodeString(int seed, char[] charArr) {
        int length = charArr.length;
        char[] chars = charArr;
        int key = seed;
        int pos = 0;
        while (true) {
            int remaining = length;
            char[] charsCopy = chars;
            int keyCopy = key;
            length = remaining;
            if (remaining <= pos) {
                // The array passed in is rewritten in place. Interning makes equal decoded texts
                // share one instance.
                return new String(chars).intern();
            }
            char[] target = chars;
            int mask = key;
            int slot = pos;
            // The per-position key repeats every seven characters and is combined with the seed.
            target[slot] = (char) (target[slot] ^ (mask ^ (pos % 7 == 0 ? 'X'
                    : pos % 7 == 1 ? 't'
                            : pos % 7 == 2 ? 'T'
                                    : pos % 7 == 3 ? '~'
                                            : pos % 7 == 4 ? 24
                                                    : pos % 7 == 5 ? 'b'
                                                            : '\'')));
            pos++;
        }
    }

    /**
     * An immutable axis-aligned rectangle in data units, shared freely between the data extent and
     * the view.
     */
    public record Bounds(double minX, double maxX, double minY, double maxY) {
        private static final String invalidBoundsMessage = decodeString(108, toXorChars(""));

        public Bounds {
            // The check is written negated so that NaN ends fail it as well as equal or reversed
            // ones.
            if (!(minX < maxX && minY < maxY)) {
                throw rethrow(new IllegalArgumentException(invalidBoundsMessage));
            }
        }

        /**
         * Returns the same exception instance, which the constructor then throws.
         */
        private static IllegalArgumentException rethrow(IllegalArgumentException e) {
            return e;
        }

        private static char[] toXorChars(final String message) {
            char[] charArr = message.toCharArray();
            if (charArr.length < 2) {
                charArr[0] ^= 3;
            }
            return charArr;
        }

        // XORs each char with the seed and a position-dependent key.
        private static String decodeString(int seed, char[] charArr) {
            int length = charArr.length;
            char[] chars = charArr;
            int key = seed;
            int pos = 0;
            while (true) {
                int remaining = length;
                char[] charsCopy = chars;
                int keyCopy = key;
                length = remaining;
                if (remaining <= pos) {
                    return new String(chars).intern();
                }
                char[] target = chars;
                int mask = key;
                int slot = pos;
                // The same scheme as the outer decodeString, but with its own seven-entry position
                // table.
                target[slot] = (char) (target[slot] ^ (mask ^ (pos % 7 == 0 ? 'r'
                        : pos % 7 == 1 ? ']'
                                : pos % 7 == 2 ? 'N'
                                        : pos % 7 == 3 ? 'a'
                                                : pos % 7 == 4 ? 25
                                                        : pos % 7 == 5 ? '5' : 3)));
                pos++;
            }
        }
    }

}
