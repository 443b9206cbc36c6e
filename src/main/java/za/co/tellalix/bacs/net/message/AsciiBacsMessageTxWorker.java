/*
 * Base transmit worker that hands queued messages to a transport-specific sendMessage. When
 * duplication is on, messages with header bits set are queued three times. A failed enqueue raises
 * an error connection event on the sender.
 */
package za.co.tellalix.bacs.net.message;

import za.co.tellalix.bacs.net.enums.ConnectionState;
import za.co.tellalix.bacs.net.hw.CommsSender;
import za.co.tellalix.tools.LharLogger;

public abstract class AsciiBacsMessageTxWorker extends BacsMessageTxWorker {

	protected abstract void sendMessage(byte[] pMsgBytes);

	private long lastTxTimeMs = 0;
	private int msgCnt;
	private boolean duplicateHeaderMsg = false;

	private static LharLogger logger = new LharLogger(AsciiBacsMessageTxWorker.class);

   public AsciiBacsMessageTxWorker(int queueSize, CommsSender pCommsSender) {
		super(AsciiBacsMessageTxWorker.class.getSimpleName(), queueSize, pCommsSender);
   }

   /**
    * Takes one message, blocking until one is queued, and sends it under this worker's monitor.
    * Interruption returns quietly.
    */
   protected void do_work1() {
      BacsMessage msg;
      try {
         msg = getQueue().take();
         synchronized (this) {
            sendMessage(msg.getBytes());
         }
      } catch (InterruptedException e) {
      }

   }

   public synchronized boolean addToQueue(BacsMessage msg) throws Exception {
	  boolean success = true;

      // Only the first add decides success before duplication, since success starts as true.
      success &= super.addToQueue(msg);	// add msg once
      if (duplicateHeaderMsg && (msg.isHeaderBitsSet())) {
    	  logger.writeInfo("Tx duplicate header");
    	  // OR means a failure on a copy cannot clear a successful first add. If the first add
    	  // failed, either copy succeeding turns the result back to true.
    	  success |= super.addToQueue(msg);	// add msg again
    	  success |= super.addToQueue(msg);	// add msg again
      }
      if (!success) {
    	  // Any failure is also reported as an error event, besides the false return.
    	  getCommsSender().fireConnectionEvent(ConnectionState.Error, "Not able to add to queue");
      }
      return success;
   }

	public void setDuplicateHeaderMsg(boolean duplicateHeaderMsg) {
		this.duplicateHeaderMsg = duplicateHeaderMsg;
	}

	@Override
	public synchronized void start() {
		// The last transmit time is cleared before the thread starts.
		lastTxTimeMs = 0;
		super.start();
	}
}
