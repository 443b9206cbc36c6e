/*
 * Adds datagram support to a connection: sending whole DatagramPackets and registering listeners
 * for datagram packet events.
 */
package za.co.tellalix.bacs.net.hw;

import java.net.DatagramPacket;

import za.co.tellalix.bacs.net.event.DatagramPacketEventListener;

public interface UdpCommsConnection extends CommsConnection {

	public void send(DatagramPacket datagramPacket);

	public void addDatagramPacketListener(DatagramPacketEventListener datagramPacketEventListener);

	public void removeDatagramPacketListener(DatagramPacketEventListener datagramPacketEventListener);

	public void removeAllDatagramPacketListeners();
}
