/*
 * Three states a connection reports through connection state events.
 */
package za.co.tellalix.bacs.net.enums;

public enum ConnectionState {
	Connected, Disconnected, Error
}
