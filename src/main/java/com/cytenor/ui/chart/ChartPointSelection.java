package com.cytenor.ui.chart;

/** Identifies a selected point of a chart series. */
public record ChartPointSelection(String seriesId, int sourceIndex, double x, double y) {
}
