package za.co.tellalix.bacs.net.mlm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.IOException;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;

import stubs.mcu.McuStandIn;
import za.co.tellalix.bacs.net.data.MlmDataDescription;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.routing.RouteTable;
import za.co.tellalix.tools.LharNetwork;
import za.co.tellalix.tools.r;

/**
 * Job 4.6 over UDP: the network view's save (startSave) writes the route table to the MCU stand-in
 * and ends when the table is reported back (routingTableReceived), which is when the network view
 * saves the live master controller into the project. Skipped as McuConnectTest is.
 */
public class UdpSaveTest
{
	private McuStandIn mcu;
	private MasterController mc;

	@After
	public void stop() throws Exception
	{
		if (mc != null)
			mc.disconnect();
		if (mcu != null)
			mcu.stop();
	}

	@Test
	public void aSaveEndsWithTheRouteTableReadBack() throws Exception
	{
		SdoHelper.setMlmDataDescription(MlmDataDescription.load(
				UdpSaveTest.class.getResource("/za/co/tellalix/mlm/app/resources/misc/mlmDataDescription.xml")));
		Network.init(null, null);
		mcu = new McuStandIn();
		String ip = "127.0." + new Random().nextInt(256) + "." + (2 + new Random().nextInt(250));
		try
		{
			mcu.start(ip, 80, 0);
		}
		catch (IOException e)
		{
			assumeTrue("port 80: " + e, false);
		}
		assumeTrue("Fping on PATH", LharNetwork.fping(ip, 1, 100, 32));
		mc = new MasterController(UUID.randomUUID(), new DeviceAddress(ConnectionType.UDP, ip, mcu.mcuPort), new Boolean[] { true, true, true, true }, false);
		assertEquals(MasterController.ConnectResult.Success, mc.connect(true, true, new r<String>(""), new r<String>(null), new r<Integer>(0), new r<Integer>(0), false));
		await(() -> mc.state.initDone && mc.state.synched);

		mc.startSave(new HashMap<Integer, HashMap<String, HashMap<Integer, Integer>>>(), new RouteTable());
		await(() -> mc.state.routingTableReceived);
		assertTrue(mc.state.saved);
		assertTrue(mc.state.routingTableReceived);
	}

	private static void await(java.util.function.BooleanSupplier done) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(200);
	}
}
