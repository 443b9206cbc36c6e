package stubs.mcu;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPClient;

import za.co.tellalix.tools.LharLogger;

/**
 * The MCU stand-in's bootloader, which takes a firmware update as McuFirmwareUpgrader gives it:
 * - mcu.htm?A=U&amp;r=TFTPfwUpdate: the MCU restarts into its bootloader, which takes the firmware file
 *   (FIRMWARE_FILE) uploaded over FTP next (McuFtp hands it on);
 * - mcu.htm?Ib=&lt;pc-ip&gt;&amp;A=u&amp;r=TFTPfwUpdate (a bootloader without FTP): it fetches the firmware
 *   file from the PC's TFTP server (UDP 69) with commons-net's TFTPClient.
 * The firmware image names its version ("06.22A": two digits, a point, two digits, the hardware type
 * letter); once flashed, the MCU restarts and reports that version on its pages. An image without
 * one leaves the version as it was.
 */
class McuBootloader
{
	private static LharLogger logger = new LharLogger(McuBootloader.class);

	static final String FIRMWARE_FILE = "mcu.bin";
	static final int TFTP_PORT = 69;
	private static final Pattern VERSION = Pattern.compile("\\d\\d\\.\\d\\d[A-Z]");

	private final McuStandIn mcu;
	private final InetAddress address;
	private volatile boolean waitingForFtp;

	McuBootloader(McuStandIn mcu, InetAddress address)
	{
		this.mcu = mcu;
		this.address = address;
	}

	/** An update request's query, as page() gets it. */
	void request(String query)
	{
		Matcher pcIp = Pattern.compile("(?:^|&)Ib=([^&]+)").matcher(query);
		mcu.resetUntilMs = System.currentTimeMillis() + McuStandIn.RESET_TIME_MS;
		if (pcIp.find())
			McuStandIn.thread(() -> fetch(pcIp.group(1)));
		else
		{
			logger.writeInfo("bootloader: waiting for " + FIRMWARE_FILE + " over FTP");
			waitingForFtp = true;
		}
	}

	/** A file uploaded over FTP: in the bootloader, the firmware file is flashed. */
	void uploaded(Path file)
	{
		if (!waitingForFtp || !file.getFileName().toString().equals(FIRMWARE_FILE))
			return;
		waitingForFtp = false;
		try
		{
			flash(Files.readAllBytes(file));
		}
		catch (IOException e)
		{
			logger.writeWarning("bootloader: " + e.getMessage());
		}
	}

	private void fetch(String pcIp)
	{
		TFTPClient tftp = new TFTPClient();
		try
		{
			tftp.open(0, address);
			ByteArrayOutputStream image = new ByteArrayOutputStream();
			logger.writeInfo("bootloader: fetching " + FIRMWARE_FILE + " from " + pcIp + " over TFTP");
			tftp.receiveFile(FIRMWARE_FILE, TFTP.BINARY_MODE, image, InetAddress.getByName(pcIp), TFTP_PORT);
			flash(image.toByteArray());
		}
		catch (IOException e)
		{
			logger.writeWarning("bootloader: TFTP from " + pcIp + ": " + e.getMessage());
		}
		finally
		{
			tftp.close();
		}
	}

	private void flash(byte[] image)
	{
		Matcher version = VERSION.matcher(new String(image, StandardCharsets.ISO_8859_1));
		if (version.find())
			mcu.SOFTWARE_VERSION = version.group();
		logger.writeInfo("bootloader: flashed " + image.length + " bytes, version " + mcu.SOFTWARE_VERSION);
		mcu.resetUntilMs = System.currentTimeMillis() + McuStandIn.RESET_TIME_MS;
	}
}
