package za.co.tellalix.bacs.net.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A named, ordered list of Sdos whose name is also its toString text; entries can be null when
 * added by SdoHelper.createSdoGroupList.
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
	
	public List<Sdo> getSdoList() {
		return sdoList;
	}
	
	public void addSdo(Sdo sdo)
	{
		sdoList.add(sdo);
	}
	
	@Override
	public String toString() {
		return name;
	}

}
