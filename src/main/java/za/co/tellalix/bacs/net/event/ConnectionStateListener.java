/*
 * Callback interface notified with each connection state event.
 */
package za.co.tellalix.bacs.net.event;

import java.util.EventListener;

public interface ConnectionStateListener extends EventListener {
	public void connectionStateEvent(ConnectionStateEvent e);
}
