/*
 * Specialises the UDP connection so that a device counts as reachable only if its web page can be
 * read over HTTP within the given timeouts, unless a global flag skips the check.
 */
package za.co.tellalix.bacs.net.hw.udp;

import java.util.UUID;

import za.co.tellalix.bacs.net.mlm.DeviceAddress;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.tools.LharHttpWorker;

public class McuUdpConnection extends UdpConnection {

	public static final int HTTP_CONNECTION_TIMEOUT_MS = 5000;
	public static final int HTTP_READ_TIMEOUT_MS =  5000;

	private String webpageFileName;
	
	private byte[] webpageData;
	
	private LharHttpWorker httpWorker;
	
	public McuUdpConnection(int maxUpdMsgSize, UUID uuid, DeviceAddress remoteAddress, String mcuWebpageFileName) {
		super(maxUpdMsgSize, uuid,  remoteAddress);
			webpageFileName = mcuWebpageFileName;
	}
	
	private void init() {
	}

	@Override
	protected boolean isReachable() {
		
		if (MasterController.skipPingAndWebpageReadOnConnect)
			return true;
		
		boolean result = false;
		boolean interrupted = false;
		
		httpWorker = new LharHttpWorker(McuUdpConnection.class.getSimpleName() + " thread", this.getRemoteAddress().getAddress(),
				webpageFileName, HTTP_CONNECTION_TIMEOUT_MS, HTTP_READ_TIMEOUT_MS);
		
		// wait for the page read, but stop it once the connect request is withdrawn
		while (!httpWorker.isDone())
		{
			try {
				// Polls every 10 ms while the connect command is still pending; any other command
				// stops the worker and makes the method report unreachable.
				if (userCommand == udpCommand.CMD_CONNECT)
					Thread.sleep(10);
				else {
				synchronized (httpWorker) {
					httpWorker.stop();
					httpWorker = null;
					interrupted = true;
				}
					break;	
				}
			} catch (InterruptedException e) {
			}
		} 
		
		if (!interrupted) {
			webpageData = httpWorker.getBytesRead();
			// A completed read that yields no bytes also counts as unreachable; the bytes are kept
			// in webpageData.
			if (webpageData != null)
				result = true;
		}
		return result;
	}

}
