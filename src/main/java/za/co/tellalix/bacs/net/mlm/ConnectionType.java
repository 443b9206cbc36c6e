/*
 * Lists the transport kinds a device address can use, plus DEFAULT.
 */
package za.co.tellalix.bacs.net.mlm;

public enum ConnectionType {
	UDP, USB, TCP, MSTP, DEFAULT;
}
