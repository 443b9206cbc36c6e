/*
 * Encrypts outgoing messages into framed datagrams and keeps each in activeUdpMsgs until a reply
 * marks it complete, resending it on timeout through the CommsSender. addToQueue builds and
 * appends the frame, and do_work sends new frames and resends overdue ones. findUdpSenderMsg,
 * extendMsgResponseTime and setResponseComplete let reply handling adjust or drop an entry by
 * frame id and offset. setEncrypt must be called before addToQueue. Once a frame exhausts its
 * retries an error is raised and sending stops until clearTxQueue.
 */
package za.co.tellalix.bacs.net.hw.udp;

import java.util.List;
import java.util.Vector;

import za.co.tellalix.bacs.net.enums.ConnectionState;
import za.co.tellalix.bacs.net.hw.CommsSender;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.Worker;

public class UdpTxQueueWorker extends Worker {

	
	private static LharLogger logger = new LharLogger(UdpTxQueueWorker.class);

	private CommsSender      commsSender;
	private int              queueSize;
    /**
     * Frames sent or awaiting first send; every access goes through the Vector's own monitor.
     */
    private Vector<UdpSenderMessage> activeUdpMsgs;    // synchronized  
    /**
     * Supplied and shared by the caller; cleared here under its own lock.
     */
    private List<UdpSenderMessage> expiredTxMsgList;    // synchronized 
    /**
     * Counts transmissions including the first: a frame is resent while its count is below 4, so
     * it goes out at most four times.
     */
    private static final int MAX_RETRIES = 4;
    /**
     * Per-attempt window set by extendMsgResponseTime for frames that need longer; other frames
     * get 5000 ms per attempt.
     */
    private static final long WRITE_DATA_RESPONSE_TIME_MS = 40000;
    private static final long NORMAL_RESPONSE_TIME_MS = 5000;
	private Crypt crypt;
	/**
	 * Running total of resends across all frames; never reset here.
	 */
	public int retries;
	/**
	 * Volatile because do_work reads it without a lock; set on failed delivery and cleared only by
	 * clearTxQueue.
	 */
	private volatile boolean errorOccurred = false;
	
	
    public UdpTxQueueWorker(int queueSize, CommsSender commsSender, List<UdpSenderMessage> expiredTxMsgList) { 
    	super(UdpTxQueueWorker.class.getSimpleName());
    	this.commsSender=commsSender;
    	this.queueSize = queueSize;
    	activeUdpMsgs = new Vector<UdpSenderMessage>();
    	this.expiredTxMsgList = expiredTxMsgList;
	}
    
    public void setEncrypt(Crypt crypt) {
    	this.crypt = crypt;
    }
    
    
    
    public synchronized void flush() throws Exception { // flushes the queue    
        // Throws when isAlive() is false; otherwise only delegates to the sender's flushTxQueue
        // and leaves activeUdpMsgs untouched.
        if ( ! isAlive()) {
            throw new Exception(getName()+" not alive!");
        } else {
            getCommsSender().flushTxQueue();
            logger.writeInfo(getName() + " FLUSH");
        }
    }

    public void clearTxQueue() {
    	logger.writeInfo();
    	synchronized (activeUdpMsgs) {
    		activeUdpMsgs.clear();
    		errorOccurred = false;
    	}
    	synchronized (expiredTxMsgList) {
    		expiredTxMsgList.clear();
    	}
	}
    
    public CommsSender getCommsSender()      	{ return commsSender;}
    public boolean isConnected() 				{ return getCommsSender().isConnected();}

	@Override
	protected void do_work() {
		if (errorOccurred) {
			try {
				Thread.sleep(10);
			} catch (Exception e) {
				logger.writeWarningInSingleLine("do_work problem", e);
			}
			return;
		}
		try {
			synchronized(activeUdpMsgs) {
	    		Vector<UdpSenderMessage> remove_retrys = new Vector<UdpSenderMessage>();
				for (UdpSenderMessage usm: activeUdpMsgs) {
					long timeStamp = usm.getTimestamp();
					// A zero timestamp means never sent: stamp it, count the first transmission
					// and give it the normal 5000 ms timeout.
					if (timeStamp == 0) {
						usm.setTimestamp(System.currentTimeMillis());
						usm.incrementTxCount();
						usm.setTimout(NORMAL_RESPONSE_TIME_MS  );
						logger.writeFine(usm.getInfo());
						getCommsSender().send(usm.getEncryptedData());
					} else if (usm.checkTimout(System.currentTimeMillis()) ) {
						// The timeout is kept on resend, so an extended 40000 ms window stays.
						// With 5000 ms, a frame first sent at t goes out again just after t+5 s,
						// t+10 s and t+15 s, and fails just after t+20 s with its count at 4.
						if (usm.getTxCount() < MAX_RETRIES) {
							usm.setTimestamp(System.currentTimeMillis());
							usm.incrementTxCount();
							getCommsSender().send(usm.getEncryptedData());
							retries++;
						} else { // delivery of this messages has failed
							remove_retrys.add(usm);
							String msg = "msg frame id: " + usm.getFrameId() + " data type: " + usm.getDataType() + " msg type: " + usm.getMsgType();
							msg += ", offset: " + usm.getOffset() + " delivery failed!";
							logger.writeWarning(msg);
							getCommsSender().fireConnectionEvent(ConnectionState.Error, msg);
							// errorOccurred is cleared by clearTxQueue; until then do_work only
							// sleeps and no queued message is sent.
							this.errorOccurred = true;
							return;
						}
					}
				}
				synchronized (expiredTxMsgList) {
					for (UdpSenderMessage usm:remove_retrys) {
						System.out.println("_");
						activeUdpMsgs.remove(usm);
						expiredTxMsgList.add(usm);
					}
				}
	    	}
			// The 10 ms pause between passes also bounds how late a timeout is noticed.
			Thread.sleep(10);
		} catch (InterruptedException ignore) {
		}
	}
	
	
    /*--------- Send-------------------------------------------------------------*/    
    public void addToQueue(UdpMessage udpMsg) throws Exception {
        if ( ! isAlive()) {
            throw new Exception(UdpTxQueueWorker.class.getSimpleName()+" not alive!");
        } else {
        	if (udpMsg == null) {
                throw new Exception("Discarded null message");
        	}
	        if (crypt == null) {
	        	throw new Exception("crypt null");
	        }
            // Exceeding queueSize only logs a warning; the message is still queued.
            if (activeUdpMsgs.size()>queueSize) {
                logger.writeWarning(String.format("tx queue full!, maxSize=%d, size=%d", queueSize, activeUdpMsgs.size()));
            }
	        byte[] byteMsg = udpMsg.getBytes();
	        int unpaddedSendLen = byteMsg.length;
	        // The first 18 bytes are a 2-byte prefix and a 16-byte header, so getBytes must return
	        // at least 18 bytes or the header copy throws; the rest is the payload length.
	        unpaddedSendLen -= 18;
	
	        // write the unpadded data size to array index 12 (low byte) and 11 (high byte)
	        byteMsg[12] = (byte) (0xFF & unpaddedSendLen);
	        // Written before header encryption, so the 16-bit length travels inside the encrypted
	        // header; higher bits are lost.
	        byteMsg[11] = (byte) (unpaddedSendLen>>8);
	        
	        //crypt the header from indes 2
	        byte[] bufferHdr = new byte [16];
	        System.arraycopy(byteMsg, 2, bufferHdr, 0, 16);
	        bufferHdr = crypt.enCryptHdr(bufferHdr);
	        
	        // crypt the data from index 18, padded to a multiple of 16
	        if (unpaddedSendLen%16!=0) {
	            int more = 16 - (unpaddedSendLen%16);
	            unpaddedSendLen += more;
	        }
	        byte[] bufferDta = new byte [ unpaddedSendLen ];
	        System.arraycopy(byteMsg, 18, bufferDta, 0, byteMsg.length - 18);
	        
	        // Positive data types use the data cipher, which must report ready; other types reuse
	        // the header cipher.
	        if (udpMsg.dataType > 0) {
		        if ( ! crypt.isCryptDataReady()) {
		        	throw new Exception("Crypt not ready for data encryption");
		        }
	        	bufferDta = crypt.enCryptData(bufferDta);
	        } else {
	        	bufferDta = crypt.enCryptHdr(bufferDta);
	        }
	        // copy the header/data into the sendBuffer;
	        byte[] buffersend = new byte [unpaddedSendLen+18];
	        // Bytes 0-1 go out unencrypted, followed by the encrypted header and padded data.
	        System.arraycopy(byteMsg, 0     , buffersend, 0, 2                    );   // size
	        System.arraycopy(bufferHdr, 0     , buffersend, 2 , 16                    );   // header
	        System.arraycopy(bufferDta, 0, buffersend, 18, bufferDta.length);   // data
	
	        // The timestamp starts at 0, which makes do_work send the frame on its next pass.
	        UdpSenderMessage udpSenderMsg = new UdpSenderMessage(udpMsg.getFrameId(), udpMsg.getOffset(), udpMsg.dataType,udpMsg.msgType, buffersend);
	        

	        synchronized(activeUdpMsgs) {
	        	activeUdpMsgs.add(udpSenderMsg);
	        }
	
        }
    }

    
    
    public UdpSenderMessage findUdpSenderMsg(int frameId, int offset) {
    	synchronized(activeUdpMsgs) {
    		UdpSenderMessage result = null;
    		for(UdpSenderMessage udpSenderMsg : activeUdpMsgs) {
            	// Returns the first entry matching both frame id and offset, or null.
            	if (udpSenderMsg.getFrameId() ==  frameId && udpSenderMsg.getOffset() == offset) {
        			result = udpSenderMsg;
        			break;
            	}
            }    		
    		return result;
    	}
    }
    
	public void extendMsgResponseTime(int frameId, int offset) {
    	UdpSenderMessage udpSenderMsg = findUdpSenderMsg(frameId, offset);
    	if (udpSenderMsg != null) {
    		// Both the timeout and the clock are reset, giving a fresh 40000 ms per attempt; the
    		// tx count is untouched.
    		udpSenderMsg.setTimout(WRITE_DATA_RESPONSE_TIME_MS);
    		udpSenderMsg.setTimestamp(System.currentTimeMillis());
    	}		
	}
	/**
	 * Matched on frame id and offset only; removal stops further resends and the failure check for
	 * that frame.
	 */
	public void setResponseComplete(int frameId, int msgType, int offset) {
    	UdpSenderMessage udpSenderMsg = findUdpSenderMsg(frameId, offset);
    	if (udpSenderMsg != null) {
    		synchronized (activeUdpMsgs) {
    			activeUdpMsgs.remove(udpSenderMsg);
    		}
    	}		
	}

}
