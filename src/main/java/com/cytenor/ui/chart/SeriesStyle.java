/*
 * Ways a chart series can be drawn: line, points, or both.
 */
package com.cytenor.ui.chart;

public enum SeriesStyle {
    LINE,
    SCATTER,
    LINE_AND_SCATTER
}
