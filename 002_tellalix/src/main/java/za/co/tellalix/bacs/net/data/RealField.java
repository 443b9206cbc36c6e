/*
 * Codes a RealData value to and from one, two or four bytes of a ByteBuffer. encode takes the raw
 * value, subtracts codingOffset, multiplies by codingScale, rounds, and writes the result at the
 * buffer's current position. decode reads at the field's own offset, widens to int, divides by
 * codingScale and adds codingOffset, then stores the result as the raw value. The scale type pair
 * is kept on the field and set on the data when the field is copied.
 */
package za.co.tellalix.bacs.net.data;

import java.nio.ByteBuffer;

import javax.xml.bind.annotation.XmlElement;

import za.co.tellalix.tools.LharUnit;

/**
 * Field holding a real number, scaled and offset when coded to and from bytes.
 */
public class RealField extends DataField<RealField, RealData>
{		
	@XmlElement(required = true)
	private double codingScale;
	@XmlElement(required = true)
	private int codingOffset;
	@XmlElement(required = true)
	protected String unitScaleType;
	@XmlElement(required = true)
	protected String unitScaleSubType;
	
	public RealField(String description, int offset, int size, boolean readOnly, double codingScale, 
			int codingOffset, String unitScaleType, String unitScaleSubType, RealData value)
	{
		super(description, offset, size, readOnly, value);
		this.codingScale = codingScale;
		this.codingOffset = codingOffset;
		this.unitScaleType = unitScaleType;
		this.unitScaleSubType = unitScaleSubType;
	}
	
	private RealField() {
		
	}

	public int getCodingOffset() {
		return codingOffset;
	}
	
	@Override
	public RealField copyOf()
	{
		// RealData.copyOf does not carry the scale type, so it is set on the copied data here;
		// without it the copy would return unconverted values.
		RealData realData = (RealData) getData().copyOf();
		realData.unitScaleType = getUnitScaleType();
		realData.unitScaleSubType = getUnitScaleSubType();
		RealField realField = new RealField(getDescription(), getOffset(), getSize(), 
				isReadOnly(), getCodingScale(), getCodingOffset(), getUnitScaleType(), getUnitScaleSubType(),
				realData);
		return realField;
	}
	private double convertValue(String unitScaleType, String unitScaleSubType, double tempDegCel)
	{
		if(unitScaleType != null)
		{
			int offset = SdoHelper.mlmDataDescription.dataConversions.getEnabledUnitScalerCaseOffset(unitScaleType, unitScaleSubType);
			double resolution = SdoHelper.mlmDataDescription.dataConversions.getEnabledUnitScalerCaseResolution(unitScaleType, unitScaleSubType);
			double scale = SdoHelper.mlmDataDescription.dataConversions.getEnabledUnitScalerCaseScale(unitScaleType);
			double convertedValue = tempDegCel * scale + offset;
			if(resolution == 1.0)
				convertedValue = Math.round(convertedValue);
			else if(resolution == 0.5)
				convertedValue = LharUnit.roundFahrenheit0_5(convertedValue);
			else if(resolution == 0.1)
				convertedValue = LharUnit.round0Point1(convertedValue);
			return convertedValue;
		}
		else
			return tempDegCel;
	}
	/**
	 * Encodes real fields to byte buffer.
	 */
	
	@Override
	public void encode(ByteBuffer buffer)
	{
		// Uses the raw value, so display conversion never reaches the bytes. Example: raw 21.5,
		// codingOffset 0 and codingScale 10 give 215.
		double scaledValue = (getData().gextValueRaw() - getCodingOffset()) * getCodingScale();
		scaledValue = Math.round(scaledValue);
		switch(getSize())
		{
		case 1:
			// The cast keeps only the low byte, so 215 is written as 0xD7; decode gets 215 back
			// only when the data's min is not negative.
			buffer.put((byte) scaledValue);
			break;
		case 2:
			buffer.putShort((short) scaledValue);
			break;
		case 4:
			buffer.putInt((int) scaledValue);
			break;
		default: 
			// Only sizes 1, 2 and 4 can be coded.
			throw new IllegalStateException("Invalid size: " + getSize()); 
		}
	}
	
	/**
	 * Decodes real fields from byte buffer.
	 */
	@Override
	public void decode(ByteBuffer buffer) {
		switch(getSize())
		{
		case 1:
			// This is an absolute get, so the buffer position does not move, unlike the relative
			// puts in encode.
			int i = buffer.get(getOffset());
			// Signedness follows the data's minimum. With a min of zero or above, the byte is
			// masked to the range 0 to 255; otherwise it stays sign-extended, so 0xD7 reads as
			// -41.
			if(!(getData().getMin() < 0)) //not signed
				i &= 0xff;
			decodeFromInt(i);
			break;
		case 2:
			i = buffer.getShort(getOffset());
			if(!(getData().getMin() < 0)) //not signed
				i &= 0xffff;
			decodeFromInt(i);
			break;
		case 4:
			// Four-byte values are always read signed; min is not consulted.
			i = buffer.getInt(getOffset());
			decodeFromInt(i);
			break;
		default: 
			throw new IllegalStateException("Invalid size: " + getSize()); 
		}
		
	}
	
	public double getRealValue()
	{
		return getData().gextValue();
	}
	
	private void decodeFromInt(int intValue)
	{
		// This is the inverse of encode: 215 / 10 + 0 gives 21.5 back.
		double rawValue = (double)intValue / codingScale + codingOffset;
		getData().sextRawValue(rawValue);
	}

	public double getCodingScale() {
		return codingScale;
	}
	
	public void setDoubleValue(double doubleValue)
	{
		// Takes a converted value; RealData.sextValue reverts it before storing.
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
}
