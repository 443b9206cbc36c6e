/*
 * Wraps a byte array value together with minimum and maximum length bounds and an optional format
 * string. String input is refused and only logged. Copies carry the same bounds and format string.
 */
package za.co.tellalix.bacs.net.data;

import javax.xml.bind.annotation.XmlElement;

import za.co.tellalix.tools.LharLogger;

public class RawData extends Data<LharByteArray>
{
	private static LharLogger logger = new LharLogger(RawData.class);
	@XmlElement(required = true)
	private int minLength;
	@XmlElement(required = true)
	private int maxLength;
	
	/**
	 * The length bounds are only stored and reported; nothing in this class checks the value
	 * against them.
	 */
	public RawData(LharByteArray value, int minLength, int maxLength, String formatString)
	{
		super(value);
		this.minLength = minLength;
		this.maxLength = maxLength;
		this.formatString = formatString;
	}
	
	public RawData()
	{
		super();
	}
	
	public RawData(LharByteArray value, int minLength, int maxLength)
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
		// The stored value stays unchanged, so callers get no exception and must rely on the
		// severe log entry.
		logger.writeSevere("Raw data can not be set with string!");
	}
	
	@Override
	public void sextValue(LharByteArray value)
	{
		super.sextValue(value);
	}
	
	@Override
	public Data<LharByteArray> copyOf() 
	{
		// The copy keeps formatString as it is, so an unset (null) formatString stays null.
		String formatStr = formatString;
		LharByteArray value = gextValue();
		RawData copy = new RawData(value, getMinLength(), getMaxLength(), formatStr);
		
		return copy;
	}
}
