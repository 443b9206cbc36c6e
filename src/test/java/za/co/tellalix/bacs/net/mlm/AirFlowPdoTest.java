package za.co.tellalix.bacs.net.mlm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import java.io.IOException;
import java.util.Random;
import java.util.UUID;

import org.junit.Test;

import stubs.mcu.McuStandIn;
import za.co.tellalix.bacs.net.data.MlmDataDescription;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.tools.LharNetwork;
import za.co.tellalix.tools.r;

/**
 * In the VentilationAirFlow mode (job 6.6's flow wizard and the network view's flow figures) a wall
 * stat's PDO 2 is read as flow data: over TCP the program takes the total flow and the flow setpoint
 * from the MCU stand-in's wall stat.
 */
public class AirFlowPdoTest
{
	@Test
	public void airFlowModeReadsTheWallStatsPdo2AsFlow() throws Exception
	{
		SdoHelper.setMlmDataDescription(MlmDataDescription.load(
				AirFlowPdoTest.class.getResource("/za/co/tellalix/mlm/app/resources/misc/mlmDataDescription.xml")));
		Network.init(null, null);
		McuStandIn mcu = new McuStandIn();
		mcu.ventilationAirFlow = true;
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
		DiffuserNode.diffuserPrimaryControlLoopType = DiffuserNode.DiffuserPrimaryControlLoopType.VentilationAirFlow;
		try
		{
			assumeTrue("Fping on PATH", LharNetwork.fping(ip, 1, 100, 32));
			mc = new MasterController(UUID.randomUUID(), new DeviceAddress(ConnectionType.TCP, ip, mcu.mcuPort), new Boolean[] { true, true, true, true }, false);
			mc.connect(true, true, new r<String>(""), new r<String>(null), new r<Integer>(0), new r<Integer>(0), false);
			long end = System.currentTimeMillis() + 15000;
			while ((mc.getAllNodesOfType(NodeType.WALL).isEmpty() || ((WallStatNode) mc.getAllNodesOfType(NodeType.WALL).get(0)).getDedicatedFlowOrCo2Setpoint() == 0)
					&& System.currentTimeMillis() < end)
				Thread.sleep(200);
			WallStatNode wall = (WallStatNode) mc.getAllNodesOfType(NodeType.WALL).get(0);
			assertEquals(45.0, wall.getDedicatedFlowOrCo2Value(), 0.01);
			assertEquals(45.0, wall.getDedicatedFlowOrCo2Setpoint(), 0.01);
		}
		finally
		{
			DiffuserNode.diffuserPrimaryControlLoopType = DiffuserNode.DiffuserPrimaryControlLoopType.ComfortTemperature;
			if (mc != null)
				mc.disconnect();
			mcu.stop();
		}
	}
}
