/*
 * Holds an integer value with a unit plus a min and max; IntField reads the min to decide
 * signedness, and setValue stores values without checking this range.
 */
package za.co.tellalix.bacs.net.data;

import javax.xml.bind.annotation.XmlElement;

public class IntData extends UnitData<Integer> {

	@XmlElement(required = true)
	private int min;
	
	@XmlElement(required = true)
	private int max;
	
	public static IntData createPercentage(){
		// Percentage preset: value 0 within 0 to 100, unit %.
		return new IntData(0,0,100,"%");
	}

	public IntData(int value, int min, int max, String unit) {
		super(value, unit);
		this.min = min;
		this.max = max;
	}

	public IntData() {
		//Empty Constructor for JAXB
	}
	
	@Override
	public void sextValue(String strValue) {
		// Integer.parseInt throws NumberFormatException on non-numeric text, and the value is then
		// left unchanged.
		int newVal = Integer.parseInt(strValue);
		setValue(newVal);

	}

	public void setValue(int intValue) {
		this.value = intValue;

	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}
	
	@Override
	public Data<Integer> copyOf() {
		return new IntData(gextValue().intValue(),getMin(),getMax(),gextUnit());
	}


}
