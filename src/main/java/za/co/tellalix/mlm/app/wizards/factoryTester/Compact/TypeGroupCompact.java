/*
 * Keys type records by string, in a map that starts empty rather than null.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester.Compact;

import java.util.HashMap;

public class TypeGroupCompact {
	public HashMap<String,TypeCompact> types = new HashMap<String, TypeCompact>();

}
