/*
 * Bridges a WinUsb UART to a Swing text area. openConnection opens the UART and starts a
 * background reader only if the open succeeds. Each pass, the reader appends the ASCII text it
 * read to the text area and to the inherited string buffer, then queues a caret move to the end
 * when scrolling is on. closeConnection clears the shared reader field, which ends the reader's
 * loop, and then closes the UART.
 */
package za.co.tellalix.bacs.net.hw.mstp;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import za.co.tellalix.bacs.net.hw.WinUsb;

public class WinUsbConsoleConnection extends LharConsoleConnection {

	private JTextArea ta;
	private volatile boolean scrolingEnabled;
	private volatile Thread reader;
	private final Scrolller scroller;

	public WinUsbConsoleConnection(JTextArea textArea, boolean enableScrolling) {
		super();
		ta = textArea;
		scroller = new Scrolller();
		scrolingEnabled = enableScrolling;
	}

	public WinUsbConsoleConnection(JTextArea textArea) {
		this(textArea, true);
	}

	@Override
	public boolean openConnection() {
		// The thread is stored in the shared field before it starts, so the loop's identity check
		// holds from its first pass.
		reader = new Thread(new Reader());
		boolean ret = WinUsb.openUart();
		if (ret) {
			reader.start();
		}
		return ret;
	}

	@Override
	public void closeConnection() {
		reader = null;
		WinUsb.closeUart();
	}

	@Override
	public void send(String s) {
		try {
			WinUsb.writeUart(s.getBytes("US-ASCII"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void send(byte[] bytes) {
		WinUsb.writeUart(bytes);
	}

	@Override
	public boolean isOpen() {
		return WinUsb.isUartOpen();
	}

	@Override
	public boolean isScrolingEnabled() {
		return scrolingEnabled;
	}

	@Override
	public void setScrolingEnable(boolean enable) {
		scrolingEnabled = enable;
	}

	/**
	 * Moves the caret of the text area to the end of its text.
	 */
	public class Scrolller implements Runnable {
		public void run() {
			if (ta != null) {
				ta.setCaretPosition(ta.getText().length());
			}
		}
	}

	/**
	 * Reads from the UART while this is the current reader thread.
	 */
	public class Reader extends Thread {

		public void run() {
			String s;
			// The loop runs only while the shared field still holds this thread; clearing or
			// replacing the field ends it once the current read returns.
			while (reader == currentThread()) {
				byte[] bytes = WinUsb.readUart();
				try {
					s = new String(bytes, "US-ASCII");
					if (ta != null) {
						ta.append(s);
					}
					appendToStringBuffer(s);
					if (scrolingEnabled) {
						// The single Scrolller instance is queued on the Swing event thread, which
						// then moves the caret.
						SwingUtilities.invokeLater(scroller);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					// Clearing the field stops the loop after an encoding failure.
					reader = null;
				}
			}
		}
	}

	public void dataReceived(CopyOnWriteArrayList<String> rx) {
		super.dataReceived(rx);
	}
}
