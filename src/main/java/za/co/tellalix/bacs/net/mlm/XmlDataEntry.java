/*
 * Holds one data point in public fields. Each point is marked as a request or a response and is
 * located by zone, channel, node, host, SDO index and data index. -1 and null mean "not set".
 */
package za.co.tellalix.bacs.net.mlm;

public class XmlDataEntry {

	public enum Options {
		request,
		response
	}	
	public Options option;
	
	public int zoneNumber = -1;
	public int channelNumber = -1;
	public String nodeSerial = null;
	public int nodeTypeCode = -1;
	public int nodeId = -1;
	public int hostId = -1;	
	public int sdoIndex = -1;
	public String sdoDescription = null;
	public int dataIndex =-1;
	public String dataDescription = null;
	public String dataValue = null;
	
}
