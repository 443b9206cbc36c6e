package stubs.mcu;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.mlm.app.wizards.factoryTester.lhaTester.Code;
import za.co.tellalix.tools.Ref;

/**
 * Part of the MCU stand-in: a single board on the LHA tester's bench (File > Lha Tester) in place of
 * the stand-in's network. Start argument board=&lt;product code&gt;,&lt;hardware version&gt;,&lt;serial&gt;,&lt;TI-TXT file&gt;,
 * e.g. board=DJ30,55,17070726,/tmp/DJ30.txt: the MCU then has one node on channel 1, of the
 * product's node type, with host id 1, that serial number, product code and hardware version, and
 * the firmware version of the file (the one loaded into the tester, as a board flashed with it
 * reports it), read from the file at the product's firmware version address as the tester reads it.
 */
final class SingleBoard
{
	private SingleBoard()
	{
	}

	static McuStandIn.Node node(String spec, Map<Integer, Map<Integer, Integer>> sdoSizes) throws Exception
	{
		String[] parts = spec.split(",", 4);
		NodeType.ProductCode product = NodeType.ProductCode.valueOf(parts[0]);
		int typeCode = NodeType.getTypeCodeNumber(NodeType.getNodeTypeFromProductCode(product));
		Ref<Integer> firmwareAddress = new Ref<Integer>(null), bootloaderAddress = new Ref<Integer>(null), serialAddress = new Ref<Integer>(null);
		NodeType.getInfoFromProductCode(product, Integer.parseInt(parts[1]), new Ref<String>(null), firmwareAddress, bootloaderAddress,
				serialAddress, new Ref<String>(null), new Ref<Boolean>(null));
		String[] firmware = new Code(parts[3], firmwareAddress.get(), bootloaderAddress.get(), serialAddress.get()).getFwVersion().split("\\.");

		McuStandIn.Node node = new McuStandIn.Node(0, typeCode, 1, 1, Integer.parseInt(parts[2]), sdoSizes.get(typeCode));
		// SDO 1: firmware in BCD after the serial; SDO 2: product code and hardware version; SDO 3: host id
		node.sdos.get(1)[4] = (byte) Integer.parseInt(firmware[0], 16);
		node.sdos.get(1)[5] = (byte) Integer.parseInt(firmware[1], 16);
		System.arraycopy(product.name().getBytes(StandardCharsets.US_ASCII), 0, node.sdos.get(2), 0, 4);
		node.sdos.get(2)[4] = (byte) Integer.parseInt(parts[1], 16);
		node.sdos.get(3)[0] = 1;
		return node;
	}
}
