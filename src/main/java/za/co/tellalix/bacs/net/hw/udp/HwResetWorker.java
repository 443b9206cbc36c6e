/*
 * Resets a device in the background by requesting one of its pages over HTTP, with a key built
 * from its IP and a reset action in the query. The SwingWorker result is always true, and failures
 * are only logged.
 */
package za.co.tellalix.bacs.net.hw.udp;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.SwingWorker;

import net.htmlparser.jericho.Source;

import za.co.tellalix.bacs.net.McuUtils.Version.Hardware;
import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.tools.InterruptThread;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.Ref;

public class HwResetWorker extends SwingWorker{
	
	private  LharLogger logger  = new LharLogger(HwResetWorker.class);
	
	private String mcuIp = null;
	private ConnectionType ct = null;
	
	public  HwResetWorker(final String mcuIp, ConnectionType ct) {
		this.mcuIp = mcuIp;
		this.ct = ct;
	}
	
	@Override
	protected Object doInBackground() throws Exception {
		return hwresetworker(mcuIp, ct);
	}

	
	public boolean hwresetworker(final String ip, ConnectionType ct) {

				URL reset = null;
				try {
					logger.writeInfo("Start mcu reset " + ip);
						String tmpip = ip;
						String spage = "/0Menu.htm";
						// UDP-connected devices are asked for a different page than the default.
						if (ct == ConnectionType.UDP) 
							spage = "/mcu.htm";

						Ref<Source> refSource = new Ref<Source>(null);
						Ref<byte[]> refPageAsBytes = new Ref<byte[]>(null);
						// Hardware.buildCryptKey builds the key from the IP; the two Ref holders
						// are passed in empty and are not read afterwards.
						String cryptKey = Hardware.buildCryptKey(ip, refSource, refPageAsBytes);
						
						reset = new URL("http://" + tmpip + spage + "?" + cryptKey + "&A=4&r=Reset");
						logger.writeInfo(reset.toString());
						try {
							URLConnection hwreset = reset.openConnection();
							hwreset.setConnectTimeout(1000);
							hwreset.setReadTimeout(5000);
							
							// guards the blocking request below against hanging
							(new Thread(new InterruptThread(Thread.currentThread(), hwreset))).start();
							
							// Opening the response stream sends the request. The body is closed
							// unread, and the worker then sleeps 2000 ms before logging the end.
							hwreset.getInputStream().close();
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} catch (IOException e1) {
							logger.writeSevere(e1);
						}
				} catch (MalformedURLException e1) {
					logger.writeSevere(e1);
				}
			logger.writeInfo("End mcu reset " + ip);

		return true;
	}

}
