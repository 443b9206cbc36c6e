/*
 * Base for Data values that carry a unit string, a required XML element, returned by gextUnit.
 */
package za.co.tellalix.bacs.net.data;

import javax.xml.bind.annotation.XmlElement;

public abstract class UnitData<T> extends Data<T>
{
    @XmlElement(required = true)
    protected String unit;

    public UnitData(T value, String unit)
    {
        super(value);
        this.unit = unit;
    }

    public UnitData()
    {
    }

    public String gextUnit()
    {
        return unit;
    }

}
