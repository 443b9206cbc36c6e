/*
 * Keeps a connected UDP socket to one remote device address and turns received datagrams into
 * byte-message and packet events for registered listeners. connect and disconnect only store a
 * pending command under LockUserCommand and notify this object's monitor. The overridden do_work
 * reads that command and runs do_connect or do_disconnect; while connected and idle it calls
 * do_receive, and otherwise it waits until notified. After construction the socket, connected flag
 * and receive-check timer change only inside code synchronized on this object. A timer,
 * rescheduled by each received packet, reports an error when no data arrives for
 * secondsReceiveTimeout seconds.
 */
package za.co.tellalix.bacs.net.hw.udp;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import za.co.tellalix.bacs.net.enums.ConnectionState;
import za.co.tellalix.bacs.net.event.DatagramPacketEvent;
import za.co.tellalix.bacs.net.event.DatagramPacketEventListener;
import za.co.tellalix.bacs.net.hw.GenericCommsConnection;
import za.co.tellalix.bacs.net.hw.UdpCommsConnection;
import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.bacs.net.mlm.DeviceAddress;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharTimer;

public class UdpConnection extends GenericCommsConnection implements
		UdpCommsConnection {
	private static LharLogger logger = new LharLogger(UdpConnection.class);
	
	/**
	 * Set by do_bind and cleared by do_disconnect or a failed bind, so it is null whenever no
	 * connection is open; readers take a local copy and check it.
	 */
	private DatagramSocket clientSocket; /// synchronized            
	
        private final Object LockUserCommand = new Object();
	/**
	 * Pending request from connect or disconnect, written under LockUserCommand and put back to
	 * CMD_IDLE by clearCommand once do_work has carried it out.
	 */
	protected udpCommand userCommand; // synchronized            

	private int maxUdpMsgSize;
        private final Object LockDatagramPacketEventListeners = new Object();	
	/**
	 * Copy-on-write, so fireDatagramPacketReceivedEvent iterates a snapshot without the lock;
	 * listeners added or removed during a dispatch take effect from the next packet.
	 */
	private final CopyOnWriteArrayList<DatagramPacketEventListener> datagramPacketEventListeners;        // synchronized
	private LharTimer receiveCheckTimer = null;
	/**
	 * Shared by every instance and read at each reschedule, so a change applies from the next
	 * reschedule; 10 gives 10 * 1000 = 10000 ms.
	 */
	public static int secondsReceiveTimeout = 10;

	public UdpConnection(int maxUpdMsgSize, UUID uuid, DeviceAddress remoteAddress) {
		super("UdpConnection", uuid, remoteAddress);
                clientSocket = null;
		maxUdpMsgSize = maxUpdMsgSize;
		userCommand = udpCommand.CMD_IDLE;
		datagramPacketEventListeners = new CopyOnWriteArrayList<>();
		// Called only after every field is assigned.
		start();
	}

	@Override
	public UUID getUUID() {
		return uuid;
	}

	@Override
	public void addDatagramPacketListener(DatagramPacketEventListener datagramPacketListener) {
                synchronized (LockDatagramPacketEventListeners) {
                    // A duplicate is only logged and still appended, so a listener registered
                    // twice is called twice per packet and needs two removals.
                    if (datagramPacketEventListeners.contains(datagramPacketListener)) {
                            logger.writeWarning("added again"); // should really use a Set
                    }
                    datagramPacketEventListeners.add(datagramPacketListener);
                    logger.writeInfo(" add datagramPacketListener");
                }                    
	}

	@Override
	public void removeDatagramPacketListener(DatagramPacketEventListener datagramPacketListener) {
            synchronized (LockDatagramPacketEventListeners) {
		// CopyOnWriteArrayList.remove drops only the first matching entry.
		datagramPacketEventListeners.remove(datagramPacketListener);            
            }
	}
        @Override
        public void removeAllDatagramPacketListeners() {
            synchronized (LockDatagramPacketEventListeners) {
		datagramPacketEventListeners.clear();
            }
        }
      
    public void fireDatagramPacketReceivedEvent(DatagramPacket datagramPacket) {
        // One event object is shared by all listeners; the try wraps the whole loop, so an
        // exception from one listener is printed and the listeners after it miss this packet.
        try {
            DatagramPacketEvent e = new DatagramPacketEvent(this,datagramPacket);
            for (Iterator<DatagramPacketEventListener> iterator = datagramPacketEventListeners.iterator(); iterator.hasNext(); ) {
                DatagramPacketEventListener listener = iterator.next();
                listener.datagramPacketReceivedEvent(e);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }	
	
	@Override
	public boolean connect() {
		synchronized (LockUserCommand) {
			// Only records the request and wakes do_work if it is blocked in wait(); true is
			// returned before any binding, and the outcome arrives later as a Connected or Error
			// connection event.
			userCommand = udpCommand.CMD_CONNECT;
		}
		synchronized (this) {
			notify();
		}
		return true;
	}

	@Override
	public void disconnect() {
		synchronized (LockUserCommand) {
			// If do_work has not yet picked up a pending connect, replacing the command drops it
			// and only the disconnect runs.
			if (userCommand == udpCommand.CMD_CONNECT && ( ! isConnected())) {
				logger.writeInfo("UpdConnection disconnect called " +getRemoteAddress().getAddress()+" while connecting");
			}
			userCommand = udpCommand.CMD_DISCONNECT;
		}
		synchronized (this) {
			notify();
		}
	}

	protected boolean isReachable() {
            // Always true here, so do_connect's not-reachable branch is reached only when a
            // subclass overrides this.
            return true;
	}

	
	/*------ Do method ----------------------------------------------------*/
	private void do_connect() {
                // An invalid or unreachable address ends in an Error connection event without
                // touching the socket; only a valid, reachable one goes on to do_bind.
                if (! getRemoteAddress().isValid()) {
                    String errorMsg = "Listen on " + getRemoteAddress()+" failed! Address "+
                                    getRemoteAddress().getAddress() + " not valid";
                    fireConnectionEvent(ConnectionState.Error, errorMsg);
                    logger.writeWarning("UdpConnector " + errorMsg);
                }
                else if ( ! isReachable()) {
			String errorMsg = "Listen on " + getRemoteAddress()+" failed! Address "+
                                getRemoteAddress().getAddress() + " not reachable.";
			fireConnectionEvent(ConnectionState.Error, errorMsg);
			logger.writeWarning("UdpConnector " + errorMsg);
		} else {
			do_bind();
		}
	}

	private void do_bind() {

		synchronized (this) {
			// Rebinding while connected first tears down the old socket and timer, so listeners
			// see Disconnected before the new Connected.
			if (isConnected()) {
				do_disconnect();
			}
			logger.writeInfo("UdpConnector listen starting... "+getRemoteAddress().getAddress());
			try {
				
				clientSocket = new DatagramSocket(0); // bind to any free local UDP port
				// Each receive blocks for at most 10 ms, so do_receive returns often and do_work
				// can release the monitor and see a new command.
				clientSocket.setSoTimeout(10); // short timeout for quick response
				
				SocketAddress sladdr = clientSocket.getLocalSocketAddress();
				SocketAddress sraddr = clientSocket.getRemoteSocketAddress();

				// Connecting fixes the peer: send(byte[]) takes its address and port from the
				// socket, and a connected DatagramSocket only receives datagrams from that peer.
				clientSocket.connect(InetAddress.getByName(getRemoteAddress().getAddress()), getRemoteAddress().getPort());
				
				// The timer only fires an Error event with the third argument false; it leaves the
				// socket open, and do_receive pushes it back on each non-empty packet.
				receiveCheckTimer = new LharTimer(getClass().getName(), new Runnable() {
					@Override
					public void run() {
						fireConnectionEvent(ConnectionState.Error,"No incoming data " +getRemoteAddress().getAddress()+":"+getRemoteAddress().getPort(), false); // really should call do disconnect then let connect fire the event
					}
				});
				receiveCheckTimer.reschedule(secondsReceiveTimeout*1000);

				logger.writeInfo("UpdConnection listen activated on "+getRemoteAddress().getAddress()+":"+getRemoteAddress().getPort()+" client socket: " + sladdr + " remote socket: "+sraddr );
				setConnected(true);
				fireConnectionEvent(ConnectionState.Connected,getRemoteAddress().getAddress());
			} catch (Exception e) {
				// A failure closes any socket already created and leaves clientSocket null, so
				// send and do_receive find no socket; only a BindException sets the third event
				// argument to true.
				if (clientSocket != null) {
					clientSocket.close();
					clientSocket = null;
				}
				boolean promptJavaConnectionOpen = false;
				if (e instanceof BindException) promptJavaConnectionOpen = true;
				e.printStackTrace();
				fireConnectionEvent(ConnectionState.Error,"Cannot listen on " +getRemoteAddress().getAddress()+":"+getRemoteAddress().getPort(), promptJavaConnectionOpen);
				logger.writeSevere("UdpConnector listen failed (" +e.getMessage()+") "+getRemoteAddress().getAddress()+":"+getRemoteAddress().getPort(), e);
			}
		}
                
	}

	
	private void do_disconnect() {
            synchronized (this) {
		// Runs under the same monitor as do_bind, so a rebind cannot interleave with this
		// teardown.
		logger.writeInfo("Udp disconnecting..."+getRemoteAddress().toString());
		try {
                    clientSocket.close();
                    clientSocket = null;
                    if (receiveCheckTimer != null) {
                            receiveCheckTimer.cancel();
                            logger.writeInfo("receiveCheckTimer cancel");
                    }
		} catch (Exception ignore) {
			logger.writeWarning("", ignore);
		}

		finally {
                    clientSocket = null;
		}
		setConnected(false);
		logger.writeInfo("Udp disconnecting... Done "+getRemoteAddress().toString());
		fireConnectionEvent(ConnectionState.Disconnected,getRemoteAddress().toString());
            }
   	}


	/*
	 * data must be (of course) encrypted
	 */
	@Override
	public void send(byte[] byteMsg) {
		// The socket is read once into a local so a concurrent disconnect cannot null it between
		// check and use; when not connected the message is dropped silently.
		DatagramSocket socket = getClientSocket();
		if (isConnected() && socket != null) {
                    DatagramPacket packet = new DatagramPacket(byteMsg, byteMsg.length,
                                                              socket.getInetAddress(),
                                                              socket.getPort());
                    send(packet);
		}
	}

	/*
	 * data must be (of course) encrypted
	 */
	@Override
	public void send(DatagramPacket datagramPacket) {
		DatagramSocket socket = getClientSocket();
		if (isConnected() && socket != null) {
			try {
				// The 10 ms sleep after each send paces consecutive datagrams; an IOException or
				// interrupt fires an Error event instead of propagating.
				socket.send(datagramPacket);
				//todo should really implement some sort of blocked send.... sigh
				Thread.sleep(10);
			} catch (IOException | InterruptedException e) {
				fireConnectionEvent(ConnectionState.Error,getRemoteAddress().toString());
				logger.writeWarningInSingleLine("Tx Connection error", e);
			}
		}
	}

	
	@Override
	protected void do_work() {
            synchronized (this) {
                // wait() releases this monitor, and the notify in connect or disconnect wakes it
                // so the next pass switches on the new command.
                switch (userCommand) {
                    case CMD_IDLE:
                            if (isConnected())
                                    do_receive();
                            else {
                                    try {
                                        wait();
                                    } catch (InterruptedException e) {
                                    }
                            }
                    break;
                    case CMD_CONNECT:
                            do_connect();
                            // clearCommand is given the command just run so that one issued
                            // meanwhile survives.
                            clearCommand(udpCommand.CMD_CONNECT);
                    break;
                    case CMD_DISCONNECT:
                            do_disconnect();
                            clearCommand(udpCommand.CMD_DISCONNECT);
                    break;
                }
            }
	}

	private void clearCommand(udpCommand done) {
		synchronized (LockUserCommand) {
			// If disconnect() ran while do_connect was binding, userCommand is CMD_DISCONNECT,
			// clearCommand(CMD_CONNECT) leaves it, and the next pass disconnects.
			if (userCommand == done) {
				userCommand = udpCommand.CMD_IDLE;
			}
		}
	}

	private synchronized void do_receive() { 
		if (isConnected()) {
			try {
				// With maxUdpMsgSize 1024 the buffer holds 1124 bytes; DatagramSocket.receive
				// truncates any longer datagram to that length.
				byte[] byteMsg = new byte[maxUdpMsgSize + 100];
				DatagramPacket packet = new DatagramPacket(byteMsg, byteMsg.length);
				// this will block until a data packet is received but will timeout - see call to setSoTimeout
				try {
					getClientSocket().receive(packet);
					if (packet.getLength()>0) {
						// Only non-empty packets push the no-data timer back by another
						// secondsReceiveTimeout seconds.
						receiveCheckTimer.reschedule(secondsReceiveTimeout*1000);
						// Fires at or above the limit, so a datagram of exactly 1024 bytes with a
						// 1024 limit is logged though received whole.
						if (packet.getLength()>= maxUdpMsgSize) logger.writeWarning("OVERFLOW");
						byte[] dataMsg = Arrays.copyOfRange(packet.getData(), packet.getOffset(), packet.getOffset()+packet.getLength()); // read only the bytes we received
						// Byte listeners get the trimmed copy first; packet listeners then get the
						// packet itself, whose buffer keeps the unused tail.
						fireByteMessageReceivedEvent(dataMsg);
						fireDatagramPacketReceivedEvent(packet);
					} else {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
						}		
					}
				} catch (SocketTimeoutException e) {
					// ignore these
				}			
			}
			catch (IOException e) {
				// Other I/O errors fire an Error event but leave the socket and connected flag as
				// they are, so the next idle pass receives again.
				fireConnectionEvent(ConnectionState.Error,getRemoteAddress().toString());
				logger.writeWarningInSingleLine("Rx Connection error", e);
			}
		}
	}
	
	@Override
	public synchronized void flushTxQueue() {
	}


    @Override
    public ConnectionType getType() {
            return ConnectionType.UDP;
    }

    public DatagramSocket getClientSocket() {
        return clientSocket;
    }
    @Override
    public boolean hasErrorOccurred() {
            return errorHasOccurred ;
    }


       /*---- Command -------------------------------*/	
	enum udpCommand {
		CMD_IDLE,
		CMD_CONNECT,
		CMD_DISCONNECT
	};
}
