/*
 * A bit field whose stored value is a position in encodedValues: reads turn the position into a
 * code, and decode turns a code back into a position.
 */
package za.co.tellalix.bacs.net.data;

import java.util.Arrays;

import javax.xml.bind.annotation.XmlElement;

public class LookupBitField extends BitField {

	@XmlElement(required = true)
	private int[] encodedValues;

	public LookupBitField(String description, int offset, int size, boolean readOnly, BitData value,
			int bitoffset, int[] encodedValues) {
		super(description, offset, size, readOnly, value, bitoffset);
		this.encodedValues = encodedValues;
	}

	private LookupBitField() {

	}

	@Override
	public int getBitValue() {
		// The raw value must lie in 0 to length-1; with codes {0, 2, 5}, raw 1 returns 2.
		return encodedValues[super.getBitValue()];
	}

	@Override
	public void decode(int intValue) {
		// Every match calls setIntValue, so with duplicate codes the last position wins, and with
		// no match the value stays unchanged.
		for (int i=0;i<encodedValues.length;i++ ) {
			int curEncodedVal=encodedValues[i];
			if (curEncodedVal==intValue) {
				setIntValue(i);
			}
		}
	}

	@Override
	public LookupBitField copyOf() {
		return new LookupBitField(this.getDescription(), this.getOffset(), this.getSize(), this.isReadOnly(),
				(BitData) this.getData().copyOf(), this.getBitoffset(), Arrays.copyOf(this.encodedValues, this.encodedValues.length));
	}




}
