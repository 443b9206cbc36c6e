package za.co.tellalix.bacs.net.hw.usb;

/**
 * Settings of a serial port: name, baud rate, flow control in and out (gnu.io.SerialPort
 * FLOWCONTROL_* values), data bits, stop bits and parity (SerialPort DATABITS_*, STOPBITS_*,
 * PARITY_* values).
 */
public class SerialParameters {

	public final String portName;
	public final int baudRate;
	public final int flowControlIn;
	public final int flowControlOut;
	public final int databits;
	public final int stopbits;
	public final int parity;

	public SerialParameters(String portName, int baudRate, int flowControlIn, int flowControlOut, int databits, int stopbits, int parity) {
		this.portName = portName;
		this.baudRate = baudRate;
		this.flowControlIn = flowControlIn;
		this.flowControlOut = flowControlOut;
		this.databits = databits;
		this.stopbits = stopbits;
		this.parity = parity;
	}
}
