/*
 * Declares static native bindings to a USB serial driver library and holds per-connection driver
 * state. Each SI_ method is static and native, so calling one needs its native library already
 * loaded in the JVM; otherwise Java throws UnsatisfiedLinkError. The constructor gives each
 * operation (open, close, write, modem, flow) its own UsbDrvState holder, each starting at IGNORE.
 * The private constants and line-signal bytes hold fixed values that callers pass as the integer
 * and byte parameters of the native calls.
 */
package za.co.tellalix.bacs.net.hw.usb;

import za.co.tellalix.tools.LharLogger;

public class ComConnection {

	private LharLogger logger = new LharLogger(ComConnection.class);

	private boolean gStarted = false;
	private Thread gNativeThread = null;
	private UsbDrvState openState;
	private UsbDrvState closeState;
	private UsbDrvState writeState;
	private UsbDrvState modemState;
	private UsbDrvState flowState;
	private boolean bConnected = false;
	private byte[] read;
	private byte[] write;
	private long previous;
	private int openCmd;

	public static native int SI_DevExist(String cDev);

	public static native int SI_GetNumDevices();

	public static native String SI_GetProductString(int nDevNum,
			final int nFormat);

	public static native int SI_Open(int nDevNum);

	public static native int SI_Close();

	public static native byte[] SI_Read(int bufferSize);

	public static native int SI_Write(byte[] buffer, int writeSize);

	public static native int SI_SetTimeouts(int whichTimeout, int nMilSec);

	public static native int SI_GetTimeouts(int whichTimeout);

	public static native int SI_CheckRXQueue();

	public static native int SI_SetBaudRate(int baudRate);

	public static native int SI_SetLineControl(final int data);

	/**
	 * Takes one byte per handshake line plus a boolean for software flow control; the bCTS to bDTR
	 * fields below all start at 0x00.
	 */
	public static native int SI_SetFlowControl(byte bCTS, byte bRTS,
			byte bDSR, byte bDTR, byte bDCD, boolean dXonXoff);

	public static native byte SI_GetModemStatus();

	private static final int USB_CONNECT = 1;
	private static final int USB_NUMDEV = 2;
	private static final int USB_SERIAL = 3;

	private int nDevToOpen = -1;
	private int nNumDevs = -1;
	private int nDevToReadSerial = -1;
	private String sSerialtoChk = "";
	private String serialToOpen = "";

	private static final int SI_RETURN_SERIAL_NUMBER = 0x00;
	private static final int SI_RETURN_DESCRIPTION = 0x01;
	private static final int SI_RETURN_LINK_NAME = 0x02;
	private static final int SI_RETURN_VID = 0x03;
	private static final int SI_RETURN_PID = 0x04;

	/**
	 * Several of these constants share values (0x00, 0x01 and 0x02), so a raw byte cannot be
	 * mapped back to one name; which name applies depends on the parameter it is passed for.
	 */
	private static final byte SI_HELD_INACTIVE = 0x00;
	private static final byte SI_HELD_ACTIVE = 0x01;
	private static final byte SI_FIRMWARE_CONTROLLED = 0x02;
	private static final byte SI_RECEIVE_FLOW_CONTROL = 0x02;
	private static final byte SI_TRANSMIT_ACTIVE_SIGNAL = 0x03;
	private static final byte SI_STATUS_INPUT = 0x00;
	private static final byte SI_HANDSHAKE_LINE = 0x01;

	private String line;
	private byte modemStatus = 0;
	private byte bRTS = 0x00;
	private byte bDSR = 0x00;
	private byte bDCD = 0x00;
	private byte bCTS = 0x00;
	private byte bDTR = 0x00;

	/**
	 * Separate holders let each operation track its progress on its own, so a failed write does
	 * not change the open state.
	 */
	public ComConnection() {
		openState = new UsbDrvState();
		closeState = new UsbDrvState();
		writeState = new UsbDrvState();
		modemState = new UsbDrvState();
		flowState = new UsbDrvState();
	}

	/**
	 * Non-static inner class, so each instance needs an enclosing ComConnection. The state field
	 * is a public int meant to hold one of the four constants, but nothing checks its range.
	 */
	public class UsbDrvState {

		public static final int IGNORE = 0;
		public static final int DO = 1;
		public static final int DONE = 2;
		public static final int ERROR_DONE = 3;
		public int state;

		public UsbDrvState() {
			state = IGNORE;
		}
	}
}
