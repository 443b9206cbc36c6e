/*
 * Declares one method that reports the currently selected NodeSubType.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester;

public interface SelectedNodeSubTypeGetter 
{
	public NodeSubType getSelectedNodeSubType();
}
