package za.co.tellalix.bacs.net.mlm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.mcu.McuStandIn;
import za.co.tellalix.bacs.net.data.SdoRequest;
import za.co.tellalix.bacs.net.enums.NetworkRequestType;
import za.co.tellalix.bacs.net.message.AddrType;
import za.co.tellalix.tools.Ref;

/**
 * Update Node Firmware: NodeFirmwareUpgrader flashes a diffuser image (TI-TXT, its third line type code,
 * version, function code, bootloader version) through the MCU stand-in over UDP. Skipped as
 * McuConnectTest is.
 */
public class NodeFlashTest
{
	private McuStandIn mcu;
	private MasterController mc;
	/**
	 * start fills in its address, node type and image path. Tests change only channelsToUpdate or
	 * the file.
	 */
	private NodeFirmwareUpgrader nfu;

	@Before
	public void start() throws Exception
	{
		mcu = new McuStandIn();
		String ip = StandInConnection.start(mcu);
		// A temp file deleted on exit, since this class has no TemporaryFolder rule.
		File image = File.createTempFile("diffuser", ".txt");
		image.deleteOnExit();
		// Two address sections, at 4400 and ffe0, each opened by an @ line, with q ending the file
		// as TI-TXT does.
		Files.write(image.toPath(), ("@4400\n31 40 00 24 b0 13 5a 44 0c 43 b0 13 60 44 1c 43\n0A 04 20 03 04 00 3f 41 30 41 ff 3f 00 00 00 00\n"
				+ "@ffe0\n00 44 00 44\nq\n").getBytes());
		nfu = new NodeFirmwareUpgrader();
		nfu.deviceAddress = new DeviceAddress(ConnectionType.UDP, ip, mcu.mcuPort);
		nfu.nodeType = NodeType.NodeTypes.Diffuser;
		nfu.firmwareUpdateFile = image.getPath();
		// Built but not connected here. The flash reaches the MCU through nfu's own device
		// address.
		mc = StandInConnection.newController(mcu, ip, ConnectionType.UDP);
	}

	@After
	public void stop() throws Exception
	{
		StandInConnection.stop(mc, mcu);
	}

	@Test(timeout = 60000)
	public void aFlashEndsDoneAndTheDiffusersThenReportTheImagesVersion() throws Exception
	{
		Ref<String> result = new Ref<String>("");
		// The image must pass the check before the flash starts.
		assertTrue(nfu.isValidUpdateVersion(result));
		assertTrue(nfu.startUpdateSync(result, false));

		// The connect happens only after the flash, so the reads that follow see the flashed
		// diffusers.
		StandInConnection.connect(mc);
		StandInConnection.await(() -> mc.getAllNodesOfType(NodeType.DIFFUSER).size() > 1, 15000);
		for (Node diffuser : mc.getAllNodesOfType(NodeType.DIFFUSER))
		{
			// Each diffuser's SDO 1 is read and its revision is awaited in turn, so every diffuser
			// must report 04.20.
			diffuser.requestSdoRequest(NetworkRequestType.Read, AddrType.Single, new SdoRequest(diffuser.getSdo(1), false, true));
			StandInConnection.await(() -> "04.20".equals(diffuser.getFirmwareRevision()), 15000);
			assertEquals("04.20", diffuser.getFirmwareRevision());
		}
	}

	@Test(timeout = 60000)
	public void aFlashTheMcuRefusesEndsFailed() throws Exception
	{
		// the stand-in has no nodes on channel 2
		nfu.channelsToUpdate = new ChannelsToUpdate(new Boolean[] { false, true, false, false });
		Ref<String> result = new Ref<String>("");
		// The update must return false, and the result text must end with the failure message.
		assertFalse(nfu.startUpdateSync(result, false));
		assertTrue(result.get(), result.get().endsWith("Node firmware update failed"));
	}

	@Test(timeout = 60000)
	public void aConnectFailureReachesTheListenerAsTextAndProgress() throws Exception
	{
		// nothing answers at the stand-in's address once it stops
		mcu.stop();
		mcu = null;
		// the dialog shows LocalStatusMessage events in its text area and Progress events on its bar
		Ref<String> shown = new Ref<String>("");
		// Appends each event's type and message on its own line, so both the LocalStatusMessage
		// and the Progress event can be found in one string.
		nfu.addUpdateListener(e -> shown.set(shown.get() + e.getUpdateEventType() + ": " + e.getMsg() + "\n"));
		assertFalse(nfu.startUpdateSync(new Ref<String>(""), false));
		assertTrue(shown.get(), shown.get().contains("LocalStatusMessage: Not able to connect to '"));
		assertTrue(shown.get(), shown.get().contains("Progress: Not able to connect to '"));
	}

	/** A zipped image: the info line is line 2 of TCVER.txt, code is CODE.txt's byte line. */
	private static void zipImage(File zip, String code) throws Exception
	{
		// Each call rewrites the whole zip at the same path, so the second call replaces the bad
		// image.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
		{
			out.putNextEntry(new ZipEntry("TCVER.txt"));
			out.write("@4400\n0A 04 20 03 04 00\nq\n".getBytes());
			out.putNextEntry(new ZipEntry("CODE.txt"));
			out.write(("@4406\n" + code + "\nq\n").getBytes());
		}
	}

	@Test(timeout = 60000)
	public void aZippedImageMendedAfterAFailedCheckPassesTheNextCheck() throws Exception
	{
		File zip = File.createTempFile("diffuser", ".zip");
		zip.deleteOnExit();
		nfu.firmwareUpdateFile = zip.getPath();
		// Two spaces between the bytes of the code line make the check fail.
		zipImage(zip, "31  40");
		assertFalse(nfu.isValidUpdateVersion(new Ref<String>("")));
		// Same file and path with one space. The next check must pass, so nothing from the failed
		// check may stick.
		zipImage(zip, "31 40");
		Ref<String> result = new Ref<String>("");
		assertTrue(result.get(), nfu.isValidUpdateVersion(result));
	}
}
