/*
 * Pairs a getter and setter for the currently selected TestDescriptor.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester;

public interface SelectedTestGetter
{
	public TestDescriptor getSelectedTest();
	public void setSelectedTest(TestDescriptor test);
}
