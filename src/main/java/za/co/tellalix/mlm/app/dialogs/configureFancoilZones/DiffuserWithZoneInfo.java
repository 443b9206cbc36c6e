/*
 * Wraps a zone whose master host node is a diffuser and labels it for the dialog's lists. It also
 * works out which diffuser zones are free for a fan coil by turning every fan coil's linked
 * diffusers into loop flags for the master controller.
 */
package za.co.tellalix.mlm.app.dialogs.configureFancoilZones;

import java.util.ArrayList;

import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Zone;

/**
 * Class to encapsulate diffuser, its zone and master controller
 *
 */
public class DiffuserWithZoneInfo {
	public DiffuserNode diffuserNode;	
	public Zone zone;
	
	private MasterController masterController;
	
	public DiffuserWithZoneInfo(MasterController mc, Zone zone) {
		this.masterController = mc;
		// The cast expects the zone's host node to be a DiffuserNode; both callers in this package
		// check this with instanceof before constructing.
		this.diffuserNode = (DiffuserNode) zone.gextMasterHostNode();
		
		this.zone = zone;
	}
	
	@Override
	public String toString() {		
		String name = this.diffuserNode.getFullDeviceName();
		// An empty device name is shown as No Name.
		return String.format("%s - Zone %s (%s)", this.diffuserNode.getSerialNumber(), this.zone.getZoneId(), 
				name.equals("") ? "No Name" : name);
	}
	
	/**
	 * Get the diffuser zones on the fan coil's channel that are still available,
	 * given the diffusers already linked by all fan coils.
	 */
	public static ArrayList<DiffuserWithZoneInfo> getAvailableDiffuserWithZonesInfos(FancoilWithZoneInfo fc, 
			ArrayList<FancoilWithZoneInfo> allFcWithZonesInfo) {
		
		ArrayList<DiffuserWithZoneInfo> result = new ArrayList<DiffuserWithZoneInfo>();
		
		// One flag list per fan coil, in the order given, goes to the master controller together
		// with the selected fan coil's channel, and it returns the candidate zones.
		int d = fc.fancoilNode.getChannelNumber();
		ArrayList<ArrayList<Boolean>> tempThing = new ArrayList<ArrayList<Boolean>>();
		for (FancoilWithZoneInfo fcWi : allFcWithZonesInfo) {
			tempThing.add(DiffuserWithZoneInfo.DiffuserWithZoneInfoToBooleanArray(fcWi.getLinkedDiffuserWithZoneInfos()));
		}
		ArrayList<Zone> availableDiffuserZones = fc.masterController.getDiffuserZonesOnChannel(d, tempThing);
		
		for (Zone z : availableDiffuserZones) {			
			// Zones whose host is not a diffuser are skipped.
			if (z.gextMasterHostNode() instanceof DiffuserNode) {				
				DiffuserWithZoneInfo diff = new DiffuserWithZoneInfo(fc.masterController, z);
				result.add(diff);
			}
		}	
		return result;
	}
	
	public int getChannelNumber() {
		return this.diffuserNode.getChannelNumber(); 
	}
	
	/**
	 * Converts linked diffusers into 15 loop flags, set for each diffuser's loop.
	 */
	private static ArrayList<Boolean> DiffuserWithZoneInfoToBooleanArray(ArrayList<DiffuserWithZoneInfo> d) {
		ArrayList<Boolean> result = new ArrayList<Boolean>();
		for (int i = 0; i < 15; i ++) {
			result.add(false);
		}
		for (DiffuserWithZoneInfo ld : d) {
			// Zone.getLoopNumber minus one indexes the list, so it must give a value from 1 to 15.
			// For example, loop 4 sets index 3.
			int zone = Zone.getLoopNumber(ld.zone.getZoneId()) - 1;
			result.set(zone, true);
		}
		
		return result;
	}
}
