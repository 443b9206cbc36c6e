/*
 * Decodes one received frame, given its header values and payload bytes, into a typed DataObject.
 * toDataObject chooses the branch by function code: 0 gives a Cdo, 1 a poll object, 6 and 7 an SDO
 * request or response built through SdoHelper, 2 to 5 a process data object picked by type code in
 * createPdo1 to createPdo4, and any other code an empty Udo. Each branch converts the payload once
 * with DataObject.toIntArray, and the SDO paths read control bits from its first element and pass
 * its second on. getDataObjectState maps a built object's class back to a state value.
 */
package za.co.tellalix.bacs.net.data;

import za.co.tellalix.tools.LharLogger;

public class DataObjectCreator {


    private static LharLogger logger = new LharLogger(DataObjectCreator.class);

    /**
     * chNo reaches only the Cdo; id reaches only the Cdo and the flash-update test. When createPdo
     * returns null, that null is returned here unchanged.
     */
    public static DataObject toDataObject(int chNo, int fc, int loop, int tc, int id, byte[] data) throws DataObjectCodingException {
        DataObject dataObject = null;
        switch (fc) {
            case 0:
                dataObject = new Cdo(chNo, fc, loop, tc, id, DataObject.toIntArray(data));
                break;
            case 1:
                dataObject = createPollDataObject(DataObject.toIntArray(data));
                break;
            case 6:
                dataObject = createSdoRequest(fc, tc, DataObject.toIntArray(data));

                break;
            case 7:
                dataObject = createSdoResponse(tc, DataObject.toIntArray(data));

                break;
            case 2:
            case 3:
            case 4:
            case 5:
                // For codes 2 to 5, a frame addressed to id 0 in loop 0 is not decoded: it becomes
                // a Udo labelled as flash update data, and its payload is dropped.
                if (id == 0 && loop == 0) {
                    dataObject = new Udo("Flash update data");
                } else {
                    dataObject = createPdo(tc, fc, loop, DataObject.toIntArray(data));
                }
                break;
            default:
                dataObject = new Udo();
                break;
        }
        return dataObject;
    }

    /**
     * Create a Poll Data Object
     *
     * @param data poll data
     * @return poll data object
     */
    public static PollDataObject createPollDataObject(int[] data) {
        // The name describes the address held in the first two values; for example data {2, 0x31}
        // gives loop 2, type 3, id 1, so the name is "Poll type 3 id 1".
        PollDataObject pollDataObject = new PollDataObject("Poll " + addressToString(data, 0), data);
        return pollDataObject;
    }

    /**
     * Function codes 2 to 5 map to PDO numbers 1 to 4. The result stays null if MMC.isPdo rejects
     * the code or the code is outside 2 to 5.
     */
    public static DataObject createPdo(int tc, int functionCode, int loopNo, int[] data) throws DataObjectCodingException {
        DataObject result = null;
        if (MMC.isPdo(functionCode)) {
            switch (functionCode) {
                case 2:
                    result = createPdo1(tc, loopNo, data);
                    break;
                case 3:
                    result = createPdo2(tc, loopNo, data);
                    break;
                case 4:
                    result = createPdo3(tc, loopNo, data);
                    break;
                case 5:
                    result = createPdo4(tc, loopNo, data);
                    break;
            }
        }
        return result;
    }

    /**
     * Type code picks the device class: 4 and 5 share the fan coil decoder, and 7 to 9 share the
     * temperature one. An unknown type code gives an empty Udo rather than an exception.
     */
    public static DataObject createPdo1(int tc, int loopNo, int[] data) throws DataObjectCodingException {
        switch (tc) {
            case 4:
            case 5:
                return new FanCoilPdo1(loopNo, data);
            case 6:
                return new AccessPointPdo1(loopNo, data);
            case 7:
            case 8:
            case 9:
                return new TemperaturePdo1(loopNo, data);
            case 10:
                return new DiffuserControllerPdo1(loopNo, data);
            default:
                return new Udo();
        }
    }

    /**
     * Unlike PDO 1, type code 9 is split from 7 and 8 here: it gets its own decoder, while 7 and 8
     * share the flow and CO2 one.
     */
    public static DataObject createPdo2(int tc, int loopNo, int[] data) throws DataObjectCodingException {
        switch (tc) {
            case 4:
            case 5:
                return new FanCoilPdo2(loopNo, data);
            case 9:
                return new PcdPdo2(loopNo, data);
            case 7:
            case 8:
                return new FlowAndCo2Pdo2(loopNo, data);
            case 10:
                return new DiffuserControllerPdo2(loopNo, data);
            default:
                return new Udo();
        }
    }

    /**
     * Type codes 7 and 8 both decode as occupancy.
     */
    public static DataObject createPdo3(int tc, int loopNo, int[] data) throws DataObjectCodingException {
        switch (tc) {
            case 7:
                return new OccupancyPdo3(loopNo, data);
            case 8:
                return new OccupancyPdo3(loopNo, data);
            case 10:
                return new DiffuserControllerPdo3(loopNo, data);
            case 11:
                return new LightSwitchPdo3(loopNo, data);
            default:
                return new Udo();
        }
    }

    /**
     * Only type codes 7 and 10 define a fourth PDO.
     */
    public static DataObject createPdo4(int tc, int loopNo, int[] data) throws DataObjectCodingException {
        switch (tc) {
            case 7:
                return new WallstatPdo4(loopNo, data);
            case 10:
                return new DiffuserControllerPdo4(loopNo, data);
            default:
                return new Udo();
        }
    }

    /**
     * Create an SDO request
     *
     * @param fc   function code
     * @param tc   type code
     * @param data data
     * @return SDO
     * @throws DataObjectCodingException
     */
    public static DataObject createSdoRequest(int fc, int tc, int[] data) throws DataObjectCodingException {
        // data must hold at least two values, or indexing throws ArrayIndexOutOfBoundsException.
        // data[1] is passed as the second argument, and the write and response flags come from
        // bits 0 and 1 of data[0].
        return SdoHelper.createSdoRequest(tc, data[1], isSdoWriteRequest(fc, data), isResponseRequired(data), data);
    }

    /**
     * Create an SDO response
     *
     * @param tc   type code
     * @param data data
     * @return SDO
     * @throws DataObjectCodingException
     */
    public static DataObject createSdoResponse(int tc, int[] data) throws DataObjectCodingException {
        return SdoHelper.createSdoResponse(tc, data[1], isSdoAck(data), data);
    }

    public static boolean isSdoAck(int[] data) {
        // The test is on the whole value, not a bit: 0 and 1 count as an acknowledgement, and 2 or
        // 3 do not.
        if (data[0] < 2) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSdoWriteRequest(int fc, int[] data) {
        // Both conditions are needed. For example, data[0] = 3 is a write only when fc equals
        // MMC.FC_SDO_RQ; with any other fc the result is false.
        if (fc == MMC.FC_SDO_RQ && (data[0] & 0x01) > 0)    //Function Code & extended code & bit0
        {
            return true;
        } else {
            // extended function code or write bit not set
            return false;
        }

    }


    public static boolean isResponseRequired(int[] data) {
        boolean ret = false;
        // Only bit 1 is tested: data[0] = 2 or 3 gives true, and 0 or 1 gives false.
        if ((data[0] & 0x02) > 0)    //Function Code & extended code & bit1
        {
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }



    /**
     * The low 3 bits of data[offset] are the loop, and the high and low nibbles of data[offset +
     * 1] are type and id. For example, {5, 0x40} gives type 4, id 0, loop 5, which yields "all in
     * loop 5", so the type is dropped from the text.
     */
    public static String addressToString(int[] data, int offset) {
        int loop = data[0 + offset] & 0x7;
        int type = data[1 + offset] >> 4;
        int id = data[1 + offset] & 0x0F;
        // loop and id are masked, so neither can be negative. "unknown" is reached only when the
        // shifted type is negative, that is, when data[offset + 1] is negative.
        if (type > 0)        //must have Type > 0
        {
            if (id > 0) {
                return "type " + type + " id " + id;
            } else if (id == 0) {
                if (loop == 0) {
                    return "all of type " + type;
                } else if (loop > 0) {
                    return "all in loop " + loop;
                }
            }
        } else if (type == 0) { //only loop number
            if (loop == 0) {
                return "all";
            } else if (loop > 0) {
                return "all in loop " + loop;
            }
        }
        return "unknown";
    }

    /**
     * The checks run in order Sdo, Pdo, Cdo, and the first match wins. null, or an object of none
     * of these types, gives INVALID.
     */
    public static DataObjectState getDataObjectState(DataObject dataObject) {
        DataObjectState result = DataObjectState.INVALID;
        if (dataObject instanceof Sdo) {
            result = DataObjectState.SDO_VALID;
        } else if (dataObject instanceof Pdo) {
            result = DataObjectState.PDO_VALID;
        } else if (dataObject instanceof Cdo) {
            result = DataObjectState.CDO_VALID;
        }
        return result;
    }

}
