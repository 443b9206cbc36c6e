/*
 * Holds firmware update details for a node type: which channels to upgrade, whether an update is
 * urgent, and the required and current firmware versions.
 */
package za.co.tellalix.mlm.app.dialogs.firmwareUpgrade;

import za.co.tellalix.bacs.net.mlm.MasterController;

public class TypeInfo {
	/**
	 * Sized by MAX_CHANNEL_COUNT, but the constructors set only the first four entries to false;
	 * any later entries stay null.
	 */
	public Boolean[] channelsToUpgrade = new Boolean[MasterController.MAX_CHANNEL_COUNT];
	public Boolean isUrgentlyInNeedOfUpdate = false;
	public String fwVersionRequired = "";
	public String fwVersionCurrent = "";
	
	public TypeInfo () {
		channelsToUpgrade[0] = false;
		channelsToUpgrade[1] = false;
		channelsToUpgrade[2] = false;
		channelsToUpgrade[3] = false;
	}
	public TypeInfo (boolean isUrgentlyInNeedOfUpdate,String fwVersionCurrent,String fwVersionRequired) {
		channelsToUpgrade[0] = false;
		channelsToUpgrade[1] = false;
		channelsToUpgrade[2] = false;
		channelsToUpgrade[3] = false;
		this.isUrgentlyInNeedOfUpdate = isUrgentlyInNeedOfUpdate;
		this.fwVersionRequired = fwVersionRequired;
		this.fwVersionCurrent = fwVersionCurrent;
	}
	@Override
	public String toString() {
		// Prints only the first four channel flags and the urgency, not the versions.
		return String.format("channelsToUpgrad=%s-%s-%s-%s, isUrgentlyInNeedOfUpdate=%s",
				channelsToUpgrade[0],channelsToUpgrade[1],channelsToUpgrade[2],channelsToUpgrade[3],isUrgentlyInNeedOfUpdate);
	}

}
