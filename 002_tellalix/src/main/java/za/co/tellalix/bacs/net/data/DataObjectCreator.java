/*
 * Turns received network messages into typed data objects. It dispatches on the function code and,
 * for PDOs, on the type code. Each payload is turned into an int array with DataObject.toIntArray
 * before it is handed on. SDO requests and responses go through SdoHelper, with flags taken from
 * the bits of the first entry and the index from the second. All methods are static and keep no
 * state between calls; the class also formats a poll address as text and sorts an object into a
 * DataObjectState.
 */
package za.co.tellalix.bacs.net.data;

import za.co.tellalix.tools.HexFormatter;
import za.co.tellalix.tools.LharLogger;

public class DataObjectCreator {
    private static LharLogger logger = new LharLogger(DataObjectCreator.class);
    // function codes: 0 CDO, 1 poll, 2-5 PDO 1-4, 6 SDO request, 7 SDO response
    public static DataObject toDataObject(int chNo, int fc, int loop, int tc, int id, byte [] data) throws DataObjectCodingException{
		DataObject dataObject = null;
		// Function codes outside 0 to 7 become a plain Udo rather than an error; only the CDO
		// branch passes chNo and id into the object it builds.
		switch (fc){
		case 6:
			// fc is always 6 here, so the write flag depends only on bit 0 of data[0]; the helper
			// reads data[1], so an array shorter than two entries throws
			// ArrayIndexOutOfBoundsException.
			dataObject = createSdoRequest(fc, tc, DataObject.toIntArray(data));
			break;
		case 7:
			dataObject = createSdoResponse(tc, DataObject.toIntArray(data));
			break;
		case 2:
		case 3:
		case 4:
		case 5:
			// a PDO with id 0 and loop 0 carries flash update data
			if ((id==0) && (loop==0)){
				dataObject = new Udo("Flash update data");
			} else{
				dataObject = createPdo(tc, fc, loop, DataObject.toIntArray(data));
			}
			break;
		case 1:
			dataObject = createPollDataObject(DataObject.toIntArray(data));
			break;
		case 0:
			dataObject = new Cdo(chNo, fc, loop, tc, id, DataObject.toIntArray(data));
			break;
		default:
			dataObject = new Udo();
			break;
		}
        return dataObject;
    }

	/**
	 * The label comes from the address in data[0] and data[1]; for example data {0x00, 0x23} gives
	 * "Poll type 2 id 3".
	 */
	public static PollDataObject createPollDataObject(int []data ){
		PollDataObject pollDataObject = new PollDataObject("Poll "+addressToString(data, 0));
		return pollDataObject;
	}

	/**
	 * Returns null when MicroMessageConstants.isPdo rejects the code or the code is not 2 to 5;
	 * toDataObject only calls it with 2 to 5.
	 */
	public static DataObject createPdo(int tc, int functionCode, int loopNo, int[] data) throws DataObjectCodingException{
		DataObject result = null;
		if (MicroMessageConstants.isPdo(functionCode)){
			switch(functionCode){
			case 2: result = createPdo1(tc, loopNo, data); break;
			case 3: result = createPdo2(tc, loopNo, data); break;
			case 4: result = createPdo3(tc, loopNo, data); break;
			case 5: result = createPdo4(tc, loopNo, data); break;
			default:
			}
		}
		return result;
	}

	/**
	 * Type codes 7, 8 and 9 all decode with the same temperature layout; any other type code
	 * yields a Udo instead of an exception.
	 */
	public static DataObject createPdo1(int tc, int loopNo, int[] data) throws DataObjectCodingException {
		switch (tc){
			case 7: return new TemperaturePDO1(loopNo, data);
			case 8: return new TemperaturePDO1(loopNo, data);
			case 9: return new TemperaturePDO1(loopNo, data);
			default: return new Udo();
		}
	}

	/**
	 * Types 9 and 10 each have their own PDO 2 layout; any other type becomes a Udo.
	 */
	public static DataObject createPdo2(int tc, int loopNo, int[] data) throws DataObjectCodingException {
		switch (tc){
			case 9: return new PcdPdo2(loopNo, data);
			case 10: return new DiffuserControllerPdo2(loopNo, data);
			default: return new Udo();
		}
	}

	/**
	 * Types 7 and 8 share the occupancy layout, while 10 and 11 have layouts of their own.
	 */
	public static DataObject createPdo3(int tc, int loopNo, int[] data) throws DataObjectCodingException {
		switch (tc){
			case 7: return new OccupancyPDO3(loopNo, data);
			case 8: return new OccupancyPDO3(loopNo, data);
			case 10: return new DiffuserControllerPdo3(loopNo, data);
			case 11: return new LightSwitchPdo3(loopNo, data);
			default: return new Udo();
		}
	}

	public static DataObject createPdo4(int tc, int loopNo, int[] data) throws DataObjectCodingException{
		throw new DataObjectCodingException("unimplemented Pdo 4 type code "+tc+": "+HexFormatter.getHexIntStr(data));
	}

	public static DataObject createSdoRequest(int fc, int tc, int[] data) throws DataObjectCodingException {
		return SdoHelper.createSdoRequest(tc, data[1], isSdoWriteRequest(fc, data), isResponseRequired(data), data);
	}

	public static DataObject createSdoResponse(int tc, int[] data) throws DataObjectCodingException {
		return SdoHelper.createSdoResponse(tc, data[1], isSdoAck(data), data);
	}

	/**
	 * Values 0 and 1, and any negative value, count as an acknowledgement; 2 or more does not, so
	 * data[0] = 3 is not an ack.
	 */
	public static boolean isSdoAck(int [] data){
		if (data[0] < 2) return true;
		return false;
	}

	// bit 0 of the address byte marks a write request
	public static boolean isSdoWriteRequest(int fc, int [] data){
		// Because fc must be 6, a response (fc 7) never counts as a write even when bit 0 is set;
		// data[0] = 3 with fc 6 is a write that also wants a response.
		if ((fc==6) && ((data[0] & 1) > 0)) return true;
		return false;
	}

	// bit 1 of the address byte asks for a response
	public static boolean isResponseRequired(int [] data){
		boolean ret = false;
		if ((data[0] & 2) > 0)
			ret = true;
		return ret;
	}

	/**
	 * The loop comes from the low three bits of data[offset], the type from the high nibble of
	 * data[offset+1] and the id from its low nibble. For example 0x05, 0x20 gives loop 5, type 2,
	 * id 0, so "all in loop 5"; 0x00, 0x20 gives "all of type 2". Loop and id are masked and never
	 * negative, so "unknown" comes only from a negative second entry.
	 */
	public static String addressToString(int [] data, int offset){
		int loop = data[0+offset] & 0x07;
		int type = (data[1+offset] >> 4);
		int id = data[1+offset] & 0x0f;
		if (type > 0){
			if (id > 0) return "type "+type +" id "+id;
			else if (id == 0) {
				if (loop == 0) return "all of type "+type;
				else if (loop > 0) return "all in loop "+loop;
			}
		} else if (type == 0){
			if (loop == 0) return "all";
			else if (loop > 0) return "all in loop "+loop;
		} 
		return "unknown";
	}

	/**
	 * The checks run in this order, so an object that matches more than one type gets the first
	 * match; null and every other type give INVALID.
	 */
	public static DataObjectState getDataObjectState(DataObject dataObject){
		DataObjectState result = DataObjectState.INVALID;
		if ((dataObject instanceof Sdo)){
			result = DataObjectState.SDO_VALID;
		} else if (dataObject instanceof Pdo){
			result = DataObjectState.PDO_VALID;
		} else if (dataObject instanceof Cdo){
			result = DataObjectState.CDO_VALID;
		} 
		return result;
	}

}
