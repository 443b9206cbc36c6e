/*
 * Callback contract whose single method asks for a route table request.
 */
package za.co.tellalix.bacs.net.message;

public interface McuDataUpdateEventListener {
	public void mcuDataUpdateEventDoRequestRouteTable();
}
