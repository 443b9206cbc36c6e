/*
 * Keeps MasterController objects in a copy-on-write list and finds, tests for and removes them by
 * their uuid field rather than by object equality. get walks the list in order and skips, with a
 * log entry, any null entry or entry with a null uuid. contains and remove both go through get.
 */
package za.co.tellalix.bacs.net.mlm.collections;

import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.tools.LharLogger;

public class MasterControllers extends CopyOnWriteArrayList<MasterController>
{
	private LharLogger logger = new LharLogger(MasterControllers.class);
	
	public boolean remove(MasterController mcToRemove) {
		
		MasterController mcFound = get(mcToRemove.uuid);
		if (mcFound != null) {
			remove((Object) mcFound);
			return true;
		}
		return false;
	}

	public boolean contains(UUID uid)
	{
		if (get(uid)==null)
		{
			return false;
		}
		return true;
	}

	/**
	 * Returns the first entry in list order whose uuid equals uid, or null if there is none. The
	 * iterator walks a snapshot of the list, so adds and removes made meanwhile are not seen.
	 */
	public MasterController get(UUID uid)
	{
		MasterController mcFound = null;
		Iterator<MasterController> iterator = this.iterator();
		while(iterator.hasNext())
		{
			MasterController curMc = iterator.next();
			if (curMc == null)
			{
				logger.writeSevere("mc is null");
				continue;
			}
			if (curMc.uuid == null)
			{
				logger.writeSevere("uuid is null");
				continue;
			}
			
			if (curMc != null && curMc.uuid.equals(uid))
			{
				mcFound = curMc;
				break;
			}
		}
		return mcFound;
	}

	@Override
	public MasterControllers clone()
	{
		// Each element is added as the result of its own clone() rather than shared with this
		// list.
		MasterControllers mcs = new MasterControllers();
		for (MasterController curMc : this) {
			mcs.add(curMc.clone());
		}
		return mcs;
	}
}
