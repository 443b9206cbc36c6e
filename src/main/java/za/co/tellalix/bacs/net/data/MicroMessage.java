/*
 * Holds one frame: function code, loop number, type code, id, up to eight data bytes and a 16-bit
 * CRC. A frame is built either by parsing the hex text fields the base class leaves in msg, or
 * from values for sending. The parsing constructor checks each field in turn, then decodes the
 * data into a DataObject through DataObjectCreator; frames built from values skip that step.
 * Static factories assemble master commands and SDO requests, and getBytes and getBytesNoHeader
 * pack a frame into bytes. The predicates classify a frame by its function code and first data
 * byte, and static helpers convert int arrays of byte values to and from numbers, strings, BCD and
 * temperature units.
 */
package za.co.tellalix.bacs.net.data;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.Vector;

import za.co.tellalix.bacs.net.exceptions.MessageFormatException;
import za.co.tellalix.bacs.net.message.BacsMessage;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.tools.LharLogger;

public class MicroMessage extends BacsMessage {
	
	private static LharLogger logger = new LharLogger(MicroMessage.class);

	private static final long serialVersionUID = 724271812309706791L;
	/**
	 * These fields are public and mutable; the packing methods cast each data element to a byte,
	 * so only its low eight bits are sent.
	 */
	public int functionCode;
	public int loopNo;
	public int typeCode;
	public int id;
	public int dataLen;
	public int[] data;
	public int crc;
	
	/**
	 * Set only by the parsing constructor, so frames built from values keep null here and deCode
	 * reports "null".
	 */
	private DataObject dataObject = null;
	
	public MicroMessage() {
	}
	
	/**
	 * Reads msg[2] as four hex digits (function code and loop, then type code and id), msg[3] as
	 * the data length in hex, msg[4] as two hex digits per data byte and msg[5] as four hex digits
	 * of CRC. Each parse failure becomes a MessageFormatException tagged with the field that
	 * failed.
	 */
	public MicroMessage( String s, String src_addr, int chNo, long diff ) throws MessageFormatException {
		super( 0, s, src_addr, chNo, diff );

		try{
			// MMC splits the first byte into function code and loop number; a string shorter than
			// two characters throws StringIndexOutOfBoundsException, which is reported as a length
			// error.
			int i = Integer.parseInt( msg[2].substring(0,2), 16 );
			functionCode = MMC.getFunctionCode( i );
			loopNo = MMC.getLoopNo( i );
		} catch( NumberFormatException nfe ){
			throw new MessageFormatException( "functionCode, loopNo 'format'", s, 
				MessageFormatException.ExceptionTypes.FCLoop );
		} catch( StringIndexOutOfBoundsException e ){
			throw new MessageFormatException("functionCode, loopNo 'length'", s,
				MessageFormatException.ExceptionTypes.FCLoop );
		}
		
		try{
			int i = Integer.parseInt( msg[2].substring(2,4), 16 );
			typeCode = MMC.getTypeCode( i );
			id = MMC.getIdNo( i );
		} catch( NumberFormatException nfe ){
			throw new MessageFormatException( "id, typeCode 'format'", s, 
				MessageFormatException.ExceptionTypes.IdTc );
		}catch( StringIndexOutOfBoundsException e ){
			throw new MessageFormatException( "id, typeCode 'length'", s,
				MessageFormatException.ExceptionTypes.IdTc );
		}
		
		try{
			dataLen = Integer.parseInt( msg[3], 16 );
		} catch( NumberFormatException nfe ){
			throw new MessageFormatException( "dataLen 'format'", s, 
				MessageFormatException.ExceptionTypes.Len );
		}
		// Integer.parseInt accepts a leading minus sign, so "-1" parses and has to be rejected
		// here.
		if ( dataLen < 0 ){
			throw new MessageFormatException( "dataLen 'format'", s, 
				MessageFormatException.ExceptionTypes.Len );
		}
		// Needs two hex digits per declared byte: dataLen 3 with "0A0B" (two bytes) fails here,
		// and digits beyond dataLen are ignored. A dataLen of 0 skips this check and gives an
		// empty array.
		if ( dataLen > 0 && dataLen > msg[4].length() / 2 ){
			throw new MessageFormatException( "data["+( msg[4].length() / 2 )+"] 'length'", s,
				MessageFormatException.ExceptionTypes.Data );
		}
		data = new int[dataLen];
		for( int i=0; i<dataLen; i++ ){
			try{
				String str = msg[4].substring(i*2, (i*2)+2);
				data[i] = Integer.parseInt( str, 16 );
			} catch( NumberFormatException nfe ){
				throw new MessageFormatException( "data["+i+"] 'format'", s,
					MessageFormatException.ExceptionTypes.Data );
			} catch( StringIndexOutOfBoundsException e ){
				throw new MessageFormatException( "data["+i+"] 'length'", s,
					MessageFormatException.ExceptionTypes.Data );
			} 
		}
		
		// The CRC is two bytes, high byte first: "1A2B" gives 0x1A << 8 | 0x2B = 0x1A2B.
		try{
			int i = Integer.parseInt( msg[5].substring(0,2), 16 );
			crc  = i << 8;
			
			i = Integer.parseInt( msg[5].substring(2,4), 16 );
			crc |= i;
			
		} catch( NumberFormatException e ){
			throw new MessageFormatException( "crc format", s,
				MessageFormatException.ExceptionTypes.CRC );
		}catch( StringIndexOutOfBoundsException e ){
			throw new MessageFormatException( "crc length", s,
				MessageFormatException.ExceptionTypes.CRC );
		}
		if ( dataObject == null ){
			try {
				// toDataObject handles DataObjectCodingException itself by falling back to Udo;
				// any other exception is wrapped here with its cause kept.
				dataObject = toDataObject();
			} catch ( Exception e){
				MessageFormatException mfe;
				mfe = new MessageFormatException( "Data object creation failed", s,
						MessageFormatException.ExceptionTypes.UnChecked );
				mfe.initCause( e );
				throw mfe;
			}
		}
	}
	
	/**
	 * crc stays 0, so isValid returns false for these frames, and no DataObject is made. A null
	 * data array fails on data.length.
	 */
	public MicroMessage( String dest_addr, int chNo, int fc, int loop, 
			int tc, int id, int[] data ){
		super( 0, dest_addr, 0, chNo );
		this.functionCode = fc;
		this.loopNo = loop;
		this.typeCode = tc;
		this.id = id;
		this.data = data;
		this.dataLen = data.length;
	}
		
	/**
	 * Function code 0, loop 0, type code and id 0x0f, and the three data bytes [cmd, 0, 0].
	 */
	public static MicroMessage createGlobalMasterCommand( String dest_addr, int channel, int cmd ){
		return new MicroMessage( dest_addr, channel, 0, 0, 0x0f, 0x0f, buildcmd( cmd, 0, 0, 0 ));
	}
	
	public static MicroMessage createGlobalMasterCommand( String dest_addr, int channel, int cmd, int id, int tc, String serial ){
		// Subtracting from Long.MAX_VALUE makes the value fall as time passes. After dividing down
		// to minutes, the cast to int keeps only the low 32 bits, which go into data bytes 3 to 6,
		// most significant first.
		long epoch = Long.MAX_VALUE - System.currentTimeMillis();
		long longEpochMinute = epoch / 1000 / 60;
		int epochMinuteInt = (int) longEpochMinute;
		int[] ia =buildCmdWithInt( cmd, 0, 0, 0, epochMinuteInt );
		return new MicroMessage( dest_addr, channel, 0, 0, tc, id, ia );
	}
	
	public static MicroMessage createMMSdoRequest( String dest_addr, int channel, int toLoop, int toType, int toId, int[] data ){
		// Function code 6 marks an SDO request; its data starts with the command byte, then the
		// index.
		return new MicroMessage( dest_addr, channel, 6, toLoop, toType, toId, data );
	}

	/**
	 * Packs tc into the high nibble of byte 2 and id into the low nibble: tc 3 and id 5 give 0x35.
	 * tc is not masked, so values above 15 spill past eight bits.
	 */
	private static int[] buildcmd( int cmd, int loop, int tc, int id ){
		int[] d = new int[3];
		d[0] = cmd;
		d[1] = loop;
		d[2] = tc << 4;
		d[2] |= ( id & 0x0f);
		return d;
	}
	
	/**
	 * Same first three bytes as buildcmd, but in a seven-element array; bytes 3 to 6 stay 0 for
	 * the caller to fill.
	 */
	private static int[] buildStart( int cmd, int loop, int tc, int id ){
		int[] d = new int[7];
		d[0] = cmd;
		d[1] = loop;
		d[2] = tc << 4;
		d[2] |= ( id & 0x0f);
		return d;
	}
	
	private static int[] buildCmdWithSerial( int cmd, int loop, int tc, int id, String serial ){
		int[] d = buildStart( cmd, loop, tc, id );
		// Two hex digits per byte: "12345678" fills bytes 3 to 6 with 0x12, 0x34, 0x56, 0x78, and
		// more than eight digits overrun the array.
		stringToBCD( d, 3, serial );
		return d;
	}
	
	private static int[] buildCmdWithInt( int cmd, int loop, int tc, int id, int epochMinute ){
		int[] d = buildStart( cmd, loop, tc, id );
		// The boolean overload writes four bytes, most significant first: 0x01020304 becomes 1, 2,
		// 3, 4.
		intToBytes( d, 3, epochMinute, true );
		return d;
	}
	
	/**
	 * The PDO test is left to MMC, while isCdo checks only FC_MC, the same test isMC makes.
	 */
	public boolean isPdo(){
		return MMC.isPdo(functionCode);
	}
	public boolean isCdo(){
		return functionCode == MMC.FC_MC;
	}
	
	/**
	 * creates a vector of MicroMessages that represent the SDO Requests associated
	 * with a channel and a node. 
	 * @param masterControllerAddress
	 * @param pNode
	 * @return a Vector<MicroMessage>
	 */
	public static Vector<MicroMessage> buildSdoReqs( String masterControllerAddress, Node pNode ){

		// Makes one request per index from getSdosToQ, each with loop 0 and data [0, index]; an
		// empty array gives an empty Vector.
		Vector<MicroMessage> ml = new Vector<MicroMessage>();
		int[] sdos = pNode.getSdosToQ();

		for( int i=0; i< sdos.length; i++ ){

			int[] data = new int[2];
			data[1] = sdos[i];
			
			MicroMessage mm;
			mm = createMMSdoRequest( masterControllerAddress, pNode.getChannelNumber(), 0, pNode.getTypeCode(), pNode.getId(), data );
			
			ml.add( mm );
		}
		
		return ml;
	}

	/**
	 * get the serial number from a message
	 */
	public String getSerialNo(){
		// Returns "" unless isTypeCMessageWithSerial holds. Each of data[3..6] adds its two
		// nibbles as decimal numbers, so 0x12 gives "12", while a nibble above 9 adds two
		// characters: 0x1A gives "110".
		String boSerial="";
		
		if ( isTypeCMessageWithSerial() ){
			for( int j=3; j<7; j++){
				boSerial += (data[j] >> 4);
				boSerial += (data[j] & 0x0f);
			}
		}
		return boSerial;
	}
	
	/**
	 * See if the supplied MicroMessage is a valid Response to 
	 * this SDO Request
	 * @param pRsp
	 * @return
	 */
	public boolean matchToSdoRsp( MicroMessage pRsp ){
		// Matches on channel id, type code, id and the SDO index in data[1]; the function code and
		// command byte are not compared. This request needs at least two data bytes, or data[1]
		// throws.
		MicroMessage pReq = this;
		if ( pRsp.getChannelId() == pReq.getChannelId() && 
			pRsp.id == pReq.id &&
			pRsp.typeCode == pReq.typeCode &&
			pRsp.isValid() && 
			pRsp.data.length > 1 &&
			pRsp.data[1] == pReq.data[1] ){
			return true;
		}
		return false;
		
	}
	
	/**
	 * Do two MicroMessages Match Exactly
	 * @param m
	 * @return
	 */
	public boolean match( MicroMessage m ){
		// CRC and dataLen are not compared, so a received frame can match a built one with crc 0
		// when their data arrays are equal.
		if ( this.channel == m.channel && 
				this.functionCode == m.functionCode &&
				this.loopNo == m.loopNo &&
				this.typeCode == m.typeCode &&
				this.id == m.id &&
				Arrays.equals( this.data, m.data)){
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isValid(){
		// Requires a CRC strictly between 0 and 0xffff, and one to eight data bytes that agree
		// with dataLen.
		if ( crc > 0 && crc < 0xffff && dataLen == data.length && dataLen <= 8 && dataLen > 0 ){
			return true;
		}
		return false;
	}
	
	public boolean isMC(){
		if ( this.functionCode == MMC.FC_MC ){
			return true;
		}
		return false;
	}
	
	public boolean isResetBackoff(){
		// The command is the first data byte; this and the command predicates below test it only
		// on FC_MC frames with dataLen under 8.
		if ( isMC() && dataLen < 8 ){
			if ( data.length > 0 ){
				if ( data[0] == MMC.MC_CMD_NO_ID ){
					return true;
				}
			}
			return false;
		}
		return false;
	}

	public boolean isTypeCMessageWithSerial(){
		// These commands carry exactly seven bytes, with the serial in bytes 3 to 6, which
		// getSerialNo reads.
		if ( isMC() && dataLen == 7 ){
			if ( data.length > 0 ){
				// && binds tighter than ||, so the range 142 to 154 inclusive is one alternative
				// beside the two named commands.
				if ( data[0] == MMC.MC_CMD_NO_ID ||
					data[0] == MMC.MC_CMD_MSTR_RSLF ||
					data[0] >= 142 && 
					data[0] <= 154 ){
					return true;
				}
			}
			return false;
		}
		return false;
	}

	public boolean isResetLogCmd(){
		if ( isMC() && data.length > 0 && dataLen < 8 ){
			if ( MMC.isResetLogCmd(data[0])){
				return true;
			}
			return false;
		}
		return false;
	}

	public boolean isResetSyncCmd( boolean isLocked ){
		if ( isMC() && data.length > 0 && dataLen < 8 ){
			if ( MMC.isResetSyncCmd(data[0], isLocked)){
				return true;
			}
			return false;
		}
		return false;
	}
	
	public boolean isReusedLockedCmd(){
		if ( isMC() && data.length > 0 && dataLen < 8 ){
			if ( data[0] == MMC.MC_CMD_REUSED_LOCKED_ID ){
				return true;
			}
			return false;
		}
		return false;
	}
	
	public boolean isStatusLocked(){
		if ( isMC() && data.length > 0 && dataLen < 8 ){
			if ( data[0] == MMC.MC_CMD_NETWORK_IS_LOCKED ){
				return true;
			}
			return false;
		}
		return false;
	}

	public boolean isCommandLock(){
		if ( isMC() && data.length > 0 && dataLen < 8 ){
			if ( data[0] == MMC.MC_CMD_LOCK ){
				return true;
			}
			return false;
		}
		return false;
	}
	public boolean isCommandUnLock(){
		if ( isMC() && data.length > 0 && dataLen < 8 ){
			if ( data[0] == MMC.MC_CMD_UN_LOCK ){
				return true;
			}
			return false;
		}
		return false;
	}
	
	public boolean isPoll(){
		if ( this.functionCode == MMC.FC_POLL ){
			return true;
		}
		return false;
	}
	
	public boolean isPDO1(){
		if ( this.functionCode == MMC.FC_PDO1 ){
			return true;
		}
		return false;
	}
	
	public boolean isPDO2(){
		if ( this.functionCode == MMC.FC_PDO2 ){
			return true;
		}
		return false;
	}
	
	public boolean isPDO3(){
		if ( this.functionCode == MMC.FC_PDO3 ){
			return true;
		}
		return false;
	}
	
	public boolean isPDO4(){
		if ( this.functionCode == MMC.FC_PDO4 ){
			return true;
		}
		return false;
	}
	
	public boolean isSDO_RQ(){
		if ( this.functionCode == MMC.FC_SDO_RQ ){
			return true;
		}
		return false;
	}
	
	public boolean isSDO_WriteRQ(){
		// Bit 0 of the command byte marks a write; an empty data array throws here.
		if ( this.functionCode == MMC.FC_SDO_RQ && ( data[0] & 1 ) > 0  ){
			return true;
		}
		return false;
	}

	public boolean isSDO_RS(){
		if ( this.functionCode == MMC.FC_SDO_RS ){
			return true;
		}
		return false;
	}
	
	/**
	 * data[1] holds the SDO index and data[0] the command, as buildSdoReqs lays them out; any
	 * other frame gets an IllegalStateException.
	 */
	public int getSdoIndex(){
		if ( isSDO_RQ() || isSDO_RS() ){
			return this.data[1];
		}
		throw new IllegalStateException( "MicroMessage not a Sdo" );
	}
		
	public int getSdoCmd(){
		if ( isSDO_RQ() || isSDO_RS() ){
			return this.data[0];
		}
		throw new IllegalStateException( "MicroMessage not a Sdo" );
	}
	
	public boolean isPollFor( int pollTypeCode, int pollId ){
		boolean result = false;
		if ( isPoll() ){
			// data[1] packs the polled node's type code and id, which MMC takes apart.
			result = ( MMC.getTypeCode(data[1]) == pollTypeCode &&
				MMC.getIdNo(data[1]) == pollId );
		}
		return result;
	}
	
	
	/**
	 * get a Bas Loon style byte array of data ready to send
	 */
	@Override
	public byte[] getBytes(){
		// A fixed 16-byte frame: six header bytes, then at most ten data bytes. Unused bytes stay
		// 0, and more than ten data elements throw.
		byte[] bytes = new byte[16];
		
		// creating the header
		bytes[0] = (byte)(0xf0| getHeaderBits() );
		// Keeps only the low nibble of channel; byte 2 is always 0.
		bytes[1] = (byte)(channel & 0x0f );
		bytes[2] = (byte) 0;
		// Same nibble packing as buildcmd: function code 6 and loop 2 give 0x62. Neither value is
		// masked.
		bytes[3] = (byte) ( ( functionCode << 4 ) | loopNo );
		bytes[4] = (byte) ( ( typeCode << 4 ) | id );	
		bytes[5] = (byte) dataLen;
		
		//creating data
		for( int j=0;j<data.length; j++ ){
			bytes[6+j] = (byte)data[j];
		}
		
		return bytes;
	}
	
	/**
	 * get a Bas Loon style byte array of data ready to send, 
	 * except the header bytes, suitable for wrapping inside
	 * another message.
	 */
	public byte[] getBytesNoHeader(){
		
		// Three header bytes plus room for eight data bytes, the limit isValid enforces.
		byte[] bytes = new byte[11];
		
		bytes[0] = (byte) ( ( functionCode << 4 ) | loopNo );
		bytes[1] = (byte) ( ( typeCode << 4 ) | id );	
		bytes[2] = (byte) dataLen;
		
		//creating data
		for( int j=0;j<data.length; j++ ){
			bytes[3+j] = (byte)data[j];
		}
		
		return bytes;
	}
	
	@Override
	public String toString(){
		String s = "";
		s += "CH "+channel+" ";
		s += "FC "+functionCode+" ";
		s += "LP "+loopNo+" ";
		s += "TC "+typeCode+" ";
		s += "ID "+id+" ";
		s += "L "+dataLen+" ";
		// Text comes from the DataObject, so frames built from values print "null" here.
		s += deCode( false );
		return s;
	}
	
	public static double CtoF( double temp ){
		// Rounds to a whole degree: 21.5 gives 70.7, returned as 71.0. FtoC does not round.
		return Math.round( ( temp * 9 / 5 ) + 32 );
	}
	public static double FtoC( double temp ){
		return ( temp - 32 ) * 5 / 9;
	}
	/**
	 * Converts a temperature difference, without the 32 offset: 10 gives 18.0.
	 */
	public static double scaleCtoScaleF( double temp ){
		return Math.round( ( temp * 9 / 5 ) );
	}
	public static double scaleFtoScaleC( double temp ){
		return temp * 5 / 9;
	}
	/**
	 * Little-endian 16-bit value, with data[ofset] low and data[ofset+1] high: [0x34, 0x12] gives
	 * 0x1234. bytesToIntR reads the other order.
	 */
	public static int bytesToInt( int[] data, int ofset ){
		int i = ( data[ofset + 1] << 8 );
		i |= data[ofset ];
		return i;
	}
	
	public static int bytesToIntR( int[] data, int ofset ){
		int i = data[ofset + 1];
		i |= ( data[ofset] << 8 );
		return i;
	}

	/**
	 * Big-endian and signed: [0xFF, 0xFE] gives 0xFFFE, and because bit 15 is set the sign extends
	 * to -2.
	 */
	public static int bytesToSInt( int[] data, int ofset ){
		int i = ( data[ofset ] << 8 );
		i |= data[ofset + 1];
		if ( ( i & 0x8000 ) > 0 ){
			i = (0xffff0000 | i);
		}
		return i;
	}
	
	/**
	 * Sign-extends one byte: 0xFF gives -1, while 0x7F stays 127.
	 */
	public static int byteToSInt( int[] data, int ofset ){
		int i = data[ofset];
		if ( ( i & 0x80 ) > 0 ){
			i = (0xffffff00 | i);
		}
		return i;
	}
	
	/**
	 * Stores each char code as it is; the caller must leave room for s.length() elements from
	 * ofset.
	 */
	public static void stringToBytes( int[] data, int ofset, String s ){
		for( int i=0; i<s.length(); i++){
			data[i+ofset] = (int)s.charAt(i);
		}
	}
	
	/**
	 * An odd-length string drops its last digit, and a non-hex digit throws NumberFormatException.
	 */
	public static void stringToBCD( int[] data, int ofset, String s ){
		for( int i=0; i<s.length()/2;i++){
			data[i + ofset] = Integer.parseInt(s.substring( i * 2, ( i * 2 ) + 2 ), 16);
		}
	}
	
	/**
	 * High byte first. i is not masked, so bits above 16 stay in data[ofset]; intToBytes below
	 * puts the low byte first.
	 */
	public static void intToBytesR( int[] data, int ofset, int i ){
		data[ofset] = i >> 8;
		data[ofset + 1] = i & 0xff;
	}
	
	
	public static void intToBytes( int[] data, int ofset, int i ){
		data[ofset] = i & 0xff;
		data[ofset + 1] = i >> 8;
	}

    public static void swapIntBytes( byte[] bytes ) {
        // The assert only runs when assertions are enabled; otherwise a length not divisible by
        // four throws at the last group.
        assert bytes.length % 4 == 0;

        // Reverses each four-byte group in place: 01 02 03 04 becomes 04 03 02 01.
        for ( int i = 0; i < bytes.length; i += 4 ) {
            byte tmp = bytes[i];
            bytes[i] = bytes[i + 3];
            bytes[i + 3] = tmp;

            byte tmp2 = bytes[i + 1];
            bytes[i + 1] = bytes[i + 2];
            bytes[i + 2] = tmp2;
        }
    }
	
    public static void swapIntBytes2( byte[] bytes ) {
        assert bytes.length % 4 == 0;
        
        // Both views wrap the same array, and put copies the little-endian view's ints into the
        // big-endian view.
        IntBuffer bb1 = ByteBuffer.wrap( bytes ).order( ByteOrder.BIG_ENDIAN ).asIntBuffer();
        IntBuffer bb2 = ByteBuffer.wrap( bytes ).order( ByteOrder.LITTLE_ENDIAN ).asIntBuffer();
        bb1.put( bb2 );
    }

	public static void intToBytes( int[] data, int ofset, int j, boolean new1 ){
		// The little-endian bytes of j, once reversed, are most significant first; each byte is
		// widened to int with its sign.
		byte[] bytes = ByteBuffer.allocate( 4 ).order( ByteOrder.LITTLE_ENDIAN ).putInt( j ).array();
		// reverse the byte order of the int
		swapIntBytes( bytes );
		for( int i = 0; i < 4; i++ ){
			data[i + ofset] = (int) bytes[i];
		}
	}
	
	public static String bytesToString( int[] data, int ofset, int len ){
		String s = "";
		for( int i=0; i < len; i++ ){
			if ( data[i+ofset] != 0x00 ){
				s+=(char)data[i+ofset];
			}else{
				// Setting i to len ends the loop at the first zero byte; every other value becomes
				// the char with that code.
				i = len;
			}
		}
		return s;
	}
	

	/**
	 * Decodes up to len bytes, stopping at the first zero, as UTF-8
	 * @param data
	 * @param ofset
	 * @param len
	 * @return
	 */
	public static String bytesUtf8ToString( int[] data, int ofset, int len ){
		String s = "";
		// Copies bytes up to the first zero, then decodes the whole len-byte array as UTF-8.
		byte[] utf8Bytes = new byte[len];
		for( int i=0; i < len; i++ ){
			if ( data[i+ofset] != 0x00 ){
				utf8Bytes[i] = ((byte)data[i+ofset]);
			}else{
				i = len;
			}
		}
		try {
			s = new String( utf8Bytes, "UTF8" );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	public static String bcdToString( int[] data, int ofset, int len ){
		String s = "";
		for( int i=0; i < len; i++ ){
			// Two decimal digits per byte, high nibble first: [0x12, 0x34] gives "1234".
			s+=( data[i + ofset] >> 4 );
			s+=( data[i + ofset] & 0x0f );
		}
		return s;
	}
	
	public String header( String d ){
		return "Function Code"+d+"Loop No"+d+"Type Code"+d+"Id"+d+"Data Lenght"+d+"Data"+d+"CRC"+d+"Message";
	}
	
	/**
	 * msg[2] and msg[3] are the raw hex fields that the parsing constructor reads.
	 */
	public String toDelimitedString( String d ){
		return	functionCode + d +
				loopNo + d + 
				typeCode + d +
				id + d + 
				dataLen + d +
				msg[2] + d + 
				msg[3] + d + 
				deCode( false );
	}
	
	@Override
	public String getInfo(){
		String s = "";
		// Unlike toString, shows the raw input text and the data array rather than the decoded
		// object.
		s += "["+inputString+"] ";
		s += "CH "+channel+" ";
		s += "FC "+functionCode+" ";
		s += "LP "+loopNo+" ";
		s += "TC "+typeCode+" ";
		s += "ID "+id+" ";
		s += "L "+dataLen+" ";
		s += Arrays.toString( data );
		return s;
	}
	
	/**
	 * creating a decodable data object from the bytes of a micro message
	 * @param microMsgBytes header, channel, function code and loop, type code and id, data length, then data
	 * @return created data object, null if there are too few bytes
	 * @throws DataObjectCodingException if the data is not decodable
	 */
	public static DataObject microMsgToDataObject( byte[] microMsgBytes ) throws DataObjectCodingException {
		
		DataObject dataObject = null;
		
		// Arrays of five bytes or fewer return null.
		if( microMsgBytes.length > 5 ){
		
			ByteBuffer microMsgBuffer = ByteBuffer.wrap(microMsgBytes);
			microMsgBuffer.order( ByteOrder.LITTLE_ENDIAN );
			@SuppressWarnings("unused") byte header = microMsgBuffer.get();
			int channelNo = (int)microMsgBuffer.get(); 
			
			int functionCodeAndLoop = (int)microMsgBuffer.get();
			int typeCodeAndIdNo = (int)microMsgBuffer.get();
			@SuppressWarnings("unused")
			byte dataLength = microMsgBuffer.get();
			
			int functionCode = MMC.getFunctionCode(functionCodeAndLoop);
			int loopNo = MMC.getLoopNo(functionCodeAndLoop);
			int typeCode = MMC.getTypeCode(typeCodeAndIdNo);
			int idNo = MMC.getIdNo(typeCodeAndIdNo);
			
			// Data is every byte after the fifth. The declared length byte is ignored, and single
			// bytes are widened to int with their sign.
			byte[] microMsgData = new byte[microMsgBuffer.limit() - microMsgBuffer.position()];
			microMsgBuffer.get( microMsgData );
			
			dataObject = DataObjectCreator.toDataObject( channelNo, functionCode, loopNo, typeCode, idNo, microMsgData );
		}

		return dataObject;
	}
	
	private DataObject toDataObject(){
		DataObject dataObject = null;
		
		// Only the first dataLen elements are decoded; a DataObjectCodingException is logged and
		// gives a Udo rather than failing.
		int[] truncInts = new int[dataLen];
		System.arraycopy( data, 0, truncInts, 0, truncInts.length );
		
		try{
			dataObject = DataObjectCreator.toDataObject( channel, functionCode, loopNo, typeCode, id, DataObject.toByteArray( truncInts ) );
		} catch ( DataObjectCodingException e ){
			dataObject = new Udo();
			logger.writeSevere( getInfo(), e);
		}
		return dataObject;
	}
	
	private boolean isSdoAck(){
		// A command byte below 2 counts as an acknowledgement.
		if ( data[0] < 2 ){
			return true;
		}
		return false;
	}
	
	private boolean isResponseRequired(){
		boolean ret = false;
		// Bit 1 of the command byte asks for a response.
		if ( ( data[0] & 2 ) > 0 ){
			ret = true;
		}
		return ret;
	}
	
	@Override
	public String deCode( boolean shortVersion ){
		
		if ( dataObject == null ){
			return "null";
		}
		
		if ( shortVersion ){
			return dataObject.toFullDetailStringShort();
		}
		return dataObject.toFullDetailString();
	}
	
	public static MicroMessage createStartOfBlockCommand( String dest_addr, int channelNo ){
		// Start and end of block both send command 4 and differ only in the flag set on the base
		// class.
		MicroMessage mm = MicroMessage.createGlobalMasterCommand( 
				dest_addr, 
				channelNo, 
				4 );
		mm.setStartOfBatch();
		return mm;
	}
	public static MicroMessage createEndOfBlockCommand( String dest_addr, int channelNo ){
		MicroMessage mm = MicroMessage.createGlobalMasterCommand( 
				dest_addr, 
				channelNo, 
				4 );
		mm.setEndOfBatch();
		return mm;
	}
	
	public DataObject getDataObject(){
		return dataObject;
	}

	public boolean isFlashUpdateMsg(){
		// A PDO with loop 0 and id 0.
		if ( isPdo() && loopNo == 0 && id == 0 ){
			return true;
		}
		return false;
	}

	
}
