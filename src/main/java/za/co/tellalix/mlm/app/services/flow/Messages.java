/*
 * Looks up localized strings for the flow services in one resource bundle, which is loaded once
 * when the class is first initialised.
 */
package za.co.tellalix.mlm.app.services.flow;

import java.io.UnsupportedEncodingException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "za.co.tellalix.mlm.app.services.flow.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			String ret = RESOURCE_BUNDLE.getString(key);
			try {
				// Takes the stored characters' ISO-8859-1 bytes and decodes them again as UTF-8,
				// so that UTF-8 text kept in the bundle comes back as the intended characters.
				return new String(ret.getBytes("ISO-8859-1"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The same fallback as a missing key, so callers get for example "!XlsFile.30!"
			// instead of an exception.
			return '!' + key + '!';
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
