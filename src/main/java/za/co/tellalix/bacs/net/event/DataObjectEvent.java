/*
 * Event reporting a data object and its state, addressed by channel number, type code and id.
 */
package za.co.tellalix.bacs.net.event;

import java.util.EventObject;

import za.co.tellalix.bacs.net.data.DataObject;
import za.co.tellalix.bacs.net.data.DataObjectState;

public class DataObjectEvent extends EventObject {

	private int channelNo;
	private int typeCode;
	private int id;
	private DataObject dataObject;
	private DataObjectState dataState;

	public DataObjectEvent(Object source, int channelNo, int typeCode, int id, DataObject dataObject, DataObjectState datsState) {
		super(source);
		this.channelNo = channelNo;
		this.typeCode = typeCode;
		this.id = id;
		this.dataObject = dataObject;
		this.dataState = datsState;
	}

	public DataObject getDataObject() {
		return dataObject;
	}

	public int getChannelNo() {
		return channelNo;
	}

	public int getTypeCode() {
		return typeCode;
	}

	public int getId() {
		return id;
	}

	public DataObjectState getDataState() {
		return dataState;
	}

	/**
	 * Two events concern the same object when channel, type code and id all match; object and
	 * state are ignored, and a null argument throws.
	 */
	public boolean isForSameDataObject(DataObjectEvent dataObjectEvent) {
		if (dataObjectEvent.getChannelNo() == channelNo && dataObjectEvent.getTypeCode() == typeCode
				&& dataObjectEvent.getId() == id) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
    	// Calls toFullDetailString on the data object, so a null data object makes toString throw.
    	String msg = String.format("ch=%d, tc=%d, id=%d, state=%s, do=%s",
    			channelNo, typeCode, id, dataState, this.dataObject.toFullDetailString());
    	return msg;
	}
}
