/*
 * Makes reachability mean fetching a web page from the device. isReachable starts an HTTP worker
 * for webpageFileName at the remote address and polls it every 10 ms until it is done. It returns
 * true only when the worker read some bytes. If the inherited userCommand stops being CMD_CONNECT
 * during the poll, the worker is stopped and the result is false.
 */
package za.co.tellalix.bacs.net.hw.udp;

import java.util.UUID;

import za.co.tellalix.bacs.net.mlm.DeviceAddress;
import za.co.tellalix.tools.LharHttpWorker;

public class McuUdpConnection extends UdpConnection {

	public static final int HTTP_CONNECTION_TIMEOUT_MS = 5000;
	public static final int HTTP_READ_TIMEOUT_MS = 5000;
	private String webpageFileName;
	/**
	 * Bytes from the last successful page fetch, or null when nothing was read.
	 */
	private byte[] webpageData;
	private LharHttpWorker httpWorker;

	public McuUdpConnection(int maxUpdMsgSize, UUID uuid, DeviceAddress remoteAddress, String mcuWebpageFileName) {
		super(maxUpdMsgSize, uuid, remoteAddress);
		this.webpageFileName = mcuWebpageFileName;
	}


	private void init() {
	}

	@Override
	protected boolean isReachable() {
		boolean result = false;
		boolean interrupted = false;

		// poll the web page until it is read or the connect command is withdrawn
 		httpWorker = new LharHttpWorker(McuUdpConnection.class.getSimpleName() + " thread", this.getRemoteAddress().getAddress(), webpageFileName, HTTP_CONNECTION_TIMEOUT_MS, HTTP_READ_TIMEOUT_MS);
 		while(httpWorker.isDone() == false) {
      		try {
      			// A withdrawn or changed connect command ends the wait early.
      			if (userCommand == udpCommand.CMD_CONNECT) {
      				Thread.sleep(10);
      			} else {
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
 			if (webpageData != null) {
 				result = true;
 			}
 		}
 		return result;
	}
}
