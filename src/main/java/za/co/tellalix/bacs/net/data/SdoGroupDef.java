/*
 * Pairs a group name with the Sdo indexes that belong to it. The array is kept by reference, and
 * the private no-argument constructor gives JAXB what it needs to unmarshal.
 */
package za.co.tellalix.bacs.net.data;

import javax.xml.bind.annotation.XmlElement;

public class SdoGroupDef
{
	@XmlElement(required = true)
	private String name;
	@XmlElement(required = true)
	private int[] sdoIndexList;
	
	@SuppressWarnings("unused")
	private SdoGroupDef()
	{
		super();
	}
	
	public SdoGroupDef(String name, int[] sdoIndexList)
	{
		super();
		this.name = name;
		this.sdoIndexList = sdoIndexList;
	}

	public String getName()
	{
		return name;
	}
	
	public int[] getSdoIndexList()
	{
		return sdoIndexList;
	}
}
