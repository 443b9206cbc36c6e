/*
 * Event object carrying an action; UpdatedDB is the only defined action.
 */
package za.co.tellalix.mlm.app.frames.logging;

public class DbLoggerUpdateEvent {
	public enum Action {
		UpdatedDB
	};

	public Action action;
}
