/*
 * Holds one diffuser as the host node plus up to four attached nodes (onboard master, wall stat,
 * flow, light switch) and answers group questions from whichever are attached. Nodes are looked up
 * by the type code each reports (isMember, getNode) or by level 1 to 4 (gextNodeAtLevel), and the
 * host sits outside the levels. Temperature sensing and setpoint roles are picked between the
 * onboard master and the wall stat by their enable flags. Each serial getter reads the attached
 * node when there is one and otherwise the stored serial field that the @XmlElement setters fill
 * during de-serialization.
 */
package za.co.tellalix.bacs.net.mlm;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlElement;

import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharXmlSerializer;

public class DiffuserNodeGroup extends NodeGroupBase {
    private LharLogger logger = new LharLogger(DiffuserNodeGroup.class);

    private static final long serialVersionUID = 4586899527854703781L;

    private OnboardMasterNode analogNode = null;
    private WallStatNode wallStatNode = null;
    private FlowNode flowNode = null;
    private LightSwitchNode lightSwitchNode = null;

    // serials kept for when the nodes themselves are not attached
    private String analogNodeSerial, wallStatNodeSerial;

    private String flowNodeSerial;

    private String lightSwitchNodeSerial;

    /**
     * Plain flag set only through setMaster; reset does not clear it.
     */
    private boolean master = false;

    public DiffuserNodeGroup() {
	// empty constructor required for de-serialization
    }

    public DiffuserNodeGroup(int channelNo, int groupId, DiffuserNode dn) {
	super(channelNo, groupId, dn);
    }

    public synchronized DiffuserNode gextDiffuserNode() {
	return (DiffuserNode) hostNode;
    }

    public synchronized OnboardMasterNode gextOnboardMasterNode() {
	return analogNode;
    }

    public synchronized WallStatNode gextWallStatNode() {
	return wallStatNode;
    }

    public synchronized FlowNode gextFlowNode() {
	return flowNode;
    }

    public synchronized LightSwitchNode gextLightSwitchNode() {
	return lightSwitchNode;
    }

    private void setGroupId(int pGroupId) {
	groupId = pGroupId;
    }

    public synchronized void sextDiffuserNode(DiffuserNode pDiffuserNode) {
	hostNode = pDiffuserNode;
    }

    public synchronized void sextAnalogNode(OnboardMasterNode pAnalogNode) {
	analogNode = pAnalogNode;
    }

    public synchronized void sextWallStatNode(WallStatNode pWallStatNode) {
	wallStatNode = pWallStatNode;
    }

    public void sextFlowNode(FlowNode pFlowNode) {
	flowNode = pFlowNode;
    }

    public void sextLightSwitchNode(LightSwitchNode lightSwitchNode) {
	this.lightSwitchNode = lightSwitchNode;
    }

    @Override
    public synchronized boolean isMember(Node pNode) {
	// Membership needs the host's channel to equal the group's channelNo, and the channel of pNode
	// itself is never compared. The id of pNode is then matched against the attached node for its
	// type code; an unlisted type code or an empty slot gives false.
	if (hostNode.getChannelNumber() == channelNo) {
	    switch (pNode.getTypeCode()) {
	    case 7:
		if (wallStatNode != null) {
		    if (wallStatNode.getId() == pNode.getId()) {
			return true;
		    }
		} else {
		    return false;
		}
		break;

	    case 8:
		if (analogNode != null) {
		    if (analogNode.getId() == pNode.getId()) {
			return true;
		    }
		} else {
		    return false;
		}
		break;

	    case 10:
		// Type code 10 is compared with the host node itself rather than one of the attached
		// slots.
		if (hostNode.getId() == pNode.getId()) {
		    return true;
		}
		break;

	    case 12:
		if (flowNode != null) {
		    if (flowNode.getId() == pNode.getId()) {
			return true;
		    }
		} else {
		    return false;
		}
		break;

	    case 11:
		if (lightSwitchNode != null) {
		    if (lightSwitchNode.getId() == pNode.getId()) {
			return true;
		    }
		} else {
		    return false;
		}
		break;
	    }
	}
	return false;
    }

    @Override
    public synchronized Node getNode(int typeCode) {
	// Uses the same type-code mapping as isMember; an unknown code or an empty slot gives null.
	switch (typeCode) {
	case 7:
	    return wallStatNode;

	case 8:
	    return analogNode;

	case 10:
	    return hostNode;

	case 12:
	    return flowNode;

	case 11:
	    return lightSwitchNode;

	default:
	    return null;
	}
    }

    @Override
    public synchronized void reset() {
	sextDiffuserNode(null);
	sextAnalogNode(null);
	sextWallStatNode(null);
	sextFlowNode(null);
	sextLightSwitchNode(null);

	setGroupId(-1);
    }

    @Override
    public synchronized int getSenseType() {
	// The wall stat is checked last, so it wins: with both nodes measure-enabled the result is 7,
	// with only the onboard master 8, and with neither -1.
	int ret_sensetype = -1;

	OnboardMasterNode an = gextOnboardMasterNode();
	if (an != null && an.isMeasureEnabled()) {
	    ret_sensetype = 8;
	}

	WallStatNode wn = gextWallStatNode();
	if (wn != null && wn.isMeasureEnabled()) {
	    ret_sensetype = 7;
	}
	return ret_sensetype;
    }

    public synchronized TempNode gextMasterTempNode() {
	// Here the onboard master is checked first, so when both nodes are measure-enabled the onboard
	// one is returned as the master temperature node.
	OnboardMasterNode an = gextOnboardMasterNode();
	if (an != null && an.isMeasureEnabled()) {
	    return an;
	}

	WallStatNode wn = gextWallStatNode();
	if (wn != null && wn.isMeasureEnabled()) {
	    return wn;
	}
	return null;
    }

    public synchronized TempNode gextOtherTempNodeIfGroupHasMaster() {
	boolean hasMasterNodeOnboard = false;
	boolean hasMasterNodeWallstat = false;

	OnboardMasterNode an = gextOnboardMasterNode();
	if (an != null && an.isMeasureEnabled()) {
	    hasMasterNodeOnboard = true;
	}

	WallStatNode wn = gextWallStatNode();
	if (wn != null && wn.isMeasureEnabled()) {
	    hasMasterNodeWallstat = true;
	}

	// When the onboard master measures, the wall stat is returned even if it is null or not
	// measure-enabled; only when the onboard one does not measure does the wall stat's flag lead
	// to returning the onboard node.
	if (hasMasterNodeOnboard) {
	    return wn;
	}

	if (hasMasterNodeWallstat) {
	    return an;
	}

	return null;
    }

    @Override
    public synchronized int getSpType() {
	// As in getSenseType, the wall stat check runs last and overrides the onboard result, so both
	// setpoint-enabled gives 7.
	int ret_sptype = -1;

	if (gextOnboardMasterNode() != null && gextOnboardMasterNode().isSpEnabled()) {
	    ret_sptype = 8;
	}

	if (gextWallStatNode() != null && gextWallStatNode().isSpEnabled()) {
	    ret_sptype = 7;
	}
	return ret_sptype;
    }

    public String getDiffuserNodeSerial() {
	// A live host serial takes priority; the stored hostNodeSerial is used only when no host is
	// attached, for example after de-serialization or reset.
	if (hostNode != null) {
	    return hostNode.getSerialNumber();
	}
	return this.hostNodeSerial;
    }

    @XmlElement(required = true)
    private void setDiffuserNodeSerial(String diffuserNodeSerial) {
	this.hostNodeSerial = diffuserNodeSerial;
    }

    public String getAnalogNodeSerial() {
	if (analogNode != null) {
	    return analogNode.getSerialNumber();
	}
	return this.analogNodeSerial;
    }

    @XmlElement(required = true)
    private void setAnalogNodeSerial(String analogNodeSerial) {
	this.analogNodeSerial = analogNodeSerial;
    }

    public String getWallStatNodeSerial() {
	if (wallStatNode != null) {
	    return wallStatNode.getSerialNumber();
	}
	return this.wallStatNodeSerial;
    }

    public String getLightSwitchNodeSerial() {
	if (lightSwitchNode != null) {
	    return lightSwitchNode.getSerialNumber();
	}
	return this.lightSwitchNodeSerial;
    }

    @XmlElement(required = true)
    private void setWallStatNodeSerial(String wallStatNodeSerial) {
	this.wallStatNodeSerial = wallStatNodeSerial;
    }

    @XmlElement(required = true)
    private void setLightSwitchNodeSerial(String lightSwitchNodeSerial) {
	this.lightSwitchNodeSerial = lightSwitchNodeSerial;
    }

    public String getFlowNodeSerial() {
	if (flowNode != null) {
	    return flowNode.getSerialNumber();
	}
	return this.flowNodeSerial;
    }

    @XmlElement(required = true)
    private void setFlowNodeSerial(String flowNodeSerial) {
	this.flowNodeSerial = flowNodeSerial;
    }

    public static DiffuserNodeGroup createUnconfiguredNodeGroup(int ch, String serial) {
	// Builds a bare diffuser with no data words, host id 1 and loop 0, then uses the diffuser's
	// own id as the group id.
	DiffuserNode dn = new DiffuserNode(ch, 1, new int[] {});
	dn.setHostId(1);
	dn.setLoopNo(0);
	dn.setSerialNo(serial);
	dn.getSerialNumber();
	DiffuserNodeGroup ng = new DiffuserNodeGroup(ch, dn.getId(), dn);
	ng.sextDiffuserNode(dn);
	return ng;
    }

    public DiffuserNodeGroup clone(String tempSaveLocationFullFileName) {
	// Copies through LharXmlSerializer in memory; a JAXB or IO failure prints the stack trace and
	// returns null.
	try {
	    DiffuserNodeGroup clone = LharXmlSerializer.cloneUsingMemory(DiffuserNodeGroup.class,
		    this);
	    return clone;
	} catch (JAXBException | IOException e) {
	    e.printStackTrace();
	    return null;
	}
    }

    public ArrayList<TempNode> getTempSettingsNodes() {
	// Only the onboard master and the wall stat are considered. The list is empty when neither is
	// attached or flagged, and the onboard node comes first when both are.
	ArrayList<TempNode> tns = new ArrayList<TempNode>();

	if (analogNode != null && analogNode.isSettingsNode()) {
	    tns.add(analogNode);
	}

	if (wallStatNode != null && wallStatNode.isSettingsNode()) {
	    tns.add(wallStatNode);
	}

	return tns;
    }

    @Override
    public boolean isActive() {
	// Any attached node that reports inactive makes the group inactive. Empty slots are skipped,
	// so a group with nothing attached counts as active.
	DiffuserNode dn = gextDiffuserNode();
	if (dn != null && !dn.isActive()) {
	    return false;
	}

	OnboardMasterNode an = gextOnboardMasterNode();
	if (an != null && !an.isActive()) {
	    return false;
	}

	WallStatNode wn = gextWallStatNode();
	if (wn != null && !wn.isActive()) {
	    return false;
	}

	FlowNode fn = gextFlowNode();
	if (fn != null && !fn.isActive()) {
	    return false;
	}

	LightSwitchNode lsn = gextLightSwitchNode();
	if (lsn != null && !lsn.isActive()) {
	    return false;
	}

	return true;
    }

    /**
     * return true if this group does not have a wireless wallstat or it is no longer part of it (was ungrouped from
     * diffuser)
     */
    public boolean isUngroupedFromWirelessWallstat() {
	WallStatNode gextWallStatNode = gextWallStatNode();

	if (gextWallStatNode == null) {
	    return true;
	}

	if (gextWallStatNode != null && gextWallStatNode.isWirelessDevice()) {
	    if (gextWallStatNode.getWirelessDcSerialNumber().equals("00")) {
		return true;
	    }
	}

	return false;
    }

    public String getOverrideInfoString() {
	String msg = "";

	DiffuserNode dn = gextDiffuserNode();
	TempNode tn = gextMasterTempNode();

	// With no measuring temperature node the result is the empty string. The checks run in
	// priority order: unoccupied under control override beats BMS, which beats manual. For
	// example, manual mode with no BMS command, while occupancy time X has elapsed but Y has not,
	// yields the empty string.
	if (tn != null) {
	    boolean manualEnabled = dn.isHeaterManualMode() || dn.isMotorManualMode();

	    boolean ctrlOverrideEnable = tn.isCntrlOverrideEnabled();
	    boolean anBmsCmdSet = tn.isCntrlOverrideOpenSdo() || tn.isCntrlOverrideCloseSdo()
		    || tn.isCntrlOverrideEmergencySdo() || tn.isCntrlOverrideBackoffActiveSdo()
		    || tn.isCntrlOverrideMaxHeatSdo() || tn.isCntrlOverrideOccupancyModeSdo();

	    boolean unoccupiedAccordingToPdo = tn.isOccupancyTimeXElapsed() && tn.isOccupancyTimeYElapsed()
		    && !tn.isOccupied();

	    boolean occupancyRoomUnoccupied = unoccupiedAccordingToPdo && ctrlOverrideEnable;

	    if (occupancyRoomUnoccupied) {
		msg = "UnOcc";
	    } else if (manualEnabled && ctrlOverrideEnable && anBmsCmdSet) {
		msg = "BMS";
	    } else if (manualEnabled && !anBmsCmdSet && !(tn.isOccupancyTimeXElapsed() && !tn.isOccupancyTimeYElapsed())) {
		msg = "Manual";
	    }
	}
	return msg;
    }

    @Override
    public Node gextNodeAtLevel(int level) {
	// Levels 1 to 4 cover only the attached nodes; the host diffuser has no level, and any other
	// level gives null.
	switch (level) {
	case 1:
	    return gextOnboardMasterNode();

	case 2:
	    return gextWallStatNode();

	case 3:
	    return gextFlowNode();

	case 4:
	    return gextLightSwitchNode();

	}
	return null;
    }

    @Override
    public int gextNodeLevelCount() {
	// Matches the highest case in gextNodeAtLevel.
	return 4;
    }

    @Override
    public boolean canGroupWith(NodeGroupBase ngb) {
	// Uses exact class equality, so a subclass of DiffuserNodeGroup cannot group with this class
	// or the reverse.
	if (this.getClass().equals(ngb.getClass())) {
	    return true;
	}

	return false;
    }

    public boolean isGradaSetpointNodeGroup() {
	OnboardMasterNode obmn = gextOnboardMasterNode();
	if (obmn != null) {
	    return obmn.isGradaSetpointNode();
	}
	return false;
    }

    @Override
    public TempNode getSetPointNode() {
	// Same precedence as getSpType: the wall stat overrides the onboard master when both are
	// setpoint-enabled, and null means neither is.
	TempNode tns = null;

	if (analogNode != null && analogNode.isSpEnabled()) {
	    tns = analogNode;
	}

	if (wallStatNode != null && wallStatNode.isSpEnabled()) {
	    tns = wallStatNode;
	}

	return tns;
    }

    @Override
    public boolean isMaster() {
	return master;
    }

    @Override
    public void setMaster(boolean isMaster) {
	this.master = isMaster;
    }

    @Override
    public MasterCapableNodeInterface getFirstTempNode() {
	return gextOnboardMasterNode();
    }

    @Override
    public MasterCapableNodeInterface getSecondTempNode() {
	return gextWallStatNode();
    }

    @Override
    public boolean isTempNodeInterface() {
	return true;
    }
}
