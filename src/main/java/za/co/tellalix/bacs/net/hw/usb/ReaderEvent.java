/*
 * Listens for serial port events and splits incoming bytes into lines, sending each to the owning
 * connection. On DATA_AVAILABLE it reads bytes one at a time into a shared buffer. Each carriage
 * return ends a line, which is trimmed, given the prefix "f000 cc " and passed to owner.newMessage
 * with the milliseconds since the last line; the buffer is then reset. A separate wait handshake
 * uses clearBuffer to release getResponce, and a timer from startTimeOut marks the response done.
 */
package za.co.tellalix.bacs.net.hw.usb;

import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import za.co.tellalix.tools.LharLogger;

public class ReaderEvent implements SerialPortEventListener      {

	private LharLogger logger = new LharLogger(ReaderEvent.class);
	private InputStream is;
	private StringBuffer responseBuffer;
	private boolean responceDone;
	private boolean cleard;
	private Timer timer;
	private boolean binMode = false;
	private ComConnectionGeneric owner;
	private long previos;

	public ReaderEvent(InputStream inputStream, ComConnectionGeneric con) {
		is = inputStream;
		responseBuffer = new StringBuffer("");
		responceDone = false;
		cleard = false;
		owner = con;

	}

	/**
	 * Cancels any earlier timer so only the latest timeout fires.
	 */
	public void startTimeOut(long time) {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();

		timer.schedule(new NoResponceTimeOutTask(), time);
	}

	public synchronized void clearBuffer() {

		responseBuffer = new StringBuffer("");

		setResponceDone(false);
		cleard = true;
		notifyAll();
	}

	/**
	 * Polls every 100 ms until clearBuffer has run, then blocks in isResponceDone until a timeout
	 * or setResponceDone(true) marks it done. Without those calls it waits forever. It returns the
	 * buffer text and resets binMode.
	 */
	public synchronized String getResponce() {
		while (!cleard) {
			try {
				wait(100L);
			} catch (InterruptedException e) {
			}
		}

		if (isResponceDone()) {
			if (binMode) {
				int cntBlock = 0;
				for (int cnt = 1; cnt < responseBuffer.length(); cnt++) {
					int i = responseBuffer.charAt(cnt);
					String s = Integer.toHexString(i);
					if (s.length() < 2) {
						s = "0";

						s = s + Integer.toHexString(i);
					}
					cntBlock++;
				}
			}

		}
		binMode = false;
		return responseBuffer.substring(0);
	}

	public void serialEvent(SerialPortEvent e) {
		int newData = 0;

		switch (e.getEventType()) {
		case SerialPortEvent.DATA_AVAILABLE:
			while (newData != -1) {
				try {
					newData = is.read(); // reading serial port

					// A result of -1 means end of stream and ends the read loop.
					if (newData == -1) {
						break;
					}

					char ch = (char) newData;
					synchronized (this) {
						responseBuffer.append(ch);
					}

					if (ch == '\r') {

						long now = System.currentTimeMillis();
						// previos starts at 0, so the first line's difference is the full current
						// time in milliseconds.
						long dif = now-previos;
						previos =now;
						String line;
						synchronized (this) {
							line = responseBuffer.toString();
						}

						line = line.trim();
						// These substrings need a trimmed line of at least 10 characters. A
						// shorter line throws StringIndexOutOfBoundsException, which the general
						// catch handles by dropping the buffered line.
						String stype = line.substring(0, 1);						
						String stype23 = line.substring(2,4);
						String stype89 = line.substring(8,10);
						if (stype89.equals("81"))
						{
						}					
						// Lines whose first character is 6 or 7 are logged at severe level before
						// being passed on.
						if (stype.equals("6")) {
							
							logger.writeSevere("RX SDO RQS: " + line);
						} else if (stype.equals("7")) {
							logger.writeSevere("RX SDO RSP: " + line);
						} else if (stype23.equals("F1"))
						{
						}

						line = "f000 cc " + line;

						owner.newMessage(line,dif);

						synchronized (this) {
							responseBuffer = new StringBuffer("");
						}
					}

				} catch (IOException ex) {
					ex.printStackTrace();
					return;
				} catch (Exception ex) {
					ex.printStackTrace();
					synchronized (this) {
						responseBuffer = new StringBuffer();
					}
				}
			}
			break;
		}
	}

	/**
	 * Wakes every 10 seconds to recheck and returns only once the flag is true, so it never
	 * returns false.
	 */
	public synchronized boolean isResponceDone() {
		while (!responceDone) {
			try {
				wait(10000L);
			} catch (InterruptedException e) {
			}
		}

		return responceDone;
	}

	public synchronized void setResponceDone(boolean b) {
		responceDone = b;
		notifyAll();
	}

	public synchronized boolean isBinMode() {
		return binMode;
	}

	public synchronized void setBinMode(boolean binMode) {
		this.binMode = binMode;
	}

	private class NoResponceTimeOutTask extends TimerTask {
		public void run() {
			// Clearing cleard makes the next getResponce wait for another clearBuffer. Cancelling
			// the timer lets its thread end.
			cleard = false;
			setResponceDone(true);
			timer.cancel();

		}
	}
}
