/*
 * Handles the outgoing side. Messages accepted by addToQueue are buffered in an inner QueueWorker
 * whose do_work hook runs the subclass's do_work1, and the CommsSender handles flushing,
 * connection state and emptiness checks. The queue worker is held as a field because this class
 * already extends UpdateEventSource. start, stop and clearQueue forward to that inner worker.
 */
package za.co.tellalix.bacs.net.message;

import java.util.concurrent.ArrayBlockingQueue;

import za.co.tellalix.bacs.net.hw.CommsSender;
import za.co.tellalix.bacs.net.mlm.UpdateEventSource;
import za.co.tellalix.tools.LharLogger;

public abstract class BacsMessageTxWorker extends UpdateEventSource {

	private static LharLogger logger = new LharLogger(BacsMessageTxWorker.class);
	
	protected CommsSender commsSender;
	private MyQueueWorker<BacsMessage> myQueueWorker;
	
	
	public BacsMessageTxWorker(String threadName, int queueSize, CommsSender commsSender) {
		super();
		myQueueWorker = new MyQueueWorker<BacsMessage>(threadName, queueSize);
		this.commsSender = commsSender;
	}	
	
	/**
	 * Inside this class, BacsMessage is a type parameter and not the message class; it is bound to
	 * the real class where the field is declared and constructed.
	 */
	class MyQueueWorker<BacsMessage> extends QueueWorker<BacsMessage> {
		
		public MyQueueWorker(String threadName, int queueSize) {
			super(threadName, queueSize);
		}
		
		protected void do_work() {
			BacsMessageTxWorker.this.do_work1();
		}
	}

	
	/**
	 * Throws if the queue thread is not running, then flushes the CommsSender's tx queue. Messages
	 * still in this worker's own queue are left where they are.
	 */
	protected synchronized void flush() throws Exception {
		if(!myQueueWorker.isAlive())
			throw new Exception("BacsMessageTxWorker not alive!");
			
		getCommsSender().flushTxQueue();
		logger.writeInfo(myQueueWorker.getName() + " FLUSH");
	}	
	
	protected CommsSender getCommsSender() {
		return commsSender;
	}

	protected boolean isConnected() {
		return getCommsSender().isConnected();
	}

	protected boolean isTxEmpty() {
		return getCommsSender().isTxQueueEmpty();
	}
	
	protected abstract void startFlashUpdate();

	protected abstract boolean isFlashUpdateComplete();

	protected abstract boolean sendFlashUpdateMessage(BacsMessage msg);
	
	protected abstract boolean delayFlashUpdateMessage(int delay, boolean endOfBacth);

	protected abstract void do_work1();
	
	protected void start() {
		myQueueWorker.start();
	}
	
	protected void stop() {
		myQueueWorker.stop();
	}
	
	protected void clearQueue() {
		myQueueWorker.clearQueue();
	}
	
	protected ArrayBlockingQueue<BacsMessage> getQueue() {
		// Returns the inner worker's live queue object, so callers see and affect the pending
		// messages.
		return myQueueWorker.queue;
	}
	
	protected synchronized boolean addToQueue(BacsMessage msg) 
	throws Exception {
		return myQueueWorker.addToQueue(msg);
	}
	
}
