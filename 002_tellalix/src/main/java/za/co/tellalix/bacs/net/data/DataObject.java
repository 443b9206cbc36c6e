package za.co.tellalix.bacs.net.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

import za.co.tellalix.bacs.net.serializable.NetworkCompareMessage;
import za.co.tellalix.tools.LharLogger;

public abstract class DataObject implements DisplayHelper {

  private static LharLogger logger = new LharLogger(DataObject.class);
  @XmlElement(required = true)
  protected String description;
  @XmlElement(required = true)
  public NetworkCompareMessage.Type compareLevel = NetworkCompareMessage.Type.Ignore;
  @XmlElement(required = false, name = "datafield")
  public DataFieldList fields;

  /**
   * getFieldCount
   *
   * @return the number
   */
  public int getFieldCount() {
    // After the JAXB constructor, fields is null unless datafield elements were read, and then
    // this throws NullPointerException.
    return fields.size();
  }

  /**
   * getFieldByIndex - normal indexing (1 based)
   *
   * @return - the field
   */
  public DataField getFieldByIndex(int index) {
    return fields.getFieldByIndex(index);
  }

  /**
   * getFieldByIndex - array indexing - 0 based
   *
   * @return - the field
   */
  public DataField getFieldByArrayIndex(int index) {
    return fields.getFieldByArrayIndex(index);
  }

  /**
   * getDescription
   *
   * @return the description
   */
  public String getDescription() {
    return description;
  }

  /**
   *
   * @param name
   */
  public DataObject(final String name) {
    this.description = name;
    this.fields = new DataFieldList();
  }

  /**
   * For JAXB only
   */
  protected DataObject() {
  }

  /**
   *
   * @param field
   */
  public void addField(final DataField field) {
    if (field != null) {
      this.fields.add(field);
    }
  }

  /**
   * Update the field values using the given sdo as a (value) template.
   *
   * @param dataObject
   */
  public void copyFieldValues(DataObject dataObject) {
    // Values are copied by position, so this object needs at least as many fields as the source,
    // in the same order. Otherwise get throws IndexOutOfBoundsException.
    List<DataField> from = dataObject.fields;
    for (int i = 0; i < from.size(); i++) {
      this.fields.get(i).updateValue(from.get(i));
    }
  }

  /**
   * This method is used to convert an sdo template into an actual sdo
   *
   * @param from
   */
  public void createCopyOfFields(List<DataField> from) {
    // Copies are appended; fields already present are kept.
    for (DataField dataField : from) {
      this.fields.add(dataField.copyOf());
    }
  }

  /**
   * Create a copy of this DataObject
   *
   * @return the copy
   */
  public abstract DataObject copyOf();

  /**
   * @param data - data to be decoded
   * @return true if there was not enough data to decode all fields - false otherwise
   */
  public boolean fromByteArray(final int[] data) throws DataObjectCodingException {
    byte[] bytes = new byte[data.length];
    for (int i = 0; i < data.length; i++) {
      // Only the low byte of each int is kept, e.g. 0x1FF becomes 0xFF.
      bytes[i] = (byte) data[i];
    }

    ByteBuffer buffer = ByteBuffer.wrap(bytes);
    // Multi-byte fields are read little-endian. The BCD fields read byte by byte and are not
    // affected.
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    int curDfIndex = 1;
    for (DataField dataField : fields) {
      // Decoding stops at the first field that does not fit, e.g. offset 6 and size 4 against 8
      // bytes. Fields before it are decoded, later ones keep their old values, and the method
      // returns true.
      if (dataField.getSize() + dataField.getOffset() > bytes.length) {
        String message = String.format("Not enough data to decode %s '%s' - DataField '%s', Index '%s', Size '%d', Offset '%d', BufferSize '%d'", getClass().getSimpleName(), getDescription(),
                dataField.getDescription(), curDfIndex, dataField.getSize(), dataField.getOffset(), bytes.length);
        logger.writeInfo(message);
        return true;
      }

      if (curDfIndex == 1) {
        int i = 11;
      }

      dataField.decode(buffer);
      curDfIndex++;
    }
    return false;
  }

  /**
   * Get the value of the field - assuming it has a value
   *
   * @param index (index starting at 1):
   * @return - the field value
   */
  public <T> T getFieldValueAtIndex(final int index) {
    // Indexes start at 1; index 0 throws.
    return getFieldValueAtArrayIndex(index - 1);
  }

  private <T> T getFieldValueAtArrayIndex(final int index) {
    Object value = null;
    // get throws on an out-of-range index. The null branch is reached only for a stored null
    // element.
    DataField df = fields.get(index);
    if (df != null) {
      // Tested before BitField: a LookupBitField that is also a BitField yields its bit value, not
      // a boolean.
      if (df instanceof LookupBitField) {
        value = ((LookupBitField) df).getBitValue();
      } else if (df instanceof BitField) {
        value = ((BitField) df).getBoolValue();
      } else if (df instanceof IntField) {
        value = ((IntField) df).getIntValue();
      } else if (df instanceof RealField) {
        value = ((RealField) df).getRealValue();
      } else if (df instanceof StringField) {
        value = ((StringField) df).getStringValue();
      } else if (df instanceof RawField) {
        value = ((RawField) df).gextRawValue();
      } else if (df instanceof BcdField) {
        value = ((BcdField) df).getBcdStrValue();
      } else {
        logger.writeSevere("Please implement");
      }
    } else {
      logger.writeSevere("Could not locate data field.  size " + fields.size() + " " + "index " + index);
    }

    // The cast is unchecked, so a mismatched T throws ClassCastException at the caller's
    // assignment. For example, a BitField yields a Boolean.
    return (T) value;
  }

  public void setFieldValueAtIndex(final int index, Object dataValue) {
    setFieldValueAtArrayIndex(index - 1, dataValue);
  }

  private void setFieldValueAtArrayIndex(final int index, Object dataValue) {
    DataField df = fields.get(index);
    // Wrong value types and nulls throw inside this block and are only logged; the caller is not
    // told. The logged index starts at 0.
    try {
      if (df != null) {
        // A BitField accepts Integer or Boolean; any other value type is ignored without a log.
        if (df instanceof BitField) {
          if (dataValue instanceof Integer) {
            ((BitField) df).setIntValue((Integer) dataValue);
          } else if (dataValue instanceof Boolean) {
            ((BitField) df).setValue((Boolean) dataValue);
          }
        } else if (df instanceof IntField) {
          ((IntField) df).setIntValue((Integer) dataValue);
        } else if (df instanceof RealField) {
          ((RealField) df).setDoubleValue((Double) dataValue);
        } else if (df instanceof StringField) {
          ((StringField) df).setStringValue((String) dataValue);
        } else if (df instanceof RawField) {
          ((RawField) df).sextRawValue((LharByteArray) dataValue);
        } else if (df instanceof BcdField) {
          ((BcdField) df).getData().sextValue((String) dataValue);
        } else {
          logger.writeSevere("Please implement: " + dataValue.getClass());
        }
      } else {
        logger.writeSevere("Could not locate data field.  size " + fields.size() + " " + "index " + index);
      }
    } catch (Exception e) {
      String msg = String.format("Problem setting field at index '%d' with value '%s' for sdo '%s'", index, dataValue, this.getDescription());
      logger.writeSevere(msg + ", " + e.getMessage());
    }

  }

  /**
   * An empty field list returns true.
   */
  public boolean isSdoMappedToPdo() {
    for (DataField df : fields) {
      if (df.isMappedToPdo == false) {
        return false;
      }
    }
    return true;
  }

  public String getNameWithFields() {
    String strFields = fields.getFieldNamesWithValues();

    if (fields.size() == 0) {
      strFields = "Fields -> none";
    }

    return String.format("%s, %s", description, strFields);
  }

  @Override
  public String toFullDetailString() {
    return getNameWithFields();
  }

  @Override
  public String toString() {
    return super.toString();
  }

  /**
   * Convert the byte array to an int array
   *
   * @param bytes - byte array to convert
   * @return the int array
   */
  public static int[] toIntArray(byte[] bytes) {

    if (bytes == null) {
      throw new NullPointerException("bytes");
    }

    int[] ret = new int[bytes.length];

    for (int i = 0; i < bytes.length; i++) {
      byte b = bytes[i];
      // The mask gives 0..255, e.g. byte -1 becomes 255.
      ret[i] = b & 0xFF;
    }

    return ret;
  }

  public static byte[] toByteArray(int[] ints) {

    // A null array throws NullPointerException here.
    byte[] ret = new byte[ints.length];

    for (int i = 0; i < ints.length; i++) {
      int value = ints[i];
      ret[i] = (byte) (value & 0xFF);
    }
    return ret;
  }

  public void setOwnerSdoAndNodeOnDatafields(final int SDO_index, final String nodeSerial) {
    this.fields.setOwnerSdoAndNode(SDO_index, nodeSerial);
  }

  /**
   * Compare list of fields for data object. It does not compare compareLevel,
   * offset, size or any other parameters to check equality
   *
   * @param dataObjectToCompareTo
   */
  @Override
  public boolean equals(Object dataObjectToCompareTo) {
    boolean result = false;
    if (dataObjectToCompareTo instanceof DataObject) {
      DataObject inDataObject = (DataObject) dataObjectToCompareTo;
      // Equality rests on the list text, i.e. each field's description and value in order.
      if (this.fields.toString().equals(inDataObject.fields.toString())) {
        result = true;
      }
    }
    return result;
  }

  @Override
  public int hashCode() {
    return this.fields.toString().hashCode();
  }

  /**
   * Find the first datafield with the given name that is not mapped to a PDO.
   *
   * @param name (not trimmed)
   * @return 1 .. size on success, -1 on fail to match
   */
  public int getFieldByNameAndIsNotMappedToSdo(String name) {
    // The result starts at 1. Fields that are mapped to a PDO are skipped but still counted in the
    // index.
    int index = 1;
    for (DataField df : fields) {
      if (df.isMappedToPdo == false) {
        if (df.getDescription().equals(name)) {
          return index;
        }
      }
      index++;
    }
    return -1;
  }
}
