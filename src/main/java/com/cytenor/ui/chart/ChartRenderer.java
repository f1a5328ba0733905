package com.cytenor.ui.chart;

import com.cytenor.ui.util.Strings;

import java.util.List;

import javafx.geometry.VPos;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.TextAlignment;

final class ChartRenderer {
    private static final int[] keyPattern =
        new int[] { 16, 59, 66, 10, 123, 73, 6 };
    private static final String[] decodedStrings = decodedStrings();
    private ChartRenderer() {}

    static void drawBackground(GraphicsContext gc, PlotArea plot, Paint background, Paint plotBackground) {
        clearCanvas(gc);
        gc.setFill(background);
        gc.fillRect(0, 0, gc.getCanvas().getWidth(), gc.getCanvas().getHeight());
        gc.setFill(plotBackground);
        gc.fillRect(plot.left(), plot.top(), plot.width(), plot.height());
    }

    static void drawAxes(GraphicsContext gc, PlotArea plot, ChartViewport viewport, Paint gridColor, Paint axisColor, String xLabel, String yLabel, boolean drawGrid) {
        List<AxisModel.Tick> xTicks = AxisModel.computeTicks(viewport.getViewBounds().minX(), viewport.getViewBounds().maxX(), Math.max(3, (int) (plot.width() / 95)), viewport.isLogX());
        List<AxisModel.Tick> yTicks = AxisModel.computeTicks(viewport.getViewBounds().minY(), viewport.getViewBounds().maxY(), Math.max(3, (int) (plot.height() / 58)), viewport.isLogY());
        gc.setLineWidth(1.0);
        gc.setFont(Font.font(decodedStrings[0], 10));
        gc.setTextBaseline(VPos.TOP);
        gc.setTextAlign(TextAlignment.CENTER);
        for (AxisModel.Tick tick : xTicks) {
            double x = snapToPixel(viewport.toPixelX(tick.value(), plot.left(), plot.width()));
            if (drawGrid) {
                gc.setStroke(gridColor);
                gc.strokeLine(x, plot.top(), x, plot.bottom());
            }
            gc.setStroke(axisColor);
            gc.strokeLine(x, plot.bottom(), x, plot.bottom() + 5);
            if (!tick.label().isBlank()) {
                gc.setFill(axisColor);
                gc.fillText(tick.label(), x, plot.bottom() + 8);
            }
        }

        gc.setTextAlign(TextAlignment.RIGHT);
        gc.setTextBaseline(VPos.CENTER);
        for (AxisModel.Tick tick : yTicks) {
            double y = snapToPixel(viewport.toPixelY(tick.value(), plot.top(), plot.height()));
            if (drawGrid) {
                gc.setStroke(gridColor);
                gc.strokeLine(plot.left(), y, plot.right(), y);
            }
            gc.setStroke(axisColor);
            gc.strokeLine(plot.left() - 5, y, plot.left(), y);
            if (!tick.label().isBlank()) {
                gc.setFill(axisColor);
                gc.fillText(tick.label(), plot.left() - 8, y);
            }
        }

        gc.setStroke(axisColor);
        gc.strokeRect(snapToPixel(plot.left()), snapToPixel(plot.top()), plot.width(), plot.height());

        gc.setFill(axisColor);
        gc.setFont(Font.font(decodedStrings[1], FontWeight.SEMI_BOLD, 11));
        gc.setTextAlign(TextAlignment.CENTER);
        gc.setTextBaseline(VPos.BOTTOM);
        gc.fillText(xLabel, plot.left() + plot.width() / 2.0, gc.getCanvas().getHeight() - 4);
        if (!yLabel.isBlank()) {
            gc.save();
            gc.translate(13, plot.top() + plot.height() / 2.0);
            gc.rotate(-90);
            gc.fillText(yLabel, 0, 0);
            gc.restore();
        }
    }

    static void drawSeries(GraphicsContext gc, PlotArea plot, ChartViewport viewport, List<PreparedSeries> series, List<Paint> palette, double markerDiameter, boolean clipToPlot) {
        gc.save();
        if (clipToPlot) {
            gc.beginPath();
            gc.rect(plot.left(), plot.top(), plot.width(), plot.height());
            gc.clip();
        }
        for (int seriesIndex = 0; seriesIndex < series.size(); seriesIndex++) {
            PreparedSeries item = series.get(seriesIndex);
            Paint color = palette.get(seriesIndex % palette.size());
            boolean drawLine = item.style() == SeriesStyle.LINE || item.style() == SeriesStyle.LINE_AND_SCATTER;
            boolean drawMarker = item.style() == SeriesStyle.SCATTER || item.style() == SeriesStyle.LINE_AND_SCATTER;
            gc.setStroke(color);
            gc.setFill(color);
            gc.setLineWidth(1.6);

            if (drawLine && item.renderedCount() > 0) {
                gc.beginPath();
                gc.moveTo(viewport.toPixelX(item.x()[0], plot.left(), plot.width()),
                        viewport.toPixelY(item.y()[0], plot.top(), plot.height()));
                for (int i = 1; i < item.renderedCount(); i++) {
                    double x = viewport.toPixelX(item.x()[i], plot.left(), plot.width());
                    double y = viewport.toPixelY(item.y()[i], plot.top(), plot.height());
                    if (item.segments()[i] == item.segments()[i - 1]) {
                        gc.lineTo(x, y);
                    } else {
                        gc.moveTo(x, y);
                    }
                }
                gc.stroke();
            }

            if (drawMarker) {
                double radius = markerDiameter / 2.0;
                for (int i = 0; i < item.renderedCount(); i++) {
                    double x = viewport.toPixelX(item.x()[i], plot.left(), plot.width());
                    double y = viewport.toPixelY(item.y()[i], plot.top(), plot.height());
                    gc.fillOval(x - radius, y - radius, markerDiameter, markerDiameter);
                }
            }
        }
        gc.restore();
    }

    static void drawOverlay(GraphicsContext gc, PlotArea plot, Paint accent, Paint foreground,
            HitTestIndex.Point hoveredPoint, String tooltip, SelectionRectangle selectionRect,
            String renderingNote, String seriesLimitNote) {
        if (hoveredPoint != null) {
            gc.setStroke(accent);
            gc.setLineDashes(4, 4);
            gc.strokeLine(hoveredPoint.screenX(), plot.top(), hoveredPoint.screenX(), plot.bottom());
            gc.strokeLine(plot.left(), hoveredPoint.screenY(), plot.right(), hoveredPoint.screenY());
            gc.setLineDashes();

            String text = tooltip == null || tooltip.isBlank()
                    ? Strings.format(decodedStrings[2],
                            AxisModel.formatValue(hoveredPoint.dataX()), AxisModel.formatValue(hoveredPoint.dataY()))
                    : tooltip;
            text = text.replace('\n', ' ').replace('\r', ' ').strip();
            int maxChars = Math.max(14, (int) Math.floor((plot.width() - 26) / 6.7));
            if (text.length() > maxChars) {
                text = text.substring(0, Math.max(1, maxChars - 1)) + "";
            }
            double width = Math.max(90, text.length() * 6.7 + 16);
            width = Math.min(width, Math.max(90, plot.width() - 10));
            double boxX = hoveredPoint.screenX() + 10;
            boxX = Math.max(plot.left() + 5, Math.min(plot.right() - width - 5, boxX));
            double boxY = Math.max(plot.top() + 5, hoveredPoint.screenY() - 30);
            gc.setGlobalAlpha(0.94);
            gc.setFill(accent);
            gc.fillRoundRect(boxX, boxY, width, 23, 7, 7);
            gc.setGlobalAlpha(1.0);
            gc.setFill(foreground);
            gc.setFont(Font.font(decodedStrings[1], FontWeight.SEMI_BOLD, 10));
            gc.setTextAlign(TextAlignment.LEFT);
            gc.setTextBaseline(VPos.CENTER);
            gc.fillText(text, boxX + 8, boxY + 11.5);
        }

        if (selectionRect != null) {
            gc.setStroke(accent);
            gc.setLineDashes(5, 4);
            gc.strokeRect(selectionRect.left(), selectionRect.top(), selectionRect.width(), selectionRect.height());
            gc.setLineDashes();
        }

        gc.setFont(Font.font(decodedStrings[1], 10));
        gc.setTextAlign(TextAlignment.RIGHT);
        gc.setTextBaseline(VPos.BOTTOM);
        gc.setFill(foreground);
        // Only one note is shown; the series limit note takes precedence.
        if (!seriesLimitNote.isBlank()) {
            gc.fillText(seriesLimitNote, plot.right(), plot.top() - 4);
            return;
        }
        if (!renderingNote.isBlank()) {
            gc.fillText(renderingNote, plot.right(), plot.top() - 4);
        }
    }

    static void clearCanvas(GraphicsContext gc) {
        gc.clearRect(0, 0, gc.getCanvas().getWidth(), gc.getCanvas().getHeight());
    }

    private static double snapToPixel(double value) {
        return Math.floor(value) + 0.5;
    }

    /** Decodes the class's string constants; each chunk's length precedes it in the source. */
    private static String[] decodedStrings() {
        String[] decoded = new String[3];
        int count = 0;
        String source = "";
        int length = source.length();
        char chunkLength = '\u0006';
        int start = -1;
        while (true) {
            start++;
            decoded[count++] = xorDecode(67, prepareChars(source.substring(start, start + chunkLength)));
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
            c[0] ^= 6;
        }
        return c;
    }

    record PlotArea(double left, double top, double width, double height) {
        double right() { return left + width; }
        double bottom() { return top + height; }
        boolean contains(double x, double y) {
            return x >= left && x <= right() && y >= top && y <= bottom();
        }
    }

    record SelectionRectangle(double left, double top, double width, double height) {
        static SelectionRectangle between(double x1, double y1, double x2, double y2) {
            return new SelectionRectangle(Math.min(x1, x2), Math.min(y1, y2),
                    Math.abs(x2 - x1), Math.abs(y2 - y1));
        }
    }
}
