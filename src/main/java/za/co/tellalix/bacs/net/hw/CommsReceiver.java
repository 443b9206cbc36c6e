package za.co.tellalix.bacs.net.hw;

import za.co.tellalix.bacs.net.enums.ConnectionState;
import za.co.tellalix.bacs.net.event.ByteMessageEventListener;

/**
 * The interface between the comms connection and the modules lower level (transmission) code
 * 
 */
public interface CommsReceiver {

	public boolean isConnected();

	public void addByteMessageListener(ByteMessageEventListener byteMessageEventListener);

	public void removeByteMessageListener(ByteMessageEventListener byteMessageEventListener);

	public void removeAllByteMessageListeners();

	/**
	 * Also declared in CommsSender with the same signature.
	 */
	public void fireConnectionEvent(ConnectionState connectionState, String string);

	public boolean hasErrorOccurred();

}
