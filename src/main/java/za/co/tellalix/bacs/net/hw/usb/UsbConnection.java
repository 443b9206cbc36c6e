/*
 * Connects to an MCU over USB by scanning the devices that the native ComConnection calls report
 * and opening the first one whose serial number matches. It then starts the worker thread, whose
 * do_work polls the receive queue and forwards each read as a byte message event. Connection
 * changes and failures are reported as connection events, not exceptions. disconnect stops the
 * thread before it closes the device.
 */
package za.co.tellalix.bacs.net.hw.usb;

import java.util.UUID;

import za.co.tellalix.bacs.net.enums.ConnectionState;
import za.co.tellalix.bacs.net.hw.GenericCommsConnection;
import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.bacs.net.mlm.DeviceAddress;
import za.co.tellalix.tools.LharLogger;

/**
 * Direct USB link to an MCU through the USB driver's native calls in ComConnection. The device is
 * found by the serial number of the DeviceAddress. Where the driver is missing (any system but
 * Windows with the driver installed) connect fires a connection error.
 */
public class UsbConnection extends GenericCommsConnection {

	private static LharLogger logger = new LharLogger(UsbConnection.class);
	private static final int SI_RETURN_SERIAL_NUMBER = 0x00;
	private static final int SI_SUCCESS = 0;
	private static final int READ_BUFFER_SIZE = 512;
	private static final long IDLE_MS = 20;

	public UsbConnection(UUID uuid, DeviceAddress remoteAddress) {
		super("UsbConnection", uuid, remoteAddress);
	}

	@Override
	public synchronized boolean connect() {
		String serial = getRemoteAddress().getAddress();
		try {
			int devices = ComConnection.SI_GetNumDevices();
			for (int i = 0; i < devices; i++) {
				// The serial check runs first, so only a matching device is opened. If SI_Open
				// fails, the loop moves on to later devices, and the not-found event fires once
				// all devices are tried.
				if (serial.equals(ComConnection.SI_GetProductString(i, SI_RETURN_SERIAL_NUMBER)) && ComConnection.SI_Open(i) == SI_SUCCESS) {
					setConnected(true);
					// This follows setConnected(true) because do_work reads nothing while
					// isConnected is false.
					start();
					fireConnectionEvent(ConnectionState.Connected, serial);
					return true;
				}
			}
			fireConnectionEvent(ConnectionState.Error, "USB device " + serial + " not found");
		} catch (UnsatisfiedLinkError e) {
			logger.writeWarning("USB driver not available: " + e.getMessage());
			fireConnectionEvent(ConnectionState.Error, "USB driver not available for " + serial);
		}
		return false;
	}

	@Override
	public synchronized void disconnect() {
		if (isConnected()) {
			// The worker is stopped while isConnected is still true. Without this, a do_work pass
			// after SI_Close could still see itself connected and call SI_Read.
			stop();
			try {
				ComConnection.SI_Close();
			} catch (UnsatisfiedLinkError e) {
				logger.writeWarning(e.getMessage());
			}
			setConnected(false);
			fireConnectionEvent(ConnectionState.Disconnected, getRemoteAddress().toString());
		}
	}

	@Override
	public void send(byte[] sendBytes) {
		// When not connected, the short-circuit skips the write, so the bytes are dropped without
		// any event.
		if (isConnected() && ComConnection.SI_Write(sendBytes, sendBytes.length) != SI_SUCCESS) {
			fireConnectionEvent(ConnectionState.Error, "USB write failed " + getRemoteAddress());
		}
	}

	@Override
	protected void do_work() {
		try {
			// Each read takes at most READ_BUFFER_SIZE (512) bytes, and any remainder is read on
			// the next pass. With nothing queued, the IDLE_MS sleep keeps the loop from spinning.
			if (isConnected() && ComConnection.SI_CheckRXQueue() > 0) {
				byte[] bytes = ComConnection.SI_Read(READ_BUFFER_SIZE);
				if (bytes != null && bytes.length > 0) {
					fireByteMessageReceivedEvent(bytes);
				}
			} else {
				Thread.sleep(IDLE_MS);
			}
		} catch (InterruptedException e) {
			// stop() interrupts the sleep
		}
	}

	@Override
	public void flushTxQueue() {
	}

	@Override
	public boolean hasErrorOccurred() {
		return errorHasOccurred;
	}

	@Override
	public UUID getUUID() {
		return uuid;
	}

	@Override
	public ConnectionType getType() {
		return ConnectionType.USB;
	}
}
