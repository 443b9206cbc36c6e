/*
 * ItemInfo is the base of a named tree of test items. Subclasses supply a header text and their
 * children through getItems, where null marks a leaf. Two static helpers convert between an item
 * and a slash-separated path of names. getPathToItemInfo builds the path to an item by identity
 * search from a root. getItemInfoFromPath walks a path down from a root and sets each visited
 * child's parentItemInfo along the way.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

import za.co.tellalix.tools.Ref;

public abstract class ItemInfo  
{
    public abstract String getHeaderText();
    public abstract ArrayList<ItemInfo> getItems();
    public abstract String toString();
    public String toDetailString()
    {
    	return toString();
    }

	@XmlTransient
    public ItemInfo parentItemInfo = null;
    public String name = null; 
    @XmlElement(name="SupportedDiffuserTypes")
    public ArrayList<Integer> supportedDiffuserTypes = new ArrayList<Integer>();
    
    /**
     * Uses Object.toString, giving the class name and hash code, so it identifies the instance
     * whatever subclasses return from toString.
     */
    public String toRefNumberString()
    {
    	return super.toString();
    }
    
    /**
     * Children are matched by identity and the path is built in fullPath, which should start as
     * "". Example: root R, child A, grandchild B gives "/A/B", because the inner call appends "/B"
     * and the outer prepends "/A". The root's own name appears only when the root itself is the
     * match.
     */
    public static boolean getPathToItemInfo(ItemInfo parentItemInfo, ItemInfo itemInfoMatch, Ref<String> fullPath)
    {
    	if(parentItemInfo == itemInfoMatch)
    	{
    		String txt = "";
    		if(itemInfoMatch.name != null) txt = itemInfoMatch.name;
    		fullPath.set(fullPath.get() + "/" + txt);
			return true;
    	}
    	else
    	{
    		//recurse:
        	if(parentItemInfo.getItems() != null)
        	{
	        	for (ItemInfo item : parentItemInfo.getItems()) 
				{
	        		if(item == itemInfoMatch)
	        		{
	        			fullPath.set(fullPath.get() + "/" + item.name);
	        			return true;

	        		}
	        		if(getPathToItemInfo(item, itemInfoMatch, fullPath))
	        		{
        				fullPath.set("/" + item.name + fullPath.get());
	        			return true;
	        		}
				}
        	}
    	}
    	return false;
    }
    
    /**
     * Called for the top item, and then executes recursively
     * @param itemInfoParent
     * @param fullPath - begins with /
     * @param arrayItterator - index of the current path part
     */
    public static ItemInfo getItemInfoFromPath(ItemInfo itemInfoParent, String fullPath, int arrayItterator)
    {
    	if(fullPath == null) return null;
    	if(fullPath.equals("/")) return itemInfoParent;
    	
    	
    	String[] split = fullPath.split("/");
    	// The leading slash yields an empty first element, hence the +1 offset into split.
    	String lookFor = split[arrayItterator + 1];
    	if(lookFor.equals(itemInfoParent.name) && arrayItterator == split.length - 1) return itemInfoParent;

    	if(itemInfoParent.getItems() != null)
        	for (ItemInfo item : itemInfoParent.getItems()) 
			{
        		// Parent links are set during the walk for every child checked, even ones that
        		// don't match.
        		item.parentItemInfo = itemInfoParent;
				if(lookFor.equals(item.name))
				{
					if(arrayItterator == split.length - 2)
						return item;
					else
					{
						ItemInfo result = getItemInfoFromPath(item, fullPath, arrayItterator + 1);
						if(result != null) return result;
					}
				}
			}
    	return null;
    }
}
