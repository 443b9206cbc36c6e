/*
 * Looks up the firmware-upgrade dialogs' localized strings from one resource bundle, returning
 * "!key!" when a key is missing or cannot be re-decoded.
 */
package za.co.tellalix.mlm.app.dialogs.firmwareUpgrade;

import java.io.UnsupportedEncodingException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "za.co.tellalix.mlm.app.dialogs.firmwareUpgrade.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			String ret = RESOURCE_BUNDLE.getString(key);
			try {
				// Re-encodes the text to ISO-8859-1 bytes and decodes them as UTF-8, restoring
				// UTF-8 text that was read one byte per character.
				String outString = new String(ret.getBytes("ISO-8859-1"), "UTF-8");
				return outString;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return '!' + key + '!';

		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
