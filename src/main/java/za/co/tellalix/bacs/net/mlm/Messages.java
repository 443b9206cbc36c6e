/*
 * Looks up strings in the messages bundle, and marks keys that are absent instead of throwing.
 */
package za.co.tellalix.bacs.net.mlm;

import java.io.UnsupportedEncodingException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "za.co.tellalix.bacs.net.mlm.messages"; //$NON-NLS-1$

    /**
     * Loaded once at class initialization; if getBundle can't find the bundle it throws, and the
     * class fails to load.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
        	String value=RESOURCE_BUNDLE.getString(key);
        	try {
				// Turns each char back into one byte and decodes the bytes as UTF-8, recovering
				// text whose UTF-8 bytes were read one char per byte.
				return new String(value.getBytes("ISO-8859-1"),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return '!' + key + '!';
			}
            
        } catch (MissingResourceException e) {
            // A missing key such as title yields !title!.
            return '!' + key + '!';
        }
    }
}
