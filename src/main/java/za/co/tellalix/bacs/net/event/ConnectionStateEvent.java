/*
 * Event describing a connection's state change: the source connection, a copied UUID, the new
 * state and an error text.
 */
package za.co.tellalix.bacs.net.event;

import java.util.EventObject;
import java.util.UUID;

import za.co.tellalix.bacs.net.enums.ConnectionState;
import za.co.tellalix.bacs.net.hw.CommsConnection;

public class ConnectionStateEvent extends EventObject {

	private UUID uuid;
	private ConnectionState state;
	private String errorMsg;
	/**
	 * Public flag that stays false unless the sender sets it after construction.
	 */
	public boolean promptJavaConnectionOpen;

	public ConnectionStateEvent(CommsConnection source, UUID uuid, ConnectionState state, String errorMsg) {
		super(source);
		this.uuid =UUID.fromString(uuid.toString());
		this.state = state;
		this.errorMsg = errorMsg;
	}

	public ConnectionState getState() {
		return state;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public UUID getUuid() {
		return uuid;
	}
}
