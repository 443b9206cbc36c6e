/*
 * Callback interface for DbLoggerUpdateEvent; its single method shares the event class's name.
 */
package za.co.tellalix.mlm.app.frames.logging;

public interface DbLoggerUpdateEventListener {
	public void DbLoggerUpdateEvent(DbLoggerUpdateEvent e);
}
