package za.co.tellalix.bacs.net.mlm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.mcu.McuStandIn;
import za.co.tellalix.bacs.net.data.SdoRequest;
import za.co.tellalix.bacs.net.enums.NetworkRequestType;
import za.co.tellalix.bacs.net.message.AddrType;
import za.co.tellalix.mlm.app.dialogs.Connect;
import za.co.tellalix.mlm.app.services.AccessControl;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharSystemProperty;
import za.co.tellalix.tools.LogConfiguration;
import za.co.tellalix.tools.ResourceManager;

/**
 * Connect, network view and node read: the program's MasterController connects to the MCU stand-in, finds its nodes
 * and reads a node's SDO.
 * The connect pings (Fping on PATH, see README) and reads the MCU's pages on port 80 of its address,
 * so the stand-in takes a free loopback address; without Fping or the right to port 80 it is skipped.
 */
public class McuConnectTest
{
	private McuStandIn mcu;
	/**
	 * Set by connect. The UDP test disconnects on its own and then clears it, so stop gets null
	 * for it.
	 */
	private MasterController mc;
	private String ip;
	@Rule
	public TemporaryFolder home = new TemporaryFolder();
	/**
	 * Read when JUnit builds the test instance, before any test changes user.home, so stop can
	 * restore it.
	 */
	private final String userHome = System.getProperty("user.home");

	@Before
	public void startMcu() throws Exception
	{
		mcu = new McuStandIn();
		ip = StandInConnection.start(mcu);
	}

	@After
	public void stop() throws Exception
	{
		// Runs after every test, whether or not it changed the globals, and undoes the MSTP test's
		// changes to the property, the workspace singleton and the documents folder.
		StandInConnection.stop(mc, mcu);
		System.setProperty("user.home", userHome);
		Workspace.workspace = null;
		setDocumentsFolder(null);
	}

	private static void setDocumentsFolder(String folder) throws Exception
	{
		// The field is private, so it is set by reflection. The null target in set works because
		// the field is static.
		Field f = LharSystemProperty.class.getDeclaredField("usersMyDocumentsFolder");
		f.setAccessible(true);
		f.set(null, folder);
	}

	private void connect(ConnectionType type)
	{
		// Each call replaces mc, so a test connects only once.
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
		// Channel 0 must reach DONE_OK, and the asserts then check that channel 1 is still IDLE.
		await(() -> mc.state.connected && McuData.ChannelStateShort.DONE_OK.toString().equals(mc.getChannel(0).getState()));
		assertTrue(mc.state.connected);
		assertEquals(McuData.ChannelStateShort.DONE_OK.toString(), mc.getChannel(0).getState());
		assertEquals(McuData.ChannelStateShort.IDLE.toString(), mc.getChannel(1).getState());
		// Waits until there is more than one wall stat, then expects exactly two.
		await(() -> mc.getAllNodesOfType(NodeType.WALL).size() > 1);
		assertEquals(2, mc.getAllNodesOfType(NodeType.WALL).size());
		// an SDO read goes out in the channel's custom micro message slot and its answer is read back
		Node wall = StandInConnection.wallStat(mc, 1);
		// Reads SDO 1 of wall stat 1. The serial "20000003" is awaited as the sign that the answer
		// reached the node.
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
		// Both node counts are awaited together, since the wall stats and diffusers are found from
		// their polls.
		await(() -> mc.getAllNodesOfType(NodeType.WALL).size() > 1 && mc.getAllNodesOfType(NodeType.DIFFUSER).size() > 1);
		assertEquals(2, mc.getAllNodesOfType(NodeType.WALL).size());
		assertEquals(2, mc.getAllNodesOfType(NodeType.DIFFUSER).size());
	}

	@Test
	public void mstpConnectFromTheConnectDialogKeepsTheRememberedTcpAddress() throws Exception
	{
		// Points user.home at the empty temporary folder before the log configuration and the
		// Workspace are loaded.
		System.setProperty("user.home", home.getRoot().getPath());
		setDocumentsFolder(null);
		ResourceManager.iconAbsPath = "/za/co/tellalix/mlm/app/resources/icon/";
		ResourceManager.miscAbsPath = "/za/co/tellalix/mlm/app/resources/misc/";
		Workspace.debugLogConfiguration = LogConfiguration.load(Workspace.getDebugConfFileFullFileName());
		Workspace ws = Workspace.workspace = new Workspace();
		ws.accessControl = new AccessControl();
		ws.liveNetwork = new Network(true);
		ws.connectTcpAddress = new DeviceAddress(ConnectionType.TCP, ip, mcu.mcuPort);
		// Connect is a Swing dialog, so it is built and driven on the event thread. invokeAndWait
		// blocks until doConnectDisconnect returns.
		SwingUtilities.invokeAndWait(() -> {
			Connect dialog = new Connect(null, false);
			try {
				// The tab pane is a private field, so it is read by reflection.
				Field tabs = Connect.class.getDeclaredField("tpConnectionTypes");
				tabs.setAccessible(true);
				((JTabbedPane) tabs.get(dialog)).setSelectedIndex(2); // MSTP
			} catch (ReflectiveOperationException e) {
				// The Runnable cannot throw checked exceptions, so a reflection failure is
				// rethrown as an AssertionError that fails the test.
				throw new AssertionError(e);
			}
			dialog.doConnectDisconnect();
		});
		assertEquals(ConnectionType.MSTP, ws.gextCurrentOpenSection().masterControllerAddress.connectionType);
		assertEquals(new DeviceAddress(ConnectionType.TCP, ip, mcu.mcuPort), ws.connectTcpAddress);
	}
}
