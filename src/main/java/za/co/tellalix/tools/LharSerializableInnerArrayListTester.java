/*
 * Saves a small sample object to trash.xml in the working directory to show how a list of
 * LharSerializableInnerArrayList items marshals. The sample holds one inner list with one string.
 * Errors are only printed. @XmlRootElement lets JAXB write the object as the document root.
 */
package za.co.tellalix.tools;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class LharSerializableInnerArrayListTester
{
	public ArrayList<LharSerializableInnerArrayList<String>> dd = new ArrayList<LharSerializableInnerArrayList<String>>();

	public static void main(String[] args)
	{
		LharSerializableInnerArrayListTester tester = new LharSerializableInnerArrayListTester();
		tester.save();
	}

	public void save()
	{
		LharSerializableInnerArrayList<String> innerList = new LharSerializableInnerArrayList<String>();
		innerList.add("dkdkdk");
		dd.add(innerList);
		try
		{
			LharXmlSerializer.save("trash.xml", this);
		}
		catch (JAXBException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
