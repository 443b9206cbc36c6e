package za.co.tellalix.bacs.net.mlm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

import stubs.mcu.McuStandIn;
import za.co.tellalix.bacs.net.data.BitField;
import za.co.tellalix.bacs.net.data.MlmDataDescription;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.data.enums.ModeCo2RhtOverride;

/**
 * The occupancy and CO2 comfort wizards offer a zone only when its wall stat senses the temperature (SDO 12, carried by
 * the wall stat's PDO 1) and check its CO2 reading (PDO 2): over TCP the program takes both from the
 * MCU stand-in's wall stat.
 */
public class WallStatPdoTest
{
	@Test
	public void tcpWallStatSensesTemperatureAndReadsCo2FromItsPdos() throws Exception
	{
		McuStandIn mcu = new McuStandIn();
		String ip = StandInConnection.start(mcu);
		MasterController mc = null;
		try
		{
			mc = StandInConnection.newController(mcu, ip, ConnectionType.TCP);
			StandInConnection.connect(mc);
			MasterController connected = mc;
			StandInConnection.await(() -> StandInConnection.wallStat(connected, 1) != null
					&& StandInConnection.wallStat(connected, 1).getCO2Value() != 0, 15000);
			WallStatNode wall = StandInConnection.wallStat(mc, 1);
			assertTrue(wall.isMeasureEnabled());
			assertEquals(450.0, wall.getCO2Value(), 0.0);
		}
		finally
		{
			StandInConnection.stop(mc, mcu);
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
