package com.cytenor.ui.shell;

import javafx.scene.shape.SVGPath;

/** An {@link SVGPath} for the shell's static icon shapes. It carries a shared style class and is
 * mouse transparent, so clicks land on the node underneath. */
final class IconPath extends SVGPath {
   private static final String styleClass = decode(23, toKeyChars(""));

   IconPath(String svgContent) {
      setContent(svgContent);
      getStyleClass().add(styleClass);
      setMouseTransparent(true);
   }

   private static char[] toKeyChars(String key) {
      char[] chars = key.toCharArray();
      // Single-character input gets an extra fixed XOR.
      if (chars.length < 2) chars[0] ^= 0x2a;
      return chars;
   }

   // XORs each char with the seed and a mask that depends on the char's position.
   private static String decode(int seed, char[] chars) {
      int length = chars.length;
      for (int p = 0; length > p; p++) {
         chars[p] = (char) (chars[p] ^ (seed ^ switch (p % 7) {
            case 0 -> 58;
            case 1 -> 31;
            case 2 -> 80;
            case 3 -> 53;
            case 4 -> 74;
            case 5 -> 57;
            default -> 42;
         }));
      }
      return new String(chars).intern();
   }
}
