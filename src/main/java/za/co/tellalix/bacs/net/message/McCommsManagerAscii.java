/*
 * Drives a master controller over an ASCII message link: incoming BacsMessages are dispatched by
 * type to per-channel stream channels, to route table assembly, or to feature-set events, and a
 * small sending state machine handles route table requests and updates. The base worker calls
 * do_work, which holds the object lock, runs the base work and then runs one step of serviceTx
 * whenever the manager is not busy. processBacsMessageUpdate takes the same lock, so a step and a
 * message never interleave. Calls from other threads only set updateRouteTable or the request
 * flag, and serviceTx picks them up from IDLE.
 */
package za.co.tellalix.bacs.net.message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.InvalidParameterException;

import za.co.tellalix.bacs.net.data.MicroMessage;
import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.bacs.net.mlm.DeviceAddress;
import za.co.tellalix.bacs.net.mlm.FeatureSet;
import za.co.tellalix.bacs.net.mlm.FeatureSetMessage;
import za.co.tellalix.bacs.net.mlm.McCommsChannel;
import za.co.tellalix.bacs.net.mlm.McCommsChannelAsciiStream;
import za.co.tellalix.bacs.net.routing.RouteTable;
import za.co.tellalix.bacs.net.routing.RouteTableEntry;
import za.co.tellalix.bacs.net.routing.RouteTableMessage;
import za.co.tellalix.tools.InterruptThread;
import za.co.tellalix.tools.LharLogger;

public class McCommsManagerAscii extends McCommsManager {
	
	private static LharLogger logger = new LharLogger(McCommsManagerAscii.class);
    
    enum TableType {
        RT_UPDATE,
        MT_UPDATE,
        LON_UPDATE
    }
    
    enum SendingStates {
        IDLE,
        SEND_TABLE_REQUEST,
        WAIT_TABLE_RESPONSE,
        SEND_TABLE_UPDATE_START,
        SEND_TABLE_UPDATE,
        WAIT_TABLE_UPDATE_RESPONSE,
    }

    /**
     * Channel settings passed unchanged to every channel built by createChannel.
     */
    private long startOfBlockTimeoutMs;
    private final int sdoBatchSize;
	private long sdoResponseTimeoutMs;
	private int pollCountRequired;
	
    /**
     * Time of the last real state change; the WAIT_TABLE_RESPONSE timeout is measured from it, and
     * mcCommsConnect also resets it.
     */
    private long timeAtLastStateChange = 0;
    /**
     * Guards updateRouteTable, which requestSaveRouteTable writes from other threads while
     * serviceTx reads and clears it.
     */
    private final Object LockUpdateRouteTable = new Object();
    
    /**
     * Table waiting to be written to the controller; null means no update is pending.
     */
    private RouteTable updateRouteTable = null;
    /**
     * Table being built from route table replies: the size header (counter 0) creates it, and it
     * is cleared once the last entry has been handed to listeners or when the wait times out.
     */
    private RouteTable reportedRouteTable = null;
    
    private final Object LockRequestRouteTable = new Object();
    /**
     * Set by requestRouteTable and after a pending table is handled; serviceTx clears it in IDLE
     * when it acts on it.
     */
    private boolean isRequestRouteTable = false;
    
    /**
     * 1-based entry number: the next entry to send during an update, or the counter of the last
     * reply received while waiting for a table.
     */
    int routingEntryNo = 0;
    /**
     * Entry count from the last size header; the reply is complete when a message's counter equals
     * it.
     */
    private int rtsize = 0;
    
    /**
     * Longest time spent in WAIT_TABLE_RESPONSE before the partly built table is dropped.
     */
    private static final long ROUTE_TABLE_RESPONSE_TIME_MS = 5000;
    
    private SendingStates sendingState;
    
    
    /**
     * Only TCP makes a feature-set message also fetch the software version from the controller's
     * web page.
     */
    public ConnectionType connectionType = ConnectionType.USB;


    @Override
	protected McCommsChannel createChannel(int channelNo) {
    	// Every channel gets this manager's name, message manager and address, plus the batch
    	// size, timeouts and poll count given to the constructor.
    	return new McCommsChannelAsciiStream(getName(), getBacsMessageManager(), address.getFullAddress(), channelNo, sdoBatchSize, 
    			startOfBlockTimeoutMs, sdoResponseTimeoutMs, pollCountRequired);
	}
    @Override
	protected McCommsChannelAsciiStream findChannel(int channelNo) {
    	// Returns the first channel with this number that is an ASCII stream channel, or null when
    	// none matches.
    	McCommsChannelAsciiStream result = null;
    	for (McCommsChannel channel : mcCommsChannelList) {
    		if (channel.getChannelNo() == channelNo  &&  channel instanceof McCommsChannelAsciiStream) {
    			result = (McCommsChannelAsciiStream) channel;
    			break;
    		}
    	}
    	return result;
	}
    
	public McCommsManagerAscii(String threadName, BacsMessageManager bacsMessageManager, DeviceAddress address,
			int noOfChannels, int sdoBatchSize, long startOfBlockTimeoutMs, long sdoResponseTimeoutMs, int pollCountRequired) {
		super(threadName, bacsMessageManager, address, noOfChannels);

		this.sdoBatchSize = sdoBatchSize;
		this.startOfBlockTimeoutMs = startOfBlockTimeoutMs;
		this.sdoResponseTimeoutMs = sdoResponseTimeoutMs;
		this.pollCountRequired = pollCountRequired;

		// Starts in IDLE and stamps the state time.
		resetStateVars();
	}
	
    /**
     * Runs one step of the sending state machine per call; each state does a bounded piece of work
     * and sets the next state, so a table update sends one entry per pass of do_work.
     */
    private void serviceTx() {
        switch (sendingState ) {
            case IDLE:
                if ( isBusy() ) {
                    break;
                }              

                // A pending update is handled before a plain request. Since routingSupported
                // returns false, a non-empty table is cleared and rejected with
                // InvalidParameterException, which skips setting the request flag; an empty table
                // is just cleared and a read-back is requested.
                synchronized (LockUpdateRouteTable) {
                    if ( updateRouteTable != null ) {
                        if ( routingSupported()  ) {
                            setSendingState( SendingStates.SEND_TABLE_UPDATE_START );
                        } else {
                       	 if ( updateRouteTable.size() > 0 ) {
                       		 RouteTable rejectedTable = updateRouteTable;
                       		 // Cleared before the throw so the same table is not rejected again on
                       		 // the next pass.
                       		 updateRouteTable = null;
                       		 throw new InvalidParameterException("invalid route table (channel size = " + mcCommsChannelList.size() + ") " + rejectedTable );
                       	 }
                       	updateRouteTable = null;
                        }
                        setRequestRouteTable( true );
                        break;
                    }
                }
                
                // Without routing support the request is answered at once with an empty table, so
                // listeners still get a reply.
                if ( isRequestRouteTable ) {
                    isRequestRouteTable = false;

                    if ( routingSupported()  ) {
                        setSendingState( SendingStates.SEND_TABLE_REQUEST );
                    } else {
						RouteTable routeTable = new RouteTable();
						fireMcCommsUpdateEventRouteTable(routeTable);
                    }
                    break;
                }
                     
                break;
                
            case SEND_TABLE_REQUEST:
                try {
                    sendRouteTableRequest();
                    setSendingState( SendingStates.WAIT_TABLE_RESPONSE );
                } catch (Exception e) {
                	logger.writeSevere(e);
                    setSendingState( SendingStates.IDLE );
                }
                break;
                       
            case WAIT_TABLE_RESPONSE:
                // Fires once more than 5000 ms have passed since entering this state; the partial
                // table is dropped, so a later request starts from a new size header.
                if (checkTimeout(ROUTE_TABLE_RESPONSE_TIME_MS)) {
                    setSendingState(SendingStates.IDLE);
                    reportedRouteTable = null;
                    logger.writeWarning( "Route Table update TIMEOUT!" );
                }
                break;
                
            case SEND_TABLE_UPDATE_START:
                synchronized (LockUpdateRouteTable) {
                    try {
                        // Tells the controller how many entries follow; entries are then sent
                        // numbered from 1.
                        sendRouteTableUpdateStart(updateRouteTable.size());
                        setSendingState( SendingStates.SEND_TABLE_UPDATE );
                        routingEntryNo = 1;
                    } catch (Exception e) {
                    	logger.writeSevere(e);
                        setSendingState( SendingStates.IDLE );
                    }
                }
                break;
                
            case SEND_TABLE_UPDATE:
                synchronized (LockUpdateRouteTable) {
                	// Example: with 3 entries, three passes send entries 1, 2 and 3 (list indexes
                	// 0 to 2); the fourth pass finds 4 > 3, returns to IDLE, clears the table and
                	// requests it back so listeners see what was stored. If a send throws, the
                	// machine drops to IDLE with the table still pending, so the next IDLE pass
                	// starts the whole update again.
                	if ( routingEntryNo <= updateRouteTable.size() ) {
    	                    try {
    	                    	sendRouteTableEntry(routingEntryNo, updateRouteTable.get(routingEntryNo - 1));
    	                    	routingEntryNo++;
    	                    } catch (Exception e) {
    	                    	logger.writeSevere(e);
    	                        setSendingState( SendingStates.IDLE );
    	                    }
                    } else {
                        setSendingState( SendingStates.IDLE );
                        updateRouteTable = null;
                        requestRouteTable();
                    }
                }
                break;
                
            
            // WAIT_TABLE_UPDATE_RESPONSE has no case of its own, so it also ends here and the
            // machine returns to IDLE.
            default:
                logger.writeWarning("Unknown substate [" + sendingState + "] in SyncManager!");
                resetStateVars();
                break;
        }
    }
    
    /**
     * Returns false whatever the channel count, as the size() result is discarded. With this
     * result IDLE takes the non-routing branches, so the request and update states are entered
     * only if this returns true.
     */
    private boolean routingSupported() {
    	mcCommsChannelList.size();
    	return false;
    }
    
    /**
     * The timestamp moves only on a real change, so setting the same state again does not extend a
     * timeout; the state is logged on every call.
     */
    private void setSendingState( SendingStates newState ) {
        if (sendingState != newState) {
            timeAtLastStateChange = System.currentTimeMillis();
        }
        sendingState = newState;
        logger.writeInfo("-------------" + sendingState);
    }
    
    private long getTimeInStateMillis() {
        return System.currentTimeMillis() - timeAtLastStateChange;
    }
    
    /**
     * Strict comparison: exactly timeoutMs in the state is not yet a timeout.
     */
    private boolean checkTimeout(long timeoutMs) {
        if (getTimeInStateMillis() > timeoutMs) {
            return true;
        }
        return false;
    }
    
    private void resetStateVars() {
        setSendingState( SendingStates.IDLE );        
    }
    
    @Override
    public boolean isBusy() {
    	boolean result = super.isBusy();
        
        return result;
    }
    
	@Override
	public void processBacsMessageUpdate(BacsMessage pMsg) {
    	// gMsgType selects the handling: 0 is a micro message for one channel, 1 a route table
    	// reply, 2 a feature set, 4 a mapping table; other values are ignored.
    	int channelNo = pMsg.getChannelId();
        synchronized (this) {
            switch(pMsg.gMsgType) {
            case 0: // micro message
            	McCommsChannelAsciiStream channel = findChannel(channelNo);
            	MicroMessage mm = (MicroMessage) pMsg;
            	channel.processUpdateMicroMessage(mm);            	
                break;

//Route table messages
	case 1:
		RouteTableMessage rm = (RouteTableMessage) pMsg;
		// Has an effect only while the machine waits for a route table reply.
		processRT_Entry(rm);
		break;
// Feature set update: for TCP connections read the software version from the MC webpage, then add the reported channels
                       
		case 2:
			// The page fetch runs inside the object lock with 5 s connect and read timeouts; a
			// failure is printed and the channel list below is still processed.
			if (connectionType == ConnectionType.TCP) {
		           String saddr = address.getFullAddress();
		           URL mcwebpage = null;
                   try {
                       mcwebpage = new URL( "http://" +  saddr + "/0Menu.htm" );
                       try {
                   		URLConnection hwebpage = mcwebpage.openConnection();
                   		hwebpage.setConnectTimeout(5000);
                   		hwebpage.setReadTimeout(5000);
                   		new Thread(new InterruptThread(Thread.currentThread(), hwebpage)).start();
                   		InputStream inputstream = hwebpage.getInputStream();
                   		BufferedReader dis = new BufferedReader( new InputStreamReader(inputstream) );
                   		try {
                   		String inputLine;
                   		StringBuffer sbinput = new StringBuffer();
                   		// Lines are joined without their line breaks, so the version label and its
                   		// value= can sit on different lines.
                   		while((inputLine = dis.readLine()) != null) { 
                   			sbinput.append( inputLine );
                   		}
                   		if (sbinput.length() > 0) {
                   			int nstartDeviceIdx = sbinput.indexOf("Software Version:");
            	            if ( nstartDeviceIdx != -1) {
            	            	int nValueIdx = sbinput.indexOf("value=", nstartDeviceIdx);
	    	       	            // Adding 7 skips the six characters of value= and the opening
	    	       	            // quote: for value="2.10" the substring runs from the 2 up to the
	    	       	            // closing quote, giving 2.10.
	    	       	            int nstart = nValueIdx + 7;
	    	                    int nend = sbinput.indexOf("\"", nstart); 
	    	                    String sversion = sbinput.substring(nstart, nend);
	    		        		fireMcCommsUpdateEventFeatureSet(FeatureSet.Feature.VERSIONNUMBER, sversion);
            	            }
                   		}
                   		} finally {
                   			dis.close();
                   		}
            		} catch (IOException e1) {
            			e1.printStackTrace();
		 			}
                } catch ( MalformedURLException e1 ) {
                	e1.printStackTrace();
                }	   
         	}
			FeatureSetMessage fm = (FeatureSetMessage) pMsg;  
			int i = 0;
			// msg[2] holds two hex digits per channel: "010A" adds channels 1 and 10. A pair that
			// is not hex is logged and skipped, and the remaining pairs are still added.
			for(int j = 0; j < fm.msg[2].length(); j+=2) {
				try {
					i = Integer.parseInt(fm.msg[2].substring(j, j + 2), 16);
					fireMcCommsUpdateEventFeatureSet(FeatureSet.Feature.ADDCHANNEL, String.valueOf(i));
				} catch (NumberFormatException nfe) {
					logger.writeSevere("", nfe);
				}
			}
			break;
                	
// Mapping table - the first entry reports the bacnet table size
            case 4:
            	MappingTableMessage mt = (MappingTableMessage) pMsg;
            	// Only the row with counter 0 is read for the size, and only 20 or 40 is reported
            	// as BACNETTABLESIZE; other sizes are ignored.
            	if (mt.counter == 0) {
            		if (mt.row_count == 20 || mt.row_count == 40) {
            			fireMcCommsUpdateEventFeatureSet(FeatureSet.Feature.BACNETTABLESIZE, String.valueOf(mt.row_count));
            		}
            	}
            	break;

            }

        }
		
	}
	         
    /**
     * Each send helper queues one message, flushes it and pauses 100 ms so consecutive messages
     * are spaced out; an interrupt during the pause is swallowed.
     */
    protected void sendRouteTableRequest() throws Exception {
        logger.writeInfo( "Request route Table started" );
        getBacsMessageManager().sendMessage(RouteTableMessage.createRouteTableRequest(address.getFullAddress()));
        getBacsMessageManager().flushTx();
        try { Thread.sleep(100); } catch (Exception e) {}
        logger.writeInfo( "REQUEST ROUTETABLE END" );
    }

    protected void sendRouteTableUpdateStart( int routingTableEntries ) throws Exception {
        logger.writeInfo( "UPDATE ROUTETABLE START" );
        // routingTableEntries tells the controller how many numbered entries will follow.
        getBacsMessageManager().sendMessage(RouteTableMessage.createRouteTableUpdateStart(address.getFullAddress(), routingTableEntries));
        getBacsMessageManager().flushTx();
        try { Thread.sleep(100); } catch (Exception e) {}
        logger.writeInfo( "UPDATE ROUTETABLE END" );
    }

    protected void sendRouteTableEntry( int tableEntryNo, RouteTableEntry routeTableEntry ) throws Exception {
        logger.writeInfo( "UPDATE ROUTETABLE START" );
        // tableEntryNo is 1-based, matching routingEntryNo in serviceTx.
        getBacsMessageManager().sendMessage(RouteTableMessage.createRouteTableUpdateEntry(address.getFullAddress(), tableEntryNo, routeTableEntry));
        getBacsMessageManager().flushTx();
        try { Thread.sleep(100); } catch (Exception e) {}
        logger.writeInfo( "UPDATE ROUTETABLE END" );
    }
    
    protected void sendMappingTableRequest() throws Exception {
        logger.writeInfo( "REQUEST ROUTETABLE START" );
        // Mapping table messages that come back are handled by case 4 of processBacsMessageUpdate.
        getBacsMessageManager().sendMessage(new MappingTableMessage(address.getFullAddress(), 0, 0));
        getBacsMessageManager().flushTx();
        try { Thread.sleep(100); } catch (Exception e) {}
        logger.writeInfo( "REQUEST ROUTETABLE END" );
    }
    
	
	@Override
	protected void do_work() {
		// Holding the object lock for the whole step keeps serviceTx from running while
		// processBacsMessageUpdate changes the same state.
		synchronized(this) {
			super.do_work();
			if ( !isBusy() ) {
				serviceTx();
			}
		}
	}
	
	/**
	 * Counter 0 is the size header, counters above 0 are entries appended in arrival order, and a
	 * counter equal to the header size completes the table. Example: size 2 gives counters 0, 1
	 * and 2, and the table is fired on 2; a header of size 0 completes at once with an empty
	 * table.
	 */
	private void processRT_Entry( RouteTableMessage rm ) {
		switch ( sendingState ) {
		case WAIT_TABLE_RESPONSE:
			routingEntryNo = rm.counter;
			if ( routingEntryNo == 0 ) {
				rtsize = rm.row_count;
				routingEntryNo = 0;
				logger.writeWarning( "RX Route Table Size: " + rtsize );
				if ( (reportedRouteTable == null)) {
					reportedRouteTable = new RouteTable();
				}
			}
			if ( routingEntryNo > 0 ) {
				reportedRouteTable.add(new RouteTableEntry(rm.ch_from, rm.fc_from, rm.lp_from,rm.tc_from, 
						rm.ch_to, rm.lp_to, rm.zn_to));
				logger.writeWarning( "RX Route Table Entry: " + routingEntryNo );
			}
			if (rm.counter == rtsize) {
				logger.writeWarning( "RX Complete Route Table" );
				 setSendingState( SendingStates.IDLE );
				 fireMcCommsUpdateEventRouteTable(reportedRouteTable);
				 reportedRouteTable = null;
			}
			break;
		default:
        	break;
		}
	}

	@Override
	public void requestSaveRouteTable(RouteTable routeTable) {
        // Write data to table (synchronised)

        synchronized(LockUpdateRouteTable) {
            // A newer table replaces a pending one; if the old one was already being sent, the
            // machine drops to IDLE, where the update restarts from the start message with the new
            // table.
            if( updateRouteTable != null ) {
            	// TODO Handle status properly
                logger.writeWarning("update routing table not null" );
                if ( sendingState == SendingStates.SEND_TABLE_UPDATE
                        || sendingState == SendingStates.SEND_TABLE_UPDATE_START
                        || sendingState == SendingStates.WAIT_TABLE_UPDATE_RESPONSE ) {
                    setSendingState( SendingStates.IDLE );
                }
                updateRouteTable = routeTable;
            } else {
                updateRouteTable = routeTable;
            }
        }
	}

	@Override
	public void requestRouteTable() {
        setRequestRouteTable( true );
        // A non-null table means a reply is still being built; the warning is only logged and the
        // request is still queued.
        if ( reportedRouteTable != null ) {
            logger.writeWarning("reported routing table not null while requesting" );
        }
	}

    private void setRequestRouteTable(boolean reqRouteTable) {
        synchronized (LockRequestRouteTable) {
            isRequestRouteTable = reqRouteTable;
        }
    }
      
    @Override
    public void mcCommsConnect() {
        super.mcCommsConnect();
        // Restarts the state clock so a wait timeout is not counted from before the connection.
        timeAtLastStateChange = System.currentTimeMillis();
    }
    
    // Fetch the logo image from the ethernet MC to see if it contains "JFIF", which indicates flashing an M block
    private boolean checkEBlockContainsJpg() {     
        // Reads the image as text lines and looks for the JFIF marker; any IO failure is logged
        // and counts as not found.
        boolean bret = false;
        URL mcjpg = null;
        try {
            String saddr = address.getFullAddress();
            mcjpg = new URL( "http://" +  saddr + "/ERickardLogo.jpg" );
            try {
                URLConnection hjpg = mcjpg.openConnection();
                hjpg.setConnectTimeout(5000);
                hjpg.setReadTimeout(5000);
                new Thread(new InterruptThread(Thread.currentThread(), hjpg)).start();
                InputStream inputstream = hjpg.getInputStream();
                BufferedReader dis = new BufferedReader( new InputStreamReader(inputstream) );
                try {
                String inputLine;
                StringBuffer sbinput = new StringBuffer();
                while((inputLine = dis.readLine()) != null) { 
                	sbinput.append( inputLine );
                }
                if (sbinput.length() > 0) {
                    int nstartJFIF = sbinput.indexOf("JFIF");
                    if ( nstartJFIF != -1) {
		            	bret = true;
		            }
                }
                } finally {
                	dis.close();
                }
                return bret;
            } catch (IOException e1) {
            	logger.writeSevere(e1);
            }
        } catch ( MalformedURLException e1 ) {
        	logger.writeSevere(e1);
        }
		return bret;
    }

    @Override
    public String getFlashFilename() {
        String flashFilename = "";
        // Check for IP Address
        if ( address.isEthernetConnection() ) {
            // Only Ethernet controllers are checked: M when the image contains JFIF, otherwise E,
            // also when the fetch fails; other connections get an empty name.
            boolean jpgExist = checkEBlockContainsJpg();
            // Determine Mblock or Eblock segment
            if ( jpgExist ) {
                flashFilename = "M";
            } else {
                flashFilename = "E";
            }
            logger.writeInfo("Use " + flashFilename + " as filename");
         }
     	return flashFilename;
    }

	@Override
	public boolean updateConfigFile() {
		// ASCII links have no config file update, so this reports false.
		return false;
	}

	@Override
	public void updateFlowCoffFile(byte[] flowCoff) {
	}
}
