/*
 * Holds a small group of bits packed at a bit offset inside a 1, 2 or 4 byte word of a message
 * buffer, with the bit values kept in a BitData. decode reads the whole word at the field's
 * offset, shifts it right by the bit offset and lets BitData mask it to its width. encode shifts
 * the value left and ORs it into the word already in the buffer. Both use absolute reads and
 * writes, so the buffer position is untouched, and the buffer's byte order decides how 2 and 4
 * byte words are read.
 */
package za.co.tellalix.bacs.net.data;

import java.nio.ByteBuffer;

import javax.xml.bind.annotation.XmlElement;

public class BitField extends DataField<BitField,BitData> {

    /**
     * Number of bit places the value sits above the lowest bit of the word.
     */
    @XmlElement(required = true)
    private int bitoffset;

    public BitField(final String description, final int offset, final int size, final boolean readOnly, BitData value, int bitoffset) {
        super(description, offset, size, readOnly, value);
        this.bitoffset = bitoffset;
    }

    /**
     * Helper constructor to automatically create bit data
     *
     * @param description
     * @param offset
     * @param size
     * @param readOnly
     * @param boolValue
     * @param bitoffset
     */
    public BitField(final String description, final int offset, final int size, final boolean readOnly, boolean boolValue, int bitoffset) {
        super(description, offset, size, readOnly, new BitData(boolValue));
        this.bitoffset = bitoffset;
    }

    public BitField() {
    }

    public int getBitoffset() {
        return bitoffset;
    }

    public int getBitValue() {
        return getData().gextValue();
    }

    /**
     * Get boolean representation of bit value
     *
     * @return - bool
     */
    public boolean getBoolValue() {
        // Any nonzero value counts as true, so a multi-bit value of 2 also returns true.
        int value = getBitValue();
        if (value == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Set the value from a integer input
     *
     * @param intValue - value from remote input
     */
    public void setIntValue(Integer intValue) {
        // sextRawValue masks to the BitData bit width before storing, so callers may pass a value
        // that still carries higher bits. For example, 45 with a 3-bit mask stores 5.
        getData().sextRawValue(intValue);
    }

    /**
     * Set the value from a boolean input
     *
     * @param value - value from boolean input
     */
    public void setValue(Boolean value) {
        int i = 0;
        if (value) {
            i = 1;
        }
        getData().sextRawValue(i);
    }

    @Override
    public BitField copyOf() {
        return new BitField(getDescription(), getOffset(), getSize(), isReadOnly(), (BitData) getData().copyOf(), getBitoffset());
    }

    protected void encode(ByteBuffer buffer, int bitValue) {
        int pos = getOffset();
        // For example, bit value 5 with bit offset 2 gives 0x14. The OR only sets bits: other bits
        // in the word are kept, and a value of 0 cannot clear a bit already set in the buffer.
        int bits = bitValue << getBitoffset();
        switch (getSize()) {
            case 1: {
                byte b = buffer.get(pos);
                b |= (byte) bits;
                buffer.put(pos, b);
                break;
            }
            case 2: {
                short sh = buffer.getShort(pos);
                sh |= (short) bits;
                buffer.putShort(pos, sh);
                break;
            }
            case 4: {
                int i = buffer.getInt(pos);
                i |= bits;
                buffer.putInt(pos, i);
                break;
            }
            // Only sizes 1, 2 and 4 are supported; any other configured size fails when encoding.
            default:
                throw new IllegalStateException("Invalid size: " + getSize());
        }
    }

    @Override
    public void encode(ByteBuffer buffer) {
        int val = getBitValue();
        encode(buffer, val);
    }

    @Override
    public void decode(ByteBuffer buffer) {
        switch (getSize()) {
            case 1: {
                int i = buffer.get(getOffset());
                // Masking to 0xFF (and to 0xFFFF below) removes sign extension, so the right shift
                // brings in zeros. The 4-byte case keeps the sign, and the arithmetic shift may
                // fill high bits with ones above the masked width.
                i &= 0xFF;
                decode(i);
                break;
            }
            case 2: {
                int i = buffer.getShort(getOffset());
                i &= 0xFFFF;
                decode(i);
                break;
            }
            case 4: {
                int i = buffer.getInt(getOffset());
                decode(i);
                break;
            }
            default: {
                throw new IllegalStateException("Invalid size: " + getSize());
            }
        }
    }

    public void decode(int intValue) {
        // For example, byte 0xB4 (180) with bit offset 2 and 3 bits gives 180 >> 2 = 45, masked to
        // 5.
        setIntValue(intValue >> getBitoffset());
    }

}
