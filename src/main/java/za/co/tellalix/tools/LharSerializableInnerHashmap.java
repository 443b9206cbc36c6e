package za.co.tellalix.tools;

import java.util.HashMap;

import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * A HashMap that JAXB can save as the value of another map: JAXB sees it as a bean whose entries
 * are its "map" property. Values may be LharSerializableInnerArrayLists.
 */
@XmlSeeAlso(LharSerializableInnerArrayList.class)
public class LharSerializableInnerHashmap<K, V> extends HashMap<K, V>
{
	public HashMap<K, V> getMap()
	{
		return this;
	}

	public void setMap(HashMap<K, V> map)
	{
		// JAXB hands back the map it got from getMap once it is filled.
		if (map != this)
		{
			clear();
			putAll(map);
		}
	}
}
