/*
 * Holds the channel, serial, type code, id and list index of one node, along with a problem
 * counter. clone copies all six fields into a new object, so changes to the copy leave the
 * original unchanged.
 */
package za.co.tellalix.bacs.net.mlm;

/**
 * One node known to NodesIdentifier; index is the position it took in the identifier's list.
 */
public class NodeIdInfo implements Cloneable
{
	public int channel;
	public String serial;
	public int tc;
	public int id;
	public int index;
	public int problemCount = 0;

	public NodeIdInfo(int channel, String serial, int tc, int id, int index)
	{
		this.channel = channel;
		this.serial = serial;
		this.tc = tc;
		this.id = id;
		this.index = index;
	}

	@Override
	public NodeIdInfo clone()
	{
		NodeIdInfo nii = new NodeIdInfo(channel, serial, tc, id, index);
		nii.problemCount = problemCount;
		return nii;
	}

	@Override
	public String toString()
	{
		return String.format("[ch=%d, serial=%s, tc=%d, id=%d, index=%d, problemCount=%d]", channel, serial, tc, id, index, problemCount);
	}
}
