/*
 * Named, ordered set of data fields that decodes from an array of unsigned byte values, reads and
 * writes field values by 1-based index, and renders, compares and copies itself. fromByteArray
 * narrows the ints to bytes, wraps them little-endian, and lets each field decode from that one
 * buffer in list order. It stops early when a field's offset plus size exceeds the data. Value
 * access switches on the field subclass to call its typed getter or setter. The protected no-arg
 * constructor leaves fields null until it is filled in elsewhere, such as by XML unmarshalling.
 */
package za.co.tellalix.bacs.net.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

import za.co.tellalix.bacs.net.serializable.NetworkCompareMessage;
import za.co.tellalix.tools.LharLogger;

public abstract class DataObject implements DisplayHelper {

	private static LharLogger logger = new LharLogger(DataObject.class);
	@XmlElement(required=true)
	protected String description;
	@XmlElement(required=true)
	public NetworkCompareMessage.Type  compareLevel = NetworkCompareMessage.Type.Ignore;
	@XmlElement(required=false,name="datafield")
    public DataFieldList fields;
    @XmlTransient
    public Boolean wasUpdated = null;
    
    public int getFieldCount() {
    	return fields.size();
    }
	/**
	 * An index from 1 to the field count returns that field. A larger index returns null.
	 */
	public DataField getFieldByIndex(int index) {
		if (fields.size() >= index) {
			return fields.getFieldByIndex(index);
		}else {
			return null;
		}
	}
	public DataField getFieldByArrayIndex(int index) {
		return fields.getFieldByArrayIndex(index);
	}
	
	public String getDescription() {
		return description;
	}
	
	public DataObject(String name) {
		super();
		description = name;
		fields = new DataFieldList();
    }
	protected DataObject() {
	}
	
	public void  addField (DataField field) {
		if (field != null) {
			fields.add(field);
		}
	}
	
	/**
	 * Copies values by position: field i takes its value from source field i. Extra source fields
	 * are ignored, and extra own fields keep their values. Fields at the same position must have
	 * compatible data.
	 */
	public void copyFieldValues(DataObject dataObject){
		List<DataField> from = dataObject.fields;
		
		for (int i = 0; i < from.size(); ++i) {
			if (fields.size() > i) {
				fields.get(i).updateValue(from.get(i));
			}
		}
	}
	

	/**
	 * Appends copies to the existing fields without clearing them first.
	 */
	public void createCopyOfFields(List<DataField> from) {
		for (DataField dataField : from) {
			fields.add(dataField.copyOf());
		}
	}
	
	abstract public DataObject copyOf();
	
	/**
	 * Returns true when decoding stopped early for lack of data, and false when every field was
	 * decoded. Example: with 5 bytes and a field at offset 4 of size 2, 4 + 2 = 6 > 5, so the
	 * method logs, returns true, and keeps the values of fields already decoded.
	 */
	public boolean fromByteArray(int[] data) throws DataObjectCodingException {

		byte[] bytes = new byte[data.length];
		// The cast keeps the low 8 bits, so 200 becomes byte -56 with the same bit pattern.
		for (int i = 0; i < data.length; i++)
			bytes[i] = (byte) data[i];

		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		// Multi-byte fields are read low byte first.
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		int curDfIndex = 1;
		for (DataField dataField : fields) {
			// Stop decoding when the buffer is too short for this field
			if ((dataField.getSize() + dataField.getOffset()) > bytes.length) {
				String message = String.format(
						"Not enough data to decode %s '%s' - DataField '%s', Index '%s', Size '%d', Offset '%d', BufferSize '%d'",
						this.getClass().getSimpleName(), this.getDescription(),
						dataField.getDescription(), curDfIndex,
						dataField.getSize(), dataField.getOffset(),
						bytes.length);

				logger.writeInfo(message);

				return true;
			}
			if (curDfIndex == 1) {
				int i  = 0; i+=11;
			}
			dataField.decode(buffer);

			curDfIndex++;
		}
		return false;
		
	}
	
	/**
	 * 1-based, and out of range returns null. The unchecked cast means a wrong T surfaces as a
	 * ClassCastException at the caller.
	 */
	public <T> T getFieldValueAtIndex(int index) {
		return getFieldValueAtArrayIndex(index - 1);
	}
	
	private <T> T getFieldValueAtArrayIndex(int index) {
		DataField df = null;
		Object value = null;
		try{		
			if (this.fields.size() > index) {
				df = fields.get(index);
			} else {
				return null;
			}
		}catch(IndexOutOfBoundsException e){
			return null;
		}
			
		if (df != null) {
			if (df instanceof BitField) {
				BitField bf = (BitField) df;
				value = bf.gextValueObj();
			}else if (df instanceof IntField) {				
				value = ((IntField)df).getIntValue();
			} else if (df instanceof RealField) {
				value = ((RealField)df).getRealValue();
			} else if (df instanceof StringField) {
				value = ((StringField)df).getStringValue();
			} else if (df instanceof RawField) {
				value = ((RawField)df).gextRawValue();
			} else if (df instanceof BcdField) {
				value = ((BcdField)df).getBcdStrValue();
			} else if (df instanceof TimeField) {
				// Time fields are returned as the string form of their time value.
				value = ((TimeField)df).getData().getTime().toString();
			} else {
				logger.writeSevere("Please implement");
			}
		} else {
			logger.writeSevere("Could not locate data field."
					+ "  size " + this.fields.size() + " " + "index "
					+ index);
		}
		
		return (T) value;
	}
	
	/**
	 * 1-based. Any exception, such as a ClassCastException from passing an Integer to a RealField,
	 * is caught and logged, so none reaches the caller.
	 */
	public void setFieldValueAtIndex(int index, Object dataValue) {
		setFieldValueAtArrayIndex(index - 1, dataValue);		
	}
	
	@SuppressWarnings("unchecked")
	private void setFieldValueAtArrayIndex(int index, Object dataValue) {
		try {
			String msg = "Could not locate data field."
					+ "  size " + this.fields.size() + " " + "index "
					+ index;

			if (index < this.fields.size()) {
				DataField df = fields.get(index);
				int a = 5; a++;
				if (df != null) {
					if (df instanceof BitField) {
						BitField bf = (BitField) df;
						bf.getData().sextValueWithOptionValue(dataValue);
					}else if (df instanceof IntField) {				
						((IntField)df).setIntValue((Integer) dataValue);
					} else if (df instanceof RealField) {
						((RealField)df).setDoubleValue((Double) dataValue);
						
					} else if (df instanceof StringField) {
						((StringField)df).setStringValue((String) dataValue);
					} else if (df instanceof RawField) {
						((RawField)df).sextRawValue((LharByteArray) dataValue);
					} else if (df instanceof BcdField) {
						((BcdField)df).getData().sextValue(dataValue + "");
					} else if (df instanceof TimeField) {
						((TimeField)df).getData().sextValue((String) dataValue);
					} else {
						logger.writeSevere("Please implement: " + dataValue.getClass());
					}
				} else {
					logger.writeSevere(msg);
				}
			} else {
				logger.writeSevere(msg);
			}
		} catch (Exception e) {
			String msg = String.format("Problem setting field at index '%d' with value '%s' for sdo '%s'", index, dataValue, getDescription());
			logger.writeSevere(msg + ", " + e.getMessage());
		}
	}
		
	/**
	 * True only when every field is mapped to a PDO, and true for an empty list.
	 */
	public boolean isSdoMappedToPdo() {
		
		for (DataField df : fields) {
			if (df.isMappedToPdo == false) {
				return false;
			}
		}
		
		return true;
	}
	

	/**
	 * The field string starts with a space, so "Status" with one field 'Mode'=t gives "Status,
	 * 'Mode'=t". The short version drops the description.
	 */
	public String getNameWithFields(boolean shortVersion) {
		String strFields = this.fields.getFieldNamesWithValues();
		
		if (fields.size() == 0) {
			strFields = "Fields -> none";
		}
		
		if (strFields.contains("'Command'")) {
			int a = 9; a++;
		}
	
		if (shortVersion == false) {
			return String.format("%s, %s", description, strFields );			
		} else {
			return String.format("%s", strFields );				
		}
	}
	
	@Override
	public String toFullDetailString() {
		return getNameWithFields(false);
	}
	
	public String toFullDetailStringShort() {
		return getNameWithFields(true);
	}
	
	public String toString() {
	    return super.toString();
	}
	
    /**
     * Inverse of toByteArray. A null argument throws NullPointerException with the message
     * "bytes".
     */
    public static int[] toIntArray(byte[] bytes) {
        if (bytes == null) throw new NullPointerException("bytes");
        int[] ret = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++)
            // "& 0xFF" reinterprets the sign bit of the byte as a bit of unsigned int
        	ret[i] = bytes[i] & 0xFF;
        return ret;
    }
    
    /**
     * Keeps only the low 8 bits, so 256 becomes 0 and 255 becomes -1.
     */
    public static byte[] toByteArray(int[] ints) {
        byte[] ret = new byte[ints.length];
        for (int i = 0; i < ints.length; i++)
            ret[i] = (byte) (ints[i] & 0xFF);
        return ret;
    }

	public void setOwnerSdoAndNodeOnDatafields(int ownerSdoIndex, String ownerNodeSerial) {
		this.fields.setOwnerSdoAndNode(ownerSdoIndex, ownerNodeSerial);
	}
	
	/**
	 * Compares own fields pairwise with the argument's by the toString of their data. If the
	 * argument has fewer fields, the result is false; its extra fields are never checked.
	 */
	@Override
	public boolean equals(Object dataObjectToCompareTo) {
		
		boolean same = true;
		
		if (dataObjectToCompareTo instanceof DataObject) {
			DataObject inDataObject = (DataObject) dataObjectToCompareTo;
		
			for (int i = 0; i < fields.size(); i++) {
				
				// Get the data fields
				DataField curNodeField = null;
				if (fields.size() > i) {
					curNodeField = fields.get(i);
				}
				DataField curInField = null;
				if (inDataObject.fields.size() > i) {
					curInField = inDataObject.fields.get(i);
				}
				
				if (curNodeField == null || curInField == null) {
					return same = false;
				}
				
				String curNodeValStr = curNodeField.getData().toString();
				String curInFieldStr = curInField.getData().toString(); 
				
				if (curNodeValStr.equals(curInFieldStr) == false) {
					same = false;
					return same;
				}
			}
		}
		return same;
	}
	
	/**
	 * Returns the 1-based position among all fields of the first field that is not mapped to a PDO
	 * and has this description, or -1. Mapped fields still count toward the position.
	 */
	public int getFieldByNameAndIsNotMappedToSdo(String name) {
		
		int index = 1;
		for (DataField df : fields) {
			if ((df.isMappedToPdo == false) ){
				if (df.getDescription().equals(name)) {
					return index;
				}
			}
			index++;
		}
		
		return -1;
	}

}
