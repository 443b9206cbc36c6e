/*
 * Checked exception for serial port failures with an optional Type. Type is null when one of the
 * two constructors without a type is used, so code calling getType must handle null.
 */
package za.co.tellalix.bacs.net.hw.usb;

public class SerialConnectionException extends Exception 
{
	public static enum Type { InUse, NoSuchPort, Io, Closed };
	private Type type;

	public SerialConnectionException(String message, Type pType)
	{
		super(message);
		type = pType;
	}

	public SerialConnectionException(String message)
	{
		super(message);
	}

	public SerialConnectionException() {
		super();
	}

	public Type getType()
	{
		return type;
	}
}
