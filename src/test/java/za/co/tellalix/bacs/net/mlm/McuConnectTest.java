package za.co.tellalix.bacs.net.mlm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;



import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.mcu.McuStandIn;
import za.co.tellalix.bacs.net.data.SdoRequest;
import za.co.tellalix.bacs.net.enums.NetworkRequestType;
import za.co.tellalix.bacs.net.message.AddrType;

/**
 * Connect, network view and node read: the program's MasterController connects to the MCU stand-in, finds its nodes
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
		mcu = new McuStandIn();
		ip = StandInConnection.start(mcu);
	}

	@After
	public void stop() throws Exception
	{
		StandInConnection.stop(mc, mcu);
	}

	private void connect(ConnectionType type)
	{
		mc = StandInConnection.newController(mcu, ip, type);
		StandInConnection.connect(mc);
	}

	private static void await(java.util.function.BooleanSupplier done) throws InterruptedException
	{
		StandInConnection.await(done, 15000);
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
		Node wall = StandInConnection.wallStat(mc, 1);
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
