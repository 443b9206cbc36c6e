package za.co.tellalix.bacs.net.mlm;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * Record of one reset event (or, with command -1, of a poll that got no reply) with public fields.
 * masterSerialNumber is looked up through the given master controller; with none it stays null
 * unless assigned.
 */
public class ResetEntry
{
	private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(ZoneId.systemDefault());

	public long time;
	public int command;
	public int fromChannel;
	public int fromTypeCode;
	public int fromId;
	public String description;
	public int loopNumber;
	public String serialNumber;
	public String masterSerialNumber;
	public int resetCount;
	public boolean dontLog;
	
	@SuppressWarnings("unused")
	private ResetEntry()
	{
		
	}
	
	public ResetEntry(MasterController mc, long time, int command, int channel, int loopNumber, int typeCode, int id, String description, String serialNumber)
	{
		this.time = time;
		this.command = command;
		this.fromChannel = channel;
		this.loopNumber = loopNumber;
		fromTypeCode = typeCode;
		fromId = id;
		this.description = description;
		this.serialNumber = serialNumber;
		if (mc != null)
		{
			Node master = mc.getNodeGroupMasterForNode(serialNumber, typeCode);
			if (master != null)
				masterSerialNumber = master.getSerialNumber();
		}
	}

	public String getTimeStr()
	{
		return TIME_FORMAT.format(Instant.ofEpochMilli(time));
	}

	/**
	 * -1 marks a poll without reply; any other command shows in hex, e.g. 129 gives "0x81".
	 */
	public String getCmdReadable()
	{
		if (command == -1)
			return "Poll failed";
		return String.format("0x%02X", command);
	}

	public boolean areTwoPacketsWithinOneAndHalfSecond(ResetEntry other)
	{
		return Math.abs(time - other.time) <= 1500;
	}

	/**
	 * The serial of the node at channel, type code and id as learnt from the traffic; while the
	 * network is locked the ids are the saved ones, so the saved controller is asked too. When no
	 * serial is found, idIfUnknown gives "Id n" instead of "unknown".
	 */
	public static String getIdOrSerial(MasterController savedMc, NodesIdentifier nodeIdentifier, boolean isMlmNetworkLocked, int channel, int typeCode, int id, boolean idIfUnknown)
	{
		String serial = nodeIdentifier.getSerialFromChannelAndTcAndId(channel, typeCode, id);
		if (serial.equals("unknown") && isMlmNetworkLocked && savedMc != null && savedMc.getChannel(channel) != null)
		{
			Node node = savedMc.getChannel(channel).getNode(typeCode, id);
			if (node != null)
				serial = node.getSerialNumber();
		}
		if (serial.equals("unknown") && idIfUnknown)
			return "Id " + id;
		return serial;
	}

	/**
	 * Names the node, e.g. "Wallstat 16111446 (Diffuser 16110002)": its type, its serial (or id)
	 * and the master of its node group in the live network when that is another node.
	 */
	public static String getResetDesciption(MasterController savedMc, MasterController liveMc, NodesIdentifier nodeIdentifier, boolean isMlmNetworkLocked, int command, int channel, int typeCode, int id, String serialNumber)
	{
		String who = serialNumber;
		if (who == null || who.equals("empty") || who.equals("unknown"))
			who = getIdOrSerial(savedMc, nodeIdentifier, isMlmNetworkLocked, channel, typeCode, id, true);
		String desc = NodeType.getTypeCodeString(typeCode) + " " + who;
		Node master = liveMc != null ? liveMc.getNodeGroupMasterForNode(who, typeCode) : null;
		if (master != null && !who.equals(master.getSerialNumber()))
			desc += " (" + NodeType.getTypeCodeString(master.getTypeCode()) + " " + master.getSerialNumber() + ")";
		return desc;
	}

	/**
	 * How many entries of the list concern the same node (channel, type code, id and serial) as
	 * the given one, itself included; without showAll the entries marked dontLog don't count.
	 */
	public static int getProblemCount(boolean showAll, List<ResetEntry> resetEntries, ResetEntry resetEntry)
	{
		int count = 0;
		for (ResetEntry e : resetEntries)
		{
			if ((showAll || !e.dontLog) && e.fromChannel == resetEntry.fromChannel && e.fromTypeCode == resetEntry.fromTypeCode
					&& e.fromId == resetEntry.fromId && String.valueOf(e.serialNumber).equals(String.valueOf(resetEntry.serialNumber)))
				count++;
		}
		return count;
	}
}
