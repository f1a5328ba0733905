/*
 * Builds a fixed-size icon pane holding two SVG path nodes, whose path data and style classes come
 * from a static string table filled in by the static initializer. A static style value is shared
 * by all instances: the initializer sets it, the static accessors read and replace it, and each
 * constructor reads it once.
 */
package com.cytenor.ui.components;

import com.cytenor.ui.util.Strings;

import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.scene.shape.SVGPath;

public final class IconPane
extends Pane {
    private static String iconStyle;

    private static final String[] strings;

    /**
     * Min, preferred and max sizes are all 28.0, so layout containers can neither stretch nor
     * shrink the pane.
     */
    public IconPane() {
        this.getStyleClass().add(strings[0]);
        this.setMinSize(28.0, 28.0);
        // The style is read before the children are built; it only decides whether Strings.mark
        // runs at the end.
        String style = getIconStyle();
        this.setPrefSize(28.0, 28.0);
        this.setMaxSize(28.0, 28.0);
        SVGPath path = new SVGPath();
        path.setContent(strings[1]);
        path.getStyleClass().add(strings[2]);
        SVGPath rest = new SVGPath();
        rest.setContent(strings[3]);
        rest.getStyleClass().add(strings[4]);
        // The second path is added last, so it paints on top of the first.
        this.getChildren().addAll(new Node[]{path, rest});
        if (style == null) {
            Strings.mark(new Strings[1]);
        }
    }

    /**
     * Only instances constructed after this call see the new value, since the constructor reads it
     * just once.
     */
    public static void setIconStyle(String style) {
        IconPane.iconStyle = style;
    }

    public static String getIconStyle() {
        return iconStyle;
    }

    /**
     * Each char is XORed with the key combined with one of seven constants picked by its position
     * mod 7, and the result is interned.
     */
    private static String decodeString(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char)(chars[i] ^ (key ^ switch (i % 7) {
                case 0 -> 28;
                case 1 -> 73;
                case 2 -> 77;
                case 3 -> 36;
                case 4 -> 56;
                case 5 -> 14;
                default -> 122;
            }));
        }
        return new String(chars).intern();
    }

    /**
     * Only one-char input gets an extra XOR with 122; longer strings pass through unchanged.
     */
    private static char[] toXorChars(String string) {
        char[] stringChars = string.toCharArray();
        if (stringChars.length < 2) {
            stringChars[0] = (char)(stringChars[0] ^ 122);
        }
        return stringChars;
    }

    // Decodes the packed string table used by this class.
    static {
        String[] decoded = new String[5];
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\n';
        int offset = -1;
        // This runs before the table is built, so the shared style is already set when the first
        // instance reads it.
        IconPane.setIconStyle("");
        outer:
        while (true) {
            int key = 85;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                String value = decodeString(key, toXorChars(chunk));
                switch (stage) {
                    case 0:
                        decoded[index++] = value;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            break;
                        }
                        // The table is published only here, after the stage-0 pass has consumed
                        // its whole input.
                        strings = decoded;
                        break outer;
                    default:
                        decoded[index++] = value;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u0013';
                        offset = -1;
                        break;
                }
                key = 40;
                offset++;
                chunk = packed.substring(offset, offset + chunkLength);
                stage = 0;
            }
        }
    }
}
