/*
 * Runs a telnet session against one host and port and shows its traffic in a Swing text area.
 * openConnection connects with Apache Commons Net's TelnetClient, negotiating terminal type, echo
 * and suppress-go-ahead, then starts a thread that runs doReceive. That thread appends everything
 * the server sends to the text area until the stream ends, then disconnects. The send methods
 * write to the client's output stream and need openConnection to have succeeded first, since they
 * use the client directly.
 */
package za.co.tellalix.mlm.terminal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTextArea;

import org.apache.commons.net.telnet.EchoOptionHandler;
import org.apache.commons.net.telnet.SuppressGAOptionHandler;
import org.apache.commons.net.telnet.TelnetClient;
import org.apache.commons.net.telnet.TelnetNotificationHandler;
import org.apache.commons.net.telnet.TerminalTypeOptionHandler;

import za.co.tellalix.bacs.net.hw.mstp.LharConsoleConnection;
import za.co.tellalix.tools.LharTelnetConsole;

public class TelnetConsoleConnection extends LharConsoleConnection implements TelnetNotificationHandler {
	
	/**
	 * Volatile because it is set by the connecting thread and read by the reader thread.
	 */
	private volatile TelnetClient tc = null;
	private JTextArea ta ;
	
	private String remoteip ;
	private int remoteport ;
	
	public TelnetConsoleConnection( JTextArea textArea, String remoteip, int remoteport ) {
		ta = textArea ;
		this.remoteip = remoteip ;
		this.remoteport = remoteport ;
	}
	
	public boolean openConnection() {
		boolean open = initTelnetClient( remoteip, remoteport ) ;
		return open ;
	}
	
	public void closeConnection() {
		try {
			if (tc!=null && tc.isConnected()) {
				tc.disconnect() ;
			}
		} catch ( IOException e) {
			e.printStackTrace();
		}
	}

	public void dataReceived(CopyOnWriteArrayList<String> strings) {
		// Callback
		
	}

	public boolean send( String s ) {
		// Each sent string replaces the area's contents, so the area then shows the command
		// followed by the server's reply.
		ta.setText("") ;
		OutputStream outstr = tc.getOutputStream() ;
        try {
        	// Waits 500 ms before echoing and sending; an interrupt skips the send, returns false
        	// and restores the thread's interrupt flag.
        	Thread.sleep(500);
        	ta.append( s) ;
        	scrollToEnd();
			// Converted with the platform's default charset.
			outstr.write(s.getBytes()) ;
	        outstr.flush();
	        return true ;
		} catch (IOException | InterruptedException e) {
			System.out.println( e.getMessage() ) ;
			if ( e instanceof InterruptedException ) {
				Thread.currentThread().interrupt() ;
			}
		}
		return false ;
	}
	
	public boolean send( byte[] bytes ) {
		OutputStream outstr = tc.getOutputStream() ;
        try {
	        outstr.write( bytes);
	        outstr.flush();
	        return true ;
		} catch (IOException e) {
			System.out.println( e.getMessage() ) ;
		}
		return false ;
	}
	
	public boolean isOpen() {
		if (tc!=null && tc.isConnected() ) {
			return true ;
		}
		return false ;
	}
	
	/**
	 * Connects to the telnet host and starts the reader thread
	 * 
	 * @param remoteip host to connect to
	 * @param remoteport port to connect to
	 * @return true if the connection was established
	 */
	public boolean initTelnetClient( String remoteip, int remoteport ) {
		boolean success = false ;
        try
        {
        	// The console stream wrapper and print stream are created here but the reader thread
        	// appends to the text area directly.
        	LharTelnetConsole taos = new LharTelnetConsole( ta ) ;
			PrintStream ps = new PrintStream(taos) ;
			
            tc = new TelnetClient();
            TerminalTypeOptionHandler ttopt = new TerminalTypeOptionHandler("VT100", false, false, true, false);
            EchoOptionHandler echoopt = new EchoOptionHandler(true, false, true, false);
            SuppressGAOptionHandler gaopt = new SuppressGAOptionHandler(true, true, true, true);
 
            tc.addOptionHandler(ttopt);
            tc.addOptionHandler(echoopt);
            tc.addOptionHandler(gaopt);
 
            // A host that does not accept within 2000 ms makes connect throw, so success stays
            // false and no reader thread starts.
            tc.setConnectTimeout(2000); 
			tc.connect(remoteip, remoteport );

			Thread reader = new Thread(new Runnable(){
			    @Override
			    public void run(){
			    	doReceive();
			    }
			});
	        
			// The notification handler is registered before the reader starts, so negotiations
			// arriving with the first data are logged.
			tc.registerNotifHandler(this);
        	reader.start();
			success = true ;
        } catch(Exception e) {
        	e.printStackTrace();
        }   
        return success ;
	}

	/**
	 * Logs option negotiations received from the telnet server
	 * 
	 */
	@Override
	public void receivedNegotiation(int negotiation_code, int option_code) {
		String command = null;
		// Negotiation codes other than these four leave the command name null in the printed
		// message.
		if (negotiation_code == TelnetNotificationHandler.RECEIVED_DO) {
			command = "DO";
		} else if (negotiation_code == TelnetNotificationHandler.RECEIVED_DONT) {
			command = "DONT";
		} else if (negotiation_code == TelnetNotificationHandler.RECEIVED_WILL) {
			command = "WILL";
		} else if (negotiation_code == TelnetNotificationHandler.RECEIVED_WONT) {
			command = "WONT";
		}
		System.out.println("Received " + command + " for option code " + option_code);	
	}
	
    private void scrollToEnd() {
		ta.setCaretPosition( ta.getDocument().getLength() ) ;
	}
    
	public void doReceive() {
		 // The client is read once into a local, so this loop keeps working on the client it
		 // started with even if the field is replaced.
		 final TelnetClient client = tc ;
		 if ( client != null ) {
			 InputStream instr = client.getInputStream() ;
			 if ( instr != null ) {
				 try {
					 byte[] buff = new byte[1024];
				     int ret_read = 0;
	
				     do {
				       // Blocks until data arrives; -1 ends the loop, and a count of 0 is skipped
				       // without appending anything.
				       ret_read = instr.read(buff);
				       if(ret_read > 0)
				       {
				           // Bytes are decoded per buffer with the default charset, so a multibyte
				           // character split across two reads is decoded wrongly.
				           String str = new String(buff, 0, ret_read) ;
				    	   ta.append(str) ;
				       }
				     } while (ret_read >= 0);
				 } catch (IOException e) {
			      System.err.println("Exception while reading socket:"
			          + e.getMessage());
				 }
				 try {
				      // Reached after end of stream or a read error, so the session is
				      // disconnected whichever way reading stopped.
				      if (client.isConnected()) {
				        client.disconnect();
				      }
				 } catch (IOException e) {
				      System.err.println("Exception while closing telnet:"
				          + e.getMessage());
				 }
		     }
		 }
    }
	
}
