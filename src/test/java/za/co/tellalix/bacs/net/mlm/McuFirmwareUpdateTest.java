/*
 * Runs McuFirmwareUpgrader against a McuStandIn set to bootloader 4.00 at a UDP address, with
 * update files built per test as zips in a temporary folder. updateFile writes a version text
 * naming one version, a web page under ftp/, and a firmware image that carries a second version
 * string, so the two can agree or differ. update runs the upgrader synchronously and returns its
 * result, with its message written into the Ref. The last two tests call only
 * isValidUpdateVersion.
 */
package za.co.tellalix.bacs.net.mlm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.mcu.McuStandIn;
import za.co.tellalix.bacs.net.McuUtils.Version.Hardware;
import za.co.tellalix.tools.Ref;

/**
 * Update MCU Firmware against the MCU stand-in with a bootloader without FTP (4.00): the update file's web
 * pages go by FTP, the MCU fetches the firmware file from the program's TFTP server (UDP 69) and then
 * reports the version the firmware file names. The update succeeds only when that is the update
 * file's version. Skipped as McuConnectTest is.
 */
public class McuFirmwareUpdateTest
{
	/**
	 * JUnit removes this folder after each test, and the update files go with it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private McuStandIn mcu;
	private DeviceAddress address;

	@Before
	public void startMcu() throws Exception
	{
		mcu = new McuStandIn();
		mcu.option("bootloader=4.00");
		String ip = StandInConnection.start(mcu);
		address = new DeviceAddress(ConnectionType.UDP, ip, mcu.mcuPort);
	}

	@After
	public void stop() throws Exception
	{
		mcu.stop();
	}

	/** An update file: its .version entry names fileVersion, its firmware image imageVersion. */
	private String updateFile(String fileVersion, String imageVersion) throws Exception
	{
		// The name carries the file version, so 06.22A gives BW2011-V06.22A.mcu.
		File file = folder.newFile("BW2011-V" + fileVersion + ".mcu");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file)))
		{
			zip.putNextEntry(new ZipEntry("mcu.version"));
			// A Revision line, then the version after a bracketed index, with CRLF line ends.
			zip.write(("Revision\r\n[     0]  " + fileVersion + "\r\n").getBytes(StandardCharsets.US_ASCII));
			zip.putNextEntry(new ZipEntry("ftp/0Menu.htm"));
			zip.write("<html><body>menu</body></html>".getBytes(StandardCharsets.US_ASCII));
			zip.putNextEntry(new ZipEntry("mcu.bin"));
			// A 3000-byte zero image with the version text copied in at offset 1000. "MCU firmware
			// 06.22A" is 19 bytes, so it fills bytes 1000 to 1018.
			byte[] image = new byte[3000];
			byte[] version = ("MCU firmware " + imageVersion).getBytes(StandardCharsets.US_ASCII);
			System.arraycopy(version, 0, image, 1000, version.length);
			zip.write(image);
		}
		return file.getAbsolutePath();
	}

	private boolean update(String file, Ref<String> message)
	{
		McuFirmwareUpgrader upgrader = new McuFirmwareUpgrader();
		upgrader.setDeviceAddress(address);
		upgrader.setMcuFirmwareUpdateFile(file);
		return upgrader.startUpdateSync(message, false);
	}

	@Test
	public void anOlderBootloaderFetchesTheFirmwareOverTftpAndReportsItsVersion() throws Exception
	{
		Ref<String> message = new Ref<String>("");
		assertTrue(message.get(), update(updateFile("06.22A", "06.22A"), message));
		assertTrue(message.get(), message.get().contains("Successfully updated"));
		assertEquals("06.22A", Hardware.getMcuVersionAsString(address));
	}

	@Test
	public void anUpdateFailsWhenTheMcuThenReportsAnotherVersionThanTheFile() throws Exception
	{
		Ref<String> message = new Ref<String>("");
		// The file names 06.23A but the image carries 06.22A, so the version reported after the
		// flash differs from the file's and the update returns false.
		assertFalse(message.get(), update(updateFile("06.23A", "06.22A"), message));
		assertTrue(message.get(), message.get().contains("Not able to update MCU"));
	}

	@Test
	public void anUpdateFileWhoseVersionHasASingleDigitMajorNumberFitsTheMcu() throws Exception
	{
		McuFirmwareUpgrader upgrader = new McuFirmwareUpgrader();
		upgrader.setDeviceAddress(address);
		// A file version of 6.22A against an image of 06.22A. The check passes and puts the file's
		// version, as written, into the message.
		upgrader.setMcuFirmwareUpdateFile(updateFile("6.22A", "06.22A"));
		Ref<String> message = new Ref<String>("");
		assertTrue(message.get(), upgrader.isValidUpdateVersion(message));
		assertEquals("6.22A", message.get());
	}

	@Test
	public void aDamagedUpdateFileInAFolderWithASpaceIsRefusedWithItsName() throws Exception
	{
		// A folder whose name has a space, holding a file that is not a zip. The refusal message
		// must end with a colon and the file's full path.
		File file = new File(folder.newFolder("my firmware"), "BW2011-V06.22A.mcu");
		Files.write(file.toPath(), "not a zip".getBytes(StandardCharsets.US_ASCII));
		McuFirmwareUpgrader upgrader = new McuFirmwareUpgrader();
		upgrader.setDeviceAddress(address);
		upgrader.setMcuFirmwareUpdateFile(file.getAbsolutePath());
		Ref<String> message = new Ref<String>("");
		assertFalse(upgrader.isValidUpdateVersion(message));
		assertTrue(message.get(), message.get().endsWith(": " + file.getAbsolutePath()));
	}
}
