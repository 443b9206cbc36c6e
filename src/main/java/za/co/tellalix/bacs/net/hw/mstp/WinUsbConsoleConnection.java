package za.co.tellalix.bacs.net.hw.mstp;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTextArea;

import za.co.tellalix.bacs.net.hw.WinUsb;

public class WinUsbConsoleConnection extends LharConsoleConnection {

	private JTextArea ta;
	private volatile Thread reader;

	public WinUsbConsoleConnection(JTextArea textArea, boolean enableScrolling) {
		this.ta = textArea;
	}

	public WinUsbConsoleConnection(JTextArea textArea) {
		this(textArea, true);
	}

	@Override
	public boolean openConnection() {
		// the reader thread keeps running for as long as it is the current reader
		reader = new Thread(new Reader());

		boolean ret = WinUsb.openUart();
		if(ret){
			// run the reader class when the thread starts
			reader.start();			
		}
		return ret;
	}

	@Override
	public void closeConnection() {
		reader = null;
		WinUsb.closeUart();
		ta = null;
		super.closeConnection();
	}
	
	@Override
	public boolean send(String s){
		boolean success = false;
		try {
			Integer result = WinUsb.writeUart(s.getBytes("US-ASCII"));
			success = result!=null;
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return success;
	}

	@Override
	public boolean send(byte[] bytes){
		boolean success = false;
		Integer result = WinUsb.writeUart(bytes);
		success = result!=null;
		return success;
	}

	@Override
	public boolean isOpen(){
		return WinUsb.isUartOpen();
	}

	public class Reader extends Thread {
		@Override
		public void run() {
			// reader will only run while this thread and the class thread are the same
			// which is only false once the connection has been closed
			while (reader == Thread.currentThread()) {
				byte[] bytes = WinUsb.readUart();

				// construct a string from the valid bytes in the buffer
				try {
					if (bytes.length > 0) {
						String s = new String(bytes, "US-ASCII");
						JTextArea textArea = ta;
						if (textArea != null)
							textArea.append(s);

						appendToStringBuffer(s);

					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					reader = null;// Let then thread finish
				}

			}

		}
	}

	@Override
	public void dataReceived(CopyOnWriteArrayList<String> strings) {
		super.dataReceived(strings);
	}
}
