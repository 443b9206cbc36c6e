/*
 * Keeps an in-memory list of nodes, each identified by channel, serial and type code with an id
 * that can change. Listeners hear about it through property change events when an entry is added,
 * its id or problem count changes, or the list is cleared. Lookups scan the list in insertion
 * order. add and getNodeIdInfoFromSerialAndTcAndId call each other, but add only calls back with
 * creation off, so the recursion ends after one step.
 */
package za.co.tellalix.bacs.net.mlm;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

import za.co.tellalix.tools.LharLogger;

public class NodesIdentifier
{
	public static final String strChangeProblemCount = "problemCount"; //$NON-NLS-1$
	public static final String strAddedNodeIdInfo = "addedNodeIdInfo"; //$NON-NLS-1$
	public static final String strClear = "clear"; //$NON-NLS-1$
	public static final String strChangeId = "changeId"; //$NON-NLS-1$
	/**
	 * Each event fired below goes to every listener registered here.
	 */
	private PropertyChangeSupport changeEvent = new PropertyChangeSupport(this);
	private ArrayList<NodeIdInfo> nodes = new ArrayList<NodeIdInfo>();
	
	private LharLogger logger = new LharLogger(NodesIdentifier.class);

	/**
	 * An existing entry that matches on channel, serial and tc, whatever its id, is reused and
	 * given the new id. So at most one entry per channel, serial and tc is created here.
	 */
	public NodeIdInfo add(int channel, String serial, int tc, int id)
	{
		if(!contains(channel, serial, tc, id, true))
		{
			int index = nodes.size();
			// The index is the list size before insertion, so the third entry added gets index 2.
			NodeIdInfo un = new NodeIdInfo(channel, serial, tc, id, index);
			logger.writeWarning("***** adding " + un.toString());
			nodes.add(un);
			PropertyChangeEvent pce = new PropertyChangeEvent(un, strAddedNodeIdInfo, null, null);
			changeEvent.firePropertyChange(pce);
			return un;
		}else
		{
			// This is not null, because contains has just found an entry with the same soft
			// lookup.
			NodeIdInfo nIdInfo = getNodeIdInfoFromSerialAndTcAndId(channel, serial, tc, id, true, false);
			if(nIdInfo != null)
			{
				// The event is built before the assignment so it holds the old id.
				// PropertyChangeSupport does not fire when the old and new values are equal.
				PropertyChangeEvent pce = new PropertyChangeEvent(nIdInfo, strChangeId, nIdInfo.id, id);
				nIdInfo.id = id;
				changeEvent.firePropertyChange(pce);
				
			}
			

			return nIdInfo;
		}
	}
	public NodeIdInfo getNodeIdInfoFromSerialAndTcAndId(int channel, String serial, int tc,
			int id, boolean softCompare, boolean createIfItDoesntExist)
	{
		String strDebug = String.format("[ch=%d, serial=%s, tc=%d, id=%d]", channel,serial,tc,id);
		
		for(NodeIdInfo curNii: nodes)
		{
			// A soft compare accepts any id, so only channel, serial and tc must match.
			boolean idEqual = softCompare?true:(curNii.id == id);
			if(curNii.channel == channel &&
				curNii.serial.equals(serial) &&
				curNii.tc == tc &&
				idEqual)
			{				
				return curNii;
			}
		}

		// With a strict compare, a miss that matches softly makes add overwrite that entry's id
		// rather than create a new one.
		if(createIfItDoesntExist)
		{
			NodeIdInfo nIdInfo = add(channel, serial, tc, id);
			return nIdInfo;
		}
	
		return null;
	}
	
	public String getSerialFromChannelAndTcAndId(int channel, int tc, int id)
	{
		for(NodeIdInfo curNii: nodes)
		{
			if(curNii.channel == channel &&
			   curNii.tc == tc &&
			   curNii.id == id)
			{
				return curNii.serial;
			}
		}
        // Unlike the soft lookups, this one requires the id to match too.
        return "unknown";
	}

	public void clear()
	{
		// Indexes restart at 0 afterwards, since they are derived from the list size.
		nodes.clear();
		PropertyChangeEvent pce = new PropertyChangeEvent(this, strClear, null, null);
		changeEvent.firePropertyChange(pce);
	}

	public boolean contains(int channel, String serial, int fromTypeCode, int fromId, boolean softCompare)
	{
		NodeIdInfo curNii = getNodeIdInfoFromSerialAndTcAndId(channel, serial, fromTypeCode, fromId, softCompare, false);
		if(curNii != null)
			return true;
		
		return false;
	}

	public ArrayList<NodeIdInfo> getAllNodes()
	{
		// Changes to the returned list leave the registry's own list untouched.
		ArrayList<NodeIdInfo> cloneNii = new ArrayList<NodeIdInfo>();
        for(NodeIdInfo curNii: nodes)
        {
        	cloneNii.add(curNii.clone());
        }
		
		return cloneNii;
	}
	
	public int getNodesCount()
	{
		return nodes.size();
	}

	public void updateProblemCount(int channel, String serial, int tc, int id, int problemCount, boolean createIfItDoesntExist)
	{
		String msg = String.format("[ch=%d, serial=%s, tc=%d, id=%d]", channel,serial,tc,id);

		logger.writeWarning(String.format("^^Updating problem count=%d for: %s", problemCount, msg));
		
		// If there is no match and creation is off, nothing changes and no event is fired.
		NodeIdInfo nIdInfo = getNodeIdInfoFromSerialAndTcAndId(channel, serial, tc, id, true, createIfItDoesntExist);

		if(nIdInfo != null)
		{
			PropertyChangeEvent pce = new PropertyChangeEvent(nIdInfo, strChangeProblemCount, nIdInfo.problemCount, problemCount);
			nIdInfo.problemCount = problemCount;
			changeEvent.firePropertyChange(pce);
			
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		changeEvent.addPropertyChangeListener(listener);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		changeEvent.removePropertyChangeListener(listener);
	}
	
	public void clearAllIdsDueToReset()
	{
        for(NodeIdInfo curNii: nodes)
        {
        	// Entries whose id is already 0 fire no event, because the old and new values are
        	// equal.
        	PropertyChangeEvent pce = new PropertyChangeEvent(curNii, strChangeId, curNii.id, 0);
        	curNii.id = 0;
        	changeEvent.firePropertyChange(pce);
        }		
	}
}
