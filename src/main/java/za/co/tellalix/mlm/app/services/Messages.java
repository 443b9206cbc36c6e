/*
 * Looks up localized text by key in one resource bundle loaded when the class initialises, and
 * returns "!key!" instead of throwing for a missing key, e.g. "!Project.3!".
 */
package za.co.tellalix.mlm.app.services;

import java.io.UnsupportedEncodingException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
   private static final String BUNDLE_NAME = "za.co.tellalix.mlm.app.services.messages"; //$NON-NLS-1$

   private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

   private Messages() {
   }

   public static String getString(String key) {
      try {
         String result = RESOURCE_BUNDLE.getString(key);

         try {
            // Reads each char back as one ISO-8859-1 byte and decodes the bytes as UTF-8, so UTF-8
            // text that was read one byte per char becomes the intended characters.
            result = new String(result.getBytes("ISO-8859-1"),"UTF-8");
            return result;
         } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return '!' + key + '!';
         }
      } catch (MissingResourceException e) {
         return '!' + key + '!';
      }
   }
}
