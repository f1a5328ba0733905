/*
 * Reduces a series to the points worth drawing at the plot's device-pixel resolution. decimate
 * rejects a non-positive size or scale, then dispatches on style: scatter keeps the first valid
 * in-view point of each x/y cell, and every other style keeps each x bin's lowest and highest Y
 * per segment. Both paths skip non-finite values and non-positive values on log axes, counting
 * them as invalid. Both return all valid points unchanged when the series is at or below a size
 * limit. AxisGrid maps values to power-of-two bins over the transformed data range, and
 * BinExtremes holds one bin's extrema.
 */
package com.cytenor.ui.chart;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Decimation of chart series before drawing.
 *
 * <p>For line and area series, each populated column bin keeps the first point that reaches the
 * minimum Y and the first point that reaches the maximum Y, grouped per segment. Points outside the
 * current view are kept only if they fall within one bin width of it. The kept pair of each bin is
 * emitted in ascending x order.
 *
 * <p>Bins are laid out over the data bounds, in linear or base-10 logarithmic coordinates. Scatter
 * series keep the first point of each occupied cell inside the view.
 */
public final class DecimationService {

    /**
     * Floor of the bypass limit: a series of at most this many points is copied without binning,
     * whatever the plot width.
     */
    private static final int MAX_DIRECT_POINTS = 4_096;
    /**
     * Upper bound on any grid's bin count (2^31), so a bin index is at most 2^31 - 1 and fits in
     * 31 bits.
     */
    private static final long INT_RANGE_LIMIT = 1L << 31;

    private DecimationService() {
    }

    /**
     * Prepares points for drawing.
     *
     * @param series the source series; this method only reads it
     * @param viewport data bounds and current view bounds
     * @param primaryLogicalWidth current plot width
     * @param primaryLogicalHeight current plot height, used for the scatter y bins
     * @param devicePixelRatio scale factor applied to width and height
     * @return the points to draw
     */
    public static PreparedSeries decimate(
            ChartSeries series, ChartViewport viewport,
            int primaryLogicalWidth, int primaryLogicalHeight, int devicePixelRatio) {
        if (primaryLogicalWidth <= 0 || primaryLogicalHeight <= 0 || devicePixelRatio <= 0) {
            // Without a positive size and scale nothing is drawn.
            return emptySeries(series);
        }
        // Only the scatter path uses the height, for its y grid; binned styles ignore it.
        return series.style() == SeriesStyle.SCATTER
                ? decimateScatter(series, viewport, primaryLogicalWidth, primaryLogicalHeight, devicePixelRatio)
                : decimateBinned(series, viewport, primaryLogicalWidth, devicePixelRatio);
    }

    private static PreparedSeries decimateBinned(
            ChartSeries series, ChartViewport viewport,
            int primaryLogicalWidth, int devicePixelRatio) {
        // Device-pixel column count, e.g. width 800 at ratio 2 gives 1600 bins.
        int logicalBinBudget = cellCount(primaryLogicalWidth, devicePixelRatio);
        // Binning yields at most two points per bin, so the limit is twice the budget but never
        // below 4096: budget 1600 gives 4096, budget 3000 gives 6000.
        int bypassLimit = Math.max(MAX_DIRECT_POINTS, saturatingProduct(logicalBinBudget, 2));
        if (series.size() <= bypassLimit) {
            return copyValidPoints(series, viewport);
        }
        // Bins span the whole data range, but stableBinCount scales the count by data span over
        // view span, so the view gets roughly the budget: budget 1600, data span 100 and view span
        // 10 give 16000, rounded up to 16384 bins.
        AxisGrid xGrid = AxisGrid.forAxis(
                viewport.getDataBounds().minX(), viewport.getDataBounds().maxX(),
                viewport.getViewBounds().minX(), viewport.getViewBounds().maxX(),
                viewport.isLogX(), logicalBinBudget);
        // Segments are emitted in the order first seen; each TreeMap orders bins by ascending
        // index, which follows ascending transformed x.
        Map<Integer, Map<Long, BinExtremes>> extremesBySegment = new LinkedHashMap<>();
        int invalidCount = 0;
        for (int i = 0; i < series.size(); i++) {
            double dataX = series.x(i), dataY = series.y(i);
            // Invalid points are counted even when they lie outside the view.
            if (!isValidPoint(dataX, dataY, viewport)) {
                invalidCount++;
                continue;
            }
            // Points beyond the guard band are dropped without being counted as invalid, so
            // PreparedSeries.decimated() reports them as decimated.
            if (xGrid.includesWithGuard(dataX)) {
                extremesBySegment
                        .computeIfAbsent(series.segment(i), ignored -> new TreeMap<>())
                        .computeIfAbsent(xGrid.bin(dataX), ignored -> new BinExtremes())
                        .track(i, dataY);
            }
        }
        // An exact count, not an estimate: a bin adds 1 when one point holds both extremes (a lone
        // point, or all equal Y) and 2 otherwise, so the arrays are filled exactly.
        int estimatedPoints = extremesBySegment.values().stream()
                .flatMap(bins -> bins.values().stream())
                .mapToInt(BinExtremes::distinctExtremaCount)
                .sum();
        double[] x = new double[estimatedPoints];
        double[] y = new double[estimatedPoints];
        int[] segments = new int[estimatedPoints];
        int[] originalIndexes = new int[estimatedPoints];
        int out = 0;
        for (Map<Long, BinExtremes> bins : extremesBySegment.values()) {
            for (BinExtremes extremesForBin : bins.values()) {
                int first = extremesForBin.minIndex;
                int second = extremesForBin.maxIndex;
                // Orders the pair by x, then by source index, so the line runs left to right
                // within the bin.
                if (second != first && compareByX(series, second, first) < 0) {
                    int swap = first; first = second; second = swap;
                }
                out = appendPoint(series, first, x, y, segments, originalIndexes, out);
                if (second != first) {
                    out = appendPoint(series, second, x, y, segments, originalIndexes, out);
                }
            }
        }
        // sourceCount is the full series size, including points dropped outside the view.
        return new PreparedSeries(series.id(), series.name(), series.style(), x, y, segments,
                originalIndexes, series.size(), invalidCount);
    }

    private static PreparedSeries decimateScatter(
            ChartSeries series, ChartViewport viewport,
            int primaryLogicalWidth, int primaryLogicalHeight, int devicePixelRatio) {
        int xBins = cellCount(primaryLogicalWidth, devicePixelRatio);
        int yBins = cellCount(primaryLogicalHeight, devicePixelRatio);
        // The bypass limit depends only on the x budget, not on yBins.
        int bypassLimit = Math.max(MAX_DIRECT_POINTS, saturatingProduct(xBins, 2));
        if (series.size() <= bypassLimit) {
            return copyValidPoints(series, viewport);
        }
        AxisGrid xGrid = AxisGrid.forAxis(
                viewport.getDataBounds().minX(), viewport.getDataBounds().maxX(),
                viewport.getViewBounds().minX(), viewport.getViewBounds().maxX(),
                viewport.isLogX(), xBins);
        AxisGrid yGrid = AxisGrid.forAxis(
                viewport.getDataBounds().minY(), viewport.getDataBounds().maxY(),
                viewport.getViewBounds().minY(), viewport.getViewBounds().maxY(),
                viewport.isLogY(), yBins);
        // The initial capacity is only a sizing hint, bounded by the series size and by four times
        // the logical width.
        Map<Long, Integer> chosenPointByCell = new LinkedHashMap<>(
                Math.min(series.size(), saturatingProduct(primaryLogicalWidth, 4)));
        int invalidCount = 0;
        for (int i = 0; i < series.size(); i++) {
            double dataX = series.x(i), dataY = series.y(i);
            if (!isValidPoint(dataX, dataY, viewport)) {
                invalidCount++;
                continue;
            }
            // No guard band here: a point must lie inside the view on both axes.
            if (xGrid.includes(dataX) && yGrid.includes(dataY)) {
                // The x bin fills the high 32 bits and the y bin the low 32, so distinct cells
                // never collide, e.g. x bin 3 and y bin 5 give 3·2^32 + 5; putIfAbsent keeps the
                // earliest source index.
                long cellKey = (xGrid.bin(dataX) << 32) | (yGrid.bin(dataY) & 0xFFFF_FFFFL);
                chosenPointByCell.putIfAbsent(cellKey, i);
            }
        }
        double[] x = new double[chosenPointByCell.size()];
        double[] y = new double[chosenPointByCell.size()];
        int[] segments = new int[chosenPointByCell.size()];
        int[] originalIndexes = new int[chosenPointByCell.size()];
        int out = 0;
        for (int source : chosenPointByCell.values()) {
            out = appendPoint(series, source, x, y, segments, originalIndexes, out);
        }
        return new PreparedSeries(series.id(), series.name(), series.style(), x, y, segments,
                originalIndexes, series.size(), invalidCount);
    }

    /**
     * Allocates for the full size, then trims every array to the number of valid points written.
     */
    private static PreparedSeries copyValidPoints(ChartSeries series, ChartViewport viewport) {
        double[] x = new double[series.size()];
        double[] y = new double[series.size()];
        int[] segments = new int[series.size()];
        int[] originalIndexes = new int[series.size()];
        int out = 0, invalidCount = 0;
        for (int i = 0; i < series.size(); i++) {
            double dataX = series.x(i), dataY = series.y(i);
            if (!isValidPoint(dataX, dataY, viewport)) {
                invalidCount++;
                continue;
            }
            x[out] = dataX;
            y[out] = dataY;
            segments[out] = series.segment(i);
            originalIndexes[out] = i;
            out++;
        }
        return new PreparedSeries(series.id(), series.name(), series.style(),
                Arrays.copyOf(x, out), Arrays.copyOf(y, out),
                Arrays.copyOf(segments, out), Arrays.copyOf(originalIndexes, out),
                series.size(), invalidCount);
    }

    /**
     * On a log axis a value must be strictly positive, because log10 gives negative infinity for 0
     * and NaN for negatives.
     */
    private static boolean isValidPoint(double x, double y, ChartViewport viewport) {
        return Double.isFinite(x) && Double.isFinite(y)
                && (!viewport.isLogX() || x > 0.0)
                && (!viewport.isLogY() || y > 0.0);
    }

    /**
     * Ties on x fall back to source index, so equal x values keep source order.
     */
    private static int compareByX(ChartSeries series, int left, int right) {
        int byX = Double.compare(series.x(left), series.x(right));
        return byX != 0 ? byX : Integer.compare(left, right);
    }

    /**
     * Always at least 1, so a grid never has zero bins.
     */
    private static int cellCount(int primaryLength, int devicePixelRatio) {
        return saturatingProduct(Math.max(1, primaryLength), Math.max(1, devicePixelRatio));
    }

    /**
     * Clamps instead of wrapping, e.g. 70000 × 70000 gives Integer.MAX_VALUE.
     */
    private static int saturatingProduct(int first, int second) {
        long product = (long) first * second;
        return product >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) product;
    }

    /**
     * Rereads the source values at the given index; returns the next write position.
     */
    private static int appendPoint(ChartSeries series, int source, double[] x, double[] y,
            int[] segments, int[] originalIndexes, int out) {
        x[out] = series.x(source);
        y[out] = series.y(source);
        segments[out] = series.segment(source);
        originalIndexes[out] = source;
        return out + 1;
    }

    private static PreparedSeries emptySeries(ChartSeries series) {
        return new PreparedSeries(series.id(), series.name(), series.style(),
                new double[0], new double[0], new int[0], new int[0], series.size(), 0);
    }

    /**
     * Starting from the infinities, the first tracked value sets both extremes to the same index,
     * so -1 never remains once track has run.
     */
    private static final class BinExtremes {
        private double minY = Double.POSITIVE_INFINITY;
        private double maxY = Double.NEGATIVE_INFINITY;
        private int minIndex = -1;
        private int maxIndex = -1;

        /**
         * Strict comparisons keep the earliest index when later points only equal an extreme.
         */
        private void track(int sourceIndex, double value) {
            if (value < minY) { minY = value; minIndex = sourceIndex; }
            if (value > maxY) { maxY = value; maxIndex = sourceIndex; }
        }

        private int distinctExtremaCount() {
            return minIndex == maxIndex ? 1 : 2;
        }
    }

    /**
     * Equal-width bins over the data range in linear or base-10 logarithmic coordinates. The bin
     * count is a power of two.
     */
    private record AxisGrid(double dataMinimum, double dataSpan, double viewMinimum,
                            double viewMaximum, boolean logarithmic, long binCount,
                            double binWidth) {
        /**
         * The view bounds, the span and the bin width are all in transformed units (log10 on a log
         * axis).
         */
        private static AxisGrid forAxis(double dataMin, double dataMax, double viewMin,
                                        double viewMax, boolean logarithmic,
                                        int logicalBinCount) {
            double transformedDataMinimum = transform(dataMin, logarithmic);
            double transformedDataMaximum = transform(dataMax, logarithmic);
            double transformedViewMinimum = transform(viewMin, logarithmic);
            double transformedViewMaximum = transform(viewMax, logarithmic);
            double span = transformedDataMaximum - transformedDataMinimum;
            long count = stableBinCount(logicalBinCount, span,
                    transformedViewMaximum - transformedViewMinimum);
            return new AxisGrid(transformedDataMinimum, span, transformedViewMinimum,
                    transformedViewMaximum, logarithmic, count, span / count);
        }

        private boolean includes(double value) {
            double transformed = transform(value, logarithmic);
            return transformed >= viewMinimum && transformed <= viewMaximum;
        }

        /**
         * Widens the view by one bin width on each side in transformed units.
         */
        private boolean includesWithGuard(double value) {
            double transformed = transform(value, logarithmic);
            return transformed >= viewMinimum - binWidth
                    && transformed <= viewMaximum + binWidth;
        }

        /**
         * E.g. data minimum 0, span 100 and 16 bins: value 37.5 gives 0.375 × 16 = 6, so bin 6;
         * values past either end clamp to bin 0 or 15.
         */
        private long bin(double value) {
            double normalized = (transform(value, logarithmic) - dataMinimum) / dataSpan;
            return Math.clamp((long) Math.floor(normalized * binCount), 0L, binCount - 1L);
        }

        /**
         * Rounds the ideal count up to a power of two, so it changes only when the ideal crosses
         * one; a zero view span makes the ratio non-finite, and the cap of 2^31 is used.
         */
        private static long stableBinCount(int logicalBinCount, double dataSpan, double viewSpan) {
            double ratio = Math.ceil(logicalBinCount * dataSpan / viewSpan);
            long ideal = Double.isFinite(ratio) && ratio < INT_RANGE_LIMIT
                    ? Math.max(1L, (long) ratio)
                    : INT_RANGE_LIMIT;
            long bins = 1L;
            while (bins < ideal && bins < INT_RANGE_LIMIT) bins <<= 1;
            return bins;
        }

        private static double transform(double value, boolean logarithmic) {
            return logarithmic ? Math.log10(value) : value;
        }
    }
}
