package za.co.tellalix.bacs.net.mlm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.Vector;
import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import za.co.tellalix.bacs.net.enums.ConnectionState;
import za.co.tellalix.bacs.net.event.ConnectionStateEvent;
import za.co.tellalix.bacs.net.event.ConnectionStateListener;
import za.co.tellalix.bacs.net.hw.CommsReceiver;
import za.co.tellalix.bacs.net.hw.CommsSender;
import za.co.tellalix.bacs.net.hw.GenericCommsConnection;
import za.co.tellalix.bacs.net.hw.tcp.TcpIpConnection;
import za.co.tellalix.bacs.net.hw.udp.McuUdpConnection;
import za.co.tellalix.bacs.net.hw.udp.UdpConnection;
import za.co.tellalix.bacs.net.hw.usb.UsbConnection;
import za.co.tellalix.bacs.net.message.AsciiBacsMessageManagerTCP;
import za.co.tellalix.bacs.net.message.AsciiBacsMessageManagerUSB;
import za.co.tellalix.bacs.net.message.AsciiBacsMessageRxWorker;
import za.co.tellalix.bacs.net.message.BinDatablockBacsMessageManager;
import za.co.tellalix.bacs.net.message.McCommsManager;
import za.co.tellalix.bacs.net.message.McCommsManagerAscii;
import za.co.tellalix.bacs.net.message.McCommsManagerBinDatablock;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.Worker;
import za.co.tellalix.tools.r;

/**
 * Fields are written to XML in alphabetical order. remoteAddress is required, and the logger and
 * comms manager are left out.
 */
@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
@XmlRootElement
public class MasterController extends Worker implements Channel.ChannelUpdateEventListener, Channel.ChannelRequestEventListener,
McCommsManager.McCommsUpdateEventListener, ConnectionStateListener {

	@XmlTransient
	private static LharLogger logger = new LharLogger(MasterController.class);

	@XmlElement(required = true)
	private DeviceAddress remoteAddress;

	public MasterControllerState state = new MasterControllerState();

	@XmlTransient
	public McCommsManager mcCommsManager;

	public Boolean checkIsMCUFlowCoefFileUpToDateAndExistsViaEthernet(r<Integer> refMcuFlowCoefVersion, r<Integer> refAppflowCoefVersion) {

		Boolean mcuFlowCoefUptoDate = McuData.checkIsMCUFlowCoefFileUpToDateViaEthernet(refMcuFlowCoefVersion,
				refAppflowCoefVersion, getAddress());

		return mcuFlowCoefUptoDate;
	}

	@SuppressWarnings("boxing")
	public synchronized void disconnect() {

		int count = 5;

		final GenericCommsConnection cc = ConnectionsManager.getConnection(getAddress());

		if (cc != null) {

			// A live connection is only asked to disconnect, and the state update arrives through
			// its state event. A dead one raises no event, so the state is cleared and the
			// connection is deregistered here.
			if (cc.isConnected()) {

				cc.disconnect();

			} else {

				setConnectedState(false);
				cc.removeConnectionStateListener(MasterController.this);
				ConnectionsManager.removeConnection(cc);
			}

		} else {

			logger.writeWarning(Messages.getString("MasterController.72") + " " + getAddress().getFullAddress());
		}
	}

	public AsciiBacsMessageRxWorker createUsbAsciiBacsMessageRxWorker(DeviceAddress address, r<GenericCommsConnection> pRefGenericCommsConnection) {

		final int MAX_USB_ASCII_MSG_SIZE = 512;
		UsbConnection commsReceiver = new UsbConnection(UUID.randomUUID(), address);
		pRefGenericCommsConnection.s(commsReceiver);

		AsciiBacsMessageRxWorker asciiBacsMessageRxWorker = new AsciiBacsMessageRxWorker(address.toString(), 200, MAX_USB_ASCII_MSG_SIZE, commsReceiver);

		return asciiBacsMessageRxWorker;
	}

	private synchronized boolean createUsbConnection(UUID uuid, String usbSerialNumber, boolean makePollsCount0) {

		final int MAX_USB_ASCII_MSG_SIZE = 512;
		final int USB_BATCH_SIZE = 1;
		// USB uses one channel and a batch of 1, with a 150 ms SDO timeout against 13000 ms over
		// TCP.
		final long USB_START_OF_BLOCK_TIMEOUT_MS = 13000;
		final long USB_SDO_RESPONSE_TIMEOUT_MS = 150;
		// Passing makePollsCount0 drops the required poll count from 2 to 0.
		final int USB_POLL_COUNT_REQUIRED = (makePollsCount0 == true ? 0 : 2);

		final int USB_NO_OF_CHANNELS = 1;

		final boolean DUPLICATE_HEADER_MSG = true;

		DeviceAddress address = new DeviceAddress(usbSerialNumber);
		UsbConnection connection = new UsbConnection(uuid, address);
		AsciiBacsMessageManagerUSB bmh = new AsciiBacsMessageManagerUSB(
				AsciiBacsMessageManagerUSB.class.getSimpleName(), address.toString(), MAX_USB_ASCII_MSG_SIZE, connection, connection,
				DUPLICATE_HEADER_MSG);
		McCommsManagerAscii mcmm = new McCommsManagerAscii(McCommsManagerAscii.class.getSimpleName(), bmh, address,
				USB_NO_OF_CHANNELS, USB_BATCH_SIZE, USB_START_OF_BLOCK_TIMEOUT_MS, USB_SDO_RESPONSE_TIMEOUT_MS,
				USB_POLL_COUNT_REQUIRED);

		mcCommsManager = mcmm;

		try {
			return addMasterControllerConnection(connection);

		} catch (Exception e) {

			logger.writeSevere(e);
		}

		return false;
	}

	private boolean addMasterControllerConnection(GenericCommsConnection connection) {

		// The listener is registered before connect() so that a Connected event raised during the
		// connect is not missed.
		connection.addConnectionStateListener(MasterController.this);
		ConnectionsManager.addConnection(connection);

		boolean success = connection.connect();

		// The start request is made even when connect() returns false, so the worker runs whether
		// or not the link came up.
		requestStart();

		return success;
	}

	public static AsciiBacsMessageRxWorker createTcpAsciiBacsMessageRxWorker(DeviceAddress address,
			r<GenericCommsConnection> pRefGenericCommsConnection) {

		final int MAX_ASCII_MESSAGE_SIZE = 512;
		TcpIpConnection commsReceiver = new TcpIpConnection(MAX_ASCII_MESSAGE_SIZE, UUID.randomUUID(), address);
		pRefGenericCommsConnection.s(commsReceiver);
		AsciiBacsMessageRxWorker asciiBacsMessageRxWorker = new AsciiBacsMessageRxWorker(address.toString(), 200, MAX_ASCII_MESSAGE_SIZE, commsReceiver);

		return asciiBacsMessageRxWorker;
	}

	private AsciiBacsMessageManagerTCP createTcpAsciiBacsMessageManager(final DeviceAddress address, final UUID uuid,
			r<TcpIpConnection> pRefTcpIpConnection) {

		final boolean DUPLICATE_HEADER_MSG = false;
		final int MAX_ASCII_MESSAGE_SIZE = 512;
		// The connection is stored in the reference first because the manager reads it back from
		// there.
		pRefTcpIpConnection.s(new TcpIpConnection(MAX_ASCII_MESSAGE_SIZE, uuid, address));
		// The one connection serves as both receiver and sender, and the caller gets it through
		// pRefTcpIpConnection.
		AsciiBacsMessageManagerTCP bmh = new AsciiBacsMessageManagerTCP(AsciiBacsMessageManagerTCP.class.getSimpleName(), address.toString(),
				MAX_ASCII_MESSAGE_SIZE, (CommsReceiver) pRefTcpIpConnection.g(), (CommsSender) pRefTcpIpConnection.g(), DUPLICATE_HEADER_MSG);

		return bmh;
	}

	private synchronized boolean createTcpIpConnection(UUID uuid, String remoteIp, int remotePort, Boolean[] enableChannels) {
		final int TCP_BATCH_SIZE = 8;
		final long TCP_START_OF_BLOCK_TIMEOUT_MS = 13000;
		final long TCP_SDO_RESPONSE_TIMEOUT_MS = 13000;
		final int TCP_POLL_COUNT_REQUIRED = 2;
		final int TCP_NO_OF_CHANNELS = 4;

		DeviceAddress address = new DeviceAddress(ConnectionType.TCP, remoteIp, remotePort);

		r<TcpIpConnection> connection = new r<>(null);
		AsciiBacsMessageManagerTCP bmh = createTcpAsciiBacsMessageManager(address, uuid, connection);
		connection.g().enableChannels = enableChannels;

		McCommsManagerAscii mcmm = new McCommsManagerAscii(McCommsManagerAscii.class.getSimpleName(), bmh, address,
				TCP_NO_OF_CHANNELS, TCP_BATCH_SIZE, TCP_START_OF_BLOCK_TIMEOUT_MS, TCP_SDO_RESPONSE_TIMEOUT_MS,
				TCP_POLL_COUNT_REQUIRED);

		mcCommsManager = mcmm;

		// enableChannels needs at least getChannelCount() entries, or indexing throws outside the
		// try block.
		for (int i = 0; i < getChannelCount(); i++) {
			getChannel(i).setState(enableChannels[i]);
		}

		// Failures while connecting are logged and reported as false instead of being thrown.
		try {
			return addMasterControllerConnection(connection.g());

		} catch (Exception e) {

			logger.writeSevere(e);
		}

		return false;
	}

	private synchronized boolean createUdpConnection(final UUID uuid, String remoteIp, final int remotePort,
			Boolean[] enableChannels, final boolean useHttpRequest, final boolean usingFlashBinFileWrite,
			boolean ignoreConfigFileChecking, boolean ignoreFlowCoefFileChecking) {

		boolean success = false;

		final int MAX_UDP_MSG_SIZE = 512;

		final int NO_OF_CHANNELS = 4;

		final String MCU_HOMEPAGE_FILENAME = "mcu.htm";

		DeviceAddress address = new DeviceAddress(ConnectionType.UDP, remoteIp, remotePort);

		// The same UDP connection is passed as both receiver and sender.
		UdpConnection connection = new McuUdpConnection(MAX_UDP_MSG_SIZE, uuid, address, MCU_HOMEPAGE_FILENAME);
		connection.enableChannels = enableChannels;
		connection.useHttpRequest = useHttpRequest;

		McuData binDatablock = new McuData(false, ignoreConfigFileChecking);

		BinDatablockBacsMessageManager bmh = new BinDatablockBacsMessageManager(address.getIpWithPort(), MAX_UDP_MSG_SIZE,
				connection, connection, binDatablock, useHttpRequest, usingFlashBinFileWrite,
				ignoreFlowCoefFileChecking);

		McCommsManagerBinDatablock mcmm = new McCommsManagerBinDatablock(McCommsManagerBinDatablock.class.getSimpleName(),
				bmh, address, NO_OF_CHANNELS);

		mcCommsManager = mcmm;

		for (int i = 0; i < getChannelCount(); i++) {

			// Unboxing here throws on a null entry, and the exception is not caught by the try
			// below.
			boolean curChEnabled = enableChannels[i];
			Channel curCh = getChannel(i);
			curCh.setState(curChEnabled);
		}

		try {

			success = addMasterControllerConnection(connection);

		} catch (Exception e) {

			logger.writeSevere(e);
		}

		return success;
	}

	@SuppressWarnings("boxing")
	@Override
	public void connectionStateEvent(final ConnectionStateEvent e) {

		// The task is started with run(), not start(), so the state change is applied before this
		// listener returns, on the thread that raised the event.
		final Runnable task = new Runnable() {

			@Override
			public void run() {

				logger.writeInfo(e.getState() + "");
				final ConnectionState connectionState = e.getState();

				if (connectionState == ConnectionState.Connected) {

					setConnectedState(true);

				} else if (connectionState == ConnectionState.Disconnected) {

					setConnectedState(false);

				} else if (connectionState == ConnectionState.Error) {
					// An error is acted on only while a connection for this address is still
					// registered. The dropped flag is set before disconnecting so it is already
					// visible when the disconnect takes effect.
					final GenericCommsConnection cc = ConnectionsManager.getConnection(remoteAddress);

					if (cc != null) {
						state.connectionDropped = true;
						disconnect();
						setConnectedState(false);
					}
				}
			}
		};
		// run() executes the task on the calling thread
		new Thread(task).run();
	}

	/**
	 * Returns all TempNodes in the loops of the zone that holds the given node.
	 */
	public ArrayList<TempNode> getFellowTempNodesInZone(String pNodeSerial, int pNodeTypecode) {
		ArrayList<TempNode> tnds = new ArrayList<TempNode>();
		// If the node is in no zone, an empty list is returned. Nodes are not deduplicated across
		// loops.
		Zone zone = getZoneFromNode(new UniqueNode(pNodeSerial, pNodeTypecode));

		if (zone != null) {

			Vector<Loop> loops = zone.getLoops();

			for (Loop curLoop : loops) {
				tnds.addAll(curLoop.getAllTempNodes());

			}

		} else {
			return tnds;

		}

		return tnds;
	}

	/**
	 * Returns all nodes of the given types in the loops of the zone that holds the given node.
	 */
	public ArrayList<Node> getFellowNodesInZoneOfType(String pNodeSerial, int pNodeTypecode, int... nodeType) {
		ArrayList<Node> nodes = new ArrayList<Node>();
		// If the node is in no zone, an empty list is returned.
		Zone zone = getZoneFromNode(new UniqueNode(pNodeSerial, pNodeTypecode));

		if (zone != null) {

			Vector<Loop> loops = zone.getLoops();

			for (Loop curLoop : loops) {
				nodes.addAll(curLoop.getAllNodesOfType(nodeType));
			}

		} else {
			return nodes;

		}

		return nodes;
	}

	/**
	 * Checks the revisions and diffuser types of the nodes in the selected zones. If nothing is flagged,
	 * errorStr is set to null and the occupancy configuration is written.
	 */
	public void doOccupancyChecksAndEnableOccupancy(final Integer occupancyDelay1, final Integer occupancyDelay2,
			r<String> errorStr,
			final ArrayList<Zone> selectedZones, r<Boolean> foundNodeTypeZero, final Boolean enableOccupancy,
			r<Boolean> refStuffWasWritten) {

		errorStr.s("");
		boolean foundHwdOld = false;
		boolean foundSwrOld = false;
		boolean foundZeroDiffuserType = false;

		for (Zone zone : selectedZones) {
			ArrayList<Node> allNodesOfType = zone.getAllNodesOfType(10);
			for (Node curNode : allNodesOfType) {
				// Nodes of type 10 are cast to DiffuserNode and nodes of type 8 to
				// OnboardMasterNode, so these type codes must map to those classes.
				DiffuserNode curDn = (DiffuserNode) curNode;
				if (curDn.getHwRevisionAsDouble() == null || curDn.getHwRevisionAsDouble() < 4.4) {
					if (!foundHwdOld) {
						foundHwdOld = true;
						// The hardware flag is shared by diffusers and onboard masters. Only the
						// first node with hardware older than 4.4 or with an unknown revision is
						// reported across all zones.
						errorStr.s(String.format(
								errorStr.g() + "\r\n" +         //$NON-NLS-1$
										Messages.getString("MasterController.84") + " '%s' " + //$NON-NLS-1$ //$NON-NLS-2$
										Messages.getString("MasterController.86") + " %d." + "\r\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
										Messages.getString("MasterController.89"), //$NON-NLS-1$
								curNode.getSerialNumber(), zone.getZoneId()));
					}
				}
				if (curDn.getDiffuserType() == 0) {
					if (!foundZeroDiffuserType) {
						foundZeroDiffuserType = true;
						// This is only ever set to true, so the caller must initialise it.
						foundNodeTypeZero.s(true);
						errorStr.s(errorStr.g() + String.format(
								"\r\n" + 		                			   //$NON-NLS-1$
										Messages.getString("MasterController.91")	+ " '%s' " +		   //$NON-NLS-1$ //$NON-NLS-2$
										Messages.getString("MasterController.93") + " %d." + "\r\n" +		   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
										Messages.getString("MasterController.96"),	 //$NON-NLS-1$
								curDn.getSerialNumber(), zone.getZoneId()));
					}
				}
			}

			allNodesOfType = zone.getAllNodesOfType(8);
			for (Node curNode : allNodesOfType) {
				OnboardMasterNode curDn = (OnboardMasterNode) curNode;
				if (curDn.getHwRevisionAsDouble() == null || curDn.getHwRevisionAsDouble() < 4.4) {
					if (!foundHwdOld) {
						foundHwdOld = true;
						errorStr.s(String.format(
								errorStr.g() + "\r\n" +         //$NON-NLS-1$
										Messages.getString("MasterController.98") + " '%s' " + //$NON-NLS-1$ //$NON-NLS-2$
										Messages.getString("MasterController.100") + " %d." + "\r\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
										Messages.getString("MasterController.103"), //$NON-NLS-1$
								curNode.getSerialNumber(), zone.getZoneId()));
					}
				}

				if (curDn.getFirmwareRevisionAsDouble() < 3.07) {
					if (!foundSwrOld) {
						foundSwrOld = true;
						errorStr.s(String.format(
								errorStr.g() + "\r\n" +														   //$NON-NLS-1$
										Messages.getString("MasterController.105") + " '%s' " +                //$NON-NLS-1$ //$NON-NLS-2$
										Messages.getString("MasterController.107") + " %d." + "\r\n" +  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
										Messages.getString("MasterController.110"),							   //$NON-NLS-1$
								curNode.getSerialNumber(), zone.getZoneId()));
					}
				}
			}
		}

		// Any collected text wraps the messages in a header and a footer. An empty result sets
		// errorStr to null, which marks success and lets the configuration be written.
		if (!errorStr.g().equals("")) {																		   //$NON-NLS-1$
			errorStr.s(
					Messages.getString("MasterController.112") + ":" +  										//$NON-NLS-1$ //$NON-NLS-2$
							errorStr.g() + "\n\r" +																	//$NON-NLS-1$
							Messages.getString("MasterController.115") + "." + "\r\n");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		} else {
			errorStr.s(null);

			// A null enableOccupancy runs the checks only and writes nothing. refStuffWasWritten
			// may be null.
			if (enableOccupancy != null) {
				boolean stuffWasWritten = doOccupancyConfiguration(selectedZones, occupancyDelay1, occupancyDelay2, enableOccupancy);

				if (refStuffWasWritten != null) {
					refStuffWasWritten.s(stuffWasWritten);
				}
			}
		}
	}

	public boolean doOccupancyConfiguration(final ArrayList<Zone> selectedZones, final Integer occupancyDelay1,
			final Integer occupancyDelay2, boolean enableOccupancy) {

		boolean stuffWasWritten = false;

		for (Zone zone : selectedZones) {

			TempNode curMasterTempNode = (TempNode) zone.gextMasterTempMeasureNode();
			TempNode curOtherTempNodeInGroup = zone.gextOtherTempNodeIfGroupHasMaster();

			// Zones without a master temperature node are skipped entirely. Delays are written
			// even when enableOccupancy is false.
			if (curMasterTempNode != null) {

				if (enableOccupancy) {

					// The master gets occupancy enabled and the other node in the group gets it
					// disabled.
					requestSdoRequestSingleWrite(curMasterTempNode, 12, 4, true);

					if (curOtherTempNodeInGroup != null) {
						requestSdoRequestSingleWrite(curOtherTempNodeInGroup, 12, 4, false);
					}
				}

				// occupancy delays are given in minutes and written in seconds
				requestSdoRequestSingleWrite(curMasterTempNode, 47, 1, occupancyDelay1 * 60);
				requestSdoRequestSingleWrite(curMasterTempNode, 47, 2, occupancyDelay2 * 60);

				// The result becomes true as soon as any zone has a master temperature node, for
				// example one zone with a master out of three gives true.
				if (!stuffWasWritten) {
					stuffWasWritten = true;
				}

				if (curOtherTempNodeInGroup != null) {

					// The other node in the group gets zero delays, so only the master times
					// occupancy.
					requestSdoRequestSingleWrite(curOtherTempNodeInGroup, 47, 1, 0);
					requestSdoRequestSingleWrite(curOtherTempNodeInGroup, 47, 2, 0);
				}

				if (enableOccupancy) {
					ArrayList<Node> diffusersInZone = zone.getAllNodesOfType(10);

					for (Node curDiff : diffusersInZone) {

						requestSdoRequestSingleWrite(curDiff, 25, 1, true);
					}
				}
			}

		}

		return stuffWasWritten;

	}

	public void doFancoilZoneGrouping(final HashMap<FanCoilNode, ArrayList<Boolean>> fancoilWithZone) {

		for (FanCoilNode curFcn : fancoilWithZone.keySet()) {
			ArrayList<Boolean> fcLoopSetup = fancoilWithZone.get(curFcn);

			int curLoopIndex = 1;

			// Loop subindexes start at 1. For example, [true, false, true] writes subindexes 1, 2
			// and 3 of object 89.
			for (Boolean curLoopEnabled : fcLoopSetup) {

				requestSdoRequestSingleWrite(curFcn, 89, curLoopIndex, curLoopEnabled);

				curLoopIndex++;
			}
		}
	}

}
