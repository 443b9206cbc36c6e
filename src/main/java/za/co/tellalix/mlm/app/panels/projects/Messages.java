/*
 * Looks up UI strings by key in this package's resource bundle, which is loaded once when the
 * class initializes. Each value's bytes are taken as ISO-8859-1 and decoded again as UTF-8. A
 * missing key, or a failed conversion, returns the key wrapped in exclamation marks.
 */
package za.co.tellalix.mlm.app.panels.projects;

import java.io.UnsupportedEncodingException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "za.co.tellalix.mlm.app.panels.projects.messages"; //$NON-NLS-1$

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
				s = new String(s.getBytes("ISO-8859-1"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return '!' + key + '!';
			}
			return s;
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

}
