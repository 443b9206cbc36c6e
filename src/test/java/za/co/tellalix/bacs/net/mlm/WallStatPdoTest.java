package za.co.tellalix.bacs.net.mlm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.IOException;
import java.util.Random;
import java.util.UUID;

import org.junit.Test;

import stubs.mcu.McuStandIn;
import za.co.tellalix.bacs.net.data.BitField;
import za.co.tellalix.bacs.net.data.MlmDataDescription;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.data.enums.ModeCo2RhtOverride;
import za.co.tellalix.tools.LharNetwork;
import za.co.tellalix.tools.r;

/**
 * Wizards 6.1 and 6.2 offer a zone only when its wall stat senses the temperature (SDO 12, carried by
 * the wall stat's PDO 1) and check its CO2 reading (PDO 2): over TCP the program takes both from the
 * MCU stand-in's wall stat.
 */
public class WallStatPdoTest
{
	@Test
	public void tcpWallStatSensesTemperatureAndReadsCo2FromItsPdos() throws Exception
	{
		SdoHelper.setMlmDataDescription(MlmDataDescription.load(
				WallStatPdoTest.class.getResource("/za/co/tellalix/mlm/app/resources/misc/mlmDataDescription.xml")));
		Network.init(null, null);
		McuStandIn mcu = new McuStandIn();
		String ip = "127.0." + new Random().nextInt(256) + "." + (2 + new Random().nextInt(250));
		try
		{
			mcu.start(ip, 80, 0);
		}
		catch (IOException e)
		{
			assumeTrue("port 80: " + e, false);
		}
		MasterController mc = null;
		try
		{
			assumeTrue("Fping on PATH", LharNetwork.fping(ip, 1, 100, 32));
			mc = new MasterController(UUID.randomUUID(), new DeviceAddress(ConnectionType.TCP, ip, mcu.mcuPort), new Boolean[] { true, true, true, true }, false);
			mc.connect(true, true, new r<String>(""), new r<String>(null), new r<Integer>(0), new r<Integer>(0), false);
			long end = System.currentTimeMillis() + 15000;
			while ((mc.getAllNodesOfType(NodeType.WALL).isEmpty() || ((WallStatNode) mc.getAllNodesOfType(NodeType.WALL).get(0)).getCO2Value() == 0)
					&& System.currentTimeMillis() < end)
				Thread.sleep(200);
			WallStatNode wall = (WallStatNode) mc.getAllNodesOfType(NodeType.WALL).get(0);
			assertTrue(wall.isMeasureEnabled());
			assertEquals(450.0, wall.getCO2Value(), 0.0);
		}
		finally
		{
			if (mc != null)
				mc.disconnect();
			mcu.stop();
		}
	}

	@Test
	public void co2RhtOverrideModeFollowsTheSdo75Bit() throws Exception
	{
		SdoHelper.setMlmDataDescription(MlmDataDescription.load(
				WallStatPdoTest.class.getResource("/za/co/tellalix/mlm/app/resources/misc/mlmDataDescription.xml")));
		WallStatNode wall = new WallStatNode(0, 3);
		assertEquals(ModeCo2RhtOverride.CO2, wall.getCo2RhtOverrideMode());
		((BitField) wall.getSdoList().getSdoByIndex(75).getFieldByIndex(1)).getData().sextValue(1);
		assertEquals(ModeCo2RhtOverride.RhtOnly, wall.getCo2RhtOverrideMode());
	}
}
