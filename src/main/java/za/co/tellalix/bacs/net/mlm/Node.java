/*
 * Models one networked device on a zero-based channel. Its values are held in an SDO list that
 * SdoHelper builds for the subclass's type code. Identity values such as serial number, product
 * code, loop, host id and device name sit in fixed SDO and field slots. Incoming SdoResponses
 * reach update, which stamps lastUpdate, copies changed values into the matching local SDO and
 * notifies update listeners; startSync and startSave build SdoRequests and pass them synchronously
 * to request listeners through fireNodeRequestChange. The static calcSdoDisplayState turns an
 * SDO's application tags and update state into a Display rank, which decides both what gets synced
 * and what generateCompareListForVerify compares. sdoList and fireEventQueue stay unset until init
 * runs, so the no-arg constructor and doInit=false leave the SDO accessors unusable until then.
 */
package za.co.tellalix.bacs.net.mlm;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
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

import za.co.tellalix.bacs.net.data.BitData;
import za.co.tellalix.bacs.net.data.DataField;
import za.co.tellalix.bacs.net.data.DataObject;
import za.co.tellalix.bacs.net.data.DataObjectState;
import za.co.tellalix.bacs.net.data.LharByteArray;
import za.co.tellalix.bacs.net.data.RawField;
import za.co.tellalix.bacs.net.data.Sdo;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.data.SdoList;
import za.co.tellalix.bacs.net.data.SdoRequest;
import za.co.tellalix.bacs.net.data.SdoResponse;
import za.co.tellalix.bacs.net.enums.NetworkRequestType;
import za.co.tellalix.bacs.net.message.AddrType;
import za.co.tellalix.bacs.net.serializable.NetworkCompareMessage;
import za.co.tellalix.tools.FilterString;
import za.co.tellalix.tools.LharByteConverter;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.Worker;
import za.co.tellalix.tools.Ref;

@XmlAccessorType(XmlAccessType.NONE)
public abstract class Node extends Worker implements Serializable, NodeAddress, NonMappedPdoDataFieldGetter, FilterString
{
	/**
	 * Carries one SdoRequest, with its addressing mode and request type, to request listeners; the
	 * node is the event source, and getNode casts it back.
	 */
	public class NodeRequestEvent extends EventObject
	{
		public SdoRequest sdoRequest;
		public AddrType addrType;	
		public NetworkRequestType networkRequestType;
		
		public NodeRequestEvent(Object source, AddrType addrType,	SdoRequest sdoRequest, NetworkRequestType networkRequestType)
		{
			super(source);
			this.addrType = addrType;
			this.sdoRequest = sdoRequest;
			this.networkRequestType = networkRequestType;
		}
		
		public Node getNode()
		{
			return((Node)getSource());
		}		
	}

	/**
	 * Built afresh for each listener by fireNodeUpdateDataObjectChanged; dataObjectIndex is -1
	 * when the event comes from update, and isSdoFireDueToPdoChange is set after construction
	 * rather than in the constructor.
	 */
	public class NodeUpdateEvent extends EventObject
	{
		public DataObject dataObject;
		public int dataObjectIndex;
		public boolean isSdoFireDueToPdoChange;
		public NodeUpdateEvent(Object source, DataObject sdo, int dataObjectIndex)
		{
			super(source);
			this.dataObject = sdo;
			this.dataObjectIndex = dataObjectIndex;
		}
	}	
	
	private static final long serialVersionUID = -8895059879718296542L;

	@XmlElement(required=true)
	private int id;
	/**
	 * Zero until the first update call, and isOffline treats zero as "never heard from"; it is
	 * stamped with the wall-clock time on every update, whether or not the data matched a local
	 * SDO.
	 */
	private volatile long lastUpdate = 0;


	@XmlElement(required=true)
	private int channelNo;
	/**
	 * startSync sets requesting=true and requested=false, and update reverses both flags when an
	 * SdoResponse arrives for a known SDO index.
	 */
	public NodeState state = new NodeState();
	@XmlElement(required=true)
	private boolean isActive = false;
	@XmlElement(required=true)
	public boolean isSnapshot = false;
	@XmlElementWrapper(name="sdos")
	@XmlElement(name="sdo")
	private SdoList sdoList;
	/**
	 * Raw eight-value identity block given to the second constructor; setMAC reads positions 0 to
	 * 7 from it.
	 */
	private transient int[] data = new int [8];

	/**
	 * 180000 ms, which is three minutes without any update before isActive reports false.
	 */
	private final long INACTIVETIMEOUT = 180000L;

	/**
	 * Copy-on-write lists let listeners be added or removed while a fire loop is iterating; each
	 * loop works over the list as it stood when the iterator was taken.
	 */
	private List<NodeRequestEventListener> nodeRequestEventListeners = new  CopyOnWriteArrayList<NodeRequestEventListener>();
	private List<NodeUpdateEventListener> nodeUpdateEventListeners = new CopyOnWriteArrayList<NodeUpdateEventListener>();


	@XmlTransient
	private  ArrayBlockingQueue<Runnable> fireEventQueue;
	private final int EVENT_Q_SIZE = 180;
	
	@XmlTransient	
	private HashMap<Integer, HashMap<Integer, Object>> dataFieldsToWrite = new HashMap<Integer, HashMap<Integer, Object>>();
	@XmlTransient
	public boolean passed = true;	
	protected boolean master;
	static LharLogger logger = new LharLogger(Node.class);
	

	
	/**
	 * Maps a type code to the SDO indices mustSyncSdo accepts for it; while the map is null, every
	 * SDO index is accepted.
	 */
	public static HashMap<Integer, ArrayList<Integer>> syncSdos;
	
	/**
	 * getTypeCode is called here, before any subclass constructor body or field initializer runs,
	 * so subclass implementations must not depend on instance fields. init also needs getTypeCode
	 * to build the SDO list; with doInit false, sdoList and fireEventQueue stay null.
	 */
	public Node(int channelNo, int pNodeId, boolean doInit)
	{
		super("undefined");
		setThreadName(String.format("class=%s, ch=%d, tc=%d, nid=%d", NodeType.getTypeCodeString(getTypeCode()), channelNo, getTypeCode(), pNodeId));		
		if(doInit)
		{
			init(channelNo);
		}
		id = pNodeId;
	}

	/**
	 * The data array is kept even when it is null or the wrong length, but the product code and
	 * serial number are only filled in from it when it holds exactly eight values.
	 */
	public Node(int channelId, int pNodeId, int pData[])
	{
		this(channelId,pNodeId, true);
		data = pData;
		if(data != null && data.length == 8)
			setMAC(pData);
	}
	
	/**
	 * Sets no channel, SDO list or event queue; those come from init, and sdoList can also come
	 * from XML binding.
	 */
	public Node()
	{
		super("undefined");
		setThreadName(String.format("class=%s", Node.class.getSimpleName()));
	}
	
	/**
	 * Calling this again replaces the SDO list with a fresh one from SdoHelper, discarding any
	 * values already synced.
	 */
	protected void init(int channelId)
	{
		fireEventQueue = new ArrayBlockingQueue<Runnable>(EVENT_Q_SIZE);
		channelNo = channelId;
		sdoList = SdoHelper.createSdoList(getTypeCode());
	}	
	
	public void addNodeUpdateEventListener(NodeUpdateEventListener listner)
	{
		nodeUpdateEventListeners.add(listner);
	}

	public void removeNodeUpdateEventListener(NodeUpdateEventListener listner)
	{
		nodeUpdateEventListeners.remove(listner);
	}

	protected void fireNodeUpdateDataObjectChanged(DataObject sdo,DataObjectState dos ,int dataObjectIndexIfSdoOrMappedSdo)
	{
		fireNodeUpdateDataObjectChanged(sdo, dos, dataObjectIndexIfSdoOrMappedSdo, false);
	}

	/**
	 * wasUpdated records whether the last fire reported real data. calcSdoDisplayState reads it,
	 * turning an Enabled SDO into Void when it is false and UnSynced while it is still null.
	 * Listeners run on the calling thread, one after another, before this method returns.
	 */
	protected void fireNodeUpdateDataObjectChanged (DataObject sdo,DataObjectState dos ,int dataObjectIndexIfSdoOrMappedSdo, boolean isSdoFireDueToPdoChange)
	{
		sdo.wasUpdated = dos != DataObjectState.SDO_VOID;
		
		Iterator<NodeUpdateEventListener>it = nodeUpdateEventListeners.iterator();		
		while (it.hasNext())
		{		 
			NodeUpdateEventListener curListener = it.next();
			NodeUpdateEvent nodeUpdateEvent = new NodeUpdateEvent(this, sdo, dataObjectIndexIfSdoOrMappedSdo);
			nodeUpdateEvent.isSdoFireDueToPdoChange = isSdoFireDueToPdoChange;
			curListener.nodeUpdateEventDataObjectChanged(nodeUpdateEvent);
		}
	}

	
	
	public  void addNodeRequestEventListener(NodeRequestEventListener listner)
	{
		nodeRequestEventListeners.add(listner);
	}

	public void removeNodeRequestEventListener(NodeRequestEventListener listner)
	{
		nodeRequestEventListeners.remove(listner);
	}
	

	
	/**
	 * Delivery is synchronous: each listener gets its own event and runs before the next one is
	 * called.
	 */
	public void fireNodeRequestChange (NetworkRequestType nrt, AddrType addrType, SdoRequest sdoRequest)
	{
		Iterator<NodeRequestEventListener>it = nodeRequestEventListeners.iterator();
		while(it.hasNext())
			it.next().nodeRequestEventChange(new NodeRequestEvent(this, addrType, sdoRequest, nrt));
			
	}
	
	public int[] getData()
	{
		return data;
	}

	public int getChannelNumber()
	{
		return channelNo;
	}
	
	/**
	 * channelNo is zero-based; for example, stored channel 0 gives 1 here, the same number
	 * getChString shows as "C1".
	 */
	public int getExactChannelNumber()
	{
		return channelNo+1;
	}
	
	public void setChannelId(int id)
	{
		channelNo = id;
	}

	/**
	 * The product code is built by casting bytes 4 to 7 to chars. The serial number writes each of
	 * bytes 0 to 3 as its high nibble then its low nibble in decimal; for example,
	 * 0x12,0x34,0x56,0x78 gives "12345678", while a nibble above 9 adds two digits (0xAB gives
	 * "1011").
	 */
	public void setMAC(int pData[])
	{
		String s = "";
		// Product code from bytes 4..7
		for (int j = 4; j < 8; j++)
		{
			s += (char)pData[j];
		}
		// This is the same slot, SDO 2 field 1, that setProductCode and getProductCode use.
		sdoList.getSdoByIndex(2).setFieldValueAtIndex(1,s);
		
		// Serial number from the nibbles of bytes 0..3
		s = "";
		for (int j = 0; j < 4; j++)
		{
			s += pData[j]>>4;
			s += pData[j]&0xf;
		}

		setSerialNo(s);
	}

	public void setProductCode(String productCode)
	{
		sdoList.getSdoByIndex(2).setFieldValueAtIndex(1, productCode);
	}
	
	public String getProductCode()
	{
		return (String)sdoList.getSdoByIndex(2).getFieldValueAtIndex(1);
	}
	
	public void setSerialNo(String pSerialNo)
	{
		sdoList.getSdoByIndex(1).setFieldValueAtIndex(1, pSerialNo);
	}

	public String getSerialNumber()
	{
		return (String)sdoList.getSdoByIndex(1).getFieldValueAtIndex(1);
	}

	public String getChString()
	{
		return new StringBuilder().append("C").append(getChannelNumber()+1).toString();
	}
	
	public String getLpString()
	{
		return new StringBuilder().append("L").append(getLoopNo()).toString();
	}

	
	/**
	 * Reads SDO 1 field 2 as a string, left-pads it with zeros to four characters and puts a dot
	 * after the second. For example, "301" becomes "0301" and then "03.01"; a string already four
	 * or more long is not padded.
	 */
	public String getFirmwareRevision()
	{
		String version = (String)sdoList.getSdoByIndex(1).getFieldValueAtIndex(2);
		int amountOfZerosToAdd = 4-version.length();
		for(int i = 0; i < amountOfZerosToAdd; i++)
			version = "0"+version;

		version = new StringBuffer(version).insert(2,".").toString();
		
		return version;
	}
	
	/**
	 * Parses the dotted form, so "03.01" gives 3.01. Non-numeric text throws NumberFormatException
	 * here, unlike getHwRevisionAsDouble, which catches it.
	 */
	public Double getFirmwareRevisionAsDouble()
	{
		String version = getFirmwareRevision();
		double d = Double.parseDouble(version);
		return d;
	}
	
	/**
	 * Only a two-character value is formatted, with a dot after the first character ("12" becomes
	 * "1.2"); null or any other length gives an empty string.
	 */
	public String getHwRevision()
	{
		String strHwVersion = (String)sdoList.getSdoByIndex(2).getFieldValueAtIndex(2);
		try
		{
			if(strHwVersion!=null&& strHwVersion.length() == 2)
			{
				String str = new StringBuffer(strHwVersion).insert(1,".").toString();
				return str;				
			}
			return "";
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Returns null rather than throwing when the revision is empty or cannot be parsed.
	 */
	public Double getHwRevisionAsDouble()
	{
		String version = getHwRevision();
		Double d = null;
		try
		{
			d = Double.parseDouble(version);
		}catch(NumberFormatException e)
		{
		}
		return d;
	}
	

	public abstract int getTypeCode();
	
	public NodeType.NodeTypes getNodeType()
	{
		return NodeType.getNodeTypesFromNumber(getTypeCode());
	}
	
	public String getNodeTypeName()
	{
		int typeCodeInt = getTypeCode();
		return NodeType.getTypeCodeString(typeCodeInt);
		
	}
	
	/**
	 * The field value is cast to Integer and unboxed, so the SDO 5 field must hold an Integer.
	 */
	public int getLoopNo()
	{
		return (Integer)sdoList.getSdoByIndex(5).getFieldValueAtIndex(1);
	}
	
	public void setLoopNo(int pLoopNo)
	{
		sdoList.getSdoByIndex(5).setFieldValueAtIndex(1, pLoopNo);
	}

	public void setId(int pId)
	{
		id = pId;
	}
	
	public int getId()
	{
		return id;
	}

	public int[] getSdosToQ()
	{
		return new int [] {1	,2 ,3,4,5,9};
	}

	public void setHostId(int pHId)
	{
		sdoList.getSdoByIndex(3).setFieldValueAtIndex(1,pHId);
	}

	public int getHostId()
	{
		return (Integer)sdoList.getSdoByIndex(3).getFieldValueAtIndex(1);
	}

	public abstract int getHostTypeCode();
	
	public NodeType.NodeTypes getHostNodeType()
	{
		return NodeType.getNodeTypesFromNumber(getHostTypeCode());
	}

	private String getDeviceName()
	{
		return (String)sdoList.getSdoByIndex(4).getFieldValueAtIndex(1);
	}
	
	/**
	 * For host types the name joins SDO 4 with the optional SDO 9 extension, through
	 * getFullDeviceNameForGroup; for other types only SDO 4 field 1 is used, cast directly to
	 * String.
	 */
	public String getFullDeviceName()
	{
		if(NodeType.isHost(getNodeType()))
		{
			return getFullDeviceNameForGroup(getSdoList());
		}
		else
		{
			return getDeviceName();
		}
	}


	public String getFilterString()
	{
		return getSerialNumber();
	}

	public synchronized long getLastUpdate()
	{
		return lastUpdate;
	}
	
	/**
	 * Live nodes are active when the last update is under three minutes old. A node never updated
	 * (lastUpdate 0) compares against the epoch, so it counts as inactive.
	 */
	public synchronized boolean isActive()
	{
		if(!isSnapshot)
		{
			isActive = System.currentTimeMillis() - lastUpdate < INACTIVETIMEOUT;
			return isActive;
		}
		else
		{
			return isActive;
		}
	}
	
	/**
	 * Depends only on whether any update has ever arrived, not on the timeout, so a node can be
	 * inactive without being offline.
	 */
	public synchronized boolean isOffline()
	{
		if(lastUpdate == 0)
			return true;
		return false;
	}
	
	public boolean isHostIdZero()
	{
		if(getHostId() == 0)
			return true;
		return false;
	}

	public boolean isWallStat()
	{
		if(getTypeCode() == NodeType.WALL)
			return true;
		return false;
	}
	
	public boolean isOnboardMaster()
	{
		if(getTypeCode() == NodeType.ONBOARDMASTER)
			return true;
		return false;
	}
	
	public boolean isTemperatureNode()
	{
		if(isWallStat() || isOnboardMaster())
			return true;
		return false;
	}

	public boolean isPcd()
	{
		if(getTypeCode() == NodeType.PCD)
			return true;
		return false;
	}

	public boolean isFancoil()
	{
		if(getTypeCode() == NodeType.FANCOIL)
			return true;
		return false;
	}

	public boolean isFancoilWallstat()
	{
		if(getTypeCode() == NodeType.FANCOILWALLSTAT)
			return true;
		return false;
	}

	public boolean isAccessPoint()
	{
		if(getTypeCode() == NodeType.ACCESSPOINT)
			return true;
		return false;
	}

	public boolean isDiffuser()
	{
		if(getTypeCode() == NodeType.DIFFUSER)
			return true;
		return false;
	}
	
	public boolean isFlow()
	{
		if(getTypeCode() == NodeType.FLOW)
			return true;
		return false;
	}

	public boolean isLightSwitch()
	{
		if(getTypeCode() == NodeType.LIGHTSWITCH)
			return true;
		return false;
	}

	/**
	 * Matches on channel, type code and node id, unlike equals, which uses serial number and type
	 * code.
	 */
	public boolean match(Node pNode)
	{
		if((getChannelNumber() == pNode.getChannelNumber()) &&
			(getTypeCode() == pNode.getTypeCode()) &&
			(getId() == pNode.getId()))
			return true;
		return false;
	}

	/**
	 * Returns true whenever this node has an SDO with the incoming index, even when write-request
	 * states or a non-response object mean nothing is copied. Only an SdoResponse copies values
	 * (when they differ), fires listeners with index -1 and clears the requesting flag. A response
	 * with identical values still fires and clears the flag. Listeners run while this node's
	 * monitor is held.
	 */
	public synchronized boolean update(DataObject data, DataObjectState dataObjectState, Ref<Boolean> hadNewData)
	{
		lastUpdate = System.currentTimeMillis();
		boolean ret = false;

		if(data instanceof Sdo)
		{
			Sdo sdo = (Sdo)data;
			Sdo	mySdo = sdoList.getSdoByIndex(sdo.getIndex());

			if(mySdo != null)
			{
				if(dataObjectState != DataObjectState.SDO_W_RQ &&
				dataObjectState != DataObjectState.SDO_W_RQ_PEN)
				{

					if(sdo instanceof SdoResponse)
					{
						boolean hasNewValue = !mySdo.equals(sdo);
						if(hasNewValue)
							mySdo.copyFieldValues(sdo);
						fireNodeUpdateDataObjectChanged(mySdo, dataObjectState, -1);
						state.requesting = false;
						state.requested = true;
					}
				}
			ret = true;
			}
		}
		return ret;
	}
	
	public boolean isMaster(){
		return master;
	}

	public void setMaster(boolean b){
		master = b;
	}

	public String gextNodeTypeNameFromClass()
	{
		String nodeTypeName = this.getClass().getSimpleName();
		nodeTypeName = nodeTypeName.replace(Messages.getString("Node.6"), ""); //$NON-NLS-1$
		return nodeTypeName;
	}

	/**
	 * The channel is shown one-based, as in getChString.
	 */
	public String toString()
	{
		String nodeTypeName = gextNodeTypeNameFromClass();
		
		return new StringBuilder().append(nodeTypeName).append(" (Ch:").
			append(getChannelNumber()+1).append(" Id:").	append(id).append(Messages.getString("Node.10")).append(":"). //$NON-NLS-1$
		append(getSerialNumber()).append(")").toString(); //$NON-NLS-1$
	}
	
	public void sdoTreeStructureChanged()
	{
	}
	
	public List<SdoRequest> getSdoRequestList(boolean fast)
	{
		return null;
	}
	

	/**
	 * Walks this node's SDOs and pairs each with the saved node's SDO of the same index. It skips
	 * SDOs that SdoHelper has no template for, or whose saved copy is Hidden under this SDO's
	 * application tags. Fields are compared by array position, and every unequal non-raw field
	 * gives a message at the template's compareLevel. Device-name, channel and onboard-master
	 * firmware checks are added after the loop.
	 */
	public  List<NetworkCompareMessage> generateCompareListForVerify(Node savedNode)
	{
		List<NetworkCompareMessage> msgs = new ArrayList<NetworkCompareMessage>();
		for(int i = 0; i < sdoList.size(); i++)
		{
			DataField curDataField = null;
			DataField curSavedDataFieldToCompareTo = null;
			Sdo curSdo = sdoList.get(i);
			Sdo curSdoSaved = savedNode.sdoList.getSdoByIndex(curSdo.getIndex());
			Sdo curBmsXmlTemplateSdo = SdoHelper.getSdo(getTypeCode(), curSdo.getIndex());
			if(curBmsXmlTemplateSdo == null)
				continue;
			// An Ignore template suppresses only the field messages; the name, channel and
			// firmware checks below still run for every node.
			boolean ignoreSdo = curBmsXmlTemplateSdo.compareLevel == NetworkCompareMessage.Type.Ignore ? true:false;			
			if(curSdoSaved != null)
			{
				Display display = calcSdoDisplayState(curSdoSaved, curSdo.application);
				if(display != Display.Hidden)
				{
					for(int j = 0; j < curSdo.getFieldCount(); j++)
					{
						curDataField = curSdo.getFieldByArrayIndex(j);
						// Fields past the end of the saved SDO's field array are never compared.
						if(curSdoSaved.getFieldCount() > j)
						{
							curSavedDataFieldToCompareTo =	curSdoSaved.getFieldByArrayIndex(j);
							boolean ignoreDataFieldCompare = false;
							
							// SDO 252 (network quality) is never compared
							if(curSdoSaved.getIndex() != 252 && 
								!ignoreSdo && !ignoreDataFieldCompare &&
								!curDataField.equals(curSavedDataFieldToCompareTo))
							{
								if((curDataField instanceof RawField) == false)
								{
									display = calcSdoDisplayState(curSdoSaved);
									
									// The SDO description is lower-cased before it is compared
									// with the field description. When they match, the index is
									// left out: "Setpoint - setpoint" rather than "Setpoint [12] -
									// Mode".
									boolean sdoAndFieldDescriptionTheSame = curSdoSaved.getDescription().toLowerCase().equals(curDataField.getDescription());
									String dataFieldInfo = null;
									if(!sdoAndFieldDescriptionTheSame)
										dataFieldInfo = new StringBuilder().append(curSdoSaved.getDescription()).append(" [")   		//$NON-NLS-1$
										.append(curSdoSaved.getIndex()).append("] ")											//$NON-NLS-1$
										.append("- ").append(curDataField.getDescription()).toString();								//$NON-NLS-1$
									else
										dataFieldInfo = new StringBuilder().append(curSdoSaved.getDescription()).append(" - ").append(curDataField.getDescription()).toString();
									
									// %s = data field description
									String msg = String.format(new StringBuilder().append("'%s' ").append(Messages.getString("Node.0")).append(". Please do Edit and Save in Section View").toString(),
										dataFieldInfo);																//$NON-NLS-1$ //$NON-NLS-2$
									// The saved value is passed before the current one.
									NetworkCompareMessage ncm = new NetworkCompareMessage(this, curBmsXmlTemplateSdo.compareLevel, msg,
										curSavedDataFieldToCompareTo.getData().toString(), curDataField.getData().toString());

									msgs.add(ncm);
								}
							}	
						}
					}
				}
			}
		}
		
		if(!savedNode.getFullDeviceName().equals(this.getFullDeviceName()))
		{
			String msg = String.format(new StringBuilder().append("'%s' ").append(Messages.getString("Node.16")).toString(), Messages.getString("Node.17")); 	//$NON-NLS-1$ //$NON-NLS-2$
			
			NetworkCompareMessage ncm = new NetworkCompareMessage(this, NetworkCompareMessage.Type.Info, msg, savedNode.getFullDeviceName(), this.getFullDeviceName());
			msgs.add(ncm);
		}
		
		if(savedNode.getChannelNumber() != getChannelNumber())
		{
			String msg = String.format(Messages.getString("Node.18")); 	//$NON-NLS-1$
			
			// A channel mismatch is an Error, with both channels shown one-based.
			NetworkCompareMessage ncm = new NetworkCompareMessage(this, NetworkCompareMessage.Type.Error, msg, new StringBuilder().append(savedNode.getChannelNumber() + 1).toString(), new StringBuilder().append(getChannelNumber() + 1).toString());
			msgs.add(ncm);
		}	
		
		// The firmware string parses to exactly 3.1 for stored values such as "310" (giving
		// "03.10"). The message is added only when comfort temperature is enabled and the SDO 22
		// or SDO 23 field 1 offset is nonzero; both are cast to Double and unboxed.
		if(getNodeType() == NodeType.NodeTypes.OnboardMaster)
		{
			Double fwRevStr = getFirmwareRevisionAsDouble();
			
			boolean onboardsVersionFound = fwRevStr ==3.1;
			boolean backenOffsetOn = ((Double)getFieldValue(22, 1)) !=0;
			boolean tempOffsetOn = ((Double)getFieldValue(23, 1)) !=0;
			if(DiffuserNode.ixsComfortTemperatureEnable() && onboardsVersionFound && 
				(backenOffsetOn || tempOffsetOn))
				msgs.add(new NetworkCompareMessage(this, NetworkCompareMessage.Type.Error, 
					"Dated firmware detected.  Firmware not suitable for temperature offsets. Flash update required."));
		}
		return msgs;
	}

	public void verify(List<NetworkCompareMessage> msgs)
	{
	}

	/**
	 * Gives each channel a block of 15: channel 2, loop 4 gives 30 + 4 = 34. Loop 0, or a channel
	 * outside 0 to 3, gives 0.
	 */
	@Deprecated
	public int getZone()
	{
		int zone = 0;
		
		if(getLoopNo() == 0)
			return 0;
	
		switch(getChannelNumber())
		{
			case 0: zone = getLoopNo();break;
			case 1: zone = 15 + getLoopNo();break;
			case 2: zone = 30 + getLoopNo();break;
			case 3: zone = 45 + getLoopNo();break;
		}
		return zone;
	}
	
	public long getLastUpdateTimeout()
	{
		return INACTIVETIMEOUT;
	}
	
	public void requestSdoRequest(NetworkRequestType nrt, AddrType addrType, SdoRequest row)
	{
		fireNodeRequestChange(nrt, addrType, row);
	}


	
	/**
	 * SDOs 1 and 2 are always synced, and so is SDO 8 for type code 10. Otherwise, a null syncSdos
	 * map accepts everything, while a present map rejects any type code it has no entry for.
	 */
	private static boolean mustSyncSdo(Integer nodeType, Integer sdoIndex)
	{
		if(sdoIndex == 1 || sdoIndex == 2)
		{
			return true;
		}
		else
		{
			if (nodeType == 10 && sdoIndex == 8)
			{
				return true;
			}
			else
			{
				if(syncSdos != null)
				{
					if(syncSdos.containsKey(nodeType))
					{
						ArrayList<Integer> arrayList = syncSdos.get(nodeType);
						if(arrayList.contains(sdoIndex))
						{
							return true;
						}
					}
					return false;		
				}
				else
				{
					return true;
				}
			}
		}
	}
	
	/**
	 * State flags change whenever the node is active, but requests go out only when forceRequest
	 * is set. A full sync requests each SDO that is not mapped to a PDO and passes both
	 * mustSyncSdo and mustSync. A basic sync requests only SDOs 1 and 3. Each request reaches the
	 * listeners synchronously as a ChannelSync, Single-address request.
	 */
	public void startSync(boolean doBasicSync, boolean forceRequest)
	{
		int x = 0; int count = 5;
		if(isActive())
		{
			state.requesting = true;	
			state.requested = false;
			if(forceRequest)
			{
			for(Sdo sdo: sdoList)
				{
					if(!doBasicSync)
						{
						if(!sdo.isSdoMappedToPdo() && mustSyncSdo(getTypeCode(), sdo.getIndex()))
						{
							Display display = calcSdoDisplayState(sdo);
							boolean mustSync = mustSync(sdo);
							if(mustSync)
							{
								x++;
								SdoRequest sdoR = new SdoRequest(sdo, false, true);
								fireNodeRequestChange(NetworkRequestType.ChannelSync, AddrType.Single, sdoR);
							}
						}
					}
					else // basic sync only requests SDOs 1 and 3
					{
						if(sdo.getIndex() == 0x01 || sdo.getIndex() == 0x03)
						{
							logger.writeInfo(sdo.fields+"");
							SdoRequest sdoR = new SdoRequest(sdo, false, true);
							fireNodeRequestChange(NetworkRequestType.ChannelSync, AddrType.Single, sdoR);
						}
					}
				}
			}
		}
		else
		{
			logger.writeWarning(getSerialNumber()+" node not active");			//$NON-NLS-1$
		}
	}
	
	public void setOwnerSdoAndNodeOnDataFields()
	{
		String ownerNodeSerial = getSerialNumber();
		sdoList.setOwnerSdoAndNodeOnDataFields(ownerNodeSerial);					
	}
	

	
	/**
	 * Each call runs at most one queued task, blocking until one is available. An interrupt is
	 * swallowed and the call returns without running anything.
	 */
	protected void do_work()
	{
		Runnable task;
		try
		{
			task = fireEventQueue.take();
			task.run();
		}
		catch (InterruptedException e)
		{
		}
	}
	
	public void start()
	{
		super.start();
	}
	
	public void stop()
	{
		super.stop();
	}

	
	/**
	 * SDO 4 field 1 is either a String or an LharByteArray. Strings are trimmed and joined with
	 * the optional SDO 9 text. For byte arrays, the bytes are joined, zero bytes are turned into
	 * spaces so padding trims away, and the result is decoded as UTF-8: for example, "AB\0\0" plus
	 * "C\0" gives "AB  C " and then "AB  C".
	 */
	public  static String getFullDeviceNameForGroup(SdoList sdoList)
	{
		Object deviceNameObj = sdoList.getSdoByIndex(4).getFieldValueAtIndex(1);
		Object deviceNameExtObj = sdoList.getSdoByIndex(9)!=null?sdoList.getSdoByIndex(9).getFieldValueAtIndex(1): null;
		String s = null;
		
		if(deviceNameObj instanceof String)
		{
			String strDeviceName = (String)deviceNameObj;
			String strDeviceNameExt = (String)deviceNameExtObj;
			String tmpaddr = strDeviceName.trim() + (strDeviceNameExt != null? strDeviceNameExt.trim(): "");
			return tmpaddr;
		}
		LharByteArray baDeviceNameRaw = (LharByteArray)deviceNameObj;
		LharByteArray baDeviceNameExtRaw = (LharByteArray)deviceNameExtObj;
	
		// Without an extension the bytes are cloned, so replacing the zero bytes below does not
		// alter the array stored in the SDO.
		byte[] bytes = baDeviceNameExtRaw!=null ? LharByteConverter.concat(baDeviceNameRaw.bytes, baDeviceNameExtRaw.bytes) : baDeviceNameRaw.bytes.clone();
		for(int i = 0; i < bytes.length; i++)
			if(bytes[i] == 0)
				bytes[i] = 0x20;
		try
		{
			s = new String(bytes, "UTF-8");		//$NON-NLS-1$
		}
		catch (UnsupportedEncodingException e)
		{
			s = "";
		}
		s = s.trim();
		return s;
	}
	
	
	public boolean isWirelessDevice()
	{
		if(getProductCode().startsWith("BU"))
			return true;
		return false;
	}
	
	public SdoList getSdoList()
	{
		return sdoList;
	}
	
	public Sdo getSdo(int index)
	{
		Sdo sdo = getSdoList().getSdoByIndex(index);	
		return sdo;
	}
	
	public String getTypeCodeString()
	{
		return NodeType.getTypeCodeString(getTypeCode());
	}
	
	/**
	 * The cast is unchecked because of erasure. A type mismatch surfaces as ClassCastException
	 * where the caller assigns the result, and a missing SDO gives null.
	 */
	public <T> T getFieldValue(int sdoIndex, int fieldIndex)
	{
		Sdo sdo = sdoList.getSdoByIndex(sdoIndex);
		if(sdo != null)
			return (T)sdo.getFieldValueAtIndex(fieldIndex);
		return null;
	}
	
	public <T> T getSdoFieldValue(int sdoIndex, int fieldIndex)
	{
		return getFieldValue(sdoIndex, fieldIndex);
	}
	
	/**
	 * Identity is the serial number plus the type code, the same pair generateUniqueNodeData uses;
	 * the argument must be a Node, because it is cast without a check.
	 */
	public boolean equals(Object obj)
	{
		Node curNode = (Node)obj;
		if( curNode.getSerialNumber().equals(getSerialNumber()) &&
			curNode.getTypeCode() == getTypeCode())
			return true;
		else
			return false;
	}
	
	public boolean equals(UniqueNode node)
	{
		return  generateUniqueNodeData().equals(node);
				
	}

	public UniqueNode generateUniqueNodeData()
	{
		return new UniqueNode(getSerialNumber(), getTypeCode());
	}
	
	public DataField getDataFieldFromSdos(int sdoIndex, int dataFieldIndex)
	{
		Sdo sdo = getSdoList().getSdoByIndex(sdoIndex);
		if(sdo != null)
		{

			DataField curDf = sdo.getFieldByIndex(dataFieldIndex); 
			return curDf;
		}
		return null;
	}

	/**
	 * When the node is active, the new loop number is written into the local SDO 5 first, and that
	 * same SDO is sent as a Write request. An inactive node is left unchanged.
	 */
	public void startSave(int newLoopNumber)
	{
		logger.writeInfo();
		if(isActive())
		{
			
			Sdo sdo = getSdoList().getSdoByIndex(5);
			sdo.setFieldValueAtIndex(1, newLoopNumber);
			SdoRequest sdoR = new SdoRequest(sdo, true, true);
			fireNodeRequestChange(NetworkRequestType.Write, AddrType.Single, sdoR);
		}
	}
	
	/**
	 * Reads the group type from SDO 8 field 1 as an Integer, or 0 when there is no SDO list.
	 */
	public int getMlmNodeGroupType()
	{
		int result = 0;
		if(getSdoList() != null)
			result = (Integer)(getSdoList().getSdoByIndex(8).getFieldValueAtIndex(1));
		return result;
	}
	
	/**
	 * Returns "-1" when SDO 8 is missing, has four or fewer fields, or its field with index 5
	 * holds the option "Unknown" in any case.
	 */
	public String getMlmNodeGroupSubtype()
	{
		String subtype = "-1";
		if(getSdoList().getSdoByIndex(8)!= null && getSdoList().getSdoByIndex(8).getFieldCount()>4)
		{
			subtype =  (String)((BitData)getSdoList().getSdoByIndex(8).getFieldByIndex(5).getData()).gextOptionValue();
			if(subtype.equalsIgnoreCase("Unknown"))
				subtype = "-1";
		}
		return subtype;
	}
	
	/**
	 * Ordinal order matters: the multi-application calcSdoDisplayState keeps the highest ordinal,
	 * so Enabled outranks Void, UnSynced, Disabled and Hidden.
	 */
	public static enum Display {Hidden, Disabled, UnSynced, Void, Enabled};
	
	public static boolean isDisplayDisabled(Display displayType)
	{
		boolean disabled = (displayType == Display.Disabled ||
				displayType == Display.Void ||
				displayType == Display.UnSynced );
						
		return disabled;
	}
	
	/**
	 * Reads the primary control option flags when they are set and otherwise passes nulls, which
	 * makes comfort-type applications Enabled. An SDO is synced when Enabled, Void or UnSynced, or
	 * when any of its applications is Hide even if it rates Hidden.
	 */
	public static boolean mustSync(Sdo sdo)
	{
		Boolean occEnabled = null;
		Boolean flowEnabled = null;
		Boolean apEnabled = null;
		Boolean dualDiffuserEnabled = null;
		
		if(DiffuserNode.primaryControlOptions != null)
		{
			occEnabled = DiffuserNode.primaryControlOptions.ixsOccupancyEnabled();
			flowEnabled = DiffuserNode.primaryControlOptions.ixsFlowEnabled();
			apEnabled = DiffuserNode.primaryControlOptions.ixsApEnabled();
			dualDiffuserEnabled = DiffuserNode.primaryControlOptions.ixsComfortTemperatureEnable() && DiffuserNode.primaryControlOptions.isComfortTemperatureDualDiffuser();
			
		}
		
		Display displayType = calcSdoDisplayState(sdo, sdo.application, occEnabled, flowEnabled, apEnabled, dualDiffuserEnabled);
		int count = 5;
		if(displayType == Display.Disabled)
		{
			count++;
		}
		boolean sync = displayType == Display.Enabled || 
		displayType == Display.Void ||
		displayType == Display.UnSynced ||
		sdo.ApplicationContainsHide();
		
		return sync;
	}
	
	public static Display calcSdoDisplayState(Sdo sdo)
	{
		return calcSdoDisplayState(sdo, sdo.application, null, null, null, null);
	}
	public static Display calcSdoDisplayState(Sdo sdo, Sdo.Application[] application)
	{
		return calcSdoDisplayState(sdo, application, null, null, null, null);
	}
	
	/**
	 * Rates each application tag separately and returns the highest rank, so an SDO tagged {Hide,
	 * Common} is rated as Common. A null array is rated once with a null application, while an
	 * empty array stays Hidden.
	 */
	public static Display calcSdoDisplayState(Sdo sdo, Sdo.Application[] application,	Boolean ixsOccupancyEnabled, Boolean ixsFlowEnabled,
			Boolean ixsApEnabled, Boolean ixsDualDiffuserEnabled) 
	{
		int displayToUseIndex = Display.Hidden.ordinal();
		
		if( application != null)
		{				
			for(int i = 0; i < application.length; i++)
			{
				 Sdo.Application curApplaction = application[i];
				 Display curDisplay = calcSdoDisplayState(sdo, curApplaction, ixsOccupancyEnabled, ixsFlowEnabled, ixsApEnabled, ixsDualDiffuserEnabled);
				 if(curDisplay.ordinal() > displayToUseIndex)
					displayToUseIndex = curDisplay.ordinal();
			}
			Display displayToUse = Display.values()[displayToUseIndex];
			return displayToUse;
		}
		else
		{
			 Display curDisplay = calcSdoDisplayState(sdo, (Sdo.Application)null, ixsOccupancyEnabled, ixsFlowEnabled, ixsApEnabled, ixsDualDiffuserEnabled);
			 return curDisplay;
		}
	}
	
	/**
	 * A null application starts at Enabled. Comfort-type tags are Hidden unless comfort
	 * temperature is on; with no option flags they are Enabled, and otherwise Comfort is always
	 * Enabled and each other tag needs its own flag or becomes Disabled. A ventilation tag that
	 * meets none of its conditions stays Enabled.
	 */
	static Display calcSdoDisplayState(Sdo sdo, Sdo.Application application,
			Boolean ixsOccupancyEnabled, Boolean ixsFlowEnabled,
			Boolean ixsApEnabled, Boolean ixsDualDiffuserEnabled)
	{
		Display display = Display.Enabled;

		if(sdo != null)
		{
			Sdo.Application  curSdosApplicationToCheck = application;
			if( curSdosApplicationToCheck != null)
			{				
				
				switch(curSdosApplicationToCheck)
				{
				case Hide: display = Display.Hidden;break;
				
				case Common: display = Display.Enabled;break;
				
				case Comfort:
				case ComfortTempWithOccupancy:
				case ComfortTempWithFlow:
				case AP:
				case Dual:
					if(DiffuserNode.ixsComfortTemperatureEnable())
					{
						if(ixsOccupancyEnabled == null)
							display = Display.Enabled;
						else
						{
							if(curSdosApplicationToCheck == Sdo.Application.Comfort)
								display = Display.Enabled;
							else if( ixsOccupancyEnabled.booleanValue() == true && curSdosApplicationToCheck == Sdo.Application.ComfortTempWithOccupancy)
								display = Display.Enabled;
							else if(ixsFlowEnabled && curSdosApplicationToCheck == Sdo.Application.ComfortTempWithFlow)
								display = Display.Enabled;
							else if(ixsApEnabled && curSdosApplicationToCheck == Sdo.Application.AP)
								display = Display.Enabled;
							else if(ixsDualDiffuserEnabled && curSdosApplicationToCheck == Sdo.Application.Dual)
								display = Display.Enabled;
							else
								display = Display.Disabled;
						}
						
					}
					else
						display = Display.Hidden;
					break;
				case VentilationCo2:
					if(DiffuserNode.ixsComfortTemperatureEnable())
							display = Display.Hidden;
					else if(DiffuserNode.ixsVentilationAirFlowEnabled() == true)
						display = Display.Hidden;
					else if(DiffuserNode.ixsVentilationCo2Enabled() == true)
						display = Display.Enabled;
					break;
				case VentilationCo2D:
					if(DiffuserNode.ixsComfortTemperatureEnable())
							display = Display.Hidden;
					else if(DiffuserNode.ixsVentilationAirFlowEnabled() == true)
						display = Display.Hidden;
					else if(DiffuserNode.ixsVentilationCo2Enabled() == true)
						display = Display.Disabled;
					break;					
				case VentilationAirFlow:
					if(DiffuserNode.ixsComfortTemperatureEnable())
							display = Display.Hidden;
					else if(DiffuserNode.ixsVentilationAirFlowEnabled() == true)
						display = Display.Enabled;
					else if(DiffuserNode.ixsVentilationCo2Enabled() == true)
						display = Display.Hidden;
					break;					
				default: display = Display.Enabled;break;
				}
				
			}
		}	
		
		// An Enabled result is then downgraded by wasUpdated: null (never fired) gives UnSynced,
		// and false (last fired as SDO_VOID) gives Void. SDO 30 and SDOs described as "Flow" are
		// exempt from this downgrade.
		if(display == Display.Enabled && sdo != null )
		{
			if(!(sdo.getIndex() == 30 ||  sdo.getDescription().equals("Flow")))
			{
				if(sdo.wasUpdated == null)
					display = Display.UnSynced;
				else if(!sdo.wasUpdated)
					display = Display.Void;
			}
		}
	
		return display;
	}	
	
	public interface NodeUpdateEventListener
	{
		void nodeUpdateEventDataObjectChanged(NodeUpdateEvent nodeUpdateEvent);
	}


	public interface NodeRequestEventListener
	{
		void nodeRequestEventChange(NodeRequestEvent nodeRequestEvent);
	}

	/**
	 * Reads SDO 252 field 1 as an int, returning -2 when the node has no SDO 252.
	 */
	public int gextNetworkQualityCommsSuccess()
	{
		Sdo sdoByIndex = sdoList.getSdoByIndex(252);
		if(sdoByIndex!= null)
		{
			return (int) sdoByIndex.getFieldValueAtIndex(1);
		}
		return -2;
	}
}
