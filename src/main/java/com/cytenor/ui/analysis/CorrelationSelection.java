package com.cytenor.ui.analysis;

/** The coordinates, names and value of a selected heatmap cell. */
public record CorrelationSelection(
        int row,
        int column,
        String rowName,
        String columnName,
        double correlation) {
}
