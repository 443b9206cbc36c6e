/*
 * Holds a double that is stored in raw form and returned in a converted unit. Getters pass the
 * stored value through convertValue, and setters pass it through revertValue. Both use the unit
 * scaler looked up in SdoHelper.mlmDataDescription by unitScaleType and unitScaleSubType, and with
 * no scale type set, both leave the value unchanged. sextRawValue and gextValueRaw skip the
 * conversion, for code that codes the raw value to and from bytes.
 */
package za.co.tellalix.bacs.net.data;

import javax.xml.bind.annotation.XmlElement;

import za.co.tellalix.tools.LharUnit;

/**
 * Represents real data of type double.
 */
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
	
	/**
	 * unitScaleType and unitScaleSubType stay null here, so values pass through unconverted until
	 * those fields are set.
	 */
	public RealData(double value, double min, double max, double resolution, String unit)
	{
		super(value, unit);
		this.min = min;
		this.max = max;
	}
	
	public RealData()
	{
		
	}
	
	public double getMin() {
		return min;
	}
	
	public double getMax() {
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
	
	private double convertValue(double unconvertedValue)
	{
		if(unitScaleType != null)
		{
			int offset = SdoHelper.mlmDataDescription.dataConversions.getEnabledUnitScalerCaseOffset(unitScaleType, unitScaleSubType);
			double resolution = SdoHelper.mlmDataDescription.dataConversions.getEnabledUnitScalerCaseResolution(unitScaleType, unitScaleSubType);
			double scale = SdoHelper.mlmDataDescription.dataConversions.getEnabledUnitScalerCaseScale(unitScaleType);
			// For example, with scale 1.8, offset 32 and resolution 0.1, a raw 21.5 becomes 70.7.
			// Resolution is matched exactly against 1.0, 0.5 and 0.1, and any other value leaves
			// the result unrounded.
			double temp = unconvertedValue * scale + offset;
			if(resolution == 1.0)
				temp = Math.round(temp);
			else if(resolution == 0.5)
				temp = LharUnit.roundFahrenheit0_5(temp);
			else if(resolution == 0.1)
				temp = LharUnit.round0Point1(temp);
			return temp;
		}
		else
			return unconvertedValue;
	}
	
	private double revertValue(double converted)
	{
		if(unitScaleType != null)
		{
			int offset = SdoHelper.mlmDataDescription.dataConversions.getEnabledUnitScalerCaseOffset(unitScaleType, unitScaleSubType);
			double resolution = SdoHelper.mlmDataDescription.dataConversions.getEnabledUnitScalerCaseResolution(unitScaleType, unitScaleSubType);
			double scale = SdoHelper.mlmDataDescription.dataConversions.getEnabledUnitScalerCaseScale(unitScaleType);
			// This is the inverse of convertValue: with scale 1.8 and offset 32, 70.7 gives (70.7
			// - 32) / 1.8 = 21.5, which is then passed through round0Point01 before being
			// returned.
			double revertedTemp = (converted - offset) / scale;
			double rounded = LharUnit.round0Point01(revertedTemp);
			return rounded;
		}
		else
			return converted;
	}
	
	@Override
	public void sextValue(String value)
	{
		double parsedDouble = Double.parseDouble(value);
		double revertedTemp = revertValue(parsedDouble);
		// The parsed text is taken to be a converted value, so it is reverted before storage.
		this.value = revertedTemp;
	}
	
	@Override
	public void sextValue(Double convertedValue) {
		double revertedTemp = revertValue(convertedValue);
		super.value = revertedTemp;
	}

	@Override
	public Data<Double> copyOf() {
		// The copy carries the value, limits and unit but not the scale type fields;
		// RealField.copyOf sets those on the copy afterwards.
		return new RealData(gextValueRaw(), min, max, -1, gextUnit());
	}
	
	@Override
	public Double gextValue(){
		double rawValue = super.gextValue();
		double convertedValue = convertValue(rawValue);
		return convertedValue;
	}
	
	Double gextValueRaw(){
		// Returns the stored value without conversion; RealField uses it when encoding.
		return super.gextValue();
	}
	
	
	
	public void sextRawValue(double rawValue){
		super.sextValue(rawValue);
	}
	
	@Override
	public String gextUnit() {
		// A null lookup result falls back to the unit given at construction.
		String unit = SdoHelper.mlmDataDescription.dataConversions.getEnabledUnitScalerCaseUnitStr(unitScaleType);
		if(unit == null)
			return super.gextUnit();
		else
			return unit;
	}
}
