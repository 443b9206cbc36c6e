/*
 * Event wrapping a DatagramPacket, handed to DatagramPacketEventListener callbacks by reference.
 */
package za.co.tellalix.bacs.net.event;

import java.net.DatagramPacket;
import java.util.EventObject;

public class DatagramPacketEvent extends EventObject {

	DatagramPacket datagramPacket;

	public DatagramPacketEvent(Object source, DatagramPacket datagramPacket) {
		super(source);
		this.datagramPacket = datagramPacket;
	}

	public DatagramPacket getDatagramPacket() {
		return datagramPacket;
	}
}
