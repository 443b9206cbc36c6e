/*
 * Holds a fixed pair of port name and serial number; toString shows them as "S1 (COM3)" for serial
 * S1 on port COM3.
 */
package za.co.tellalix.bacs.net.hw.usb;

public class LhaVirtualComPort 
{
	private String portName;
	private String serialNumber;
	
	public LhaVirtualComPort(String pPortName, String pSerialNumber)
	{
		portName = pPortName;
		serialNumber = pSerialNumber;
	}
	
	public String getPortName()
	{
		return portName;
	}
	
	public String getSerialNumber()
	{
		return serialNumber;
	}
	
	public String toString()
	{
		return serialNumber + " (" + portName + ")";
	}
}
