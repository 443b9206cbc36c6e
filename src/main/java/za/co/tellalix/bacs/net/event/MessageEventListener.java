/*
 * Callback interface called with each message event.
 */
package za.co.tellalix.bacs.net.event;

import java.util.EventListener;

public interface MessageEventListener extends EventListener {

	public void messageReceived(MessageEvent e);
}
