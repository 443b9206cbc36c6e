package stubs.mcu;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.mcu.McuStandIn.Node;
import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.tools.LharLogger;

/**
 * The MCU stand-in's wireless nodes, what they do when the program writes to them (part of the MCU
 * stand-in, not the device):
 * - a wireless wall stat (product code "BU..", SDO 2) grouped with a diffuser (SDO 61 := the
 *   diffuser's serial) is hosted by that diffuser (SDO 3 := its id); "00000000" ungroups it (host 0);
 * - an access point whose Discover Mode (SDO 61) or Erase (SDO 62) is written resets its channel,
 *   and its PDO 1 reports its end devices (the wireless wall stats on its channel): in discover mode
 *   it discovers them, when discover mode ends it links (saves) those discovered; an erase forgets
 *   the linked ones, which then join it again, not yet saved. It starts with none.
 */
class McuWireless
{
	private static LharLogger logger = new LharLogger(McuWireless.class);

	static final int HOST = 3, PRODUCT_CODE = 2, WIRELESS_DEVICE = 61, DISCOVER_MODE = 61, ERASE = 62;

	private final McuStandIn mcu;
	/** Per access point: the end devices in its table, and those of them it has linked. */
	private final Map<Node, List<Node>> discovered = new HashMap<Node, List<Node>>(), linked = new HashMap<Node, List<Node>>();

	McuWireless(McuStandIn mcu)
	{
		this.mcu = mcu;
	}

	static boolean isWireless(Node node)
	{
		return node.typeCode == NodeType.WALL && new String(node.sdos.get(PRODUCT_CODE), StandardCharsets.US_ASCII).startsWith("BU");
	}

	/** After the program wrote SDO index of node (each write is logged). */
	synchronized void written(Node node, int index)
	{
		StringBuilder value = new StringBuilder();
		for (byte b : node.sdos.get(index))
			value.append(String.format("%02x", b));
		logger.writeInfo("SDO " + index + " of " + node.serial + " := " + value);
		if (isWireless(node) && index == WIRELESS_DEVICE)
			node.sdos.get(HOST)[0] = (byte) hostId(node);
		else if (node.typeCode == NodeType.ACCESSPOINT && (index == DISCOVER_MODE || index == ERASE))
		{
			List<Node> table = discovered(node), saved = linked.computeIfAbsent(node, n -> new ArrayList<Node>());
			if (index == DISCOVER_MODE && isLinkMode(node))
			{
				table.clear();
				for (Node endDevice : mcu.nodes)
					if (endDevice.channel == node.channel && isWireless(endDevice))
						table.add(endDevice);
			}
			else if (index == DISCOVER_MODE)
			{
				saved.clear();
				saved.addAll(table);
			}
			else if ((node.sdos.get(ERASE)[0] & 1) != 0)
			{
				table.clear();
				table.addAll(saved);
				saved.clear();
			}
			mcu.resetChannel(node.channel);
		}
	}

	/** The id of the diffuser on the wall stat's channel whose serial its SDO 61 holds (BCD), else 0. */
	private int hostId(Node wallStat)
	{
		StringBuilder serial = new StringBuilder();
		for (byte b : wallStat.sdos.get(WIRELESS_DEVICE))
			serial.append(String.format("%02x", b));
		for (Node diffuser : mcu.nodes)
			if (diffuser.typeCode == NodeType.DIFFUSER && diffuser.channel == wallStat.channel && Integer.toString(diffuser.serial).equals(serial.toString()))
				return diffuser.id;
		return 0;
	}

	private List<Node> discovered(Node accessPoint)
	{
		return discovered.computeIfAbsent(accessPoint, n -> new ArrayList<Node>());
	}

	private static boolean isLinkMode(Node accessPoint)
	{
		return (accessPoint.sdos.get(DISCOVER_MODE)[0] & 1) != 0;
	}

	/**
	 * An access point's PDO 1 (AccessPointPdo1): its end devices, those not yet linked, then the bits
	 * battery low, RSSI low, link mode and comms timeout.
	 */
	synchronized int[] accessPointPdo(Node accessPoint)
	{
		List<Node> table = discovered(accessPoint), saved = linked.getOrDefault(accessPoint, new ArrayList<Node>());
		int unsaved = 0;
		for (Node endDevice : table)
			if (!saved.contains(endDevice))
				unsaved++;
		return new int[] { table.size(), unsaved, isLinkMode(accessPoint) ? 1 << 2 : 0 };
	}
}
