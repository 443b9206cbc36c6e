/*
 * Keeps a type and a list of scaling cases selected by name: setEnableCase decides which cases are
 * enabled and getEnableCase returns the first enabled one. Names are compared with equals on each
 * stored case, so a stored case with a null name throws NullPointerException in get, setEnableCase
 * and containsCase.
 */
package za.co.tellalix.bacs.net.data;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;

public class UnitScaler
{
    public String type;
    
    @XmlElement(name = "case")
    public ArrayList<UnitScalerCase> cases = new ArrayList<UnitScalerCase>();
    
    public UnitScaler()
    {
        super();
    }
    
    public UnitScaler(String type)
    {
        super();
        this.type = type;
    }
    
    
    /**
     * Returns null when the list is empty or nothing is enabled.
     */
    public UnitScalerCase getEnableCase()
    {
        for(UnitScalerCase curUsc : cases)
        {
            if(curUsc.enabled)
            {
                return curUsc;
            }
        }
        return null;
    }
    
    public UnitScalerCase get(String name)
    {
        for(UnitScalerCase curUsc : cases)
        {
            if(curUsc.name.equals(name))
            {
                return curUsc;
            }
        }
        return null;
    }
    
    /**
     * Every case with a matching name is enabled, so duplicate names leave several enabled.
     * Example: for cases A and B and name C, both are disabled, then A is enabled again and false
     * returned; an empty list returns false with nothing enabled.
     */
    public boolean setEnableCase(String name)
    {
        boolean foundCaseToSet = false;
        
        for(UnitScalerCase curUsc : cases)
        {
            if(curUsc.name.equals(name))
            {
                curUsc.enabled = true;
                foundCaseToSet = true;
            }
            else
            {
                curUsc.enabled = false;
            }
        }
        
        if(!foundCaseToSet)
        {
            // requested case not found: all cases are disabled now, so enable the first
            for(UnitScalerCase curUsc : cases)
            {
                curUsc.enabled = true;
                break;
            }
        }
        return foundCaseToSet;
    }

    public boolean containsCase(UnitScalerCase usc)
    {
        for(UnitScalerCase curUsc : cases)
        {
            if(curUsc.name.equals(usc.name))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * tries to find latest unit scaler case in current unit scaler if not found the case is added to current 
     * (does not override enable flag)
     * @param latestUnitScaler
     */
    public void addNewCasesIfAvailable(UnitScaler latestUnitScaler)
    {
        // The incoming case objects themselves are appended, keeping their own enabled flag, so
        // after a merge more than one case can be enabled and getEnableCase returns the earliest;
        // a name repeated in the incoming list is added only once.
        for(UnitScalerCase curLatestUsc : latestUnitScaler.cases)
        {
            if(!containsCase(curLatestUsc ))
            {
                cases.add(curLatestUsc);
            }
        }
    }

    @Override
    public String toString()
    {
        String strEnabledCase = getEnableCase() != null ? getEnableCase().toString(): "not set";
        String str = String.format("Type=%s, enabledCase=%s, cases=%s", type, strEnabledCase, cases.toString());
        return str;
        
    }

}
