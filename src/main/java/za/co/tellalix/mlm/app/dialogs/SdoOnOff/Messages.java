/*
 * Looks up this package's localized dialog strings. Each bundle value has its bytes taken as
 * ISO-8859-1 and decoded as UTF-8, which recovers UTF-8 text read as ISO-8859-1. A missing key, or
 * a failed decode, returns the key wrapped in exclamation marks, such as "!Configure.0!".
 */
package za.co.tellalix.mlm.app.dialogs.SdoOnOff;

import java.io.UnsupportedEncodingException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "za.co.tellalix.mlm.app.dialogs.SdoOnOff.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = loadBundle();

	private static ResourceBundle loadBundle() {
		return ResourceBundle.getBundle(BUNDLE_NAME);
	}

	private Messages() {
	}

	public static String getString(String key) {
		String string = null;

		try {

			string = RESOURCE_BUNDLE.getString(key);
			try {
				return new String(string.getBytes("ISO-8859-1"), "UTF-8");
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}

		return '!' + key + '!';
	}
}
