/*
 * Holds values to write in nested maps keyed by a string and then three integers, and shows them
 * as text.
 */
package za.co.tellalix.bacs.net.mlm;

import java.util.HashMap;

class SendData
{
	public HashMap<String,HashMap<Integer,HashMap<Integer,HashMap<Integer,Object>>>> dataFieldsToWrite = null;

	public SendData(	HashMap<String,HashMap<Integer,HashMap<Integer,HashMap<Integer,Object>>>> dataFieldsToWrite)
	{
		this.dataFieldsToWrite = dataFieldsToWrite;
	}

	@Override
	public String toString()
	{
		if(dataFieldsToWrite!=null)
		{
			String fieldsText = dataFieldsToWrite.toString();
			return fieldsText;
		}
		// Gives null rather than the text "null" when there is no map.
		return null;
	}


}
