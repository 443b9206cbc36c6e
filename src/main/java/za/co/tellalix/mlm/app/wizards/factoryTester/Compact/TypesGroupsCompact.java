/*
 * The root of a string-keyed tree of groups, types, subtypes and fields.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester.Compact;

import java.util.HashMap;

public class TypesGroupsCompact {
	public HashMap<String, TypeGroupCompact> typeGroups;
	/**
	 * Stays 0.0 unless it is assigned.
	 */
	public double version;

	public TypesGroupsCompact() {
		typeGroups = new HashMap<String, TypeGroupCompact>();
	}
}
