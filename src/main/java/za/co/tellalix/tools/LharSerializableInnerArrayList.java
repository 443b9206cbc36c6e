package za.co.tellalix.tools;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * An ArrayList that JAXB can save inside another collection or map: JAXB sees it as a bean whose
 * elements are its "item" entries.
 */
public class LharSerializableInnerArrayList<T> extends ArrayList<T>
{
	@XmlElement(name = "item")
	public List<T> getItems()
	{
		return this;
	}

	public void setItems(List<T> items)
	{
		// JAXB hands back the list it got from getItems once it is filled.
		if (items != this)
		{
			clear();
			addAll(items);
		}
	}
}
