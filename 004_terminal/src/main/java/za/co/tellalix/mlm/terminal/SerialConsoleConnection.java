/*
 * Bridges a serial port to a Swing console and a capture file. The constructor fixes the port
 * parameters, openConnection must run first to open the port, obtain its streams, register this
 * object for port events and open a capture file. serialEvent then copies each incoming character
 * to the console and, when the capture file is open, to that file with a timestamp at the start of
 * each line. The send methods write to the port's output stream, and closeConnection closes the
 * port and the capture file.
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
import java.util.Calendar;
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

/**
 * Serial console connection that receives data through port events rather than a polling thread.
 */
public class SerialConsoleConnection extends LharConsoleConnection implements SerialPortEventListener {

	static private LharLogger logger = new LharLogger(SerialConsoleConnection.class) ;
	private SerialConnection gSerialConnection ;
	private SerialParameters gSerialParameters;
	
	/**
	 * Reader over the port's input stream, created in openConnection; serialEvent reads from it
	 * one character at a time.
	 */
	private BufferedReader gIs ;
	private OutputStream gOut ;
	
	private ConsoleTextArea gConsole ;
    private long prev ;
    private PrintStream capture ;
    /**
     * Set when the next character written to the capture file should be preceded by a timestamp.
     */
    private boolean btimestamp ;
	
	public SerialConsoleConnection( String sPort, ConsoleTextArea console ) {
		// The parameter values are fixed here, so every instance opens its port with the same
		// settings whatever port name is given.
		gSerialParameters = new SerialParameters( sPort, 115200, 0, 0, 8, 1, 0 ) ;
		gSerialConnection = new SerialConnection( gSerialParameters ) ;
		gConsole = console ;
	}
	
	 @Override
	 public boolean openConnection() {
		 
		 try {
			gSerialConnection.openConnection() ;
			// The reader's buffer is only 10 characters, so each read pulls little data ahead of
			// the event handler.
			gIs = new BufferedReader( new InputStreamReader(gSerialConnection.getSPort().getInputStream()), 10 ) ;
			gOut = gSerialConnection.getSPort().getOutputStream() ;
			gSerialConnection.getSPort().addEventListener(this);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TooManyListenersException e) {
			e.printStackTrace();
		} catch (SerialConnectionException e) {
			e.printStackTrace() ;
		}
		 // Open failures are only printed above, so the port's state decides whether a capture
		 // file is created and what is returned.
		 if (gSerialConnection.isOpen()) {
			 try {
				 Calendar c = new GregorianCalendar();
					// Argument 1 is reused for month, day and year, and %tT takes the same
					// calendar, giving for example "03_7_2024_14:05:09" before the colons are
					// replaced so the name is valid as a file name.
					String time = String.format("%1$tm_%1$te_%1$tY_%tT", c);
					time = time.replace(":", "-") ;
				// Append mode keeps earlier content if a file with the same name already exists.
				FileOutputStream out = new FileOutputStream( System.getProperty("user.home") +
								 LharSystemProperty.getSep() +  "cap" + time + ".txt", true );
				capture = new PrintStream( out ) ;
				// Starting true makes the first captured line carry a timestamp too.
				btimestamp = true ;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		 }
		 return gSerialConnection.isOpen() ; 
	 }

	 @Override
	 public void closeConnection() {
		 gSerialConnection.closeConnection() ;
		 // Nulling the capture stream makes serialEvent stop writing to the file if more events
		 // arrive after closing.
		 if ( capture != null ) {
			 capture.close() ;
			 capture = null ;
		 }
	 }

	@Override
	public void serialEvent(SerialPortEvent event) {
		int newData = 0 ;
		
		switch (event.getEventType()) {

		case SerialPortEvent.DATA_AVAILABLE:
			long now = System.currentTimeMillis() ;
			prev = now ;
			
			String line = null ;
			
            // Reads until the stream reports end of data; an IOException ends the handler, while
            // any other exception is logged and reading continues.
            while ( newData != -1 ) {
                try {
                	
                    newData = gIs.read() ;
                    if ( newData == -1 )
                    	break; 
                    
                    // Each new line in the capture file starts with a timestamp
                    if ( capture != null ) {
                    // A carriage return is written as is and does not reset the timestamp flag;
                    // only a line feed marks a new line, so "ab\r\ncd" is captured as "<time>
                    // ab\r\n<time> cd".
                    if ( newData == '\r' ) {
                    	capture.append( ""+(char)newData ) ;
                    } else if ( newData == '\n' ) {
                    	btimestamp = true ;
                    	capture.append( "" + (char)newData ) ;
                    } else {
	                    if ( btimestamp ) {
	    					Calendar c = new GregorianCalendar();
	    					// Unlike the file name, the colons are kept in timestamps inside the
	    					// file.
	    					String time = String.format("%1$tm_%1$te_%1$tY_%tT", c);
	    					capture.append( time + " " );
	    					btimestamp = false ;
	    				}
	                	capture.append( ""+(char)newData ) ;
                    }
                    }
                    
                    // Every character reaches the GUI console whether or not capture is active.
                    char ch = (char)newData ;
                    gConsole.append( ""+ch ) ; // Update GUI console
                } catch ( IOException ex ) {
                    return ;
                }
                catch ( Exception ex ) { 
                	logger.writeSevere("", ex) ;
                }
            }
                
			break;	
		}
	}

	public void dataReceived(CopyOnWriteArrayList<String> strings) {
		
	}

	/**
	 * OutputStream.write sends only the low 8 bits of c; the character is also echoed to standard
	 * output.
	 */
	public void sendByte( int c ) {
		try {
			if ( gOut != null ) {
				gOut.write( c );
				System.out.print( ""+(char)c ) ;
			} else {
				JOptionPane.showMessageDialog( null, "No active serial comm ports found.", "Comm failure", 
											JOptionPane.WARNING_MESSAGE);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void send( String s ) {
		try {
			if ( gOut != null ) {
				// Encoding as US-ASCII turns characters outside ASCII into the replacement byte
				// '?'.
				gOut.write( s.getBytes("US-ASCII"));
				byte[] b = s.getBytes("US-ASCII") ;
				System.out.print( "write: " ) ;
				for ( int i = 0; i < b.length; i++ )
					System.out.print( "" + (char)b[i] ) ;
				System.out.println() ;
			} else {
				JOptionPane.showMessageDialog( null, "No active serial comm ports found.", "Comm failure", 
													JOptionPane.WARNING_MESSAGE);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Runs even when nothing was sent, keeping the console view at its end.
		scrollToEnd() ;
	}

	public void send( byte b[]) {
		// Without an open port this does nothing and shows no warning, unlike the other send
		// methods.
		if ( gOut != null ) {
			try {
				gOut.write( b);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean isOpen() {
		return gSerialConnection.isOpen() ;
	}

	private void scrollToEnd() {
		gConsole.setCaretPosition( gConsole.getDocument().getLength() ) ;
	}

}
