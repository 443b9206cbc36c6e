/*
 * Describes one named scaling option with scale, offset, resolution, unit, an enabled flag and
 * optional named subcases; the constructor sets only name, scale, offset and unit, leaving the
 * rest false, 0 or null.
 */
package za.co.tellalix.bacs.net.data;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;

public class UnitScalerCase
{
    public String name;
    public boolean enabled;
    public double scale;
    public int  offset;
    public double resolution;
    public String unit;
    
    // optional, may be null
    @XmlElement(name = "subCase")
    public ArrayList<UnitScalerSubCase> subCases;
    
    public UnitScalerCase()
    {
        super();
    }
    
    public UnitScalerCase(String name, double scale, int offset, String unit)
    {
        super();
        this.name = name;
        this.scale = scale;
        this.offset = offset;
        this.unit = unit;
    }
    
    /**
     * Returns null both when subCases is null and when no name matches; a subcase with a null name
     * throws NullPointerException.
     */
    public UnitScalerSubCase getSubCase(String name)
    {
        if(subCases != null)
        {
            for(UnitScalerSubCase curUssc : subCases)
            {
                if(curUssc.name.equals(name))
                {
                    return curUssc;
                }
            }
        }
        return null;
    }
    
    @Override
    public String toString()
    {
        // A null list adds nothing, but an empty one still appends ", subcase=[]", because its
        // text is "[]", not "".
        String subcases = subCases != null ? subCases.toString() : "";
        subcases = subcases.equals("") ? subcases : ", subcase=" + subcases;
        
        String str = String.format("[name=%s, enabled=%s, scale=%s, offset=%s, resolution=%s, unit=%s]",
                name, enabled + "", scale + "", offset + "", resolution + "", unit);

        str += subcases;
        
        return str;
    }
}
