/*
 * Constants and static helpers for a small network message protocol: function codes, network
 * command codes, readable command text and four-bit field packing. The packing helpers come in
 * pairs. getFunctionCodeLoop and getTypeCodeIdNo build a byte from two four-bit values, and the
 * matching getters split it again. The two is...Cmd predicates sort command codes into groups, one
 * of them depending on the caller's lock flag.
 */
package za.co.tellalix.bacs.net.data;

public class MMC {

	public static final int MICRO_MSG_HEADER_SIZE = 5;
	
	/**
	 * Each function code fits in four bits, so it can be packed into the upper nibble by
	 * getFunctionCodeLoop.
	 */
	public static final int FC_MC = 0x00; // Network commands
	public static final int FC_POLL = 0x01;
	public static final int FC_PDO1 = 0x02;
	public static final int FC_PDO2 = 0x03;
	public static final int FC_PDO3 = 0x04;
	public static final int FC_PDO4 = 0x05;
	public static final int FC_SDO_RQ = 0x06;
	public static final int FC_SDO_RS = 0x07;
	public static final int MC_CMD_STATE_NOP = 0x00; 
	public static final int MC_CMD_STATE_RUN = 0x01; 
	public static final int MC_CMD_STATE_STOP = 0x02; 
	public static final int MC_CMD_STOP_DIS = 0x03; 
	public static final int MC_CMD_STOP_EN = 0x04; 
	public static final int MC_CMD_NO_ID = 0x7e; 
	public static final int MC_CMD_ASGN_ADDR = 0x7f; 
	public static final int MC_CMD_STATE_CFG = 0x80; 
	/**
	 * This is the only negative command code, so it cannot clash with any command byte read as 0
	 * to 255.
	 */
	public static final int MC_CMD_NOT_POLLING = -1; 
	public static final int MC_CMD_MSTR_RSLF = 0x81;
	public static final int MC_CMD_RESET = 0x82;
	public static final int MC_CMD_BSL = 0x8c; 
	public static final int MC_CMD_BSL_INACT = 0x8d; 
	public static final int MC_CMD_MSTR_RSLF_LOCKED = 0x96;
	public static final int MC_CMD_USE_LOCKED_ID = 0x97; 
	public static final int MC_CMD_REUSED_LOCKED_ID = 0x98; 
	public static final int MC_CMD_CAN_I_USE_LOCKED_ID = 0x99; 
	public static final int MC_CMD_LOCK = 0x9a; 
	public static final int MC_CMD_UN_LOCK = 0x9b; 
	public static final int MC_CMD_SET_ADDR = 0x9c; 
	public static final int MC_CMD_NETWORK_IS_LOCKED = 0x9d;
	
	/**
	 * getMcCommandReadable puts one of these four prefixes in front of its text.
	 */
	public static final String prefixRequest = 	"-req: ";
	public static final String prefixResponse = "-rsp: ";
	public static final String prefixStatus = 	"-sts: ";
	public static final String prefixUnknown = 	"-???: ";

	public static final int SDO_CMD = 0;
	public static final int SDO_INDEX = 1;
	public static final int SDO_DATA = 2;
	public static final int SDO_CMD_RESPOND_OK = 0;
	public static final int SDO_CMD_WRITE_MASK = 1;
	public static final int SDO_CMD_RESPOND_MASK = 2;
	public static final int SDO_CMD_RESPOND_NACK = 2;
	
	/**
	 * The unknown-command text is built first and kept when no case matches. For example, 5 gives
	 * "-???: unknown command '5'", and so do the NOP, RUN, STOP and STOP_DIS codes, which have no
	 * case.
	 */
	public static String getMcCommandReadable(int commandData) {
		String msg = String.format("%sunknown command '%d'", prefixUnknown, commandData);
		
		switch (commandData) {
			case MC_CMD_NOT_POLLING:
				msg = prefixRequest + "no response to poll";
				break;
			case MC_CMD_STOP_EN:
				msg = prefixRequest + "tell poll master to stop polling";
				break;
			case MC_CMD_ASGN_ADDR:
				msg = prefixRequest + "try to assign node id";
				break;
			case MC_CMD_MSTR_RSLF:
				msg = prefixRequest + "network resolve started";
				break;
			case MC_CMD_RESET:
				msg = prefixRequest + "reset network";
				break;
			case MC_CMD_LOCK:
				msg = prefixRequest + "lock the network";
				break;
			case MC_CMD_UN_LOCK:
				msg = prefixRequest + "un-lock the network";
				break;
			case MC_CMD_USE_LOCKED_ID:
				msg = prefixRequest + "locked slaves you must match timestamp";
				break;
			case MC_CMD_REUSED_LOCKED_ID:
				msg = prefixRequest + "reusing my locked id";
				break;
			case MC_CMD_NETWORK_IS_LOCKED:
				msg = prefixStatus + "network is locked";
				break;
			case MC_CMD_STATE_CFG:
				msg = prefixUnknown + "MC_CMD_STATE_CFG";
				break;
			case MC_CMD_BSL:
				msg = prefixUnknown + "MC_CMD_BSL";
				break;
			case MC_CMD_BSL_INACT:
				msg = prefixUnknown + "MC_CMD_BSL_INACT";
				break;
			case MC_CMD_NO_ID:
				msg = prefixUnknown + "I don't have an id";
				break;
			case MC_CMD_CAN_I_USE_LOCKED_ID:
				msg = prefixStatus + "slave locked network startup";
				break;
			case MC_CMD_MSTR_RSLF_LOCKED:
				msg = prefixStatus + "poll master locked network startup";
				break;
			case MC_CMD_SET_ADDR:
				msg = prefixRequest + "set id via serial";
				break;
		}
		return msg;
	}

	/**
	 * True only for function codes 2 through 5 inclusive.
	 */
	public static boolean isPdo(int functionCode) {
		return (functionCode >= FC_PDO1 && functionCode <= FC_PDO4);
	}

	/**
	 * Example: 0x23 gives loop number 3. Bits above the low nibble are ignored.
	 */
	public static int getLoopNo(int functionCodeAndLoopNo) {
		return functionCodeAndLoopNo & 0x0f;
	}

	/**
	 * Example: 0x23 gives function code 2. The mask after the shift also handles a sign-extended
	 * byte, so (byte) 0xA3 (-93) still gives 10.
	 */
	public static int getFunctionCode(int functionCodeAndLoopNo) {
		return (functionCodeAndLoopNo >> 4) & 0x0f;
	}

	/**
	 * Inverse of the two getters above. Each argument is cut to four bits, so function code 2 with
	 * loop 3 gives 0x23, and 18 with loop 3 gives the same byte. A function code of 8 or more
	 * makes the returned byte negative.
	 */
	public static byte getFunctionCodeLoop(int functionCode, int loopNo) {
		byte ret = (byte) (((functionCode << 4) & 0xf0) | (loopNo & 0xf));
		return ret;
	}

	/**
	 * Same nibble layout as the function-code helpers, with the id number in the low four bits.
	 */
	public static int getIdNo(int typeCodeAndIdNo) {
		return typeCodeAndIdNo & 0x0f;
	}

	public static int getTypeCode(int typeCodeAndIdNo) {
		return (typeCodeAndIdNo >> 4) & 0x0f;
	}

	/**
	 * Packs like getFunctionCodeLoop: type 1 with id 4 gives 0x14, and values above 15 are cut to
	 * four bits.
	 */
	public static byte getTypeCodeIdNo(int typeCode, int idNo) {
		byte ret = (byte) (((typeCode << 4) & 0xf0) | (idNo & 0xf));
		return ret;
	}

	/**
	 * Returns true only for the listed commands. ASGN_ADDR, NETWORK_IS_LOCKED, BSL_INACT and NO_ID
	 * give false.
	 */
	public static boolean isResetLogCmd(int cmd) {
		if ((cmd == MC_CMD_STATE_CFG || 
				cmd == MC_CMD_MSTR_RSLF ||
				cmd == MC_CMD_RESET ||
				cmd == MC_CMD_BSL || 
				cmd == MC_CMD_MSTR_RSLF_LOCKED ||
				cmd == MC_CMD_CAN_I_USE_LOCKED_ID ||
				cmd == MC_CMD_REUSED_LOCKED_ID ||
				cmd == MC_CMD_CAN_I_USE_LOCKED_ID ||
				cmd == MC_CMD_LOCK ||
				cmd == MC_CMD_UN_LOCK ||
				cmd == MC_CMD_SET_ADDR ||
				cmd == MC_CMD_USE_LOCKED_ID)) {
			return true;
		}
		return false;
	}
	
	public static boolean isResetSyncCmd(int cmd, boolean isLocked) {
		int x = 5;
		if (cmd == MC_CMD_ASGN_ADDR) {
			x = 5;
		}
		// MSTR_RSLF counts only when isLocked is false, while MSTR_RSLF_LOCKED counts either way.
		// For example, MSTR_RSLF with isLocked true returns false.
		if ((cmd == MC_CMD_STATE_CFG ||
			(cmd == MC_CMD_MSTR_RSLF && !isLocked) ||
			cmd == MC_CMD_RESET || 
			cmd == MC_CMD_BSL || 
			cmd == MC_CMD_MSTR_RSLF_LOCKED)) {
			return true;
		}
		return false;
	}
}
