/*
 * Sends and receives MSTP messages over the WinUsb link. connect, disconnect and send only set a
 * command or queue bytes, then notify on this to wake do_work from its wait. do_work opens or
 * closes the device, or wraps each queued message in an MstpFrame and writes it. A separate read
 * thread, started on connect, passes each received frame's data to byte listeners until the
 * connection is marked disconnected. Connection-state listeners hear Connected, Disconnected and
 * Error from do_work, the read thread and the WinUsb disconnect callback.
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

/**
 * MSTP connection over the MCU USB link
 */
public class McuMstpConnection extends GenericCommsConnection
{
  /**
   * Holds at most 10 messages. While connected send blocks while it is full; while disconnected
   * a message that does not fit is dropped.
   */
  private ArrayBlockingQueue<byte[]> sendQue;
  private int maxUdpMsgSize;
  /**
   * Written under LockUserCommand by connect and disconnect, but read in do_work under the lock on
   * this.
   */
  protected Command userCommand;
  /**
   * Volatile so that assignments made by do_work and by the disconnect callback are seen across
   * threads.
   */
  private volatile ReadTread readThread;

  private static LharLogger logger = new LharLogger(McuMstpConnection.class);
  /**
   * for access to the userCommand object
   */
  private final Object LockUserCommand = new Object();
  private boolean enableDoWorkDisplay = true;
  private int count = 0;
  private byte[] bytes;

  /**
   * create the connection and start its worker thread
   *
   * @param maxUpdMsgSize
   * @param uuid
   * @param remoteAddress
   */
  public McuMstpConnection(int maxUpdMsgSize, UUID uuid, DeviceAddress remoteAddress)
  {
    super("MstpConnection", uuid, remoteAddress);
    sendQue = new ArrayBlockingQueue<byte[]>(10);

    maxUdpMsgSize = maxUpdMsgSize;
    userCommand = Command.CMD_IDLE;

    // Started only after the queue and command are set, so the worker never sees them
    // uninitialised.
    start();
  }//<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

  @Override
  public UUID getUUID()
  {
    return uuid;
  }

  @Override
  public ConnectionType getType()
  {
    return null;
  }

  @Override
  public boolean hasErrorOccurred()
  {
    return false;
  }

  /**
   * Queue the specified message for transmission.
   *
   * @param byteMsg message to be sent
   */
  @Override
  public void send(byte[] byteMsg)
  {
    // put blocks while connected and the queue is full. If that wait is interrupted, the loop
    // retries only while still connected. After a disconnect the message is offered once and may
    // be dropped.
    boolean putOk = false;

    do
    {
      try
      {
        if (isConnected())
        {
          sendQue.put(byteMsg);
        }
        else
        {
          sendQue.offer(byteMsg);
        }
        putOk = true;
      }
      catch (InterruptedException ex)
      {
      }
    }
    while (!putOk && isConnected());

    // Wakes do_work if it is waiting. notify needs the monitor of this, and do_work releases it
    // only inside wait, so this call waits out any pass already running.
    synchronized (this)
    {
      notify();
    }

  }//<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

  @Override
  public void flushTxQueue()
  {

  }


  @Override
  public boolean connect()
  {
   
    // Only requests the connect and returns true before the device is opened; the real outcome
    // arrives later as a Connected or Error event.
    synchronized (LockUserCommand)
    {
      userCommand = Command.CMD_CONNECT;
    }

    synchronized (this)
    {
      notify();
    }

    return true;
  }//<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

  @Override
  public void disconnect()
  {
    enableDoWorkDisplay = true;

    logger.writeInfo();
   
    synchronized (LockUserCommand)
    {

      // The device is closed later by do_work, which then fires Disconnected.
      userCommand = Command.CMD_DISCONNECT;
    }

    synchronized (this)
    {
      notify();
    }

  }//<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

  /**
   * Runs the current command while holding the lock on this. send, connect and disconnect
   * therefore block in their notify until this pass reaches wait.
   */
  protected void do_work()
  {

    boolean connected = false;
    synchronized (this)
    {
      switch (userCommand)
      {
        case CMD_IDLE:

          // Drains the queue, then waits. An exception while writing stops draining and fires an
          // Error event, and the rest stays queued.
          if (isConnected())
          {
            try
            {
              byte[] bytes = null;
              do
              {
                bytes = sendQue.poll();
                if (bytes != null)
                {
                  // Each queued message is written as its own frame, with the first three frame
                  // arguments all zero.
                  MstpFrame mstpFrame = new MstpFrame((byte) 0, (byte) 0, (byte) 0, bytes);

                  WinUsb.writeMstp(mstpFrame);
                }

              }
              while (bytes != null);

              try
              {
                // No wakeup is lost here: a send that queues after the last poll cannot notify
                // until this wait releases the lock.
                wait();
              }
              catch (InterruptedException ex)
              {
              }
            }
            catch (Exception ex)
            {
              fireConnectionEvent(ConnectionState.Error, "USB Write Error");
            }
          }
          else
          {
            try
            {
              wait();
            }
            catch (InterruptedException ex)
            {
            }
          }

          break;

        case CMD_CONNECT:

          connected = WinUsb.openMstp();

          // The disconnect callback is installed whether or not the open succeeded.
          WinUsb.connectionListener = new MyConnectionListener();

          if (connected)
          {
            // Marked connected before the read thread starts, because that thread's loop exits at
            // once while isConnected is false.
            setConnected(true);
            readThread = new ReadTread("McuMstpConnection - read");

            readThread.start();
          }

          synchronized (LockUserCommand)
          {
            // Reset to idle only if still CMD_CONNECT, so a disconnect requested meanwhile is kept
            // for the next pass.
            if (userCommand == Command.CMD_CONNECT)
            {
              userCommand = Command.CMD_IDLE;
            }
          }

          if (connected)
          {
            // The event message is the remote address string; a null remote address would throw
            // here.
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
           
            // Dropping the reference does not end the read thread; its loop ends at its next check
            // once setConnected(false) below runs.
            readThread = null;
          }
          setConnected(false);
          WinUsb.closeMstp();

          fireConnectionEvent(ConnectionState.Disconnected, getRemoteAddress().getAddress());
          synchronized (LockUserCommand)
          {
            // Same rule as for connect: a command set during the teardown is not overwritten.
            if (userCommand == Command.CMD_DISCONNECT)
            {
              userCommand = Command.CMD_IDLE;
            }
          }

          break;

      }

    }
  }//<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

  @Override
  public synchronized void stop()
  {
    logger.writeInfo();
    super.stop();
  }//<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>


  enum Command
  {

    CMD_IDLE,
    CMD_CONNECT,
    CMD_DISCONNECT,
    STOP

  }//<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

  /**
   * Installed as WinUsb's connection listener on each connect. Whatever the connected argument, it
   * runs the same teardown as CMD_DISCONNECT, fires Disconnected, then sets the command to
   * CMD_IDLE, replacing any pending command.
   */
  class MyConnectionListener implements ConnectionListener
  {

    @Override
    public void connectDisconnect(boolean connected)
    {
      if (readThread != null)
      {
       
        readThread = null;
      }
      setConnected(false);
      WinUsb.closeMstp();

      fireConnectionEvent(ConnectionState.Disconnected, getRemoteAddress().getAddress());
      userCommand = Command.CMD_IDLE;

    }

  }



  private class ReadTread extends Thread
  {
    //<editor-fold defaultstate="collapsed" desc="public ReadTread(String name)">

    public ReadTread(String name)
    {
      super(name);
    }

//</editor-fold>
    @Override
    public void run()
    {
      // The loop ends only when disconnected. Each null read while still connected fires an Error
      // event and the read is tried again.
      while (isConnected())
      {
        MstpFrame readMstp = null;

        readMstp = WinUsb.readMstp();

        if (readMstp != null)
        {
          fireByteMessageReceivedEvent(readMstp.data);
        }
        else if (isConnected())
        {
          // The second isConnected check stops a null read caused by closing the device during
          // disconnect from being reported as an error.
          fireConnectionEvent(ConnectionState.Error, "USB Read Error");
        }
      }

      logger.writeInfo("Mstp Read Stopped");
    }//<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

  }//<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>


}
