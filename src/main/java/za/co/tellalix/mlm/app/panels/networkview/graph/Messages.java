/*
 * Static lookup of localised strings from the package's messages bundle, which is loaded once when
 * the class initialises.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.io.UnsupportedEncodingException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "za.co.tellalix.mlm.app.panels.networkview.graph.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    /**
     * Takes the bundle value's ISO-8859-1 bytes and re-reads them as UTF-8, so text stored as
     * UTF-8 in the bundle file comes out intact. A missing key or a failed conversion returns the
     * key wrapped in exclamation marks, for example "!title!".
     */
    public static String getString(String key) {
        try {
            final String string = RESOURCE_BUNDLE.getString(key);
            try {
				return new String(string.getBytes("ISO-8859-1"),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
            return '!' + key + '!';
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
