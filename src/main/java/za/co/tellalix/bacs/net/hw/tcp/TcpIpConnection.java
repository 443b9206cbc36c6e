/*
 * Keeps one TCP client socket to a remote device and turns user requests into work for a worker
 * loop. connect and disconnect only record a command under LockUserCommand and notify this
 * object's monitor. do_work, holding that monitor, either runs the pending command or, when idle
 * and connected, polls the socket and fires received bytes as events. The socket, the connected
 * flag and the command are shared between caller threads and the worker, so socket setup, receive
 * and teardown all run under the same monitor.
 */
package za.co.tellalix.bacs.net.hw.tcp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.apache.commons.io.IOUtils;

import za.co.tellalix.bacs.net.enums.ConnectionState;
import za.co.tellalix.bacs.net.hw.GenericCommsConnection;
import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.bacs.net.mlm.DeviceAddress;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharThread;

public class TcpIpConnection extends GenericCommsConnection {
	
	private static LharLogger logger  = new LharLogger(TcpIpConnection.class);
	
	//user commands
	private enum tcpCommand { 
		CMD_IDLE,
		CMD_CONNECT,
		CMD_DISCONNECT
	} 

	// internal lock objects
	private final Object LockUserCommand = new Object();
	
	// working vars
	private tcpCommand userCommand;
	private Socket clientSocket = null;
	private int maxTcpMsgSize = 0;

	  /**
	   * start is invoked only after the size limit and the idle command have been set.
	   */
	  public TcpIpConnection(int maxTcpMsgSize, UUID uuid, DeviceAddress remoteAddress) {
		  super("TcpIpConnection",  uuid,  remoteAddress);
			this.maxTcpMsgSize = maxTcpMsgSize;
			this.userCommand = tcpCommand.CMD_IDLE;
		  start();
	  }
	
	 /**
	  * Returns true at once; the outcome arrives later as a Connected or Error connection event.
	  * The notify has to acquire this monitor, so it blocks while the worker is inside do_work,
	  * for example during a connect attempt.
	  */
	 public boolean connect() {
		 synchronized (LockUserCommand) {
			 this.userCommand = tcpCommand.CMD_CONNECT;
		}
		 synchronized(this){
			 this.notify();
		 }
		 return true;
	}
	
	public void disconnect() {
		synchronized (LockUserCommand) {
			 this.userCommand = tcpCommand.CMD_DISCONNECT;
		}
		 synchronized(this){
			 this.notify();
		 }
	 }
	
	private  void do_connect() {
		synchronized (this) {
			if (isConnected()) 
				do_disconnect();
			
			// An invalid address fails fast with an Error event, and no socket is created.
			if (!getRemoteAddress().isValid()) {
				String errorMsg = "Connect on " + 
						getRemoteAddress() + " failed! Address " + getRemoteAddress().getAddress() + " not valid";
				fireConnectionEvent(ConnectionState.Error, 
						errorMsg	);
				logger.writeWarning("TcpIpConnection " 
							+ errorMsg);
				
			} else {
				logger.writeInfo("TcpIpConnection connecting... " 
						+ getRemoteAddress().getAddress());
				try {
					clientSocket = new Socket();
					clientSocket.bind(null);
					  // The connect times out after 5000 ms; binding to null picks an ephemeral
					  // local port.
					  clientSocket.connect((new InetSocketAddress(
							  getRemoteAddress().getAddress(), getRemoteAddress().getPort())),
							  	5000);
					 
					  clientSocket.getOutputStream().flush();
					  // the connection only counts once the remote side has sent something
					  Callable<Integer> task = new Callable<Integer>() { 
					     public Integer call() throws Exception {
					          int valReadFromInputStream = clientSocket.getInputStream().read();
					          return valReadFromInputStream;
					      }
					  };

					  // A null result or -1 (end of stream) counts as failure; the byte read here
					  // is consumed and never passed to listeners.
					  Integer objResult = (Integer) LharThread.runAsThreadAndKillIfNotDoneInTime(5, task, false);
					  boolean valid = true;
					  if (objResult == null || objResult == -1) 
					     valid = false;

					  if (valid) {
						 clientSocket.getOutputStream().flush();
						clientSocket.setKeepAlive(true);
						// an idle poll in do_receive waits at most 10 ms for data
						clientSocket.setSoTimeout(10);
						// ensure that after data sent, does not linger...
						clientSocket.setSoLinger(false, 0);
						 
						setConnected(true);
						logger.writeInfo("TcpIpConnection connecting...Done :" 
									+ getRemoteAddress().getFullAddress());
						
						fireConnectionEvent(ConnectionState.Connected, getRemoteAddress().getFullAddress());
						
					  } else {
						  logger.writeWarning("TcpIpConnection connecting...read check Fail : " 
								  + getRemoteAddress().getFullAddress());
						  fireConnectionEvent(ConnectionState.Error, "Cannot connect to " 
								  + getRemoteAddress().getFullAddress());
						  IOUtils.closeQuietly(clientSocket);
					  }
				} catch (Exception e) {
					IOUtils.closeQuietly(clientSocket);
					logger.writeWarning("TcpIpConnection connecting...Fail(" 
							+ e.getMessage() +") : "
							+ getRemoteAddress().getFullAddress());
					fireConnectionEvent(ConnectionState.Error, "Cannot connect to " 
									+ getRemoteAddress().getFullAddress());
				}

			}
		}
	}
	
	  /**
	   * Does nothing unless connected. Shutdown errors are only logged; the finally block always
	   * closes and drops the socket and clears the connected flag before the Disconnected event
	   * fires.
	   */
	  private  void do_disconnect() {
		  if (isConnected()) {
			synchronized (this) {
				logger.writeInfo("TcpIpConnection disconnecting : " + 
						getRemoteAddress().toString());
				try {
					clientSocket.shutdownInput();
					clientSocket.shutdownOutput();
				} catch (Exception ignore) {
					logger.writeSevere("ignored tcp disconnect error : " + getRemoteAddress().getAddress(), 
							ignore);
				} finally {
					IOUtils.closeQuietly(clientSocket);
					clientSocket = null;
					setConnected(false);
				}
				logger.writeInfo("TcpIpConnection disconnecting...Done : " + 
								getRemoteAddress().toString());
				fireConnectionEvent(ConnectionState.Disconnected, getRemoteAddress().toString());
			}
		}
	}
	 
	  /**
	   * Writes without flushing and silently drops the message when not connected. A write error
	   * fires an Error event but leaves the connection marked as connected.
	   */
	  public  void send(byte[] byteMsg) {
		  if (isConnected()) { 
				try {
					getClientSocket().getOutputStream().write(byteMsg);
				} catch (IOException e) {
					logger.writeSevere("Tcp Connection error", e);
					fireConnectionEvent(ConnectionState.Error, getRemoteAddress().toString());
				}
			}

	 }
	  
		protected void do_work() {
			synchronized (this) {
				// Only one command is handled per call. When idle and disconnected, the worker
				// waits on this monitor until connect or disconnect notifies it.
				switch(userCommand) {
					case CMD_IDLE:
						if (isConnected()) {
							do_receive();
						} else {
							try {
								logger.writeWarning("Tcp Connection waiting");
								this.wait();
							} catch (InterruptedException e) {
							}
						}
						break;
					case CMD_CONNECT:
							do_connect();
							// clearCommand resets to idle only if the command is unchanged, so a
							// request made meanwhile survives: a disconnect issued during a
							// connect attempt still runs on the next pass.
							clearCommand(tcpCommand.CMD_CONNECT);
						break;
					case CMD_DISCONNECT:
							do_disconnect();
							clearCommand(tcpCommand.CMD_DISCONNECT);
						break;
					default:
						break;
				}
				
			}
		}
		
	private void clearCommand(tcpCommand done) {
		synchronized (LockUserCommand) {
			if (userCommand == done) {
				userCommand = tcpCommand.CMD_IDLE;
			}
		}
	}

	  private synchronized void do_receive() {
		  if (isConnected()) { 
			int availableBytes = 0;
			try {
				availableBytes = getClientSocket().getInputStream().available();
				// For example, with a limit of 512 and 2000 bytes waiting, 512 are read now and
				// the rest on later passes.
				if (availableBytes > maxTcpMsgSize) {
					// read no more than the maximum message size at once
					availableBytes = maxTcpMsgSize ;
					logger.writeWarning("OVERFLOW");
				}
				if (availableBytes > 0) {
					byte[] byteMsg = new byte[availableBytes];
					if (getClientSocket().getInputStream().read(byteMsg) > 0) {
						fireByteMessageReceivedEvent(byteMsg);
					}
				} else {
					try {
						// waits up to 10 ms for data (the socket's timeout); -1 means the peer has closed
						byte[] byteMsg = new byte[maxTcpMsgSize];
						int i = getClientSocket().getInputStream().read(byteMsg);
						// A partial read is trimmed to its length before firing; a read of zero
						// bytes fires nothing.
						if (i < 0) {
							do_disconnect();
						} else if (i > 0) {
							fireByteMessageReceivedEvent(Arrays.copyOf(byteMsg, i));
						}
					} catch (SocketTimeoutException e) {
						
					}
				}
			} catch (IOException e) {
				// Read errors fire an Error event but neither disconnect nor close the socket.
				logger.writeSevere("Tcp connection error", e);
				fireConnectionEvent(ConnectionState.Error, getRemoteAddress().toString());
			}
		}

	}

	  public synchronized void flushTxQueue() {
		  try {
			
			getClientSocket().getOutputStream().flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
		
	@Override
	public ConnectionType getType() {
		return ConnectionType.TCP;
	}
	
	private Socket getClientSocket() {
		return clientSocket;
	}

	@Override
	public UUID getUUID() {
		return uuid;	
	}

	@Override
	public boolean hasErrorOccurred() {
		return errorHasOccurred;
	}


	@Override
	public void start() {
		super.start();	
	}

}
