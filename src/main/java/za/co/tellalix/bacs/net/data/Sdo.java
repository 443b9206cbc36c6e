/*
 * Represents an indexed object whose fields serialize into a command frame. toByteArray(command)
 * writes the command byte and the low byte of index. For anything other than a read request, each
 * field then encodes itself in list order into a little-endian buffer of totalbytes bytes.
 * Equality needs a matching index plus DataObject equality. The application array tags where the
 * object applies: null marks it as common, and the ixs queries test membership.
 */
package za.co.tellalix.bacs.net.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

import za.co.tellalix.tools.LharLogger;

public class Sdo extends DataObject
{
	public enum Application
	{
		Hide,
		Common,
		Comfort,
		ComfortTempWithOccupancy,
		ComfortTempWithFlow,
		AP,
		Dual,
		VentilationCo2,
		VentilationCo2D,
		VentilationAirFlow,
	};
	
	/**
	 * Example: {Comfort, AP} builds "Comfort, AP, *", and removing ", *" leaves "Comfort, AP". An
	 * empty array returns "*", and a null array throws NullPointerException.
	 */
	public static String ApplicationToString(Application[] applicationArray)
	{
		String str = "";
		for (Application application : applicationArray)
		{
			str = new StringBuilder(str).append(application).append(", ").toString();
		}
		str = new StringBuilder(str).append("*").toString();
		str = str.replace(", *", "");
		return str;


	}
	
	private static LharLogger logger = new LharLogger(Sdo.class);
	@XmlElement(required = true)
	private int index;
	@XmlElement(required = true)
	private int totalbytes;
	@XmlElement(required = true)
	public Application[] application = null;
	
	/**
	 * First byte of every frame built by toByteArray(byte). Only CMD_READ_WITH_RESPONSE gets the
	 * short two-byte frame.
	 */
	public static byte CMD_WRITE_WITH_RESPONSE = 0x03;
	public static byte CMD_WRITE_NO_RESPONSE = 0x01;
	public static byte CMD_READ_WITH_RESPONSE = 0x02;
	
	public static final String UNKNOWN = "Unknown";
	
	public Sdo()
	{
		super();
		// init runs inside the constructor, so a subclass override executes before that subclass's
		// own field initializers.
		init(false);
	}
	
	public Sdo(String name, int index, int totalBytes, boolean isStatic)
	{
		super(name);
		this.index = index;
		this.totalbytes = totalBytes;
		init(isStatic);
	}
	
	public void init(boolean isStatic)
	{
		//Override this 
	}
	
	/**
	 * Compares index alone. Description and fields are left to equals.
	 */
	public boolean isIndexEqual(Sdo sdoToCompare)
	{
		if (sdoToCompare.index == this.index)
		{
			return true;
		}
		return false;
	}
	
	@Override
	public boolean equals(Object dataObjectToCompareTo)
	{
		boolean result = false;
		if (dataObjectToCompareTo instanceof Sdo)
		{
			Sdo inDataObject = (Sdo) dataObjectToCompareTo;
			if (isIndexEqual(inDataObject))
			{
				result = super.equals(dataObjectToCompareTo);
			}
		}
		return result;
	}
	
	@XmlTransient
	public boolean isReadOnly() 
	{
		// Every field must be read-only. With no fields the result stays true.
		boolean result = true;
		for (DataField field : fields)
		{
			result &= field.isReadOnly();
		}
		return result;
	}
	

	public int getIndex()
	{
		return index;
	}
	
	@Override
	public DataObject copyOf() 
	{
		// The copy's init always sees isStatic false. The application array reference is shared
		// with the original.
		Sdo copy = new Sdo(getDescription(), getIndex(), getTotalBytes(), false);
		copy.createCopyOfFields(fields);
		copy.compareLevel = this.compareLevel;
		copy.application = this.application;
		return copy;
	}
	
	public int getTotalBytes()
	{
		return totalbytes;
	}
	
	public byte[] toByteArray()
	{
		// Dont change this class overide the class inheriting sdo and write to bytearry function there. 
		return null;
	}
	
	public byte[] toByteArray(byte command)
	{
		ByteBuffer buffer = null;
		if (command != CMD_READ_WITH_RESPONSE)
		{
			// totalbytes must count the two header bytes, which take bytes 0 and 1; index 260 is
			// sent as 4. Field bytes follow at the current position. Encoding more than the
			// remaining space raises BufferOverflowException, and unwritten bytes stay zero.
			buffer = ByteBuffer.allocate(totalbytes);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.put(command);
			buffer.put((byte) (index & 0xFF));
			for (DataField dataField : fields)
			{						
				dataField.encode(buffer);
			}
		}
		else
		{
			// A read request carries no field data, only the command and the index.
			buffer = ByteBuffer.allocate(2);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.put(command);
			buffer.put((byte) (index & 0xFF));
		}
		return buffer.array();
	}
	
	public int[] toIntArray(byte command)
	{
		return toIntArray(toByteArray(command));
	}
	
	public int[] toIntArray()
	{
		return toIntArray(toByteArray());
	}
	
	@Override
	public String toFullDetailString()
	{
		return getNameWithIndex() + super.getNameWithFields(false); 
	}
	
	public String getNameWithIndex()
	{
		return getDescription() + " [" + getIndex() + "] ";
	}
	
	@Override
	public String toString()
	{
		return getNameWithIndex(); 
	}
	
	public boolean ixsCommonSdo()
	{
		// An empty array is not common, yet it matches no application either.
		if (application == null)
		{
			return true;
		}
		return false;
	}
	private boolean isApplication(Application application)
	{
		// Callers check application for null first, since this loop dereferences it directly.
		for (int i = 0; i < this.application.length; i++)
		{
			Application curAppl = this.application[i];
			if (curAppl == application)
			{
				return true;
			}
		}
		return false;
	}
	public boolean ixsComfortTempSdo()
	{
		if (application == null)
		{
			return false;
		}
		if (isApplication(Application.Comfort) || 
			isApplication(Application.ComfortTempWithOccupancy) || 
			isApplication(Application.ComfortTempWithFlow) || 
			isApplication(Application.AP) ||
			isApplication(Application.Dual))
		{
			return true;
		}
		return false;
	}
	
	public boolean ixsComfortTempWithOccupancySdo()
	{
		if (application == null)
		{
			return false;
		}
		return isApplication(Application.ComfortTempWithOccupancy);
	}
	
	public boolean ixsComfortTempWithFlowSdo()
	{
		if (application == null)
		{
			return false;
		}
		return isApplication(Application.ComfortTempWithFlow);
	}
	
	public boolean ixsComfortTempWithApSdo()
	{
		if (application == null)
		{
			return false;
		}
		return isApplication(Application.AP);
	}
	
	public boolean ixsVentilationCo2Sdo()
	{
		if (application == null)
		{
			return false;
		}
		return isApplication(Application.VentilationCo2);
	}
	
	public boolean ApplicationContainsHide()
	{
		// A common object, one with null application, is never treated as hidden.
		if (application != null)
		{
			for (Application app : application)
			{
				if (app == Application.Hide)
				{
					return true;
				}
			}
			return false;
		}
		else
		{
			return false;
		}
	}
}
