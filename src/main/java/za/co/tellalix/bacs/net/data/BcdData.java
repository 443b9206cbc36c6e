package za.co.tellalix.bacs.net.data;

import javax.xml.bind.annotation.XmlElement;

/**
 * 
 * BCD Data with a minimum and maximum range.
 * 
 */
public class BcdData extends Data<Long>
{
	@XmlElement(required=true)
	private int min;
	
	@XmlElement(required=true)
	private int max;
	
	/**
	 * @param value value
	 * @param min minimum range
	 * @param max maximum range
	 * @param formatString printing format
	 */
	public BcdData(Long value,  int min, int max, String formatString)
	{
		super(value);
		this.formatString=formatString;
		this.min=min;	
		this.max=max;
	}

	/**
	 * @param value value
	 * @param min minimum range
	 * @param max maximum range
	 */
	public BcdData(Long value,  int min, int max)
	{
		super(value);
		this.min=min;	
		this.max=max;
	}
	
	/**
	 * Construct a BcdData instance 
	 */
	public BcdData()
	{
		
	}	

	/**
	 * Sets the value to the integer representation of the decimal String passed in.
	 * 
	 * @param val decimal String
	 */
	@Override
	public void sextValue(String val)
	{	
		// A string that is not a decimal number throws NumberFormatException.
		sextValue(Long.parseLong(val));
	}
	
	/**
	 * @return the minimum value allowed for this BCD
	 */
	public int getMin()
	{
		return min;
	}
	
	/**
	 * @return the maximum value allowed for this BCD
	 */
	public int getMax()
	{
		return max;
	}

	/**
	 * This pads to an even digit count so each byte gets two digits, e.g. 12345 becomes "012345".
	 */
	public String getBcdStrValue()
	{
		String val;
		val = this.toString();
		if ((val.length() % 2) != 0)
		{
			val = "0"+val;
		}
		
		return val;
	}
	
	@Override
	public Data<Long> copyOf()
	{
		String cloneStr=formatString;
		String longStr = "" + gextValue();
		long l = Long.parseLong(longStr);
		// The copy goes through the decimal text, so it holds its own Long with the same min, max
		// and format.
		BcdData cloneBcdData = new BcdData(l, getMin(),getMax(), cloneStr);		
		return cloneBcdData;
	}

	@Override
	public void sextValue(Long intValue)
	{
		value = intValue;
		
	}
	
	@Override
	public String toString() 
	{ 
		String longStr = "" + gextValue();
		long l = Long.parseLong(longStr);
		return Long.toString(l);
	}



}
