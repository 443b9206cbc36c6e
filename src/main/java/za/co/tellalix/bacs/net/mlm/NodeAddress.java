package za.co.tellalix.bacs.net.mlm;

/**
 * Where a node sits on the network: channel, serial, type code and id.
 */
public interface NodeAddress
{
	int getChannelNumber();

	String getSerialNumber();

	int getTypeCode();

	int getId();
}
