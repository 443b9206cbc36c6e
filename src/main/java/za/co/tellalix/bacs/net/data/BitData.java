package za.co.tellalix.bacs.net.data;

import javax.xml.bind.annotation.XmlElement;

/**
 * Holds the single or multiple bits data as well as a list of possible options which the bits can map to. 
 *
 */
public class BitData extends  Data<Integer>
{
	@XmlElement(required=true)
	private  int numofbits;

	@XmlElement(required=true)
	private String[] options;

	
	@XmlElement(required=true)
	private int defaultSelection;

	private static final String[] booleanOptions = { "0", "1" };
	private static final int SINGLE_BIT = 1;
	
	@XmlElement(required=true)
	// mask of number of bits, ie. 0xff for 8 bits
	private int mask;

	public BitData(int numofbits, int defaultSelection, String... options)
	{
		super(defaultSelection);	
		this.numofbits = numofbits;
		this.options = options;
		this.defaultSelection = defaultSelection;
		
		
		// This sets the lowest numofbits bits, e.g. 4 bits gives 0xf.
		mask=0;
		for (int i=0; i < numofbits; i++)
		{
			mask = mask << 1;
			mask = mask | 0x01;
		}
		
	}
	
	/**
	 * This constructor leaves options null and value unset. gextOptionValueStr copes with null
	 * options.
	 */
	public BitData(byte numofbits)
	{
		this.numofbits=numofbits;
		
		mask=0;
		for (int i=0; i < numofbits; i++)
		{
			mask = mask << 1;
			mask = mask | 0x01;
		}
		
	}

	/**
	 * Constructor used by JAXBFactory to construct from a marshalled state.
	 */
	public BitData()
	{	
		super();
	}
	
	public BitData(int defaultValue) 
	{
		this(1, defaultValue, booleanOptions);
	}

	public BitData(boolean defaultValue) 
	{
		this(1, booleanToInt(defaultValue), booleanOptions);
	}
	
	public static int booleanToInt(boolean b)
	{
		return b?1:0;
	}
	
	public static boolean intToBoolean(int i)
	{
		return i!=0;
	}
	
	public void setValue(Boolean value)
	{
		int i=0;
		if (value)
		{
			i=1;
		}
		sextValue(i);
	}

	public int getNumofbits()
	{
		return numofbits;
	}

	/**
	 * A Boolean is stored as 0 or 1. Anything else is matched by its string form against options,
	 * and no match leaves the value unchanged.
	 */
	public void sextValueWithOptionValue(Object dataValue)
	{
		if (dataValue instanceof Boolean)
		{
			setValue((Boolean)dataValue);
		}	
		else
		{
			String strVal="" + dataValue;
			sextValueWithOptionStr(strVal);
		}
	}
	
	public Object gextOptionValue()
	{		
		// A single bit returns a Boolean. Wider fields return an option string, or the plain
		// number when no option covers it.
		if (getNumofbits() == SINGLE_BIT)
		{
			if (gextValue()==1)
			{
				return true;
			}
			
			return false;
		}
		else
		{
			return gextOptionValueStr();
		}
	}

	/**
	 * Sets the value to the integer representation of the string value n decimal format passes in
	 * @param value
	 */
	@Override
	public void sextValue(String value)
	{
		
		sextValue(Integer.parseInt(value));
	}
	

	/**
	 * Loads the actual data with the index of the options list for the string value passed in.
	 * 
	 * If it is not part of the options list, the actual data is left unchanged.
	 * 
	 * @param optionValue
	 */
	private void sextValueWithOptionStr(String optionValue)
	{
		String[] optionList = this.getOptions();
		for (int i=0; i< optionList.length; i++)
		{
			String curOption = optionList[i];
			if (curOption.equals(optionValue))
			{
				sextValue(i);
				break;
			}
		}		
	}

	private String gextOptionValueStr()
	{
		if (options != null && gextValue() < options.length)
		{
			String opt = options[gextValue()];
			return opt;
		}
		return "" +gextValue();
	}

	public String[] getOptions()
	{
		return options;
	}

	public int getDefaultSelection()
	{
		return defaultSelection;
	}
	
	@Override
	public Data copyOf()
	{
		// The copy reuses the same options array, and its defaultSelection becomes the current
		// value.
		return new BitData(getNumofbits(), gextValue().intValue(), getOptions());
	}
	
	public int maskValue(int value)
	{
		int maskedValue = value & mask;
		
		return maskedValue;
	}
	
	/**
	 * Bits above numofbits are dropped, e.g. with 4 bits 0x1f is stored as 0xf.
	 */
	@Override
	public void sextValue(Integer intValue)
	{
		value = maskValue(intValue);
	}
	
	
	
	@Override
	public String toString()
	{
		return "" + gextOptionValue();
	}
	

}
