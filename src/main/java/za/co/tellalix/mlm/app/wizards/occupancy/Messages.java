/*
 * Looks up display text for the occupancy wizard in a resource bundle and re-decodes each value as
 * UTF-8. A key that cannot be found comes back as the key wrapped in exclamation marks, so the
 * caller never gets an exception.
 */
package za.co.tellalix.mlm.app.wizards.occupancy;

import java.io.UnsupportedEncodingException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "za.co.tellalix.mlm.app.wizards.occupancy.messages"; //$NON-NLS-1$

	/**
	 * Loaded once when the class initialises; if the bundle is absent, getBundle throws at that
	 * point.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = loadBundle();

	private Messages() {
	}

	private static ResourceBundle loadBundle() {
		return ResourceBundle.getBundle(BUNDLE_NAME);
	}

	public static String getString(String key) {
		try {
			
			String s = RESOURCE_BUNDLE.getString(key);
			try {
				// Turns the characters back into their Latin-1 bytes and reads those bytes as
				// UTF-8, so UTF-8 text stored in the bundle displays correctly.
				s = new String(s.getBytes("ISO-8859-1"), "UTF-8");
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
				return '!' + key + '!';
			}
			
			return s;
		} catch (MissingResourceException e) {
			// For example, an unknown key "X" yields "!X!".
			return '!' + key + '!';
		}
	}
}
