package za.co.tellalix.bacs.net.hw;

import za.co.tellalix.bacs.net.enums.ConnectionState;

/**
 * The interface between the comms connection and the modules lower level (transmission) code
 * 
 */
public interface CommsSender {

	public boolean isConnected();

	/**
	 * UdpCommsConnection adds an overload taking a DatagramPacket.
	 */
	public void send(byte[] sendBytes);

	public void clearTxQueue();

	public void flushTxQueue();

	public boolean isTxQueueEmpty();

	public void flowControlOverride(boolean enabled);

	public void fireConnectionEvent(ConnectionState state, String string);

	public boolean hasErrorOccurred();
}
