/*
 * Transmit worker that writes message bytes to the sender unchanged. Flash-update messages skip
 * the queue: each is sent at once and followed by a 25 ms pause. A delay request polls every 5 ms
 * until the queue is empty and then sleeps for the requested time. Completion flushes the sender's
 * queue and then reports whether the transmit queue is empty.
 */
package za.co.tellalix.bacs.net.message;

import za.co.tellalix.bacs.net.hw.CommsSender;
import za.co.tellalix.tools.LharLogger;

public class AsciiBacsMessageTxWorkerUSB extends AsciiBacsMessageTxWorker {

	private static LharLogger logger = new LharLogger(AsciiBacsMessageTxWorkerUSB.class);

	public AsciiBacsMessageTxWorkerUSB(int queueSize, CommsSender pCommsSender) {
		super(queueSize, pCommsSender);
	}

	/*
	 * @see za.co.tellalix.bacs.net.message.BacsMessageTxWorker#sendFlashUpdateMessage(za.co.tellalix.bacs.net.message.BacsMessage)
	 */
	public boolean sendFlashUpdateMessage(BacsMessage pMessage) {
		// send the msg directly and wait 25ms before returning
		sendMessage(pMessage.getBytes());
		try {
			Thread.sleep(25);
		} catch (InterruptedException e) {
			e.printStackTrace();
			// The interrupt flag is set again so callers can see it, and true is still returned.
			Thread.currentThread().interrupt();
		}
		return true;
	}

	/*
	 * @see za.co.tellalix.bacs.net.message.BacsMessageTxWorker#delayFlashUpdateMessage(int, boolean)
	 */
	@Override
	public boolean delayFlashUpdateMessage(int delay, boolean endOfBatch) {
		try {
			// There is no timeout, so this keeps polling every 5 ms while anything stays queued.
			// An interrupt during the wait or the delay still returns true.
			while (!isTxEmpty()) {
				Thread.sleep(5);
			}
			Thread.sleep(delay);
			return true;
		} catch (InterruptedException e) {
			return true;
		}
	}

	protected void sendMessage(byte[] pMsgBytes) {
		getCommsSender().send(pMsgBytes);
	}

	/*
	 * @see za.co.tellalix.bacs.net.message.BacsMessageTxWorker#startFlashUpdate()
	 */
	public void startFlashUpdate() {
	}

	/*
	 * @see za.co.tellalix.bacs.net.message.BacsMessageTxWorker#isFlashUpdateComplete()
	 */
	public boolean isFlashUpdateComplete() {
		// Flushing first lets the emptiness check below reflect data the sender had still
		// buffered.
		getCommsSender().flushTxQueue();
		return isTxEmpty();
	}
}
