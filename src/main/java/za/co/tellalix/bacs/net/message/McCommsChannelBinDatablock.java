/*
 * Runs one MCU channel's sync over a binary data-block message manager. A worker loop takes SDO
 * requests off the request queue and sends them one at a time. updateChannelState turns each state
 * code reported by the MCU into sync stages: polls count started or done, block sending started or
 * complete, sync done or failed, or reset. requestSyncStart records a startSync the manager
 * refused, and later state updates retry it. channelState holds the last raw code, and
 * lastActivityTimeMs is refreshed by connect, by state changes and by incoming data objects.
 */
package za.co.tellalix.bacs.net.message;

import za.co.tellalix.bacs.net.data.DataObject;
import za.co.tellalix.bacs.net.data.DataObjectState;
import za.co.tellalix.bacs.net.data.SdoRequest;
import za.co.tellalix.bacs.net.mlm.McCommsChannel;
import za.co.tellalix.bacs.net.mlm.McuData;
import za.co.tellalix.tools.LharLogger;

public class McCommsChannelBinDatablock extends McCommsChannel 
{
	private static LharLogger logger = new LharLogger(McCommsChannelBinDatablock.class);
	private int channelState ;
	private long lastActivityTimeMs;
	private static final long INACTIVE_TIME_MS = 180 * 1000;
	
	
	/**
	 * Set when the manager refused to start a sync. It is cleared once a retried startSync is
	 * accepted.
	 */
	private boolean requestSyncStart;
	
	public McCommsChannelBinDatablock(String threadName, BacsMessageManager bacsMessageManager, String address, int channelNo) 
	{
		super(threadName, bacsMessageManager, address, channelNo);
	}
	

	@Override
	public synchronized void connect()
	{
		super.connect();
		
		// Reconnecting drops the remembered state and any pending sync retry.
		channelState = 0;
		requestSyncStart = false;
		
		setActive(true);
		updateActivityTime();
	}

	@Override
	public BinDatablockBacsMessageManager getBacsMessageManager()
	{
		// The manager given to the constructor must be a BinDatablockBacsMessageManager, or this
		// cast throws.
		return (BinDatablockBacsMessageManager)super.getBacsMessageManager();
	}

	@Override
	public void setNewDataObjectDiscovered()
	{
	}
	
	private void updateActivityTime()
	{
		lastActivityTimeMs = System.currentTimeMillis();
	}
	
	@Override
	public boolean startAutoSync()
	{	
		boolean result = true;
		
		if(isActive())
		{
			super.startAutoSync();
			
			getBacsMessageManager().startAutoSync(getChannelNo());
		}
		else
		{
			// An inactive channel is marked as sync started without contacting the manager.
			setSyncStarted();
		}
		
		// Replaying the stored state code re-runs the stage transitions for the current state.
		updateChannelState(channelState);
	
		return result;
	}

	@Override
	public boolean startSync()
	{
		if(isActive())
		{
			super.startSync();
			
			// A refusal is not reported to the caller; the flag makes the next state update retry
			// the start.
			if(!getBacsMessageManager().startSync(getChannelNo()))
			{
				requestSyncStart = true;
			}
			else
			{
				setSyncStarted();
				requestSyncStart = false;
			}
		}
		else
		{
			getState().SYNC_DONE = false;
		}
		
		return true;
	}
	
	@Override
	public boolean sendGlobalTypeSdoWriteRequest(final int typeCode, SdoRequest sdoRequest)
	{
		return getBacsMessageManager().sendGlobalTypeSdoWriteRequest(getChannelNo(), typeCode, sdoRequest);
	}

	@Override
	public String getInfo()
	{	
		return super.getInfo() + " retries: " + getBacsMessageManager().getTxWorker().getRetries();
	}



	protected void do_work() 
	{
		try
		{
			sendNextSdoRequest();
			if (getRequestQue().size() > 0)
			{
				// Polls every 10 ms while requests remain and every 200 ms when the queue is
				// empty. Any exception, including an interrupt, is dropped.
				Thread.sleep(10);
			}
			else
			{
				Thread.sleep(200);
			}
		}
		catch(Exception e)
		{
			
		}
	}
	
	private boolean sendNextSdoRequest()
	{
		boolean result = false;
		
		if(getRequestQue().size() > 0)
		{
			try
			{
				// Block sending is marked as started before the first queued request goes out.
				if(!isBlockSendingStartedAndBusy())
				{
					setStartBlockSending();
				}
				
				RequestQueueEntry qe = getRequestQue().poll();
				
				// Progress is the number of requests still waiting after this one was taken.
				setProgress(getRequestQue().size());
				
				getBacsMessageManager().sendSdoRequest(getChannelNo(), qe.typeCode, qe.id, qe.sdoRequest);
				
				logger.writeInfo();
				result = true;
			}
			catch(Exception e )
			{
				// A failed send is only printed, and the method returns false.
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	@Override
	public void setActive(boolean active)
	{
		super.setActive(active);
		
		if(!active)
		{
			// Deactivation is reported to listeners as sync done.
			fireMcCommsUpdateEventSyncDone();
		}
	}
	
	@Override
	public boolean fireMcCommsUpdateEventDataObject(int typeCode, int id, DataObject dObj, DataObjectState dataObjectState)
	{
		
		// Each data object received counts as channel activity.
		updateActivityTime();
		
		return super.fireMcCommsUpdateEventDataObject(typeCode, id, dObj, dataObjectState);
	}
	
	
	@Override
	public void fireMcCommsUpdateEventChannelState(int channelState)
	{
		super.fireMcCommsUpdateEventChannelState(channelState);	
	}

	private void setPollsCountStartedState()
	{
		if(!isPollsCountDone() && !isPollsCountStartedBusy())
    	{
    		startPollsCount();
    	}
	}
	
	private void setPollsCountDoneState()
	{
		if(!isPollsCountDone())
		{
			// Polls counting is marked as started before it is marked done, and block sending then
			// starts if it is not already running.
			setPollsCountStartedState();
			setPollsCountDone();
			
			if(!isBlockSendingStartedAndBusy())
			{
				setStartBlockSending();
			}
		}
	}
	
	private void setBlocksSendingStartedState()
	{
		if(!isBlockSendingDone() && !isBlockSendingStartedAndBusy())
		{
			setStartBlockSending();
		}	
	}
	
	private void setBlocksSendingCompleteState()
	{
		// Block sending completes only once the request queue has drained.
		if(!isBlockSendingDone() && getRequestQue().size() == 0)
		{
			setBlocksSendingStartedState();
			setBlockSendingComplete();
		}	
	}
	
	private void checkAutoSyncStartRequest()
	{
		if(requestSyncStart)
		{
			startSync();
		}
	}
	
	public void updateChannelState(final int channelState)
	{
		// The raw code must be a valid index into the filter table, or this lookup throws. The
		// filtered value then picks the branch: 13 is failure, 14 or more is done, 4 to 12 is
		// polls done, 3 starts block sending, 2 starts polls counting, and 0 or 1 is a reset.
		int filteredChannelState = McuData.syncStateUniqueLookupFilter[channelState];
		String msg = "channel " + getChannelNo() + " state change " + 
		channelState + ", " + filteredChannelState;
		// 13: sync done with failure
		if(filteredChannelState == 13)
		{
			logger.writeWarning("McuData.SYNC_DONE_FAIL" + msg);
			setPollsCountDoneState();
			setBlocksSendingCompleteState();
			checkAutoSyncStartRequest();
			
			setSyncFailed();		
		}
		else if (filteredChannelState >= 14)
    	{
			setPollsCountDoneState();
			setBlocksSendingCompleteState();
			checkAutoSyncStartRequest();
			
			setSyncDone();
    	}
		else if (filteredChannelState >= 4)
    	{
			setPollsCountDoneState();
			
			checkAutoSyncStartRequest();
    	
    	}
		else if(filteredChannelState >= 3)
    	{
			// this.channelState still holds the previous raw code. If it was above 3, for example
			// 5, the state has moved backwards, so block sending is cleared and then started
			// again.
			if(this.channelState > 3)
			{
				clearBlockSendingState();
			}
			
			setPollsCountDoneState();
			setBlocksSendingStartedState();
			
			checkAutoSyncStartRequest();
    	}
		else if(filteredChannelState >= 2)
    	{
			if(this.channelState > 2)
			{
				clearBlockSendingState();
			}
			
			setPollsCountStartedState();

			checkAutoSyncStartRequest();
			
    	}
		else if(filteredChannelState >= 0)	
		{
			getState().clear();
			
			resetDetected(getChannelNo(), "MCU RESET DETECTED");
    	}
		
		// The code is stored and activity refreshed only when it changes, but listeners are told
		// about every update.
		if(this.channelState != channelState)
		{
			this.channelState = channelState;
			updateActivityTime();
		}
		
		fireMcCommsUpdateEventChannelState(channelState);
	}


}
