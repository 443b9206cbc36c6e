package za.co.tellalix.bacs.net.mlm;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import za.co.tellalix.bacs.net.McuUtils.Configuration;
import za.co.tellalix.bacs.net.McuUtils.Version.Hardware;
import za.co.tellalix.bacs.net.data.DataField;
import za.co.tellalix.bacs.net.data.DataFieldList;
import za.co.tellalix.bacs.net.data.MlmDataDescription;
import za.co.tellalix.bacs.net.data.Sdo;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.data.SdoList;
import za.co.tellalix.bacs.net.event.ConnectionStateListener;
import za.co.tellalix.bacs.net.hw.GenericCommsConnection;
import za.co.tellalix.bacs.net.hw.mstp.McuMstpConnection;
import za.co.tellalix.bacs.net.message.BinDatablockBacsMessageManager;
import za.co.tellalix.bacs.net.message.McCommsManager;
import za.co.tellalix.bacs.net.message.McCommsManagerBinDatablock;
import za.co.tellalix.bacs.net.serializable.NetworkCompareMessage;
import za.co.tellalix.tools.LharFtpUploader;
import za.co.tellalix.tools.LharHttpDownloader;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharNetwork;
import za.co.tellalix.tools.LharWebPageParser;
import za.co.tellalix.tools.LharXmlSerializer;
import za.co.tellalix.tools.Worker;
import za.co.tellalix.tools.r;

@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
@XmlRootElement
public class MasterController extends Worker 
								implements 	Channel.ChannelUpdateEventListener, 
											Channel.ChannelRequestEventListener, 
											McCommsManager.McCommsUpdateEventListener, 
											ConnectionStateListener {
	
	@XmlTransient
	private static LharLogger logger = 
			new LharLogger(MasterController.class);
	
	@XmlElementWrapper(name = "zones")
	@XmlElement(name = "zone")
	private CopyOnWriteArrayList<Zone> zones;
	
	public UUID uuid;
	
	@XmlElement(required = true)
	private DeviceAddress remoteAddress;	
	
	@XmlTransient
	public McCommsManager mcCommsManager;
	@XmlTransient
	private ArrayBlockingQueue<Runnable> fireEventQueue;

	
	/**
	 * Guards stopRequested together with the empty-queue check in do_work.
	 */
	private final Object LockStopRequested = new Object();
	@XmlTransient
	boolean stopRequested = false;
	private Boolean[] enabledChannels = null;
	private boolean useHttpRequest = false;
	
	public static boolean skipPingAndWebpageReadOnConnect = false;	
	
	/**
	 * Outcomes of connect; only Success means a connection was created.
	 */
	public enum ConnectResult
	{
		Success,
		NotPingable,
		ConfigFileCheckProblem,
		ConfiFileWrong,
		ConfigFileMissing,
		CreationFailure,
		FlowCoefFileWrong;
	}
	
	public void verify(List<NetworkCompareMessage> msgs) {
		try {
			for(int i = 0; i < this.getChannelCount(); i++) {
				Channel curCh = this.getChannel(i);
				curCh.verify(msgs);
			}
			
			Vector<Node> allNodesOfType = getAllNodes();
			for(Node node:allNodesOfType) {
				node.verify(msgs);
				
				if (node instanceof WallStatNode && node.isWirelessDevice()) {
					WallStatNode curWsn = (WallStatNode)node;
					
					String diffuserSerial = curWsn.getWirelessDcSerialNumber();
					// A serial of "00" is skipped, so only other serials are looked up as a
					// grouped diffuser.
					if (!diffuserSerial.equals("00") ) {

						DiffuserNode dn = getDiffuser(diffuserSerial);
						if (dn == null) {
							String msg = String.format("Not able to locate Diffuser '%s' grouped with Wallstat '%s'. Do un-group.", diffuserSerial, curWsn.getSerialNumber());
							msgs.add(new NetworkCompareMessage(curWsn, NetworkCompareMessage.Type.Error, msg));
						}
					}
				}
			}	
			if (DiffuserNode.ixsVentilationAirFlowEnabled()) {
				verifyVentelationAirFlowZones(msgs);
			}
			
		} catch (Exception e) {
			String msg = 
					String.format("Verifier Internal Error.  Please Notify Supplier.");
			logger.writeSevere("message=" + e.getMessage() + ", stack=" + e.getStackTrace());
			msgs.add(new NetworkCompareMessage(
					new NodeAddressImpl(-1, 0, 0), 
					NetworkCompareMessage.Type.Error, 
					msg));
		}
	}
	
	public List<NetworkCompareMessage> generateCompareList(MasterController savedMasterController) {
		List<NetworkCompareMessage> msgs = new ArrayList<NetworkCompareMessage>();
		List<Node> liveNodes = getAllNodes();
		List<Node> savedNodes = new ArrayList<Node>();
		// With no saved controller, every live node is reported with the warning below.
		if (savedMasterController != null) {
			savedNodes = savedMasterController.getAllNodes();
		}	
		// Match each live node against the saved nodes, removing matched saved nodes from the list
		for(Node curLiveNode : liveNodes) {
			String curLiveNodeType = curLiveNode.getSerialNumber();
			int curLiveNodeTc = curLiveNode.getTypeCode();
			int savedNodesCount = savedNodes.size();
			
			Node curSavedNode = getNodeFromList(savedNodes, curLiveNode);
			
			if (curSavedNode != null) {
				List<NetworkCompareMessage> nodeMsgs = curLiveNode.generateCompareListForVerify(curSavedNode);
				msgs.addAll(nodeMsgs);
				// A matched saved node is removed so it cannot match a second live node. What
				// remains afterwards are saved nodes with no live match.
				savedNodes.remove(curSavedNode);
			}
			else {
				msgs.add(new NetworkCompareMessage(curLiveNode, NetworkCompareMessage.Type.Warning, Messages.getString("MasterController.47"))); //$NON-NLS-1$
			}
		}
		
		// What is left in the saved collection, are nodes that do no longer exist
		for(Node curSavedNode : savedNodes) {
			Node curLiveNode = getNodeFromList(liveNodes, curSavedNode);
			if (curLiveNode == null) {
				// Unknown type codes cannot be built as a node, so only an address carrying the
				// type code and serial is reported.
				if (SdoHelper.doesNodeTypeDefExist(curSavedNode.getTypeCode())) {
					Node node = new DummyNode(-1, curSavedNode.getTypeCode(), 0);
					node.setSerialNo(curSavedNode.getSerialNumber());
					msgs.add(new NetworkCompareMessage(node, NetworkCompareMessage.Type.Error, Messages.getString("MasterController.48"))); //$NON-NLS-1$
				}
				else {
					String msg = String.format(Messages.getString("MasterController.49") + " '%d'", curSavedNode.getTypeCode()); //$NON-NLS-1$
					msgs.add(new NetworkCompareMessage(
							new NodeAddressImpl(-1, curSavedNode.getTypeCode(), 1, curSavedNode.getSerialNumber()), 
							NetworkCompareMessage.Type.Error, 
							msg));
				}
			}
		}
		
		return msgs;
	}
	
	@Override
	public MasterController clone() {
		try {
			MasterController clone = 
					(MasterController) LharXmlSerializer.cloneUsingMemory(MasterController.class, this);
			return clone;
		} catch (JAXBException | IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	protected void do_work(){
		try{
			// This blocks until an event is queued and runs one event per call. An interrupt while
			// waiting skips the round without running anything.
			Runnable r = fireEventQueue.take();
			
			r.run();
			
			// A requested stop takes effect only once the queue is empty, so events queued before
			// the request still run. The flag is then cleared so a later start is not stopped at
			// once.
			synchronized(LockStopRequested) {
				if (stopRequested && fireEventQueue.size() == 0) {
					super.stop();
					stopRequested = false;
				}
			}
			
		}
		catch(InterruptedException ex){
		} 
	}
	
	public boolean isStopping() {
		return stopRequested;
	}
	
	public void setOwnerSdoAndNodeOnDataFields() {
		Vector<Node> allNodes = getAllNodes();
		
		for(Node node:allNodes) {
			node.setOwnerSdoAndNodeOnDataFields();
		}
	}
	
	public XmlDataEntryList buildXmlDataEntryList() {
		XmlDataEntryList xdel = new XmlDataEntryList();
		
		Vector<Node> nodes = getAllNodes(); 
		
		for(Node curNode : nodes) {
			SdoList curSdoList = curNode.getSdoList();
			for(Sdo curSdo : curSdoList) {
				DataFieldList curDataFieldList = curSdo.fields;
				// Data indexes start at 1 and restart for each Sdo; an Sdo with three fields gives
				// 1, 2 and 3.
				int i = 1;
				for(DataField curDataField : curDataFieldList) {
					XmlDataEntry curNewXmlDataEntry = new XmlDataEntry();
					curNewXmlDataEntry.nodeSerial = curNode.getSerialNumber();
					curNewXmlDataEntry.channelNumber = curNode.getChannelNumber();
					curNewXmlDataEntry.nodeTypeCode = curNode.getTypeCode();
					curNewXmlDataEntry.nodeId = curNode.getId();
					curNewXmlDataEntry.hostId = curNode.getHostId();
					curNewXmlDataEntry.sdoIndex = curSdo.getIndex();
					curNewXmlDataEntry.sdoDescription = curSdo.getDescription();
					curNewXmlDataEntry.dataIndex = i;
					curNewXmlDataEntry.dataDescription = curDataField.getDescription();
					curNewXmlDataEntry.dataValue = curDataField.getData().toString();
					xdel.dataEntries.add(curNewXmlDataEntry);
					i++;
				}	
			}	
		}		
		return xdel;
	}
	
	/**
	 * Links the zones' node groups to the nodes they refer to by serial number.
	 */
	public void afterUnmarshal(Unmarshaller u, Object parent) { 
		if (zones != null) {
			for(Zone curZone : zones) {
				Vector<Loop> loops = curZone.getLoops();
				for(Loop curLoop : loops) {
					List<NodeGroupBase> nodeGroups = curLoop.getNodeGroups();
					for(NodeGroupBase curNodeGroup : nodeGroups) {
						// Diffuser groups link five roles by serial; every other group links only
						// its host node.
						if (curNodeGroup instanceof DiffuserNodeGroup) {
							String diffSerial = curNodeGroup.getHostNodeSerial();
							String analogSerial = ((DiffuserNodeGroup)curNodeGroup).getAnalogNodeSerial();
							String wallSerial = ((DiffuserNodeGroup)curNodeGroup).getWallStatNodeSerial();
							String flowSerial = ((DiffuserNodeGroup)curNodeGroup).getFlowNodeSerial();
							String lightSerial = ((DiffuserNodeGroup)curNodeGroup).getLightSwitchNodeSerial();
							
							DiffuserNode difNode = getDiffuser(diffSerial);
							OnboardMasterNode anaNode = getAnalogNode(analogSerial);
							WallStatNode walNode = getWallstatNode(wallSerial);
							FlowNode flowNode = getFlowNode(flowSerial);
							LightSwitchNode lightSwitchNode = getLightSwitchNode(lightSerial);
							
							((DiffuserNodeGroup)curNodeGroup).sextDiffuserNode(difNode);
							((DiffuserNodeGroup)curNodeGroup).sextAnalogNode(anaNode);
							((DiffuserNodeGroup)curNodeGroup).sextWallStatNode(walNode);
							((DiffuserNodeGroup)curNodeGroup).sextFlowNode(flowNode);
							((DiffuserNodeGroup)curNodeGroup).sextLightSwitchNode(lightSwitchNode);
						}
						
						else {
							curNodeGroup.sextHostNode(getHostNode(curNodeGroup.hostNodeSerial)); 	
						}
					}				
				}
			}
		}
		else {
			logger.writeInfo("zones null for masterController " + uuid + " " + getAddressString());
		}
	}
	
	public void copySavedAndLiveFlags(MasterController newMcWithValues) {
		Vector<DiffuserNodeGroup> allNodegroups = getDiffuserNodegroups();
		
		
		for(DiffuserNodeGroup nodeGroup:allNodegroups) {
			// Each diffuser group's host serial must also exist in newMcWithValues, or the lookup
			// result is null and this throws.
			nodeGroup.saved = newMcWithValues.getDiffuserNodeGroup(nodeGroup.getHostNodeSerial()).saved;
			nodeGroup.live = newMcWithValues.getDiffuserNodeGroup(nodeGroup.getHostNodeSerial()).live;			
			logger.writeSevere(String.format("%s saved=%s, live=%s", nodeGroup.getHostNodeSerial(), nodeGroup.saved, nodeGroup.live));
		}
	}

	private synchronized boolean createMstpConnection(	UUID uuid, 
														String addressString,
														Boolean[] enableChannels,
														boolean ignoreConfigFileChecking,
														boolean ignoreFlowCoefFileChecking) {
		boolean success = false;
		// Frames are capped at 512 bytes and the manager is built for 4 channels.
		int MAX_UDP_MSG_SIZE = 512;
		int NO_OF_CHANNELS = 4;
		
		DeviceAddress address = new DeviceAddress(ConnectionType.MSTP, addressString, -1);
		McuMstpConnection connection = new McuMstpConnection(MAX_UDP_MSG_SIZE, uuid, address);
		
		connection.enableChannels = enableChannels;
		connection.useHttpRequest = false;
		
		McuData binDatablock = new McuData(true, ignoreConfigFileChecking);
		
		BinDatablockBacsMessageManager bmh = 
				new BinDatablockBacsMessageManager(
						address.toString(), 
						MAX_UDP_MSG_SIZE, 
						connection, 
						connection,
						binDatablock,
						false,
						true,
						ignoreFlowCoefFileChecking);

		McCommsManagerBinDatablock mcmm = 
				new McCommsManagerBinDatablock(
						McCommsManagerBinDatablock.class.getSimpleName(),
						bmh,
						address,
						NO_OF_CHANNELS);

		// The comms manager is assigned before the connection is added, so it is set even when
		// adding fails.
		this.mcCommsManager = mcmm;
		
		for(int i = 0; i < getChannelCount(); i++) {
			// enableChannels must be non-null and hold at least one entry per channel, or this
			// throws before the connection is added.
			boolean curChEnabled = enableChannels[i];
			Channel curCh = getChannel(i);
			curCh.setState(curChEnabled);
		}
		
		try {
			// Any exception while adding is logged and reported as false.
			success = addMasterControllerConnection(connection);
		}
		catch(Exception e) {
			logger.writeSevere(e);
		}
		
		return success;
	}

	public boolean uploadConfigFileUpdate(MlmDataDescription mlmDataDescription) {
		boolean bsucc = false;
		
		// MSTP updates the file over its own link. Other types upload it by FTP and then reset the
		// unit.
		if (remoteAddress.connectionType == ConnectionType.MSTP) {
			bsucc = updateConfigFile();
		}
		else {
			String ip = remoteAddress.getAddress();
			ConnectionType ct = remoteAddress.connectionType;
			
			// "D" is used when mcu.htm gives no name or an empty one. The uploaded file is the
			// name plus "Cfg.fls", for example "DCfg.fls".
			String scfgname = "D";
			r<byte[]> refPageAsBytes = new r<byte[]>(null);
			String chkname = LharWebPageParser.getAttributesValue(ip, "mcu.htm", "name", "O", "value", refPageAsBytes);
			if (chkname == null || chkname.equals("")) {
				logger.writeInfo("using default config file name: " + scfgname);
			} 
			else {
				scfgname = chkname;
				logger.writeInfo("config file name used: " + scfgname);
			}
			
			String fileNameOnServer = scfgname + "Cfg.fls";
			byte[] configFileBytes = McuData.getConfigBlockBytes(mlmDataDescription);
			int ftpRetries = 5;
			bsucc = LharFtpUploader.uploadFileFromByteArray(configFileBytes, ip, fileNameOnServer);
			
			// The reset runs whether or not the upload succeeded.
			hwresetOverEthernet();
		}
		return bsucc;
	}
	
	public synchronized ConnectResult connect(	boolean ignoreConfigFileChecking,
												boolean ignoreFlowCoefFileChecking,
												r<String> refMsg, 
												r<String> refMcuConfigFileVersion, 
												r<Integer> refMcuFlowCoefFileVersion, 
												r<Integer> refAppFlowCoefFileVersion, 
												boolean ifUsbMakePollsCountZero) {
		
		int pingRetry = 5;
		int pingTimeOut = 500;
		int pingIntervalMs = 200;
		int pingPacketSize = 1000;
		// Defaults are 5 ping retries at 200 ms intervals with 1000-byte packets. The flow
		// coefficient version references are not passed on.
		return connect(pingRetry, pingIntervalMs, pingPacketSize, ignoreConfigFileChecking, ignoreFlowCoefFileChecking, refMsg, refMcuConfigFileVersion, ifUsbMakePollsCountZero);
	}
	public synchronized ConnectResult connect(	int pingRetry, 
												int pingIntervalMs, 
												int pingPacketSize,
												boolean ignoreConfigFileChecking,
												boolean ignoreFlowCoefFileChecking,
												r<String> refMsg, 
												r<String> refMcuConfigFileVersion, 
												boolean ifUsbMakePollsCountZero) {
		
		// The static skip flag forces both ignore flags on, so it overrides whatever the caller
		// passed.
		ignoreConfigFileChecking = 
				MasterController.skipPingAndWebpageReadOnConnect || 
				ignoreConfigFileChecking;
		
		ignoreFlowCoefFileChecking = 
				MasterController.skipPingAndWebpageReadOnConnect || 
				ignoreFlowCoefFileChecking;

		
		// Network.initialized must be set first; otherwise no connection is attempted and the
		// result is CreationFailure.
		if (!Network.initialized) {
			refMsg.s("First call static function Network.Initialize()");
			return ConnectResult.CreationFailure;
		}
		
		int maxRetries = 5;
		ConnectResult connectResult = ConnectResult.CreationFailure;
		
		boolean onNetwork = true;
		
		boolean usingFlashBinFileWrite = false;
		
		// Only UDP and TCP addresses are pinged and probed; USB and MSTP keep onNetwork true and
		// skip the config file check, so they go straight to connection creation.
		if (remoteAddress.connectionType == ConnectionType.UDP ||
			remoteAddress.connectionType == ConnectionType.TCP) {
			// Ping for UDP/TCP connections
			onNetwork = 
					LharNetwork.fping(remoteAddress.getAddress(), pingRetry, pingIntervalMs, pingPacketSize);
			
			if (onNetwork && !MasterController.skipPingAndWebpageReadOnConnect) {
				r<Boolean> connectionSuccess = new r<Boolean>(false);
				// An unreadable mcu.htm page counts as not on the network, so the result is
				// NotPingable even when the ping succeeded.
				byte[] ba = LharHttpDownloader.readFile(remoteAddress.getAddress(), "mcu.htm", connectionSuccess);
				if (ba == null) {
					onNetwork = false;
				}
								
				// Flash bin file writing is used only when the reported version is at least 6.0;
				// for example 5.9 or an unknown (null) version leaves it false. Only the UDP
				// connection uses this value.
				Double mcuVersion = Hardware.getMcuVersionAsDouble(remoteAddress);
				if (mcuVersion != null) {
					 double v = mcuVersion;
					 usingFlashBinFileWrite = (v >= 6.0);
					
				}
			}
		}
		
		if (onNetwork) {
			Boolean mcuConfigFileUptoDate = true;
			Boolean configFileGone = false;
			
			if (onNetwork) {
				if (remoteAddress.connectionType == ConnectionType.UDP ||
					remoteAddress.connectionType == ConnectionType.TCP) {
					mcuConfigFileUptoDate = 
							Configuration.checkMCUConfigurationFile(
									remoteAddress.getAddress(), 
									remoteAddress.connectionType, 
									refMcuConfigFileVersion);
					// When checking is ignored, a null version means the file is absent. Any
					// reported version is forced to count as up to date.
					if (ignoreConfigFileChecking) {
						if (refMcuConfigFileVersion.g() == null) {
							configFileGone = true;
						}
						else {
							mcuConfigFileUptoDate = true;
						}
						
					}
				}
			}
			
			// A null check result means the file could not be read, which is reported as
			// ConfigFileCheckProblem rather than as a wrong file.
			if (mcuConfigFileUptoDate != null) {
				if (mcuConfigFileUptoDate) {
					GenericCommsConnection connection = null;
					// UDP looks up an existing connection by port alone, so any connection already
					// on that port blocks a new one whatever its address. Other types match on
					// address and port.
					if (remoteAddress.connectionType == ConnectionType.UDP) {
						connection = ConnectionsManager.getConnectionOnPort(remoteAddress.connectionType, remoteAddress.getPort());
					} else {
						connection = ConnectionsManager.getConnection(remoteAddress.connectionType, remoteAddress.getAddress(), remoteAddress.getPort());
					}
							
					boolean success = false;
					
					// If a connection already exists, success stays false, so the result stays
					// CreationFailure with the message set below.
					if (connection == null) {
						switch(remoteAddress.connectionType) {
						case UDP:
							success = createUdpConnection(	uuid, 
															remoteAddress.getAddress(), 
															remoteAddress.getPort(),
															this.enabledChannels,
															this.useHttpRequest,
															usingFlashBinFileWrite,
															ignoreConfigFileChecking,
															ignoreFlowCoefFileChecking);
							break;
						case USB:
							success = createUsbConnection(uuid, remoteAddress.getAddress(), ifUsbMakePollsCountZero);
							break;
						case TCP:
							success = createTcpIpConnection(uuid, remoteAddress.getAddress(), remoteAddress.getPort(), this.enabledChannels);
							break;
						case MSTP:
							success = createMstpConnection(uuid, remoteAddress.getAddress(), this.enabledChannels, ignoreConfigFileChecking, ignoreFlowCoefFileChecking);
							break;
							default:
								throw new InvalidParameterException("Invalid connection Type " + remoteAddress.connectionType);
						}
					} else {
						refMsg.s(Messages.getString("MasterController.65")); //$NON-NLS-1$
					}
					
					if (success) {
						connectResult = ConnectResult.Success;
					}
				}
				else {
					if (!configFileGone) {
						String msg = String.format(Messages.getString("MasterController.66") + " '%s'", remoteAddress.getAddress()); //$NON-NLS-1$ //$NON-NLS-2$
						refMsg.s(msg);					
						connectResult = ConnectResult.ConfiFileWrong;
					}
					else {
						String msg = 
								String.format("Config file missing '%s'.  Connect to section first.", 
														remoteAddress.getAddress());
						refMsg.s(msg);					
						connectResult = ConnectResult.ConfigFileMissing;
					}
				}	
			}
			else {
				String msg = String.format("Not able to read Config file  '%s'", remoteAddress.getAddress());
				refMsg.s(msg);	
				connectResult = ConnectResult.ConfigFileCheckProblem;
			}
		}
		else {
			String msg = String.format(Messages.getString("MasterController.70") + " '%s'", remoteAddress.getAddress()); //$NON-NLS-1$ //$NON-NLS-2$
			refMsg.s(msg);
			connectResult = ConnectResult.NotPingable;
		}
		
		return connectResult;

	}

}
