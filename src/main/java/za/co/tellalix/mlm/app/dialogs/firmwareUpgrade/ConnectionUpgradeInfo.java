/*
 * Holds the upgrade plan for one device connection: whether its MCU needs new firmware and, for
 * each node type and frequency, which channels do. The query methods walk the nested
 * typesChannelsToUpgrade map, and hasNodesToUpdate hands each type and frequency pair to
 * hasNodesOfTypeToUpdate. The string methods turn the same data into labels for display.
 */
package za.co.tellalix.mlm.app.dialogs.firmwareUpgrade;

import java.util.HashMap;
import java.util.Set;

import za.co.tellalix.bacs.net.mlm.DeviceAddress;
import za.co.tellalix.bacs.net.mlm.NodeType;

public class ConnectionUpgradeInfo {
	public DeviceAddress deviceAddress = null;
	public boolean syncable = false;
	public McuInfo mcuInfo = new McuInfo();

	/**
	 * The outer key is a node type code and the inner key is a frequency code; each TypeInfo
	 * carries per-channel upgrade flags and firmware versions.
	 */
	public HashMap<Integer, HashMap<Integer, TypeInfo>> typesChannelsToUpgrade = new HashMap<>(); // Map of node types.

	public ConnectionUpgradeInfo() {

	}

	/**
	 * The maps are kept by reference, and syncable is unboxed, so a null Boolean throws
	 * NullPointerException.
	 */
	public ConnectionUpgradeInfo(Boolean syncable, DeviceAddress addr, McuInfo mcuInfo, HashMap<Integer, HashMap<Integer, TypeInfo>> typesChannelsToUpgrade) {
		this.syncable = syncable;
		this.deviceAddress = addr;
		this.mcuInfo = mcuInfo;
		this.typesChannelsToUpgrade = typesChannelsToUpgrade;
	}

	public ConnectionUpgradeInfo(Boolean syncable, DeviceAddress addr) {
		this.syncable = syncable;
		this.deviceAddress = addr;
	}

	public boolean hasMcuToUpdate() {
		return mcuInfo.upgradeMcu;
	}

	// Returns true if any channel of the given node type on the given frequency needs upgrading.
	public boolean hasNodesOfTypeToUpdate(int nodeTypeCode, int frequencyCode) {
		HashMap<Integer, TypeInfo> freqTypeInfo = typesChannelsToUpgrade.get(nodeTypeCode);
		if (freqTypeInfo == null) {
			return false;
		}
		if (freqTypeInfo.containsKey(frequencyCode)) {
			Boolean[] chansToUpgrade = freqTypeInfo.get(frequencyCode).channelsToUpgrade;

			// Only the first four channel flags are read, so the array needs at least four
			// entries; for example, {false, true, false, false} gives true.
			boolean hasUpdatableNode = chansToUpgrade[0] == true || chansToUpgrade[1] == true || chansToUpgrade[2] == true || chansToUpgrade[3] == true;
			return hasUpdatableNode;
		}
		return false;
	}

	// Returns true if the MCU or any node needs upgrading.
	public boolean hasAnythingToUpdate() {
		return hasMcuToUpdate() || hasNodesToUpdate();
	}

	/**
	 * Loops through all the types on all frequencies to see if any of the channels of
	 * the nodes of any type need upgrading.
	 */
	public boolean hasNodesToUpdate() {
		// Returns at the first type and frequency pair whose channels need upgrading; an empty map
		// gives false.
		Set<Integer> nodeTypeSet = typesChannelsToUpgrade.keySet();

		for (Integer nodeType : nodeTypeSet) {
			HashMap<Integer, TypeInfo> freqTypeInfo = typesChannelsToUpgrade.get(nodeType);
			Set<Integer> freqTypeSet = freqTypeInfo.keySet();
			for (Integer freq : freqTypeSet) {
				TypeInfo typeInfo = freqTypeInfo.get(nodeType);
				if (hasNodesOfTypeToUpdate(nodeType, freq)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Builds a 1-based list of the flagged channels: {true, false, true, false} becomes "[1, 3]",
	 * and all false becomes "[Up to date]". Arrays whose length is not one need at least four
	 * entries.
	 */
	public static String getChannelUpdateStr(Boolean[] updateChannels) {
		StringBuilder finalstr = new StringBuilder("");
		int writeCount = 0;
		// A one-channel array is checked on its own so the four-entry test is not applied to it;
		// {true} gives "[1]".
		if (updateChannels.length == 1) {
			if (updateChannels[0] == false) {
				return "[Up to date]";
			}
		} else if (updateChannels[0] == false && updateChannels[1] == false && updateChannels[2] == false && updateChannels[3] == false) {
			return "[Up to date]";
		}
		for (int i = 0; i < updateChannels.length; i++) {
			if (updateChannels[i]) {
				if (writeCount > 0) {
					finalstr.append(", ");
				}
				finalstr.append(i + 1);
				writeCount++;
			}
		}

		return "[" + finalstr.toString() + "]";
	}

	public String getHardwareToUpdateString() {
		String result = "";
		if (hasMcuToUpdate()) {
			result += "MCU, ";
		}

		Set<Integer> nodeTypeSet = typesChannelsToUpgrade.keySet();

		for (Integer nodeType : nodeTypeSet) {
			String typeCodeString = NodeType.getTypeCodeString(nodeType);
			try {
				HashMap<Integer, TypeInfo> freqTypeInfo = typesChannelsToUpgrade.get(nodeType);
				// Only one TypeInfo per type is shown: the first one the frequency map's iteration
				// yields.
				TypeInfo typeInfo = (TypeInfo) freqTypeInfo.values().toArray()[0];
				String fwVersionCurrent = typeInfo.fwVersionCurrent;
				String fwVersionRequired = typeInfo.fwVersionRequired;
				result += String.format("%s current=v%s required=v%s, ", typeCodeString, fwVersionCurrent, fwVersionRequired);
			} catch (Exception ex) {
				result += typeCodeString + ", ";
				ex.printStackTrace();
			}
		}
		// Drops the trailing ", " left by the last entry, so "MCU, " becomes "MCU".
		result = result.substring(0, result.length() - 2);

		return result;
	}

	/**
	 * Unlike the channel checks, this reads the isUrgentlyInNeedOfUpdate flag of every TypeInfo on
	 * any frequency.
	 */
	public boolean containsNodeTypeNeedingUrgentUpdate() {
		Set<Integer> nodeTypeSet = typesChannelsToUpgrade.keySet();

		for (Integer nodeType : nodeTypeSet) {
			HashMap<Integer, TypeInfo> freqTypeInfo = typesChannelsToUpgrade.get(nodeType);

			Set<Integer> freqTypeSet = freqTypeInfo.keySet();
			for (Integer freq : freqTypeSet) {
				TypeInfo typeInfo = freqTypeInfo.get(freq);
				if (typeInfo.isUrgentlyInNeedOfUpdate) {
					return true;
				}
			}

		}
		return false;
	}
}
