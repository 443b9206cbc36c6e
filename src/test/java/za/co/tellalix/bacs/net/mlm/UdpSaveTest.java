package za.co.tellalix.bacs.net.mlm;

import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

import stubs.mcu.McuStandIn;
import za.co.tellalix.bacs.net.routing.RouteTable;

/**
 * Saving the zoning over UDP: the network view's save (startSave) writes the route table to the MCU stand-in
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
		StandInConnection.stop(mc, mcu);
	}

	@Test
	public void aSaveEndsWithTheRouteTableReadBack() throws Exception
	{
		mcu = new McuStandIn();
		String ip = StandInConnection.start(mcu);
		mc = StandInConnection.newController(mcu, ip, ConnectionType.UDP);
		StandInConnection.connect(mc);
		await(() -> mc.state.initDone && mc.state.synched);

		mc.startSave(new HashMap<Integer, HashMap<String, HashMap<Integer, Integer>>>(), new RouteTable());
		await(() -> mc.state.routingTableReceived);
		assertTrue(mc.state.saved);
		assertTrue(mc.state.routingTableReceived);
	}

	private static void await(java.util.function.BooleanSupplier done) throws InterruptedException
	{
		StandInConnection.await(done, 15000);
	}
}
