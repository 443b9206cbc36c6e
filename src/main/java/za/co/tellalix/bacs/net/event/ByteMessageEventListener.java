package za.co.tellalix.bacs.net.event;

import java.util.EventListener;

/**
 * This listener informs the implementing class of an event where a Byte message has been received.
 * 
 */
public interface ByteMessageEventListener extends EventListener {
	/**
	 * In GenericCommsConnection an exception thrown here stops delivery to later listeners.
	 */
	public void byteMessageReceivedEvent(ByteMessageEvent e);
}
