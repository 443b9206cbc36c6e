/*
 * Holds a double in raw units and presents it in a display unit. When unitScaleType is set, reads
 * pass the raw value through the scale and offset of the enabled unit scaler case, then round to
 * that case's resolution. Writes apply the inverse before storing. Without unitScaleType, values
 * pass through unchanged. The min and max bounds are kept raw and converted only on request.
 */
package za.co.tellalix.bacs.net.data;

import javax.xml.bind.annotation.XmlElement;

import za.co.tellalix.tools.LharUnit;

public class RealData extends UnitData<Double>
{
	@XmlElement(required = true)
	private double min;
	@XmlElement(required = true)
	private double max;
	@XmlElement(required = true)
	protected String unitScaleType;
	@XmlElement(required = true)
	protected String unitScaleSubType;
	
	public RealData(double value, double min, double max, double resolution, String unit)
	{
		super(value, unit);
		this.min = min;
		this.max = max;
	}
	
	public RealData()
	{
		super();
	}
	
	public double getMin()
	{
		return min;
	}
	
	public double getMax()
	{
		return max;
	}
	
	public double getMinConverted()
	{
		double convertedValue = convertValue(min);
		return convertedValue;
	}
	
	public double getMaxConverted()
	{
		double convertedValue = convertValue(max);
		return convertedValue;
	}

	/**
	 * Example: a case with scale 2, offset 10 and resolution 1 turns raw 21.3 into 21.3*2+10 =
	 * 52.6, which Math.round makes 53. Resolution is compared exactly, so any value other than 1,
	 * 0.5 or 0.1 leaves the result unrounded.
	 */
	private double convertValue(double unconvertedValue)
	{
		if (unitScaleType != null)
		{
			double temp = -1;
			try
			{
				int offset = SdoHelper.getMlmDataDescription().dataConversions.getEnabledUnitScalerCaseOffset(unitScaleType, unitScaleSubType);
				double resolution = SdoHelper.getMlmDataDescription().dataConversions.getEnabledUnitScalerCaseResolution(unitScaleType, unitScaleSubType);
				double scale = SdoHelper.getMlmDataDescription().dataConversions.getEnabledUnitScalerCaseScale(unitScaleType);
				temp = unconvertedValue * scale + offset;
				if (resolution == 1)
				{
					temp = Math.round(temp);
				}
				else if (resolution == 0.5)
				{
					temp = LharUnit.roundFahrenheit0_5(temp);
				}
				else if(resolution == 0.1)
				{
					temp = LharUnit.round0Point1(temp);
				}
				else
				{
					//Do nothing 
				}
			}
			catch (Exception e)
			{
				// Any exception in the lookup is passed on to the caller, as in revertValue.
				e.printStackTrace();
				throw new IllegalStateException("Unit conversion lookup failed", e);
			}
			return temp;
		}
		return unconvertedValue;
	}

	private double revertValue(double converted)
	{
		if (unitScaleType != null)
		{
			int offset = SdoHelper.getMlmDataDescription().dataConversions.getEnabledUnitScalerCaseOffset(unitScaleType, unitScaleSubType);
			double resolution = SdoHelper.getMlmDataDescription().dataConversions.getEnabledUnitScalerCaseResolution(unitScaleType, unitScaleSubType);
			double scale = SdoHelper.getMlmDataDescription().dataConversions.getEnabledUnitScalerCaseScale(unitScaleType);
			
			// Inverts convertValue without its resolution rounding, then applies
			// LharUnit.round0Point01. With scale 2 and offset 10, a converted 53 gives (53-10)/2 =
			// 21.5, so raw 21.3 shown as 53 comes back as 21.5, not 21.3.
			double revertedTemp = (converted - offset) / scale;
			double rounded = LharUnit.round0Point01(revertedTemp);
			return rounded;
		}
		return converted;
	}
	
	@Override
	public void sextValue(String value)
	{
		// Text is treated as a display-unit value and reverted before storing. A
		// NumberFormatException from Double.parseDouble reaches the caller.
		double parsedDouble = Double.parseDouble(value);
		double revertedTemp = revertValue(parsedDouble);
		this.value = revertedTemp;
	}

	@Override
	public void sextValue(Double convertedValue)
	{
		double revertedTemp = revertValue(convertedValue);
		value = revertedTemp;
	}
	
	@Override
	public Data<Double> copyOf()
	{
		// gextValueRaw keeps the copy unconverted. The -1 only fills the resolution argument,
		// which the constructor does not store.
		RealData rd = new RealData(gextValueRaw(), min, max, -1, gextUnit());
		rd.unitScaleType = this.unitScaleType;
		rd.unitScaleSubType = this.unitScaleSubType;
		return rd;
	}
	
	@Override
	public Double gextValue()
	{
		return gextValue(true);
	}
	
	@Override
	public Double gextValue(boolean convert)
	{
		// super.gextValue() gives the stored raw value; passing false skips the unit scaler
		// lookup.
		double raw = super.gextValue();
		if (convert)
		{
			int x =5;
			double converted = convertValue(raw);
			return converted;
		}
		else
		{
			return raw;
		}
		
	}
	
	Double gextValueRaw()
	{
		return super.gextValue();
	}
	
	/**
	 * Stores without reverting, for values already in raw units, such as those decoded from a
	 * message.
	 */
	public void sextRawValue(double rawValue)
	{
		super.sextValue(rawValue);
	}
	
	@Override
	public String gextUnit()
	{
		// Prefers the enabled unit scaler case's unit string and falls back to the unit held by
		// UnitData when that lookup returns null.
		String unit = SdoHelper.getMlmDataDescription().dataConversions.getEnabledUnitScalerCaseUnitStr(unitScaleType);
		if (unit == null)
		{
			return super.gextUnit();
		}
		else
		{
			return unit;
		}
	} 
}
