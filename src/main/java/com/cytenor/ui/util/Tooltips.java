/*
 * Installs styled tooltips and matching accessible-help text on JavaFX nodes. installTooltipText
 * strips the text, sets it as the node's accessible help, and builds a Tooltip with shared delays,
 * wrapping and width. It then sets that Tooltip on a Control or installs it on any other node.
 * installInTree walks a scene graph once per node, using a properties key as the marker, and
 * follows children added later. For each Control without a tooltip it derives text from its
 * accessible help, from its accessible text when it has no visible label, or from a description of
 * its control type. Display strings come from a private array filled once in the static
 * initializer and passed through Strings.
 */
package com.cytenor.ui.util;

import javafx.collections.ListChangeListener;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBoxBase;
import javafx.scene.control.Control;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Slider;
import javafx.scene.control.Spinner;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeView;
import javafx.util.Duration;

/** Small helpers for concise, deterministic UI tooltips. */
public final class Tooltips {

  // ── String pool (encoded, decoded once at class load) ───────────────────────
  private static final String[] texts;

  static {
    // Eighteen slots are filled in order through count, one per chunk read across the two packed
    // sources.
    String[] decoded = new String[18];
    int count = 0;
    String packed = "";
    int packedLength = ""
        .length();
    char chunkLength = '\u0019';
    int key = 26;
    boolean secondPart = false;
    int pos = -1;
    while (true) {
      pos++;
      decoded[count++] = decode(key, toMaskedChars(packed.substring(pos, pos + chunkLength)));
      // Moving past the chunk lands on the char that holds the next chunk's length; the pos++ at
      // the top of the loop then steps over that length char before the next substring.
      if ((pos += chunkLength) < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      // secondPart limits the loop to exactly two sources: the first exhaustion swaps in the
      // second source, its start length and its key, and the second exhaustion ends the loop.
      if (secondPart) {
        break;
      }
      packed = "";
      packedLength = ""
          .length();
      chunkLength = '\u001d';
      key = 35;
      secondPart = true;
      pos = -1;
    }
    texts = decoded;
  }

  /** Shared small delays/durations for every tooltip in the product. */
  private static final Duration showDelay = Duration.millis(650);

  private static final Duration hideDelay = Duration.millis(120);
  private static final Duration showDuration = Duration.INDEFINITE;
  /**
   * setWrapText in styleTooltip only breaks lines once text reaches this width cap, so long
   * tooltip text wraps at 380 pixels instead of growing into one wide line.
   */
  private static final double maxWidth = 380;

  /**
   * Bare Object instances serve as keys in Node.getProperties(). They are compared by identity, so
   * they cannot collide with keys that other code puts in the same map.
   */
  private static final Object installedKey = new Object();
  private static final Object skipKey = new Object();

  private Tooltips() {
  }

  /** Build a concise tooltip from three source-text parts. */
  public static void installTooltipParts(Node target, String title, String action, String recovery) {
    // If all three parts are blank, the joined text is empty and installTooltipText returns
    // without changing the node.
    installTooltipText(target, joinNonBlank(title, action, recovery));
  }

  /** Apply explicit text to a node, matching app-wide tooltip styling. */
  public static void installTooltipText(Node target, String text) {
    // A null target or blank text leaves any existing tooltip and accessible help as they were.
    if (target == null || isBlank(text)) {
      return;
    }
    String value = text.strip();
    // Screen readers get the same stripped text that the tooltip shows.
    target.setAccessibleHelp(value);
    Tooltip tip = styleTooltip(new Tooltip(value));
    // Controls have a tooltip property, so setTooltip replaces any earlier tooltip; other nodes go
    // through the static Tooltip.install.
    if (target instanceof Control control) {
      control.setTooltip(tip);
    } else {
      Tooltip.install(target, tip);
    }
  }

  /** Restyle an existing tooltip on a control, or install the given text otherwise. */
  public static void refreshTooltip(Node target, String text) {
    // An existing control tooltip keeps its own text and is only restyled; the text argument is
    // ignored in that case.
    if (target instanceof Control control && control.getTooltip() != null) {
      styleTooltip(control.getTooltip());
      return;
    }
    installTooltipText(target, text);
  }

  /** Exclude one node from {@link #installInTree(Node)}. */
  public static void markSkipped(Node target) {
    if (target != null) {
      target.getProperties().put(skipKey, Boolean.TRUE);
    }
  }

  /**
   * Walk the tree (once per node) and install a conservative default tooltip
   * wherever one is derivable; children added later are handled as well.
   */
  public static void installInTree(Node root) {
    // putIfAbsent returns null only on the first visit, so a node that is re-added or visited
    // twice is skipped. This also keeps a Parent from getting a second child listener.
    if (root == null || root.getProperties().putIfAbsent(installedKey, Boolean.TRUE) != null) {
      return;
    }
    applyDefaultTooltip(root);
    if (root instanceof Parent parent) {
      // The listener is attached before the current children are walked. Children added later run
      // through installInTree, and the installed marker stops any of them from being handled
      // twice.
      parent.getChildrenUnmodifiable().addListener(
          (ListChangeListener<Node>) change -> {
            while (change.next()) {
              change.getAddedSubList().forEach(Tooltips::installInTree);
            }
          });
      parent.getChildrenUnmodifiable().forEach(Tooltips::installInTree);
    }
  }

  /**
   * Joins the non-blank parts in title, action, recovery order, each stripped, with the separator
   * only between parts. For example, (" Save ", null, "Retry") gives "Save", the separator, then
   * "Retry". An empty string results when every part is blank.
   */
  public static String joinNonBlank(String title, String action, String recovery) {
    StringBuilder text = new StringBuilder();
    String sep = Strings.getString(texts[0]);
    for (String part : new String[] { title, action, recovery }) {
      if (!isBlank(part)) {
        if (!text.isEmpty()) {
          text.append(sep);
        }
        text.append(part.strip());
      }
    }
    return text.toString();
  }

  /**
   * Mutates the given tooltip and returns the same instance, so it can wrap a constructor call as
   * installTooltipText does.
   */
  public static Tooltip styleTooltip(Tooltip tip) {
    tip.setShowDelay(showDelay);
    tip.setHideDelay(hideDelay);
    tip.setShowDuration(showDuration);
    tip.setWrapText(true);
    tip.setMaxWidth(maxWidth);
    if (!tip.getStyleClass().contains(texts[1])) {
      tip.getStyleClass().add(texts[2]);
    }
    return tip;
  }

  private static void applyDefaultTooltip(Node node) {
    // A skip mark affects only this node; installInTree still descends into its children.
    if (Boolean.TRUE.equals(node.getProperties().get(skipKey))) {
      return;
    }
    // An existing tooltip always wins and is restyled rather than replaced.
    if (node instanceof Control control && control.getTooltip() != null) {
      styleTooltip(control.getTooltip());
      return;
    }
    // Nodes that are not Controls never receive a default tooltip.
    if (node instanceof Control) {
      // Order of preference: explicit accessible help, then the accessible name formatted through
      // texts[3] when no visible label exists, then a description based on the control type.
      String a11y = stripOrNull(node.getAccessibleHelp());
      if (a11y == null) {
        String name = stripOrNull(node.getAccessibleText());
        // A labeled control whose text is visible does not repeat its accessible name in a
        // tooltip.
        if (name != null && isUnlabeled(node)) {
          a11y = Strings.format(texts[3], name);
        }
      }
      if (a11y == null && isSupportedControl((Control) node)) {
        a11y = describeControl((Control) node);
      }
      if (a11y != null) {
        installTooltipText(node, a11y);
      }
    }
  }

  /**
   * A node that is not Labeled, such as a text field, counts as unlabeled.
   */
  private static boolean isUnlabeled(Node node) {
    return !(node instanceof Labeled labeled)
        || labeled.getText() == null
        || labeled.getText().isBlank();
  }

  private static boolean isSupportedControl(Control control) {
    return control instanceof ButtonBase
        || control instanceof TextInputControl
        || control instanceof ComboBoxBase<?>
        || control instanceof Spinner<?>
        || control instanceof Slider
        || control instanceof TableView<?>
        || control instanceof ListView<?>
        || control instanceof TreeView<?>
        || control instanceof TitledPane
        || control instanceof TabPane
        || control instanceof ScrollPane;
  }

  private static String describeControl(Control control) {
    // CheckBox and ToggleButton both extend ButtonBase, so they must be tested before the general
    // ButtonBase branch, or they would get the plain button text.
    if (control instanceof CheckBox checkBox) {
      return Strings.format(texts[4], labelText(checkBox));
    }
    if (control instanceof ToggleButton toggle) {
      return Strings.format(texts[5], labelText(toggle));
    }
    if (control instanceof ButtonBase button) {
      return Strings.format(texts[6], labelText(button));
    }
    if (control instanceof TextInputControl text) {
      // The prompt text is built into the description when present; otherwise a fixed string is
      // used.
      String prompt = stripOrNull(text.getPromptText());
      return prompt == null ? Strings.getString(texts[7]) : Strings.format(texts[8], prompt);
    }
    if (control instanceof ComboBoxBase<?>) {
      return Strings.getString(texts[9]);
    }
    if (control instanceof Spinner<?>) {
      return Strings.getString(texts[10]);
    }
    if (control instanceof Slider) {
      return Strings.getString(texts[11]);
    }
    if (control instanceof TableView<?>) {
      return Strings.getString(texts[12]);
    }
    // TitledPane is Labeled, so its header text goes through labelText like a button's label does.
    if (control instanceof TitledPane titledPane) {
      return Strings.format(texts[13], labelText(titledPane));
    }
    if (control instanceof TabPane) {
      return Strings.getString(texts[14]);
    }
    if (control instanceof ScrollPane) {
      return Strings.getString(texts[15]);
    }
    return null;
  }

  private static String labelText(Labeled labeled) {
    String text = stripOrNull(labeled.getText());
    // A blank label falls back to texts[16]. Otherwise replaceAll treats texts[17] as a regular
    // expression, turns each match into a space, and the result is stripped again.
    return text == null ? Strings.getString(texts[16]) : text.replaceAll(texts[17], " ").strip();
  }

  private static String stripOrNull(String value) {
    // Collapses null, empty and whitespace-only values to null, so callers can use one null check.
    return isBlank(value) ? null : value.strip();
  }

  private static boolean isBlank(String value) {
    return value == null || value.isBlank();
  }

  // ── String infrastructure ────────────────────────────────────────────────────

  /** Chunk to chars; a single-char chunk gets an extra mask. */
  private static char[] toMaskedChars(String chunk) {
    char[] chars = chunk.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0x43;
    }
    return chars;
  }

  /** XOR each char with the key and a position-dependent salt. */
  private static String decode(int key, char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int salt;
      switch (i % 7) {
        case 0:
          salt = 56;
          break;
        case 1:
          salt = 114;
          break;
        case 2:
          salt = 73;
          break;
        case 3:
          salt = 9;
          break;
        case 4:
          salt = 70;
          break;
        case 5:
          salt = 89;
          break;
        default:
          salt = 67;
          break;
      }
      chars[i] = (char) (chars[i] ^ (key ^ salt));
    }
    // intern returns the canonical instance, so equal decoded strings share a single object.
    return new String(chars).intern();
  }
}
