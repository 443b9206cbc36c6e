package za.co.tellalix.bacs.net.message;

import za.co.tellalix.bacs.net.event.FlashUpdateEventListener;
import za.co.tellalix.bacs.net.event.MessageEventListener;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.Worker;

/**
 * Class responsible for sending and receiving bacs messages.<br>
 * Received messages are forwarded to anyone who is a listener.<br>
 * Messages which must be sent are provided to this class by methods outside of the class.<br>
 * <br>
 * The actual processing of messages for sending and receiving is done by the<br>
 * {@link BacsMessageRxWorker} and {@link BacsMessageTxWorker}.
 * <br>
 *
 */
public abstract class BacsMessageManager {

	private static LharLogger logger;
	static {
		logger = new LharLogger(BacsMessageManager.class);
	}

	/**
	 * CHANNEL_4 is 3, so this is 4 channels.
	 */
	static final int DEFAULT_CHANNEL_COUNT = BacsMessage.CHANNEL_4 + 1;
	static final boolean DEFAULT_HAS_WEB_INTERFACE = true;
	static final boolean DEFAULT_REQUIRE_DUPLCATE_MESSAGING = false;

	private final BacsMessageRxWorker rxWorker;
	private final BacsMessageTxWorker txWorker;
	protected boolean errorHasOccurred = false;
	private MyWorker myWorker;

	/**
	 * 
	 * @param threadName
	 * @param srcAddress
	 * @param rxWorker
	 * @param txWorker
	 */
	public BacsMessageManager(String threadName, String srcAddress,
			BacsMessageRxWorker rxWorker, BacsMessageTxWorker txWorker) {

		// The thread is created but not started. start() starts it together with the rx and tx
		// workers.
		myWorker = new MyWorker(threadName);
		this.rxWorker = rxWorker;
		this.txWorker = txWorker;
	}

	/**
	 * Adding a listener twice makes the rx worker throw. That exception is logged here and not
	 * passed on.
	 */
	public void addMessageListener(MessageEventListener pMsgListener) {
		try {
			getRxWorker().addMessageListener(pMsgListener);
		} catch (Exception e) {
			logger.writeSevere(e);
		}
	}

	public void removeMessageListener(MessageEventListener pMsgListener) {
		getRxWorker().removeMessageListener(pMsgListener);
	}

	public abstract void addFlashUpdateListener(
			FlashUpdateEventListener flashUpdateListener);

	public abstract void removeFlashUpdateListener(
			FlashUpdateEventListener flashUpdateListener);

	/**
	 * Queues a message for sending to the receiving entity.
	 * <br>
	 * @return True: The message was added to the txQueue. False, the message was not 
	 * added to the queue.
	 */
	public boolean sendMessage(BacsMessage msg) {
		// Returns false on any exception, including one from getInfo or addToQueue, so callers see
		// only a boolean.
		boolean success = false;
		try {
			logger.writeInfo(msg.getInfo());
			success = getTxWorker().addToQueue(msg);
		} catch (Exception e) {
			logger.writeSevere("Could not send message", e);
		}
		return success;
	}

	/**
	 * @return The number of channels managed.
	 */
	public int getChannelCount() {
		return DEFAULT_CHANNEL_COUNT;
	}

	/**
	 * Flush messages which have not yet been transmitted, i.e. are waiting in
	 * the tx queue.
	 */
	public void flushTx() {
		try {
			getTxWorker().flush();
		} catch (Exception e) {
			logger.writeWarningInSingleLine("Could not flush", e);
		}
	}

	public void clearTx() {
		getTxWorker().clearQueue();
	}

	/**
	 * Enable or disable the flow congestion/flow control rules for sending messages.
	 * @param enable
	 */
	public void flowControlOverride(boolean enable) {
		getTxWorker().getCommsSender().flowControlOverride(enable);
	}

	public BacsMessageTxWorker getTxWorker() {
		return txWorker;
	}

	public BacsMessageRxWorker getRxWorker() {
		return rxWorker;
	}

	/**
	 * Delegates to the tx worker's connection state.
	 * 
	 * @return True if connected.
	 */
	public boolean isConnected() {
		return getTxWorker().isConnected();
	}

	/**
	 * Run from the worker loop. stopSuper stops only this manager's thread, and the rx and tx
	 * workers keep running.
	 */
	protected void do_work1() {
		synchronized (this) {
			myWorker.stopSuper();
		}
	}

	/**
	 * @return <b>true</b> when nothing in send buffer to the module.
	 */
	public boolean isTxEmpty() {
		return getTxWorker().isTxEmpty();

	}

	public void startFlashUpdate() {
		getTxWorker().startFlashUpdate();
	}

	public boolean isFlashUpdateComplete() {
		return getTxWorker().isFlashUpdateComplete();
	}

	public boolean delayFlashUpdateMessage(int delay, boolean endOfBacth) {
		return getTxWorker().delayFlashUpdateMessage(delay, endOfBacth);
	}

	public boolean sendFlashUpdateMessage(BacsMessage msg) {
		return getTxWorker().sendFlashUpdateMessage(msg);
	}

	protected synchronized void start() {
		myWorker.start();
	}

	protected synchronized void stop() {
		myWorker.stop();
	}

	public abstract boolean updateConfigFile();

	public abstract void initFlashUpdate(Boolean[] channelsToUpdate, int totalsize);

	public abstract boolean hasErrorOccured();
	
	public abstract void updateFlowCoffFile(byte[] configBlockBytes);

	class MyWorker extends Worker {

		public MyWorker(String threadName) {
			super(threadName);
		}

		protected void do_work() {
			BacsMessageManager.this.do_work1();
		}

		@Override
		public synchronized void start() {
			// The isAlive guard keeps a second start from starting rx and tx again. Order is this
			// thread first, then rx, then tx.
			if (!isAlive()) {
				// if the worker is not started, start it
				super.start();
				BacsMessageManager.this.getRxWorker().start();
				BacsMessageManager.this.getTxWorker().start();
			}
		}

		@Override
		public synchronized void stop() {
			// Stops rx before tx, then this thread. Unlike start there is no isAlive guard.
			BacsMessageManager.this.getRxWorker().stop();
			BacsMessageManager.this.getTxWorker().stop();
			super.stop();
		}

		/**
		 * Skips the overridden stop so rx and tx are left running.
		 */
		synchronized void stopSuper() {
			super.stop();
		}

	}
	
}
