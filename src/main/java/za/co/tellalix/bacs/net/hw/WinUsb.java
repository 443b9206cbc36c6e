package za.co.tellalix.bacs.net.hw;

import java.util.concurrent.Callable;

import za.co.tellalix.bacs.net.hw.mstp.MstpFrame;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharThread;

/**
 * USB communications for windows with a winusb driver
 *
 */
public class WinUsb {

    /**
     * Every method takes MSTP_LOCK before UART_LOCK. Keep that order in new code so that two
     * threads opening or closing channels cannot deadlock.
     */
    private static Object UART_LOCK = new Object();
    private static Object MSTP_LOCK = new Object();
    private static boolean uartOpen = false;
    private static boolean mstpOpen = false;
    private static LharLogger logger = new LharLogger(WinUsb.class);
    static public ConnectionListener connectionListener = null;

    /**
     * Writes mstp data to the usb device
     *
     * @param mf the frame to write
     * @return the number of bytes written
     */
    private native static int writeMstpData(MstpFrame mf);

    /**
     * Polls for data from the usb device
     *
     * @return true if a frame is available else false
     */
    private native static boolean polForFrame();

    /**
     * Attempts to read data from the usb device
     *
     * @return the data received nul otherwise
     */
    private native static MstpFrame readMstpData();

    /**
     * Aborts a mstp read and write
     */
    private native static void abortMstp();

    /**
     * Writes uart data to the usb device
     *
     * @param bytes the data to send
     * @return number of bytes sent
     */
    private native static int writeUartData(byte bytes[]);

    /**
     * Attempts to read data from the usb device
     *
     * @return the data received nul otherwise
     */
    private native static byte[] readUartData();

    /**
     * Aborts a uart read and write
     */
    private native static void abortUart();

    /**
     * Connects to the usb device
     *
     * @return true if connect successful else false
     */
    private native static boolean openDevice();

    /**
     * Disconnects from the usb device
     *
     * @return true if disconnect successful else false
     */
    private native static boolean closeDevice();

    /**
     * Opens a mstp connection
     * 
     * @return Returns true if the mstp connection is open
     */
    static public boolean openMstp() {

        // MSTP and UART share one USB device. The native library is loaded and the device opened
        // only when neither channel is open yet.
        synchronized (MSTP_LOCK) {
            synchronized (UART_LOCK) {
                if ((!mstpOpen) && (!uartOpen)) {
                    System.loadLibrary("winusbdll");
                    mstpOpen = openDevice();
                } else {
                    // The device is already open for this or the other channel, so this channel
                    // only marks itself open and openDevice is not called again.
                    mstpOpen = true;
                }
                return mstpOpen;
            }
        }
    }

    /**
     * Closes a mstp connection 
     * @return Returns true if the mstp connection is open
     */
    static public boolean closeMstp() {
        synchronized (MSTP_LOCK) {
            synchronized (UART_LOCK) {
                // The flag is cleared before abortMstp, so the readMstp loop sees the channel as
                // closed once its native call returns.
                if (mstpOpen) {
                    mstpOpen = false;
                    abortMstp();
                    logger.writeInfo("Mstp abort");
                }
                // The device is closed only when neither channel is still open. Closing MSTP while
                // UART is open leaves the device open.
                if ((!mstpOpen) && (!uartOpen)) {
                    closeDevice();
                }
                return mstpOpen;
            }
        }
    }

    /**
     * Opens a uart connection
     * 
     * @return Returns true if the uart connection is open
     */
    static public boolean openUart() {
        synchronized (MSTP_LOCK) {
            synchronized (UART_LOCK) {
                if ((!mstpOpen) && (!uartOpen)) {
                    System.loadLibrary("winusbdll");
                    uartOpen = openDevice();
                } else {
                    uartOpen = true;
                }
                return uartOpen;
            }
        }
    }

    /**
     * Closes a uart connection 
     * @return Returns true if the uart connection is open
     */
    static public boolean closeUart() {
        synchronized (MSTP_LOCK) {
            synchronized (UART_LOCK) {
                if (uartOpen) {
                    uartOpen = false;
                    abortUart();
                }
                if ((!mstpOpen) && (!uartOpen)) {
                    closeDevice();
                }
                return uartOpen;
            }
        }
    }

    /**
     * Reads data from the usb device if connected
     *
     * @return MstpFrame if successful or null if error
     */
    static public MstpFrame readMstp() {
        // A false poll loops again at once with no pause. The loop ends when a frame arrives or
        // MSTP is closed. Null is returned on close, or when a successful poll is followed by no
        // frame.
        while (isMstpOpen()) {
            if (polForFrame() == false) {
                continue;
            }
            MstpFrame mf = readMstpData();
            if (mf != null) {
                return mf;
            }
            logger.writeSevere("readMstpData == null");
            break;
        }
        logger.writeInfo("mstp read end");
        return null;
    }

    /**
     * Writes MstpFrame data to the usb device if connected
     * 
     * @param frame the frame to send
     * @return the number of bytes written
     */
    static public int writeMstp(MstpFrame frame) {
        // Returns 0 without touching the device when MSTP is not open.
        if (isMstpOpen()) {
            return writeMstpData(frame);
        }
        return 0;
    }

    /**
     * Reads data from the usb device if connected
     * 
     * @return Uart data as byte array, empty if not open
     */
    static public byte[] readUart() {
        if (isUartOpen()) {
            return readUartData();
        }
        return new byte[0];
    }

    /**
     * Writes Uart data to the usb device if connected
     * 
     * @param bytes data to send
     * @return number of bytes written
     */
    static public Integer writeUart(final byte bytes[]) {
        // The native write is run through LharThread.runAsThreadAndKillIfNotDoneInTime with a
        // limit of 5. The task itself yields null when UART is closed.
        Callable<Integer> task = new Callable<Integer>() {

            @Override
            public Integer call() throws Exception {
                if (isUartOpen()) {
                    return writeUartData(bytes);
                }
                return null;
            }
        };
        Integer objResult = (Integer)LharThread.runAsThreadAndKillIfNotDoneInTime(5, task, true);
        // A null from the helper is passed to the caller as null, not as a byte count.
        if (objResult != null) {
            return objResult;
        }
        return null;
    }

    /**
     * Returns true if a mstp connection is open
     * @return true if open false otherwise
     */
    static public boolean isMstpOpen() {
        // Both locks are taken so the flag is never read during an open or close.
        synchronized (MSTP_LOCK) {
            synchronized (UART_LOCK) {
                return mstpOpen;
            }
        }
    }

    /**
     * Returns true if a uart connection is open
     * @return true if open false otherwise
     */
    static public boolean isUartOpen() {
        synchronized (MSTP_LOCK) {
            synchronized (UART_LOCK) {
                return uartOpen;
            }
        }
    }

    /**
     * Notifies the listener that the usb device disconnected
     */
    static public void UsbDisConnected() {
        // Only the single static listener is notified. Assigning connectionListener replaces any
        // earlier listener.
        if (connectionListener != null) {
            connectionListener.connectDisconnect(false);
        }
        logger.writeInfo("Disconnect");
    }

    /**
     * Notifies the listener that the usb device connected
     */
    static public void UsbConnected() {
        if (connectionListener != null) {
            connectionListener.connectDisconnect(true);
        }
        logger.writeInfo("Connect");
    }
}
