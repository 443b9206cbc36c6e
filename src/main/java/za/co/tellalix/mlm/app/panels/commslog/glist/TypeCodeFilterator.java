/*
 * Supplies a MicroMessage's type code as its only filter value. Any other message type adds no
 * values and therefore never matches a numeric filter.
 */
package za.co.tellalix.mlm.app.panels.commslog.glist;

import ca.odell.glazedlists.Filterator;

import java.util.List;

import za.co.tellalix.bacs.net.data.MicroMessage;
import za.co.tellalix.bacs.net.message.BacsMessage;

public class TypeCodeFilterator implements Filterator<Integer, BacsMessage> {

	@Override
	public void getFilterValues(List<Integer> filterValues, BacsMessage message) {
		if(message.isType_MM()){
			MicroMessage mm =(MicroMessage)message;
			filterValues.add(mm.typeCode);
		}		
	}

}
