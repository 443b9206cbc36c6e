package za.co.tellalix.bacs.net.message;

import za.co.tellalix.bacs.net.data.MicroMessage;
import za.co.tellalix.bacs.net.exceptions.MessageFormatException;
import za.co.tellalix.bacs.net.mlm.FeatureSetMessage;
import za.co.tellalix.bacs.net.routing.RouteTableMessage;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharTime;

/**
 * Base of all bacs messages. The string constructor parses received text, and the (type, dest,
 * cnt, chNo) constructor builds outgoing messages. Subclasses supply the wire bytes through
 * getBytes.
 */
public abstract class BacsMessage {

	private static LharLogger logger = new LharLogger(BacsMessage.class);
	
	// message types
	public static final int TYPE_MM = 0x00;	// micro-controller message
	public static final int TYPE_RT = 0x01;	// routing table message
	public static final int TYPE_FS = 0x02; // Feature set message
	public static final int TYPE_FU = 0x03; // flash update message
	public static final int TYPE_MT = 0x04;
	
	// channels
	public static final int CHANNEL_1 = 1 - 1; // Actually channel 1
	public static final int CHANNEL_2 = 2 - 1;
	public static final int CHANNEL_3 = 3 - 1;
	public static final int CHANNEL_4 = 4 - 1;
	/**
	 * Routing table messages use channel number 0x10 (16), not a data channel.
	 */
	public static final int CHANNEL_RT = 0x10;

	private long gSequenceTimestamp = 0;

	/**
	 * An LharTime time stamp for use when printing etc.
	 */
	public String curTime = "";
	
	/**
	 * The message string as passed to the string constructor.
	 */
	public String inputString;

	public String[] msg;
	
	/**
	 * destination micro-controller (network address)
	 */
	public String dst;

	/**
	 * source micro-controller (network address)
	 */
	public String src;

	private long gRxTimestamp = System.currentTimeMillis();
	private long gTxTimestamp = System.currentTimeMillis();

	public int channel = 0;
	public int counter = 0;
	
	public int gMsgType;

	public static final int HDR_NORMAL = 0x00;		// No additional frames after this one.
	public static final int HDR_BATCH_START = 0x02;	// Frame is followed by another msg at a subsequent time.
	public static final int HDR_BATCH_END = 0x04;	// Frame follows a previous frame with batch start set. Batch mode ends here.
	
	/**
	 * Starts as 0xf0, so the upper nibble is set and the flags in the lower nibble are clear.
	 * clearHeaderBits zeroes the whole byte, upper nibble included.
	 */
	private byte header_bits = (byte)0xf0;				// The header flags live in the lower nibble of this byte

	public BacsMessage() {	
	}
		
	/**
	 * Chooses the subclass from the channel number in the first token. Fewer than 4 space
	 * separated tokens, or a channel number that is not hex, throws MessageFormatException.
	 */
	public static BacsMessage createMessage( String strBacsMessage, String src_addr, long diff )
	throws MessageFormatException {
		String[] split = strBacsMessage.split(" ");
		if(split.length > 3){
			int chNo = 0;
			try{
				// Characters 2-3 of the first token are read as hex. For example, a token "0A03"
				// gives "03", which is 3 (CHANNEL_4), and "0A10" gives 16 (CHANNEL_RT).
				chNo = Integer.parseInt(split[0].substring(2, 4), 16);
			}
			catch(NumberFormatException e){ 
				throw new MessageFormatException("Could not extract channel number (message type) from bacs message", strBacsMessage);
			}
			catch(StringIndexOutOfBoundsException e){ 
				throw new MessageFormatException("Could not extract channel number (message type) from bacs message", strBacsMessage);
			}
			switch (chNo) {
			case CHANNEL_1:
			case CHANNEL_2:
			case CHANNEL_3:
			case CHANNEL_4:
				return new MicroMessage(strBacsMessage, src_addr,chNo, diff);
			case CHANNEL_RT:
				return new RouteTableMessage(strBacsMessage, src_addr, chNo, diff);
			// These case labels are decimal: 20 is hex "14", 30 is hex "1E", and 255 is hex "FF"
			// in the token.
			case 20: // Mapping table msg
				return new MappingTableMessage(strBacsMessage, src_addr, chNo, diff);
			case 30: // Flash update msg
				return new FlashUpdateMessage(strBacsMessage, src_addr, chNo, diff);
			case 255:
				return new FeatureSetMessage(strBacsMessage, src_addr, chNo, diff);	
			default: throw new MessageFormatException(String.format("Unknown channel number '%s' (message type) '%s'", chNo, strBacsMessage));
			}
		}
		throw new MessageFormatException("There must at least 4 space seperated strings in bacs message",
				strBacsMessage);
	}

	
	/**
	 * Builds a message from its space separated string form.
	 * @param s
	 * @throws MessageFormatException 
	 */	
	public BacsMessage(int type, String s, String src_addr, int channelNo, long diff)
	throws MessageFormatException {
		this.gMsgType = type;
		this.inputString = s;
		// All tokens are kept in msg, so getStrings works only for messages built with this
		// constructor.
		this.msg = s.split(" ");
		this.src = src_addr;
		this.channel = channelNo;
		// diff becomes the sequence timestamp. The rx timestamp stays at the object's creation
		// time unless setRxTimestamp is called.
		setTimestamp(diff);
		try {
			// The second token is the counter in hex, for example "1F" gives 31. This needs at
			// least two tokens, which createMessage guarantees.
			counter = Integer.parseInt(msg[1],16);
		} catch (NumberFormatException nfe) {
			throw new MessageFormatException("counter, counter 'format'", s, MessageFormatException.ExceptionTypes.UnDefinedButChecked);
		}
		curTime = LharTime.getCurrentTimeOnlyAsString();
	}
	
	/**
	 * Should only be called from msg you are creating for sending.
	 * @param type
	 * @param dest_addr
	 * @param cnt
	 * @param chNo
	 */
	public BacsMessage(int type, String dest_addr, int cnt, int chNo) {
		this.gMsgType = type;
		this.dst = dest_addr;
		this.channel = chNo;
		this.counter = cnt;
		curTime = LharTime.getCurrentTimeOnlyAsString();
	}

	public abstract byte[] getBytes();

	public boolean isValid() {
		return true;
	}
	
	/**
	 * Sets the sequence timestamp of <b>this BacsMessage</b>.
	 * 
	 * @param pSequenceTimestamp
	 */
	public void setTimestamp(long pSequenceTimestamp) {
		this.gSequenceTimestamp = pSequenceTimestamp;
	}

	/**
	 * The sequence timestamp of <b>this BacsMessage</b>.
	 * 
	 * @return Sequence timestamp
	 */
	public long getTimestamp() {
		return gSequenceTimestamp;
	}
	
	public void setDest(String pDest) {
		this.dst = pDest;
	}

	public String getDest() {
		return dst;
	}

	public void setChannel(int pChannel) {
		// Only channels 0..3 are accepted here. CHANNEL_RT and the other createMessage channels
		// can be set only through the constructors.
		if (pChannel < 0 || pChannel > 3) {
			throw new IllegalArgumentException("Invalid channel ["
					+ pChannel + "]");
		}
		this.channel = pChannel;
	}
	

	public void setSource(String pSource) {
		this.src = pSource;
	}

	public String getSource() {
		return src;
	}

	public int getChannelId() {
		return channel;
	}

	public void setRxTimestamp(long pRxTimestamp) {
		gRxTimestamp = pRxTimestamp;
	}

	public long getRxTimestamp() {
		return gRxTimestamp;
	}
	
	public long getTxTimestamp() {
		return gTxTimestamp;
	}
	
	public void setTxTimestamp() {
		gTxTimestamp = System.currentTimeMillis();
	}

	public int getMsgType() {
		return gMsgType;
	}

	public void setMsgType(int mcuType) {
		this.gMsgType = mcuType;
	}

	public boolean isType_MM() {
		if (gMsgType == TYPE_MM)
			return true;
		else
			return false;
	}

	public boolean isType_RT() {
		if(gMsgType == TYPE_RT)
			return true;
		else
			return false;
	}
	
	public void setStartOfBatch() {
		setHeaderBit(1);
	}

	public void setEndOfBatch() {
		setHeaderBit(2); 
	}
	
	public void setFlashMsg() {
		setHeaderBit(0);
	}

	/**
	 * Only bits 0..3 are allowed, so flags stay in the lower nibble. setFlashMsg sets 0x01,
	 * setStartOfBatch 0x02 (HDR_BATCH_START) and setEndOfBatch 0x04 (HDR_BATCH_END). Bits are only
	 * ever ORed in.
	 */
	private void setHeaderBit(int pBitNum) {
		if (pBitNum < 0 || pBitNum > 3) {
			throw new IllegalArgumentException("Invalid bit number in header ["
					+ pBitNum + "]");
		}
		this.header_bits |= (1 << pBitNum);
	}

	public void clearHeaderBits() {
		this.header_bits = 0;
	}

	public boolean isHeaderBitsSet() {
		if ((header_bits & 0x0f) != 0)
			return true;
		else
			return false;
	}

	/**
	 * The byte is sign-extended. With the initial 0xf0 and batch start set, 0xf2 comes back as
	 * -14.
	 */
	public int getHeaderBits() {
		return header_bits;
	}

	public String[] getStrings() {
		if (msg != null)
			return this.msg;
		else
			throw new IllegalStateException(
					"Message not created with String constructor.");
	}

	@Override
	public String toString() {
		return "BacsMessage";
	}

	// Intended to be overridden by subclasses to describe a message
	public String deCode(boolean shortVersion) {
		return "";
	}

	public String getInputString() {
		return inputString;
	}

	public int getCounter() {
		return counter;
	}

	/**
	 * 
	 * @param bytes - assuming length 3 byte array!
	 */
	protected void filHeaderBytes(byte[] bytes) {
		// Channel and counter are cut to their low 8 bits, so a counter of 256 is written as 0.
		bytes[0] = header_bits; // raw header byte, not translated
		bytes[1] = (byte) channel;
		bytes[2] = (byte) counter;
	}

	private static String lastPacketSent = "";
	private static String twoPacketsBack = "";
	/**
	 * Warns when a MicroMessage's info matches either of the last two seen. The two-entry history
	 * is static and shared by every caller, and other message types leave it unchanged.
	 */
	public static void hasPacketBeenReceived(BacsMessage msg) {
		if(msg instanceof MicroMessage) {
			MicroMessage microMsg = (MicroMessage) msg;
			String thisPacketSent = microMsg.getInfo();
			if(twoPacketsBack.equals(thisPacketSent) || lastPacketSent.equals(thisPacketSent)) {
				logger.writeWarning("Packet already received!! " + thisPacketSent);
			}
			twoPacketsBack = lastPacketSent;
			lastPacketSent = thisPacketSent;
		}
	}
	
	public String getInfo() {
		if(this instanceof MicroMessage) {
			MicroMessage microMsg = (MicroMessage) this;
			String thisPacketSent = microMsg.getInfo();
			String str = "MM Info " + thisPacketSent;
			return str;
		}
		// Non-micro messages are summarised by type, channel and counter.
		String str = "Bacs Info " + " - msg: " + getMsgType() + " ch: " + channel + " counter: " + counter;
		return str;
	}
	
}
