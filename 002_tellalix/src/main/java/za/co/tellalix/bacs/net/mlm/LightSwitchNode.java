/*
 * Models a light switch node created with type code 11. It reads configuration from its SDO list
 * by index and live switch and occupancy state from a cached LightSwitchPdo3. update merges
 * incoming data into that cache and fires a change event only when the data differs, and startSave
 * sends a write of a new loop number. The on/off checks use the PDO cache, while the manual and
 * delay mode checks read the SDO setup values.
 */
package za.co.tellalix.bacs.net.mlm;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

import za.co.tellalix.bacs.net.data.DataObject;
import za.co.tellalix.bacs.net.data.DataObjectState;
import za.co.tellalix.bacs.net.data.LightSwitchPdo3;
import za.co.tellalix.bacs.net.data.Pdo;
import za.co.tellalix.bacs.net.data.Sdo;
import za.co.tellalix.bacs.net.data.SdoRequest;
import za.co.tellalix.bacs.net.enums.NetworkRequestType;
import za.co.tellalix.bacs.net.message.AddrType;
import za.co.tellalix.bacs.net.serializable.NetworkCompareMessage;

public class LightSwitchNode extends Node {
	@XmlElement (required = true)  
	private LightSwitchPdo3 lightSwitchPdo3;

	@SuppressWarnings("unused")
	private LightSwitchNode() {
	}

	public LightSwitchNode(int channelNo, int id, int[] data) {
		super(channelNo, 11, id, data);
		lightSwitchPdo3 = new LightSwitchPdo3(getSdoList());
	}

	public int[] getSdosToQ() {
		int[] array = new int[] { 1, 2, 3, 4, 8, 9, 14, 15};
		return array;
	}

	public int toInt(boolean b) {
		if (b) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Any non-zero value, including a negative one, maps to true.
	 */
	public boolean toBooleanPrimitve(int i) {
		if (i != 0) {
			return true;
		} else {
			return false;
		}
	}

	public int getOccupancyCount() {
		return lightSwitchPdo3.getOccupancyCount();
	}
	
	public int getOccSensitivity() {
		return getSdoList().getSdoByIndex(26).getFieldValueAtIndex(1);
	}

	public int getOccLedOnTime() {
		return getSdoList().getSdoByIndex(27).getFieldValueAtIndex(1);
	}

	public double getPressure() {
		return getSdoList().getSdoByIndex(30).getFieldValueAtIndex(2);
	}

	public int getOccupancyPresent() {
		return getSdoList().getSdoByIndex(25).getFieldValueAtIndex(1);
	}

	public String getFullDeviceName() {		// Use the trimmed device name on this node
		String diveName = super.getDeviceName();
		String tmpaddr = diveName.trim();
		return tmpaddr; 
	}

	/**
	 * The base class handles data first; only when it did not does this method look further. Any
	 * Pdo updates the loop number. A LightSwitchPdo3 is compared with the cache before copying,
	 * because copying first would make them always equal and the change event would never fire. A
	 * LightSwitchPdo3 handled here makes the result true.
	 */
	public synchronized boolean update(DataObject data, DataObjectState dataObjectState) {
		boolean ret = super.update(data, dataObjectState);
		
		if (!ret) {
			if (data instanceof Pdo) {
				Pdo curPdo = (Pdo)data;
				setLoopNo(curPdo.getLoopNo());
			}
			if (data instanceof LightSwitchPdo3)  {
				boolean hasNewValue = !lightSwitchPdo3.equals(data);
				if (hasNewValue) {
					fireNodeUpdateDataObjectChanged(data, -1);
				}
				lightSwitchPdo3.copyFieldValues(data);
				ret = true;
			}
		}

		return ret;
	}
	
	
	/**
	 * An inactive node sends nothing. Otherwise field 1 of SDO index 5 is set to the new loop
	 * number and sent as a single-address write request.
	 */
	public void startSave(int newLoopNumber) {
		logger.writeInfo();
		if (isActive()) {
			Sdo sdo = getSdoList().getSdoByIndex(5);
			 sdo.setFieldValueAtIndex(1, newLoopNumber);
			SdoRequest sdoR = new SdoRequest(sdo, true, true);
			fireNodeRequestChange(NetworkRequestType.Write, AddrType.Single, sdoR);
		}
	}

	public boolean isTypeValid() {
		return false;
	}

	public List<NetworkCompareMessage> generateCompareListForVerify(Node savedNode) {
		List<NetworkCompareMessage> generateCompareListForVerify = super.generateCompareListForVerify(savedNode);
		return generateCompareListForVerify;
	}

	public int getSwitchASetup() {
		return getSdoList().getSdoByIndex(14).getFieldValueAtIndex(1);
	}

	public int getSwitchBSetup() {
		return getSdoList().getSdoByIndex(15).getFieldValueAtIndex(1);
	}
	
	/**
	 * Status 0 or 1 reads as off and 2 or more as on; for example, 3 gives true. isSwitchBOn
	 * applies the same threshold.
	 */
	public boolean isSwitchAOn() {
		int aStatus = lightSwitchPdo3.getSwitchASetup();
		if (aStatus < 2) {
			return false;
		} else {
			return true;
		}
	}

	public boolean isSwitchBOn() {
		int bStatus = lightSwitchPdo3.getSwitchBSetup();
		if (bStatus < 2) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The setup value at SDO index 14 selects one mode: 1, 2, 3 and 4 match the four A checks, and
	 * any other value matches none. The B checks read index 15 the same way.
	 */
	public boolean isSwitchAManualOff() {
		int aStatus = getSwitchASetup();
		if (aStatus == 1) {
			return true;
		}
		return false;
	}
	
	public boolean isSwitchAManualOn() {
		int aStatus = getSwitchASetup();
		if (aStatus == 2) {
			return true;
		}
		return false;
	}
	
	public boolean isSwitchADelay1On() {
		int aStatus = getSwitchASetup();
		if (aStatus == 3) {
			return true;
		}
		return false;
	}

	public boolean isSwitchADelay2On() {
		int aStatus = getSwitchASetup();
		if (aStatus == 4) {
			return true;
		}
		return false;
	}

	public boolean isSwitchBManualOff() {
		int aStatus = getSwitchBSetup();
		if (aStatus == 1) {
			return true;
		}
		return false;
	}
	
	public boolean isSwitchBManualOn() {
		int aStatus = getSwitchBSetup();
		if (aStatus == 2) {
			return true;
		}
		return false;
	}
	
	public boolean isSwitchBDelay1On() {
		int bStatus = getSwitchBSetup();
		if (bStatus == 3) {
			return true;
		}
		return false;
	}

	public boolean isSwitchBDelay2On() {
		int bStatus = getSwitchBSetup();
		if (bStatus == 4) {
			return true;
		}
		return false;
	}
	/**
	 * A lookup result of -1 means no unmapped field has that name, giving null. Otherwise the
	 * cached value is cast to the caller's T without a check.
	 */
	@Override
	public <T> T getFieldValueForNonMappedPdoData(String name) {
		int lsPdo3 = lightSwitchPdo3.getFieldByNameAndIsNotMappedToSdo(name);
		if (lsPdo3 != -1) {
			return lightSwitchPdo3.getFieldValueAtIndex(lsPdo3);
		}
		
		return null;
	}
}
