package za.co.tellalix.bacs.net.mlm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import java.io.IOException;
import java.util.Random;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubs.mcu.McuStandIn;
import za.co.tellalix.bacs.net.data.MlmDataDescription;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.tools.LharNetwork;
import za.co.tellalix.tools.Ref;

/**
 * For the tests that connect the program to the MCU stand-in: the stand-in on a random loopback
 * address, and a MasterController connected to it as the Connect dialog connects. Without Fping on
 * PATH or the right to port 80 the test is skipped.
 */
final class StandInConnection
{
	/** Loads the app's data description, initialises the network and starts mcu; returns its address. */
	static String start(McuStandIn mcu) throws Exception
	{
		SdoHelper.setMlmDataDescription(MlmDataDescription.load(
				StandInConnection.class.getResource("/za/co/tellalix/mlm/app/resources/misc/mlmDataDescription.xml")));
		Network.init(null, null);
		String ip = "127.0." + new Random().nextInt(256) + "." + (2 + new Random().nextInt(250));
		try
		{
			mcu.start(ip, 80, 0);
		}
		catch (IOException e)
		{
			assumeTrue("port 80: " + e, false);
		}
		if (!LharNetwork.fping(ip, 1, 100, 32))
		{
			mcu.stop();
			assumeTrue("Fping on PATH", false);
		}
		return ip;
	}

	static MasterController newController(McuStandIn mcu, String ip, ConnectionType type)
	{
		return new MasterController(UUID.randomUUID(), new DeviceAddress(type, ip, mcu.mcuPort), new Boolean[] { true, true, true, true }, false);
	}

	static void connect(MasterController mc)
	{
		assertEquals(MasterController.ConnectResult.Success, mc.connect(true, true, new Ref<String>(""), new Ref<String>(null), new Ref<Integer>(0), new Ref<Integer>(0), false));
	}

	/** Disconnects mc and stops mcu, each where the test made it. */
	static void stop(MasterController mc, McuStandIn mcu) throws Exception
	{
		if (mc != null)
			mc.disconnect();
		if (mcu != null)
			mcu.stop();
	}

	/** The stand-in's wall stat with that id, once it is found (the stand-in has two: ids 1 and 2). */
	static WallStatNode wallStat(MasterController mc, int id)
	{
		for (Node node : mc.getAllNodesOfType(NodeType.WALL))
			if (node.getId() == id)
				return (WallStatNode) node;
		return null;
	}

	static void await(BooleanSupplier done, long millis) throws InterruptedException
	{
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(200);
	}
}
