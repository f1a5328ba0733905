/*
 * Lays out parsed expression trees as nested Box records, each holding its width, its ascent above
 * and descent below the baseline, and a Painter that draws it later at any position on a JavaFX
 * canvas. buildBox dispatches on the node type and recurses into helpers that stack, raise,
 * stretch or wrap child boxes. A parentPrecedence value passed down the recursion decides where
 * brackets appear. typeset puts this behind an LRU cache keyed by canonical formula and font size,
 * guarded by locking the map. The static string table is filled before the font-family fields that
 * index into it, so the order of the static declarations matters.
 */
package com.cytenor.ui.search;

import com.cytenor.expression.BinaryExpression;
import com.cytenor.expression.BinaryOperator;
import com.cytenor.expression.ConstantExpression;
import com.cytenor.expression.Expression;
import com.cytenor.expression.FunctionExpression;
import com.cytenor.expression.HistoryFunctionExpression;
import com.cytenor.expression.NamedConstantExpression;
import com.cytenor.expression.UnaryExpression;
import com.cytenor.expression.UnaryOperator;
import com.cytenor.expression.VariableExpression;
import com.cytenor.ui.util.Strings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.geometry.Bounds;
import javafx.geometry.VPos;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Paint;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeLineJoin;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

/**
 * Typesets parsed mathematical expressions into boxes that paint themselves on a canvas.
 */
final class MathExpressionTypesetter {
    /**
     * Table read by fixed index: entries 20 to 27 are font-family candidates, and most of the
     * others are names or symbols compared against function names, constants and operators.
     */
    private static final String[] decodedStrings;

    static {
        // The string table is unpacked from two blocks of length-prefixed chunks.
        String[] decoded = new String[28];
        // count runs across both blocks, so the second block's entries follow the first block's in
        // the same 28-slot array.
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first chunk's length is fixed. After each chunk, the character just past it gives
        // the next chunk's length, and offset++ then steps over that length character.
        int chunkLength = 2;
        int offset = -1;
        while (true) {
            offset++;
            // Each chunk passes through toXorChars and then decipher with key 94, and the result
            // is stored at the next free slot.
            decoded[count++] = decipher(94, toXorChars(packed.substring(offset, offset + chunkLength)));
            // Stops once the read position reaches the end of the packed block, so no length
            // character is read past the last chunk.
            if ((offset += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        packed = "";
        packedLength = packed.length();
        // The second block uses its own first-chunk length and key 56. The loop is otherwise the
        // same as the first.
        chunkLength = 7;
        offset = -1;
        while (true) {
            offset++;
            decoded[count++] = decipher(56, toXorChars(packed.substring(offset, offset + chunkLength)));
            if ((offset += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        decodedStrings = decoded;
    }
    /**
     * Size factor for exponents, for example a 20 px base gives a 13.6 px script.
     */
    private static final double SCRIPT_SCALE = 0.68;
    /**
     * Resolves to the first installed family of five candidates. It has to come after the static
     * block because it reads the table.
     */
    private static final String ROMAN_FAMILY = findAvailableFamily(
            decodedStrings[20],
            decodedStrings[21],
            decodedStrings[22],
            decodedStrings[23],
            decodedStrings[24]
    );
    /**
     * ROMAN_FAMILY is the last candidate, so when none of the three italic candidates is
     * installed, italic text uses the roman family with an italic posture.
     */
    private static final String ITALIC_FAMILY = findAvailableFamily(
            decodedStrings[25],
            decodedStrings[26],
            decodedStrings[27],
            ROMAN_FAMILY
    );
    private static final int MAX_CACHE_SIZE = 1024;
    /**
     * With access order set to true, every get moves its entry to the end. removeEldestEntry then
     * drops the least recently used entry once a put takes the size to 1025. Because get also
     * changes the structure, reads are synchronized too.
     */
    private static final Map<CacheKey, Box> cache = new LinkedHashMap<>(128, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<CacheKey, Box> eldest) {
            return size() > MAX_CACHE_SIZE;
        }
    };

    private MathExpressionTypesetter() {
    }

    static String getFontFamily() {
        return ROMAN_FAMILY;
    }

    /**
     * Lookup and insert hold the lock separately, so two threads can build the same box at once
     * and the later put replaces the earlier one. A parentPrecedence of 0 means the root has no
     * surrounding operator.
     */
    static Box typeset(Expression node, double fontSize) {
        // Different trees with equal canonical formulas share one cached box.
        CacheKey key = new CacheKey(node.canonicalFormula(), fontSize);
        synchronized (cache) {
            Box cached = cache.get(key);
            if (cached != null) return cached;
        }
        Box result = buildBox(node, 0, fontSize);
        synchronized (cache) {
            cache.put(key, result);
        }
        return result;
    }

    /**
     * Measures the string with a JavaFX Text node. getMinY is negative above the baseline, so its
     * negation is the ascent.
     */
    static Box createTextBox(String value, double fontSize, boolean italic) {
        String family = italic ? ITALIC_FAMILY : ROMAN_FAMILY;
        FontPosture posture = italic ? FontPosture.ITALIC : FontPosture.REGULAR;
        Font font = Font.font(family, FontWeight.NORMAL, posture, fontSize);

        Text text = new Text(value);
        text.setFont(font);
        Bounds bounds = text.getLayoutBounds();
        // Floors give short glyphs a uniform line box. At 20 px the ascent is at least 14 and the
        // descent at least 3.6, and the width is never below 0.5.
        double width = Math.max(0.5, bounds.getWidth());
        double ascent = Math.max(fontSize * 0.7, -bounds.getMinY());
        double descent = Math.max(fontSize * 0.18, bounds.getMaxY());
        // The painter sets the text baseline to VPos.BASELINE, so the y it receives is the
        // baseline itself and not the top of the text.
        return new Box(width, ascent, descent, (gc, x, baseline, paint) -> {
            gc.setFill(paint);
            gc.setFont(font);
            gc.setTextBaseline(VPos.BASELINE);
            gc.fillText(value, x, baseline);
        });
    }

    /**
     * parentPrecedence is how tightly the enclosing operator binds. A child whose own precedence
     * is lower than this is bracketed.
     */
    private static Box buildBox(Expression node, int parentPrecedence, double fontSize) {
        if (node instanceof ConstantExpression constant) {
            return createTextBox(NumberFormatter.format(constant.value()), fontSize, false);
        }
        if (node instanceof VariableExpression variable) {
            return createTextBox(variable.name(), fontSize, true);
        }
        if (node instanceof NamedConstantExpression constant) {
            return createTextBox(constant.name().equals(decodedStrings[0]) ? "" : constant.name(), fontSize, true);
        }
        // The operand is built with precedence 50, and the whole unary form is bracketed only
        // under an operator that binds tighter than 50.
        if (node instanceof UnaryExpression unary) {
            String symbol = unary.operator().symbol().equals("") ? "" : "";
            Box result = combineHorizontal(
                    createTextBox(symbol, fontSize, false),
                    createStrutBox(fontSize * 0.10),
                    buildBox(unary.operand(), 50, fontSize)
            );
            return parentPrecedence > 50 ? wrapInBrackets(result, fontSize) : result;
        }
        if (node instanceof BinaryExpression binary) {
            return buildBinaryBox(binary, parentPrecedence, fontSize);
        }
        if (node instanceof FunctionExpression function) {
            return buildFunctionBox(function, fontSize);
        }
        if (node instanceof HistoryFunctionExpression history) {
            // The numeric parameter is wrapped as a ConstantExpression so it goes through the same
            // number formatting as any literal argument.
            return buildNamedFunctionBox(
                    history.function().id(),
                    List.of(history.source(), new ConstantExpression(history.parameter())),
                    fontSize
            );
        }
        // Node types without a dedicated layout fall back to their canonical formula in roman
        // type.
        return createTextBox(node.canonicalFormula(), fontSize, false);
    }

    private static Box buildBinaryBox(BinaryExpression expression, int parentPrecedence, double fontSize) {
        BinaryOperator operator = expression.operator();
        int precedence = operator.precedence();
        // As a switch expression over the enum with no default, this must cover every
        // BinaryOperator constant.
        Box result = switch (operator) {
            case ADD -> buildAdditionBox(expression, precedence, fontSize);
            // The right side gets precedence+1, so a right operand at the same precedence is
            // bracketed (p < p+1), while an equal-precedence left operand is not. This keeps
            // a-(b-c) distinct from (a-b)-c.
            case SUBTRACT -> buildInfixBox(expression, "", precedence, precedence + 1, fontSize);
            case MULTIPLY -> buildJuxtapositionBox(expression, precedence, fontSize);
            // Both operands start at precedence 0 because the fraction bar already groups them.
            // They are drawn at 94% size.
            case DIVIDE -> buildFractionBox(
                    buildBox(expression.left(), 0, fontSize * 0.94),
                    buildBox(expression.right(), 0, fontSize * 0.94),
                    fontSize
            );
            // The base needs precedence+1 so that an equal-precedence base is bracketed. The
            // exponent resets to 0 because its raised position groups it.
            case POWER -> buildSuperscriptBox(
                    buildBox(expression.left(), precedence + 1, fontSize),
                    buildBox(expression.right(), 0, fontSize * SCRIPT_SCALE),
                    fontSize
            );
            case MODULO -> buildInfixBox(expression, decodedStrings[1], precedence, precedence + 1, fontSize);
        };
        return precedence < parentPrecedence ? wrapInBrackets(result, fontSize) : result;
    }

    /**
     * Displays a sum whose right operand is negative as a subtraction.
     */
    private static Box buildAdditionBox(BinaryExpression expression, int precedence, double fontSize) {
        if (expression.right() instanceof UnaryExpression unary && unary.operator() == UnaryOperator.NEGATE) {
            return buildOperatorBox(
                    buildBox(expression.left(), precedence, fontSize),
                    "",
                    buildBox(unary.operand(), precedence + 1, fontSize),
                    fontSize
            );
        }
        // A negative literal is negated before formatting, so a+(-3) is drawn with the operand 3
        // rather than -3.
        if (expression.right() instanceof ConstantExpression constant && constant.value() < 0) {
            return buildOperatorBox(
                    buildBox(expression.left(), precedence, fontSize),
                    "",
                    createTextBox(NumberFormatter.format(-constant.value()), fontSize, false),
                    fontSize
            );
        }
        // Both sides use the same precedence, so a same-precedence operand on either side of an
        // addition stays unbracketed.
        return buildInfixBox(expression, "", precedence, precedence, fontSize);
    }

    /**
     * Draws left operand, gap, symbol, gap, right operand. At 20 px the special symbol gets 4.8 px
     * gaps at 17.2 px, against 4 px gaps at 20 px for the others.
     */
    private static Box buildInfixBox(BinaryExpression expression, String operatorSymbol, int leftPrecedence,
                                     int rightPrecedence, double fontSize) {
        // One operator symbol is drawn smaller and with wider spacing.
        double gap = operatorSymbol.equals(decodedStrings[2]) ? fontSize * 0.24 : fontSize * 0.20;
        double symbolSize = operatorSymbol.equals(decodedStrings[2]) ? fontSize * 0.86 : fontSize;
        return combineHorizontal(
                buildBox(expression.left(), leftPrecedence, fontSize),
                createStrutBox(gap),
                createTextBox(operatorSymbol, symbolSize, false),
                createStrutBox(gap),
                buildBox(expression.right(), rightPrecedence, fontSize)
        );
    }

    /**
     * Same spacing as buildInfixBox but takes already built operand boxes, so buildAdditionBox can
     * pass in a rewritten right side.
     */
    private static Box buildOperatorBox(Box left, String operatorSymbol, Box right, double fontSize) {
        double gap = fontSize * 0.20;
        return combineHorizontal(
                left,
                createStrutBox(gap),
                createTextBox(operatorSymbol, fontSize, false),
                createStrutBox(gap),
                right
        );
    }

    /**
     * When the left factor is a number or named constant, the factors are only separated by a 0.19
     * em space. Otherwise an explicit symbol sits between two 0.16 em spaces.
     */
    private static Box buildJuxtapositionBox(BinaryExpression expression, int precedence, double fontSize) {
        Box left = buildBox(expression.left(), precedence, fontSize);
        Box right = buildBox(expression.right(), precedence, fontSize);
        if (expression.left() instanceof ConstantExpression || expression.left() instanceof NamedConstantExpression) {
            return combineHorizontal(left, createStrutBox(fontSize * 0.19), right);
        }
        return combineHorizontal(
                left,
                createStrutBox(fontSize * 0.16),
                createTextBox("", fontSize, false),
                createStrutBox(fontSize * 0.16),
                right
        );
    }

    /**
     * Special-cases certain function names by argument count (two-argument fraction and power
     * forms; one-argument superscript, radical, bar and relabelled forms). Anything else goes to
     * buildNamedFunctionBox.
     */
    private static Box buildFunctionBox(FunctionExpression expression, double fontSize) {
        List<Expression> arguments = expression.arguments();
        SearchView.loadStrings();
        String functionName = expression.functionName();
        if (functionName.equals(decodedStrings[3]) && arguments.size() == 2) {
            return buildFractionBox(
                    buildBox(arguments.get(0), 0, fontSize * 0.94),
                    buildBox(arguments.get(1), 0, fontSize * 0.94),
                    fontSize
            );
        }
        if (arguments.size() == 1) {
            Expression argument = arguments.getFirst();
            if (functionName.equals(decodedStrings[4]) || functionName.equals(decodedStrings[5])) {
                // Base precedence is POWER+1, as in the POWER case, so compound arguments are
                // bracketed before a fixed script is attached.
                return buildSuperscriptBox(
                        buildBox(argument, BinaryOperator.POWER.precedence() + 1, fontSize),
                        createTextBox("", fontSize * SCRIPT_SCALE, false),
                        fontSize
                );
            }
            if (functionName.equals(decodedStrings[6])) {
                return buildRadicalBox(buildBox(argument, 0, fontSize), fontSize);
            }
            if (functionName.equals(decodedStrings[7])) {
                // The bars are built first and then placed under the radical sign.
                return buildRadicalBox(wrapInBars(buildBox(argument, 0, fontSize), fontSize), fontSize);
            }
            if (functionName.equals(decodedStrings[8])) {
                return wrapInBars(buildBox(argument, 0, fontSize), fontSize);
            }
            if (functionName.equals(decodedStrings[9])) {
                return buildNamedFunctionBox(decodedStrings[12], arguments, fontSize);
            }
            if (functionName.equals(decodedStrings[10])) {
                return buildNamedFunctionBox(decodedStrings[13], arguments, fontSize);
            }
            if (functionName.equals(decodedStrings[11])) {
                return buildNamedFunctionBox(decodedStrings[14], arguments, fontSize);
            }
            return buildNamedFunctionBox(functionName, arguments, fontSize);
        }
        if (functionName.equals(decodedStrings[15]) && arguments.size() == 2) {
            return buildSuperscriptBox(
                    buildBox(arguments.get(0), BinaryOperator.POWER.precedence() + 1, fontSize),
                    buildBox(arguments.get(1), 0, fontSize * SCRIPT_SCALE),
                    fontSize
            );
        }
        return buildNamedFunctionBox(functionName, arguments, fontSize);
    }

    /**
     * Builds a label, a 0.08 em space and a bracketed row of argument boxes. Separators between
     * arguments are a text box plus a 0.20 em space.
     */
    private static Box buildNamedFunctionBox(String functionName, List<Expression> arguments, double fontSize) {
        Strings[] loaded = SearchView.loadStrings();
        List<Box> parts = new ArrayList<>();
        for (int index = 0; index < arguments.size(); index++) {
            if (index > 0) {
                parts.add(createTextBox("", fontSize, false));
                parts.add(createStrutBox(fontSize * 0.20));
            }
            parts.add(buildBox(arguments.get(index), 0, fontSize));
            if (loaded != null) break;
        }
        Box argumentRow = combineHorizontal(parts.toArray(Box[]::new));

        String label;
        if (functionName.equals(decodedStrings[16])) {
            label = decodedStrings[18];
        } else if (functionName.equals(decodedStrings[17])) {
            label = decodedStrings[19];
        } else {
            // Names without a fixed label show underscores as spaces, so a name with underscores
            // appears as separate words.
            label = functionName.replace('_', ' ');
        }
        return combineHorizontal(
                createTextBox(label, fontSize * 0.92, false),
                createStrutBox(fontSize * 0.08),
                wrapInBrackets(argumentRow, fontSize)
        );
    }

    /**
     * Width is the sum of the parts, and ascent and descent are each the largest part's value. For
     * widths 10, 4, 6 and ascents 14, 0, 9, the result is width 20 and ascent 14. Array order is
     * left-to-right drawing order.
     */
    private static Box combineHorizontal(Box... boxes) {
        double width = 0;
        Strings[] loaded = SearchView.loadStrings();
        double ascent = 0;
        double descent = 0;
        for (Box box : boxes) {
            width += box.width();
            ascent = Math.max(ascent, box.ascent());
            descent = Math.max(descent, box.descent());
            if (loaded != null) break;
        }
        return new Box(width, ascent, descent, (gc, x, baseline, paint) -> {
            // Every part shares the row's baseline, and the cursor advances by each part's width.
            double cursor = x;
            Strings[] paintLoaded = SearchView.loadStrings();
            for (Box box : boxes) {
                box.paint(gc, cursor, baseline, paint);
                cursor += box.width();
                if (paintLoaded != null) break;
            }
        });
    }

    /**
     * Spacing only: it paints nothing and has zero height, so it never changes a row's ascent or
     * descent.
     */
    private static Box createStrutBox(double width) {
        return new Box(width, 0, 0, (gc, x, baseline, paint) -> {
        });
    }

    /**
     * Both bracket glyphs are stretched to the content's height. They sit 0.08 em from the content
     * on each side.
     */
    private static Box wrapInBrackets(Box content, double fontSize) {
        Box left = createScaledBox("", content, fontSize);
        Box right = createScaledBox("", content, fontSize);
        double pad = fontSize * 0.08;
        return combineHorizontal(left, createStrutBox(pad), content, createStrutBox(pad), right);
    }

    /**
     * Stretches a glyph to cover the content plus 0.08 em above and below, and never shrinks it
     * below its own metrics. At 20 px, a glyph of height 17.6 around content with ascent 30 and
     * descent 10 gives 31.6+11.6=43.2, so scaleY is about 2.45.
     */
    private static Box createScaledBox(String symbol, Box content, double fontSize) {
        Box glyph = createTextBox(symbol, fontSize, false);
        double ascent = Math.max(glyph.ascent(), content.ascent() + fontSize * 0.08);
        double descent = Math.max(glyph.descent(), content.descent() + fontSize * 0.08);
        double scaleY = (ascent + descent) / glyph.height();
        return new Box(glyph.width(), ascent, descent, (gc, x, baseline, paint) -> {
            // Scaling happens about the translated baseline, and save/restore keeps the transform
            // from affecting later siblings.
            gc.save();
            gc.translate(x, baseline);
            gc.scale(1, scaleY);
            glyph.paint(gc, 0, 0, paint);
            gc.restore();
        });
    }

    /**
     * At 20 px the padding is 2.4 and the stroke 1.1, so the box is 7 px wider than the content.
     * Bars reach 0.08 em beyond the content's ascent and descent.
     */
    private static Box wrapInBars(Box content, double fontSize) {
        double pad = fontSize * 0.12;
        double stroke = Math.max(1, fontSize * 0.055);
        double ascent = content.ascent() + fontSize * 0.08;
        double descent = content.descent() + fontSize * 0.08;
        double width = content.width() + pad * 2 + stroke * 2;
        return new Box(width, ascent, descent, (gc, x, baseline, paint) -> {
            gc.setStroke(paint);
            gc.setLineWidth(stroke);
            // Lines are inset by half the stroke so that the full stroke width stays inside the
            // box.
            double left = x + stroke / 2;
            double right = x + width - stroke / 2;
            gc.strokeLine(left, baseline - ascent, left, baseline + descent);
            content.paint(gc, x + stroke + pad, baseline, paint);
            gc.strokeLine(right, baseline - ascent, right, baseline + descent);
        });
    }

    /**
     * The bar sits on an axis 0.25 em above the baseline. At 20 px, with both parts 17.6 high, the
     * ascent is 5+2+0.55+17.6=25.15 and the descent is max(3.6, -5+0.55+2+17.6)=15.15.
     */
    private static Box buildFractionBox(Box numerator, Box denominator, double fontSize) {
        double pad = fontSize * 0.18;
        double rulePad = Math.max(1.5, fontSize * 0.10);
        double stroke = Math.max(1, fontSize * 0.055);
        double axisOffset = fontSize * 0.25;
        double width = Math.max(numerator.width(), denominator.width()) + pad * 2;
        double ascent = axisOffset + rulePad + stroke / 2 + numerator.height();
        double descent = Math.max(fontSize * 0.18, -axisOffset + stroke / 2 + rulePad + denominator.height());
        return new Box(width, ascent, descent, (gc, x, baseline, paint) -> {
            double axis = baseline - axisOffset;
            // Each baseline is placed so that the part's descent or ascent ends exactly rulePad
            // away from the bar's stroke edge.
            double numeratorBaseline = axis - stroke / 2 - rulePad - numerator.descent();
            double denominatorBaseline = axis + stroke / 2 + rulePad + denominator.ascent();
            numerator.paint(gc, x + (width - numerator.width()) / 2, numeratorBaseline, paint);
            gc.setStroke(paint);
            gc.setLineWidth(stroke);
            // BUTT caps keep the bar's ends flush with the box width.
            gc.setLineCap(StrokeLineCap.BUTT);
            gc.strokeLine(x, axis, x + width, axis);
            denominator.paint(gc, x + (width - denominator.width()) / 2, denominatorBaseline, paint);
        });
    }

    /**
     * lift is negative, meaning upward on the canvas. With base ascent 14 and script ascent 9.52,
     * lift is -7.98 and the ascent becomes max(14, 17.5)=17.5. The descent comes from the base
     * alone.
     */
    private static Box buildSuperscriptBox(Box base, Box script, double fontSize) {
        double gap = fontSize * 0.04;
        double lift = -base.ascent() * 0.57;
        double ascent = Math.max(base.ascent(), -lift + script.ascent());
        double descent = base.descent();
        return new Box(base.width() + gap + script.width(), ascent, descent, (gc, x, baseline, paint) -> {
            base.paint(gc, x, baseline, paint);
            script.paint(gc, x + base.width() + gap, baseline + lift, paint);
        });
    }

    /**
     * The sign takes 0.62 em on the left, and its rule runs along the top over the content to the
     * right edge. At 20 px this gives a 12.4 px sign, a 1.4 px rise and a 1.1 px stroke.
     */
    private static Box buildRadicalBox(Box content, double fontSize) {
        double radicalWidth = fontSize * 0.62;
        double rise = Math.max(1, fontSize * 0.07);
        double stroke = Math.max(1, fontSize * 0.055);
        double ascent = content.ascent() + rise + stroke;
        double descent = content.descent();
        double width = radicalWidth + content.width() + fontSize * 0.08;
        return new Box(width, ascent, descent, (gc, x, baseline, paint) -> {
            double top = baseline - ascent + stroke / 2;
            double bottom = baseline + descent - stroke / 2;
            // The path starts 10% of the descent below the baseline, runs a short horizontal
            // lead-in, drops to the bottom, climbs to the top and then continues along it.
            double vertexY = baseline + descent * 0.10;
            gc.setStroke(paint);
            gc.setLineWidth(stroke);
            gc.setLineCap(StrokeLineCap.ROUND);
            gc.setLineJoin(StrokeLineJoin.ROUND);
            gc.beginPath();
            gc.moveTo(x, vertexY);
            gc.lineTo(x + radicalWidth * 0.20, vertexY);
            gc.lineTo(x + radicalWidth * 0.38, bottom);
            gc.lineTo(x + radicalWidth * 0.70, top);
            gc.lineTo(x + width, top);
            gc.stroke();
            content.paint(gc, x + radicalWidth, baseline, paint);
        });
    }

    /**
     * Returns the first candidate that exactly matches an installed family name, or the default
     * font's family if none match. Runs during class initialization.
     */
    private static String findAvailableFamily(String... families) {
        List<String> available = Font.getFamilies();
        for (String family : families) {
            if (available.contains(family)) return family;
        }
        return Font.getDefault().getFamily();
    }

    /**
     * Receives the box's left edge and baseline at draw time, so one Box, including a cached one,
     * can be painted at any position.
     */
    @FunctionalInterface
    interface Painter {
        void draw(GraphicsContext context, double x, double baselineY, Paint paint);
    }

    /**
     * Metrics are in pixels relative to the baseline: ascent above it, descent below it.
     */
    record Box(double width, double ascent, double descent, Painter painter) {
        private static final String ERROR_MESSAGE = decipherMessage(105, toMessageChars(""));

        /**
         * Rejects NaN, infinite or negative metrics, so a bad measurement fails at layout time
         * instead of drawing wrongly.
         */
        Box {
            if (!Double.isFinite(width) || !Double.isFinite(ascent) || !Double.isFinite(descent)
                    || width < 0 || ascent < 0 || descent < 0) {
                throw new IllegalArgumentException(ERROR_MESSAGE);
            }
        }

        /**
         * Full vertical extent, used to stack fractions and to work out the stretch factor for
         * brackets.
         */
        double height() {
            return ascent + descent;
        }

        void paint(GraphicsContext context, double x, double baselineY, Paint paint) {
            painter.draw(context, x, baselineY, paint);
        }

        /**
         * Only a single-character input gets an extra fixed XOR before decipherMessage.
         */
        private static char[] toMessageChars(String input) {
            char[] buffer = input.toCharArray();
            if (buffer.length < 2) {
                buffer[0] ^= (char) 6;
            }

            return buffer;
        }

        // Decodes an obfuscated string literal with a position-dependent XOR key.
        private static String decipherMessage(int key, char[] buffer) {
            // The key is XORed with a constant that repeats every seven positions. Since XOR is
            // its own inverse, the same routine reverses its own output, and interning makes equal
            // results share one instance.
            for (int position = 0; position < buffer.length; position++) {
                buffer[position] ^= (char) (key ^ switch (position % 7) {
                    case 0 -> 101;
                    case 1 -> 59;
                    case 2 -> 85;
                    case 3 -> 83;
                    case 4 -> 28;
                    case 5 -> 105;
                    default -> 6;
                });
            }

            return new String(buffer).intern();
        }
    }

    /**
     * Uses record equality, so the formula text and the exact double font size must both match.
     * Sizes 12.0 and 12.0000001 make separate entries.
     */
    private record CacheKey(String canonicalFormula, double fontSize) {
    }

    /**
     * Only a single-character chunk is XORed with 0x5c before decipher.
     */
    private static char[] toXorChars(String input) {
        char[] buffer = input.toCharArray();
        if (buffer.length < 2) {
            buffer[0] ^= (char) 0x5c;
        }

        return buffer;
    }

    // Decodes an obfuscated string literal with a position-dependent XOR key.
    private static String decipher(int key, char[] buffer) {
        // Position i uses key ^ k, where k cycles through seven constants. Because XOR is its own
        // inverse, applying it twice restores the input.
        for (int position = 0; position < buffer.length; position++) {
            buffer[position] ^= (char) (key ^ switch (position % 7) {
                case 0 -> 0x43;
                case 1 -> 0x1a;
                case 2 -> 0x55;
                case 3 -> 0x19;
                case 4 -> 0x30;
                case 5 -> 0x3f;
                default -> 0x5c;
            });
        }

        return new String(buffer).intern();
    }
}
