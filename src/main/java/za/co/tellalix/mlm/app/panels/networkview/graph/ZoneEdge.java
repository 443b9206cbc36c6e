/*
 * A JGraph edge that stands for a zone link between node group cells. It tracks three zone
 * numbers: saved (offline), live (online) and a pending change, where -1 means unassigned. The
 * constructors, setUserObject and setChanged all end in updateLineColorAndLabelNumber, which
 * derives the line color and the displayed zone number from which of those numbers are set.
 * toString builds the label text from the same state. The attachment helpers resolve source and
 * target ports to their parent cells, and getAllNggcsInZone floods recursively across edges to
 * gather a whole connected zone.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.UUID;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;

import za.co.tellalix.bacs.net.mlm.DiffuserNodeGroup;
import za.co.tellalix.bacs.net.mlm.NodeGroupBase;
import za.co.tellalix.mlm.app.panels.networkview.NetworkPanel;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharLogger;

public class ZoneEdge extends DefaultEdge {

	/**
	 * Palette used by updateLineColorAndLabelNumber; unconfigured edges share the live-only light
	 * blue.
	 */
	private static final Color colorLiveOnly = Workspace.colorLightBlue;
	private static final Color colorUnconfigured = colorLiveOnly;
	private static final Color colorSavedOnly = Color.ORANGE;
	private static final Color colorMatched = Color.blue;
	private static final Color colorDifference = Color.red;
	private static final Color colorChangeToCommitToHardware = Color.green;

	private LharLogger logger = new LharLogger(ZoneEdge.class);

	public static final String zonePrefixString = "Zone ";
	/**
	 * Sentinel for "not set"; zone 0 is a real value, and a live zone of 0 gets special handling
	 * when colors and labels are chosen.
	 */
	public static final int UNASSIGNED_ZONE_NUMBER = -1;
	public int savedZoneNumber = UNASSIGNED_ZONE_NUMBER;
	public int liveZoneNumber = UNASSIGNED_ZONE_NUMBER;
	/**
	 * Any value other than -1 marks the edge as changed: it forces the green color and becomes the
	 * displayed number.
	 */
	public int toChangeToZoneNumber = UNASSIGNED_ZONE_NUMBER;

	public UUID uuid;
	/**
	 * If saved and live differ, which is live and which is offline both can't be set therefore force false
	 * hardcoded no need for option
	 */
	public static final boolean savedOverridesOnline = false;

	public ZoneEdge(int savedZoneNumber, int liveZoneNumber) {
		this(savedZoneNumber, liveZoneNumber, true);
	}
	/**
	 * Sets a line width of 4 and a default label position for every edge. The flag lets the
	 * three-argument constructor skip coloring here, because toChangeToZoneNumber is still -1 at
	 * this point. The uuid is assigned last, so it is null while updateLineColorAndLabelNumber
	 * runs.
	 */
	private ZoneEdge(int savedZoneNumber, int liveZoneNumber, boolean setLineColorAndLabelNumber) {
		this.savedZoneNumber = savedZoneNumber;
		this.liveZoneNumber = liveZoneNumber;
		GraphConstants.setLineWidth(this.getAttributes(), 4);
		GraphConstants.setLabelPosition(getAttributes(), new Point2D.Double(476.19047619047615, 25.0));
		if (setLineColorAndLabelNumber) {
			String test = String.format("isSaved=%s, isLiveEdge=%s, savedZoneNumber=%s, liveZoneNumber=%s, savedOverridesOnline=%s", isSaved(), isLive(), savedZoneNumber, liveZoneNumber, savedOverridesOnline);
			NetworkPanel.loggerForDraw.writeFine(test);
			updateLineColorAndLabelNumber(true);
		}
		uuid = UUID.randomUUID();
	}

	/**
	 * Example: (3, 5, 7) sets the pending number to 7 before coloring, so the edge is drawn green
	 * with user object 7.
	 */
	public ZoneEdge(int savedZoneNumber, int liveZoneNumber, int toChangeToZoneNumber) {
		this(savedZoneNumber, liveZoneNumber, false);
		this.toChangeToZoneNumber = toChangeToZoneNumber;
		String test = String.format("savedZoneNumber=%s, liveZoneNumber=%s, toChangeToZoneNumber=%s, isSelfLoop=%s, isInEditMode=%s, savedOverridesOnline=%s", savedZoneNumber, liveZoneNumber, toChangeToZoneNumber, isSelfEdge(), Workspace.workspace.isInEditMode, savedOverridesOnline);
		NetworkPanel.loggerForDraw.writeFine(test);
		updateLineColorAndLabelNumber(true);
	}
	
	/**
	 * Returns false while either end is unattached, so a newly built edge is never treated as a
	 * self edge.
	 */
	public boolean isSelfEdge() {
		if (getSource() == null || getTarget() == null) return false;
		if (getSource() == getTarget()) return true;
		return false;
	}
	
	/**
	 * Color precedence: a pending change gives green. Otherwise live-only gives light blue,
	 * saved-only or matched with live 0 gives orange, and matched gives blue. A conflict then
	 * overrides to red, and unconfigured to light blue. Example: saved=4, live=6 gives red and
	 * display 6; saved=4, live=0 gives orange and display 4; neither set gives display -1.
	 */
	public void updateLineColorAndLabelNumber(boolean updateUserObject) {
		Color lineColor = null; 
		if (!isChangeToCommitToHardware()) {
			if (isLiveOnly()) lineColor =  colorLiveOnly;
			else if (isSavedOnly() || isMatched() && liveZoneNumber == 0) lineColor = colorSavedOnly;
			else if (isMatched()) lineColor =  colorMatched;
			if (isConflict()) lineColor =  colorDifference;
			if (isUnconfigured()) lineColor = colorUnconfigured;
		} else lineColor = colorChangeToCommitToHardware;
		int dispZoneNumber = ZoneEdge.UNASSIGNED_ZONE_NUMBER;
		if (!isChangeToCommitToHardware()) {
			if (isMatched()) {
				if (liveZoneNumber == 0) dispZoneNumber = savedZoneNumber;
				else dispZoneNumber = this.liveZoneNumber;
			} else if (isLiveOnly()) dispZoneNumber = this.liveZoneNumber;
			else if (isSavedOnly()) dispZoneNumber = savedZoneNumber;
		} else dispZoneNumber = toChangeToZoneNumber;
		// Calls the inherited setter directly, so the override below, which would recolor and
		// change the pending number, is not re-entered.
		if (updateUserObject) super.setUserObject(dispZoneNumber);
		AttributeMap attr = getAttributes();
		if (lineColor == null) { 
			lineColor = Color.pink; 
			logger.writeSevere("attributes null"); 
		}
		GraphConstants.setLineColor(attr, lineColor);
		// Self edges in edit mode keep the colored line with the default label position. Outside
		// edit mode the line turns white, and only a positive zone number colors the label and
		// moves it to (1500, -60). For zone 0 or -1 the previous foreground stays.
		if (this.isSelfEdge()) {
			if (Workspace.workspace.isInEditMode) {
				GraphConstants.setForeground(getAttributes(), lineColor);
				GraphConstants.setLabelPosition(getAttributes(), new Point2D.Double(476.19047619047615, 25.0));
			} else {
				GraphConstants.setLineColor(getAttributes(), (Color.WHITE));
				if (dispZoneNumber > 0) {
					GraphConstants.setForeground(getAttributes(), lineColor);
					GraphConstants.setLabelPosition(getAttributes(), new Point2D.Double(1500.0, -60.0));
				}
			}
		}
	}

	/**
	 * The label foreground always takes the color; the line either takes the same color or turns
	 * white.
	 */
	public void setLabelColor(Color color, boolean lineColored) {
		if (lineColored) GraphConstants.setLineColor(getAttributes(), color);
		else GraphConstants.setLineColor(getAttributes(), (Color.WHITE));
		GraphConstants.setForeground(getAttributes(), color);
	} 


	/**
	 * An Integer user object is returned as is; otherwise the second space-separated token is
	 * parsed, e.g. "Zone 12" gives 12. Text with no space throws ArrayIndexOutOfBoundsException,
	 * and a non-numeric token throws NumberFormatException.
	 */
	public int getZoneNumber() {
		if (getUserObject() instanceof Integer) return (int)getUserObject();
		return Integer.parseInt(getUserObject().toString().split(" ")[1]);
	}
	
	/**
	 * Example: "Zone 7" has the "Zone " prefix stripped to give 7. Any other value is cast to
	 * Integer, and a non-Integer throws ClassCastException. The parsed number becomes pending and
	 * the edge is recolored without touching the user object. Only then is the raw value stored,
	 * so the label text keeps whatever form was passed in.
	 */
	@Override
	public void setUserObject(Object userObject) {
		int dispZoneNumber = UNASSIGNED_ZONE_NUMBER;
		if (userObject.toString().startsWith("Zone")) {
			dispZoneNumber = Integer.parseInt(userObject.toString().replaceFirst(ZoneEdge.zonePrefixString, ""));
		} else dispZoneNumber = (Integer)userObject;
		toChangeToZoneNumber = dispZoneNumber;
		updateLineColorAndLabelNumber(false);
		NetworkPanel.loggerForDraw.writeFine("new zone Number = " + dispZoneNumber);
		super.setUserObject(userObject);
	}
	
	/** set to yes if edited successfull */
	public synchronized boolean isChanged() {
		// Same test as isChangeToCommitToHardware: true whenever a pending zone number is set.
		if ( toChangeToZoneNumber != UNASSIGNED_ZONE_NUMBER) return true;
		return false;
	}

	/**
	 * Acts only in edit mode. The log shows the old pending number, which is then replaced by the
	 * number read from the current user object before color and label are refreshed. Outside edit
	 * mode nothing changes.
	 */
	public synchronized void setChanged(boolean changed) {
		if (Workspace.workspace.isInEditMode) {
			NetworkPanel.loggerForDraw.writeInfo("changed, toChangeToZoneNumber=" + toChangeToZoneNumber);
			toChangeToZoneNumber = this.getZoneNumber();
			updateLineColorAndLabelNumber(true);
		}
	}

	public String userObjectToString() {
		
		return userObject.toString();
	}
	public synchronized boolean isChangeToCommitToHardware() {
		if (toChangeToZoneNumber != UNASSIGNED_ZONE_NUMBER ) return true;
		return false;
	}
	
	public boolean isSaved() {
		if (savedZoneNumber != UNASSIGNED_ZONE_NUMBER) return true;
		return false;
	}
	public boolean isLive() {
		if (liveZoneNumber != UNASSIGNED_ZONE_NUMBER) return true;
		return false;
	}

	/**
	 * The two assigned flags give four exclusive states: live-only, saved-only, matched (both set)
	 * and unconfigured (neither set).
	 */
	public synchronized boolean isLiveOnly() {
		if (!isSaved() && isLive()) return true;
		return false;
	}

	public synchronized boolean isSavedOnly() {
		if (isSaved() && !isLive()) return true;
		return false;
	}

	public synchronized boolean isMatched() {
		if (isSaved() && isLive()) return true;
		return false;
	}
	
	/** neither saved nor live zone number assigned */ 
	private boolean isUnconfigured() {
		if (isSaved() || isLive()) return false;
		return true;
	}
	
	
	
	/**
	 * Example: saved=3, live=5 is a conflict; saved=3, live=0 is not; an edge missing either
	 * number is never a conflict.
	 */
	public boolean isConflict() {
		// live zone zero is not treated as a conflict
		if (isMatched() && savedZoneNumber != liveZoneNumber && liveZoneNumber != 0) return true;
		return false;
	}


	/**
	 * With no pending change: saved-only or matched with live 0 gives "Zone <saved>"; a conflict
	 * gives "Online = Z5, Offline = Z3"; matched or live gives "Zone <live>"; unconfigured falls
	 * through to "unknown". With a pending change the inherited text, which comes from the user
	 * object, gets "Zone " prepended if it lacks it, e.g. 7 gives "Zone 7".
	 */
	@Override
	public String toString() {
		if (!isChanged()) {
			if (isSavedOnly() || isMatched() && liveZoneNumber == 0) return zonePrefixString + savedZoneNumber;
			else if (isConflict()) {
				return "Online = Z" + liveZoneNumber + ", " + "Offline" + " = Z" + savedZoneNumber;
			} else if (isMatched() || isLive()) return zonePrefixString + liveZoneNumber;
		} else {
			String tempString = super.toString();
			if (!super.toString().startsWith("Zone")) tempString = "Zone " + super.toString();
			return tempString;
		}
		return "unknown";
	}

	public ArrayList<NodeGroupGraphCell> getAttachedNggcs() { return getAttachedNggcs(null); }

	/**
	 * Both ports must be set and have NodeGroupGraphCell parents, or a NullPointerException or
	 * ClassCastException follows. The source cell is added unless it is the filter cell. The
	 * target is added only when it differs from the source and from the filter, so a self loop
	 * yields one cell.
	 */
	public ArrayList<NodeGroupGraphCell> getAttachedNggcs(NodeGroupGraphCell toFilter) {
		ArrayList<NodeGroupGraphCell> res = new ArrayList<>();
		this.getZoneNumber();
		DefaultPort src = (DefaultPort)this.getSource();
		DefaultPort trg = (DefaultPort)this.getTarget();
		NodeGroupGraphCell srcNggc = (NodeGroupGraphCell)src.getParent();
		NodeGroupGraphCell trgNggc = (NodeGroupGraphCell)trg.getParent();
		if ((toFilter == null || srcNggc != toFilter) || (toFilter == null)) res.add(srcNggc);
		if (srcNggc != trgNggc && (toFilter == null || trgNggc != toFilter)) res.add(trgNggc);
		return res;
	}

	/** check if specific zone edge has different assigned numbers / conflict */ 
	public boolean isZoneEdgeDifferFromNggcLoopNr() {
		// Compares this edge's zone number with each end's group zone id, skipping unconfigured
		// ends. Example: edge 4, source zone 4 and an unconfigured target give false. Both ends
		// must be DiffuserNodeGroupGraphCells holding DiffuserNodeGroups, or a ClassCastException
		// is thrown.
		int curEdgeZoneNumber = this.getZoneNumber();
		DefaultPort src = (DefaultPort)this.getSource();
		DefaultPort trg = (DefaultPort)this.getTarget();
		DiffuserNodeGroupGraphCell srcNggc = (DiffuserNodeGroupGraphCell)src.getParent();
		DiffuserNodeGroupGraphCell trgNggc = (DiffuserNodeGroupGraphCell)trg.getParent();
		DiffuserNodeGroup srcDiv = (DiffuserNodeGroup)srcNggc.getUserObject();
		DiffuserNodeGroup trgDiv = (DiffuserNodeGroup)trgNggc.getUserObject();
		NetworkPanel.loggerForDraw.writeInfo(String.format("src ng live=%s, saved=%s", srcDiv.live, srcDiv.saved));
		NetworkPanel.loggerForDraw.writeInfo(String.format("trg ng live=%s, saved=%s", trgDiv.live, trgDiv.saved));
		final boolean isUnconfigured1 = srcDiv.isUnconfigured();
		final boolean isUnconfigured2 = trgDiv.isUnconfigured();
		String msg = String.format("edge zone nr=%s, src info=%s %s %s, trg info=%s %s %s", curEdgeZoneNumber, 
				srcDiv.getHostNodeSerial(), isUnconfigured1, srcDiv.getZoneId(), 
				trgDiv.getHostNodeSerial(), isUnconfigured2, trgDiv.getZoneId());
		NetworkPanel.loggerForDraw.writeInfo(msg);
		if ((!isUnconfigured1 && srcDiv.getZoneId() != curEdgeZoneNumber) || 
				(!isUnconfigured2 && trgDiv.getZoneId() != curEdgeZoneNumber)) {
			logger.writeSevere("curEdgeZoneNumber=" + curEdgeZoneNumber + 
					" src=" + srcNggc.getUniqueNodeString() + ";" + srcDiv.getZoneId() + 
					", trg=" + trgNggc.getUniqueNodeString() + ";" + trgDiv.getZoneId());
			return true;
		}
		return false;
	}

	/**
	 * Compares only the saved and live numbers; the pending number and the endpoints are ignored.
	 */
	public boolean equalsZoneNumbers(Object obj) {
		if (obj instanceof ZoneEdge) {
			ZoneEdge edge = (ZoneEdge)obj;
			if (edge.liveZoneNumber == liveZoneNumber && edge.savedZoneNumber == savedZoneNumber) return true;
		}
		return false;
	}
	
	/**
	 * Delegates to the inherited equality, which the contains checks in the zone walk rely on.
	 */
	@Override
	public boolean equals(Object obj) { return super.equals(obj); }
	
	/**
	 * Matches by reference against the cells returned by getAttachedNggcs.
	 */
	public boolean isAttachedTo(NodeGroupGraphCell nggc) {
		for (NodeGroupGraphCell tempNggc : getAttachedNggcs()) if (tempNggc == nggc) return true;
		return false;
	}

	public boolean isAttachedToConflictedNggc() {
		for (NodeGroupGraphCell nggc : getAttachedNggcs()) if (nggc.hasConflict()) return true;
		return false;
	}
	public boolean isAttachedToUnconfiguredNggc() {
		for (NodeGroupGraphCell nggc : getAttachedNggcs()) if (nggc.getGroupObject() != null && nggc.getGroupObject().isUnconfigured()) return true;
		return false;
	}
	
	public boolean isAttachedToOfflineOnlyNggc() {
		for (NodeGroupGraphCell nggc : getAttachedNggcs()) {
			if (nggc.getGroupObject() != null && nggc.getGroupObject().isSavedOnly()) return true;
		}
		return false;
	}
	
	public boolean isAttachedToMatchedNggc() {
		for (NodeGroupGraphCell nggc : getAttachedNggcs()) 
			if (nggc.getGroupObject() != null && nggc.getGroupObject().isMatched()) return true;
		return false;
	}
	
	/**
	 * Cells with a null group object do not count against the result, and a self loop checks its
	 * single cell.
	 */
	public boolean isAttachedToMatchedNggcOnBothSides() {
		for (NodeGroupGraphCell nggc : getAttachedNggcs()) {
			if (nggc.getGroupObject() != null && !nggc.getGroupObject().isMatched()) return false; 
		}
		return true;
	}
	
	/**
	 * Walks the whole connected zone, not just this edge's ends, and returns true at the first
	 * saved-only group.
	 */
	public boolean isAttachedToOfflineOnlyNggcsInZone() {
		ArrayList<NodeGroupGraphCell> nggcsInZone = getAllNggcsInZone();
		int offlineOnlyCount = 0;
		for (NodeGroupGraphCell nggc : nggcsInZone) {
			if (nggc.getGroupObject() != null && nggc.getGroupObject().isSavedOnly()) return true;
		}
		return false;
	}
	
	/**
	 * Assumes both ends are NodeGroupPorts; any other port type throws ClassCastException.
	 */
	public NodeGroupGraphCell getSourceNggc() { return ((NodeGroupPort)getSource()).getNggc(); }
	public NodeGroupGraphCell getTargetNggc() { return ((NodeGroupPort)getTarget()).getNggc(); }

	/** edge zone could == 0 and div match */
	public boolean isMatchedAndLiveZoneZero() {
		if (isMatched() && liveZoneNumber == 0) return true;
		return false;
	}
	/**
	 * Only the cells are returned; the edge list serves as the visited set and is discarded.
	 */
	public ArrayList<NodeGroupGraphCell> getAllNggcsInZone() {
		ArrayList<NodeGroupGraphCell> res = new ArrayList<>();
		getAllNggcsInZone(this, res, new ArrayList<ZoneEdge>());
		return res;
	}
	
	/**
	 * Every edge in a zone that holds a saved-only group is made non-editable, since the argument
	 * negates the same true test. Each edge's test walks the whole zone again, so cost grows with
	 * the square of the zone size.
	 */
	public void setAllLinksAttachedToAnOfflineOnlyNggcToNotEditable() {
		ArrayList<ZoneEdge> zoneEdges = getAllZoneEdgesInZone(); 
		logger.writeWarning(zoneEdges.size());
		for (ZoneEdge edge : zoneEdges) {
			if (edge.isAttachedToOfflineOnlyNggcsInZone()) LharGraphConstants.setEditable(edge, !edge.isAttachedToOfflineOnlyNggcsInZone());
		}
	}

	/**
	 * The result always starts with this edge, since the walk marks its starting edge first.
	 */
	public ArrayList<ZoneEdge> getAllZoneEdgesInZone() {
		ArrayList<NodeGroupGraphCell> nggcsInZonesValues = new ArrayList<>();
		ArrayList<ZoneEdge> res = new ArrayList<>();
		getAllNggcsInZone(this, nggcsInZonesValues, res);
		return res;
	}
	
	/** recursively collects the node group cells and zone edges connected to the given edge */ 
	public void getAllNggcsInZone(ZoneEdge zoneEdge, ArrayList<NodeGroupGraphCell> nggcsInZonesValues, ArrayList<ZoneEdge> zoneEdgesInZone) {
		// The visited edge list stops infinite recursion on cycles, and a cell is expanded only
		// the first time it is seen. Self loops are not followed from cells, so one enters the
		// list only as the starting edge.
		if (zoneEdgesInZone.contains(zoneEdge)) return;
		zoneEdgesInZone.add(zoneEdge);
		for (NodeGroupGraphCell<?> nggc : zoneEdge.getAttachedNggcs()) {
			if (!nggcsInZonesValues.contains(nggc)) {
				nggcsInZonesValues.add(nggc);
				for (ZoneEdge tempZoneEdge : nggc.getAttachedEdgesThatIsNotSelfLoops()) {
					getAllNggcsInZone(tempZoneEdge, nggcsInZonesValues, zoneEdgesInZone);
				}
			}
		}
	}

	public String toUniqueName() {
		return "src=" + getSourceNggc().getUniqueNodeString() + ", trg=" + getTargetNggc().getUniqueNodeString();
	}

	/**
	 * The second name stays empty for a self loop, which has only one attached cell.
	 */
	public String getInfo() {
		ArrayList<NodeGroupGraphCell> attachedNggcs = getAttachedNggcs();
		String nggcInfo1 = attachedNggcs.get(0).getUniqueNodeString(); 
		String nggcInfo2 = ""; 
		if (attachedNggcs.size() > 1) nggcInfo2 = attachedNggcs.get(1).getUniqueNodeString(); 
		return String.format("saved=%s, live=%s, toChangeTo=%s, between %s and %s", 
				savedZoneNumber, liveZoneNumber, toChangeToZoneNumber, nggcInfo1, nggcInfo2);
	}
	
	/**
	 * Returns true when any attached DiffuserNodeGroup is a master; other group types are skipped,
	 * and matched state is not tested.
	 */
	public boolean isAttachedToMatchedMaster() {
		for (NodeGroupGraphCell nggc : getAttachedNggcs()) {
			NodeGroupBase del = nggc.getGroupObject();
			if (!(del instanceof DiffuserNodeGroup)) continue;
			if (del.isMaster()) return true;
		}
		return false;
	}
}
