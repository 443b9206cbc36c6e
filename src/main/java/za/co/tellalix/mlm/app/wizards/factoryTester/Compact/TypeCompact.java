/*
 * Keys subtype records by string, in a map that starts empty rather than null.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester.Compact;

import java.util.HashMap;

public class TypeCompact {
	public HashMap<String, SubTypeCompact> subTypes = new HashMap<String, SubTypeCompact>();

}
