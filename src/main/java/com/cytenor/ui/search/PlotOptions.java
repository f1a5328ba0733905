package com.cytenor.ui.search;

/** How a solution's plots are drawn. */
public record PlotOptions() {
}
