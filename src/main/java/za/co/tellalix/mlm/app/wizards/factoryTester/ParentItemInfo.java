/*
 * Wraps one mutable ItemInfo reference.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester;

public class ParentItemInfo {
	/**
	 * Starts null, so readers must check before use.
	 */
	public ItemInfo parentItemInfo=null;

}
