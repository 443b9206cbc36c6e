/*
 * Single callback told whether a link is now connected or not.
 */
package za.co.tellalix.bacs.net.hw;

public interface ConnectionListener {

	/**
	 * The connect/disconnect event.
	 */
	public void connectDisconnect(boolean connected);

}
