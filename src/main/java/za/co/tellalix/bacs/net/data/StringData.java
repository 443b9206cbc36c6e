/*
 * Data<String> holding a text value together with min and max lengths and an optional format
 * string. The lengths are only stored and reported: sextValue assigns any value without checking
 * them. copyOf builds a new object with the same value, bounds and format.
 */
package za.co.tellalix.bacs.net.data;

import javax.xml.bind.annotation.XmlElement;

import za.co.tellalix.tools.LharLogger;

public class StringData extends Data<String>
{
    private static LharLogger logger = new LharLogger(StringData.class);

    /**
     * Marked required for JAXB XML binding; the annotation sits on the private field itself.
     */
    @XmlElement(required = true)
    private int minLength;

    @XmlElement(required = true)
    private int maxLength;


    public StringData(String value, int minLength, int maxLength, String formatString)
    {
        super(value);

        this.minLength = minLength;
        this.maxLength = maxLength;

        this.formatString = formatString;
    }

    public StringData()
    {

    }

    public StringData (String value, int minLength, int maxLength)
    {
        super(value);

        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    public int getMinLength()
    {
        return minLength;
    }

    public int getMaxLength()
    {
        return maxLength;
    }

    @Override
    public void sextValue(String value)
    {
        this.value = value;
    }

    @Override
    public Data<String> copyOf()
    {
        // The copy keeps formatString as it is, so an unset (null) formatString stays
        // null.
        String formatStr = this.formatString;

        return new StringData(gextValue(), this.getMinLength(), this.getMaxLength(), formatStr);
    }
}
