/*
 * Keeps a named, ordered list of Sdo references that may contain nulls. buildNullIndicationString
 * lists each entry's index, or null for a missing entry.
 */
package za.co.tellalix.bacs.net.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Holding a named list of SDO's
 *
 */
public class SdoGroup
{
	private String name;
	
	private List<Sdo> sdoList;
	
	public SdoGroup(String name)
	{
		this.name = name;
		sdoList = new ArrayList<Sdo>();
	}
	
	public List<Sdo> getSdoList()
	{
		return sdoList;
	}

	public void addSdo(Sdo sdo)
	{
		sdoList.add(sdo);
	}
	
	public String toString()
	{
		return name;
	}
	
	public String  buildNullIndicationString()
	{
		String str = "\"" + name + "\"";

		for (Sdo sdo : sdoList)
		{
			if (sdo != null)
			{
				str = new StringBuilder(str).append(", ").append(sdo.getIndex()).toString();
			}
			else
			{
				str = new StringBuilder(str).append(", null").toString();
			}
		}
		// Drops only the first comma, the one after the quoted name: "A" with indexes 3 and null
		// ends as "A" 3, null. A comma inside the name would be removed instead.
		str = str.replaceFirst(",", "");
		return str;
	}
}
