/*
 * Looks up localized text by key in the messages resource bundle, re-decoding each value as UTF-8,
 * and returns the key wrapped in exclamation marks when it is missing, e.g. "!Program.1!".
 */
package za.co.tellalix.mlm.app;

import java.io.UnsupportedEncodingException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "za.co.tellalix.mlm.app.messages"; //$NON-NLS-1$

	/**
	 * Loaded once, at class initialization, for the default locale.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
	  try {
	    String localized = RESOURCE_BUNDLE.getString(key);	
      // the bundle is read as ISO-8859-1; reinterpret its bytes as UTF-8
	    try {
  		         
  	    byte[] bArr = localized.getBytes("ISO-8859-1");
  	    
        localized= new String(bArr, "UTF-8");
        
        return localized;

  		  } catch (UnsupportedEncodingException e) {
  		      e.printStackTrace();
  		      // The char '!' plus the key string concatenates, giving "!key!" rather than a
  		      // numeric sum.
  		      return '!' + key + '!';
  		  }
	    
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
