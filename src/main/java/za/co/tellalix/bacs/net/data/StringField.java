/*
 * Field that maps a StringData value to a byte region. encode writes the text's UTF-8 bytes at the
 * buffer's current position. decode reads exactly getSize bytes from the absolute getOffset
 * position and stores the trimmed text.
 */
package za.co.tellalix.bacs.net.data;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import za.co.tellalix.tools.LharLogger;

public class StringField extends DataField<StringField, StringData>
{
    private static LharLogger logger = new LharLogger(StringField.class);


    public StringField(String description, int offset, int size, boolean readOnly, StringData value)
    {
        super(description, offset, size, readOnly, value);
    }

    public StringField()
    {
        super();
    }

    @Override
    public StringField copyOf()
    {
        return new StringField(getDescription(), getOffset(), getSize(), isReadOnly(), (StringData) getData().copyOf() );
    }

    @Override
    public void encode(ByteBuffer buffer)
    {
        String s = getStringValue();

        try
        {
            // The number of bytes written is the UTF-8 length of the text; getSize is not used
            // here to pad or cut it.
            byte[] bytes = s.getBytes("UTF-8");

            buffer.put(bytes);
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void decode(ByteBuffer buffer)
    {
        byte[] bytes = new byte[this.getSize()];

        // Moving the position makes decode independent of earlier reads, and it leaves the buffer
        // at offset plus size; fewer remaining bytes make get throw BufferUnderflowException.
        buffer.position(getOffset());
        buffer.get(bytes, 0, this.getSize());

        String s = "";
        try
        {
            s = new String(bytes, "UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {

        }

        // trim any padding around the text read from the fixed-size field
        s = s.trim();

        setStringValue(s);
    }

    public String getStringValue()
    {
        return getData().gextValue();
    }

    public void setStringValue(String s)
    {
        getData().sextValue(s);
    }

}
