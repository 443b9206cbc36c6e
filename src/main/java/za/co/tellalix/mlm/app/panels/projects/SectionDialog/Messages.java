/*
 * Looks up display strings in the SectionDialog messages resource bundle, loaded once when the
 * class initialises. A missing key gives the key wrapped in exclamation marks, such as "!title!",
 * so the gap shows in the interface instead of throwing.
 */
package za.co.tellalix.mlm.app.panels.projects.SectionDialog;

import java.io.UnsupportedEncodingException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
  private static final String BUNDLE_NAME = "za.co.tellalix.mlm.app.panels.projects.SectionDialog.messages";

  private static final ResourceBundle RESOURCE_BUNDLE = loadBundle();

  private Messages() {}

  private static ResourceBundle loadBundle() {
    return ResourceBundle.getBundle(BUNDLE_NAME);
  }

  public static String getString(String key) {
    try {
      String value = RESOURCE_BUNDLE.getString(key);
      try {
        // Turns the string back into its ISO-8859-1 bytes and decodes those bytes as UTF-8, which
        // recovers UTF-8 text that was read one byte per character.
        return new String(value.getBytes("ISO-8859-1"), "UTF-8");
      }
      catch (UnsupportedEncodingException e) {
        e.printStackTrace();
        return '!' + key + '!';
      }
    }
    catch (MissingResourceException e) {
      return '!' + key + '!';
    }
  }
}
