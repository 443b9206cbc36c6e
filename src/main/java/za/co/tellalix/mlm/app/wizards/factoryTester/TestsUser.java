/*
 * A JAXB root that holds the user designed test descriptors. clone returns a copy with a new list
 * of individually cloned descriptors, so the copy shares neither the list nor its entries.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TestsUser implements Cloneable
{

	public ArrayList<TestDescriptor> list = new ArrayList<TestDescriptor>();

	public TestsUser clone()
	{
		TestsUser clone = null;
		try
		{
			clone = (TestsUser) super.clone();

			clone.list = new ArrayList<TestDescriptor>();
			for (TestDescriptor descriptor : list)
			{
				clone.list.add(descriptor.clone());
			}
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		return clone;
	}
}
