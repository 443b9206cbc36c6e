/*
 * Event holding an int sync value, readable only within this package.
 */
package za.co.tellalix.bacs.net.event;

import java.util.EventObject;

public class SyncManagerEvent extends EventObject {

	int syncDone;

	public SyncManagerEvent(Object source, int syncDone) {
		super(source);
		this.syncDone = syncDone;
	}
}
