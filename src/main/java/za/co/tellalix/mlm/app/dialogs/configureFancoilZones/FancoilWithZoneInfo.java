/*
 * Pairs a fan-coil zone with its first fan-coil node and an editable copy of that node's
 * linked-zone flags. It also turns those flags into the diffuser zones they link on the fan coil's
 * channel.
 */
package za.co.tellalix.mlm.app.dialogs.configureFancoilZones;

import java.util.ArrayList;

import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.bacs.net.mlm.FanCoilNode;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.bacs.net.mlm.Zone;

public class FancoilWithZoneInfo {
	public FanCoilNode fancoilNode;
	public Zone zone;
	public ArrayList<Boolean> linkedZones = null;

	public MasterController masterController;
			
	public FancoilWithZoneInfo(MasterController mc, Zone zone) {
		this.masterController = mc;
		this.fancoilNode = (FanCoilNode)zone.getAllNodesOfType(NodeType.NodeTypes.FanCoil).get(0);
		this.zone = zone;
		ArrayList<Boolean> fnLinkedZones = this.fancoilNode.getLinkedZones();
		// A fresh list of copied values, so the dialog's edits leave the list the node returned
		// untouched.
		this.linkedZones = new ArrayList<Boolean>();
		for (Boolean b : fnLinkedZones) {
			this.linkedZones.add(b.booleanValue());
		}
		int i = 5;
	}
		
	public ArrayList<DiffuserWithZoneInfo> getLinkedDiffuserWithZoneInfos() {
		
		// Computed anew from the current flags on each call; null entries and zones whose host is
		// not a diffuser are dropped.
		ArrayList<Zone> result = 
				masterController.getFancoilLinkedZones(this.linkedZones, this.getChannelNumber());
		
		ArrayList<DiffuserWithZoneInfo> linkedDiffusers = new ArrayList<DiffuserWithZoneInfo>();
		for (Zone zone : result) {
			if (zone != null && zone.gextMasterHostNode() instanceof DiffuserNode) {
				linkedDiffusers.add(new DiffuserWithZoneInfo(this.masterController, zone));
			}
		}		
		
		return linkedDiffusers;
	}
	
	public int getChannelNumber() {
		return this.fancoilNode.getChannelNumber(); 
	}
	
	@Override
	public String toString() {		
		return String.format("%s - Zone %s (%s)", this.fancoilNode.getSerialNumber(), this.zone.getZoneId(), this.fancoilNode.getFullDeviceName());
	}
}
