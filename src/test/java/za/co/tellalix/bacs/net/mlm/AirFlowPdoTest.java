package za.co.tellalix.bacs.net.mlm;

import static org.junit.Assert.assertEquals;


import org.junit.Test;

import stubs.mcu.McuStandIn;

/**
 * In the VentilationAirFlow mode (the flow wizard and the network view's flow figures) a wall
 * stat's PDO 2 is read as flow data: over TCP the program takes the total flow and the flow setpoint
 * from the MCU stand-in's wall stat.
 */
public class AirFlowPdoTest
{
	@Test
	public void airFlowModeReadsTheWallStatsPdo2AsFlow() throws Exception
	{
		McuStandIn mcu = new McuStandIn();
		mcu.ventilationAirFlow = true;
		String ip = StandInConnection.start(mcu);
		MasterController mc = null;
		DiffuserNode.diffuserPrimaryControlLoopType = DiffuserNode.DiffuserPrimaryControlLoopType.VentilationAirFlow;
		try
		{
			mc = StandInConnection.newController(mcu, ip, ConnectionType.TCP);
			StandInConnection.connect(mc);
			MasterController connected = mc;
			StandInConnection.await(() -> StandInConnection.wallStat(connected, 1) != null
					&& StandInConnection.wallStat(connected, 1).getDedicatedFlowOrCo2Setpoint() != 0, 15000);
			WallStatNode wall = StandInConnection.wallStat(mc, 1);
			assertEquals(45.0, wall.getDedicatedFlowOrCo2Value(), 0.01);
			assertEquals(45.0, wall.getDedicatedFlowOrCo2Setpoint(), 0.01);
		}
		finally
		{
			DiffuserNode.diffuserPrimaryControlLoopType = DiffuserNode.DiffuserPrimaryControlLoopType.ComfortTemperature;
			StandInConnection.stop(mc, mcu);
		}
	}
}
