/*
 * Looks up localized wizard strings from a resource bundle loaded once when the class initializes.
 * Each value is re-read as UTF-8 from its ISO-8859-1 bytes. An absent key yields the key framed in
 * exclamation marks, e.g. !SelectZones.0!.
 */
package za.co.tellalix.mlm.app.wizards;

import java.io.UnsupportedEncodingException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "za.co.tellalix.mlm.app.wizards.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			String s = RESOURCE_BUNDLE.getString(key);
			try {
				byte[] bt=s.getBytes("ISO-8859-1");
				return new String(bt,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return '!' + key + '!';
			}
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
