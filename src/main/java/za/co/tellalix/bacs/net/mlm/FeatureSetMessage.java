/*
 * Wraps received feature-set content in a BacsMessage, passing 2 as the superclass's first
 * argument. getBytes always throws, so instances can be read but never sent.
 */
package za.co.tellalix.bacs.net.mlm;

import za.co.tellalix.bacs.net.exceptions.MessageFormatException;
import za.co.tellalix.bacs.net.message.BacsMessage;

public class FeatureSetMessage extends BacsMessage
{
	public FeatureSetMessage(String content, String src_addr, int chNo, long timeSavedOnAddressingServer) throws MessageFormatException
	{
		super(2, content, src_addr, chNo, timeSavedOnAddressingServer);
	}

	@Override
	public byte[] getBytes()
	{
		throw new IllegalStateException("This message is a receve message only. It can not be sent");
	}
}
