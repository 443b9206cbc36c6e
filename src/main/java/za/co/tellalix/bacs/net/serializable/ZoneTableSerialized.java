/*
 * Flattens zones into a list of ZoneSerialized entries and looks up a zone id by channel and loop.
 */
package za.co.tellalix.bacs.net.serializable;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

import za.co.tellalix.bacs.net.mlm.Loop;
import za.co.tellalix.bacs.net.mlm.NodeGroupBase;
import za.co.tellalix.bacs.net.mlm.Zone;

public class ZoneTableSerialized implements Serializable {

	private static final long serialVersionUID = -5200661119725165646L;

	private Vector<ZoneSerialized> zoneTable = new Vector<ZoneSerialized>();
	
	public Vector<ZoneSerialized> getZoneTable() {
		return zoneTable;
	}
	
	/**
	 * Clears the table and then fully consumes the iterator. It adds one entry for each non-null
	 * node group of each loop, and each entry sets only one channel.
	 */
	public void setZoneTable(Iterator<Zone> zoneTable) {
		this.zoneTable.clear();
		while (zoneTable.hasNext()) {
			Zone zn = zoneTable.next();
			for (Loop lp : zn.getLoops()) {
				// Loop numbers are 1-based. Loop number 2 becomes channel index 1, and a number of
				// 0 or less gives a negative index, so that loop is skipped.
				int chset = lp.getLoopNumber() - 1;
				if (chset >= 0) {
					for (int i = 0;i < lp.getNumGroups(); i++) {
						NodeGroupBase ng = lp.getNodeGroupByArrayIndex(i);
						if (ng != null) {
							int lpset = ng.gextHostNode().getLoopNo();
							ZoneSerialized zns = new ZoneSerialized(zn.getZoneId());
							zns.setChLp(chset, lpset);
							this.zoneTable.add(zns);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns the zone of the first entry whose loop at channel ch equals lp, or -1 if none
	 * matches. Because unset channels hold 0, lp 0 matches the first entry whose channel ch was
	 * never set.
	 */
	public int getZone(int ch,int lp) {
		int retzn = -1;
		for (ZoneSerialized zn : zoneTable) {
			int lpchk = zn.getLoop(ch);
			if (lpchk == lp) {
				retzn = zn.getZone();
				break;
			}
		}
		return retzn;
	}
}
