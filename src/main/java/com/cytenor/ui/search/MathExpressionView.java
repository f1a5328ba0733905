package com.cytenor.ui.search;

import com.cytenor.expression.Expression;
import com.cytenor.expression.parse.ExpressionParser;
import com.cytenor.ui.util.Strings;

import java.util.Objects;

import javafx.css.PseudoClass;
import javafx.geometry.Insets;
import javafx.geometry.NodeOrientation;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

/**
 * JavaFX node that draws a typeset expression on a canvas, either from the parsed expression
 * tree or, when the input cannot be parsed, from the raw input text.
 */
public final class MathExpressionView extends Region {

    private static final double FONT_SIZE = 30.0;
    private static final double COMPACT_FONT_SIZE = 22.0;
    private static final double PREF_WIDTH = 420.0;
    private static final double PREF_HEIGHT = 72.0;
    private static final double COMPACT_PREF_WIDTH = 360.0;
    private static final double COMPACT_PREF_HEIGHT = 52.0;
    private static final double PADDING = 20.0;

    private final Canvas canvas = new Canvas();
    private final Text hiddenText = new Text();

    private Expression expression;
    private String input = defaultText();
    private String displayText = defaultText();
    private MathExpressionTypesetter.Box layoutBox;
    private boolean compact;

    private static final String[] STRINGS;

    // Decodes the class's string table.
    static {
        String[] decoded = new String[12];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0010';
        int offset = -1;
        decoding:
        while (true) {
            int key = 114;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                String value = decode(key, toChars(chunk));
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            break;
                        }
                        break decoding;
                    default:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            continue decoding;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u0007';
                        offset = -1;
                        break;
                }
                key = 77;
                offset++;
                chunk = packed.substring(offset, offset + chunkLength);
                stage = 0;
            }
        }
        STRINGS = decoded;
    }

    public MathExpressionView() {
        getStyleClass().add(STRINGS[0]);
        setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);
        setAccessibleRole(javafx.scene.AccessibleRole.TEXT);
        setMinWidth(0.0);
        setMaxWidth(Double.MAX_VALUE);

        hiddenText.getStyleClass().add(STRINGS[1]);
        hiddenText.setManaged(false);
        hiddenText.setVisible(false);
        hiddenText.fillProperty().addListener(observable -> requestLayout());

        getChildren().addAll(canvas, hiddenText);
        rebuildLayout();
    }

    public void setInput(String raw) {
        String trimmed = Objects.requireNonNullElse(raw, "").strip();
        expression = parseExpression(trimmed);
        input = trimmed.isEmpty() ? defaultText() : normalizeInput(trimmed);
        displayText = input;
        setAccessibleText(Strings.format(STRINGS[2], trimmed.isEmpty() ? defaultText() : trimmed));
        rebuildLayout();
    }

    private static Expression parseExpression(String trimmed) {
        if (trimmed.isEmpty()) {
            return null;
        }
        try {
            return new ExpressionParser().parse(trimmed);
        }
        catch (RuntimeException ignored) {
            return null;
        }
    }

    public void setExpression(Expression expression) {
        this.expression = expression;
        if (expression == null) {
            setInput("");
            return;
        }
        displayText = normalizeInput(expression.toInputText());
        setAccessibleText(Strings.format(STRINGS[3], expression.toInputText()));
        rebuildLayout();
    }

    public void setCompact(boolean compact) {
        if (this.compact == compact) {
            return;
        }
        this.compact = compact;
        pseudoClassStateChanged(PseudoClass.getPseudoClass(STRINGS[4]), compact);
        rebuildLayout();
    }

    public String getDisplayText() {
        return displayText;
    }

    public static double measureWidth(Expression expression) {
        if (expression == null) {
            return COMPACT_PREF_WIDTH;
        }
        MathExpressionTypesetter.Box box = MathExpressionTypesetter.typeset(expression, COMPACT_FONT_SIZE);
        return Math.max(COMPACT_PREF_WIDTH, box.width() + PADDING);
    }

    static String normalizeInput(String raw) {
        return raw.replace(STRINGS[5], "")
                  .replace(STRINGS[6], STRINGS[7])
                  .replace(STRINGS[8], "")
                  .replace(STRINGS[9], "");
    }

    static String formatNumber(double value) {
        return java.math.BigDecimal.valueOf(value)
            .round(new java.math.MathContext(8))
            .stripTrailingZeros()
            .toString();
    }

    @Override
    protected double computeMinWidth(double height) {
        return 0.0;
    }

    @Override
    protected double computePrefWidth(double height) {
        if (layoutBox == null) {
            return compact ? COMPACT_PREF_WIDTH : PREF_WIDTH;
        }
        double defaultWidth = compact ? COMPACT_PREF_WIDTH : PREF_WIDTH;
        return Math.max(defaultWidth, layoutBox.width() + snappedLeftInset() + snappedRightInset());
    }

    @Override
    protected double computeMinHeight(double width) {
        if (compact) {
            return COMPACT_PREF_HEIGHT;
        }
        return computePrefHeight(width);
    }

    @Override
    protected double computePrefHeight(double width) {
        if (layoutBox == null) {
            return compact ? COMPACT_PREF_HEIGHT : PREF_HEIGHT;
        }
        double defaultHeight = compact ? COMPACT_PREF_HEIGHT : PREF_HEIGHT;
        return Math.max(defaultHeight, layoutBox.height() + snappedTopInset() + snappedBottomInset());
    }

    @Override
    protected double computeMaxHeight(double width) {
        return computePrefHeight(width);
    }

    @Override
    protected void layoutChildren() {
        Insets insets = getInsets();
        double x = snappedLeftInset();
        double y = snappedTopInset();
        double contentWidth = Math.max(0.0, getWidth() - insets.getLeft() - insets.getRight());
        double contentHeight = Math.max(0.0, getHeight() - insets.getTop() - insets.getBottom());

        canvas.setWidth(contentWidth);
        canvas.setHeight(contentHeight);
        canvas.relocate(x, y);

        GraphicsContext graphics = canvas.getGraphicsContext2D();
        graphics.clearRect(0.0, 0.0, contentWidth, contentHeight);

        if (layoutBox == null || contentWidth <= 0.0 || contentHeight <= 0.0) {
            return;
        }

        double widthScale = Math.min(1.0, contentWidth / Math.max(1.0, layoutBox.width()));
        double heightScale = Math.min(1.0, contentHeight / Math.max(1.0, layoutBox.height()));
        double scale = compact ? Math.min(heightScale, Math.max(0.68, widthScale)) : 1.0;
        boolean overflow = (layoutBox.width() * scale) > contentWidth + 0.5
                           || (layoutBox.height() * scale) > contentHeight + 0.5;

        double drawWidth = layoutBox.width() * scale;
        double drawHeight = layoutBox.height() * scale;
        double startX = (!compact && drawWidth < contentWidth) ? (contentWidth - drawWidth) / 2.0 : 0.0;
        double startY = Math.max(0.0, (contentHeight - drawHeight) / 2.0);

        Paint fill = hiddenText.getFill() != null ? hiddenText.getFill() : Color.web(STRINGS[10]);
        graphics.save();
        graphics.translate(startX, startY);
        graphics.scale(scale, scale);
        graphics.setFill(fill);
        graphics.setStroke(fill);
        graphics.setTextBaseline(javafx.geometry.VPos.BASELINE);
        layoutBox.paint(graphics, 0.0, layoutBox.ascent(), fill);
        graphics.restore();

        if (overflow && contentWidth >= 24.0) {
            double markerWidth = compact ? 18.0 : 24.0;
            graphics.clearRect(contentWidth - markerWidth, 0.0, markerWidth, contentHeight);
            graphics.setFill(fill);
            graphics.setFont(Font.font(MathExpressionTypesetter.getFontFamily(), compact ? 15.0 : 18.0));
            graphics.setTextBaseline(javafx.geometry.VPos.CENTER);
            graphics.fillText("", contentWidth - markerWidth + 2.0, contentHeight / 2.0);
        }
    }

    private void rebuildLayout() {
        double renderFontSize = compact ? COMPACT_FONT_SIZE : FONT_SIZE;
        layoutBox = expression == null
            ? MathExpressionTypesetter.createTextBox(input, renderFontSize, false)
            : MathExpressionTypesetter.typeset(expression, renderFontSize);
        requestLayout();
    }

    private static String defaultText() {
        return Strings.getString(STRINGS[11]);
    }

    // Single-character chunks get an extra XOR before decoding.
    private static char[] toChars(String chunk) {
        char[] chars = chunk.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x32;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 117;
                    break;
                case 1:
                    mask = 51;
                    break;
                case 2:
                    mask = 13;
                    break;
                case 3:
                    mask = 51;
                    break;
                case 4:
                    mask = 46;
                    break;
                case 5:
                    mask = 57;
                    break;
                default:
                    mask = 50;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
