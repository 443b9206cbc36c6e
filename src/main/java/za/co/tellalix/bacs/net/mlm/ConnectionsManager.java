/*
 * Keeps one process-wide list of comms connections and finds them either by remote address or by
 * connection type and port. The copy-on-write list lets lookups iterate while other threads add or
 * remove entries without locking. removeConnection stops the connection before dropping it from
 * the list.
 */
package za.co.tellalix.bacs.net.mlm;

import java.util.concurrent.CopyOnWriteArrayList;

import za.co.tellalix.bacs.net.hw.GenericCommsConnection;

public class ConnectionsManager {
	private static CopyOnWriteArrayList<GenericCommsConnection> connections = new CopyOnWriteArrayList<>();

	private ConnectionsManager() {
	}

	public static GenericCommsConnection getConnection(DeviceAddress mca) {

		GenericCommsConnection result = null;

		int i = 6;

		for (GenericCommsConnection cc : connections) {
			// Matching uses DeviceAddress.equals, so for USB and MSTP the port is ignored; the
			// first match wins, and null means none was found.
			if (cc.getRemoteAddress().equals(mca)) {
				result = cc;
				break;
			}
		}
		
		return result;
	}

	public static GenericCommsConnection getConnectionOnPort(ConnectionType connectionType, int remotePort) {

		GenericCommsConnection result = null;
		
		for (GenericCommsConnection cc : connections) {

			// The address text is not compared, so when two connections share a type and port the
			// first one in the list is returned.
			if ((cc.getRemoteAddress().connectionType == connectionType) && (cc.getRemoteAddress().getPort() == remotePort)) {
				result = cc;
				break;
			}
		}

		return result;
	}

	public static GenericCommsConnection getConnection(ConnectionType connectionType, String remoteIp, int remotePort) {

		DeviceAddress masterControllerAddress = new DeviceAddress(connectionType, remoteIp, remotePort);

		return getConnection(masterControllerAddress);
	}

	public static void removeConnection(GenericCommsConnection commsConnection) {
		commsConnection.stop();
		connections.remove(commsConnection);
	}

	public static void addConnection(GenericCommsConnection commsConnection) {
		connections.add(commsConnection);
	}

}
