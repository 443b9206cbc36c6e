/*
 * Base for a comms connection that runs as a Worker thread. Subclasses supply connect and
 * disconnect, then call setConnected and the fire methods. Listeners registered here receive
 * incoming byte messages and connection-state changes. The connected flag has its own lock so any
 * thread can read it. Both listener lists are copy-on-write, so a listener can be added or removed
 * during delivery without disturbing it. The transmit-queue methods here do nothing, though stop
 * still calls clearTxQueue.
 */
package za.co.tellalix.bacs.net.hw;

import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import za.co.tellalix.bacs.net.enums.ConnectionState;
import za.co.tellalix.bacs.net.event.ByteMessageEvent;
import za.co.tellalix.bacs.net.event.ByteMessageEventListener;
import za.co.tellalix.bacs.net.event.ConnectionStateEvent;
import za.co.tellalix.bacs.net.event.ConnectionStateListener;
import za.co.tellalix.bacs.net.mlm.DeviceAddress;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.Worker;

public abstract class GenericCommsConnection extends Worker implements CommsConnection
{
  private static LharLogger logger = new LharLogger(GenericCommsConnection.class);

//Instance attributes

  protected UUID                            uuid;
  protected DeviceAddress               remoteAddress;

  /**
   * Guards only connected, so isConnected and setConnected do not contend with the synchronized
   * stop and clearTxQueue, which lock on this.
   */
  private final Object                      LockConnected = new Object();
  private       boolean                     connected = false;

  private       CopyOnWriteArrayList<ByteMessageEventListener>  byteMessageEventListeners;
  private       CopyOnWriteArrayList<ConnectionStateListener>   connectionStateListeners;

  /**
   * Set by either fireConnectionEvent when the state is Error; nothing in this class sets it back
   * to false.
   */
  protected     boolean                     errorHasOccurred = false;
  
  public boolean enableChannels[];
  public boolean useHttpRequest;

//Constructors 

  public GenericCommsConnection(String threadName, UUID uuid, DeviceAddress remoteAddress)
  {
    super(threadName);
    // Rebuilt from its string form, so this object holds its own UUID instance equal to the one
    // passed; a null uuid throws NullPointerException here.
    this.uuid = UUID.fromString(uuid.toString());
    this.remoteAddress = remoteAddress;
    this.byteMessageEventListeners = new CopyOnWriteArrayList();
    this.connectionStateListeners = new CopyOnWriteArrayList();
  }//<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

//Instance methods


  @Override
  public abstract boolean connect();


  @Override
  public abstract void disconnect();

  public void setConnected(boolean state)
  {
    synchronized (LockConnected)
    {
      connected = state;
    }
  }//<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

  @Override
  public boolean isConnected()
  {
    boolean tmpConnected;
    synchronized (LockConnected)
    {
      tmpConnected = connected;
    }
    return tmpConnected;
  }//<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>


  @Override
  public synchronized void stop()
  {
    super.stop();
    this.clearTxQueue();
  }

  @Override
  public synchronized void clearTxQueue()
  {

  }

  @Override
  public boolean isTxQueueEmpty()
  {
    return true;
  }

  @Override
  public void flowControlOverride(boolean enable)
  {

  }

//==============================================================================
//GENERATING EVENTS - GENERIC
// - ByteMessageEvent
// - ConnectionStateEvent

//BYTE MESSAGE RECEIVED EVENTS--------------------------------------------------

  @Override
  public void addByteMessageListener(ByteMessageEventListener byteMsgListener)
  {
    // A listener already present only gets a warning and is added a second time, so it receives
    // each message once per registration. One remove call drops just one of those entries.
    if (byteMessageEventListeners.contains(byteMsgListener))
    {
      logger.writeWarning("added again");
    }
    
    byteMessageEventListeners.add(byteMsgListener);
    logger.writeInfo("add byteMsgListener");
  }//<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

  @Override
  public void removeByteMessageListener(ByteMessageEventListener byteMsgListener)
  {
    byteMessageEventListeners.remove(byteMsgListener);
  }//<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

  @Override
  public void removeAllByteMessageListeners()
  {
    byteMessageEventListeners.clear();
  }//<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

  /**
   * One event is built for the whole message and passed to each listener in registration order.
   * The iterator walks a snapshot, so list changes made during delivery apply from the next
   * message. An exception from a listener is printed and skips the listeners after it.
   */
  public void fireByteMessageReceivedEvent(byte[] byteMsg)
  {
    try
    {
      ByteMessageEvent byteMessageEvent = new ByteMessageEvent(this, byteMsg);
      Iterator<ByteMessageEventListener> iterator = byteMessageEventListeners.iterator();
      while (iterator.hasNext())
      {
        iterator.next().byteMessageReceivedEvent(byteMessageEvent);
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }//<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

//CONNECTION STATE CHANGE EVENTS------------------------------------------------

  /**
   *
   * @param listener    All connection state listeners will be informed when the
   *                    connection state changes. Connect, Disconnect and Error
   */
  @Override
  public final void addConnectionStateListener(ConnectionStateListener listener)
  {
    connectionStateListeners.add(listener);
  }//<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

  /**
   *
   * @param listener    Connection state listener to be removed
   */
  @Override
  public final void removeConnectionStateListener(ConnectionStateListener listener)
  {
    connectionStateListeners.remove(listener);
  }//<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

  @Override
  public void removeAllConnectionStateListeners()
  {
    connectionStateListeners.clear();
  }//<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>



  /**
   *
   * @param connState       Event type, Connect, Disconnect, Error
   * @param msg             Error message if error
   */
  @Override
  public void fireConnectionEvent(ConnectionState connState, String msg)
  {
    // Error is recorded before notifying, so a listener that checks errorHasOccurred already sees
    // it. Unlike byte delivery, a listener exception is not caught here: it reaches the caller and
    // skips the later listeners.
    if (connState == ConnectionState.Error)
    {
      errorHasOccurred = true;
    }

    ConnectionStateEvent connectionStateEvent = new ConnectionStateEvent(this, uuid, connState, msg);
    Iterator<ConnectionStateListener> iterator = connectionStateListeners.iterator();
    while (iterator.hasNext())
    {
      iterator.next().connectionStateEvent(connectionStateEvent);
    }
  }//<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

  /**
   * Same as the public overload, except it also sets promptJavaConnectionOpen on the event before
   * delivering it.
   */
  protected void fireConnectionEvent(ConnectionState connState, String msg, boolean promptJavaConnectionOpen)
  {
    if (connState == ConnectionState.Error)
    {
      errorHasOccurred = true;
    }

    ConnectionStateEvent connectionStateEvent = new ConnectionStateEvent(this, uuid, connState, msg);
    connectionStateEvent.promptJavaConnectionOpen = promptJavaConnectionOpen;
    Iterator<ConnectionStateListener> iterator = connectionStateListeners.iterator();
    while (iterator.hasNext())
    {
      iterator.next().connectionStateEvent(connectionStateEvent);
    }
  }//<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

@Override
  public DeviceAddress getRemoteAddress()
  {
    return remoteAddress;
  }

  protected void setRemoteAddress(DeviceAddress deviceAddress)
  {
    this.remoteAddress = deviceAddress;
  }



//==============================================================================
//END OF CONNECTION STATE CHANGE EVENTS


}
