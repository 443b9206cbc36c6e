/*
 * Maps each MCU message kind to its numeric code; request codes run 0 to 4, with responses such as
 * READ_RS_MSG at 0xC1.
 */
package za.co.tellalix.bacs.net.hw.udp;

public enum McuMsgType{
	
	MSG_TYPES_RQ_MSG(0),
	MSG_TYPES_RS_MSG(0x80),
	READ_RQ_MSG (1), 
	READ_RS_MSG(0xC1), 
	WRITE_RQ_MSG(2), 
	WRITE_ACK_RS_MSG(0XC2),
	WRITE_ACK_PENDING_MSG(0X42),
	WRITE_RS_MSG(0X82),
	LENGTH_RQ_MSG(3),
	LENGTH_ACK_RS_MSG(0XC3),
	INFO_RQ_MSG(4),
	INFO_RS_MSG(0XC4),
	ERROR_RS_MSG(0XFF);
	
	private int code;

    private McuMsgType(int c) {
        code = c;
    }

    public int getCode() {
        return code;
    }
}
