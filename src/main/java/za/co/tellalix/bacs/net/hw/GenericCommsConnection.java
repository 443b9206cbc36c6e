/*
 * Shared base for connections: holds the UUID, remote address and connected flag, and passes byte
 * messages and connection state changes to listener lists. Subclasses supply connect and
 * disconnect and call the fire methods; the transmit-queue methods are empty defaults, with
 * isTxQueueEmpty always true.
 */
package za.co.tellalix.bacs.net.hw;

import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import za.co.tellalix.bacs.net.enums.ConnectionState;
import za.co.tellalix.bacs.net.event.ByteMessageEvent;
import za.co.tellalix.bacs.net.event.ByteMessageEventListener;
import za.co.tellalix.bacs.net.event.ConnectionStateEvent;
import za.co.tellalix.bacs.net.event.ConnectionStateListener;
import za.co.tellalix.bacs.net.mlm.DeviceAddress;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.Worker;

public abstract class GenericCommsConnection extends Worker implements CommsConnection {

	private static LharLogger logger = new LharLogger(GenericCommsConnection.class);

	protected UUID uuid;
	protected DeviceAddress remoteAddress;

	/**
	 * The connected flag is guarded by its own lock, separate from the object monitor used by stop
	 * and clearTxQueue.
	 */
	private final Object LockConnected = new Object();
	private boolean connected = false;

	/**
	 * Copy-on-write lists let the fire methods iterate while listeners are added or removed, each
	 * pass seeing a snapshot.
	 */
	private CopyOnWriteArrayList<ByteMessageEventListener> byteMessageEventListeners;
	private CopyOnWriteArrayList<ConnectionStateListener> connectionStateListeners;
	/**
	 * Set when an Error state is fired and never cleared here.
	 */
	protected boolean errorHasOccurred = false;

	public Boolean[] enableChannels;
	public boolean useHttpRequest;

	public GenericCommsConnection(String threadName, UUID uuid, DeviceAddress remoteAddress) {
		super(threadName);
		// Copies the UUID through its string form; a null uuid throws NullPointerException.
		this.uuid = UUID.fromString(uuid.toString());
		this.remoteAddress = remoteAddress;
		this.byteMessageEventListeners = new CopyOnWriteArrayList<ByteMessageEventListener>();
		this.connectionStateListeners = new CopyOnWriteArrayList<ConnectionStateListener>();
	}

	public abstract boolean connect();

	public abstract void disconnect();

	public void setConnected(boolean connected) {
		synchronized (LockConnected) {
			this.connected = connected;
		}
	}

	public boolean isConnected() {
		synchronized (LockConnected) {
			return connected;
		}
	}

	/**
	 * Stops the worker first, then clears the transmit queue, both under this object's monitor.
	 */
	public synchronized void stop() {
		super.stop();
		this.clearTxQueue();
	}

	public synchronized void clearTxQueue() {
		// for sending connections
	}

	public boolean isTxQueueEmpty() {
		// for sending connections
		return true;
	}

	public void flowControlOverride(boolean enabled) {
		// for sending connections
	}

	public void addByteMessageListener(ByteMessageEventListener byteMsgListener) {
		// Duplicates are only logged, not rejected, so a listener added twice receives each
		// message twice.
		if (byteMessageEventListeners.contains(byteMsgListener)) {
			logger.writeWarning("added again");
		}
		byteMessageEventListeners.add(byteMsgListener);
		logger.writeInfo("add byteMsgListener");
	}

	public void removeByteMessageListener(ByteMessageEventListener byteMsgListener) {
		// Removes one occurrence, so a listener added twice stays registered once.
		byteMessageEventListeners.remove(byteMsgListener);
	}

	public void removeAllByteMessageListeners() {
		byteMessageEventListeners.clear();
	}

	public void fireByteMessageReceivedEvent(byte[] byteMsg) {
		// A listener exception is printed and stops delivery to the remaining listeners for that
		// message.
		try {
			ByteMessageEvent e = new ByteMessageEvent(this, byteMsg);
			for (ByteMessageEventListener byteMsgListener : byteMessageEventListeners) {
				byteMsgListener.byteMessageReceivedEvent(e);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void addConnectionStateListener(ConnectionStateListener listener) {
		connectionStateListeners.add(listener);
	}

	public final void removeConnectionStateListener(ConnectionStateListener listener) {
		connectionStateListeners.remove(listener);
	}

	public void removeAllConnectionStateListeners() {
		connectionStateListeners.clear();
	}

	public void fireConnectionEvent(ConnectionState state, String message) {
		// Unlike the byte path, a listener exception here propagates to the caller and skips later
		// listeners.
		if (state == ConnectionState.Error) {
			errorHasOccurred = true;
		}
		// One event object is shared by all listeners.
		ConnectionStateEvent e = new ConnectionStateEvent(this, uuid, state, message);
		for (ConnectionStateListener connectionStateListener : connectionStateListeners) {
			connectionStateListener.connectionStateEvent(e);
		}
	}

	/**
	 * fireConnectionEvent - with the extra promptJavaConnectionOpen flag set on the event
	 */
	protected void fireConnectionEvent(ConnectionState state, String message, boolean promptJavaConnectionOpen) {
		if (state == ConnectionState.Error) {
			errorHasOccurred = true;
		}
		ConnectionStateEvent e = new ConnectionStateEvent(this, uuid, state, message);
		// Only this overload sets promptJavaConnectionOpen; the public one leaves it false.
		e.promptJavaConnectionOpen = promptJavaConnectionOpen;
		for (ConnectionStateListener connectionStateListener : connectionStateListeners) {
			connectionStateListener.connectionStateEvent(e);
		}
	}

	public DeviceAddress getRemoteAddress() {
		return remoteAddress;
	}

	/**
	 * Protected, so only subclasses and this package can change the address after construction.
	 */
	protected void setRemoteAddress(DeviceAddress address) {
		this.remoteAddress = address;
	}

}
