/*
 * Renders a SearchSolution in a table column as a compact math expression, preceded by a warning
 * label that shows only for flagged solutions. The constructor sets the label's accessible text
 * and tooltip and the expression's style class from a static string table built once at class
 * load. updateItem reuses a single HBox as the graphic for every row the cell is recycled into.
 */
package com.cytenor.ui.search;

import com.cytenor.engine.api.search.SearchSolution;
import com.cytenor.ui.util.Strings;
import com.cytenor.ui.util.Tooltips;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

/** Table cell showing a compact formula with an optional warning marker. */
public final class SolutionCell<S> extends TableCell<S, SearchSolution> {
    private final Label warningLabel = new Label("");
    private final MathExpressionView expressionView = new MathExpressionView();
    private final HBox container = new HBox(5, warningLabel, expressionView);
    /**
     * Holds three entries: indexes 0 and 1 are looked up through Strings for the label, and index
     * 2 is used directly as a style class.
     */
    private static final String[] STRINGS;

    // Decodes the packed string table made of length-prefixed chunks.
    static {
        String[] strings = new String[3];
        int count = 0;
        String packed = "";
        int length = packed.length();
        char chunkLength = ' ';
        int offset = -1;
        while (true) {
            offset++;
            strings[count++] = decode(52, unmask(packed.substring(offset, offset + chunkLength)));
            if ((offset += chunkLength) >= length) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        STRINGS = strings;
    }

    public SolutionCell() {
        warningLabel.setAccessibleText(Strings.getString(STRINGS[0]));
        Tooltips.installTooltipText(warningLabel, Strings.getString(STRINGS[1]));
        expressionView.getStyleClass().add(STRINGS[2]);
        expressionView.setCompact(true);
        // A minimum of the preferred size stops a narrow column from squeezing the formula below
        // its natural width.
        expressionView.setMinSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
        container.setAlignment(Pos.CENTER_LEFT);
        container.setMinSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
    }

    @Override
    protected void updateItem(SearchSolution item, boolean empty) {
        super.updateItem(item, empty);
        // Recycled cells that turn empty must drop their graphic, or the previous row's formula
        // would stay on screen.
        if (empty || item == null) {
            setText(null); setGraphic(null);
            return;
        }
        // A solution is flagged if it carries any warning or was scored only on a progressive
        // sample.
        boolean warning = !item.warnings().isEmpty()
                || item.evaluationScope() == SearchSolution.EvaluationScope.PROGRESSIVE_SAMPLE;
        warningLabel.setVisible(warning);
        // An unmanaged label takes no layout space, so the HBox adds no 5-pixel gap before the
        // formula when the label is hidden.
        warningLabel.setManaged(warning);
        expressionView.setExpression(item.expression());
        setText(null); setGraphic(container);
    }

    /**
     * Only a single-character chunk gets an extra XOR with a fixed constant; longer chunks pass
     * through unchanged.
     */
    private static char[] unmask(String packed) {
        char[] chars = packed.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x55;
        }
        return chars;
    }

    /**
     * Each char is XORed with key ^ mask, and the mask repeats every seven positions; the result
     * is interned.
     */
    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask = switch (index % 7) {
                case 0 -> 29;
                case 1 -> 61;
                case 2 -> 18;
                case 3 -> 120;
                case 4 -> 69;
                case 5 -> 41;
                default -> 85;
            };
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

}
