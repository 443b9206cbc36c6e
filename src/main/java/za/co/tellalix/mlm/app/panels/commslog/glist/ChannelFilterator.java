/*
 * Supplies one filter value per message: its channel id plus one, so a message on channel 0
 * matches a filter of 1.
 */
package za.co.tellalix.mlm.app.panels.commslog.glist;

import ca.odell.glazedlists.Filterator;

import java.util.List;

import za.co.tellalix.bacs.net.message.BacsMessage;

public class ChannelFilterator implements Filterator<Integer, BacsMessage>  {

	@Override
	public void getFilterValues(List<Integer> filterValues, BacsMessage message) {
		filterValues.add(message.getChannelId()+1);		
	}

}
