/*
 * Stores a number as packed binary-coded decimal in a fixed run of bytes in a message buffer, and
 * converts between those bytes and the value held by its BcdData. encode writes at the buffer's
 * current position, so the caller must place the buffer first; decode seeks to the field's offset
 * itself.
 */
package za.co.tellalix.bacs.net.data;

import java.nio.ByteBuffer;

public class BcdField extends DataField<BcdField, BcdData> {

    public BcdField() {
    }

    public BcdField(final String description, final int offset, final int size, final boolean readOnly, BcdData value) {
        super(description, offset, size, readOnly, value);
    }

    @Override
    public BcdField copyOf() {
        return new BcdField(getDescription(), getOffset(), getSize(), isReadOnly(), (BcdData) getData().copyOf());
    }

    @Override
    public void encode(ByteBuffer buffer) {
        String bcd = getBcdStrValue();
        //need to ensure proper padding

        if (bcd.length() % 2 != 0) {
            // Odd-length digit strings get a leading zero so that each byte takes exactly two
            // digits. For example, "123" becomes "0123".
            bcd = "0" + bcd;
        }
        // With size 2, "0123" is written as 0x01 0x23. The string needs at least twice getSize()
        // digits, otherwise substring throws StringIndexOutOfBoundsException.
        for (int j = 0; j < getSize(); ++j) {
            String str = bcd.substring(j * 2, j * 2 + 2);
            byte curByte = (byte) Integer.parseInt(str, 16);
            buffer.put(curByte);
        }

    }

    @Override
    public void decode(ByteBuffer buffer) {
        long i;
        String s = "";
        buffer.position(getOffset());
        for (int j = 0; j < getSize(); ++j) {
            s += String.format("%02x", buffer.get());
        }
        // Bytes 0x12 0x34 read as "1234" and give 1234. If any nibble is above 9 the decimal parse
        // fails and the fallback expands each digit, so "1a" becomes "01" + "10", giving 110.
        try {
            i = Long.parseLong(s);
        } catch (NumberFormatException e) {
            // not a plain decimal value: expand each hex digit to two decimal digits
            i = 0;
            String si = "";
            for (int j = 0; j < s.length(); ++j) {
                int b = Integer.parseInt(s.substring(j, j + 1), 16);
                si += String.format("%02d", b);
            }
            i = Long.parseLong(si);
        }
        getData().sextValue(i);
    }

    public String getBcdStrValue() {
        String val = getData().getBcdStrValue();
        return val;

    }
}
