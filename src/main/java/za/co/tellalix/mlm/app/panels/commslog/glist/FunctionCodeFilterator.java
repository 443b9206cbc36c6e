/*
 * Supplies a message's function code as its only filter value when the message is a MicroMessage.
 * Any other message adds nothing, so no numeric filter can match it.
 */
package za.co.tellalix.mlm.app.panels.commslog.glist;

import ca.odell.glazedlists.Filterator;

import java.util.List;

import za.co.tellalix.bacs.net.data.MicroMessage;
import za.co.tellalix.bacs.net.message.BacsMessage;

public class FunctionCodeFilterator implements Filterator<Integer, BacsMessage> {

	@Override
	public void getFilterValues(List<Integer> filterValues, BacsMessage message) {
		if(message.isType_MM()){
			MicroMessage mm =(MicroMessage)message;
			filterValues.add(mm.functionCode);		
		}
		
	}

}
