/*
 * Flattens zones into a serializable list holding one entry per non-null node group of each loop
 * numbered 1 or higher, storing a 0-based channel and the node's loop number, so callers can later
 * look up a zone by channel and loop.
 */
package za.co.tellalix.bacs.net.serializable;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

import za.co.tellalix.bacs.net.mlm.DiffuserNodeGroup;
import za.co.tellalix.bacs.net.mlm.Loop;
import za.co.tellalix.bacs.net.mlm.Zone;

public class ZoneTableSerialized implements Serializable {

	private static final long serialVersionUID = -5200661119725165646L;
	
	private Vector<ZoneSerialized> zoneTable = new Vector<ZoneSerialized>();

	public Vector<ZoneSerialized> getZoneTable() {
		return zoneTable;
	}

	public void setZoneTable(Iterator<Zone> zoneTable) {
		// Clearing first makes each call replace the table rather than append to it.
		this.zoneTable.clear();
		while (zoneTable.hasNext()) {
			Zone zn = zoneTable.next();
			for (Loop lp : zn.getLoops()) {
				int chset = lp.getLoopNumber() - 1; // 0 based for this
				// Loop number 0 or below yields a negative channel, so that loop is skipped.
				if (chset >= 0) {
					for (int i = 0; i < lp.getNumGroups(); i++) {
						DiffuserNodeGroup ng = lp.getNodeGroupByArrayIndex(i);
						if (ng != null) {
							int lpset = ng.gextDiffuserNode().getLoopNo();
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
	 * Scans in insertion order and returns the first zone whose loop for channel ch equals lp, or
	 * -1 when none match.
	 */
	public int getZone(int ch, int lp) {
		int retzn = -1;
		for (ZoneSerialized zn : this.zoneTable) {
			int lpchk = zn.getLoop(ch);
			if (lpchk == lp) {
				retzn = zn.getZone();
				break;
			}
		}
		return retzn;
	}
	
}
