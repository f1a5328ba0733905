package com.cytenor.ui.update;

import com.cytenor.ui.util.Strings;
import com.cytenor.ui.util.Tooltips;

import java.util.Objects;

import javafx.geometry.Pos;
import javafx.scene.AccessibleRole;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/** A non-modal "update available" banner with three actions: download, skip this version,
 * and dismiss.
 *
 * <p>The banner reads its inputs once, at construction; callers that need a different message
 * build a new banner.
 */
public final class UpdateBanner extends HBox {
   private final String message;
   private static boolean hintsEnabled;
   private static final String[] labels;

   static {
      String[] decoded = new String[15];
      int count = 0;
      String packed = "";
      int length = "".length();
      char chunk = '\r';
      int offset = -1;
      setHintsEnabled(true);
      outer:
      while (true) {
         int seed = 110;
         offset++;
         String piece = packed.substring(offset, offset + chunk);
         int stage = -1;
         while (true) {
            String value = decode(seed, toKeyChars(piece));
            switch (stage) {
               case 0:
                  decoded[count++] = value;
                  if ((offset += chunk) < length) {
                     chunk = packed.charAt(offset);
                     break;
                  }
                  labels = decoded;
                  break outer;
               default:
                  decoded[count++] = value;
                  if ((offset += chunk) < length) {
                     chunk = packed.charAt(offset);
                     continue outer;
                  }
                  packed = "";
                  length = "".length();
                  chunk = '\u0007';
                  offset = -1;
                  break;
            }
            seed = 103;
            offset++;
            piece = packed.substring(offset, offset + chunk);
            stage = 0;
         }
      }
   }

   /** @param message the message text to render. Surrounding whitespace is stripped;
    *                 empty / blank input throws {@link IllegalArgumentException}.
    * @param listener callbacks for the three actions. {@code null} is treated as
    *                 {@link UpdateListener#NO_OP}.
    */
   public UpdateBanner(String message, UpdateListener listener) {
      this.message = requireMessage(message);

      UpdateListener callbacks = Objects.requireNonNullElse(listener, UpdateListener.NO_OP);

      getStyleClass().add((labels[0]));
      setAlignment(Pos.CENTER_LEFT);
      setSpacing(9);

      boolean saveHintsEnabled = isHintsEnabled();
      setAccessibleRole(AccessibleRole.PARENT);

      Label messageLabel = new Label(Strings.format(labels[1], this.message));
      messageLabel.getStyleClass().add(labels[2]);
      messageLabel.setWrapText(true);
      messageLabel.setAccessibleText(messageLabel.getText());
      HBox.setHgrow(messageLabel, Priority.ALWAYS);

      Button download = new Button(Strings.getString((labels[3])));
      download.getStyleClass().addAll(labels[4], labels[5]);
      download.setOnAction(event -> callbacks.downloadRequested());
      Tooltips.installTooltipText(download, Strings.getString((labels[6])));

      Button skip = new Button(Strings.getString(labels[7]));
      skip.getStyleClass().add((labels[8]));
      skip.setOnAction(event -> callbacks.skipVersionRequested());
      Tooltips.installTooltipText(skip, Strings.getString((labels[9])));

      Button dismiss = new Button((""));
      dismiss.getStyleClass().add((labels[10]));
      // The dismiss button has no text, so it gets both an accessible name and a tooltip.
      dismiss.setAccessibleText(Strings.getString((labels[11])));
      dismiss.setOnAction(event -> callbacks.dismissRequested());
      Tooltips.installTooltipText(dismiss, Strings.getString((labels[12])));

      getChildren().setAll(messageLabel, download, skip, dismiss);

      Tooltips.installInTree(this);

      if (!saveHintsEnabled) {
         Strings.setInstances(new Strings[3]);

      }


   }

   /** Returns the message text with surrounding whitespace stripped. */
   public String getMessage() { return message; }

   private static String requireMessage(String raw) {
      String trimmed = Objects.requireNonNull(raw, labels[13]).strip();
      if (trimmed.isEmpty()) {
         throw new IllegalArgumentException(labels[14]);
      }
      return trimmed;
   }

   public static void setHintsEnabled(boolean enabled) { hintsEnabled = enabled; }

   public static boolean isHintsEnabled() { return hintsEnabled; }

   public static boolean isHintsDisabled() { return !isHintsEnabled(); }

   private static char[] toKeyChars(final String key) {
      final char[] buffer = key.toCharArray();
      if (buffer.length < 2) {
         buffer[0] ^= 0x2e;
      }
      return buffer;
   }

   // XORs each char with the seed and a mask that depends on the char's position.
   private static String decode(final int seed, final char[] chars) {
      for (int length = chars.length, p = 0; length > p; p++) {
         chars[p] = (char) (chars[p] ^ (seed ^ switch (p % 7) {
            case 0 -> 0x3D;
            case 1 -> 0xE;
            case 2 -> 0x3B;
            case 3 -> 0x5D;
            case 4 -> 0x7A;
            case 5 -> 0x25;
            default -> 0x2e;
         }));
      }
      return new String(chars).intern();
   }}
