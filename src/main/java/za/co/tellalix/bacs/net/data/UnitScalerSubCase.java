/*
 * Holds one named subcase's offset and resolution, which toString prints with its name.
 */
package za.co.tellalix.bacs.net.data;

public class UnitScalerSubCase
{
    public String name;
    public int  offset;
    public double resolution;
    
    @Override
    public String toString()
    {
        String str = String.format("name=%s, offset=%s, resolution=%s",
                name, offset + "", resolution + "");
        
        return str;
    }
}
