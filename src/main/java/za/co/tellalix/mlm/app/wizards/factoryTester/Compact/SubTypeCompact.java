/*
 * Keys field records and untyped extra parameters by string, and both maps start empty.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester.Compact;

import java.util.HashMap;

public class SubTypeCompact {
	public HashMap<String, FieldCompact> fields = new HashMap<String, FieldCompact>();
	public HashMap<String, Object> extraPars = new HashMap<String, Object>();

}
