/*
 * Models an access point node (type code 6) whose live state is held in one AccessPointPdo1 built
 * from the node's SDO list. An incoming data object goes first to the Node base update. Only when
 * the base declines it is a matching PDO compared with the held copy, reported if it differs, and
 * copied in. The end-device counts and the battery, RSSI, link-mode and comms-timeout getters all
 * read that held PDO. The configuration serial, wid and loop number are read from SDO index 13.
 */
package za.co.tellalix.bacs.net.mlm;

import java.awt.Color;

import javax.xml.bind.annotation.XmlElement;

import za.co.tellalix.bacs.net.data.AccessPointPdo1;
import za.co.tellalix.bacs.net.data.DataObject;
import za.co.tellalix.bacs.net.data.DataObjectState;
import za.co.tellalix.bacs.net.data.Pdo;
import za.co.tellalix.bacs.net.data.Sdo;
import za.co.tellalix.tools.Ref;

public class AccessPointNode extends Node {

	private static final long serialVersionUID = -1078335153998627307L;
	@XmlElement(required = true)
	private AccessPointPdo1 accessPointPDO1;

	public AccessPointNode() {
		super();
	}

	public AccessPointNode(int channelNo, int pNodeId, int[] pData) {
		super(channelNo, pNodeId, pData);

		// The PDO is built from the SDO list that the base constructor set up, so it must follow
		// super; the no-arg constructor leaves it null unless JAXB fills the field.
		accessPointPDO1 = new AccessPointPdo1(getSdoList());
	}

	@Override
	public int[] getSdosToQ() {
		int[] sdap = { 1, 2, 3, 4, 24, 25, 40, 41, 42, 43 };
		return sdap;
	}

	public String getConfigurationSerial() {
		Sdo sdo = getSdoList().getSdoByIndex(13);
		String serial = (String) sdo.getFieldValueAtIndex(1);

		return serial;
	}

	public int getConfigurationWid() {
		Sdo sdo = getSdoList().getSdoByIndex(13);
		Integer wid = (Integer) sdo.getFieldValueAtIndex(2);

		return wid;
	}

	public int getConfigurationLoopNumber() {

		Sdo sdo = getSdoList().getSdoByIndex(13);
		Integer loopNumber = (Integer) sdo.getFieldValueAtIndex(3);

		return loopNumber;
	}

	@Override
	public boolean update(DataObject data, DataObjectState dataObjectState, Ref<Boolean> hadNewPdoData) {

		// Null is passed for the flag, so the base cannot report new PDO data; hadNewPdoData is
		// set only below, and it must be non-null whenever data is an AccessPointPdo1.
		boolean ret = super.update(data, dataObjectState, null);

		if (!ret) // if the Node base could not update do this:
		{
			boolean hasNewValue = false;

			Pdo curWorkingPdo = null;

			if (data instanceof AccessPointPdo1)
				curWorkingPdo = accessPointPDO1;

			if (curWorkingPdo != null) {
				// Equality is tested before the copy, because after copyFieldValues the held PDO
				// would match data and no change event would fire.
				hasNewValue = !curWorkingPdo.equals(data);
				hadNewPdoData.set(hasNewValue);
				if (hasNewValue)
					this.fireNodeUpdateDataObjectChanged(data, dataObjectState, -1);

				curWorkingPdo.copyFieldValues(data);

				ret = true;
			}
		}

		return ret;
	}

	public int getNumberOfEndDevices() {
		return accessPointPDO1.getNumberOfEndDevices();
	}

	public int getNumberOfUnsavedEndDevices() {
		return accessPointPDO1.getNumberOfUnsavedEndDevices();
	}

	public int getNumberOfLinkedEndDevices() {
		// The linked count is the total minus the unsaved ones; for example, 10 end devices with 3
		// unsaved gives 7.
		return getNumberOfEndDevices() - getNumberOfUnsavedEndDevices();
	}

	/**
	 * Returns the value of a PDO field that is not mapped to an SDO, or null if there is none with this name.
	 */
	@Override
	public <T> T getFieldValueForNonMappedPdoData(String name) {
		// An index of -1 means the PDO has no field of this name outside the SDO mapping.
		int fieldIndex = accessPointPDO1.getFieldByNameAndIsNotMappedToSdo(name);

		if (fieldIndex != -1)
			return accessPointPDO1.<T> getFieldValueAtIndex(fieldIndex);

		return null;
	}

	public Boolean isBatteryHigh() {
		return accessPointPDO1.isBatteryHigh();
	}

	public Boolean isRssiHigh() {
		return accessPointPDO1.isRssiHigh();
	}

	public Boolean isNotInLinkMode() {
		return accessPointPDO1.isNotInLinkMode();
	}

	@Override
	public int getLoopNo() {
		return 0;
	}

	public Color getCommsTimeoutColor(Ref<WallStatNode.Status> status) {

		if (accessPointPDO1.isCommsTimeout()) {
			return Color.red;
		} else {
			status.set(WallStatNode.Status.Good);
			// A neutral grey is returned when there is no comms timeout, and status is set to Good
			// only on this path.
			Color colorControl = new Color(214, 217, 223);
			return colorControl;
		}
	}

	@Override
	public int getTypeCode() {

		return 6;
	}

	@Override
	public int getHostTypeCode() {

		return 6;
	}
}
