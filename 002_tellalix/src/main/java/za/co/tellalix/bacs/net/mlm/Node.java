/*
 * Holds the state of one networked device: its channel, type code and id, plus an SDO list built
 * for its type code, whose fixed indexes hold the serial number, product code, host id, device
 * name and loop number. Incoming data enters through update, which merges a matching SDO into the
 * local copy and tells update listeners. startSync works the other way, turning local SDOs into
 * SdoRequest objects handed to request listeners. A node counts as active while its last update is
 * within a three-minute timeout, unless it is a snapshot. Equality rests on serial number and type
 * code, while match compares channel, type code and id.
 */
package za.co.tellalix.bacs.net.mlm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlTransient;

import za.co.tellalix.bacs.net.data.DataField;
import za.co.tellalix.bacs.net.data.DataObject;
import za.co.tellalix.bacs.net.data.DataObjectState;
import za.co.tellalix.bacs.net.data.RawField;
import za.co.tellalix.bacs.net.data.Sdo;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.data.SdoList;
import za.co.tellalix.bacs.net.data.SdoRequest;
import za.co.tellalix.bacs.net.data.SdoResponse;
import za.co.tellalix.bacs.net.enums.NetworkRequestType;
import za.co.tellalix.bacs.net.message.AddrType;
import za.co.tellalix.bacs.net.serializable.NetworkCompareMessage;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.Worker;

/**
 * With XmlAccessType.NONE only the annotated members are bound to XML: type code, id, channel, the
 * active and snapshot flags and the SDO list.
 */
@XmlAccessorType(XmlAccessType.NONE)
public abstract class Node extends Worker implements Serializable, NodeAddress, NonMappedPdoDataFieldGetter {
	static LharLogger logger = new LharLogger(Node.class);
	
	/**
	 * Maps a node type code to the SDO indexes mustSyncSdo allows for that type; while this is
	 * null every SDO is allowed.
	 */
	public static HashMap<Integer, ArrayList<Integer>> syncSdos;
	private static final long serialVersionUID = -8895059879718296542L;
	@XmlElement(required = true)
	private int typeCode;
	/**
	 * Host type code, default 10, the same code isDiffuser tests for; it is not XML-bound and
	 * changes only through setHostTypeCode.
	 */
	private int hTypeCode = 10;
	@XmlElement(required = true)
	private int id;
	/**
	 * Set to the current time on every call to update and compared against INACTIVETIMEOUT by
	 * isActive.
	 */
	private volatile long lastUpdate;
	@XmlElement(required = true)
	private int channelNo;
	/**
	 * startSync sets requesting and clears requested; an acked SdoResponse in state SDO_VALID in
	 * update reverses both.
	 */
	public NodeState state= new NodeState();
	@XmlElement(required = true)
	 private boolean isActive = false;
	@XmlElement(required = true)
	public boolean isSnapshot= false;
	
	@XmlElementWrapper(name="sdos")
	@XmlElement(name="sdo")
	private SdoList sdoList;
	
	/**
	 * Eight values from the constructor: bytes 0-3 become the serial number and bytes 4-7 the
	 * product code in setMAC; the four-argument constructor may replace it with null.
	 */
	private transient int[] data= new int[8];
	/**
	 * 1000*60*3 = 180000 ms, so a node with no update for three minutes reads as inactive.
	 */
	private final long INACTIVETIMEOUT = 1000*60*3;
	/**
	 * Copy-on-write lists let a listener add or remove listeners while a fire method iterates,
	 * since each iterator walks a snapshot.
	 */
	private List<NodeRequestEventListener> nodeRequestEventListeners = new CopyOnWriteArrayList<>();
	private List<NodeUpdateEventListener> nodeUpdateEventListeners = new CopyOnWriteArrayList<>();
	@XmlTransient
	private ArrayBlockingQueue<Runnable>fireEventQueue;
	private final int EVENT_Q_SIZE = 180;
	@XmlTransient
	private HashMap<Integer, HashMap<Integer, Object>> dataFieldsToWrite = new HashMap<>();
	protected boolean master;
	
	/**
	 * Constructor
	 */
	public Node(int channelNo, int pTypeCode, int pNodeId, boolean doInit){
		// The worker name must be built before any field is set, since super must come first; the
		// doInit flag is not read.
		super(String.format("class=%s, ch=%d, tc=%d, nid=%d", NodeType.getTypeCodeString(pTypeCode), channelNo, pTypeCode, pNodeId));
		
		// init must run before anything reads sdoList, which every SDO getter below depends on.
		init(channelNo, pTypeCode);
		id = pNodeId;
		typeCode = pTypeCode;
	}
	
	/**
	 * Constructor with MAC 
	 * @param channelId
	 * @param pTypeCode
	 * @param pNodeId
	 * @param pData
	 */
	public Node(int channelId, int pTypeCode, int pNodeId, int[] pData) {
		// Chains to the four-argument constructor, so init has already built sdoList before setMAC
		// writes into it.
		this(channelId, pTypeCode, pNodeId, true);
		data = pData;
		// An array of any other length, or null, is stored but not decoded.
		if(data != null &&  data.length == 8){
			setMAC(pData);		
		}
	}
	
	/**
	 * Constructor without MAC
	 * @param channelId
	 * @param pTypeCode
	 * @param pNodeId
	 */
	public Node(int channelId, int pTypeCode, int pNodeId) {
		// This constructor labels the worker with Node's simple name rather than the type code
		// string.
		super(String.format("class=%s, ch=%d, tc=%d, nid=%d", Node.class.getSimpleName(), channelId, pTypeCode, pNodeId));
		id = pNodeId;
		typeCode = pTypeCode;
		init(channelId, pTypeCode);
	}
	
	public Node(){
		// init is not called, so fireEventQueue stays null and sdoList exists only if XML binding
		// fills it.
		super(String.format("class=%s", Node.class.getSimpleName()));
		
	}

	private void init(int channelId, int pTypeCode){
		fireEventQueue = new ArrayBlockingQueue<>(EVENT_Q_SIZE);
		channelNo = channelId;
		// The SDO list is built per type code; the getters below assume indexes 1 to 5 exist in
		// it.
		sdoList = SdoHelper.createSdoList(pTypeCode);
	}
	
	public boolean isMaster(){
		return master;
	}
	
	public void setMaster(boolean b){
		master = b;
	}
	
	public void addNodeUpdateEventListener(NodeUpdateEventListener listner){
		nodeUpdateEventListeners.add(listner);
	}
	
	public void removeNodeUpdateEventListener(NodeUpdateEventListener listner){
		nodeUpdateEventListeners.remove(listner);
	}
	
	/**
	 * Notify listeners that the data container has changed, the exact field inside the container is available to check as well with two parameters
	 * @param dataObject the container that has seen the data change
	 * @param dataObjectIndexIfSdoOrMappedSdo if the dataObject is a mappedsdo, a sdo or a raw pdo not mapped to a sdo this is -1 
	 */
	protected void fireNodeUpdateDataObjectChanged(DataObject dataObject, int dataObjectIndexIfSdoOrMappedSdo){
		// Each listener gets its own NodeUpdateEvent, with this node as source.
		Iterator<NodeUpdateEventListener> iterator = nodeUpdateEventListeners.iterator();
		while (iterator.hasNext()){
			NodeUpdateEventListener next = iterator.next();
			//Sdo listeners are only notified if they equal the changed data container
			if(next instanceof Sdo){
				Sdo curSdo = (Sdo)next;
				if(curSdo.equals(dataObject)){
					next.nodeUpdateEventDataObjectChanged(new NodeUpdateEvent(this, dataObject, dataObjectIndexIfSdoOrMappedSdo));
				}				
			}else{				
				//All other listeners are notified of every change
				next.nodeUpdateEventDataObjectChanged(new NodeUpdateEvent(this, dataObject, dataObjectIndexIfSdoOrMappedSdo));
			}
		}
	}
	
	
	public void addNodeRequestEventListener(NodeRequestEventListener listner){
		nodeRequestEventListeners.add(listner);
	}
	
	public void removeNodeRequestEventListener(NodeRequestEventListener listner){
		nodeRequestEventListeners.remove(listner);
	}
	
	public void fireNodeRequestChange(NetworkRequestType nrt, AddrType addrType, SdoRequest sdoRequest){
		Iterator<NodeRequestEventListener> iterator = nodeRequestEventListeners.iterator();
		while(iterator.hasNext()){
			// Every request listener gets a new event, with no filtering by type.
			iterator.next().nodeRequestEventChange(new NodeRequestEvent(this, addrType, sdoRequest, nrt));
		}
	}

	
	
	/**
	 * Get the MAC address and serial number as bytes encoded in a 8 element array
	 */
	public int[] getData(){
		return data;
	}
	
	@Override
	public int getChannelNumber() {
		return channelNo;
	}

	
	public void setChannelId(int id) {
		channelNo = id;		
	}
	
	/**
	 * Set the MAC address
	 * @param pData
	 */
	public void setMAC(int[]pData){
		//Set the chars
		String s= "";
		// Each of bytes 4-7 is cast straight to a char, and the four chars form the product code
		// in SDO 2, field 1.
		for (int j=4; j<8; j++){
			s += (char)pData[j];			
		}
		sdoList.getSdoByIndex(2).setFieldValueAtIndex(1, s);		

		//now set the serial number bytes
		s="";
		// Each of bytes 0-3 is split into high and low nibble, written as decimal digits: 0x12
		// gives "12", while 0x1A gives "110" because the low nibble 10 takes two digits.
		for (int j=0; j<4; j++){
			s += (pData[j]>>4);
			s += (pData[j]& 0x0F);
		}
		setSerialNo(s);				
	}
	
	public void setProductCode(String productCode){
		sdoList.getSdoByIndex(2).setFieldValueAtIndex(1, productCode);
	}
	
	public String getProductCode(){
		return (String)sdoList.getSdoByIndex(2).getFieldValueAtIndex(1);
	}
	
	public void setSerialNo(String pSerialNo) {
		sdoList.getSdoByIndex(1).setFieldValueAtIndex(1, pSerialNo);
	}
	
	@Override
	public String getSerialNumber() {
		return (String)sdoList.getSdoByIndex(1).getFieldValueAtIndex(1);
	}
	
	/**
	 * Channel C1-4 String
	 */
	public String getChString() {
		// Channels are stored from 0 but shown from 1: channel 0 gives "C1".
		return "C"+(getChannelNumber()+1);
	}
	
	/**
	 * Loop String, e.g. L1
	 */
	public String getLpString() {
		return "L"+getLoopNo();
	}
	
	public void setTypeCode(int pTypeCode) {
		typeCode = pTypeCode;
		
	}
	
	public String getFirmwareRevision(){
		// Firmware revision is SDO 1, field 2, beside the serial number in field 1.
		return (String)sdoList.getSdoByIndex(1).getFieldValueAtIndex(2);
	}
	
	public Double getFirmwareRevisionAsDouble(){
		String version = (String)sdoList.getSdoByIndex(1).getFieldValueAtIndex(2);
		// A point goes after the second character, so "0123" becomes "01.23" and parses to 1.23; a
		// non-numeric string throws NumberFormatException.
		version = new StringBuffer(version).insert(2, ".").toString();
		double d = Double.parseDouble(version);
		return d;
	}
	
	public String getHwRevision(){
		return (String)sdoList.getSdoByIndex(2).getFieldValueAtIndex(2);
	}
	
	public Double getHwRevisionAsDouble(){
		String version = getHwRevision();
		// A point goes after the first character, so "12" gives 1.2; a parse failure returns null
		// instead of throwing.
		version = new StringBuffer(version).insert(1, ".").toString();
		Double d = null;
		try{
			d = Double.parseDouble(version);
		}catch(NumberFormatException e){
		}
		return d;
	}
	
	@Override
	public int getTypeCode(){
		return typeCode;
	}
	
	public int getLoopNo(){
		return (Integer)sdoList.getSdoByIndex(5).getFieldValueAtIndex(1);
	}
	
	public void setLoopNo(int pLoopNo){
		sdoList.getSdoByIndex(5).setFieldValueAtIndex(1, pLoopNo);
	}
	
	public void setId(int pId){
		id = pId;
	}
	
	@Override
	public int getId(){
		return id;
	}
	
	public int [] getSdosToQ(){
		// Fixed SDO indexes 1 to 5 and 9, the same for every node type.
		return new int[]{1,2,3,4, 5, 9};
	}
	
	public void setHostId(int pHId){
		sdoList.getSdoByIndex(3).setFieldValueAtIndex(1, pHId);
	}
		
	public int getHostId(){
		return (Integer)sdoList.getSdoByIndex(3).getFieldValueAtIndex(1);
	}
	
	public void setHostTypeCode(int pHTypeCode){
		hTypeCode = pHTypeCode;
	}
	
	public int getHostTypeCode(){
		return hTypeCode;
	}
	
	public String getDeviceName(){
		return (String)sdoList.getSdoByIndex(4).getFieldValueAtIndex(1);
	}
			
	public String getFullDeviceName(){
		return getDeviceName();
	
	}
	
	public synchronized long getLastUpdate(){
		return lastUpdate;
	}
	

	
	public synchronized boolean isActive(){
		if(!isSnapshot){
			// The result is recomputed and cached in isActive: an update 200000 ms ago exceeds
			// 180000, so false. A snapshot returns the stored flag as it is, such as one loaded
			// from XML.
			isActive = (System.currentTimeMillis() - lastUpdate) < INACTIVETIMEOUT;
			return isActive;
		}else{
			return isActive;
		}
	}
	
	public boolean isHostIdZero(){
		if(getHostId() == 0){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean isWallStat(){
		if(getTypeCode() == 7){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean isOnboardMaster(){
		if(getTypeCode() == 8){			
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * True for type codes 7 and 8, the wall-stat and onboard-master codes tested above.
	 */
	public boolean isTemperatureNode() {
		if(isWallStat() || isOnboardMaster()){
			return true;
		}
		else{
			return false;
		}
	}
	
	public boolean isPcd(){
		if(getTypeCode() == 9){
			return true;
		}else{
			return false;	
		}
	}
	
	public boolean isDiffuser(){
		if(getTypeCode() == 10){
			return true;
		}else{
			return false;	
		}
	}

	public boolean isFlow(){
		if(getTypeCode() == 12){
			return true;
		}else{
			return false;	
		}
	}
	
	public boolean isLightSwitch(){
		if(getTypeCode() == 11){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Are the basic properties the same as the node in question
	 * @param pNode
	 * @return true if channel no, node type and node id are the same
	 */
	public boolean match(Node pNode){
		// Unlike equals, which uses serial number and type code, this checks position on the
		// network.
		if((getChannelNumber() == pNode.getChannelNumber()) &&
		(getTypeCode() == pNode.getTypeCode()) &&
		(getId() == pNode.getId())){
			return true;
		}else{
			return false;
		}
	}
	
	public synchronized boolean update(DataObject data, DataObjectState dataObjectState){
		boolean ret = false;
		// The time is stamped before any check, so data with an unknown index or of a non-Sdo type
		// still keeps the node active.
		lastUpdate = System.currentTimeMillis();
		
		if(data instanceof Sdo){
			Sdo sdo = (Sdo) data;
			//Get the correct sdo by its index
			Sdo mySdo = sdoList.getSdoByIndex(sdo.getIndex());
			// An SDO index this node lacks leaves ret false.
			if(mySdo != null){
				//Sdos that are being written are not processed
				if(dataObjectState != DataObjectState.SDO_W_RQ && dataObjectState != DataObjectState.SDO_W_RQ_PEN){
					//Notify the listeners if the values have changed
					boolean hasNewValue = !mySdo.equals(sdo);
					if(hasNewValue){
						
						// Listeners are told before the copy below, so they get the incoming SDO
						// while the local copy still holds the old values.
						fireNodeUpdateDataObjectChanged(sdo, -1);
					}
					
					//now copy the values into the existing object
					mySdo.copyFieldValues(sdo);
				}
				// True even in write-request states where nothing was copied.
				ret = true;
				
				if(sdo instanceof SdoResponse){
					SdoResponse sdoResponse = (SdoResponse) sdo;
					boolean isAcked = sdoResponse.isAcked(); 
					// An acked valid response ends the sync; listeners now get the local SDO,
					// which already holds the copied values.
					if(isAcked && dataObjectState == DataObjectState.SDO_VALID){
						//Done sync'ing this Node
						state.requesting = false;
						state.requested = true;
						fireNodeUpdateDataObjectChanged(mySdo, -1);
					}
				}
			}
		}
		
		
		return ret;
	}

	@Override
	public String toString() {
		String nodeTypeName = this.getClass().getSimpleName();
		// The class name loses "Node", so a class WallStatNode shows as "WallStat (Ch:1 Id:…)" for
		// channel 0.
		nodeTypeName = nodeTypeName.replace("Node", "");
		return nodeTypeName +" (Ch:"+(getChannelNumber()+1)+" Id:"+id+" Serial:"+getSerialNumber()+")";
	}
	
	/**
	 * Dummy implementation - override in sub classes where specific action can be taken after a SDO has been updated 
	 */
	public void sdoTreeStructureChanged() {
	}
	
	public List<SdoRequest> getSdoRequestList(boolean fast){
		// Base version returns null; subclasses that build request lists override it.
		return null;
	}
	
	/**
	 * Checks this live node against a saved copy, SDO by SDO, matched by index, with the compare
	 * level taken from the type's template SDO from SdoHelper.
	 */
	public List<NetworkCompareMessage> generateCompareListForVerify(Node savedNode){
		List<NetworkCompareMessage>msgs = new ArrayList<>();
		//first check that all information in the cached sdos for this node match those of the live one
		for(int i=0;i<sdoList.size(); i++){
			Sdo curSdo = sdoList.get(i);
			//The saved sdo that we use to compare the this instance against 
			Sdo curSdoSaved = savedNode.sdoList.getSdoByIndex(curSdo.getIndex());

			Sdo curBmsXmlTemplateSdo = SdoHelper.getSdo(typeCode, curSdo.getIndex());
			boolean ignoreSdo = curBmsXmlTemplateSdo.compareLevel == NetworkCompareMessage.Type.Ignore;
			if(curSdoSaved != null){
				// Fields are paired by array position; live fields past the saved field count are
				// not reported.
				for(int j=0; j<curSdo.getFieldCount(); j++){
					DataField curDataField = curSdo.getFieldByArrayIndex(j);
					
					if(curSdoSaved.getFieldCount() > j){
						DataField curSavedDataFieldToCompareTo = curSdoSaved.getFieldByArrayIndex(j);
						if(!ignoreSdo){
							// RawField values and SDOs whose template level is Ignore never
							// produce a message.
							if(!curDataField.equals(curSavedDataFieldToCompareTo) && !(curDataField instanceof RawField)){
								String msg = String.format("'%s' Different", curDataField.getDescription());
								NetworkCompareMessage ncm = new NetworkCompareMessage(this, curBmsXmlTemplateSdo.compareLevel, msg, curSavedDataFieldToCompareTo.getData().toString(), curDataField.getData().toString());
								msgs.add(ncm);
							}
						}
					}
					
				}
				
			}
		
		}
		
		//the device name
		if(!savedNode.getFullDeviceName().equals(getFullDeviceName())){
			String msg = String.format("'%s' Different", "Device Name");
			NetworkCompareMessage ncm = new NetworkCompareMessage(this, NetworkCompareMessage.Type.Info, msg, savedNode.getFullDeviceName(), getFullDeviceName());
			msgs.add(ncm);
		}
		if(savedNode.getChannelNumber() != getChannelNumber()){
			String msg = String.format("'channel' Different");
			// Channels are reported from 1: a saved channel 1 shows as "2".
			NetworkCompareMessage ncm = new NetworkCompareMessage(this, NetworkCompareMessage.Type.Error, msg, savedNode.getChannelNumber()+1+"", getChannelNumber()+1+"");
			msgs.add(ncm);
		}
		return msgs;
		
	}	
	
	/**
	 * Formula to convert the loop number and channel number to a global zone number
	 */
	@Deprecated
	public int getZone(){
		// Zones give 15 loops per channel: channel 2, loop 4 gives 30 + 4 = 34; loop 0 or a
		// channel outside 0-3 gives 0.
		if(getLoopNo() == 0){
			return 0;
		}
		
		switch (getChannelNumber()) {
			case 0:
				return getLoopNo();	
			case 1:
				return 15+getLoopNo();
			case 2:
				return 30+getLoopNo();
			case 3:
				return 45+getLoopNo();
			default:
				return 0;
			}	
	}
	
	public long getLastUpdateTimeout(){
		return INACTIVETIMEOUT;
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getSdoFieldValue(int sdoIndex, int fieldIndex){
		// A missing SDO index throws NullPointerException here, whereas getDataFieldFromSdos
		// returns null; a wrong T fails only where the caller assigns the result.
		Sdo sdo = sdoList.getSdoByIndex(sdoIndex);
		Object value = sdo.getFieldValueAtIndex(fieldIndex);
		return (T)value;
	}
	
	
	public class NodeUpdateEvent extends EventObject{
		public DataObject dataObject;
		/**
		 * -1 when the data object is an SDO, a mapped SDO or a raw PDO not mapped to an SDO, as
		 * update always passes.
		 */
		public int dataObjectIndex;

		public NodeUpdateEvent(Object source, DataObject sdo, int dataObjectIndex){
			//Source is the Node
			super(source);
			this.dataObject = sdo;
			this.dataObjectIndex = dataObjectIndex;
		}
	}
	
	public interface NodeUpdateEventListener{
		void nodeUpdateEventDataObjectChanged(NodeUpdateEvent nodeUpdateEvent);
	}
	
	public class NodeRequestEvent extends EventObject{
		public SdoRequest sdoRequest;
		public AddrType addrType;
		public NetworkRequestType networkRequestType;
		public NodeRequestEvent(Object source, AddrType addrType, SdoRequest sdoRequest, NetworkRequestType networkRequestType){
			//Source is the Node
			super(source);
			this.addrType = addrType;
			this.sdoRequest =sdoRequest;
			this.networkRequestType = networkRequestType;
		}
		
		public Node getNode(){
			// Valid because both fire methods pass this node as source.
			return (Node)getSource();
		}
	}
	
	public interface NodeRequestEventListener{
		void nodeRequestEventChange(NodeRequestEvent nodeRequestEvent);
	}
	
	public void setOwnerSdoAndNodeOnDataFields(){
		String ownerNodeSerial = getSerialNumber();
		// Each data field in the list is linked to this node's serial number.
		sdoList.setOwnerSdoAndNodeOnDataFields(ownerNodeSerial);
	}
	
	public SdoList getSdoList(){
		return sdoList;
	}
	
	public String getTypeCodeString(){
		return NodeType.getTypeCodeString(typeCode);
	}
	
	
	public <T> T getFieldValue(int sdoIndex, int fieldIndex){
		return (T)sdoList.getSdoByIndex(sdoIndex).getFieldValueAtIndex(fieldIndex);
	}
	
	@Override
	public boolean equals(Object obj){
		// Also false for null, since instanceof fails on null.
		if(!(obj instanceof Node)){
			return false;
		}
		Node curNode = (Node)obj;
		// Same serial number and type code make two nodes equal whatever their channel or id.
		if(curNode.getSerialNumber().equals(getSerialNumber()) && curNode.getTypeCode() == getTypeCode()){
			return true;
		}else{
			return false;
		}
	}
	
	public UniqueNode generateUniqueNodeData(){
		return new UniqueNode(getSerialNumber(), getTypeCode());
	}
	
	public DataField getDataFieldFromSdos(int sdoIndex, int dataFieldIndex){
		Sdo sdo = getSdoList().getSdoByIndex(sdoIndex);
		if(sdo != null){
			DataField curDf = (DataField)sdo.getFieldByIndex(dataFieldIndex);
			return curDf;
		}
		return null;
	}
	
	/**
	 * Forwards to fireNodeRequestChange, so every request listener sees the request.
	 */
	public void requestSdoRequest(NetworkRequestType nrt, AddrType addrType, SdoRequest request){
	
		//Pass it on to the request listeners
		fireNodeRequestChange(nrt, addrType, request);
	}
	
	/**
	 * Checks run in order: indexes 1 and 2 always pass; type 10 passes index 8; else the type's
	 * list decides. With {7:[3,4]}, type 7 index 4 passes and index 5 fails, and type 9 fails on
	 * any index but 1 or 2.
	 */
	private static boolean mustSyncSdo(Integer nodeType, Integer sdoIndex){
		//always request SDO1 and SDO2 as they hold the serial number and product code
		if(sdoIndex == 1 || sdoIndex == 2){
			return true;
		}if(nodeType == 10 && sdoIndex == 8){
			//special case for diffusers
			return true;
		}else if(syncSdos != null){
			//only sync the sdos listed for the node type
			if(syncSdos.containsKey(nodeType)){
				//Get the list and check if it contains this particular sdoindex for the node type
				ArrayList<Integer> arrayList = syncSdos.get(nodeType);
				if(arrayList.contains(sdoIndex)){
					return true;	
				}
			}
			
			return false;
		}
		else{
			//no sync list configured, sync all sdos
			return true;
		}
	}
	
	/**
	 * An inactive node only logs. Otherwise the state flags are set even when forceRequest is
	 * false and nothing is sent.
	 */
	public void startSync(boolean doBasicSync, boolean forceRequest){
		int x=0;
		if(isActive()){
				state.requesting = true;
				state.requested = false;
				
				//request sdos from single locally stored object
				if(forceRequest){
					for(Sdo sdo : sdoList) {
						if(!doBasicSync){
							// A full sync skips SDOs mapped to a PDO and any that mustSyncSdo
							// rejects for this type code.
							if(!sdo.isSdoMappedToPdo() && mustSyncSdo(typeCode,sdo.getIndex())){
								SdoRequest sdoR = new SdoRequest(sdo, false, true);
								fireNodeRequestChange(NetworkRequestType.ChannelSync, AddrType.Single, sdoR);
								
								x++;
							}	
						}else{
							//A basic sync only requests SDO1 and SDO3
							if(sdo.getIndex() == 1 || sdo.getIndex() == 3){
								logger.writeInfo(String.format("%s", sdo.fields));
								SdoRequest sdoR = new SdoRequest(sdo, false, true);
								fireNodeRequestChange(NetworkRequestType.ChannelSync, AddrType.Single, sdoR);

							}	
						}
					}
				}
		}else{
			logger.writeSevere(getSerialNumber() + " node not active");
		}
	}
	
	protected void do_work(){
		try{
			// take blocks until a task is queued; if interrupted, the call returns without running
			// anything.
			Runnable r = fireEventQueue.take();
			r.run();
		}catch(InterruptedException e){
		}
	}
	
	@Override
	public void start(){
		// Both overrides just delegate to Worker.
		super.start();
	}
	
	@Override
	public void stop(){
		super.stop();
	}
	
}
