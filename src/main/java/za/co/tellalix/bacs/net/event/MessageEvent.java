/*
 * Event carrying one BacsMessage with its source, handed to MessageEventListener.messageReceived.
 */
package za.co.tellalix.bacs.net.event;

import java.util.EventObject;

import za.co.tellalix.bacs.net.message.BacsMessage;

public class MessageEvent extends EventObject {

	private BacsMessage msg;

	public MessageEvent(Object source, BacsMessage message) {
		super(source);
		this.msg = message;
	}

	public BacsMessage getMessage() {
		return msg;
	}
}
