/*
 * Looks up network-view strings from one resource bundle, loaded once when the class initialises.
 */
package za.co.tellalix.mlm.app.panels.networkview;

import java.io.UnsupportedEncodingException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "za.co.tellalix.mlm.app.panels.networkview.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = loadBundle();

	private Messages() {
	}

	private static ResourceBundle loadBundle() {
		return ResourceBundle.getBundle(BUNDLE_NAME);
	}

	/**
	 * Never throws for an unknown key: a key "title" missing from the bundle comes back as
	 * "!title!", which makes gaps visible on screen.
	 */
	public static String getString(String key) {
		try {
			String localString = RESOURCE_BUNDLE.getString(key);
			String retString = null;
			try {
				// bundle is read as ISO-8859-1; reinterpret the bytes as UTF-8
				retString = new String(localString.getBytes("ISO-8859-1"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				retString = '!' + key + '!';
			}
			return retString;
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
