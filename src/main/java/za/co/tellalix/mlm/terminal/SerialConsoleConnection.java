/*
 * Connects to a serial port at 115200 baud and sends each character it receives to a console text
 * area. While the port is open, it also appends those characters to a capture file, putting a
 * timestamp at the start of each line. openConnection must run first: it opens the port, builds
 * the reader and output stream, and registers this object as the port listener, after which
 * serialEvent drains the input on every data-available event. closeConnection closes the port and
 * the capture file.
 */
package za.co.tellalix.mlm.terminal;

import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.GregorianCalendar;
import java.util.TooManyListenersException;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JOptionPane;

import za.co.tellalix.bacs.net.hw.mstp.LharConsoleConnection;
import za.co.tellalix.bacs.net.hw.usb.SerialConnection;
import za.co.tellalix.bacs.net.hw.usb.SerialConnectionException;
import za.co.tellalix.bacs.net.hw.usb.SerialParameters;
import za.co.tellalix.tools.ConsoleTextArea;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharSystemProperty;

public class SerialConsoleConnection extends LharConsoleConnection implements SerialPortEventListener {
	private static LharLogger logger = new LharLogger(SerialConsoleConnection.class);
	
	private SerialConnection gSerialConnection;
	private SerialParameters gSerialParameters;
	
	private BufferedReader		gIs;
	private OutputStream		gOut;
	private ConsoleTextArea 	gConsole;
	private long prev;
	private PrintStream capture;
	private boolean btimestamp;



	public SerialConsoleConnection(String portName, ConsoleTextArea gConsole) {
		gSerialParameters = new SerialParameters(portName, 115200, 0,0,8, 1,0);
		gSerialConnection = new SerialConnection(gSerialParameters);
		this.gConsole = gConsole; 
	}

	@Override
	public boolean openConnection() {
		try {
			gSerialConnection.openConnection();
			// The reader adds a 10-character buffer over the port input, and serialEvent reads
			// from it one character at a time.
			gIs = new BufferedReader( new InputStreamReader( gSerialConnection.getSPort().getInputStream() ), 10);
			gOut = gSerialConnection.getSPort().getOutputStream();
			// serialEvent runs only after this registration; any exception above is printed, and
			// the result then depends on isOpen().
			gSerialConnection.getSPort().addEventListener(this);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TooManyListenersException e) {
			e.printStackTrace();
		} catch (SerialConnectionException e) {
			e.printStackTrace();
		}
		// The capture file is opened only when the port really opened, so a failed open leaves
		// capture null and serialEvent skips capturing.
		if(gSerialConnection.isOpen()) {
			// capture received data to a file in the user's home directory
			try {
				GregorianCalendar gregorianCalendar = new GregorianCalendar();
				 // Formats month_day_year_time; the unindexed %tT takes the first ordinary
				 // argument, which is the same calendar, and colons become dashes so the file name
				 // holds none.
				 String cDateTime = String.format("%1$tm_%1$te_%1$tY_%tT", gregorianCalendar).replace(":", "-");
				 // The stream appends rather than truncates, and btimestamp starts true so the
				 // first captured character gets a timestamp prefix.
				 FileOutputStream fop = new FileOutputStream(System.getProperty("user.home")+LharSystemProperty.getSep()+"cap"+cDateTime+".txt",true); 
				capture = new PrintStream(fop);
				btimestamp = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return gSerialConnection.isOpen();
	}

	@Override
	public void closeConnection() {
		gSerialConnection.closeConnection();	
		if(capture != null) {
			capture.close();
		}
	}

	@Override
	public void serialEvent(SerialPortEvent arg0) {
		int data;
		// Only DATA_AVAILABLE does work; line-status and control-line events just break.
		switch (arg0.getEventType()) {
		case SerialPortEvent.BI:
		case SerialPortEvent.OE:
		case SerialPortEvent.FE:
		case SerialPortEvent.PE:
		case SerialPortEvent.CD:
		case SerialPortEvent.CTS:
		case SerialPortEvent.DSR:
		case SerialPortEvent.RI:
		case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
			   break;
		case SerialPortEvent.DATA_AVAILABLE:
			prev = System.currentTimeMillis();
	
			data = 0;
			// Reading stops and the method returns when read gives -1 or throws IOException; any
			// other exception is logged and the loop keeps reading.
			while (data != -1) {
			    try {
			        data = gIs.read();
			        if (data == -1) {return;}
			        if (capture != null) {
			        	// CR is written without touching the flag, while LF sets it, so for input
			        	// "ok\r\nA" the capture holds "<ts> ok\r\n<ts> A".
			        	if(data == 13) {
			        		capture.append(""+(char)data);
			        	}else if(data == 10) {
			        		btimestamp = true;
			        		capture.append(""+(char)data);
			        	}else {
			        		// prefix each new line in the capture with a timestamp
			        		if(btimestamp) {
			        			GregorianCalendar gregorianCalendar = new GregorianCalendar();
			    				// The timestamp inside the capture keeps its colons, unlike the
			    				// file name.
			    				String cDateTime = String.format("%1$tm_%1$te_%1$tY_%tT", gregorianCalendar);
			        			capture.append(cDateTime+" ");
			        			btimestamp = false;
			        		}
			        		capture.append(""+(char)data);
			        	}
			        }

			        // Every character, CR and LF included, reaches the console whether or not a
			        // capture file exists.
			        gConsole.append("" + (char) data);
			    } catch (IOException e) {
			    	return;
			    }catch (Exception e) {
			    	logger.writeSevere(e);
				}
			}
			break;
		}

	}
	/**
	 * Writes the low-order byte of b and echoes it to standard output; unlike send(String), it
	 * does not scroll the console.
	 */
	public void sendByte(int b) {
		try {
    		if(gOut!=null){
    			gOut.write(b);
    			System.out.print(""+(char)b);
    		}else{
    			JOptionPane.showMessageDialog(null, "No active serial comm ports found.", "Comm failure", JOptionPane.WARNING_MESSAGE);
    		}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}    		
	}

	@Override
	public boolean send(String s) {
		try {
    		if(gOut!=null){
    			// US-ASCII encoding turns characters it cannot map into '?'.
    			gOut.write(s.getBytes("US-ASCII"));
    			byte bs[] = s.getBytes("US-ASCII");
    			System.out.print("write: ");
    			for(int i=0;i<bs.length;i++) {
    				System.out.print(""+(char)bs[i]);
    			}
    			System.out.println();
    		}else{
    			JOptionPane.showMessageDialog(null, "No active serial comm ports found.", "Comm failure", JOptionPane.WARNING_MESSAGE);
    		}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// Only an IOException produces false; a missing port shows the dialog and still
			// returns true.
			return false;
		}    		
		// Scrolls and returns true even when no port is open.
		scrollToEnd();
		return true;
	}

	/**
	 * With no output stream, this returns true without writing anything or warning.
	 */
	public boolean send(byte[] bs) {
		if(gOut!=null){
			try {
	    		gOut.write(bs);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	
	
	
	
	
	public void dataReceived(CopyOnWriteArrayList<String> list) {
		// do nothing
	}

	@Override
	public boolean isOpen() {
		return gSerialConnection.isOpen();
	}
	
	/**
	 * Placing the caret at the document length scrolls the area to its newest text.
	 */
	private void scrollToEnd() {
		gConsole.setCaretPosition(gConsole.getDocument().getLength());
	}

}
