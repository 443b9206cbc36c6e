/*
 * Holds one encrypted frame awaiting a reply, with what a sender needs to resend it: frame id and
 * offset for matching replies, a send timestamp, a timeout and a transmit count; a timestamp of 0
 * marks a frame not yet sent.
 */
package za.co.tellalix.bacs.net.hw.udp;

public class UdpSenderMessage {

	private byte[] encyptedData;
	private long timestampMs = 0;
	private long timeoutMs;
	private int frameId;
	private int dataType;
	private int msgType;
	private int offset;
	private int txCount = 0;

    public UdpSenderMessage(int frameId, int offset, int dataType, int msgType, byte[] encyptedData) {
    	this.encyptedData = encyptedData;
    	this.frameId = frameId;
    	this.dataType = dataType;
    	this.msgType = msgType;
    	// Any negative offset is stored as -1, so lookups for such frames must pass -1.
    	if (offset >= 0) {
    		this.offset = offset;
    	} else {
    		this.offset = -1;
    	}
    }
    
	/**
     * @return the encyptedData
     */
	public byte[] getEncryptedData() {
		return this.encyptedData;
	}
	/**
     * @param encyptedData the encyptedData to set
     */
	public void setEncryptedData(byte[] encyptedData) {
		this.encyptedData = encyptedData;
	}
	
	public String getInfo() {
    	return "frame: " + this.frameId + ", offset: " + this.offset + ", tx count: " + txCount;
	}
    public long getTimestamp() {
		return this.timestampMs;
	}
    public void setTimestamp(long gTimestamp) {
		this.timestampMs = gTimestamp;
	}
    public int getFrameId() {
		return this.frameId;
	}
	public void setFrameId(int gFrameId) {
		this.frameId = gFrameId;
	}
	public int getTxCount() {
		return this.txCount;
	}

	public void incrementTxCount() {
		this.txCount ++;
	}

	public int getOffset() {
		return this.offset;
	}
	public void setTimout(long timeout) {
		this.timeoutMs = timeout;
	}
	public boolean checkTimout(long currentTimestampMs) {
		// Strictly greater: with timestamp 1000 and timeout 5000, 6000 is not timed out and 6001
		// is.
		if ((currentTimestampMs - this.timestampMs) > this.timeoutMs) {
			return true;
		} else {
			return false;
		}
		
	}
	public int getDataType() {
		return dataType;
	}
	
	public int getMsgType() {
		return msgType;
	}
}
