/*
 * Message manager for a TCP link that pairs an ASCII receive worker with a TCP transmit worker,
 * both built with a queue size of 200. Flash-update start and delay calls go straight to the
 * transmit worker. Each flash-update send is passed to the base class first. Progress is then
 * counted in 8-byte data chunks and reported to every registered listener. Error checks and
 * configuration-file updates report false or do nothing.
 */
package za.co.tellalix.bacs.net.message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import za.co.tellalix.bacs.net.data.MicroMessage;
import za.co.tellalix.bacs.net.event.FlashUpdateEventListener;
import za.co.tellalix.bacs.net.hw.CommsReceiver;
import za.co.tellalix.bacs.net.hw.CommsSender;

public class AsciiBacsMessageManagerTCP extends BacsMessageManager {

	public final static int QUEUE_SIZE = 200;

	private int flashUpdateProgress;
	private int flashUpdateTotal;
	private List<FlashUpdateEventListener> eventListeners;

	public AsciiBacsMessageManagerTCP(String threadName, String srcAddress, int maxMsgSize, CommsReceiver commsReceiver, CommsSender pCommsSender, boolean duplicateHeaderMsg) {
		// srcAddress is given to the receive worker, which tags every message it parses with it;
		// the transmit worker gets only the sender and queue size.
		super(threadName, srcAddress, new AsciiBacsMessageRxWorker(srcAddress, QUEUE_SIZE, maxMsgSize, commsReceiver), new AsciiBacsMessageTxWorkerTCP(QUEUE_SIZE, pCommsSender));
		((AsciiBacsMessageTxWorker) getTxWorker()).setDuplicateHeaderMsg(duplicateHeaderMsg);
		// A copy-on-write list lets the notification loop iterate over a snapshot, so a listener
		// may add or remove listeners during a callback without a ConcurrentModificationException.
		eventListeners = new CopyOnWriteArrayList<FlashUpdateEventListener>();
	}

	/*
	 * @see za.co.tellalix.bacs.net.message.BacsMessageManager#addFlashUpdateListener(za.co.tellalix.bacs.net.event.FlashUpdateEventListener)
	 */
	public void addFlashUpdateListener(FlashUpdateEventListener pFlashUpdateListener) {
		eventListeners.add(pFlashUpdateListener);
	}

	/*
	 * @see za.co.tellalix.bacs.net.message.BacsMessageManager#removeFlashUpdateListener(za.co.tellalix.bacs.net.event.FlashUpdateEventListener)
	 */
	public void removeFlashUpdateListener(FlashUpdateEventListener pFlashUpdateListener) {
		eventListeners.remove(pFlashUpdateListener);
	}

	/*
	 * @see za.co.tellalix.bacs.net.message.BacsMessageManager#hasErrorOccured()
	 */
	public boolean hasErrorOccured() {
		// not supported for TCP yet
		return false;
	}

	/*
	 * @see za.co.tellalix.bacs.net.message.BacsMessageManager#delayFlashUpdateMessage(int, boolean)
	 */
	public boolean delayFlashUpdateMessage(int delay, boolean endOfBacth) {
		// The result comes from the transmit worker, whose TCP version returns false without
		// delaying.
		return getTxWorker().delayFlashUpdateMessage(delay, endOfBacth);
	}

	/*
	 * @see za.co.tellalix.bacs.net.message.BacsMessageManager#initFlashUpdate(java.lang.Boolean[], int)
	 */
	public void initFlashUpdate(Boolean[] pChannelsToUpdate, int pFlashUpdateTotal) {
		// Progress restarts at zero against the new total, e.g. a total of 1024 is reached after
		// 128 eight-byte chunks.
		flashUpdateProgress = 0;
		flashUpdateTotal = pFlashUpdateTotal;
	}

	/*
	 * @see za.co.tellalix.bacs.net.message.BacsMessageManager#startFlashUpdate()
	 */
	public void startFlashUpdate() {
		getTxWorker().startFlashUpdate();
	}

	/*
	 * @see za.co.tellalix.bacs.net.message.BacsMessageManager#sendFlashUpdateMessage(za.co.tellalix.bacs.net.message.BacsMessage)
	 */
	public boolean sendFlashUpdateMessage(BacsMessage pMsg) {
		// The send result is returned unchanged, and progress and notification follow whatever it
		// was.
		boolean ret = super.sendFlashUpdateMessage(pMsg);
		if (pMsg instanceof MicroMessage) {
			MicroMessage mm = (MicroMessage) pMsg;
			// Only MicroMessages carrying exactly 8 data bytes advance progress, so a final chunk
			// of, say, 5 bytes adds nothing and progress stays a multiple of 8.
			if (mm.dataLen == 8) {
				flashUpdateProgress += 8;
			}
		}
		for (FlashUpdateEventListener listener : eventListeners) {
			// Progress is reported against channel 0, with the running count and the total from
			// initFlashUpdate.
			listener.flashUpdateEventChannelFlashUpdateProgress(0, flashUpdateProgress, flashUpdateTotal);
		}
		return (ret);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see za.co.tellalix.bacs.net.message.BacsMessageManager#updateConfigFile()
	 */
	public boolean updateConfigFile() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see za.co.tellalix.bacs.net.message.BacsMessageManager#updateFlowCoffFile(byte[])
	 */
	public void updateFlowCoffFile(byte[] pConfigFileData) {
	}

}
