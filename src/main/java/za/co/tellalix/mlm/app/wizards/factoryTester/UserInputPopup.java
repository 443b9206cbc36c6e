/*
 * A JAXB bean for a prompt: question text, a default value or linked default field, the field the
 * answer links to, how long the answer is retained, and a display delay. toString shows the linked
 * field name, or "empty" when none is set. clone is Object's field-by-field copy.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlRootElement;

import za.co.tellalix.tools.LharCloneable;

@XmlRootElement
public class UserInputPopup<T> implements LharCloneable, Cloneable
{
	public String popupQuestion = "";
	public String defaultValue = "";
	public String defaultValueFieldToLinkTo = "";

	public String fieldToLinkTo = "";
	public Persist retain = Persist.Never;
	public int displayAfterSeconds = 0;

	public UserInputPopup()
	{

	}

	@Override
	public String toString()
	{
		if(!fieldToLinkTo.equals(""))
		{
			return fieldToLinkTo;
		}
		return "empty";
	}

	public <T> Object createNew(T type, boolean showDialog)
	{
		return new UserInputPopup<T>();
	}

	@Override
	public Object clone()
	{
		Object clone = null;
		try
		{
			clone = super.clone();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return clone;
	}

	/**
	 * TestVerify allows a value other than Never only on fields of type User.
	 */
	public enum Persist
	{
		Never, DuringTest, Forever
	};

	public void afterUnmarshal(Unmarshaller u, Object parent)
	{
	}
}
