/*
 * Opens a telnet session to a fixed host and port with Apache Commons Net, registering
 * terminal-type, echo and suppress-go-ahead option handlers and a two-second connect timeout.
 * After connecting, a background thread runs doReceive, which copies socket bytes into the text
 * area until the stream ends and then disconnects. The send methods write to the client output
 * stream; the string form also clears the area, waits half a second and shows the text first.
 * Option negotiation notifications are logged as warnings.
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
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharTelnetConsole;

public class TelnetConsoleConnection  extends LharConsoleConnection  implements TelnetNotificationHandler{

	/**
	 * Marked volatile so the receive thread sees the client assigned by initTelnetClient.
	 */
	private volatile TelnetClient tc = null;
	private JTextArea ta;
	private String remoteip;
	private int remoteport;
	private LharLogger logger = new LharLogger(TelnetConsoleConnection.class);

	
	public TelnetConsoleConnection(JTextArea ta, String remoteip, int remoteport) {
		this.ta = ta;
		this.remoteip = remoteip;
		this.remoteport = remoteport;
	}

	
	@Override
	public boolean openConnection() {
		// Each call builds a new TelnetClient and starts a new receive thread.
		return initTelnetClient(remoteip, remoteport);
	}

	@Override
	public void closeConnection() {
		try {
			// Disconnecting closes the socket, so the blocking read in doReceive returns
			// end-of-stream or throws, and the thread then ends.
			if(tc!=null && tc.isConnected()) {
				tc.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean send(String s) {
		// Requires a client from an earlier initTelnetClient; the area is cleared, the text is
		// echoed locally after 500 ms, then written using the platform default charset.
		ta.setText("");
		OutputStream outstr = tc.getOutputStream();
		try {
			Thread.sleep(500);
			ta.append(s);
			scrollToEnd();
			outstr.write(s.getBytes());
			outstr.flush();
		} catch (IOException | InterruptedException e) {
			System.out.println(e.getMessage());
			if (e instanceof InterruptedException) {
				// Restores the interrupt flag that catching InterruptedException cleared.
				Thread.currentThread().interrupt();
			}
			return false;
		}
		return true;
	}

	public boolean send(byte[] bs) {
		// Same write as send(String), but with no clearing, delay or local echo.
		OutputStream outstr = tc.getOutputStream();
		try {
			outstr.write(bs);
			outstr.flush();
		} catch (IOException e) {
			System.out.println(e.getMessage());
			return false;
		}
		return true;
	}
	
	
	
	@Override
	public boolean isOpen() {
		if(tc!=null && tc.isConnected()) {
			return true;
		}
		return false;
	}

	// Connects to the telnet service and starts a thread (doReceive()) to handle inbound data
	public boolean initTelnetClient(String ip, int port){
		boolean bResult = false;

		try{
			LharTelnetConsole telnetConsole = new LharTelnetConsole(ta);
			PrintStream logstream = new PrintStream(telnetConsole);
			
			// Connect to the specified server
			tc = new TelnetClient ();
			// The boolean flags choose, for each option, whether it is requested and whether it is
			// accepted on the local and remote sides.
			TerminalTypeOptionHandler ttopt = new TerminalTypeOptionHandler("VT100",false,false,true,false);
			EchoOptionHandler echoopt = new EchoOptionHandler(true,false,true,false);
			SuppressGAOptionHandler gaopt = new SuppressGAOptionHandler(true,true,true,true);
			tc.addOptionHandler(ttopt);
			tc.addOptionHandler(echoopt);
			tc.addOptionHandler(gaopt);
			// A connect that fails or exceeds 2000 ms throws, is logged, and leaves the result
			// false.
			tc.setConnectTimeout(2000);
			// connect
			tc.connect(ip, port);

			// Start a thread to handle inbound data to avoid deadlock
			final Thread receive = new Thread(new Runnable() {
				public void run() {
					doReceive();
				}
			});
			
			// The handler is registered after connect and before the reader starts.
			tc.registerNotifHandler(this);
			
			receive.start();
			bResult=true;
		}catch (Exception e){
			this.logger.writeWarning(e);
		}
		return bResult;
	}

	// Handles an event notification that we will receive on the telnet negotiation
	public void receivedNegotiation(int negotiation_code, int option_code) {
		// Any code other than the four named ones is logged with the command shown as "null".
		String command = null;
		if(negotiation_code == RECEIVED_WILL) {
			command = "WILL";
		} else if(negotiation_code == RECEIVED_DO) {
			command = "DO";
		} else if(negotiation_code == RECEIVED_WONT) {
			command = "WONT";
		} else if(negotiation_code == RECEIVED_DONT) {
			command = "DONT";
		}
		this.logger.writeWarning("Received " + command + " for option code " + option_code);
	}
	

	private void scrollToEnd() {
		ta.setCaretPosition(ta.getDocument().getLength());
}
	
	// Reading data from socket
	public void doReceive() {
		// The local copy keeps this loop on the client it started with even if tc is replaced by a
		// later open.
		final TelnetClient client = tc;
		if (client != null) {
			InputStream instr = client.getInputStream();
			if (instr != null) {
				try {
					byte[] buff = new byte[1024];
					int ret_read = 0;
					do {
						// read blocks until data arrives; a zero-byte read is skipped, and -1 ends
						// the loop.
						ret_read = instr.read(buff);
						if (ret_read > 0) {
							String s = new String(buff,0, ret_read);
							ta.append(s);
						}
					} while (ret_read >= 0);


				} catch(IOException e) {
					System.err.println("Exception while reading socket:" + e.getMessage());
				}

				try {
					// Once reading has ended, the client is disconnected if still connected, and
					// any error is ignored.
					if(client.isConnected()) {
						client.disconnect();
					}
				} catch(IOException f) {}
			}
		}
	}




	
	

	public void dataReceived(CopyOnWriteArrayList<String> list) {
		// do nothing
	}



}
