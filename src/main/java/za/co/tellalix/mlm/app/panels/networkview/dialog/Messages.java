/*
 * Looks up localized dialog strings from one resource bundle loaded when the class initialises.
 * getString returns the entry re-decoded as UTF-8, or the key wrapped in exclamation marks when
 * the key is missing or decoding fails.
 */
package za.co.tellalix.mlm.app.panels.networkview.dialog;

import java.io.UnsupportedEncodingException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
  private static final String BUNDLE_NAME = "za.co.tellalix.mlm.app.panels.networkview.dialog.messages"; //$NON-NLS-1$

  private static final ResourceBundle RESOURCE_BUNDLE = loadBundle();

  private Messages() {
  }

  private static ResourceBundle loadBundle() {
    return ResourceBundle.getBundle(BUNDLE_NAME);
  }

  public static String getString(String key) {
    try {
      String message = RESOURCE_BUNDLE.getString(key);
      try {
        // Re-read the ISO-8859-1 bundle text as UTF-8
        return new String (message.getBytes("ISO-8859-1"), "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
    } catch (UnsupportedEncodingException ex) {
        ex.printStackTrace();
    }
    
    return '!' + key + '!';  
    } catch (MissingResourceException e) {
      return '!' + key + '!';
    }
  }
}
