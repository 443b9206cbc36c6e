/*
 * Looks up localized strings in the dialogs' resource bundle, which is loaded once at class
 * initialization. A missing key returns the key wrapped in exclamation marks, for example
 * "!About.0!".
 */
package za.co.tellalix.mlm.app.dialogs;

import java.io.UnsupportedEncodingException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "za.co.tellalix.mlm.app.dialogs.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			String s = RESOURCE_BUNDLE.getString(key);
			try {
				// Properties bundles are read as ISO-8859-1. Re-encoding those bytes and decoding
				// them as UTF-8 recovers text that was stored as UTF-8.
				return new String(s.getBytes("ISO-8859-1"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return '!' + key + '!';
			}
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
