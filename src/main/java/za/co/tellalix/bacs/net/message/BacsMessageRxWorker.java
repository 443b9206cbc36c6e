/*
 * Takes raw byte frames from a CommsReceiver into the inherited queue and delivers decoded
 * messages to listeners. While started, this worker is registered as a byte listener, so each
 * frame the receiver reports is pushed onto the queue. fireMessageReceivedEvent is protected so
 * that subclass code can hand a BacsMessage to every registered listener.
 */
package za.co.tellalix.bacs.net.message;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import za.co.tellalix.bacs.net.event.ByteMessageEvent;
import za.co.tellalix.bacs.net.event.ByteMessageEventListener;
import za.co.tellalix.bacs.net.event.MessageEvent;
import za.co.tellalix.bacs.net.event.MessageEventListener;
import za.co.tellalix.bacs.net.hw.CommsReceiver;

public abstract class BacsMessageRxWorker extends QueueWorker<byte[]>
implements ByteMessageEventListener {

	/**
	 * Copy-on-write list. Iteration in fireMessageReceivedEvent runs over a snapshot, so a
	 * listener that removes itself during delivery does not upset the loop.
	 */
	private List<MessageEventListener> msgListeners = new CopyOnWriteArrayList<MessageEventListener>();
	
	public CommsReceiver commsReceiver;
	
	public BacsMessageRxWorker(String threadName, int queueSize, CommsReceiver commsReceiver) {
		super(threadName, queueSize);
		this.commsReceiver = commsReceiver;
	}
	
	public void addMessageListener(MessageEventListener pMsgListener) 
	throws Exception {
		// A duplicate is rejected with an exception; the manager's addMessageListener catches and
		// logs it.
		if (!msgListeners.contains(pMsgListener))
			msgListeners.add(pMsgListener);
		else
			throw new Exception("addMessageListener: msgListeners already contains listener");
	}

	public boolean containMsgListener(MessageEventListener pMsgListener)
	{
		if (!msgListeners.contains(pMsgListener))
			return false;
		else
			return true;
	}

	public void removeMessageListener(MessageEventListener pMsgListener) {
		msgListeners.remove(pMsgListener);
	}
	
	public void removeAllMessageListeners() {
		msgListeners.clear();
	}

	@Override
	public void byteMessageReceivedEvent(ByteMessageEvent byteMsgEvent) {
		try {
			// Any failure to enqueue is printed and that frame is dropped, so no exception goes
			// back to the CommsReceiver.
			this.addToQueue(byteMsgEvent.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void fireMessageReceivedEvent(BacsMessage bacsMsg) {
		try {
			MessageEvent e = new MessageEvent(this, bacsMsg);
			Iterator<MessageEventListener> iterator = msgListeners.iterator();
			// If a listener throws, the remaining listeners still receive this event.
			while (iterator.hasNext()) {
				try {
					iterator.next().messageReceived(e);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void start() {
		// The listener is registered before the thread starts; stop() does the reverse, stopping
		// the thread before it unregisters.
		commsReceiver.addByteMessageListener(this);
		super.start();
	}

	@Override
	public synchronized void stop() {
		super.stop();
		commsReceiver.removeByteMessageListener(this);
	}

}
