/*
 * Models one node in a tree of sections, persisted to XML with JAXB through LharXmlSerializer,
 * holding diffuser and log-node descriptors, a zone table of diffuser serials and a
 * master-controller address. Connection state is not stored but looked up in
 * Workspace.workspace.liveNetwork by uuid, while ping state lives in transient fields. Ping
 * problems travel upward: markUnmarkParentSectionAsPingable folds the children's ping fields into
 * their parent, notifies the parent's listeners and repeats one level higher. Static helpers walk
 * the hierarchy depth-first through the inherited sections list.
 */
package za.co.tellalix.mlm.app.services;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Set;
import java.util.UUID;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.bacs.net.mlm.DeviceAddress;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.bacs.net.serializable.ZoneTableSerialized;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharSerializableInnerArrayList;
import za.co.tellalix.tools.LharSerializableInnerHashmap;
import za.co.tellalix.tools.LharXmlSerializer;
import za.co.tellalix.tools.LharXslDataContainer;
import za.co.tellalix.tools.Ref;

@XmlRootElement
public class Section extends SectionsContainer implements Serializable {

	/**
	 * Listeners registered here are notified only by fireSectionUpdateEvent, and only with the
	 * Ping update type.
	 */
	private ArrayList<SectionUpdateEventListener> sectionUpdateEventListeners = new ArrayList<>();
	
	/**
	 * Together with pingFailCount this drives hasPingProblem; for a parent section both values are
	 * recomputed from its children in markUnmarkParentSectionAsPingable.
	 */
	@XmlTransient
	public boolean lastPingSuccessful = true;
	@XmlTransient
	public int pingFailCount = 0;
	
	/**
	 * The section passed in is forwarded to each listener unchanged, so the parent-propagation
	 * code passes the parent itself.
	 */
	public void fireSectionUpdateEvent(Section s, boolean isPingSuccessful) {
		for (SectionUpdateEventListener e : sectionUpdateEventListeners){
			e.sectionUpdateEvent(SectionUpdateEventListener.SectionUpdateType.Ping,s,isPingSuccessful);
		}
	}
	
	public void addSectionUpdateEventListener(SectionUpdateEventListener l){
		sectionUpdateEventListeners.add(l);
	}
	
	public void removeAllSectionUpdateEventListeners(){
		sectionUpdateEventListeners.clear();
	}
	private static LharLogger logger = new LharLogger(Section.class);
	private static final long serialVersionUID = 20080701L;
	
	@XmlTransient
	private boolean isOpen = false;//not serialized
	/**
	 * MasterController connecting
	 */
	@XmlTransient
	private boolean connecting = false;
		
	public enum NextSection{
		NotNext,
		IsNext,
		IsNextAndMustConnect
	}
	
	
	@XmlTransient
	NextSection isNextOpenSection = NextSection.NotNext;
	
	/**
	 * The no-arg constructor leaves this null; in this class only the UUID constructor creates it.
	 */
	@XmlElementWrapper(name = "diffusers")
	@XmlElement (name = "diffuser")
	public ArrayList<DiffuserDescriptor> diffusers;

	/**
	 * getLogNode creates this list when it is null, so the log-node methods also work on a section
	 * read without a lognodes element.
	 */
	@XmlElementWrapper(name = "lognodes")
	@XmlElement (name = "lognode")
    private ArrayList<LogNodeDescriptor> lognodes;
	
	@XmlElement (required=true)
    private String imageFileName="";

    private String password="";
    
    private String sparentproject="";
    
    public DeviceAddress masterControllerAddress = null;
    
    private String sglobalsp="";
    
    private String sspupdate="";

    private ZoneTableSerialized zoneTable;
    
    /**
     * Set points are held as strings; getSpMin and getSpMax put back "16" and "30" if these were
     * set to null.
     */
    private String spmin = "16";
    
    private String spmax = "30";
    
    private String name = "";
    
    /**
     * All four flags start true only through the UUID constructor; getEnabledChannels returns them
     * in channel order.
     */
    public boolean ch1active;
    public boolean ch2active;
    public boolean ch3active;
    public boolean ch4active;
    
	/**
	 * x and y back getPosition and setPosition, so the position reaches XML through these public
	 * fields.
	 */
	public double x = 100;
    public double y = 100;
    public double width = 100;
    public double height = 100;
    /**
     * Outer key is a zone-group UUID, inner key a zone number, value the ordered list of diffuser
     * serials in that zone.
     */
    public HashMap<UUID,LharSerializableInnerHashmap<Integer,LharSerializableInnerArrayList<String>>> zones = new HashMap<>();
    
    /**
     * Hierarchy searches, getAllContainingSectionUUIDS and hasValidAddress only treat a section as
     * having a controller when this is true.
     */
    public boolean connectable = true;//set this to true, only if it is a leaf section
    public boolean connectableEnabled = true;
    
	@XmlTransient
	public volatile Boolean mustBeRemovedOnMcDispose = new Boolean(false);
    
    /**
     * Identity for equals and the key used to find the live MasterController.
     */
    public UUID uuid;

    private boolean busyWithXmlSaveOrLoad = false;
    
	public boolean isLiveSnapShot = false;
    
	public int graphBorderThickness = 10;
	
    private boolean isExpandedInTree = false;
    
    public LharXslDataContainer flowInfo;
    
    /**
     * No-arg form needed by JAXB for loading and cloning; uuid, the descriptor lists and the
     * address are then expected from XML.
     */
    public Section(){
        super();
        busyWithXmlSaveOrLoad = true;
    }
    /**
     * The UUID is copied through its string form, giving a separate but equal instance; the
     * address is UDP on the workspace subnet with 5000 as its third argument, so
     * Workspace.workspace must already exist.
     */
    public Section(UUID uuid){
        super();
    	this.uuid = UUID.fromString(uuid.toString());
    	diffusers = new ArrayList<>();
    	lognodes = new ArrayList<>();
    	ch1active = true;
        ch2active = true;
        ch3active = true;
        ch4active = true;
        
        masterControllerAddress = new DeviceAddress(ConnectionType.UDP
        		,Workspace.workspace.otherSettings.getIpSubnet(),5000);
    }
    
    /**
     * An existing descriptor with the same serial and node type is replaced, not updated, so the
     * new one moves to the end of the list with the new location.
     */
    public void addNodeGroup(String netAddress, Point2D location, NodeType.NodeTypes ngNodeType){
        DiffuserDescriptor hnd = getNodeGroupHostNodeDescriptor(ngNodeType, netAddress);
        if (hnd !=null){
        	diffusers.remove(hnd);
        }
        diffusers.add(new DiffuserDescriptor(netAddress, location,ngNodeType));
    }

    /**
     * Unlike addNodeGroup, a duplicate serial and type is ignored here and the old entry keeps its
     * place.
     */
    public void addLogNode(String netAddress, int logNodeType){

        if (getLogNode(netAddress, logNodeType) == -1){
            lognodes.add(new LogNodeDescriptor(netAddress, logNodeType));
        }

    }
    /**
     * First descriptor whose serial and node type both match, or null.
     */
    public DiffuserDescriptor getNodeGroupHostNodeDescriptor(NodeType.NodeTypes ngNodeType,String netAddress){
        for(DiffuserDescriptor hnd : diffusers){
            if (hnd.getSerial().equals(netAddress) && hnd.nodeType == ngNodeType){
                return hnd;
            }
        }
        return null;
    }

	/**
	 * Strips the serial from each zone list of each zone group, leaving zone entries that become
	 * empty in place.
	 */
	private void removeDiffuserFromZones(String serial) {
		for (UUID g : zones.keySet()) {
			HashMap<Integer, LharSerializableInnerArrayList<String>> c = zones.get(g);
			for (Integer i : c.keySet()) {
				c.get(i).remove(serial);
			}
		}
	}
    
    /**
     * Zone cleanup runs even when no descriptor matched, and for any node type, since zone lists
     * store serials only.
     */
    public void removeDiffuserDescriptor(String netAddress,NodeType.NodeTypes ngNodeType){
        DiffuserDescriptor hnd = getNodeGroupHostNodeDescriptor(ngNodeType, netAddress);
        if (hnd !=null){
        	diffusers.remove(hnd);
        }
        removeDiffuserFromZones(netAddress);
    }

    public void removeLogNode(String netAddress, int type){
        int x = getLogNode(netAddress,type);
        if (x != -1){//return -1 = node could not be found
        	lognodes.remove(x);
        }
        
    }
    
    public int count(){
        return diffusers.size();
    }
    public int logcount(){
        return lognodes.size();
    }
    /**
     * The loop does not stop at a match, so the index of the last matching entry is returned; -1
     * when none.
     */
    public int getLogNode(String sps,int nNodeType){
        int retVal = -1;
        if(lognodes==null){
            lognodes = new ArrayList<>();
        }
        int lnc = lognodes.size();
        for(int i = 0; i < lnc;i++){
            LogNodeDescriptor nd = lognodes.get(i);
            String sc = nd.getSerial();
            int st = nd.getType();
            if (sc.equals(sps)){
                if (st == nNodeType){
                        retVal = i;
                }
            }
        }
        return retVal;
    }
    public String gextImageFileName(){
    	return imageFileName;
    }
    
    public void sextImageFileName(String sFile){
        imageFileName      = sFile;
    }
    public String getParentProject(){
    	return sparentproject;
    }
    public String getGlobalSp(){
    	if(sglobalsp == null){
    		sglobalsp = new String("");
    	}
    	return sglobalsp;
    }

    public String getLastSpChange(){
    	if(sspupdate == null){
    		sspupdate = new String("");
    	}
    	return sspupdate;
    }
    public void setParentProject(String sFileName){
    	sparentproject = sFileName;
    }
    public void setPassword(String sPassword){
        password = sPassword;
    }    
    public String getPassword(){
        return password;        
    }

    public String getSpMin(){
    	if (spmin == null){
    		spmin = new String("16");
    	}
        return spmin;       
    }
    public String getSpMax(){
    	if (spmax == null){
    		spmax = new String("30");
    	}
        return spmax;        
    }
    public void setSpMin(String value){
        spmin = value;
    }
    public void setSpMax(String value){
        spmax = value;
    }

    /**
     * Creates an empty table on first use so callers never receive null.
     */
    public ZoneTableSerialized getSerializedZones(){
    	if(zoneTable==null){
    		zoneTable = new ZoneTableSerialized();
    	}
        return zoneTable;       
    }
    public void setSerializedZones(ZoneTableSerialized zTable){
    	zoneTable = zTable;
    }
    public void setName(String name) {
	    this.name = name;
	}
	@Override
	public String getName() {
		if (name == null){
			name = "";
		}
	    return name;
	}
	public String getFullName(){
		// Requires masterControllerAddress to be set; name and full address are joined by one
		// space.
		return getName() + " " + masterControllerAddress.getFullAddress();
	}

	/**
	 * Dots become underscores, colons hyphens and spaces underscores, e.g. "Hall 1.2:3" becomes
	 * "Hall_1_2-3".
	 */
	public String getFullNameAsFileName(){
		return getFullName().replace(".","_").replace(":", "-").replace(" ", "_");
	}

	/** @return true once written, false when it could not be (the stack trace is printed). */
	public boolean save(String fullPathAndName) {
		try {
			LharXmlSerializer.save(fullPathAndName, this);
			return true;
		} catch (JAXBException | IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Returns null after printing the stack trace when reading fails, so callers must check.
	 */
	public static Section load(String fullPathAndName) {
		try {
			return LharXmlSerializer.load(fullPathAndName,Section.class);
		} catch (JAXBException | IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	public void setZones(HashMap<UUID,HashMap<Integer,ArrayList<String>>> zones) {
		//convert the old hashmap of zones to the new serializable hashmap of zones
		Section.convertZones(zones, this.zones);
		
	}
	/**
	 * to is cleared first, then every inner list is copied element by element into the
	 * serializable containers, so the result shares no lists with from.
	 */
	public static void convertZones(HashMap<UUID,HashMap<Integer,ArrayList<String>>> from,
							 HashMap<UUID,LharSerializableInnerHashmap<Integer,LharSerializableInnerArrayList<String>>> to) {
		to.clear();
		for(UUID g:from.keySet()){
			HashMap<Integer, ArrayList<String>> mLharNodes = from.get(g);
			Set<Integer> set = mLharNodes.keySet();
			LharSerializableInnerHashmap<Integer, LharSerializableInnerArrayList<String>> z = new LharSerializableInnerHashmap();
			for (Integer i : set){
				ArrayList<String> _ArrayList = mLharNodes.get(i);
				LharSerializableInnerArrayList<String> z2 = new LharSerializableInnerArrayList<>();
				for (String s : _ArrayList){
					z2.add(s);
				}
				z.put(i, z2);
			}
			to.put(g, z);
		}
	}
	/**
	 * Orders the given serials by the order in which they appear in the given zones;
	 * serials not found in any zone are appended at the end.
	 */
	private static LharSerializableInnerArrayList<String> orderSerials(LharSerializableInnerArrayList<String> lharNoedSerials,
				HashMap<UUID, LharSerializableInnerHashmap<Integer, LharSerializableInnerArrayList<String>>> zones){
		// With no zones the same list instance is returned, not a copy.
		if (zones.size()==0){
			return lharNoedSerials;
		}
		Set<UUID> zoneKeys = zones.keySet();
		LharSerializableInnerArrayList<String> serials = new LharSerializableInnerArrayList<>();
		// Walks groups and zone numbers in map iteration order, keeping each given serial once at
		// its first appearance, e.g. serials [C, D, A] and one zone [A, B, C] give [A, C] here and
		// [A, C, D] after the loop below.
		for (UUID guid : zoneKeys){
			LharSerializableInnerHashmap<Integer, LharSerializableInnerArrayList<String>> zoneGroup = zones.get(guid);
			Iterator<Integer> zoneNos = zoneGroup.keySet().iterator();
			while (zoneNos.hasNext()) {
				Integer z = zoneNos.next();
				LharSerializableInnerArrayList<String> a = zoneGroup.get(z);
				Iterator<String> j = a.iterator();
				while (j.hasNext()) {
					String n = j.next();
					if (lharNoedSerials.contains(n)){
						if (serials.contains(n)==false){
							serials.add(n);
						}
					}
				}	
			}
		}
		for (String n : lharNoedSerials) {	
			if (!serials.contains(n)){
				serials.add(n);
			}
		}
		//special case: the same serial listed twice collapses to one entry above, so keep the second one
		if (lharNoedSerials.size()==2){
			if (lharNoedSerials.get(0).equals(lharNoedSerials.get(1))
					&&
					serials.size()==1
					){
				serials.add(lharNoedSerials.get(0));
			}
		}
		return serials;
	}
	/**
	 * Reorders each zone list of handledZones in place using the order found in orderThisZones and
	 * returns the same map.
	 */
	public static HashMap<UUID, LharSerializableInnerHashmap<Integer, LharSerializableInnerArrayList<String>>> applyZoneOrderingToZones(
						HashMap<UUID, LharSerializableInnerHashmap<Integer, LharSerializableInnerArrayList<String>>> handledZones,
						HashMap<UUID, LharSerializableInnerHashmap<Integer, LharSerializableInnerArrayList<String>>> orderThisZones){
    	
    	Set<UUID> zoneGuids = handledZones.keySet();
    	LharSerializableInnerHashmap<Integer, LharSerializableInnerArrayList<String>> zoneSectionsGuid;
    	Set<Integer> keys;
    	
    	for (UUID g : zoneGuids){
			zoneSectionsGuid = handledZones.get(g);
			keys = zoneSectionsGuid.keySet();
			for (int z : keys){
				zoneSectionsGuid.put(z,orderSerials(zoneSectionsGuid.get(z),orderThisZones));
			}
		}
    	
		return handledZones;
	}

	/**
	 * Rebuilds through addNodeGroup, so new descriptors are created and repeated serial-and-type
	 * pairs in the input collapse to the last one.
	 */
	public void setNgHostNodeDescriptors(ArrayList<DiffuserDescriptor> ngHostNodeDescriptorList) {
		diffusers.clear();
		for(DiffuserDescriptor nghnd : ngHostNodeDescriptorList){
			addNodeGroup(nghnd.serial, nghnd.getPosition(), nghnd.nodeType);
		}
	}
	public Boolean[] getEnabledChannels(){
		Boolean[] channels = {ch1active,ch2active,ch3active,ch4active};
		return channels;
	}
	
	@Override
	public String toString(){
		return name;
	}
	@XmlTransient
	public Point2D getPosition() {
	    return new Point2D.Double(x, y);
	}
	public void setPosition(Point2D location) {
	    this.x = location.getX();
	    this.y = location.getY();
	}
  	
  	
	/**
	 * Depth-first; true as soon as a section at any depth lacks a uuid.
	 */
	public static boolean containsSectionWithNullUUID(ArrayList<Section> projectsSections){
		for (Section s : projectsSections){
			if (s.uuid == null){
				return true;
			}
			if(containsSectionWithNullUUID(s.sections) == true){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * ListIterator.set swaps the value in place, so every occurrence is replaced and zone order is
	 * kept.
	 */
	public void replaceNodeSerialInZone(String oldSerial,String newSerial){
		Set<UUID> zoneGuids = zones.keySet();
		for (UUID g : zoneGuids){
			HashMap<Integer, LharSerializableInnerArrayList<String>> zoneSectionsGuid = zones.get(g);
			Set<Integer> keys = zoneSectionsGuid.keySet();
	    	for (int z : keys){
	    		LharSerializableInnerArrayList<String> lharSerials = zoneSectionsGuid.get(z);
	    		ListIterator<String> iter = lharSerials.listIterator();
	    		while (iter.hasNext()){
	    			String serial = iter.next();
	    			if (serial.equals(oldSerial)){
	    				iter.set(newSerial);
	    			}
	    		}
	    	}
		}
	}
	
	/**
	 * Returns the list directly holding searchingFor and puts its parent in ref, or null in ref
	 * for a top-level match; the match clears ref, and while unwinding only the nearest enclosing
	 * section sets it, e.g. A holds B holds C: searching C returns B.sections with ref B, since A
	 * sees ref already set.
	 */
	public ArrayList<Section> locateParentSectionList(Ref<Section> ref,ArrayList<Section> unified,Section searchingFor){
		for (Section cs : unified){
			if (cs.getName().equals("dd")){
				logger.writeSevere("");
			}
			if (cs.equals(searchingFor)){
				ref.set(null);
				return unified;
			}else {
				ArrayList<Section> foundIn = locateParentSectionList(ref,cs.sections,searchingFor);
				if(foundIn != null){
					if (ref.get() == null){
						ref.set(cs);
					}
					return foundIn;
				}
			}
		}
		return null;
	}

	/**
	 * USB controllers expose one channel, every other connection type four.
	 */
	public int getChannelCount() {
		if (masterControllerAddress.connectionType == ConnectionType.USB){
			return 1;
		}else {
			return 4;
		}
	}

	private Workspace getWorkspace(){
		return Workspace.workspace;
	}

	/**
	 * Null when the live network has no controller for this uuid.
	 */
	public MasterController getLiveMasterController(){
		return getWorkspace().liveNetwork.getMasterController(uuid);
	}
	/**
	 * True only when a live controller exists for this uuid, its own uuid matches and its state
	 * reports connected; isMcConnecting applies the same checks to the connecting state.
	 */
	public boolean isConnected(){
	 	 MasterController mcu = Workspace.workspace.liveNetwork.getMasterController(uuid);
	 	 if (mcu !=null){
	 		 if (uuid.equals(mcu.uuid)){
		 		 if (mcu.state.connected){
		 			 return true;
		 		 }
	 		 }
	 	 }
		 return false;
	}
	public boolean isMcConnecting(){
	 	 MasterController mcu = Workspace.workspace.liveNetwork.getMasterController(uuid);
	 	 if (mcu !=null){
	 		 if (uuid.equals(mcu.uuid)){
		 		 if (mcu.state.connecting){
		 			 return true;
		 		 }
	 		 }
	 	 }
		 return false;
	}

/**
 * Gives this section and every descendant a fresh random UUID, so a copy is not equal to its
 * source.
 */
private void assignNewGuidsToSections() {
	uuid = UUID.randomUUID();
	for (Section ch : sections){
		ch.assignNewGuidsToSections();
	}
}


/**
 * Deep copy made by an in-memory XML round trip, so XmlTransient fields such as ping, open and
 * connecting state take their defaults; without new ids the copy equals the original. Returns null
 * when the round trip fails.
 */
public Section clone(boolean assignNewId) {
	logger.writeInfo();
	try {
		Section newProps = LharXmlSerializer.cloneUsingMemory(Section.class, this);
		if (assignNewId){
			newProps.assignNewGuidsToSections();	
		}
		return newProps;
	} catch (JAXBException | IOException e) {
		e.printStackTrace();
		return null;
	}
	
}



@Override
public boolean equals(Object obj) {
	if (!(obj instanceof Section)){
		return false;
	}
	Section s = (Section) obj;
	if (uuid != null && uuid.equals(s.uuid)){
		return true;
	}
	return obj == this;
}

/**
 * Each zone adds a "\r\nZone=<number> " line followed by its serials, each trailed by a space,
 * e.g. zone 1 with [A, B] gives "\r\nZone=1 A B "; group UUIDs are not written.
 */
public String createZonesString() {
	String retVal = "";
	Set<UUID> zoneGuids = zones.keySet();
	for (UUID g : zoneGuids) {
		LharSerializableInnerHashmap<Integer, LharSerializableInnerArrayList<String>> szone = zones.get(g);
		Set<Integer> sks = szone.keySet();
		for (Integer iNo : sks) {
			retVal += "\r\nZone=" + iNo + " ";
			LharSerializableInnerArrayList<String> serials = szone.get(iNo);
			for (String s : serials) {
				retVal += s + " ";
			}
		}
	}
	return retVal;
}

public boolean isOpen() {
	return isOpen;
}


public void sextOpen(boolean isOpen) {
    this.isOpen = isOpen;
}

public boolean isConnecting() {
	return this.connecting;
}

/**
 * Writes the section name and the new value to Workspace.loggerConDis before storing the flag.
 */
public void sextConnecting(boolean connecting) {
	String s = String.format("name:%s, %s", 
			this.getName(),
			connecting +"");
	
	Workspace.loggerConDis.writeInfo(s);
    this.connecting = connecting;
}

/**
 * Searches from the project's top-level sections; ref ends up null when s is top-level.
 */
public static ArrayList<Section> getParentSectionList(Ref<Section> ref,Section searchingFor){
	ArrayList<Section> unified = Workspace.workspace.project.sections;
	return searchingFor.locateParentSectionList(ref, unified,searchingFor );
}
public boolean hasPingProblem() {
	if (lastPingSuccessful == false || pingFailCount > 0){
		return true;
	}
	return false;
}

/**
 * The parent's fail count becomes the highest child count and its success flag false if any child
 * failed, e.g. children with counts 0 and 3, one failed, give 3 and false; each change fires an
 * event and repeats one level up, and the walk stops at a top-level section or when nothing
 * changed.
 */
public static void markUnmarkParentSectionAsPingable(Section s) {
	Ref<Section> sParent = new Ref<Section>(null);
	ArrayList<Section> listSame = getParentSectionList(sParent, s);
	if(sParent.get() != null){
		Section parentSection = sParent.get();
		listSame = parentSection.sections;
		boolean isPingable = true;
		int maxFailCount = 0;
		for (Section child : listSame){
			if (child.lastPingSuccessful == false){
				isPingable = false;
			}
			if (child.pingFailCount > maxFailCount){
				maxFailCount = child.pingFailCount;
			}
		}
		if (parentSection.pingFailCount != maxFailCount){
			parentSection.pingFailCount = maxFailCount;
			parentSection.fireSectionUpdateEvent(parentSection, isPingable);
			Section.markUnmarkParentSectionAsPingable(parentSection);
		}
		if (parentSection.lastPingSuccessful != isPingable){
			parentSection.lastPingSuccessful = isPingable;
			parentSection.fireSectionUpdateEvent(parentSection, isPingable);
			Section.markUnmarkParentSectionAsPingable(parentSection);
		}
	}

}
/**
 * Requires a connectable section whose address is both Ethernet and valid.
 */
public boolean isEthernetConnection() {
	return connectable && 
			masterControllerAddress.isEthernetConnection()
			&& masterControllerAddress.isValid();
}
/**
 * Checks s and all its descendants; the receiver's own fields are not read.
 */
public boolean containsLiveSnapshot(Section s) {
	if(s.isLiveSnapShot){
		return true;
	}
	for (Section cs : s.sections){
		if (cs.isLiveSnapShot){
			return true;
		}else {
			boolean subFind = containsLiveSnapshot(cs);
			if (subFind){
				return true;
			}
		}
	}
	return false;
}
/**
 * Depth-first in pre-order, returning the first connectable match; every visited section needs a
 * non-null uuid.
 */
public static Section getSectionWithMcu(ArrayList<Section> hierarchy, UUID uuid){
	for (Section s : hierarchy){
		if(s.connectable && s.uuid.equals(uuid)){
			return s;
		}
		Section sub = getSectionWithMcu(s.sections, uuid);
		if(sub != null){
			return sub;
		}
		
	}
	return null;
}

public static boolean containsSectionWithMcu(ArrayList<Section> hierarchy, UUID uuid){
	for (Section s : hierarchy){
		if(s.connectable && s.uuid.equals(uuid)){
			return true;
		}
		boolean flag = containsSectionWithMcu(s.sections, uuid);
		if(flag == true){
			return true;
		}
		
	}
	return false;
}

/**
 * True if any connectable section at any depth has its connecting flag set.
 */
public static boolean containsConnectingSubSection(ArrayList<Section> hierarchy){
	for (Section s : hierarchy){
		if(s.connectable && s.connecting){
			return true;
		}
		boolean find= containsConnectingSubSection(s.sections);
		if(find == true){
			return true;
		}
	}
	return false;
}

/**
 * Sections that are not connectable have no address to check and count as valid.
 */
public boolean hasValidAddress() {
	if (connectable){
		return masterControllerAddress.isValid();
	}
	return true;
}

/**
 * Collects this section and its descendants in pre-order, skipping those that are not connectable.
 */
public ArrayList<UUID> getAllContainingSectionUUIDS() {
	ArrayList<UUID> uuids = new ArrayList<>();
	addSectionsUUIDS(this,uuids);
	return uuids;
}
private void addSectionsUUIDS(Section section, ArrayList<UUID> uuids){
	if(section.connectable){
		uuids.add(section.uuid);
	}
	for (Section s : section.sections){
		addSectionsUUIDS(s, uuids);
	}
}
	
	
/**
 * Checks only the direct entries of hierarchy, excluding s by equals; descendants are not
 * searched.
 */
public  static boolean containsSectionWithName(ArrayList<Section> hierarchy,Section s, String name){
	for (Section child : hierarchy){
		if (child.equals(s) == false){
			if (child.name.equals(name)){
				return true;
			}
		}
	}
	return false;
}

/**
 * Checks only the direct children of this section, excluding s by equals.
 */
public  boolean containsSectionWithName(Section orig,Section s, String name){
	for (Section child : sections){
		if (!child.equals(s)){
			if (child.name.equals(name)){
				return true;
			}
		}
	}
	return false;
}

@Override
public ArrayList<Section> getAllSections() {
    ArrayList<Section> unifiedList = new ArrayList<>();
    getAllSections(sections,unifiedList);
    return unifiedList;
}
@Override
public void getAllSections(ArrayList<Section> source,ArrayList<Section> unifiedList){
    for (Section ch : source){
        unifiedList.add(ch);
        getAllSections(ch.sections, unifiedList);
    }
}

}
