/*
 * Draws data series on a canvas that fills the region, with axes, a hover marker, and mouse zoom
 * and pan. setSeries copies the series and fits the viewport to their finite points. The resize,
 * scroll, drag and move handlers update the viewport or the pointer position and set
 * redrawRequested. redraw decimates each series to the plot's pixel size, paints the background,
 * axes and series, then rebuilds the hit index from the drawn points to find the one nearest the
 * pointer. The timer runs only while the chart is in a scene.
 */
package com.cytenor.ui.chart;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

/**
 * A chart drawn on a canvas: its series, decimated for the plot size, over axes of a zoomable and
 * pannable viewport, with the nearest point under the mouse marked.
 */
public final class CytenorChart extends Region {
    private static final List<Paint> PALETTE = List.of(
            Color.web("#4f46e5"), Color.web("#e11d48"), Color.web("#059669"), Color.web("#d97706"));
    /**
     * Pixel distance within which a drawn point counts as hovered.
     */
    private static final double HOVER_RADIUS = 8.0;
    private static final double ZOOM_STEP = 1.2;

    private final Canvas canvas = new Canvas();
    private final ChartViewport viewport = new ChartViewport();
    private final HitTestIndex hitIndex = new HitTestIndex();
    private final RedrawTimer timer = new RedrawTimer(this);
    private List<ChartSeries> series = List.of();
    /**
     * NaN until the first mouse event; serves as both the drag anchor and the hover position.
     */
    private double mouseX = Double.NaN;
    private double mouseY = Double.NaN;
    boolean redrawRequested = true;

    public CytenorChart() {
        getChildren().add(canvas);
        // Starting and stopping the timer with scene membership keeps it from running while the
        // chart is detached.
        sceneProperty().addListener((observable, oldScene, newScene) -> {
            if (newScene == null) {
                timer.stop();
            } else {
                timer.start();
            }
        });
        addEventHandler(ScrollEvent.SCROLL, this::onScroll);
        addEventHandler(MouseEvent.MOUSE_PRESSED, this::onPressed);
        addEventHandler(MouseEvent.MOUSE_DRAGGED, this::onDragged);
        addEventHandler(MouseEvent.MOUSE_MOVED, this::onMoved);
    }

    /** Shows these series and fits the view to their finite points. */
    public void setSeries(List<? extends ChartSeries> newSeries) {
        series = List.copyOf(newSeries);
        double minX = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        for (ChartSeries item : series) {
            for (int i = 0; i < item.size(); i++) {
                double x = item.x(i);
                double y = item.y(i);
                if (Double.isFinite(x) && Double.isFinite(y)) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        // With no finite point the bounds stay infinite, with minX above maxX, so the previous
        // view is kept; for example, points (1,2), (NaN,5) and (3,-1) give x 1..3 and y -1..2.
        if (minX <= maxX) {
            viewport.setDataBounds(minX, maxX, minY, maxY);
        }
        redrawRequested = true;
    }

    public WritableImage snapshotImage() {
        return snapshot(null, null);
    }

    @Override
    protected void layoutChildren() {
        canvas.setWidth(getWidth());
        canvas.setHeight(getHeight());
        redrawRequested = true;
    }

    void redraw() {
        ChartRenderer.PlotArea plot = plotArea();
        // A region too small for the margins, such as one narrower than 72 pixels, draws nothing.
        if (plot.width() <= 0 || plot.height() <= 0) {
            return;
        }
        GraphicsContext gc = canvas.getGraphicsContext2D();
        List<PreparedSeries> prepared = new ArrayList<>(series.size());
        for (ChartSeries item : series) {
            prepared.add(DecimationService.decimate(item, viewport, (int) plot.width(), (int) plot.height(), 1));
        }
        ChartRenderer.drawBackground(gc, plot, Color.WHITE, Color.web("#f8fafc"));
        ChartRenderer.drawAxes(gc, plot, viewport, Color.web("#e2e8f0"), Color.web("#475569"), "", "", true);
        ChartRenderer.drawSeries(gc, plot, viewport, prepared, PALETTE, 5.0, true);
        // The index is rebuilt from the decimated points on every redraw, so only drawn points can
        // be hovered; each is stored with its original index and with both data and pixel
        // coordinates.
        hitIndex.clear();
        for (PreparedSeries item : prepared) {
            for (int i = 0; i < item.renderedCount(); i++) {
                hitIndex.add(item.id(), item.originalIndexes()[i], item.x()[i], item.y()[i],
                        viewport.toPixelX(item.x()[i], plot.left(), plot.width()),
                        viewport.toPixelY(item.y()[i], plot.top(), plot.height()));
            }
        }
        HitTestIndex.Point hovered = hitIndex.nearest(mouseX, mouseY, HOVER_RADIUS).orElse(null);
        ChartRenderer.drawOverlay(gc, plot, PALETTE.getFirst(), Color.WHITE, hovered, null, null, "", "");
    }

    private ChartRenderer.PlotArea plotArea() {
        // Leaves margins of 56 left, 16 top, 16 right and 36 bottom; a 600 by 400 region gives a
        // 528 by 348 plot.
        return new ChartRenderer.PlotArea(56, 16, getWidth() - 72, getHeight() - 52);
    }

    private void onScroll(ScrollEvent event) {
        ChartRenderer.PlotArea plot = plotArea();
        if (event.getDeltaY() == 0 || !plot.contains(event.getX(), event.getY())) {
            return;
        }
        // Zooms by 1.2 for a positive delta and by its inverse otherwise, about the data point
        // under the pointer.
        viewport.zoom(event.getDeltaY() > 0 ? ZOOM_STEP : 1 / ZOOM_STEP,
                viewport.fromPixelX(event.getX(), plot.left(), plot.width()),
                viewport.fromPixelY(event.getY(), plot.top(), plot.height()));
        redrawRequested = true;
    }

    private void onPressed(MouseEvent event) {
        mouseX = event.getX();
        mouseY = event.getY();
    }

    private void onDragged(MouseEvent event) {
        ChartRenderer.PlotArea plot = plotArea();
        // Pan amounts are the pointer's move divided by the plot size; the x term reverses the
        // move and the y term keeps it, so dragging 50 pixels right on a 500-pixel plot passes
        // -0.1 for x.
        viewport.pan((mouseX - event.getX()) / plot.width(), (event.getY() - mouseY) / plot.height());
        // Re-anchoring after each drag event makes the next pan use only the new movement.
        onPressed(event);
        redrawRequested = true;
    }

    private void onMoved(MouseEvent event) {
        onPressed(event);
        redrawRequested = true;
    }
}
