package za.co.tellalix.bacs.net.mlm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import javax.swing.JPanel;
import javax.swing.JSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.mcu.McuStandIn;
import za.co.tellalix.bacs.net.data.FanCoilPdo2;
import za.co.tellalix.bacs.net.data.SdoRequest;
import za.co.tellalix.bacs.net.enums.NetworkRequestType;
import za.co.tellalix.bacs.net.message.AddrType;
import za.co.tellalix.mlm.app.panels.networkview.NetworkPanel;
import za.co.tellalix.mlm.app.services.Project;
import za.co.tellalix.mlm.app.services.Section;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.wizards.AccessPoint.SelectAccessPointPanel;
import za.co.tellalix.mlm.app.wizards.factoryTester.NodeCount;
import za.co.tellalix.mlm.app.wizards.factoryTester.NodeTypeXlsParser;
import za.co.tellalix.mlm.app.wizards.factoryTester.Compact.TypesGroupsCompact;
import za.co.tellalix.tools.LharJSon;

/**
 * The fan coil, wireless and Grada wizards and the wireless grouping over TCP against the MCU stand-in
 * (its fan coil with its fan coil wall stat in loop 2, access point, wireless wall stat and on-board master): what the wizards and the diffuser popup
 * write reaches the stand-in's nodes, read back from their SDO answers. Skipped without Fping or
 * the right to port 80, as McuConnectTest.
 */
public class FanCoilAndWirelessTest
{
	private McuStandIn mcu;
	private MasterController mc;

	@Before
	public void connect() throws Exception
	{
		mcu = new McuStandIn();
		String ip = StandInConnection.start(mcu);
		mc = StandInConnection.newController(mcu, ip, ConnectionType.TCP);
		StandInConnection.connect(mc);
		// the network view starts the sync once the MCU is known; the route table is read after it
		await(() -> mc.state.initDone);
		mc.startSync(false);
		await(() -> mc.state.routingTableReceived);
		assertTrue(mc.state.routingTableReceived);
	}

	@After
	public void stop() throws Exception
	{
		StandInConnection.stop(mc, mcu);
	}

	private static void await(BooleanSupplier done) throws InterruptedException
	{
		StandInConnection.await(done, 40000);
	}

	private static Object field(Node node, int sdo, int field)
	{
		return node.getSdo(sdo).getFieldValueAtIndex(field);
	}

	@Test
	public void fanCoilSetupWritesTheMultiZoneValuesToTheFanCoil() throws Exception
	{
		ArrayList<Zone> zones = new ArrayList<Zone>(mc.getZones(NodeType.NodeTypes.FanCoil));
		assertEquals(1, zones.size());
		assertTrue(mc.doFanCoilConfiguration(false, zones, false, true, true, false, false, false, false, true, true,
				FanCoilPdo2.ControlMode.Off, FanCoilPdo2.ControlMode.Off, FanCoilPdo2.ControlMode.FanOnly, 2, 2, 2, 10, 900, 20, 1,
				30, 100, 100, 5.0, "0-10V", false, true, 40, 80, true, true, 3, 1.5, 2.0, 1200, 120, "Off",
				FanCoilPdo2.ControlMode.AutoFanAutoTemp, 2));
		Node fanCoil = mc.getNode("20000004", NodeType.FANCOIL);
		await(() -> Integer.valueOf(80).equals(field(fanCoil, 85, 2)) && Double.valueOf(2.0).equals(field(fanCoil, 85, 7)) && Integer.valueOf(900).equals(field(fanCoil, 60, 2)));
		assertEquals(40, field(fanCoil, 85, 1));
		assertEquals(80, field(fanCoil, 85, 2));
		assertEquals(3, field(fanCoil, 85, 5));
		assertEquals(1.5, (Double) field(fanCoil, 85, 6), 0.01);
		assertEquals(2.0, (Double) field(fanCoil, 85, 7), 0.01);
		assertEquals("1200", field(fanCoil, 85, 8));
		assertEquals(900, field(fanCoil, 60, 2));
	}

	@Test
	public void aWriteForANodeTheControllerDoesNotHaveDoesNotStopTheOtherWrites() throws Exception
	{
		Node fanCoil = mc.getNode("20000004", NodeType.FANCOIL);
		// a fan coil of the saved project that is not on this controller
		mc.requestSdoRequestSingleWrite(NodeType.FANCOIL, "29999999", 85, 1, 41);
		mc.requestSdoRequestSingleWrite(fanCoil, 85, 1, 41);
		await(() -> Integer.valueOf(41).equals(field(fanCoil, 85, 1)));
		assertEquals(41, field(fanCoil, 85, 1));
	}

	@Test
	public void configureZonesListsNoLoopZeroDiffuserZoneAndLinksTheFanCoilsLoops() throws Exception
	{
		FanCoilNode fanCoil = (FanCoilNode) mc.getNode("20000004", NodeType.FANCOIL);
		// the stand-in's diffusers are in no loop yet (zone 0)
		assertEquals(0, mc.getDiffuserZonesOnChannel(0, new ArrayList<ArrayList<Boolean>>(Arrays.asList(fanCoil.getLinkedZones()))).size());
		HashMap<FanCoilNode, ArrayList<Boolean>> linked = new HashMap<FanCoilNode, ArrayList<Boolean>>();
		linked.put(fanCoil, new ArrayList<Boolean>(Arrays.asList(true, false, true)));
		mc.doFancoilZoneGrouping(linked);
		await(() -> Boolean.TRUE.equals(field(fanCoil, 89, 3)));
		assertEquals(true, field(fanCoil, 89, 1));
		assertEquals(false, field(fanCoil, 89, 2));
		assertEquals(true, field(fanCoil, 89, 3));
	}

	@Test
	public void linkEndDeviceSetsTheAccessPointsDiscoverModeAndItsChannelResets() throws Exception
	{
		Node accessPoint = mc.getNode("20000006", NodeType.ACCESSPOINT);
		assertEquals(0, ((AccessPointNode) accessPoint).getNumberOfEndDevices());
		mc.requestSdoRequestSingleWrite(NodeType.ACCESSPOINT, accessPoint.getSerialNumber(), 61, 1, Boolean.TRUE);
		await(() -> Boolean.TRUE.equals(field(accessPoint, 61, 1)));
		assertEquals(true, field(accessPoint, 61, 1));
		// the access point resets its channel; once the channel is back (init done) the network view syncs, then
		// the new route table comes (AccessPointWizard waits for it), and the access point reports its end device
		await(() -> !mc.state.routingTableReceived);
		await(() -> mc.state.initDone);
		mc.startAutoSync(false);
		await(() -> mc.state.routingTableReceived);
		assertTrue(mc.state.routingTableReceived);
		AccessPointNode reset = (AccessPointNode) mc.getNode("20000006", NodeType.ACCESSPOINT);
		await(() -> reset.getNumberOfEndDevices() == 1);
		assertEquals(1, reset.getNumberOfEndDevices());
		assertEquals(0, reset.getNumberOfLinkedEndDevices());
	}

	/** Writes the access point's Discover Mode and waits for its channel to reset and the route table to come back. */
	private void discoverMode(boolean on) throws Exception
	{
		mc.requestSdoRequestSingleWrite(NodeType.ACCESSPOINT, "20000006", 61, 1, on);
		await(() -> !mc.state.routingTableReceived);
		await(() -> mc.state.initDone);
		mc.startAutoSync(false);
		await(() -> mc.state.routingTableReceived);
	}

	@Test
	public void linkEndDeviceAsksForNoMoreEndDevicesThanTheAccessPointHasFreeSlots() throws Exception
	{
		// Link End Device's cards on the live controller of the open section
		Workspace saved = Workspace.workspace;
		Workspace.workspace = new Workspace();
		try
		{
			Workspace.workspace.liveNetwork = new Network(true);
			Workspace.workspace.liveNetwork.addMasterController(mc, false, false);
			Workspace.workspace.project = new Project("Site");
			Section section = new Section(mc.uuid);
			section.sextOpen(true);
			Workspace.workspace.project.sections.add(section);
			// the network view groups the nodes and marks the live ones; the access point card lists those
			mc.updateGroupAndLoopAndZones1();
			Workspace.workspace.liveNetwork.setMasterControllersNodeGroupsLiveState(true);
			SelectAccessPointPanel accessPointPanel = new SelectAccessPointPanel();
			accessPointPanel.activate();
			NodeCount nodeCount = new NodeCount(mc, accessPointPanel);
			nodeCount.activate();
			// all 15 slots free: the user asks for 15, then goes back while the access point links one end device
			((JSpinner) ((JPanel) ((JPanel) nodeCount.getComponent(0)).getComponent(0)).getComponent(1)).setValue(15);
			discoverMode(true);
			discoverMode(false);
			await(() -> ((AccessPointNode) mc.getNode("20000006", NodeType.ACCESSPOINT)).getNumberOfLinkedEndDevices() == 1);
			nodeCount.activate();
			assertEquals(14, nodeCount.getAddNumber());
		}
		finally
		{
			Workspace.workspace = saved;
		}
	}

	@Test
	public void theWirelessWallStatIsGroupedWithADiffuser() throws Exception
	{
		ArrayList<WallStatNode> wireless = mc.getAllWirelessWallstats(1);
		assertEquals(1, wireless.size());
		WallStatNode wallStat = wireless.get(0);
		assertEquals("20000007", wallStat.getSerialNumber());
		mc.requestSdoRequestSingleWrite(wallStat, 61, 1, "20000002");
		await(() -> "20000002".equals(wallStat.getWirelessDcSerialNumber()));
		assertEquals("20000002", wallStat.getWirelessDcSerialNumber());
		// the device hosts the wall stat on that diffuser (id 2); Ungroup sends "00000000", as NetworkPanel does
		mc.requestSdoRead(0, wallStat, 3);
		await(() -> wallStat.getHostId() == 2);
		assertEquals(2, wallStat.getHostId());
		// the network view regroups; RF Network Status names the group that holds the wall stat by its host
		mc.updateGroupAndLoopAndZones1();
		assertEquals("20000002", mc.getNodeGroup("20000007", 7).getHostNodeSerial());
		mc.requestSdoRequestSingleWrite(wallStat, 61, 1, "00000000");
		await(() -> "00".equals(wallStat.getWirelessDcSerialNumber()));
		assertEquals("00", wallStat.getWirelessDcSerialNumber());
	}

	/** A write as the Grada wizard (NetworkPanel.configureSelectedDiffusersAsSupplyOrExhaust) sends it. */
	private static void write(Node node, int sdo, Object... values)
	{
		SdoRequest request = new SdoRequest(node.getSdoList().getSdoByIndex(sdo), true, true);
		for (int i = 0; i < values.length; i++)
			request.setFieldValueAtIndex(i + 1, values[i]);
		node.requestSdoRequest(NetworkRequestType.Write, AddrType.Single, request);
	}

	@Test
	public void gradaSupplySetsTheOnboardMastersSetpointModeAndItsDiffusersFlowRange() throws Exception
	{
		// the wizard's master must be a diffuser whose group has an on-board master
		DiffuserNodeGroup group = (DiffuserNodeGroup) mc.getDiffuserNodeGroup("20000002");
		OnboardMasterNode master = group.gextOnboardMasterNode();
		assertEquals("20000008", master.getSerialNumber());
		write(master, 53, "Local");
		write(master, 52, 60.0);
		write(master, 54, 12.7);
		write(group.gextDiffuserNode(), 42, 20.0, 80.0);
		await(() -> "Local".equals(field(master, 53, 1)) && Double.valueOf(80.0).equals(field(group.gextDiffuserNode(), 42, 2)));
		assertEquals(TempNode.GradaSetpointMode.Local, master.getGradaSetpointMode());
		assertEquals(60.0, (Double) field(master, 52, 1), 0.01);
		// the wizard's flow offset, 0.0-12.7 in tenths
		assertEquals(12.7, (Double) field(master, 54, 1), 0.01);
		assertEquals(20.0, (Double) field(group.gextDiffuserNode(), 42, 1), 0.01);
	}

	@Test
	public void gradaSupplyWritesTheSupplyTypeOfTheDiffusersNeckSize() throws Exception
	{
		DiffuserNode diffuser = (DiffuserNode) mc.getNode("20000001", NodeType.DIFFUSER);
		write(diffuser, 8, 1, 100, 1, 1, "250mm");
		await(() -> "250mm".equals(diffuser.getNeckSize()));
		// the node types of the shipped diffuserTypeSetup.json, as ConfigurationWrite.loadNodeTypes gives them to the wizard
		File json = new File(getClass().getResource("/za/co/tellalix/mlm/app/resources/misc/diffuserTypeSetup.json").toURI());
		Object types = NodeTypeXlsParser.parseTypesGroupCompact((TypesGroupsCompact) LharJSon.JSonToObject(json, TypesGroupsCompact.class)).nodeTypeGroups.get(0).nodeTypes;
		// NetworkPanel.changeGradaDiffuserSupplyExhaustType, on a panel without its window (the method uses none of it)
		Field unsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		Method change = NetworkPanel.class.getDeclaredMethod("changeGradaDiffuserSupplyExhaustType", boolean.class, DiffuserNode.class, ArrayList.class);
		change.setAccessible(true);
		change.invoke(((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(NetworkPanel.class), true, diffuser, types);
		await(() -> "Supply".equals(field(diffuser, 49, 1)) && Double.valueOf(75.5).equals(field(diffuser, 58, 2)));
		assertEquals("Supply", field(diffuser, 49, 1));
		// the Supply 250 sub type's values
		assertEquals(25.5, (Double) field(diffuser, 47, 2), 0.01);
		assertEquals(6.5, (Double) field(diffuser, 58, 1), 0.01);
		assertEquals(75.5, (Double) field(diffuser, 58, 2), 0.01);
	}
}
