package za.co.tellalix.bacs.net.mlm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.IOException;
import java.util.Random;

import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.mcu.McuStandIn;
import za.co.tellalix.bacs.net.data.MlmDataDescription;
import za.co.tellalix.bacs.net.data.SdoRequest;
import za.co.tellalix.bacs.net.enums.NetworkRequestType;
import za.co.tellalix.bacs.net.message.AddrType;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.tools.LharNetwork;
import za.co.tellalix.tools.r;

/**
 * Jobs 3.1, 4.1 and 5.1: the program's MasterController connects to the MCU stand-in, finds its nodes
 * and reads a node's SDO.
 * The connect pings (Fping on PATH, see README) and reads the MCU's pages on port 80 of its address,
 * so the stand-in takes a free loopback address; without Fping or the right to port 80 it is skipped.
 */
public class McuConnectTest
{
	private McuStandIn mcu;
	private MasterController mc;
	private String ip;

	@Before
	public void startMcu() throws Exception
	{
		SdoHelper.setMlmDataDescription(MlmDataDescription.load(
				McuConnectTest.class.getResource("/za/co/tellalix/mlm/app/resources/misc/mlmDataDescription.xml")));
		Network.init(null, null);
		mcu = new McuStandIn();
		ip = "127.0." + new Random().nextInt(256) + "." + (2 + new Random().nextInt(250));
		try
		{
			mcu.start(ip, 80, 0);
		}
		catch (IOException e)
		{
			assumeTrue("port 80: " + e, false);
		}
		assumeTrue("Fping on PATH", LharNetwork.fping(ip, 1, 100, 32));
	}

	@After
	public void stop() throws Exception
	{
		if (mc != null)
			mc.disconnect();
		mcu.stop();
	}

	private void connect(ConnectionType type)
	{
		mc = new MasterController(UUID.randomUUID(), new DeviceAddress(type, ip, mcu.mcuPort), new Boolean[] { true, true, true, true }, false);
		assertEquals(MasterController.ConnectResult.Success, mc.connect(true, true, new r<String>(""), new r<String>(null), new r<Integer>(0), new r<Integer>(0), false));
	}

	private static void await(java.util.function.BooleanSupplier done) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(200);
	}

	@Test
	public void udpConnectReadsTheChannelStatesFindsTheWallStatAndDisconnects() throws Exception
	{
		connect(ConnectionType.UDP);
		await(() -> mc.state.connected && McuData.ChannelStateShort.DONE_OK.toString().equals(mc.getChannel(0).getState()));
		assertTrue(mc.state.connected);
		assertEquals(McuData.ChannelStateShort.DONE_OK.toString(), mc.getChannel(0).getState());
		assertEquals(McuData.ChannelStateShort.IDLE.toString(), mc.getChannel(1).getState());
		await(() -> mc.getAllNodesOfType(NodeType.WALL).size() > 1);
		assertEquals(2, mc.getAllNodesOfType(NodeType.WALL).size());
		// an SDO read goes out in the channel's custom micro message slot and its answer is read back
		Node wall = mc.getAllNodesOfType(NodeType.WALL).get(0);
		wall.requestSdoRequest(NetworkRequestType.Read, AddrType.Single, new SdoRequest(wall.getSdo(1), false, true));
		await(() -> "20000003".equals(wall.getSerialNumber()));
		assertEquals("20000003", wall.getSerialNumber());
		mc.disconnect();
		await(() -> !mc.state.connected);
		assertFalse(mc.state.connected);
		mc = null;
	}

	@Test
	public void tcpConnectFindsTheWallStatAndDiffusersFromTheirPolls() throws Exception
	{
		connect(ConnectionType.TCP);
		await(() -> mc.getAllNodesOfType(NodeType.WALL).size() > 1 && mc.getAllNodesOfType(NodeType.DIFFUSER).size() > 1);
		assertEquals(2, mc.getAllNodesOfType(NodeType.WALL).size());
		assertEquals(2, mc.getAllNodesOfType(NodeType.DIFFUSER).size());
	}
}
