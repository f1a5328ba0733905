/*
 * Draws a small, fixed-height thumbnail of a curve type: a pane 52 pixels tall and 120 wide by
 * preference, holding two axis lines and one or two polylines chosen by the SampleShape value. All
 * coordinates are fixed pixel positions and are not rescaled when the pane grows wider. Style
 * class names come from a private array filled at class load.
 */
package com.cytenor.ui.welcome;

import javafx.scene.layout.Pane;
import javafx.scene.shape.Line;
import javafx.scene.shape.Polyline;

final class ShapeGraphic extends Pane {

  // ── String pool (encoded, decoded once at class load) ───────────────────────
  private static final String[] styles;

  static {
    // Six slots, read by index: the pane class, the x-axis and y-axis classes, the two extra
    // classes of the second series, and the curve class shared by addPolyline.
    String[] decoded = new String[6];
    int count = 0;
    String packed = "";
    int packedLength = ""
        .length();
    char chunkLength = '\u0010';
    int key = 34;
    boolean secondPart = false;
    int pos = -1;
    while (true) {
      pos++;
      decoded[count++] = decode(key, toMaskedChars(packed.substring(pos, pos + chunkLength)));
      // As in the other pool loop, the char after each chunk gives the next chunk's length, and
      // the second source ends the loop.
      if ((pos += chunkLength) < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (secondPart) {
        break;
      }
      packed = "";
      packedLength = "".length();
      chunkLength = '\u0015';
      key = 43;
      secondPart = true;
      pos = -1;
    }
    styles = decoded;
  }

  ShapeGraphic(SampleShape shape) {
    getStyleClass().add(styles[0]);
    setMinSize(120, 52);
    setPrefSize(120, 52);
    // An unbounded max width with a fixed 52-pixel height lets layouts stretch the pane only
    // horizontally.
    setMaxSize(Double.MAX_VALUE, 52);

    // The x axis runs horizontally at y=45, and the y axis vertically at x=8. JavaFX y grows
    // downward, so smaller y values are drawn higher.
    Line x = new Line(3, 45, 117, 45);
    Line y = new Line(8, 4, 8, 47);
    x.getStyleClass().add(styles[1]);
    y.getStyleClass().add(styles[2]);
    getChildren().addAll(x, y);

    // Points are flat x,y pairs. For example, LINEAR goes from (10,40) to (115,7), which rises
    // from left to right because y decreases.
    switch (shape) {
      case LINEAR -> addPolyline(10, 40, 115, 7);
      case QUADRATIC -> addPolyline(10, 8, 28, 24, 48, 36, 66, 41, 84, 35, 102, 21, 115, 7);
      case TWO_VARIABLES -> {
        addPolyline(9, 39, 32, 24, 56, 27, 80, 10, 114, 18);
        // The second series is added directly rather than through addPolyline, so it carries
        // styles[3] and styles[4] instead of styles[5].
        Polyline secondary = new Polyline(9, 30, 32, 35, 56, 18, 80, 26, 114, 7);
        secondary.getStyleClass().addAll(styles[3], styles[4]);
        getChildren().add(secondary);
      }
      case LOGISTIC -> addPolyline(8, 41, 24, 40, 40, 37, 56, 29, 72, 17, 88, 10, 104, 7, 118, 6);
      case SINE ->
          addPolyline(8, 25, 18, 12, 28, 7, 38, 14, 48, 29, 58, 40, 68, 42, 78, 33, 88, 18, 98, 8, 108, 10, 118, 23);
    }
  }

  /**
   * Takes an even number of alternating x and y values, which are passed straight to Polyline.
   */
  private void addPolyline(double... points) {
    Polyline line = new Polyline(points);
    line.getStyleClass().add(styles[5]);
    getChildren().add(line);
  }

  // ── String infrastructure ────────────────────────────────────────────────────

  /** Chunk to chars; a single-char chunk gets an extra mask. */
  private static char[] toMaskedChars(String chunk) {
    char[] chars = chunk.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0x35;
    }
    return chars;
  }

  /** XOR each char with the key and a position-dependent salt. */
  private static String decode(int key, char[] chars) {
    // The salt repeats every seven positions, so identical chars at different positions are XORed
    // with different values.
    for (int i = 0; i < chars.length; i++) {
      int salt;
      switch (i % 7) {
        case 0:
          salt = 107;
          break;
        case 1:
          salt = 66;
          break;
        case 2:
          salt = 114;
          break;
        case 3:
          salt = 13;
          break;
        case 4:
          salt = 3;
          break;
        case 5:
          salt = 29;
          break;
        default:
          salt = 53;
          break;
      }
      chars[i] = (char) (chars[i] ^ (key ^ salt));
    }
    return new String(chars).intern();
  }
}
