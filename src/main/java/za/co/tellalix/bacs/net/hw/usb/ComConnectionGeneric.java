/*
 * Abstract base for serial connections that turns received text lines into messages for listeners.
 * Subclasses supply opening, closing, raw sends and line control, while this class keeps the port
 * name, channel, listener list and a CRC error count. A reader calls newMessage with each line;
 * the line is parsed into a BacsMessage and passed to every registered listener in order. When
 * parsing fails with a CRC error, the counter goes up.
 */
package za.co.tellalix.bacs.net.hw.usb;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import za.co.tellalix.bacs.net.event.MessageEvent;
import za.co.tellalix.bacs.net.event.MessageEventListener;
import za.co.tellalix.bacs.net.exceptions.MessageFormatException;
import za.co.tellalix.bacs.net.message.BacsMessage;
import za.co.tellalix.tools.LharLogger;

public abstract class ComConnectionGeneric implements Runnable
{
	private LharLogger logger = new LharLogger(ComConnectionGeneric.class);
	private long gCrcErrorCount;
	private String gPortName;
	private List<MessageEventListener> gListeners;

	public ComConnectionGeneric() 
	{
		gListeners = new ArrayList<MessageEventListener>();
	}
	
	private int gChannel = 0;
	
	public void setChannel(int pChannel)
	{
		gChannel = pChannel;
	}
	
	public int getChannel()
	{
		return gChannel;
	}

	public void setPortName(String pPortName) 
	{
		gPortName = pPortName;
	}

	public String getPortName() {
		return gPortName;
	} 

	public abstract boolean openConnection() throws SerialConnectionException;

	public abstract boolean closeConnection();

	/**
	 * Bitwise CRC-16 with polynomial 0x1021, start value 0 and final XOR 0, over the first len
	 * entries, which should be byte values 0 to 255. If len is 0 it returns 0. Example: {0x01}
	 * shifts its bit up to bit 15 on the eighth step, and the result is 0x1021.
	 */
	protected int CalculateCRC(int[] Message, int len)
	{
		int crc = 0;

		int msg;

		int poly = 0x1021; 

		int CRC16_FINAL_XOR = 0;
		for (int i = 0; i < len; i++)
		{
			msg = Message[i] << 8;
			for (int j = 0; j < 8; j++) {
				// Tests whether the top bit of the message bit and the CRC differ. Masking both to
				// 16 bits keeps the shift result at 0 or 1.
				if (((msg ^ crc) >> 15) > 0) {
					crc = (crc << 1) & 0xffff;
					crc = crc ^ poly;
					crc = crc & 0xffff;
				}
				else {
					crc = crc << 1;
					crc = crc & 0xffff;
				}

				msg = msg << 1;
				msg = msg & 0xffff;
			}

		}

		return crc;
	}

	protected abstract void sendCommandNoQueue(byte[] pDataToSend) throws SerialConnectionException;

	//Listener:
	public synchronized void addMessageListner(MessageEventListener l) {
		if (!gListeners.contains(l))
			gListeners.add(l);
	}
	/**
	 * Unlike the single add, this adds every element without a duplicate check.
	 */
	public synchronized void addMessageListners(Iterator<MessageEventListener> pList) {
		while (pList.hasNext())
		{
			gListeners.add(pList.next());
		}
	}

	public synchronized void removeMessageListner(MessageEventListener l) {
		gListeners.remove(l);
	}
	
	public synchronized void removeAllMessageListeners()
	{
		gListeners.clear();
	}

	/**
	 * Runs under this object's lock, so listeners run while it is held. A format error is logged
	 * and swallowed rather than passed to the caller.
	 */
	public synchronized void newMessage(String s, long dif)
	{
		s = s.trim();
		try {
			BacsMessage mes = BacsMessage.createMessage(s, getPortName(), dif);
			fireMessageEvent(mes);
		} catch (MessageFormatException e) {
			if (e.getType() == MessageFormatException.ExceptionTypes.CRC)
			{
				gCrcErrorCount++;
			}
			logger.writeSevere("RX ERR:"+ e.getMessage(), e);
		}
	}

	/**
	 * The try wraps the whole loop, so an exception from one listener stops delivery to the
	 * listeners after it.
	 */
	private synchronized void fireMessageEvent(BacsMessage pMsg)
	{
		MessageEvent e = new MessageEvent(this, pMsg);		
		try {
			for (int i = 0; i < gListeners.size(); i++) {
				MessageEventListener listener =  gListeners.get(i);
				listener.messageReceived(e);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public abstract void setDTR(boolean dtr);

	public abstract void setRTS(boolean rts);

	public abstract boolean isDTR() throws SerialConnectionException;

	public abstract boolean isCTS() throws SerialConnectionException;	

	public abstract boolean isOpen();
	
	public long getCrcErrorCount()
	{
		return gCrcErrorCount;
	}
	
	public void resetCrcErrorCount()
	{
		gCrcErrorCount = 0;
	}
}
