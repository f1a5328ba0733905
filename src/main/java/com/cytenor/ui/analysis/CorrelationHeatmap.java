package com.cytenor.ui.analysis;

import com.cytenor.ui.util.Strings;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.NodeOrientation;
import javafx.geometry.VPos;
import javafx.scene.AccessibleRole;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.TextAlignment;

/**
 * A canvas-backed correlation matrix with numeric inspection.
 *
 * <p>The heatmap uses a diverging colormap centered on zero correlation.
 * Hovering highlights a cell, and clicking a cell selects it and announces
 * its row name, column name and correlation value.</p>
 */
public final class CorrelationHeatmap extends Region {

    private static final double LEFT_MARGIN = 92;

    private static final double TOP_MARGIN = 58;

    private static final double MARGIN_RIGHT = 12;
    private static final double MARGIN_BOTTOM = 12;

    private record GridBounds(double left, double top, double size) {
        boolean contains(double x, double y) {
            return x >= left && x < left + size && y >= top && y < top + size;
        }
    }

    private final Canvas canvas = new Canvas();

    private final ObjectProperty<CorrelationMatrix> matrix =
            new SimpleObjectProperty<>(this, strings[0], CorrelationMatrix.empty());

    private final ReadOnlyObjectWrapper<CorrelationSelection> selection =
            new ReadOnlyObjectWrapper<>(this, strings[1]);

    private CorrelationSelection hoverSelection;

    private Consumer<CorrelationSelection> selectionListener = value -> { };

    public CorrelationHeatmap() {
        getStyleClass().add(strings[2]);
        setMinSize(260, 220);
        setPrefSize(560, 460);
        setAccessibleRole(AccessibleRole.NODE);
        setAccessibleText(Strings.getString(strings[3]));
        setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);
        canvas.setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);
        canvas.setMouseTransparent(true);
        getChildren().add(canvas);

        matrix.addListener((observable) -> {
            selection.set(null);
            hoverSelection = null;
            setAccessibleText(Strings.getString(strings[26]));
            requestLayout();
        });

        setOnMouseMoved((event) -> {
            hoverSelection = selectionAt(event.getX(), event.getY()).orElse(null);
            redraw();
        });
        setOnMouseExited((event) -> {
            hoverSelection = null;
            redraw();
        });
        setOnMouseClicked((event) -> {
            selectionAt(event.getX(), event.getY()).ifPresent((value) -> {
                selection.set(value);
                setAccessibleText(Strings.format(
                                strings[25],
                                value.rowName(),
                                value.columnName(),
                                value.correlation()
                ));
                selectionListener.accept(value);
                redraw();
            });
        });
    }

    public ObjectProperty<CorrelationMatrix> matrixProperty() {
        return matrix;
    }

    public CorrelationMatrix getMatrix() {
        return matrix.get();
    }

    public void setMatrix(CorrelationMatrix value) {
        matrix.set(Objects.requireNonNull(value, strings[4]));
    }

    public ReadOnlyObjectProperty<CorrelationSelection> selectionProperty() {
        return selection.getReadOnlyProperty();
    }

    public void setSelectionListener(
            Consumer<CorrelationSelection> value) {
        selectionListener = value == null ? (selection) -> { } : value;
    }

    @Override
    protected void layoutChildren() {
        canvas.setWidth(Math.max(0, getWidth()));
        canvas.setHeight(Math.max(0, getHeight()));
        canvas.relocate(0, 0);
        redraw();
    }

    private Optional<CorrelationSelection> selectionAt(double x, double y) {
        final GridBounds bounds = computeBounds();

        if (!bounds.contains(x, y)) {
            return Optional.empty();
        }

        return matrix.get().select(
                (x - bounds.left()) / bounds.size(),
                (y - bounds.top()) / bounds.size()
        );
    }

    private void redraw() {
        final boolean controlFlag;
        controlFlag = AnalysisView.controlFlag();

        final GraphicsContext graphics;

        graphics = canvas.getGraphicsContext2D();
        graphics.clearRect(0, 0, canvas.getWidth(), canvas.getHeight());

        final CorrelationMatrix grid;

        grid = matrix.get();

        final GridBounds bounds;

        bounds = computeBounds();

        if (grid.size() == 0 || bounds.size() <= 0) return;

        final boolean darkTheme;
        darkTheme = getScene() != null && getScene().getRoot().getStyleClass()
                                                     .contains(strings[5]);

        final Color primaryTextColor;

        primaryTextColor = darkTheme
                ? Color.web(strings[6])
                : Color.web(strings[7]);

        final Color secondaryTextColor;

        secondaryTextColor = darkTheme
                ? Color.web(strings[8])
                : Color.web(strings[9]);

        final double cellSize;

        cellSize = bounds.size() / grid.size();

        outer:
        for (int row = 0; row < grid.size(); ++row) {
            for (int column = 0; column < grid.size(); ++column) {
                graphics.setFill(colorFor(grid.valueAt(row, column), darkTheme));

                graphics.fillRect(bounds.left() + column * cellSize,
                        bounds.top() + row * cellSize, Math.ceil(cellSize + 0.25),
                        Math.ceil(cellSize + 0.25));

                if (!controlFlag) break outer;
            }
        }

        final CorrelationSelection highlighted;

        highlighted = hoverSelection != null ? hoverSelection : selection.get();

        if (highlighted!= null) {
            graphics.setStroke(darkTheme ? Color.WHITE : Color.web(strings[10]));
            graphics.setLineWidth(2);
            graphics.strokeRect(bounds.left() + highlighted.column() * cellSize + 1,
                    bounds.top() + highlighted.row() * cellSize + 1,
                    Math.max(0, cellSize - 2), Math.max(0, cellSize - 2));
        }

        graphics.setFont(Font.font(strings[11],
                        FontWeight.SEMI_BOLD, grid.size() > 18 ? 9 : 10));

        final int labelStep;
        labelStep = Math.max(1,
                            (int)Math.ceil(grid.size() / 18.0));

        labeling:
        for (int index = 0; index < grid.size(); index += labelStep) {
            final String label;
            label = truncate(grid.getNames().get(index), 13);

            final double axisPosition;
            axisPosition = bounds.top() + (index + 0.5) * cellSize;

            graphics.setFill(secondaryTextColor);

            graphics.setTextAlign(TextAlignment.RIGHT);

            graphics.setTextBaseline(VPos.CENTER);

            graphics.fillText(label, bounds.left() - 7, axisPosition);

            graphics.save();
            graphics.translate(bounds.left() + (index + 0.5) * cellSize,
                    bounds.top() - 7);
            graphics.rotate(-48.0);
            graphics.setTextAlign(TextAlignment.LEFT);
            graphics.setTextBaseline(VPos.CENTER);
            graphics.fillText(label, 0, 0);
            graphics.restore();

            if (!controlFlag) break labeling;
        }

        graphics.setStroke(darkTheme ? Color.web(strings[12]) : Color.web(strings[13]));
        graphics.setLineWidth(1);
        graphics.strokeRect(bounds.left(), bounds.top(), bounds.size(), bounds.size());

        if (highlighted != null) {
            graphics.setFill(primaryTextColor);

            graphics.setFont(Font.font(strings[14], FontWeight.BOLD, 11));
            graphics.setTextAlign(TextAlignment.LEFT);
            graphics.setTextBaseline(VPos.TOP);

            String value;

            value = Double.isNaN(highlighted.correlation())
                    ? Strings.getString(strings[15])
                    : String.format(
                                Strings.getLocale(),
                                strings[16],
                                highlighted.correlation());

            graphics.fillText(
                    highlighted.rowName() + strings[17] + highlighted.columnName() + strings[18] + value,
                    bounds.left(), Math.min(canvas.getHeight() - MARGIN_BOTTOM,
                                            bounds.top() + bounds.size() + 5));
        }
    }

    private GridBounds computeBounds() {
        final double size;

        size = Math.max(0, Math.min(
                Math.max(0, getWidth() - LEFT_MARGIN - MARGIN_RIGHT),
                Math.max(0, getHeight() - TOP_MARGIN - MARGIN_BOTTOM)
        ));

        return new GridBounds(LEFT_MARGIN, TOP_MARGIN, size);
    }

    private static Color colorFor(double f, boolean darkTheme) {
        if (Double.isNaN(f)) return darkTheme
                ? Color.web(strings[19])
                : Color.web(strings[20]);

        final double magnitude;

        magnitude = Math.min(1, Math.abs(f));

        final Color neutral;

        neutral = darkTheme
                ? Color.web(strings[21])
                : Color.web(strings[22]);

        final Color extreme;

        extreme = f < 0
                ? Color.web(strings[23])
                : Color.web(strings[24]);

        return neutral.interpolate(extreme, 0.12 + magnitude * 0.88);
    }

    private static String truncate(String value, int maximumLength) {
        return value.length() <= maximumLength
                ? value
                : value.substring(0, maximumLength - 1)+ "";
    }

    private static final String[] strings;

    private static char[] toXorChars(String value) {
        final char[] encoded;
        encoded = value.toCharArray();
        if (encoded.length < 2) encoded[0] ^= 0x3d;

        return encoded;
    }

    // Decodes an encoded string constant.
    private static String decodeString(final int variantKey, final char[] data) {
        for (int index = 0; index < data.length; ++index) {
            final int characterKey;
            switch (index % 7) {
                case 0: characterKey = 37;
                    break;
                case 1: characterKey = 62;
                    break;
                case 2: characterKey = 54;
                    break;
                case 3: characterKey = 69;
                    break;
                case 4: characterKey = 106;
                    break;
                case 5: characterKey = 55;
                    break;
                default: characterKey = 61;
                    break;
            }
            final int key;
            key = characterKey ^ variantKey;

            data[index] ^= key;
        }

        return new String(data).intern();
    }

    // Unpacks the encoded string table, stored as two length-prefixed segments.
    static {
        final String[] build_ = new String[27];
        int index = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0005';
        int position = -1;
        segments:
        while (true) {
            int variantKey = 90;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int segment = -1;
            while (true) {
                String decoded = decodeString(variantKey, toXorChars(chunk));
                switch (segment) {
                    case 0:
                        build_[index++] = decoded;
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            break;
                        }
                        strings = build_;
                        break segments;
                    default:
                        build_[index++] = decoded;
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            continue segments;
                        }
                        packed = "";
                        packedLength = ""
                                .length();
                        chunkLength = '0';
                        position = -1;
                        break;
                }
                variantKey = 97;
                position++;
                chunk = packed.substring(position, position + chunkLength);
                segment = 0;
            }
        }
    }

}
