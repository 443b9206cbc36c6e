/*
 * Opens a serial port by name through the gnu.io library, applies the baud rate, framing and flow
 * control from its SerialParameters, and keeps the open port in sPort until closeConnection
 * releases it. isOpen is true exactly while sPort is non-null.
 */
package za.co.tellalix.bacs.net.hw.usb;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

/**
 * A serial port opened with the given SerialParameters; the caller reads and writes through
 * getSPort().
 */
public class SerialConnection {

	/**
	 * portId.open waits up to this many milliseconds for the port's current owner to release it,
	 * then throws PortInUseException.
	 */
	private static final int OPEN_TIMEOUT_MS = 2000;
	private final SerialParameters parameters;
	private SerialPort sPort = null;

	public SerialConnection(SerialParameters parameters) {
		this.parameters = parameters;
	}

	public void openConnection() throws SerialConnectionException {
		try {
			CommPortIdentifier portId = CommPortIdentifier.getPortIdentifier(parameters.portName);
			sPort = (SerialPort) portId.open(SerialConnection.class.getSimpleName(), OPEN_TIMEOUT_MS);
			sPort.setSerialPortParams(parameters.baudRate, parameters.databits, parameters.stopbits, parameters.parity);
			// Input and output flow control are ORed into the one mode mask that
			// setFlowControlMode takes.
			sPort.setFlowControlMode(parameters.flowControlIn | parameters.flowControlOut);
			sPort.notifyOnDataAvailable(true);
		} catch (NoSuchPortException e) {
			throw new SerialConnectionException(parameters.portName + " not found", SerialConnectionException.Type.NoSuchPort);
		} catch (PortInUseException e) {
			throw new SerialConnectionException(parameters.portName + " in use", SerialConnectionException.Type.InUse);
		} catch (UnsupportedCommOperationException e) {
			// The port is already open at this point, so it is closed and sPort cleared before the
			// exception, and isOpen then reports false.
			closeConnection();
			throw new SerialConnectionException(parameters.portName + ": " + e.getMessage(), SerialConnectionException.Type.Io);
		}
	}

	public void closeConnection() {
		if (sPort != null) {
			// sPort is nulled after closing, so a second call does nothing.
			sPort.close();
			sPort = null;
		}
	}

	public boolean isOpen() {
		return sPort != null;
	}

	public SerialPort getSPort() {
		return sPort;
	}
}
