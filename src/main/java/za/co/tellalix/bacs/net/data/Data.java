/*
 * Holds one typed value plus an optional format string for a data field, and leaves parsing from
 * text and copying to subclasses. updateValue takes its value from a copy of the other data.
 */
package za.co.tellalix.bacs.net.data;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;

@XmlSeeAlso({ BcdData.class, BitData.class, ListIntData.class, StringData.class, TimeData.class, IntData.class, RealData.class, RawData.class, LharByteArray.class})
public abstract class Data <T>
{
	@XmlElement(required=true)
	protected String formatString;

	@XmlElement(required=true)
	protected T value;
	
	public Data()
	{
		
	}
	
	public Data(T value)
	{
		this.value=value;
	}

	public T gextValue()
	{
		return value;
	}
	
	// The flag is not used here; the stored value is returned unchanged.
	public T gextValue(boolean convert)
	{
		return value;
	}

	protected void sextValue(T value)
	{
		this.value = value;
	}
	
	public void updateValue(Data<T> data)
	{
		// Reading through copyOf means the value comes from a fresh copy made by the subclass.
		this.value=data.copyOf().gextValue(false);
	}

	public abstract void sextValue(String val);
		
	public abstract Data<T> copyOf();
	
	@Override
	public String toString() 
	{ 
		// A null value makes this throw NullPointerException.
		return value.toString();
		
	}

	public String getFormatString()
	{
		return formatString;
	}

}
