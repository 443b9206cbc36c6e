/*
 * Builds and parses the byte frames exchanged with the microcontroller over UDP. Each frame has an
 * 18-byte header (two start bytes, frame id, data type, message type, offset type, 4-byte offset,
 * unpadded body length, five further bytes) followed by a type-specific body. Static create*
 * factories set the header fields through the five-argument constructor, then one init* method
 * sizes a fresh array and fills header and body through a ByteBuffer that shares it. Received
 * datagrams go through createMessage, which strips padding and parses the header into the same
 * fields. isValidResponse pairs a parsed reply with the sent request, and the get* accessors then
 * read the body.
 */
package za.co.tellalix.bacs.net.hw.udp;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidParameterException;

import za.co.tellalix.bacs.net.exceptions.MessageFormatException;
import za.co.tellalix.tools.LharLogger;

/**
 *
 * Class to create and parse UDP and MCU messages
 *
 */
public class UdpMessage implements Serializable {

  /**
   * Shared logger for warnings about unhandled flash entries, data length shortfalls and length
   * reply mismatches.
   */
  private static LharLogger logger = new LharLogger(UdpMessage.class);

  /**
   * Selects the byte order for building frames and for reading the unpadded length: little-endian
   * when true, big-endian (network order) while it keeps its initial false.
   */
  private static boolean bSim = false;

  /**
   * Start bytes written at the front of every built frame. They are static, so the byte-array
   * constructor overwrites them with each parsed frame's first two bytes, and frames built
   * afterwards carry those values.
   */
  public static byte header1 = 0x01;
  public static byte header2 = 0x50;

  /**
   * Starts at 1 and is replaced by the caller's id or the parsed one; only the low 16 bits reach
   * the wire.
   */
  private int frameid = 1;

  /**
   * Data type code at header byte 4, one of the block constants below; it selects the body layout
   * in the init and validation methods.
   */
  public int dataType;
  public static final int DATA_TYPE_INDEX = 4;

  public static final int MSG_TYPE_INDEX = 5;

  public static final int OFFSET_TYPE_INDEX = 6;
  public static final int OFFSET_INDEX = 7;

  /**
   * Byte position of the 2-byte body length, which counts body bytes without the zero padding the
   * microcontroller adds.
   */
  public static final int UNPADDED_DATA_LENGTH_INDEX = 11;

  /**
   * 2 start bytes, 2 frame id, 1 data type, 1 message type, 1 offset type, 4 offset, 2 unpadded
   * length and 5 further bytes give 18; every body position in this class is relative to it.
   */
  public static final int HEADER_LENGTH = 2 + 2 + 1 + 1 + 1 + 4 + 2 + 5;


  /**
   * Position of the new-client flag within the body of a connect acknowledgement, read by
   * isConnectedAsNewClient.
   */
  public static final int CONNECT_FLAG_INDEX = 0;
  public static final int CONNECT_FLAG_NEW_CLIENT = 1;


  /**
   * Body size of a connect request: one short carrying the keep-alive time in seconds.
   */
  public static final int CONNECT_KEEP_ALIVE_TIME_SIZE = 1 + 1;

  public static final int CONFIG_HEADER_CRC_SIZE = 4;
  public static final int CONFIG_MAX_TYPE_CODES = 16;
  public static final int CONFIG_ENTRY_SIZE = 4;
  /**
   * A 4-byte CRC plus 16 type-code entries of 4 bytes each, i.e. 68 bytes.
   */
  public static final int CONFIG_HEADER_SIZE = 4 + (CONFIG_MAX_TYPE_CODES * CONFIG_ENTRY_SIZE);

  public static final int DATA_ENTRY_SIZE_TYPE_CODE_0 = 4;
  public static final int STATUS_ENTRIES_PER_CHANNEL = 1;
  public static final int DATA_ENTRIES_PER_CHANNEL = 15;
  public static final int DATA_ENTRIES_PER_CHANNEL_MIN = 1;

  public static final int DATA_PDO_SDO_FLAG_INDEX = 0;
  public static final int MAX_CHANNELS = 4;

  public static final byte CUSTOM_MICRO_MSG_FLAG_SIZE = 1;
  public static final byte CUSTOM_MICRO_MSG_WRITE_FLAG = 1;
  public static final byte CUSTOM_MICRO_MSG_START_OFFSET = 8;
  public static final byte CUSTOM_MICRO_MSG_SIZE = 8 + 3 + 1;// + 1 for alignment;

  /**
   * 15 entries of 4 bytes, i.e. 60 bytes.
   */
  public static final int DATA_ENTRY_SIZE_DEFAULT = DATA_ENTRIES_PER_CHANNEL * CONFIG_ENTRY_SIZE;

  public static final int CHANNEL_STATUS_INFO_OFFSET = 0;
  public static final int CHANNEL_STATUS_INFO_SIZE = 1 + 1;// status info + pdo type flag
  /**
   * Two bytes per channel over four channels, i.e. 8 bytes; createMcuCustomMicroMsg places channel
   * 0's custom message just after them.
   */
  public static final int STATUS_INFO_SIZE = MAX_CHANNELS * CHANNEL_STATUS_INFO_SIZE;// mcuStatus +
                                                                                     // sensor
                                                                                     // status
  public static final int CHANNEL_CUSTOM_MSG_FLAG_SIZE = 1;
  public static final int CHANNEL_CUSTOM_MICRO_MSG_SIZE = 8 + 3;
  public static final int CHANNEL_CUSTOM_MICRO_MSG_TOTAL_SIZE =
      CHANNEL_CUSTOM_MICRO_MSG_SIZE + CHANNEL_CUSTOM_MSG_FLAG_SIZE;
  /**
   * 12 bytes per channel (one flag byte plus 11 message bytes) over four channels, i.e. 48.
   */
  public static final int CUSTOM_MICRO_MSG_TOTAL_SIZE =
      CHANNEL_CUSTOM_MICRO_MSG_TOTAL_SIZE * MAX_CHANNELS;


  public static final int DATA_BLOCK_LENGTH_RESPONSE_SIZE = 4;
  public static final int ROUTING_TABLE_LENGTH_RESPONSE_SIZE = 2;
  public static final int ROUTING_TABLE_ACTUAL_ENTRIES_INDEX = 0;
  public static final int ROUTING_TABLE_ENTRY_READ_SIZE = 2;


  public static final int DATA_BLOCK_LENGTH_IN_REQUEST_SIZE = 2;
  public static final int DATA_BLOCK_HEADER_SERIAL_SIZE = 4;
  public static final int DATA_BLOCK_HEADER_ZONE_SIZE = 1;

  /**
   * The 4-byte serial plus 1-byte zone that open each data block request body, 5 bytes in all;
   * data block read replies carry this prefix too.
   */
  public static final int DATA_BLOCK_HEADER_SIZE =
      DATA_BLOCK_HEADER_SERIAL_SIZE + DATA_BLOCK_HEADER_ZONE_SIZE;

  public static final int MIN_CONFIG_BLOCK_SIZE = 0;
  public static final int MIN_DATA_BLOCK_SIZE = DATA_BLOCK_HEADER_SIZE;

  public static final int PDO_SDO_FLAG_INDEX = 0;
  public static final int PDO_SDO_FLAG_SIZE = 1;

  /**
   * SDO states run from 0 to 10, and MIN_SDO_STATE and MAX_SDO_STATE bound that range; this class
   * writes only READ_RQ (2) and WRITE_RQ (5).
   */
  public static final int MIN_SDO_STATE = 0;
  public static final int SDO_STATE_VOID = 0;
  public static final int SDO_STATE_TIMEOUT = 1;
  public static final int SDO_STATE_READ_RQ = 2;
  public static final int SDO_STATE_READ_RQ_PEN = 3;
  public static final int SDO_STATE_VALID = 4;
  public static final int SDO_STATE_WRITE_RQ = 5;
  public static final int SDO_STATE_WRITE_RQ_PEN = 6;
  public static final int SDO_STATE_WRITE_RQ_GL = 7;
  public static final int SDO_STATE_WRITE_RQ_GL_PEN = 8;
  public static final int SDO_STATE_WRITE_RQ_GT = 9;
  public static final int SDO_STATE_WRITE_RQ_GT_PEN = 10;
  public static final int MAX_SDO_STATE = SDO_STATE_WRITE_RQ_GT_PEN;

  /**
   * 6 bytes per routing table entry; also the minimum body length for a routing reply to any entry
   * other than 0.
   */
  public static final int ROUTING_TABLE_ENTRY_SIZE =
      4 + // serial number
          1 + // row flag
          1;// column number


  /**
   * Flash table entry numbers; 0, 1 and 2 are the only ones isValidFlashTableResponse accepts.
   */
  public static final int FLASH_FILENAME_INDEX = 0;
  public static final int FLASH_START_UPDATE_INDEX = 1;
  public static final int FLASH_PROGRESS_INDEX = 2;
  public static final int FLASH_FILENAME_MAX_SIZE = 1;
  public static final int FLASH_START_DATA_ENTRIES = 4;
  public static final int FLASH_START_DATA_ENTRY_SIZE = 4;
  /**
   * Four 4-byte values, 16 bytes, used both for a start-update write body and for its reply.
   */
  public static final int FLASH_START_DATA_SIZE =
      FLASH_START_DATA_ENTRIES * FLASH_START_DATA_ENTRY_SIZE;
  public static final int FLASH_UPDATE_IDLE_RESPONSE = 0;
  public static final int FLASH_UPDATE_START_CMD = 1;
  public static final int FLASH_UPDATE_BUSY_RESPONSE = 2;
  public static final int FLASH_UPDATE_COMPLETE_RESPONSE = 3;
  public static final int FLASH_PROGRESS_COUNT_ENTRIES = 4;
  public static final int FLASH_PROGRESS_COUNT_ENTRY_SIZE = 4;
  public static final int FLASH_PROGRESS_COUNT_LENGTH =
      FLASH_PROGRESS_COUNT_ENTRIES * FLASH_PROGRESS_COUNT_ENTRY_SIZE;
  public static final int FLASH_TOTAL_LENGTH_ENTRY_LENGTH = 4;


  /**
   * Four 4-byte progress counts followed by a 4-byte total length, 20 bytes;
   * getFlashLengthReadResponse reads the total at body offset 16.
   */
  public static final int FLASH_PROGRESS_DATA_LENGTH =
      FLASH_PROGRESS_COUNT_LENGTH + FLASH_TOTAL_LENGTH_ENTRY_LENGTH;


  /**
   * Entry numbers within the info block: entry 0 lists the supported data types, entry 1 is the
   * connect exchange.
   */
  public static final int LIST_ALL_DATA_IDX = 0;
  public static final int CONNECT_MSG_IDX = 1;

  /*
   * mcu data types
   */
  public static final int INFO_BLOCK = 0;
  public static final int DATA_BLOCK = 1;
  public static final int CONFIG_BLOCK = 2;
  public static final int RT_BLOCK = 3;
  public static final int BACNET_BLOCK = 4;
  public static final int ZT_BLOCK = 5;
  public static final int FLASH_BLOCK = 6;
  public static final int FLOW_COFF_BLOCK = 7;

  /**
   * Message type code at header byte 5. Parsed frames read it as a signed byte, so a reply byte
   * with the top bit set comes back negative.
   */
  public int msgType;

  /*
   * request and response messages types
   */
  public static final int MSG_TYPES_RQ_MSG = 0;
  /**
   * Reply types are negative because they are compared with the signed byte read from the frame:
   * 0x80 reads as -128, 0xC1 as -63, and so on.
   */
  public static final int MSG_TYPES_RS_MSG = -128;
  public static final int READ_RQ_MSG = 1;
  public static final int READ_RS_MSG = -63;
  public static final int WRITE_RQ_MSG = 2;
  public static final int WRITE_ACK_RS_MSG = -62;
  public static final int WRITE_ACK_PENDING_MSG = 0x42;
  public static final int WRITE_RS_MSG = -126;
  public static final int LENGTH_RQ_MSG = 3;
  public static final int LENGTH_ACK_RS_MSG = -61;
  public static final int INFO_RQ_MSG = 4;
  public static final int INFO_RS_MSG = -60;

  public static final int ERROR_RS_MSG = -1;

  /**
   * Offset type code at header byte 6. It tells whether offset is unused, a byte position or an
   * entry number, and the response checks compare it with ==.
   */
  public int offsetType;
  public static final int OFFSET_NOT_USED = 0;
  public static final int OFFSET_BYTE = 1;
  public static final int OFFSET_ENTRY = 2;
  public static final int OFFSET_ZONE = 4;
  public static final int OFFSET_SERIAL = 8;

  /**
   * Four-byte value at header bytes 7 to 10, read as a byte position or an entry number depending
   * on offsetType.
   */
  public int offset;
  public int serial;
  public int zone;
  public int rqlength;

  /**
   * Once initByteBuffer has run, bytes and byteBuffer share one array. For a message made by a
   * field constructor, both stay null until an init method runs.
   */
  protected byte[] bytes = null;
  protected ByteBuffer byteBuffer = null;



  /**
   * Creates microcontroller messages from data received in a UDP frame
   * 
   * @param mcuFrameBytes - the raw data
   * @param src - the IP address the packets were received from
   * @return a UdpMessage
   * @throws MessageFormatException
   */
  public static UdpMessage createMessage(byte[] mcuFrameBytes, String src)
      throws MessageFormatException {

    // Frames shorter than the 18-byte header are rejected before any field is read.
    if ((mcuFrameBytes.length >= UdpMessage.HEADER_LENGTH) == false) {
      throw new MessageFormatException(
          "mcu frame (length = " + mcuFrameBytes.length + ") error: shorter than expected frame "
              + "header");
    }

    /**
     * the microcontroller pads packets with zeros to accommodate minimum packet size requirements
     * for UDP packets. The unpadded (Un) data length truncates the packet.
     */
    int dataLength = getUnPaddedDataLength(mcuFrameBytes);

    // A declared length of 0x8000 or more reads as negative through the signed short and is
    // rejected here.
    if (dataLength < 0) {
      throw new MessageFormatException(
          "mcu frame (length = " + mcuFrameBytes.length + ") error: invalid data length ("
              + dataLength + ") " + UdpMessage.toDetailString(mcuFrameBytes));
    }

    // Extra bytes are the microcontroller's zero padding and only print a console warning, while
    // fewer bytes than declared means a cut-off frame and throws. Example: a 64-byte datagram
    // declaring 6 body bytes warns and is cut to 24 bytes.
    if ((UdpMessage.HEADER_LENGTH + dataLength) < mcuFrameBytes.length) {
      System.out
          .println("mcu frame (length = " + mcuFrameBytes.length + ") warning: data (length = "
              + (mcuFrameBytes.length - UdpMessage.HEADER_LENGTH) + ") longer than expected (length = "
              + dataLength + ") " + UdpMessage.toDetailString(mcuFrameBytes));
    } else if ((UdpMessage.HEADER_LENGTH + dataLength) > mcuFrameBytes.length) {
      throw new MessageFormatException(
          "mcu frame (length = " + mcuFrameBytes.length + ") error: data (length = "
              + (mcuFrameBytes.length - UdpMessage.HEADER_LENGTH) + ") shorter than expected (length = "
              + dataLength + ") " + UdpMessage.toDetailString(mcuFrameBytes));
    }

    UdpMessage result = null;

    /*
     * truncate udp packet bytes to remove zero padding
     */
    try {
      // The copy keeps exactly header plus declared length, so getDataLength on the result equals
      // the declared length.
      byte[] truncatedMcuFrameBytes = new byte[HEADER_LENGTH + dataLength];
      System.arraycopy(mcuFrameBytes, 0, truncatedMcuFrameBytes, 0, truncatedMcuFrameBytes.length);

      result = new UdpMessage(truncatedMcuFrameBytes);
    } catch (Exception e) {
      // Any exception while building the message is printed and the method returns null, so
      // callers must check the result.
      e.printStackTrace();
    }

    return result;
  }

  /**
   * Read request for info block entry 0 (LIST_ALL_DATA_IDX, entry offset) with no body;
   * getMcuSupportedDataTypes recognises the matching reply.
   */
  public static UdpMessage createMcuSupportedDataTypesRequest(int frameId) {
    UdpMessage updMsg = new UdpMessage(READ_RQ_MSG, frameId, 0, 2, 0);

    updMsg.initBasicMcuMsgBytes();

    return updMsg;
  }


  /**
   * Write request to info block entry 1 (CONNECT_MSG_IDX). Its 2-byte body is the keep-alive time
   * in seconds, truncated to a short. isConnectedAsNewClient and getMcuIdInformation test the
   * WRITE_ACK_RS and WRITE_RS replies of this exchange.
   */
  public static UdpMessage createMcuConnectMsg(int frameId, int mcuClientKeepAliveTime_sec) {
    UdpMessage updMsg = new UdpMessage(WRITE_RQ_MSG, frameId, 0, 2, 1);

    updMsg.initConnectMsgBytes(mcuClientKeepAliveTime_sec);

    return updMsg;
  }



  /*
   * initialize ByteBuffer. Note: ByteBuffer defaults to BigEndian
   */
  protected void initByteBuffer(int mcuTotalMsgSize) {
    // Each call makes a fresh array and wraps it rather than copying it, so everything put through
    // byteBuffer lands in bytes and getBytes returns the finished frame. Any earlier frame of this
    // message is discarded.
    bytes = new byte[mcuTotalMsgSize];
    byteBuffer = ByteBuffer.wrap(bytes);
    if (bSim) {
      byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    } else {
      byteBuffer.order(ByteOrder.BIG_ENDIAN);
    }
  }

  /**
   * initialize the mcu msg header bytes i.e. including the common mcu msg master header bytes.
   * 
   * @param mcuMsgSize the microcontroller message size/frame size excluding the common master
   *        header size
   */
  public void initMcuHeaderMsgBytes(int mcuMsgSize) {

    // The body length field receives mcuMsgSize as a short. Example: a data block read request
    // passes 5 + 2 = 7, giving a 25-byte frame whose length field reads 7. The five bytes after
    // the length stay zero and the position ends at 13, so callers move to HEADER_LENGTH before
    // writing the body.
    initByteBuffer(HEADER_LENGTH + mcuMsgSize);

    byteBuffer.position(0);

    byteBuffer.put(header1);
    byteBuffer.put(header2);

    byteBuffer.putShort((short) this.getFrameId());

    byteBuffer.put((byte) this.dataType);

    byteBuffer.put((byte) this.msgType);

    byteBuffer.put((byte) this.offsetType);
    byteBuffer.putInt(this.offset);
    byteBuffer.putShort((short) mcuMsgSize);

  }

  public void initBasicMcuMsgBytes() {

    initMcuHeaderMsgBytes(0);

  }

  public void initConnectMsgBytes(int mcuClientKeepAliveTime_sec) {

    initMcuHeaderMsgBytes(CONNECT_KEEP_ALIVE_TIME_SIZE);
    // Moves past the five bytes that initMcuHeaderMsgBytes leaves unwritten, so the keep-alive
    // lands at the body start.
    byteBuffer.position(HEADER_LENGTH);

    byteBuffer.putShort((short) mcuClientKeepAliveTime_sec);

  }

  /**
   * Writes serial 0 and zone 0 at the body start and leaves the position just after them, at 23.
   * The buffer must already be sized with at least 5 body bytes, or put overflows.
   */
  private void initDataBlockFixedHeader() {

    byteBuffer.position(HEADER_LENGTH);

    // serial
    byteBuffer.putInt(0);
    // zone
    byteBuffer.put((byte) 0);

  }

  /**
   * The body is the 5-byte data block header, one flag byte, then the message bytes; an 11-byte
   * message gives 17 body bytes and a 35-byte frame. The flag byte written is 1, from
   * CUSTOM_MICRO_MSG_FLAG_SIZE, which equals CUSTOM_MICRO_MSG_WRITE_FLAG.
   */
  public void initCustomMircoMsgBytes(byte[] microMessageNoHeaderBytes) {

    initMcuHeaderMsgBytes(DATA_BLOCK_HEADER_SIZE + microMessageNoHeaderBytes.length
        + CHANNEL_CUSTOM_MSG_FLAG_SIZE);

    initDataBlockFixedHeader();

    /*
     * custom micro msg flag
     */
    byteBuffer.put(CUSTOM_MICRO_MSG_FLAG_SIZE);

    /*
     * custom micro msg data
     */
    byteBuffer.put(microMessageNoHeaderBytes);

  }

  /**
   * Only DATA_BLOCK puts the zero serial and zone before the data; FLOW_COFF, CONFIG and FLASH
   * carry the data alone. For any other data type no buffer is built, and getBytes on a freshly
   * constructed message stays null.
   */
  public void initDataBlockWriteRequestMsgBytes(byte[] extraData) {
    switch (this.dataType) {
      case DATA_BLOCK:

        initMcuHeaderMsgBytes(DATA_BLOCK_HEADER_SIZE + extraData.length);

        initDataBlockFixedHeader();

        byteBuffer.put(extraData);

        break;
      case FLOW_COFF_BLOCK:
      case CONFIG_BLOCK:
      case FLASH_BLOCK:

        initMcuHeaderMsgBytes(extraData.length);

        byteBuffer.position(HEADER_LENGTH);

        byteBuffer.put(extraData);

        break;
    }
  }



  /**
   * The body is the data block header plus one SDO state byte set to SDO_STATE_READ_RQ. The
   * explicit position 23 is where initDataBlockFixedHeader already stops.
   */
  public void initSdoReadRequestData() {

    initMcuHeaderMsgBytes(DATA_BLOCK_HEADER_SIZE + PDO_SDO_FLAG_SIZE);

    initDataBlockFixedHeader();

    // SDO Read Request
    byteBuffer.position(HEADER_LENGTH + DATA_PDO_SDO_FLAG_INDEX + DATA_BLOCK_HEADER_SIZE);

    byteBuffer.put((byte) SDO_STATE_READ_RQ);

  }

  /**
   * Like the read request, but the state byte is SDO_STATE_WRITE_RQ and sdoData follows it, making
   * a body of 6 + sdoData.length bytes.
   */
  public void initSdoWriteRequestData(byte[] sdoData) {

    initMcuHeaderMsgBytes(DATA_BLOCK_HEADER_SIZE + PDO_SDO_FLAG_SIZE + sdoData.length);

    initDataBlockFixedHeader();

    // SDO Write Request
    byteBuffer.position(HEADER_LENGTH + DATA_PDO_SDO_FLAG_INDEX + DATA_BLOCK_HEADER_SIZE);

    byteBuffer.put((byte) SDO_STATE_WRITE_RQ);

    byteBuffer.put(sdoData);

  }

  /**
   * Entry 0 gets a header-only request. Any other entry gets a 2-byte body holding
   * routeTableEntries, which createMcuTableEntryReadRequest sets to 1.
   */
  public void initRoutingTableReadMsgBytes(int tableEntry, int routeTableEntries) {

    if (tableEntry == 0) {
      initBasicMcuMsgBytes();
    } else {
      initMcuHeaderMsgBytes(ROUTING_TABLE_LENGTH_RESPONSE_SIZE);
      byteBuffer.position(HEADER_LENGTH);
      byteBuffer.putShort((short) routeTableEntries);
    }

  }

  /**
   * Entry 0 takes a 2-byte body and other entries a 6-byte one. routingTableData is written at the
   * body start, so longer data overflows the buffer and shorter data leaves trailing zeros.
   */
  public void initRoutingTableWriteMsgBytes(int tableEntry, byte[] routingTableData) {

    if (tableEntry == 0) {
      initMcuHeaderMsgBytes(ROUTING_TABLE_LENGTH_RESPONSE_SIZE);
    } else {
      initMcuHeaderMsgBytes(ROUTING_TABLE_ENTRY_SIZE);
    }

    byteBuffer.position(HEADER_LENGTH);

    byteBuffer.put(routingTableData);

  }


  /**
   * Entry 1 (start update) gets a fixed 16-byte body, so longer data overflows there. Any other
   * entry logs a warning and sizes the body to the data.
   */
  public void initFlashTableWriteMsgBytes(int tableEntry, byte[] flashTableData) {

    if (tableEntry == FLASH_START_UPDATE_INDEX) {
      initMcuHeaderMsgBytes(FLASH_START_DATA_SIZE);
    } else {
      logger.writeWarning("table entry (" + tableEntry + ") write not implemented");
      initMcuHeaderMsgBytes(flashTableData.length);
    }

    byteBuffer.position(HEADER_LENGTH);

    byteBuffer.put(flashTableData);

  }

  /**
   * Writes one 4-byte word per array element, 1 for true and 0 for false, into the 16-byte body;
   * {true, false, true, false} gives words 1, 0, 1, 0. More than four elements overflow, fewer
   * leave the rest 0, and a null element throws on unboxing.
   */
  public void initFlashTableStartWriteMsgBytes(Boolean[] channelsToStartUpdate) {

    initMcuHeaderMsgBytes(FLASH_START_DATA_SIZE);

    byteBuffer.position(HEADER_LENGTH);

    for (int i = 0; i < channelsToStartUpdate.length; i++) {
      if (channelsToStartUpdate[i]) {
        byteBuffer.putInt(FLASH_UPDATE_START_CMD);
      } else {
        byteBuffer.putInt(FLASH_UPDATE_IDLE_RESPONSE);
      }
    }

  }



  /**
   * Header-only length query with offset type OFFSET_NOT_USED; the reply carries the length that
   * getDataBlockLengthReadResponse reads.
   */
  public static UdpMessage createMcuBlockLengthDataTypeRequest(int frameId, int mcuDataType) {
    UdpMessage udpMsg = new UdpMessage(LENGTH_RQ_MSG, frameId, mcuDataType, 0, 0);

    udpMsg.initBasicMcuMsgBytes();

    return udpMsg;
  }

  /**
   * Only config, data and flow blocks are handled, addressed by byte offset; any other data type
   * returns null.
   */
  public static UdpMessage createMcuDataBlockReadRequest(int frameId, int mcuDataType,
      int dataOffset, int dataLength) {

    UdpMessage udpMsg = null;

    switch (mcuDataType)

    {
      case CONFIG_BLOCK:
      case DATA_BLOCK:
      case FLOW_COFF_BLOCK:
        udpMsg = new UdpMessage(READ_RQ_MSG, frameId, mcuDataType, OFFSET_BYTE, dataOffset);
        udpMsg.initDataBlockRequestMsgBytes(dataLength);
        break;
    }

    return udpMsg;
  }

  /**
   * Routing and flash table reads address an entry number rather than a byte offset; other data
   * types return null.
   */
  public static UdpMessage createMcuTableEntryReadRequest(int frameId, int mcuDataType,
      int entryNumber) {

    UdpMessage udpMsg = null;

    switch (mcuDataType)

    {
      case RT_BLOCK:
        udpMsg = new UdpMessage(READ_RQ_MSG, frameId, mcuDataType, OFFSET_ENTRY, entryNumber);
        udpMsg.initRoutingTableReadMsgBytes(entryNumber, 1);
        break;

      case FLASH_BLOCK:
        udpMsg = new UdpMessage(READ_RQ_MSG, frameId, mcuDataType, OFFSET_ENTRY, entryNumber);
        udpMsg.initBasicMcuMsgBytes();
        break;
    }

    return udpMsg;
  }

  public static UdpMessage createMcuRoutingTableEntryWriteRequest(int frameId, int entryNumber,
      byte[] routingTableData) {
    UdpMessage udpMsg = null;

    udpMsg = new UdpMessage(WRITE_RQ_MSG, frameId, RT_BLOCK, OFFSET_ENTRY, entryNumber);
    udpMsg.initRoutingTableWriteMsgBytes(entryNumber, routingTableData);

    return udpMsg;
  }


  public static UdpMessage createMcuFlashTableEntryWriteRequest(int frameId, int entryNumber,
      byte[] flashTableData) {
    UdpMessage udpMsg = null;

    udpMsg = new UdpMessage(WRITE_RQ_MSG, frameId, FLASH_BLOCK, OFFSET_ENTRY, entryNumber);
    udpMsg.initFlashTableWriteMsgBytes(entryNumber, flashTableData);

    return udpMsg;

  }

  /**
   * Always targets flash entry 1 (FLASH_START_UPDATE_INDEX) with one start-or-idle word per array
   * element.
   */
  public static UdpMessage createMcuFlashTableStartUpdate(int frameId,
      Boolean[] channelsToStartUpdate) {
    UdpMessage udpMsg = null;

    udpMsg = new UdpMessage(WRITE_RQ_MSG, frameId, FLASH_BLOCK, OFFSET_ENTRY,
        FLASH_START_UPDATE_INDEX);
    udpMsg.initFlashTableStartWriteMsgBytes(channelsToStartUpdate);

    return udpMsg;

  }

  /**
   * DATA and ZT blocks send the 5-byte serial/zone header then a 2-byte length, 7 body bytes in
   * all; CONFIG and FLOW_COFF send the 2-byte length alone. requestLength reads the length back
   * from these same positions, and other types build nothing.
   */
  public void initDataBlockRequestMsgBytes(int dataRequestLength) {

    switch (dataType) {
      case DATA_BLOCK:
      case ZT_BLOCK:

        initMcuHeaderMsgBytes(DATA_BLOCK_HEADER_SIZE + DATA_BLOCK_LENGTH_IN_REQUEST_SIZE);

        byteBuffer.position(HEADER_LENGTH);

        initDataBlockFixedHeader();

        byteBuffer.putShort((short) dataRequestLength);
        break;
      case CONFIG_BLOCK:
      case FLOW_COFF_BLOCK:

        initMcuHeaderMsgBytes(DATA_BLOCK_LENGTH_IN_REQUEST_SIZE);
        byteBuffer.position(HEADER_LENGTH);
        byteBuffer.putShort((short) dataRequestLength);
        break;
      default:
        break;
    }

  }

  /**
   * The body layout depends on mcuDataType as in initDataBlockWriteRequestMsgBytes; the byte
   * offset goes into the header.
   */
  public static UdpMessage createMcuDataBlockWriteRequest(int frameId, int mcuDataType,
      int dataOffset, byte[] data) {
    UdpMessage udpMsg = new UdpMessage(WRITE_RQ_MSG, frameId, mcuDataType, OFFSET_BYTE, dataOffset);
    udpMsg.initDataBlockWriteRequestMsgBytes(data);
    return udpMsg;

  }


  /**
   * The target offset is STATUS_INFO_SIZE (8) plus 12 bytes per channel, so channel 2 writes at
   * byte 32 of the data block.
   */
  public static UdpMessage createMcuCustomMicroMsg(int frameId, int channelNo,
      byte[] microMsgNoHeaderBytes) {
    UdpMessage updMsg = new UdpMessage(WRITE_RQ_MSG, frameId, DATA_BLOCK, OFFSET_BYTE,
        CHANNEL_STATUS_INFO_OFFSET + (STATUS_INFO_SIZE + (channelNo * 12)));// 12=size of channel
                                                                            // custom micro msg flag
                                                                            // & custom micro msg
                                                                            // data

    updMsg.initCustomMircoMsgBytes(microMsgNoHeaderBytes);

    return updMsg;
  }

  /**
   * A write request whose body sets the SDO state byte at dataOffset to SDO_STATE_READ_RQ.
   */
  public static UdpMessage createMcuSdoForcedReadRequest(int frameId, int dataOffset) {

    UdpMessage udpMsg = new UdpMessage(WRITE_RQ_MSG, frameId, DATA_BLOCK, OFFSET_BYTE, dataOffset);

    udpMsg.initSdoReadRequestData();

    return udpMsg;
  }

  public static UdpMessage createMcuSdoWriteRequest(int frameId, int dataOffset, byte[] data) {

    UdpMessage udpMsg = new UdpMessage(WRITE_RQ_MSG, frameId, DATA_BLOCK, OFFSET_BYTE, dataOffset);

    udpMsg.initSdoWriteRequestData(data);

    return udpMsg;

  }

  /**
   * Copies the declared body out of a raw frame; it throws unless the frame is strictly longer
   * than header plus declared length.
   */
  private static byte[] getFrameData(byte[] mcuFrameBytes) throws Exception {
    byte[] result = null;

    int unPaddedDataLength = getUnPaddedDataLength(mcuFrameBytes);

    if ((unPaddedDataLength >= 0)
        && ((UdpMessage.HEADER_LENGTH + unPaddedDataLength) < mcuFrameBytes.length)) {
      result = new byte[unPaddedDataLength];
      System.arraycopy(mcuFrameBytes, UdpMessage.HEADER_LENGTH, result, 0, result.length);
    } else {
      throw new Exception("mcu frame too short " + mcuFrameBytes.length);
    }

    return result;

  }

  /**
   * Reads the signed 2-byte length at index 11 in the byte order bSim selects; a frame of 12 bytes
   * or fewer yields 0.
   */
  private static int getUnPaddedDataLength(byte[] mcuFrameBytes) {
    int result = 0;

    if (UNPADDED_DATA_LENGTH_INDEX + 1 < mcuFrameBytes.length) {

      ByteBuffer tmpByteBuffer = ByteBuffer.wrap(mcuFrameBytes);
      if (bSim) {
        tmpByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
      } else {
        tmpByteBuffer.order(ByteOrder.BIG_ENDIAN);
      }

      result = tmpByteBuffer.getShort(UNPADDED_DATA_LENGTH_INDEX);
    }

    return result;
  }

  private void setBytes(byte[] mcuFrameBytes) {

    bytes = mcuFrameBytes;

  }

  /**
   * Leaves offset type and offset at 0 (OFFSET_NOT_USED). Like the five-argument form, it builds
   * no bytes, so an init method must run before getBytes, getData or toString.
   */
  public UdpMessage(int mtype, int fid, int dtype) {
    this.dataType = dtype;
    this.msgType = mtype;
    this.frameid = fid;
  }

  public UdpMessage(int mtype, int fid, int dt, int ot, int off) {
    this.msgType = mtype;
    this.frameid = fid;
    this.dataType = dt;
    this.offsetType = ot;
    this.offset = off;
  }

  /**
   * Copies the frame into a new buffer and reads the header fields in order. The length field and
   * the five bytes after it are not read, since the body length comes from the buffer limit. A
   * frame under 18 bytes only prints a stack trace, leaving every field at its default and
   * byteBuffer null.
   */
  public UdpMessage(byte[] mcuFrameBytes) {

    if ((mcuFrameBytes.length >= UdpMessage.HEADER_LENGTH) == true) {
      initByteBuffer(mcuFrameBytes.length);

      byteBuffer.put(mcuFrameBytes);

      // put left the position at the end; rewinding lets the relative gets walk the header from
      // byte 0.
      byteBuffer.position(0);

      // Assigns the static start bytes, changing them for every instance.
      header1 = byteBuffer.get();
      header2 = byteBuffer.get();

      frameid = byteBuffer.getShort();

      dataType = byteBuffer.get();
      msgType = byteBuffer.get();

      offsetType = byteBuffer.get();
      offset = byteBuffer.getInt();
    } else {
      try {
        throw new Exception("mcu frame (length = " + mcuFrameBytes.length + ") error: shorter than "
            + "expected frame header");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public byte[] getBytes() {
    return bytes;
  }

  /**
   * Masks to 0–65535: a received id of 0xFFFF is stored as -1 and reported as 65535, and a sent id
   * of 70000 reports 4464, so both sides compare as the 16 bits on the wire.
   */
  public int getFrameId() {
    return (frameid & 0xFFFF);
  }

  public int getOffset() {
    return offset;
  }


  /**
   * Formats a raw frame for logs, reading big-endian as ByteBuffer.allocate defaults, and throws
   * BufferUnderflowException on fewer than 18 bytes. DATA dumps every byte after the header,
   * padding included, and a declared length above what remains is marked -DATA LENGTH ERROR-.
   */
  public static String toDetailString(byte[] byteMsg) {
    ByteBuffer tmpByteBuffer = ByteBuffer.allocate(byteMsg.length);

    tmpByteBuffer.put(byteMsg);

    tmpByteBuffer.position(0);

    StringBuilder sb = new StringBuilder();

    sb.append("MCU Frame: ");

    sb.append("SOF[").append(String.format("%1$02X", tmpByteBuffer.get())).append(",")
        .append(String.format("%1$02X", tmpByteBuffer.get())).append("]");

    int locFrameId = tmpByteBuffer.getShort() & 0xFFFF;
    sb.append(",FID[").append(String.format("%1$05d", locFrameId)).append("]");

    byte mcuDataType = tmpByteBuffer.get();
    sb.append(",DT[").append(mcuDataTypeStr(mcuDataType)).append("(")
        .append(String.format("%1$02X", mcuDataType)).append(")]");

    byte mcuMsgType = tmpByteBuffer.get();
    sb.append(",MT[").append(mcuMsgTypeStr(mcuMsgType)).append("(")
        .append(String.format("%1$02X", mcuMsgType)).append(")]");

    byte mcuOffsetType = tmpByteBuffer.get();
    sb.append(",OFT[").append(mcuOffsetTypeStr(mcuOffsetType)).append("(")
        .append(String.format("%1$02X", mcuOffsetType)).append(")]");
    // The offset is printed as 8-digit decimal, not hex.
    sb.append(",OFS[").append(String.format("%1$08d", tmpByteBuffer.getInt())).append("]");

    int unpaddedLength = tmpByteBuffer.getShort();
    sb.append(",Unpad LEN[").append(unpaddedLength).append("]");

    sb.append(",Resrv[").append(String.format("%1$02X", tmpByteBuffer.get()))
        .append(String.format("%1$02X", tmpByteBuffer.get()))
        .append(String.format("%1$02X", tmpByteBuffer.get()))
        .append(String.format("%1$02X", tmpByteBuffer.get()))
        .append(String.format("%1$02X", tmpByteBuffer.get())).append("]");

    if (unpaddedLength > tmpByteBuffer.remaining()) {
      sb.append("-DATA LENGTH ERROR-");
    }

    sb.append(",DATA[");

    while (tmpByteBuffer.remaining() > 0) {
      sb.append(String.format("%1$02X", tmpByteBuffer.get()));
    }
    sb.append("]");

    return sb.toString();
  }

  /**
   * Masks to 0–255 first, so a negative byte such as -1 is reported as unknown; the message shows
   * the unmasked value.
   */
  public static String mcuDataTypeStr(int mcuDataType) {
    switch (mcuDataType & 0xFF) {

      case INFO_BLOCK:
        return "INFO_BLOCK";
      case DATA_BLOCK:
        return "DATA_BLOCK";
      case CONFIG_BLOCK:
        return "CONFIG_BLOCK";
      case RT_BLOCK:
        return "RT_BLOCK";
      case BACNET_BLOCK:
        return "BACNET_BLOCK";
      case ZT_BLOCK:
        return "ZT_BLOCK";
      case FLASH_BLOCK:
        return "FLASH_BLOCK";
      case FLOW_COFF_BLOCK:
        return "FLOW_COFF_BLOCK";
      default:
        return ("UNKNOWN mcuDataType(" + mcuDataType + ")");
    }
  }



  /**
   * Switches on the signed byte directly, so reply constants such as -63 match the byte 0xC1
   * without masking.
   */
  public static String mcuMsgTypeStr(byte mcuMsgType) {
    switch (mcuMsgType) {
      case (byte) ERROR_RS_MSG:
        return "ERROR_RS_MSG";
      case MSG_TYPES_RQ_MSG:
        return "MSG_TYPES_RQ_MSG";
      case MSG_TYPES_RS_MSG:
        return "MSG_TYPES_RS_MSG";
      case READ_RQ_MSG:
        return "READ_RQ_MSG";
      case READ_RS_MSG:
        return "READ_RS_MSG";
      case WRITE_RQ_MSG:
        return "WRITE_RQ_MSG";
      case WRITE_ACK_RS_MSG:
        return "WRITE_ACK_RS_MSG";
      case WRITE_ACK_PENDING_MSG:
        return "WRITE_ACK_PENDING_MSG";
      case WRITE_RS_MSG:
        return "WRITE_RS_MSG";
      case LENGTH_RQ_MSG:
        return "LENGTH_RQ_MSG";
      case LENGTH_ACK_RS_MSG:
        return "LENGTH_ACK_RS_MSG";
      case INFO_RQ_MSG:
        return "INFO_RQ_MSG";
      case INFO_RS_MSG:
        return "INFO_RS_MSG";
      default:
        return ("UNKNOWN mcuMsgType(" + mcuMsgType + ")");
    }

  }


  /**
   * Masks to 0–255 before matching; unknown codes show the unmasked value.
   */
  public static String mcuOffsetTypeStr(int mcuOffsetType) {
    switch (mcuOffsetType & 0xFF) {
      case OFFSET_NOT_USED:
        return "OFFSET_NOT_USED";
      case OFFSET_BYTE:
        return "OFFSET_BYTE";
      case OFFSET_ENTRY:
        return "OFFSET_ENTRY";
      case OFFSET_ZONE:
        return "OFFSET_ZONE";
      case OFFSET_SERIAL:
        return "OFFSET_SERIAL";
      default:
        return ("UNKNOWN OffsetType(" + mcuOffsetType + ")");
    }

  }



  /*
   * get the data section bytes
   */
  public byte[] getData() {
    // Copies every byte from 18 up to the buffer limit and leaves the position at the limit. For a
    // parsed frame that is exactly the declared body; for a built one it is the body the init
    // method sized.
    byte[] result;

    result = new byte[byteBuffer.limit() - HEADER_LENGTH];

    byteBuffer.position(HEADER_LENGTH);

    byteBuffer.get(result);

    return result;
  }

  /**
   * Body length is derived from the buffer limit, not from the header length field.
   */
  protected int getDataLength() {
    return byteBuffer.limit() - HEADER_LENGTH;
  }

  /**
   * Works on raw bytes before parsing: true only for a WRITE_ACK_RS_MSG of the info block whose
   * first body byte is 1. The frame needs at least six bytes for the type checks, and one ending
   * at the header gives false.
   */
  public static boolean isConnectedAsNewClient(byte[] mcuFrameBytes) {
    boolean result = false;

    final int connectedFlagIndex = HEADER_LENGTH + CONNECT_FLAG_INDEX;

    if ((mcuFrameBytes[MSG_TYPE_INDEX] == WRITE_ACK_RS_MSG)
        && (mcuFrameBytes[DATA_TYPE_INDEX] == INFO_BLOCK)
        && (connectedFlagIndex < mcuFrameBytes.length)
        && (mcuFrameBytes[connectedFlagIndex] == CONNECT_FLAG_NEW_CLIENT)) {
      result = true;
    }

    return result;
  }

  /**
   * Returns the body only for a read reply to info entry 0; otherwise null.
   */
  public byte[] getMcuSupportedDataTypes() {
    byte[] ret = null;

    if ((dataType == INFO_BLOCK) &&
        (msgType == READ_RS_MSG) &&
        offsetContainsEntryNumber(LIST_ALL_DATA_IDX)) {

      ret = getData();
    }

    return ret;
  }

  /**
   * Returns the body only for a write reply to info entry 1, the connect exchange; otherwise null.
   */
  public byte[] getMcuIdInformation() {
    byte[] ret = null;

    if ((dataType == INFO_BLOCK) &&
        (msgType == WRITE_RS_MSG) &&
        offsetContainsEntryNumber(CONNECT_MSG_IDX)) {
      ret = getData();
    }

    return ret;
  }

  public boolean offsetNotUsed() {
    if (offsetType == OFFSET_NOT_USED) {
      return true;
    }

    return false;
  }

  public boolean offsetIsByteOffset() {
    if (offsetType == OFFSET_BYTE) {
      return true;
    }

    return false;
  }

  public boolean offsetIsEntryNumber() {
    if (offsetType == OFFSET_ENTRY) {
      return true;
    }

    return false;
  }

  /**
   * True only when the offset type is OFFSET_ENTRY and the offset equals entryNumber.
   */
  public boolean offsetContainsEntryNumber(int entryNumber) {
    if (offsetIsEntryNumber() && (offset == entryNumber)) {
      return true;
    }

    return false;
  }

  /**
   * Info block and unlisted types give false. Data, flow and config length replies need at least 4
   * body bytes (an int), and routing ones at least 2 (a short), matching what
   * getDataBlockLengthReadResponse reads.
   */
  public boolean isValidLengthResponse() {
    boolean result = false;

    int dataSize = getDataLength();

    switch (dataType) {
      case INFO_BLOCK:

        break;
      case DATA_BLOCK:
      case FLOW_COFF_BLOCK:
      case CONFIG_BLOCK:
        result = isValidDataLength(DATA_BLOCK_LENGTH_RESPONSE_SIZE);
        break;
      case RT_BLOCK:
        result = isValidDataLength(ROUTING_TABLE_LENGTH_RESPONSE_SIZE);
        break;
    }

    return result;
  }

  /**
   * Requires a byte offset equal to byteOffset and at least requestedSize body bytes; extra bytes
   * still pass.
   */
  public boolean isValidDataBlockResponse(int byteOffset, int requestedSize) {
    boolean result = false;

    if (offsetIsByteOffset() && (offset == byteOffset)) {
      switch (dataType) {
        case CONFIG_BLOCK:
        case DATA_BLOCK:
        case FLOW_COFF_BLOCK:
        case RT_BLOCK:
        case FLASH_BLOCK:
          result = isValidDataLength(requestedSize);
          break;
        default:
          break;
      }
    }

    return result;
  }

  /**
   * Entry 0 must carry at least 2 bytes, and any other entry at least a full 6-byte routing entry.
   */
  public boolean isValidRoutingTableResponse(int requestedEntry) {
    boolean result = false;

    if ((dataType == RT_BLOCK) &&
        offsetIsEntryNumber() &&
        (offset == requestedEntry)) {

      if (requestedEntry == ROUTING_TABLE_ACTUAL_ENTRIES_INDEX) {
        result = isValidDataLength(ROUTING_TABLE_ENTRY_READ_SIZE);
      } else {
        result = isValidDataLength(ROUTING_TABLE_ENTRY_SIZE);
      }
    }

    return result;
  }


  /**
   * Entry 0 needs 1 byte, entry 1 16 bytes and entry 2 20 bytes. A reply with another data type,
   * offset type or entry logs a warning and gives false. A matching reply for an entry above 2
   * throws the unchecked InvalidParameterException.
   */
  public boolean isValidFlashTableResponse(int requestedEntry) {
    boolean result = false;

    if ((dataType == FLASH_BLOCK) &&
        offsetIsEntryNumber() &&
        (offset == requestedEntry)) {

      switch (requestedEntry) {
        case FLASH_FILENAME_INDEX:
          result = isValidDataLength(FLASH_FILENAME_MAX_SIZE);
          break;
        case FLASH_START_UPDATE_INDEX:
          result = isValidDataLength(FLASH_START_DATA_SIZE);
          break;
        case FLASH_PROGRESS_INDEX:
          result = isValidDataLength(FLASH_PROGRESS_DATA_LENGTH);
          break;
        default:
          throw new InvalidParameterException("unhandled flash table entry");
      }

    } else {
      logger.writeWarning("unhandled flash entry");
    }


    return result;
  }



  /**
   * Reads back the length a read request asked for, for comparison with the reply. DATA_BLOCK
   * holds it after the 5-byte serial/zone header, CONFIG and FLOW_COFF at the body start; a
   * DATA_BLOCK request for 40 bytes returns 40. Other message, offset or data types give 0. The
   * short is signed, and the buffer position moves.
   */
  public int requestLength() {
    int result = 0;

    if ((msgType == READ_RQ_MSG) && this.offsetIsByteOffset()) {
      /*
       * required for response validation
       */
      switch (dataType) {
        case DATA_BLOCK:
          // A DATA_BLOCK request body under 5 bytes logs a severe error and leaves 0.
          if (isValidDataLength(DATA_BLOCK_HEADER_SIZE)) {
            byteBuffer.position(HEADER_LENGTH + DATA_BLOCK_HEADER_SIZE);
            result = byteBuffer.getShort();
          }
          break;
        case FLOW_COFF_BLOCK:
        case CONFIG_BLOCK:
          if (isValidDataLength(DATA_BLOCK_LENGTH_IN_REQUEST_SIZE - DATA_BLOCK_LENGTH_IN_REQUEST_SIZE)) {
            byteBuffer.position(HEADER_LENGTH);
            result = byteBuffer.getShort();
          }
          break;
        default:
          break;
      }
    }

    return result;
  }

  /**
   * Uses the declared length from the frame header, not the buffer limit. DATA_BLOCK replies must
   * declare exactly 5 + requestLength (45 for a 40-byte request), and CONFIG and FLOW_COFF exactly
   * requestLength. Info replies always pass, and routing and flash replies are checked with
   * requestOffset as the entry number.
   */
  public boolean isValidReadResponse(int requestOffsetType, int requestOffset, int requestLength) {
    boolean result = false;
    if ((msgType == READ_RS_MSG) && (offset == requestOffset)) {
      int responseLength = getUnPaddedDataLength(bytes);

      switch (dataType) {
        case INFO_BLOCK:
          result = true;
          break;
        case DATA_BLOCK:
          if (responseLength == (DATA_BLOCK_HEADER_SIZE + requestLength)) {
            result = true;
          }
          break;
        case FLOW_COFF_BLOCK:
        case CONFIG_BLOCK:
          if (responseLength == requestLength) {
            result = true;
          }
          break;
        case RT_BLOCK:
          result = isValidRoutingTableResponse(requestOffset);
          break;
        case FLASH_BLOCK:
          result = isValidFlashTableResponse(requestOffset);
          break;
        default:
          break;
      }
    }
    return result;
  }

  /**
   * Passes when the body is at least the expected length, so longer replies are accepted; only a
   * shorter body fails, with a severe log. Expecting 4, a 6-byte body passes and a 3-byte body
   * fails.
   */
  private boolean isValidDataLength(int expectedDataLength) {
    int dataLength = getDataLength();

    boolean result = false;
    if (dataLength == expectedDataLength) {
      result = true;
    } else {
      if (dataLength > expectedDataLength) {
        result = true;
      } else {
        logger.writeSevere("Data length validation error! Expexted length = " + expectedDataLength
            + ", actual length = " + dataLength);
      }
    }
    return result;
  }

  /**
   * Frame id and data type must match, then the message types must pair. A length request pairs
   * with a length ack, and a read request with a read reply that passes isValidReadResponse. A
   * write request pairs with a write reply, a pending ack or an ack, the last three without any
   * body check.
   */
  public static boolean isValidResponse(UdpMessage udpRxMsg, UdpMessage udpTxMsg) {
    boolean result = false;

    // The frame-id and data-type checks guard every branch, so a late reply to an earlier request
    // answers no later one.
    if (isFrameIdMatch(udpRxMsg, udpTxMsg) &&
        isDataTypeMatch(udpRxMsg, udpTxMsg) &&
        (isLenghtRequestMatch(udpRxMsg, udpTxMsg) ||
            isReadRequestMatch(udpRxMsg, udpTxMsg) ||
            isWriteRequestMatch(udpRxMsg, udpTxMsg) ||
            isWriteRequestPendeingMatch(udpRxMsg, udpTxMsg) ||
            isWiteRequestAckMatch(udpRxMsg, udpTxMsg))) {
      result = true;
    }

    return result;
  }



  /**
   * Write acknowledgement pairing; like the two checks that follow, it looks only at message
   * types.
   */
  private static boolean isWiteRequestAckMatch(UdpMessage udpRxMsg, UdpMessage udpTxMsg) {

    if ((udpTxMsg.msgType == WRITE_RQ_MSG) &&
        (udpRxMsg.msgType == WRITE_ACK_RS_MSG)) {
      return true;
    }

    return false;
  }



  /**
   * A pending reply (0x42) also counts as an answer to a write request.
   */
  private static boolean isWriteRequestPendeingMatch(UdpMessage udpRxMsg, UdpMessage udpTxMsg) {

    if ((udpTxMsg.msgType == WRITE_RQ_MSG) &&
        (udpRxMsg.msgType == WRITE_ACK_PENDING_MSG)) {
      return true;
    }

    return false;
  }



  private static boolean isWriteRequestMatch(UdpMessage udpRxMsg, UdpMessage udpTxMsg) {

    if ((udpTxMsg.msgType == WRITE_RQ_MSG) &&
        (udpRxMsg.msgType == WRITE_RS_MSG)) {
      return true;
    }

    return false;
  }



  /**
   * Read pairing also runs the body checks, using the sent request's offset and the length that
   * requestLength reads from it.
   */
  private static boolean isReadRequestMatch(UdpMessage udpRxMsg, UdpMessage udpTxMsg) {

    if ((udpTxMsg.msgType == READ_RQ_MSG) &&
        (udpRxMsg.msgType == READ_RS_MSG) &&
        udpRxMsg.isValidReadResponse(udpTxMsg.offsetType, udpTxMsg.offset,
            udpTxMsg.requestLength())) {
      return true;
    }

    return false;
  }


  /**
   * A length reply with a too-short body logs a warning and fails the match.
   */
  private static boolean isLenghtRequestMatch(UdpMessage udpRxMsg, UdpMessage udpTxMsg) {
    if ((udpTxMsg.msgType == LENGTH_RQ_MSG) &&
        (udpRxMsg.msgType == LENGTH_ACK_RS_MSG)) {

      if (udpRxMsg.isValidLengthResponse()) {
        return true;
      }

      logger.writeWarning("LENGTH_RQ_MSG Lenght mismatch");
    }

    return false;
  }


  private static boolean isDataTypeMatch(UdpMessage udpRxMsg, UdpMessage udpTxMsg) {
    if (udpTxMsg.dataType == udpRxMsg.dataType) {
      return true;
    }

    return false;
  }


  /**
   * Compares the masked 16-bit ids, so a sign difference from parsing does not matter.
   */
  private static boolean isFrameIdMatch(UdpMessage udpRxMsg, UdpMessage udpTxMsg) {
    if (udpTxMsg.getFrameId() == udpRxMsg.getFrameId()) {
      return true;
    }

    return false;
  }

  /**
   * Absolute reads leave the position alone. Data, flow and config replies hold a 4-byte length,
   * routing replies a 2-byte count, and other types or message types give 0. A body shorter than
   * the read width throws IndexOutOfBoundsException.
   */
  public int getDataBlockLengthReadResponse() {
    int result = 0;

    if ((msgType == LENGTH_ACK_RS_MSG)) {
      switch (dataType) {
        case INFO_BLOCK:
          break;
        case DATA_BLOCK:
        case FLOW_COFF_BLOCK:
        case CONFIG_BLOCK:
          result = byteBuffer.getInt(HEADER_LENGTH);
          break;
        case RT_BLOCK:
          result = byteBuffer.getShort(HEADER_LENGTH);
          break;
        default:
          break;
      }
    }

    return result;
  }

  /**
   * Count of routing entries as a signed short at the body start, for routing read replies only;
   * otherwise 0.
   */
  public int getDataNumberOfRoutingEntries() {
    int result = 0;

    if ((msgType == READ_RS_MSG) && (dataType == RT_BLOCK)) {
      result = byteBuffer.getShort(HEADER_LENGTH);
    }

    return result;
  }



  /**
   * Data block bodies lose their 5-byte serial/zone prefix: a 45-byte body yields 40 bytes from
   * body offset 5. A data block body under 5 bytes gives a negative array size and throws. Config,
   * flow and routing read replies return the whole body, and anything else gives null.
   */
  public byte[] getDataFromDataBlock() {
    byte[] result = null;

    switch (dataType) {
      case INFO_BLOCK:
        break;
      case DATA_BLOCK:
        if ((msgType == READ_RS_MSG) ||
            (msgType == WRITE_ACK_RS_MSG) ||
            (msgType == WRITE_RS_MSG) ||
            (msgType == WRITE_RQ_MSG)) {
          result = new byte[getDataLength() - DATA_BLOCK_HEADER_SIZE];
          System.arraycopy(getData(), DATA_BLOCK_HEADER_SIZE, result, 0, result.length);
        }

        break;
      case FLOW_COFF_BLOCK:
      case CONFIG_BLOCK:
        if (msgType == READ_RS_MSG) {
          result = getData();
        }
        break;
      case RT_BLOCK:
        if (msgType == READ_RS_MSG) {
          result = getData();
        }

        break;
      default:
        break;
    }

    return result;
  }



  /**
   * A relative read, so the buffer position moves past the 2-byte count.
   */
  public int getRTCurrentLengthResponse() {
    byteBuffer.position(HEADER_LENGTH);
    return byteBuffer.getShort();
  }

  /**
   * The total length sits after the four progress counts, at body offset 16 (frame byte 34).
   */
  public int getFlashLengthReadResponse() {
    return byteBuffer.getInt(HEADER_LENGTH + (FLASH_PROGRESS_COUNT_LENGTH));
  }

  /**
   * Four consecutive 4-byte counts from the body start; the body needs at least 16 bytes or the
   * read underflows.
   */
  public int[] getFlashProgressResponse() {
    int[] ret = new int[FLASH_PROGRESS_COUNT_ENTRIES];

    byteBuffer.position(HEADER_LENGTH);

    for (int i = 0; i < ret.length; i++) {
      ret[i] = byteBuffer.getInt();
    }

    return ret;
  }

  /**
   * Same four-int layout as the start-update body that initFlashTableStartWriteMsgBytes writes.
   */
  public int[] getFlashStartResponse() {
    int[] ret = new int[FLASH_START_DATA_ENTRIES];

    byteBuffer.position(HEADER_LENGTH);

    for (int i = 0; i < ret.length; i++) {
      ret[i] = byteBuffer.getInt();
    }

    return ret;
  }



  /**
   * Needs bytes set, so on a message whose init method never ran this, and toString with it,
   * throws NullPointerException.
   */
  public String toDetailString() {
    return toDetailString(getBytes());
  }



  @Override
  public String toString() {
    return toDetailString();
  }

}
