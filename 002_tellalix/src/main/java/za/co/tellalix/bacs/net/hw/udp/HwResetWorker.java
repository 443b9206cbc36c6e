/*
 * Resets a device in the background by requesting a reset URL from its web server, with the page
 * picked by connection type. hwresetworker logs and swallows URL and I/O errors. It then returns
 * true in every case, so the worker's result does not tell whether the reset went through.
 */
package za.co.tellalix.bacs.net.hw.udp;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.SwingWorker;

import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.tools.InterruptThread;
import za.co.tellalix.tools.LharLogger;

public class HwResetWorker extends SwingWorker {
	private LharLogger logger = new LharLogger(HwResetWorker.class);
	private String mcuIp = null;
	private ConnectionType ct = null;
	
	public HwResetWorker(String mcuIp, ConnectionType ct) {
		this.mcuIp = mcuIp;
		this.ct = ct;
	}

	@Override
	protected Object doInBackground() throws Exception {
			return hwresetworker(mcuIp, ct);
	}	

	public boolean hwresetworker(String ip, ConnectionType ct) {
		URL reset = null;
		try {
			logger.writeInfo("Start mcu reset " + ip);
			String tmpip = ip;
			String spage = "/0Menu.htm";
			if (ct == ConnectionType.UDP) {
				spage = "/mcu.htm";
			}
			reset = new URL("http://" + tmpip + spage + "?A=4&r=Reset");
			logger.writeInfo(reset.toString());
			try {
				URLConnection hwreset = reset.openConnection();
				hwreset.setConnectTimeout(1000);
				hwreset.setReadTimeout(5000);
				// A helper thread is given this thread and the connection before the blocking
				// request starts.
				new Thread(new InterruptThread(Thread.currentThread(), hwreset)).start();
				// Opening and closing the input stream sends the request; the response body is
				// never read.
				hwreset.getInputStream().close();
				try {
					// Pauses 2000 ms after the request before the worker finishes.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} catch (IOException e1) {
				logger.writeSevere("", e1);
			}
		} catch (MalformedURLException e) {
			logger.writeSevere("", e);
		}
		logger.writeInfo("End mcu reset " + ip);
		return true;
	}
	
}
