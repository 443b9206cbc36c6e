/*
 * Puts a device console into its upload mode and streams a file over the shared console
 * connection. Progress goes either to a caller-supplied ProgressViewer or to a Swing progress
 * monitor.
 */
package za.co.tellalix.bacs.net.hw.mstp;

import java.io.InputStream;

import javax.swing.JDialog;
import javax.swing.ProgressMonitor;

import za.co.tellalix.tools.ProgressViewer;

public class MstpMcuTerminalCommunicator extends McuTerminalCommunicator {

	public MstpMcuTerminalCommunicator(LharConsoleConnection consoleConnection) {
		super(consoleConnection);
	}

	/**
	 * The monitor spans 0 to 100 and is closed once the blocking send returns, whether it
	 * succeeded or not.
	 */
	public boolean initiateFlashFileSending(JDialog frame, InputStream is) {
		ProgressMonitor progressMonitor = new ProgressMonitor(frame, "Uploading send file... ", "Wait..", 0, 100);
		boolean sent = initiateFlashFileSending(is, new ProgressViewer() {
			@Override
			public void setProgress(int progressCount) {
				progressMonitor.setProgress(progressCount);
			}
		});
		progressMonitor.close();
		return sent;
	}

	/**
	 * Sends a line break, then u, then usb-load, pausing 100, 100 and 1000 ms after each, then
	 * hands the stream to sendFile. An interrupted pause is printed and the sequence carries on.
	 */
	public boolean initiateFlashFileSending(InputStream is, ProgressViewer progressViewer)  {
		//"<CR>""u""<CR>"
		consoleConnection.send("\r\n");
		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		consoleConnection.send("u\r\n");
		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		//"usb-load"<CR>
		consoleConnection.send("usb-load\r\n");
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		boolean sent = LharConsoleConnection.sendFile(true, consoleConnection, is, progressViewer);
		// The bar is forced to full only on success; a failed send leaves the last reported value.
		if (sent)
			progressViewer.setProgress(100);
		return sent;
	}

}
