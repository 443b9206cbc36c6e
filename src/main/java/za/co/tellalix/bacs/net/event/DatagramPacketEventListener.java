/*
 * Callback interface invoked with each datagram packet event.
 */
package za.co.tellalix.bacs.net.event;

import java.util.EventListener;

public interface DatagramPacketEventListener extends EventListener {
	public void datagramPacketReceivedEvent(DatagramPacketEvent e);
}
