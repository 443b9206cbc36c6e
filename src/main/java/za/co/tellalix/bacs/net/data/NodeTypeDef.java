/*
 * Holds a node type for JAXB XML binding: a required name and type code, an optional SDO list and
 * a wrapped list of SDO group definitions, with identity decided by the type code alone.
 */
package za.co.tellalix.bacs.net.data;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class NodeTypeDef
{

	@XmlElement(required = true)
    private String name;
	
	@XmlElement(required = true)
    private int typeCode;
	
	@XmlElement(name="sdo")
	private SdoList sdoList;
	
	@XmlElementWrapper(name="sdogroups")
	@XmlElement(name="sdogroup", required = true)
    private List<SdoGroupDef> sdoGroupDefList;
	
	/**
	 * The index becomes the type code; both lists stay null until set.
	 */
	public NodeTypeDef(String name, int index)
	{
		this.name = name;
		this.typeCode = index;
		this.sdoList = null;
		this.sdoGroupDefList = null;
	}
	
	public NodeTypeDef ()
	{
		//Dummy constructor for JAXB
	}

	/**
	 * Marked transient because the field already carries the XML mapping.
	 */
	@XmlTransient
	public SdoList getSdoList()
	{
		return sdoList;
	}
	
	public void setSdoList( SdoList sdoList )
	{
		this.sdoList = sdoList;
	}

	public String getName()
	{
		return name;
	}

	public int getTypeCode()
	{
		return typeCode;
	}
	
	public String toString()
	{
		return name + " [" + typeCode + "]"; 
	}

	@XmlTransient
	public List<SdoGroupDef> getSdoGroupDefList() {
		return sdoGroupDefList;
	}

	public void setSdoGroupDefList(List<SdoGroupDef> sdoGroupDefList) {
		this.sdoGroupDefList = sdoGroupDefList;
	}

	/**
	 * Equal type codes make two definitions equal whatever their names, matching hashCode, which
	 * returns the code.
	 */
	public boolean equals( Object obj )
	{
		boolean result = false;
		
		if ( obj instanceof NodeTypeDef )
		{
			NodeTypeDef nodeTypeDef = (NodeTypeDef) obj;
			
			if ( nodeTypeDef.typeCode == this.typeCode )
			{
				result = true;
			}
		}
		
		return result;
	}
	
	public int hashCode()
	{
		return typeCode;
	}
	
	/**
	 * Each SDO is copied and init(true) runs on the copy only; setSdoList must have supplied a
	 * list first.
	 */
	public SdoList getCopyOfSdoList()
	{
		SdoList copyOfSdoList = new SdoList();
		for ( int i = 0 ; i < sdoList.size() ; i++ )
		{
			Sdo curSdo = (Sdo) sdoList.get(i).copyOf();
			curSdo.init( true );
			copyOfSdoList.add( curSdo );
		}
		return copyOfSdoList;
	}
}
