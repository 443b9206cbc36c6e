package za.co.tellalix.bacs.net.mlm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import stubs.mcu.McuStandIn;
import za.co.tellalix.tools.Ref;

/**
 * The CO2 comfort and CO2 ventilation wizards over TCP against the MCU stand-in: the wizard's
 * checks pass on its wall stat's CO2 PDO, and the setpoints it writes are read back from the wall stat.
 */
public class Co2WizardsTest
{
	private McuStandIn mcu;
	private MasterController mc;

	@After
	public void stop() throws Exception
	{
		DiffuserNode.diffuserPrimaryControlLoopType = DiffuserNode.DiffuserPrimaryControlLoopType.ComfortTemperature;
		StandInConnection.stop(mc, mcu);
	}

	/** The zone of the stand-in's wall stat 1 once the route table is in, as the wizards' zone list offers it. */
	private ArrayList<Zone> connect() throws Exception
	{
		String ip = StandInConnection.start(mcu);
		mc = StandInConnection.newController(mcu, ip, ConnectionType.TCP);
		StandInConnection.connect(mc);
		StandInConnection.await(() -> mc.state.initDone, 40000);
		mc.startSync(false);
		StandInConnection.await(() -> mc.state.routingTableReceived && StandInConnection.wallStat(mc, 1).isCO2Present(), 40000);
		return new ArrayList<Zone>(Arrays.asList(mc.getZoneFromNode(StandInConnection.wallStat(mc, 1))));
	}

	private static Object field(Node node, int sdo, int field)
	{
		return node.getSdo(sdo).getFieldValueAtIndex(field);
	}

	@Test
	public void co2ComfortWritesTheWallStatsCo2Setpoints() throws Exception
	{
		mcu = new McuStandIn();
		ArrayList<Zone> zones = connect();
		Ref<String> error = new Ref<String>("");
		mc.doCO2ComfortChecksAndEnableCO2(1000, 700, error, zones, new Ref<Boolean>(false), true, new Ref<Boolean>(false));
		assertNull(error.get());
		WallStatNode wallStat = zones.get(0).gextFirstWallstat();
		StandInConnection.await(() -> Double.valueOf(700.0).equals(field(wallStat, 57, 2)), 20000);
		assertEquals(1000.0, (Double) field(wallStat, 57, 1), 0.0);
		assertEquals(700.0, (Double) field(wallStat, 57, 2), 0.0);
	}

	@Test
	public void co2VentilationWritesTheWallStatsVentCo2Setpoint() throws Exception
	{
		mcu = new McuStandIn();
		mcu.ventilationCo2();
		DiffuserNode.diffuserPrimaryControlLoopType = DiffuserNode.DiffuserPrimaryControlLoopType.VentilationCo2;
		ArrayList<Zone> zones = connect();
		Ref<String> error = new Ref<String>("");
		mc.doCO2VentCo2ChecksAndEnableCO2(850, error, zones, new Ref<Boolean>(false), new Ref<Boolean>(false));
		assertNull(error.get());
		WallStatNode wallStat = zones.get(0).gextFirstWallstat();
		StandInConnection.await(() -> Double.valueOf(850.0).equals(field(wallStat, 56, 1)) && Boolean.TRUE.equals(field(wallStat, 50, 4)), 20000);
		assertEquals(850.0, (Double) field(wallStat, 56, 1), 0.0);
		assertEquals(true, field(wallStat, 50, 4));
	}
}
