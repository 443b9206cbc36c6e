/*
 * Drives a TCP client socket from a worker method. connect and disconnect only record a pending
 * command under LockUserCommand and then notify on this object. do_work reads that command,
 * carries it out, and resets it to idle. While idle, it either polls the open socket for incoming
 * bytes or waits on this object until notified. Connection results are reported through connection
 * events, not through return values.
 */
package za.co.tellalix.bacs.net.hw.tcp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

import za.co.tellalix.bacs.net.enums.ConnectionState;
import za.co.tellalix.bacs.net.hw.GenericCommsConnection;
import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.bacs.net.mlm.DeviceAddress;
import za.co.tellalix.tools.LharLogger;

public class TcpIpConnection extends GenericCommsConnection {
	private static LharLogger logger = new LharLogger(TcpIpConnection.class);
	private enum tcpCommand {CMD_IDLE, CMD_CONNECT, CMD_DISCONNECT};
	
	/**
	 * Guards only userCommand, separately from the monitor on this object that socket work holds.
	 */
	private final Object LockUserCommand = new Object();
	
	/**
	 * Pending request for the worker; clearCommand sets it back to CMD_IDLE once it has been
	 * handled.
	 */
	private tcpCommand userCommand;
	private Socket clientSocket = null;
	private int maxTcpMsgSize;

	@Override
	public void start() {
    	super.start();
	}

	public TcpIpConnection(int maxTcpMsgSize, UUID uuid, DeviceAddress remoteAddress) {
    	super("TcpIpConnection", uuid, remoteAddress);
    	this.maxTcpMsgSize = maxTcpMsgSize;
       userCommand = tcpCommand.CMD_IDLE;
       start();
    }

    
    public boolean connect() {
    	synchronized (LockUserCommand) {
    		userCommand = tcpCommand.CMD_CONNECT;
    	}
    	// The command is set before notifying, so a worker woken from its idle wait sees it on the
    	// next pass.
    	synchronized (this) {
    		this.notify();
		}
    	// Always returns true; success or failure arrives later as a Connected or Error event.
    	return true;
    }
    
    @Override
    public void disconnect() {
    	synchronized (LockUserCommand) {
    		userCommand = tcpCommand.CMD_DISCONNECT;
    	}
    	synchronized (this) {
			this.notify();
		}
    }

    private void do_connect() {
    	synchronized (this) {
    		// An existing connection is torn down first, so a repeated connect replaces it.
    		if (isConnected()) {
    			do_disconnect();
    		}
        	if (getRemoteAddress().isValid() == false ) {
        		String errorMsg = new StringBuilder("Connect on ").append(getRemoteAddress()).append(" failed! Address ").append(getRemoteAddress().getAddress()).append(" not valid").toString();
        		fireConnectionEvent(ConnectionState.Error, errorMsg);
        		logger.writeWarning(new StringBuilder("TcpIpConnection ").append(errorMsg).toString());
        		return;
        	}
        	logger.writeInfo(new StringBuilder("TcpIpConnection connecting... ").append(getRemoteAddress().getAddress()).toString());
    		try {
                clientSocket = new Socket();
                // Binding to null picks an ephemeral local port before the connect, which gives up
                // after 5000 ms.
                clientSocket.bind(null);
                clientSocket.connect(new InetSocketAddress(getRemoteAddress().getAddress(), getRemoteAddress().getPort()), 5000);
            	clientSocket.getOutputStream().flush();
                // The link counts as up only if the peer sends at least one byte. With no read
                // timeout set yet, this read blocks, and -1 means the peer closed at once.
                if (clientSocket.getInputStream().read() != -1) {
                	clientSocket.getOutputStream().flush();
                	clientSocket.setKeepAlive(true);
                	clientSocket.setSoLinger(false, 0);
                	setConnected(true);
                	logger.writeInfo(new StringBuilder("TcpIpConnection connecting...Done :").append(getRemoteAddress().getFullAddress()).toString());
                	fireConnectionEvent(ConnectionState.Connected, getRemoteAddress().getFullAddress());
                } else {
                	logger.writeWarning(new StringBuilder("TcpIpConnection connecting...read check Fail : ").append(getRemoteAddress().getFullAddress()).toString());
                	IOUtils.closeQuietly(clientSocket);
                	fireConnectionEvent(ConnectionState.Error, "Cannot connect to " + getRemoteAddress().getFullAddress());
                }
            } catch (Exception e) {
            	logger.writeWarning(new StringBuilder("TcpIpConnection connecting...Fail(").append(e.getMessage()).append(") : ").append(getRemoteAddress().getFullAddress()).toString());
            	IOUtils.closeQuietly(clientSocket);
            	fireConnectionEvent(ConnectionState.Error, "Cannot connect to " + getRemoteAddress().getFullAddress());
            }
		}
    }

	
	private void do_disconnect() {		
		synchronized (this) {			
	    	logger.writeInfo(new StringBuilder("TcpIpConnection disconnecting : ").append(getRemoteAddress().toString()).toString());
	    	try {
				// Any failure here, including a null socket, is logged, and the finally block
				// still closes the socket, clears it and marks the link down.
				clientSocket.shutdownInput();
				clientSocket.shutdownOutput();
			} catch (Exception ignore) {
				logger.writeSevere(new StringBuilder("ignored tcp disconnect error : ").append(getRemoteAddress().getAddress()).toString(), ignore);
	        } finally {
	            IOUtils.closeQuietly(clientSocket);
	            clientSocket = null;
	            setConnected(false);
			}
			logger.writeInfo(new StringBuilder("TcpIpConnection disconnecting...Done : ").append(getRemoteAddress().toString()).toString());
	    	fireConnectionEvent(ConnectionState.Disconnected, getRemoteAddress().toString());	
		}
    }

    public void send(byte[] byteMsg) {
    	if (isConnected()) {
    		try {
    			// Writes without holding the monitor on this object; an I/O failure fires an Error
    			// event but leaves the link marked connected.
    			getClientSocket().getOutputStream().write(byteMsg);
    		} catch (IOException e) {
    			logger.writeSevere("Tcp Connection error", e);
    			fireConnectionEvent(ConnectionState.Error, getRemoteAddress().toString());	
    		}
    	}
    }

	protected void do_work() {
		synchronized (this) {			
			tcpCommand command;
			synchronized (LockUserCommand) {
				command = userCommand;
			}
			switch(command) {
			
			case CMD_IDLE:
				if (isConnected()) {
					do_receive();
				} else {
					try {
						logger.writeWarning("Tcp Connection waiting");
						// Releases the monitor and sleeps until connect or disconnect calls
						// notify.
						this.wait();
					} catch (InterruptedException e) {
						//ignore
					}		
				}
				break;
				
			case CMD_CONNECT:
				do_connect();
				// Resets only if the command is still CMD_CONNECT, so a disconnect posted during a
				// slow connect is kept for the next pass.
				clearCommand(tcpCommand.CMD_CONNECT); //swallow this command
				break;
				
			case CMD_DISCONNECT:
				do_disconnect();
				clearCommand(tcpCommand.CMD_DISCONNECT); //swallow this command
				break;
			}
		}
	}

	private synchronized void do_receive() {
		if (isConnected()) {
			try {
				int availableBytes = getClientSocket().getInputStream().available();
				
				// Each read is capped at maxTcpMsgSize, and the rest stays in the stream for the
				// next poll: with 1500 bytes available and a cap of 1024, it reads 1024 and leaves
				// 476.
				if (availableBytes > maxTcpMsgSize) {
					availableBytes = maxTcpMsgSize;
					logger.writeWarning("OVERFLOW");
				}
				if (availableBytes > 0) {
					byte[] byteMsg = new byte[availableBytes];
					int i = getClientSocket().getInputStream().read(byteMsg);
					if (i > 0) {
						fireByteMessageReceivedEvent(byteMsg);
					}
				} else {
					try {
						// A read that waits up to 10 ms when nothing is available keeps the poll from
						// spinning, and returns -1 once the peer has closed.
						getClientSocket().setSoTimeout(10);
						byte[] byteMsg = new byte[maxTcpMsgSize];
						int i = getClientSocket().getInputStream().read(byteMsg);
						// -1 means the peer closed, so the socket is torn down and a Disconnected
						// event fires.
						if (i < 0) {
							do_disconnect();
						} else if (i > 0) {
							// Only the bytes actually read are passed on; for example, 12 bytes
							// read into a 1024-byte buffer yields a 12-byte message.
							fireByteMessageReceivedEvent(Arrays.copyOf(byteMsg, i));
						}
					} catch (SocketTimeoutException e) {
						//ignore
					}
				}
			} catch (IOException e) {
				logger.writeSevere("Tcp connection error", e);
				fireConnectionEvent(ConnectionState.Error, getRemoteAddress().toString());
			}
		}
	}

	public synchronized void flushTxQueue() {
		try {
			this.getClientSocket().getOutputStream().flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public ConnectionType getType() {
		return ConnectionType.TCP;
	}
	
	private Socket getClientSocket() {
		return clientSocket;
	}

	/**
	 * Resets to idle only when the pending command is the one just handled, so a newer request
	 * posted meanwhile survives.
	 */
	private void clearCommand(tcpCommand done) {
		synchronized (LockUserCommand) {
			if (userCommand == done) {
				userCommand = tcpCommand.CMD_IDLE;
			}
		}
	}
	

	public UUID getUUID() {
		return uuid;
	}
	
	
	@Override
	public boolean hasErrorOccurred() {
		return errorHasOccurred;
	}
}
