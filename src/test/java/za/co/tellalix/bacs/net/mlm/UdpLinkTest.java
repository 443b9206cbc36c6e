package za.co.tellalix.bacs.net.mlm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.mcu.McuStandIn;
import za.co.tellalix.bacs.net.enums.NetworkRequestType;

/**
 * Over UDP, the default link, to the MCU stand-in: a sync (job 3.4) reads every node's settings, the
 * nodes' PDOs reach them (6.2 checks the wall stat's CO2 reading), and a channel reset (3.5) reaches
 * the stand-in, which takes the channel through its reset state, after which its nodes are read again (the
 * access point wizards, 6.7 and 6.8, find the access point by its serial). Skipped as McuConnectTest is.
 */
public class UdpLinkTest
{
	private McuStandIn mcu;
	private MasterController mc;

	@Before
	public void connect() throws Exception
	{
		mcu = new McuStandIn();
		String ip = StandInConnection.start(mcu);
		mc = StandInConnection.newController(mcu, ip, ConnectionType.UDP);
		StandInConnection.connect(mc);
		await(() -> mc.state.initDone && mc.getChannel(0).getAllNodes().size() == 8);
	}

	@After
	public void stop() throws Exception
	{
		if (mc != null)
			mc.disconnect();
		if (mcu != null)
			mcu.stop();
	}

	private Set<String> serials()
	{
		Set<String> serials = new TreeSet<String>();
		for (Node node : mc.getChannel(0).getAllNodes())
			serials.add(node.getSerialNumber());
		return serials;
	}

	@Test
	public void aSyncReadsEveryNodesSerial() throws Exception
	{
		Set<String> expected = new TreeSet<String>();
		for (int serial = 20000001; serial <= 20000008; serial++)
			expected.add(Integer.toString(serial));
		mc.startSync(false);
		await(() -> serials().equals(expected));
		assertEquals(expected, serials());
	}

	@Test
	public void theWallStatsCo2ReadingReachesIt() throws Exception
	{
		await(() -> StandInConnection.wallStat(mc, 1) != null && StandInConnection.wallStat(mc, 1).getCO2Value() != 0);
		assertEquals(450.0, StandInConnection.wallStat(mc, 1).getCO2Value(), 0.0);
	}

	@Test
	public void aChannelResetReachesTheStandIn() throws Exception
	{
		mc.sendCommand(NetworkRequestType.ChannelReset, 1);
		await(() -> McuData.ChannelStateShort.RESET.toString().equals(mc.getChannel(0).getState()));
		assertEquals(McuData.ChannelStateShort.RESET.toString(), mc.getChannel(0).getState());
	}

	@Test
	public void afterAChannelResetItsNodesAreReadAgain() throws Exception
	{
		// the channel's nodes are dropped at the reset; once the MCU is done with the channel their settings are read again
		mc.sendCommand(NetworkRequestType.ChannelReset, 1);
		await(() -> McuData.ChannelStateShort.RESET.toString().equals(mc.getChannel(0).getState()));
		await(() -> mc.getNode("20000006", NodeType.ACCESSPOINT) != null);
		assertEquals(McuData.ChannelStateShort.DONE_OK.toString(), mc.getChannel(0).getState());
		assertNotNull(mc.getNode("20000006", NodeType.ACCESSPOINT));
	}

	private static void await(java.util.function.BooleanSupplier done) throws InterruptedException
	{
		StandInConnection.await(done, 15000);
	}
}
