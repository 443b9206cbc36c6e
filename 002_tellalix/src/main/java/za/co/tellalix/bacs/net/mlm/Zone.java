/*
 * Groups loops under a zone number and searches them for diffuser node groups, temperature nodes
 * and diffuser serials, returning the first match in loop-then-group order. Most instance methods
 * that touch the loop vector are synchronized on the zone, but the temperature node, type and
 * serial searches are not, and getLoops hands out the live vector. Static helpers map zone numbers
 * to channel and loop pairs at 15 loops per channel, so zone = channel × 15 + loop.
 */
package za.co.tellalix.bacs.net.mlm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.bind.annotation.XmlElement;

import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.r;

/**
 * Groups a set of loops under a zone number.
 * 
 * Loops can be added and removed using the addLoop and removeNodeLoop methods
 */
public class Zone {

	private static LharLogger logger = new LharLogger(Zone.class);
	
	/**
	 * Reports which ends of a link isDifLinkInZone located.
	 */
	public enum FoundIndicator {NotFound, FoundSource, FoundSink, FoundBoth};

	/**
	 * Stays at -1 until a zone number is set.
	 */
	private int zoneId = -1;

	@XmlElement(required = true)
	private Vector<Loop> loops;
	
	/**
	 * Leaves loops null; the public constructors chain through it and then create the vector.
	 */
	private Zone() {
	}

	public Zone(int pZoneId) {
		this();
		this.setZoneId(pZoneId);
		loops = new Vector<Loop>();
	}

	public Zone(int pZoneId, Collection<Loop> pLoops) {
		this(pZoneId);
		// addAll skips the duplicate check in addLoop, so repeated loops in pLoops are kept.
		loops.addAll(pLoops);
	}

	public synchronized void setZoneId(int pZoneId) {
		this.zoneId = pZoneId;
	}

	public synchronized int getZoneId() {
		return zoneId;
	}

	/**
	 * AddLoop to the network loop group. Loops are only added once
	 * 
	 * @param pLoop
	 */
	public synchronized void addLoop(Loop pLoop) {

		// Loop equality decides what counts as already present.
		if (!loops.contains(pLoop)) {
			loops.add(pLoop);
		}
	}

	public synchronized void removeNodeLoop(Loop pLoop) {

		if (loops.contains(pLoop)) {
			loops.remove(pLoop);
		}
	}

	@Override
	public synchronized String toString() {
		String text = "";
		for (Loop curLoop : loops) {
			text += curLoop.toString() + " ";
		}
		return "Zone " + zoneId + "[" + text + "]";
	}

	public static String toString(int zoneId) {
		return "Zone " + zoneId;
	}

	public synchronized Vector<Loop> getLoops() {
		return loops;
	}

	public synchronized boolean ngInZoneLoop(DiffuserNodeGroup ng) {
		boolean found = false;
		// Loop numbers are one-based while channels are zero-based, so channel 0 matches loop 1.
		int loopId = ng.getChannel() + 1;
		for (int i = 0; i < loops.size(); i++) {
			Loop loop = loops.get(i);
			if (loop.getLoopNumber() == loopId) {
				for (int j = 0; j < loop.getNumGroups(); j++) {
					DiffuserNodeGroup testNg = loop.getNodeGroupByArrayIndex(j);
					// Groups are matched by their diffuser's serial number. Null groups are
					// skipped, and the scan carries on after a match.
					if (testNg != null && testNg.gextDiffuserNode().getSerialNumber()
							.equals(ng.gextDiffuserNode().getSerialNumber())) {
						found = true;
					}
				}
			}
		}
		return found;
	}

	public String getFullName() {
		return toString(this.getZoneId());
	}

	public synchronized int getLoopOnCh(int ch) {

		int loopNo = -1;
		for (int i = 0; i < loops.size(); i++) {
			Loop loop = loops.get(i);
			if (loop.getLoopNumber() == ch + 1 && loops.get(i).getNumGroups() > 0) {
				// Returns the loop number stored on the first group's diffuser, not the loop's own
				// number. The result stays -1 when no loop for ch + 1 has any groups.
				loopNo = loops.get(i).getNodeGroupByArrayIndex(0).gextDiffuserNode().getLoopNo();
				break;
			}

		}

		return loopNo;
	}

	/**
	 * Check if both the source and the target diffuser of a link exist within
	 * the zone. It does not check if the link exists between the source and
	 * target
	 * 
	 * @param linkDifSrcSerial
	 *            Source Diffuser Node
	 * @param linkTrgDifSerial
	 *            Target Diffuser Node
	 * @param foundIndicator
	 *            Receives which of the two were found
	 * @return True if both exist in this zone
	 */
	public synchronized boolean isDifLinkInZone(String linkDifSrcSerial,
			String linkTrgDifSerial, r<FoundIndicator> foundIndicator) {
		
		boolean foundSource = false;
		boolean foundTarget = false;
		
			// Flags accumulate across loops, so a source in one loop and a target in another still
			// count as both found. If only one end turns up, the indicator holds whichever was set
			// last; if neither does, it is left as it was.
			for(Loop curloop : loops){
				DiffuserNodeGroup curSrcNg = curloop.getNodeGroupFromDiffuserSerial(linkDifSrcSerial);
				if (curSrcNg != null){
					foundSource = true;
					foundIndicator.s(FoundIndicator.FoundSource);
				}
				

				DiffuserNodeGroup curTrgNg = curloop.getNodeGroupFromDiffuserSerial(linkTrgDifSerial);
				if (curTrgNg != null){
					foundTarget = true;
					foundIndicator.s(FoundIndicator.FoundSink);
				}
				
				if (foundSource==true && foundTarget==true ){
					foundIndicator.s(FoundIndicator.FoundBoth);
					return true;
				}
			}
		return false;
	}

	/**
	 * Calculate the channel number from the zone number
	 * 
	 * @param zoneNumber
	 * @return
	 */
	public static int getChannelNumber(int zoneNumber) {
		// Integer division already floors non-negative values: zones 1 to 15 give 0, and 16 to 30
		// give 1.
		int channelNo = (int) Math.floor((zoneNumber - 1) / 15);
		return channelNo;
	}

	public static boolean isZoneNumberValidForChannel(int zoneNumber,
			int channelNumber) {
		// Example: zone 17 gives loop 2. Channel 1 rebuilds 17 and passes, while channel 0 builds
		// 2 and fails.
		int loopNumber = getLoopNumber(zoneNumber);
		int newZone = getZoneNumberFromChAndLoop(channelNumber, loopNumber);
		if (newZone == zoneNumber) {
			return true;
		} else {
			return false;
		}
	}

	public static int getLoopNumber(int zoneNumber) {
		int loop = zoneNumber % 15;

		// The remainder is 0 at multiples of 15, so these four zones are mapped to loop 15. Zone
		// 15 gives 0 and then 15, zone 16 gives 1, and other multiples such as 75 stay at 0.
		if (zoneNumber == 15 || zoneNumber == 30 || zoneNumber == 45
				|| zoneNumber == 60) {
			loop = 15;
		}
		return loop;
	}

	public static int getZoneNumberFromChAndLoop(int ch, int loop) {
		int zoneNumber = ch * 15 + loop;
		return zoneNumber;
	}

	public static String zonesToString(CopyOnWriteArrayList<Zone> zones) {

		String text = "";
		for (Zone curZone : zones) {
			text += curZone.toString() + "\r\n";
		}
		return text;
	}

	/**
	 * Returns the first master temperature node in loop-then-group order, or null when no group
	 * has one.
	 */
	public TempNode gextMasterTempNode() {
		
		TempNode tempNode;
		
		for(Loop curloop : loops){
			Vector<DiffuserNodeGroup> nodeGroups = curloop.getNodeGroups();
			for(DiffuserNodeGroup nodeGroup : nodeGroups){
				tempNode = nodeGroup.gextMasterTempNode();
				if (tempNode != null){
					return tempNode;
				}
			}
		}
		return null;
		
	}

	/**
	 * Runs the same scan as gextMasterTempNode but asks each group for its other temperature node.
	 */
	public TempNode gextOtherTempNodeIfGroupHasMaster() {
		
		TempNode tempNode;
		for(Loop curloop : loops){
			Vector<DiffuserNodeGroup> nodeGroups = curloop.getNodeGroups();
			for(DiffuserNodeGroup nodeGroup : nodeGroups){
				tempNode = nodeGroup.gextOtherTempNodeIfGroupHasMaster();
				if (tempNode != null){
					return tempNode;
				}
			}
		}
		return null;
	}

	public DiffuserNode gextMasterDiffuserNode() {
		
		TempNode tempNode;
		for(Loop curloop : loops){
			Vector<DiffuserNodeGroup> nodeGroups = curloop.getNodeGroups();
			for(DiffuserNodeGroup nodeGroup : nodeGroups){
				// Picks the group by its master temperature node, then returns that group's
				// diffuser node instead.
				tempNode = nodeGroup.gextMasterTempNode();
				if (tempNode != null){
					return nodeGroup.gextDiffuserNode();
				}
			}
		}
		return null;
	}

	public ArrayList<Node> getAllNodesOfType(int nt) {
		ArrayList<Node> diffNodes = new ArrayList<Node>();
		DiffuserNode curDifNode;
		
		for(Loop curloop : loops){
			Vector<DiffuserNodeGroup> nodeGroups = curloop.getNodeGroups();
			for(DiffuserNodeGroup nodeGroup : nodeGroups){
				curDifNode = nodeGroup.gextDiffuserNode();
				
				// Only each group's diffuser node is tested, so the list holds diffuser nodes only
				// and is empty when none match.
				if (curDifNode.getTypeCode() == nt){
					diffNodes.add(curDifNode);
				}
			}
		}

		return diffNodes;
	}

	public boolean isDiffuserInZone(String diffuserSerial) {
		for(Loop curloop : loops){
			Vector<DiffuserNodeGroup> nodeGroups = curloop.getNodeGroups();
			for(DiffuserNodeGroup nodeGroup : nodeGroups){
				// Matching is left to each group's contains check, given the serial and 10; the
				// method returns true at the first group that accepts it.
				if (nodeGroup.contains(diffuserSerial, 10)){
					return true;
				}
			}
		}
		return false;
	}
}
