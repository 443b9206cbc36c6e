/*
 * Encodes and decodes a RealData value as a 1-, 2- or 4-byte integer, using the coding in the
 * class comment. Decoded values are stored raw through sextRawValue, and encode reads the raw
 * value. So the unit scaler conversion of RealData applies only when the value is read or set in
 * display units. copyOf pushes this field's unitScaleType and unitScaleSubType into the copied
 * RealData.
 */
package za.co.tellalix.bacs.net.data;

import java.nio.ByteBuffer;

import javax.xml.bind.annotation.XmlElement;

import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharUnit;

/**
 * Real data coding: 
 * value = raw value / codingScale + codingOffset
 *
 */
public class RealField extends DataField<RealField, RealData>
{
	private static LharLogger logger = new LharLogger(RealField.class);
	@XmlElement(required = true)
	private double codingScale;
	@XmlElement(required = true)
	private int codingOffset;
	@XmlElement(required = true)
	protected String unitScaleType;
	@XmlElement(required = true)
	protected String unitScaleSubType;
	
	
	public RealField(String description, int offset, int size, boolean readOnly, double codingScale, int codingOffset, String unitScaleType, String unitScaleSubType, RealData value)
	{
		super(description, offset, size, readOnly, value);
		this.codingScale = codingScale;
		this.codingOffset = codingOffset;
		this.unitScaleType = unitScaleType;
		this.unitScaleSubType = unitScaleSubType;
	}
	
	private RealField()
	{
		super();
	}
	
	public int getCodingOffset()
	{
		return codingOffset;
	}
	
	@Override
	public RealField copyOf()
	{
		RealData realData = (RealData) getData().copyOf();
		realData.unitScaleType = this.getUnitScaleType();
		realData.unitScaleSubType = this.getUnitScaleSubType();
		RealField realField = new RealField(getDescription(), getOffset(), getSize(), isReadOnly(), getCodingScale(), getCodingOffset(), getUnitScaleType(), getUnitScaleSubType(), realData);
		return realField;
	}	

	private double convertValue( String unitScaleType, String unitScaleSubType, double tempDegCel)
	{
		if (unitScaleType != null)
		{
			int offset = SdoHelper.getMlmDataDescription().dataConversions.getEnabledUnitScalerCaseOffset(unitScaleType, unitScaleSubType);
			double resolution = SdoHelper.getMlmDataDescription().dataConversions.getEnabledUnitScalerCaseResolution(unitScaleType, unitScaleSubType);
			double scale = SdoHelper.getMlmDataDescription().dataConversions.getEnabledUnitScalerCaseScale(unitScaleType);
			double convertedValue = tempDegCel * scale + offset;
			if (resolution == 1)
			{
				convertedValue = Math.round(convertedValue);
			}
			else if (resolution == 0.5)
			{
				convertedValue = LharUnit.roundFahrenheit0_5(convertedValue);
			}
			else if(resolution == 0.1)
			{
				convertedValue = LharUnit.round0Point1(convertedValue);
			}
			else
			{
				//Do nothing 
			}
			return convertedValue;
		}
		else
		{
			return tempDegCel;
		}
	}
	
	@Override
	public void encode(ByteBuffer buffer) 
	{
		// Example: raw 21.5 with codingOffset 0 and codingScale 10 gives 215. Size 1 writes
		// (byte)215, which decode restores to 215 only when min is not negative. Writes go to the
		// current position, so field order matters.
		double d = (getData().gextValueRaw() - getCodingOffset()) * getCodingScale();
		// Rounding before the cast keeps values such as 214.9999 from truncating to 214.
		d = Math.round(d);
		switch (getSize()) 
		{
		case 1 : buffer.put((byte) d); break;
		case 2 : buffer.putShort((short) d); break;
		case 4 : buffer.putInt((int) d); break;
		// Only sizes 1, 2 and 4 are coded; any other size fails on both encode and decode.
		default: throw new IllegalStateException("Invalid size: " + getSize());
		}
	}
	
	@Override
	public void decode(ByteBuffer buffer) 
	{
		int i;
		switch (getSize()) 
		{
		case 1 : 
			i = buffer.get(getOffset());
			// A negative min marks the field as signed. Otherwise the sign-extended byte is masked
			// back to 0..255, so 0xD7 decodes as 215 instead of -41.
			if (!(getData().getMin() < 0)) 
			{
				i &= 0xFF;
			}
			decodeFromInt(i);
			break;
		case 2 : 
			i = buffer.getShort(getOffset());
			if (!(getData().getMin() < 0)) 
			{
				i &= 0xFFFF;
			}
			decodeFromInt(i);
			break;
		case 4 : 
			// Four-byte values are always read as a signed int. The absolute gets used here leave
			// the buffer position unchanged.
			i = buffer.getInt(getOffset());
			decodeFromInt(i);
			break;
		default: throw new IllegalStateException("Invalid size: " + getSize());
		}
		
	}
	
	public double getRealValue()
	{
		return getData().gextValue();
	}
	
	private void decodeFromInt(int intValue)
	{
		// An int divided by a double gives no integer division. For example, 215 with codingScale
		// 10 and codingOffset 5 gives 26.5. A codingScale of 0 yields infinity or NaN instead of
		// an exception.
		double decoded = (intValue / codingScale + codingOffset);
		getData().sextRawValue(decoded);
	}
	
	/**
	 * Unlike encode, this truncates toward zero: 21.57 with offset 0 and scale 10 gives 215.7,
	 * then 215.
	 */
	public int encodeFromDouble(double val)
	{
		double d = val - codingOffset;
		d = d * codingScale;
		return (int) d;
	}

	public double getCodingScale() 
	{
		return codingScale;
	}
	
	/**
	 * The argument is a display-unit value, which RealData reverts before storing.
	 */
	public void setDoubleValue(double doubleValue)
	{
		getData().sextValue(doubleValue);
	}
	
	public String getUnitScaleType()
	{
		return unitScaleType;
	}
	
	public String getUnitScaleSubType()
	{
		return unitScaleSubType;
	}


	/**
	 * Changes the coding for later encode and decode calls only; the stored raw value is kept.
	 */
	public void sextCodingScale(double codingScale) 
	{
		this.codingScale = codingScale;
	}

	public void sextCodingOffset(int codingOffset) 
	{
		this.codingOffset = codingOffset;
	}
}
