package com.cytenor.ui.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;

/** Looks up localized UI messages from a resource bundle for the current locale. */
public final class Strings {
   private static final String bundleName;
   private static final ResourceBundle.Control control;

   private static volatile LocalizationState state;

   private static final String[] constants;

   /**
    * Replaces the current locale and reloads the message bundle for it.
    */
   public static synchronized void setLocale(Locale locale) {
      state = createState(Objects.requireNonNull(locale, constants[0]));
   }

   /** Gets the current locale. */
   public static Locale getLocale() { return state.locale(); }

   /** Gets the translation mapped from {@code key} valid for the current locale. */
   public static String getString(String key) {
      Objects.requireNonNull(key, (constants[1]));
      ResourceBundle messages = state.messages();
      try {
         return messages.getString(key);
      } catch (MissingResourceException e) {
         throw new IllegalArgumentException(constants[2] + key, e);
      }
   }

   public static String format(String key, Object... args) {
      LocalizationState current = state;
      return new MessageFormat(lookup(current.messages(), key), current.locale()).format(args);

   }

   private static ResourceBundle loadBundle(String name, Locale locale) {
      return ResourceBundle.getBundle(name, locale, control);
   }

   private static LocalizationState createState(Locale requestedLocale) {
      ResourceBundle messages = loadBundle(constants[3], requestedLocale);
      Locale bundleLocale = messages.getLocale();
      Locale locale;
      try {
         locale = bundleLocale.equals(Locale.ROOT) ? Locale.ENGLISH : bundleLocale;
      } catch (MissingResourceException e) {
         throw unwrap(e);
      }
      return new LocalizationState(locale, messages);
   }

   private static String lookup(ResourceBundle messages, String key) {
      try {
         return messages.getString(key);
      } catch (MissingResourceException e) {
         throw new IllegalArgumentException((constants[4]) + key, e);
      }
   }

   private Strings() {}

   private record LocalizationState(Locale locale, ResourceBundle messages) { }


   /**
    * Returns {@code cause} unchanged.
    *
    * @param cause  the exception to rethrow.
    * @return the same exception.
    */
   private static MissingResourceException unwrap(final MissingResourceException cause) {
      return cause;
   }

   private static char[] toKeyChars(final String key) {
      final char[] buffer = key.toCharArray();
      if (buffer.length < 2) {
         buffer[0] ^= 0x64;
      }
      return buffer;
   }

   // XORs each char with the seed and a mask that depends on the char's position.
   private static String decode(final int seed, final char[] chars) {
      for (int length = chars.length, p = 0; length > p; p++) {
         chars[p] = (char) (chars[p] ^ (seed ^ switch (p % 7) {
            case 0 -> 0x14;
            case 1 -> 0x4D;
            case 2 -> 0x70;
            case 3 -> 0x23;
            case 4 -> 0x57;
            case 5 -> 0x63;
            default -> 0x64;
         }));
      }
      return new String(chars).intern();
   }

   private static Strings[] instances;

   public static void setInstances(Strings[] instances) { Strings.instances = instances; }

   public static Strings[] getInstances() { return instances; }

   public static Strings[] current() { return getInstances(); }

   public static void mark(Strings[] instances) { setInstances(instances); }

   static {
      String[] decoded = new String[6];
      int count = 0;
      setInstances(null);
      String packed = "";
      int length = "".length();
      char chunk = '\u0005';
      int offset = -1;
      outer:
      while (true) {
         int seed = 56;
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
                  constants = decoded;
                  bundleName = constants[5];

                  control = ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

                  state = createState(Locale.ENGLISH);
                  break outer;
               default:
                  decoded[count++] = value;
                  if ((offset += chunk) < length) {
                     chunk = packed.charAt(offset);
                     continue outer;
                  }
                  packed = "";
                  length = "".length();
                  chunk = '\u0013';
                  offset = -1;
                  break;
            }
            seed = 30;
            offset++;
            piece = packed.substring(offset, offset + chunk);
            stage = 0;
         }
      }
   }

}
