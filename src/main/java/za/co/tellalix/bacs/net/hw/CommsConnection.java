/*
 * Full connection contract: receiving and sending byte messages, connect and disconnect, a UUID,
 * the remote address, connection state listeners and a connection type.
 */
package za.co.tellalix.bacs.net.hw;

import java.util.UUID;

import za.co.tellalix.bacs.net.event.ConnectionStateListener;
import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.bacs.net.mlm.DeviceAddress;

public interface CommsConnection extends CommsReceiver, CommsSender {

	public UUID getUUID();

	public DeviceAddress getRemoteAddress();

	public boolean connect();
	public void disconnect();
	
	/**
	 * isConnected is also declared by both parent interfaces, so one implementation satisfies all
	 * three.
	 */
	public boolean isConnected();
	public void addConnectionStateListener(ConnectionStateListener connectionStateListener);
	public void removeConnectionStateListener(ConnectionStateListener connectionStateListener);
	public void removeAllConnectionStateListeners();
	
	public ConnectionType getType();

}
