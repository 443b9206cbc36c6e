/*
 * Connects a GenericCommsConnection to an MSTP link over the USB device in WinUsb. connect,
 * disconnect and send only record a command or queue bytes, then notify this object. do_work holds
 * this object's monitor, carries out the pending command and, while connected and idle, drains the
 * send queue into frames before waiting for the next notify. A ReadTread started on connect loops
 * on WinUsb.readMstp and raises a byte message event for each frame until the connection is down
 * or a read returns null. MyConnectionListener, installed as WinUsb's listener on connect, tears
 * the connection down on either notification.
 */
package za.co.tellalix.bacs.net.hw.mstp;

import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;

import za.co.tellalix.bacs.net.enums.ConnectionState;
import za.co.tellalix.bacs.net.hw.ConnectionListener;
import za.co.tellalix.bacs.net.hw.GenericCommsConnection;
import za.co.tellalix.bacs.net.hw.WinUsb;
import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.bacs.net.mlm.DeviceAddress;
import za.co.tellalix.tools.LharLogger;

public class McuMstpConnection extends GenericCommsConnection 
{
    /**
     * Holds up to 10 messages for do_work; while connected, send blocks when the queue is full.
     */
    private ArrayBlockingQueue<byte[]> sendQue;
    private int maxUdpMsgSize;
    /**
     * The pending request, set under LockUserCommand and reset to CMD_IDLE by clearCommand once it
     * has been carried out.
     */
    protected Command userCommand;
    /**
     * Nulling this reference does not stop the thread; the thread ends when isConnected turns
     * false or a read returns null.
     */
    private volatile ReadTread readThread;
    private static LharLogger logger = new LharLogger(McuMstpConnection.class);
    private final Object LockUserCommand  = new Object(); 
    private boolean enableDoWorkDisplay = true;
    private int count = 0;

    public McuMstpConnection(int maxUpdMsgSize, UUID uuid, DeviceAddress remoteAddress)
    {
        super("MstpConnection", uuid, remoteAddress);
        sendQue = new ArrayBlockingQueue<byte[]>(10);
        maxUdpMsgSize = maxUpdMsgSize;
        userCommand = Command.CMD_IDLE;
        start();
    }

    @Override
    public UUID getUUID() {
        return uuid;
    }

    @Override
    public ConnectionType getType() {
    	return null;
    }
    
    @Override
    public boolean hasErrorOccurred() {
        return false;
    }

    private byte[] bytes;
    @Override
    public void send(byte[] byteMsg) {
    	boolean putOk = false;
    	do
    	{
	    	try {
	    		if (isConnected())
	    		{
					this.sendQue.put(byteMsg);
	    		}
	    		else
	    		{
	    			this.sendQue.offer(byteMsg);
	    		}
				putOk = true;
			} catch (InterruptedException e) 
	    	{
				
			}
    	}
    	while ((putOk == false) && (isConnected()));
	    	synchronized(this)
	        {
	        	this.notify();
	        }
    }
    
    @Override
	public void flushTxQueue()
	{
    	
		
	}
    

    /**
     * Returns true once the request is recorded; the outcome comes later as a Connected or Error
     * event from do_work.
     */
    @Override
    public boolean connect() {
    	synchronized(LockUserCommand)
    	{
    		userCommand = Command.CMD_CONNECT;
    	}
        synchronized(this)
        {
        	this.notify();
        }
        return true;
    }

    @Override
    public void disconnect() {
    	enableDoWorkDisplay  = true;
    	logger.writeInfo();
    	synchronized(LockUserCommand)
    	{
    		userCommand = Command.CMD_DISCONNECT;
    	}
        synchronized(this)
        {
        	this.notify();
        }
    }
    enum Command
    {
        CMD_IDLE, 
        CMD_CONNECT, 
        CMD_DISCONNECT, 
        STOP,
    }
    
    private class ReadTread extends Thread {

		public ReadTread(String name) 
		{
			super(name);
		}
		
			@Override
		    public void run()
		    {
		        while (isConnected()) 
		        {
		        	MstpFrame frame = WinUsb.readMstp();
		        	// A null frame ends the loop. It counts as an error only if the connection is
		        	// still meant to be up, because closeMstp during a disconnect also makes
		        	// readMstp return null.
		        	if (frame == null)
		        	{
		        		if (isConnected())
		        		{
		        			fireConnectionEvent(ConnectionState.Error, "USB Read Error");
		        		}
		        		break;
		        	}
		        	else
		        	{
		            fireByteMessageReceivedEvent(frame.data);
		        	}
		        }
		        logger.writeInfo("Mstp Read Stopped");
		    }
	}

	/**
	 * The whole step holds this object's monitor, and each wait() releases it so that send,
	 * connect and disconnect can notify.
	 */
	protected void do_work() 
    {
        synchronized (this)
        {
        switch(userCommand)
        {
            case CMD_IDLE:

                if (!isConnected())
                {
                    try 
                    {
                        this.wait();
                    } 
                    catch (InterruptedException e)
                    {

                    }
                } 
                else 
                {
                	try
                	{
                    byte[] bytes;
                    // Empties the whole queue before waiting, so messages queued while
                    // disconnected go out on the first idle pass after connecting. Each message is
                    // sent as a frame with src, dest and frameType set to 0.
                    do
                    {
	                    bytes = sendQue.poll();
	                    if (bytes != null)
	                    {
	                    	WinUsb.writeMstp(new MstpFrame((byte)0, (byte)0, (byte)0, bytes));
	                    }

                    }
                    
                    while (bytes != null);
                    
                
                    try 
                    {
                        this.wait();
                    } 
                    catch (InterruptedException e)
                    {

                    }
                	}
                	catch (Exception e)
                	{
                		fireConnectionEvent(ConnectionState.Error, "USB Write Error");
                	}
                }
                break;
                
            case CMD_CONNECT:

                boolean connected = WinUsb.openMstp();
                // The listener is installed even when opening the device fails.
                WinUsb.connectionListener = new MyConnectionListener();
                
                if (connected == true)
                {
                    // Marked connected before the reader starts, because ReadTread loops only
                    // while isConnected is true.
                    setConnected(true);
                	readThread = new ReadTread("McuMstpConnection - read");
                	readThread.start();
                }
                
                
                clearCommand(Command.CMD_CONNECT);
                if (connected ) 
                {
                    fireConnectionEvent(ConnectionState.Connected, getRemoteAddress().getAddress());
                }
                else
                {
                	fireConnectionEvent(ConnectionState.Error, "Cannot openDevice");
                	logger.writeWarning("McuMstpConnection Cannot openDevice");
                }
                break;

            case CMD_DISCONNECT:

            	if (readThread != null)
            	{
            		
            		readThread = null;
            	}
            	
                // setConnected(false) comes before closeMstp, so the reader sees the connection
                // down when readMstp returns null and stops without raising a read error.
                setConnected(false);
              
                WinUsb.closeMstp();
                
                fireConnectionEvent(ConnectionState.Disconnected, getRemoteAddress().getAddress());
                clearCommand(Command.CMD_DISCONNECT);
                break;
                
            default:
                break;
        }
        }
    }

    /**
     * Resets only if the pending command is still the one just handled, so a request made in the
     * meantime is kept.
     */
    private void clearCommand(Command done) {
        synchronized (LockUserCommand) {
            if (userCommand == done) {
                userCommand = Command.CMD_IDLE;
            }
        }
    }

    @Override
    public synchronized void stop() 
    {
    	logger.writeInfo();
        super.stop();
    }

	/**
	 * Performs the same teardown as CMD_DISCONNECT whether WinUsb reports connected or
	 * disconnected, then sets the command back to CMD_IDLE.
	 */
	class MyConnectionListener implements ConnectionListener
	{

		@Override
		public void connectDisconnect(boolean connected) {
			
			 if (readThread != null)
	            {
	     		   readThread = null;
	            }
				
	            setConnected(false);
	              
	            WinUsb.closeMstp();
				 fireConnectionEvent(ConnectionState.Disconnected, getRemoteAddress().getAddress());
                 userCommand=Command.CMD_IDLE;
		}
		
	}
	
}
