/*
 * Reads and builds routing table messages on top of BacsMessage. A table travels as one header
 * message, carrying a command or row count, followed by one message per row. Received text arrives
 * in the inherited msg fields; the parsing constructor reads them as hex and picks the header
 * layout when counter is zero and the row layout otherwise. Outgoing messages come from the
 * factory methods: a full update is a start message with the entry count, followed by one entry
 * message per row, and getBytes packs the fields into a 16-byte frame after the superclass header
 * bytes.
 */
package za.co.tellalix.bacs.net.routing;

import za.co.tellalix.bacs.net.exceptions.MessageFormatException;
import za.co.tellalix.bacs.net.message.BacsMessage;

public class RouteTableMessage extends BacsMessage {
	/**
	 * Sent as the zone of every update row; cast to a byte it becomes 0xFF.
	 */
	public static int ZONE_NOT_USED = -1;

	public static int ROUTING_TABLE_CMD_REQUEST = 0;
	public static int ROUTING_TABLE_CMD_UPDATE = 1;
	public int version = 0;
	public int row_count = 0;
	public int row_countMax = 0;
	public int cmd = 0;
	public int ch_from = 0;
	public int fc_from = 0;
	public int lp_from = 0;
	public int tc_from = 0;
	public int id_from = 0;
	public int ch_to = 0;
	public int lp_to = 0;
	public int zn_to = 0;

	public RouteTableMessage(String s, String src_addr, int chNo, long diff) throws MessageFormatException {
		super(1, s, src_addr, chNo, diff);
		int i;
		// Counter zero marks the table header: msg[3] is the row count and msg[4] the version,
		// both hex, so "0A" gives 10 rows.
		if (counter == 0){
			// table header: row_count + version
			try {
				i = Integer.parseInt(msg[3], 16);
				row_count = i;
			} catch (NumberFormatException nfe) {
				// Each field reports its own name, and whether its text was badly formed or too
				// short, so the failing field can be told from the exception.
				throw new MessageFormatException("rtbl, row_count 'format'", s, MessageFormatException.ExceptionTypes.FCLoop);
			} catch (StringIndexOutOfBoundsException e) {
				throw new MessageFormatException("rtbl, row_count 'length'", s, MessageFormatException.ExceptionTypes.FCLoop);
			}
			try {
				i = Integer.parseInt(msg[4], 16);
				version = i;
			} catch (NumberFormatException nfe) {
				throw new MessageFormatException("rtbl, version 'format'", s, MessageFormatException.ExceptionTypes.FCLoop);
			} catch (StringIndexOutOfBoundsException e) {
				throw new MessageFormatException("rtbl, version 'length'", s, MessageFormatException.ExceptionTypes.FCLoop);
			}			
		} else {
			try {
				// Row messages start at msg[2] with the From channel, then the packed function
				// code and loop, the packed type code and id, and the To channel, loop and zone in
				// msg[5] to msg[7].
				i = Integer.parseInt(msg[2], 16);
				ch_from = i;
			} catch (NumberFormatException nfe) {
				throw new MessageFormatException("rtbl, ch_from 'format'", s, MessageFormatException.ExceptionTypes.FCLoop);
			} catch (StringIndexOutOfBoundsException e) {
				throw new MessageFormatException("rtbl, ch_from 'length'", s, MessageFormatException.ExceptionTypes.FCLoop);
			}
			try {
				i = Integer.parseInt(msg[3], 16);
				// The high hex digit is the function code and the low one the loop, so "3A" is
				// 0x3A and gives fc 3 and lp 10.
				fc_from = (i>>4);
				lp_from = (i & 0x0f);
			} catch (NumberFormatException nfe) {
				throw new MessageFormatException("rtbl, fclp_from 'format'", s, MessageFormatException.ExceptionTypes.FCLoop);
			} catch (StringIndexOutOfBoundsException e) {
				throw new MessageFormatException("rtbl, fclp_from 'length'", s, MessageFormatException.ExceptionTypes.FCLoop);
			}
			try {
				i = Integer.parseInt(msg[4], 16);
				// Same split as above: type code in the high digit, id in the low one.
				tc_from = (i>>4);
				id_from = (i & 0x0f);
			} catch (NumberFormatException nfe) {
				throw new MessageFormatException("rtbl, tcid_from 'format'", s, MessageFormatException.ExceptionTypes.FCLoop);
			} catch (StringIndexOutOfBoundsException e) {
				throw new MessageFormatException("rtbl, tcid_from 'length'", s, MessageFormatException.ExceptionTypes.FCLoop);
			}
			try {
				i = Integer.parseInt(msg[5], 16);
				ch_to = i;
			} catch (NumberFormatException nfe) {
				throw new MessageFormatException("rtbl, ch_to 'format'", s, MessageFormatException.ExceptionTypes.FCLoop);
			} catch (StringIndexOutOfBoundsException e) {
				throw new MessageFormatException("rtbl, ch_to 'length'", s, MessageFormatException.ExceptionTypes.FCLoop);
			}
			try {
				i = Integer.parseInt(msg[6], 16);
				lp_to = i;
			} catch (NumberFormatException nfe) {
				throw new MessageFormatException("rtbl, lp_to 'format'", s, MessageFormatException.ExceptionTypes.FCLoop);
			} catch (StringIndexOutOfBoundsException e) {
				throw new MessageFormatException("rtbl, lp_to 'length'", s, MessageFormatException.ExceptionTypes.FCLoop);
			}
			try {
				i = Integer.parseInt(msg[7], 16);
				zn_to = i;
			} catch (NumberFormatException nfe) {
				throw new MessageFormatException("rtbl, zn_to 'format'", s, MessageFormatException.ExceptionTypes.FCLoop);
			} catch (StringIndexOutOfBoundsException e) {
				throw new MessageFormatException("rtbl, zn_to 'length'", s, MessageFormatException.ExceptionTypes.FCLoop);
			}					
		}
	}
	public RouteTableMessage(String dst_addr, int entryNo, int ch_from, int fc_from, int lp_from, int tc_from,int id_from, int ch_to, int lp_to, int zn_to) {
		// The entry number goes to the superclass in the place where the header constructor passes
		// 0; the frame length is 16.
		super(1, dst_addr, entryNo, 16);
		
		this.ch_from = ch_from;
		this.fc_from = fc_from;
		this.lp_from = lp_from;
		this.tc_from = tc_from;
		this.id_from = id_from;
		this.ch_to = ch_to;
		this.lp_to = lp_to;
		this.zn_to = zn_to;
	}
	public RouteTableMessage(String dst_addr, int cmd, int row_count) {
		// Header form: only cmd and row_count are set, and every row field stays zero.
		super(1, dst_addr, 0, 16);
		this.row_count = row_count;
		this.cmd = cmd;
	}
	public static RouteTableMessage createRouteTableRequest(String dst_addr) {
		return new RouteTableMessage(dst_addr, ROUTING_TABLE_CMD_REQUEST, 0);
	}
	public static RouteTableMessage createRouteTableUpdateStart(String dst_addr, int numberOfEntries) {
		return new RouteTableMessage(dst_addr, ROUTING_TABLE_CMD_UPDATE, numberOfEntries);
	}
	public static RouteTableMessage createRouteTableUpdateEntry(String dst_addr, int tableEntryNo, RouteTableEntry routeTableEntry){
		// The id is sent as 0 and the zone as ZONE_NOT_USED, so the entry's own To zone is not
		// sent.
		return new RouteTableMessage(dst_addr, 
			tableEntryNo,
			routeTableEntry.from.channel, 
			routeTableEntry.from.functionCode, 
			routeTableEntry.from.loop, 
			routeTableEntry.from.typeCode, 
			0, 
			routeTableEntry.to.channel,
			routeTableEntry.to.loop, 
			ZONE_NOT_USED);
	}

	@Override
	public byte[] getBytes() {
		byte[] bytes = new byte[16];
		// Bytes not written here or by filHeaderBytes stay zero, since Java zero-fills a new
		// array.
		filHeaderBytes(bytes);
		if (counter == 0){
			// table header: cmd + row_count
			bytes[3] = (byte)cmd;
			// The cast keeps only the low 8 bits, so a row count above 255 wraps; for example 300
			// is sent as 44.
			bytes[4] = (byte)row_count;
		} else {
			bytes[3] = (byte)ch_from;
			// Packs function code and loop as the high and low nibbles, the reverse of the parse;
			// both must be 0 to 15, or the loop bits spill into the function code. Example: fc 3
			// and lp 10 give 0x3A.
			bytes[4] = (byte)((fc_from << 4) | lp_from);	
			bytes[5] = (byte)((tc_from << 4) | id_from);
			bytes[6] = (byte)ch_to;
			bytes[7] = (byte)lp_to;
			bytes[8] = (byte)zn_to;
		}
		return bytes;
	}
}
