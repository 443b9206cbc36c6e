/*
 * Mutable holder of three public upgrade flags, each starting false.
 */
package za.co.tellalix.mlm.app.dialogs.firmwareUpgrade;

public class McuInfo {
	public boolean upgradeMcu = false;
	/**
	 * Boxed, so unlike the other flags this may hold null.
	 */
	public Boolean isUrgentlyInNeedOfUpdate = false;
	public boolean isVersion6point20 = false;
}
