/*
 * Transmit worker that encodes each message as lowercase hex text and sends it as US-ASCII.
 * Encoding drops the last two bytes, spaces the rest by a pattern picked from the second byte, and
 * ends with CRLF. Flash-update operations do not run on this path. The query methods return false
 * and startFlashUpdate ends by throwing a RuntimeException.
 */
package za.co.tellalix.bacs.net.message;

import java.io.UnsupportedEncodingException;
import java.util.Formatter;

import za.co.tellalix.bacs.net.hw.CommsSender;
import za.co.tellalix.tools.LharLogger;

public class AsciiBacsMessageTxWorkerTCP extends AsciiBacsMessageTxWorker {

	/**
	 * Each entry says whether a space follows the byte at that index. Both tables hold 16 entries.
	 */
	private static final boolean[] MM_SPACE = new boolean[] { false, true, true, false, true, true, false, false, 
			false, false, false, false, false, false, false, false };
	private static final boolean[] DEFAULT_SPACE = new boolean[] { false, true, true, true, true, true, true, true, 
			true, true, true, true, true, true, true, true };
	private static LharLogger logger = new LharLogger(AsciiBacsMessageTxWorkerTCP.class);

	private boolean[] channelsToUpdate;

	public AsciiBacsMessageTxWorkerTCP(int queueSize, CommsSender pCommsSender) {
		super(queueSize, pCommsSender);
	}

	protected void sendMessage(byte[] pMsgBytes) {
		StringBuffer sb8 = new StringBuffer(32);
		Formatter f = new Formatter(sb8);
		boolean[] space;
		// Byte values are signed, so 0x80 to 0xFF are negative here and also select MM_SPACE.
		if (pMsgBytes[1] < 4) {
			space = MM_SPACE;
		} else {
			space = DEFAULT_SPACE;
		}
		// Bytes 01 02 03 04 05 06 07 08 plus two trailing bytes encode as "0102 03 0405 06 0708".
		for (int i = 0; i < pMsgBytes.length - 2; i++) {
			// With a byte argument, %02X prints negative values as their unsigned two-digit form,
			// e.g. -1 as FF.
			f.format("%02X", pMsgBytes[i]);
			if (space[i])
				sb8.append(' ');
		}
		f.close();
		sb8.append("\r\n");
		String tx_str = sb8.toString().toLowerCase();
		byte[] ret;
		try {
			// If the encoding is unavailable, an empty array is sent in place of the text.
			ret = tx_str.getBytes("US-ASCII");
		} catch (UnsupportedEncodingException e) {
			logger.writeSevere(e);
			ret = new byte[0];
		}
		getCommsSender().send(ret);
	}

	/*
	 * @see za.co.tellalix.bacs.net.message.BacsMessageTxWorker#startFlashUpdate()
	 */
	public void startFlashUpdate() {
		int channelNo = -1;
		for(int i = 0; i < channelsToUpdate.length; i++) {
			if (channelsToUpdate[i]) {
				channelNo = i;
				break;
			}
		}
		if (channelNo >= 0) {
			logger.writeInfo("tcp start flash update");
		}
		// Every call ends with this exception, whether or not a channel was found.
		throw new RuntimeException("FIX this for tcp");
	}

	/*
	 * @see za.co.tellalix.bacs.net.message.BacsMessageTxWorker#sendFlashUpdateMessage(za.co.tellalix.bacs.net.message.BacsMessage)
	 */
	public boolean sendFlashUpdateMessage(BacsMessage pMessage) {
		return false;
	}

	/*
	 * @see za.co.tellalix.bacs.net.message.BacsMessageTxWorker#isFlashUpdateComplete()
	 */
	public boolean isFlashUpdateComplete() {
		return false;
	}

	/*
	 * @see za.co.tellalix.bacs.net.message.BacsMessageTxWorker#delayFlashUpdateMessage(int, boolean)
	 */
	public boolean delayFlashUpdateMessage(int delay, boolean endofbatch) {
		return false;
	}
}
