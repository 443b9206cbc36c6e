/*
 * Each do_work pass waits up to 500 ms for one frame. A frame resets the silence clock and is
 * decrypted, parsed and passed to the tx worker; an empty poll only checks the clock. Parsed
 * messages are dropped until setTxProcess has been called.
 */
package za.co.tellalix.bacs.net.message.rx;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import za.co.tellalix.bacs.net.enums.ConnectionState;
import za.co.tellalix.bacs.net.exceptions.MessageFormatException;
import za.co.tellalix.bacs.net.hw.CommsReceiver;
import za.co.tellalix.bacs.net.hw.udp.Crypt;
import za.co.tellalix.bacs.net.hw.udp.UdpMessage;
import za.co.tellalix.bacs.net.message.BacsMessageRxWorker;
import za.co.tellalix.bacs.net.message.BinDatablockBacsMessageTxWorker;
import za.co.tellalix.bacs.net.mlm.McuData;
import za.co.tellalix.tools.LharLogger;

/**
 * Turns the received frames into UdpMessages (decrypted once the Crypt's data key is set) and hands
 * them to the tx worker, which matches them to its request. No frame for NO_DATA_TIMEOUT_MS is a
 * connection error.
 */
public class BinDatablockBacsMessageRxWorker extends BacsMessageRxWorker {

	private static LharLogger logger = new LharLogger(BinDatablockBacsMessageRxWorker.class);
	/**
	 * Checked only after an empty 500 ms poll, so the error comes between 10 and about 10.5 s
	 * after the last frame.
	 */
	static final long NO_DATA_TIMEOUT_MS = 10000;

	private Crypt crypt = null;
	private BinDatablockBacsMessageTxWorker txWorker = null;
	/**
	 * Set at construction and again in start, so time before start does not count as silence.
	 */
	private long lastRxMs = System.currentTimeMillis();

	public BinDatablockBacsMessageRxWorker(String threadName, int queueSize, CommsReceiver commsReceiver, McuData mcuData, boolean ignoreFlowCoefFileChecking) {
		super(threadName, queueSize, commsReceiver);
		// The flag is stored on mcuData, not on this worker.
		mcuData.ignoreFlowCoefFileChecking = ignoreFlowCoefFileChecking;
	}

	public void setDecrypt(Crypt crypt) {
		this.crypt = crypt;
	}

	public void setTxProcess(BinDatablockBacsMessageTxWorker txWorker) {
		this.txWorker = txWorker;
	}

	byte[] decrypt(byte[] frame) {
		if (crypt == null || !crypt.isCryptDataReady()) {
			return frame;
		}
		int bs = crypt.getBlockSize();
		// Works on a copy, so the caller's frame is never changed.
		byte[] out = frame.clone();
		if (out.length >= bs) {
			// The first block is the header and has its own decryption; a frame shorter than one
			// block is left as it is.
			System.arraycopy(crypt.deCryptHdr(Arrays.copyOfRange(out, 0, bs)), 0, out, 0, bs);
		}
		// Only whole blocks after the header are decrypted. Example: block size 16 and a 45-byte
		// frame give whole = (29 / 16) * 16 = 16, so bytes 16 to 31 are decrypted and bytes 32 to
		// 44 stay as they are.
		int whole = ((out.length - bs) / bs) * bs;
		if (whole > 0) {
			System.arraycopy(crypt.deCryptData(Arrays.copyOfRange(out, bs, bs + whole)), 0, out, bs, whole);
		}
		return out;
	}

	@Override
	public synchronized void start() {
		lastRxMs = System.currentTimeMillis();
		super.start();
	}

	@Override
	protected void do_work() {
		try {
			byte[] frame = queue.poll(500, TimeUnit.MILLISECONDS);
			if (frame == null) {
				if (System.currentTimeMillis() - lastRxMs > NO_DATA_TIMEOUT_MS) {
					// The clock is reset after the report, so during silence the error repeats
					// about every 10 s instead of on every poll.
					lastRxMs = System.currentTimeMillis();
					commsReceiver.fireConnectionEvent(ConnectionState.Error, "No data received for " + NO_DATA_TIMEOUT_MS / 1000 + " s");
				}
				return;
			}
			lastRxMs = System.currentTimeMillis();
			UdpMessage msg = UdpMessage.createMessage(decrypt(frame), "");
			// A null message is dropped without a warning; format errors are logged below.
			if (msg == null) {
				return;
			}
			if (txWorker != null) {
				txWorker.responseReceived(msg);
			}
		} catch (InterruptedException e) {
			// stop() interrupts the wait
		} catch (MessageFormatException e) {
			logger.writeWarning(e.getMessage());
		}
	}
}
