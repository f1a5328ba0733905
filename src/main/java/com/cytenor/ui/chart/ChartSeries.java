package com.cytenor.ui.chart;

/**
 * Source observations for one {@link CytenorChart CytenorChart} series.
 */
public interface ChartSeries {
    String id();

    String name();

    int size();

    double x(int index);

    double y(int index);

    SeriesStyle style();

    /**
     * Segment of the point at {@code index}; points are grouped by this value when decimated.
     *
     * @param index point index within {@code [0, size())}
     * @return the segment of the point; defaults to {@code 0}
     */
    default int segment(int index) { return 0; }

    /**
     * @return {@code true} unless overridden
     */
    default boolean isOrdered() { return true; }
}
