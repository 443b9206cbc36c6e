/*
 * Event that carries a byte array, stored as passed in, alongside its source.
 */
package za.co.tellalix.bacs.net.event;

import java.util.EventObject;

public class ByteMessageEvent extends EventObject {

	byte[] msg;

	public ByteMessageEvent(Object source, byte[] byteMsg) {
		super(source);
		msg = byteMsg;
	}

	public byte[] getMessage() {
		return msg;
	}
}
