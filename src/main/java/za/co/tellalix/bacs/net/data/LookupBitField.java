/*
 * Bit field whose stored value is a position in encodedValues. Decode turns raw bits into that
 * position, and gextValue turns it back into the encoded value.
 */
package za.co.tellalix.bacs.net.data;

import java.util.Arrays;

import javax.xml.bind.annotation.XmlElement;

public class LookupBitField extends BitField {

	@XmlElement(required = true)
	private int[] encodedValues;	
	
	public LookupBitField(String description, int offset, int size, boolean readOnly, BitData value, int bitoffset,
			int[] encodedValue) {
		super(description, offset, size, readOnly, value, bitoffset);
		this.encodedValues = encodedValue;
	}

	private  LookupBitField() {
		//Empty constructor for JAXB
	}
	
	@Override
	public Integer gextValue(){
		// Throws ArrayIndexOutOfBoundsException if the stored position lies outside encodedValues.
		return (Integer) encodedValues[super.getData().gextValue().intValue()];
	}
	
	@Override
	public void decode(int intValue) {
		int aa=0;
		
		//Offset bits
		intValue = intValue >> getBitoffset();

		intValue = getData().maskValue(intValue);
		// The loop does not stop at a match, so with duplicate encoded values the last matching
		// position is kept; with no match the previous value stays.
		for(int i=0;i<encodedValues.length;i++){
			int curEncodedVal = encodedValues[i];
			if(curEncodedVal == intValue){
				// store the lookup index of the matching encoded value
				getData().value = (i);
			}
		}
	}
	@Override
	public LookupBitField copyOf() {
		return new LookupBitField(getDescription(),getOffset() , getSize(), isReadOnly(), (BitData) getData().copyOf(), getBitoffset(), Arrays.copyOf(encodedValues, encodedValues.length));
	}
	
	@Override
	public String toString() {
		return super.toString();
	}

}
