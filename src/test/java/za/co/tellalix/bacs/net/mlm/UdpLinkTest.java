package za.co.tellalix.bacs.net.mlm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.mcu.McuStandIn;
import za.co.tellalix.bacs.net.data.Sdo;
import za.co.tellalix.bacs.net.data.SdoRequest;
import za.co.tellalix.bacs.net.enums.NetworkRequestType;
import za.co.tellalix.bacs.net.message.AddrType;
import za.co.tellalix.mlm.app.services.properties.ProjectProperties;

/**
 * Over UDP, the default link, to the MCU stand-in: a sync reads every node's settings, the
 * nodes' PDOs reach them (the CO2 wizard checks the wall stat's CO2 reading, trend logging records its
 * temperature and setpoint), an SDO write reaches the node, and a channel reset reaches the stand-in, which
 * takes the channel through its reset state, after which its nodes are read again. Skipped as
 * McuConnectTest is.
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
		// Eight is the count of serials that expected() lists. Waiting here keeps the tests from
		// reading a channel that is still being filled.
		await(() -> mc.state.initDone && mc.getChannel(0).getAllNodes().size() == 8);
	}

	@After
	public void stop() throws Exception
	{
		StandInConnection.stop(mc, mcu);
	}

	/**
	 * Collected in a TreeSet so the comparison with expected() ignores node order; a duplicate
	 * serial collapses into one entry.
	 */
	private Set<String> serials()
	{
		Set<String> serials = new TreeSet<String>();
		for (Node node : mc.getChannel(0).getAllNodes())
			serials.add(node.getSerialNumber());
		return serials;
	}

	/** The stand-in's serials. */
	private static Set<String> expected()
	{
		Set<String> expected = new TreeSet<String>();
		for (int serial = 20000001; serial <= 20000008; serial++)
			expected.add(Integer.toString(serial));
		return expected;
	}

	@Test
	public void aSyncReadsEveryNodesSerial() throws Exception
	{
		mc.startSync(false);
		await(() -> serials().equals(expected()));
		assertEquals(expected(), serials());
	}

	@Test
	public void aDualDiffuserSdoSyncsByTheDualDiffuserOptionNotTheAccessPointOne()
	{
		// primaryControlOptions is static, so the old value is put back in finally to keep other
		// tests from seeing this test's options.
		PrimaryControlOptions saved = DiffuserNode.primaryControlOptions;
		try
		{
			ProjectProperties options = new ProjectProperties();
			DiffuserNode.primaryControlOptions = options;
			Sdo sdo = new Sdo("Dual", 200, 1, false);
			sdo.application = new Sdo.Application[] { Sdo.Application.Dual };
			sdo.wasUpdated = true;
			options.setComfortTemperatureDualDiffuser(true);
			assertTrue(Node.mustSync(sdo));
			options.setComfortTemperatureDualDiffuser(false);
			options.setComfortTemperatureAp(true);
			assertFalse(Node.mustSync(sdo));
		}
		finally
		{
			DiffuserNode.primaryControlOptions = saved;
		}
	}

	@Test
	public void theWallStatsCo2ReadingReachesIt() throws Exception
	{
		await(() -> StandInConnection.wallStat(mc, 1) != null && StandInConnection.wallStat(mc, 1).getCO2Value() != 0);
		assertEquals(450.0, StandInConnection.wallStat(mc, 1).getCO2Value(), 0.0);
	}

	@Test
	public void aSetpointWrittenReachesTheWallStatAndItsPdoCarriesIt() throws Exception
	{
		await(() -> StandInConnection.wallStat(mc, 1) != null && StandInConnection.wallStat(mc, 1).getMeasurement() != 0);
		WallStatNode wallStat = StandInConnection.wallStat(mc, 1);
		assertEquals(22.5, wallStat.getMeasurement(), 0.0);
		Sdo setpoint = (Sdo) wallStat.getSdo(11).copyOf();
		setpoint.setFieldValueAtIndex(1, 23.5);
		wallStat.fireNodeRequestChange(NetworkRequestType.Write, AddrType.Single, new SdoRequest(setpoint, true, true));
		await(() -> wallStat.getSetpoint() == 23.5);
		assertEquals(23.5, wallStat.getSetpoint(), 0.0);
	}

	@Test
	public void aChannelResetReachesTheStandInThenItsNodesAreReadAgain() throws Exception
	{
		mc.sendCommand(NetworkRequestType.ChannelReset, 1);
		// The reset state is awaited first and asserted before DONE_OK is awaited together with a
		// full set of serials. A channel that reached DONE_OK without passing through RESET
		// therefore fails the test.
		await(() -> McuData.ChannelStateShort.RESET.toString().equals(mc.getChannel(0).getState()));
		assertEquals(McuData.ChannelStateShort.RESET.toString(), mc.getChannel(0).getState());
		await(() -> McuData.ChannelStateShort.DONE_OK.toString().equals(mc.getChannel(0).getState()) && serials().equals(expected()));
		assertEquals(expected(), serials());
	}

	private static void await(java.util.function.BooleanSupplier done) throws InterruptedException
	{
		StandInConnection.await(done, 15000);
	}
}
