package com.cytenor.ui.chart;

import javafx.animation.AnimationTimer;

/**
 * Redraws the chart at most once per frame when a redraw has been requested.
 */
class RedrawTimer extends AnimationTimer {
    final CytenorChart chart;

    RedrawTimer(CytenorChart chart) {
        this.chart = chart;
    }

    @Override
    public void handle(long now) {
        if (chart.redrawRequested && chart.getWidth() > 0 && chart.getHeight() > 0) {
            chart.redrawRequested = false;
            chart.redraw();
        }
    }
}
