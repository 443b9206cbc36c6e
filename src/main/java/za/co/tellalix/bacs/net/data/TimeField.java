/*
 * Encodes and decodes a time of day as two BCD bytes, hours then minutes, converting to and from
 * the colon-separated text held in TimeData. Static helpers build a Date or Time from hours and
 * minutes.
 */
package za.co.tellalix.bacs.net.data;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlRootElement;

import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharXmlSerializer;

@XmlRootElement
public class TimeField extends DataField<TimeField, TimeData>
{
    private static LharLogger logger = new LharLogger(TimeField.class);

	public TimeField(String description, int offset, int size,
			boolean readOnly, TimeData value)
	{
		super(description, offset, size, readOnly, value);
	}

	public TimeField()
	{
		
	}

        @Override
        public TimeField copyOf()
        {
                return new TimeField(getDescription(), 
                                            getOffset(), 
                                            getSize(), 
                                            isReadOnly(), 
                                            (TimeData) getData().copyOf());
        }
     
	/**
	 * Writes at the buffer's current position; unlike decode it does not seek to getOffset, so the
	 * caller must place the buffer first.
	 */
	@Override
	public void encode(ByteBuffer buffer)
	{
		byte hours = getHoursByte();
		byte minutes = getMinutesByte();
		
		buffer.put(hours);
		buffer.put(minutes);
	}

	@Override
	public void decode(ByteBuffer buffer)
	{
		buffer.position(getOffset());
		// hours and minutes are BCD encoded, so the hex digits read as decimal
		String strHours = String.format("%02x",buffer.get());
		String strMinutes = String.format("%02x",buffer.get());
		int intHours = 0;
		int intMinutes = 0;
		// A byte such as 0x1A gives "1a" and a NumberFormatException; the trace is printed and
		// values not yet parsed stay 0, giving e.g. "00:00".
		try
		{
		    intHours = Integer.parseInt(strHours);
		    intMinutes = Integer.parseInt(strMinutes);
		}
		catch (NumberFormatException e)
		{
		    e.printStackTrace();
		}
		
		Time t = new Time(intHours, intMinutes);
	
		if(strMinutes.equals("00"))
		{
		}
		
		getData().sextValue(t.toString());
	}
	
	/**
	 * Decimal digits are reread as hex to pack them: hour 23 becomes byte 0x23. Byte.parseByte
	 * accepts at most 7f, so only values up to 79 encode, and an unset -1 becomes 0xFF.
	 */
	private byte getHoursByte()
	{
		TimeData td = getData();
		byte byteHours = Byte.parseByte(Integer.toString(td.getTime().hours), 16);
		return byteHours;
	}
	
	private byte getMinutesByte()
	{
		TimeData td = getData();
		byte byteMins = Byte.parseByte(Integer.toString(td.getTime().minutes), 16);
		return byteMins;
	}

	/**
	 * Year, month and day are set to 0, which the default lenient Calendar rolls back into an
	 * earlier month, so only the hour and minute carry the inputs.
	 */
	public static Date createDate(int hours, int minutes)
	{
	    Calendar cal = Calendar.getInstance();
	    cal.set(0, 0, 0, hours, minutes, 0);
	    Date dt = cal.getTime();
	    
	    return dt;
	}

        public static Time createTime(int hours, int minutes)
	{
	    Time time = new Time(hours, minutes);
	    return time;
	}
	
	/**
	 * Copies through XML serialization in memory; on failure it prints the trace and returns null.
	 */
	public TimeField clone(String tempSaveLocationFullFileName)
	{
	    try
        {
            TimeField clone = LharXmlSerializer.cloneUsingMemory(TimeField.class, this);
            return clone;
        }
        catch (JAXBException | IOException e)
        {
            e.printStackTrace();
            return null;
        }
	}
}
