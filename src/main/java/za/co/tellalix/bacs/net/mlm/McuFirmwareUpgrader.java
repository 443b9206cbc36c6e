package za.co.tellalix.bacs.net.mlm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;

import za.co.tellalix.bacs.net.McuUtils.Version.FirmwareUpdateZipFile;
import za.co.tellalix.bacs.net.McuUtils.Version.Hardware;
import za.co.tellalix.bacs.net.hw.mstp.McuTerminalCommunicator;
import za.co.tellalix.bacs.net.hw.mstp.MstpMcuTerminalCommunicator;
import za.co.tellalix.bacs.net.hw.mstp.WinUsbConsoleConnection;
import za.co.tellalix.mlm.app.dialogs.mcu_flash.TFTPServer;
import za.co.tellalix.tools.LharFtpUploader;
import za.co.tellalix.tools.LharHttpDownloader;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharZipDirectory;
import za.co.tellalix.tools.ProgressViewer;
import za.co.tellalix.tools.Ref;

/**
 * Updates the firmware of one MCU from a '.mcu' update file: a zip holding a '.version' entry, the
 * web pages under ftp/ and the firmware files. An Ethernet MCU whose bootloader has FTP gets the
 * files by FTP, an older one fetches them from this PC's TFTP server, and an MSTP MCU gets them
 * over the USB console. A USB interface box can't be updated.
 */
public class McuFirmwareUpgrader extends FirmwareUpgrader
{
	private static LharLogger logger = new LharLogger(McuFirmwareUpgrader.class);
	private static final String FTP_FOLDER = "ftp";
	private static final int TFTP_PORT = 69;
	private static final int TFTP_MAX_WAIT_SECONDS = 180;

	public void setDeviceAddress(DeviceAddress deviceAddress)
	{
		this.deviceAddress = deviceAddress;
	}

	public void setMcuFirmwareUpdateFile(String ffnMcuFirmwareUpdateFile)
	{
		synchronized (LockffnMcuFirmwareUpdateFile)
		{
			firmwareUpdateFile = ffnMcuFirmwareUpdateFile;
		}
	}

	private String getMcuFirmwareUpdateFile()
	{
		synchronized (LockffnMcuFirmwareUpdateFile)
		{
			return firmwareUpdateFile;
		}
	}

	public String toMcuAndFileString()
	{
		return String.format("MCU '%s', file '%s'", deviceAddress != null ? deviceAddress.getFullAddress() : "", getMcuFirmwareUpdateFile());
	}

	/**
	 * @return the MCU's firmware version or null; the bootloader version goes to refBootloaderVersion
	 */
	public String getMcuVersion(Ref<String> refBootloaderVersion)
	{
		return Hardware.getMcuAndBootloaderVersionAsString(deviceAddress, refBootloaderVersion);
	}

	/**
	 * True when the file's version fits the MCU: same hardware type and major number, and over MSTP
	 * an MCU above 6.07 takes no file below 6.08. The message then holds the file's version, else
	 * the reason. Null when an Ethernet MCU's version can't be read (possibly a poor connection).
	 */
	@Override
	public Boolean isValidUpdateVersion(Ref<String> refStrUpdateResultMsg)
	{
		if (deviceAddress.connectionType == ConnectionType.USB)
		{
			refStrUpdateResultMsg.set("MCU can not be updated via USB interface box.");
			return false;
		}
		Ref<String> refError = new Ref<>(null);
		String diskVersion = FirmwareUpdateZipFile.getMcuVersionFromZipAsString(getMcuFirmwareUpdateFile(), refError);
		Ref<Integer> refDiskMajorNumber = new Ref<>(null);
		Ref<Double> refDiskDoubleVersion = new Ref<>(null);
		Ref<String> refDiskHwrType = new Ref<>(null);
		Hardware.getMcuVersionInfo(diskVersion, refDiskMajorNumber, refDiskDoubleVersion, refDiskHwrType);
		if (refDiskMajorNumber.get() == null)
		{
			refStrUpdateResultMsg.set(refError.get() != null ? refError.get() : String.format("No version found in '%s'.", getMcuFirmwareUpdateFile()));
			return false;
		}

		String mcuVersion = Hardware.getMcuVersionAsString(deviceAddress);
		Ref<Integer> refMcuMajorNumber = new Ref<>(null);
		Ref<Double> refMcuDoubleVersion = new Ref<>(null);
		Ref<String> refMcuHwrType = new Ref<>(null);
		Hardware.getMcuVersionInfo(mcuVersion, refMcuMajorNumber, refMcuDoubleVersion, refMcuHwrType);
		if (refMcuMajorNumber.get() == null)
		{
			refStrUpdateResultMsg.set("Not able to locate MCU version.");
			return deviceAddress.isEthernetConnection() ? null : false;
		}
		if (!refDiskHwrType.get().equals(refMcuHwrType.get()))
		{
			refStrUpdateResultMsg.set(String.format("Please select a '%s' firmware file.\r\nPlease select a different file.", refMcuHwrType.get()));
			return false;
		}
		if (deviceAddress.connectionType == ConnectionType.MSTP && refMcuDoubleVersion.get() > 6.07 && refDiskDoubleVersion.get() < 6.08)
		{
			refStrUpdateResultMsg.set("Version '6.07' and lower does not support MSTP.\r\nPlease select a newer file.");
			return false;
		}
		if (!refMcuMajorNumber.get().equals(refDiskMajorNumber.get()))
		{
			refStrUpdateResultMsg.set(String.format("Version '%s' hardware not compatible with firmware version '%s'.\r\nPlease select a different file.", refMcuMajorNumber.get(), refDiskMajorNumber.get()));
			return false;
		}
		refStrUpdateResultMsg.set(String.format(Locale.ROOT, "%.2f%s", refDiskDoubleVersion.get(), refDiskHwrType.get()));
		return true;
	}

	/**
	 * Sends the update file to the MCU and waits until it has restarted.
	 * 
	 * @param forceUpdateEvenWithoutNetworkAccess go on by FTP when the bootloader can't be asked
	 */
	@Override
	public boolean startUpdateSync(Ref<String> refStrUpdateResultMsg, boolean forceUpdateEvenWithoutNetworkAccess)
	{
		String zipFfn = getMcuFirmwareUpdateFile();
		logger.writeWarning(toMcuAndFileString());
		boolean success = false;
		try
		{
			if (deviceAddress.connectionType == ConnectionType.MSTP)
			{
				success = updateViaMstp(zipFfn);
			}
			else if (deviceAddress.isEthernetConnection())
			{
				String ip = deviceAddress.getAddress();
				Boolean ftpAvailable = Hardware.checkViaEtherIfFtpAvailableOnBootloader(ip, 5, 200, 32);
				if (ftpAvailable == null && !forceUpdateEvenWithoutNetworkAccess)
				{
					appendToRefStr(refStrUpdateResultMsg, String.format("Not able to reach MCU '%s'.", ip));
					return false;
				}
				success = (ftpAvailable == null || ftpAvailable) ? updateViaFtp(zipFfn, ip) : updateViaTftp(zipFfn, ip);
			}
			else
			{
				appendToRefStr(refStrUpdateResultMsg, "MCU can not be updated via USB interface box.");
				return false;
			}
		}
		catch (Exception e)
		{
			logger.writeSevere("", e);
			success = false;
		}

		String version = null;
		if (success)
		{
			fireProgressUpdateEvent(95, "Reading Mcu version");
			version = Hardware.getMcuVersionAsString(deviceAddress);
			// the update took only when the MCU now reports the update file's version
			success = version != null && version.equals(FirmwareUpdateZipFile.getMcuVersionFromZipAsString(zipFfn));
		}
		if (success)
		{
			String msg = String.format("Successfully updated MCU '%s', version %s", deviceAddress.getFullAddress(), version);
			fireLocalStatusUpdateEvent(msg + "\r\n");
			fireProgressUpdateEvent(100, "Done");
			appendToRefStr(refStrUpdateResultMsg, msg);
		}
		else
		{
			String msg = String.format("Not able to update MCU '%s'", deviceAddress.getFullAddress()) + (version != null ? ", it reports version " + version : "");
			fireLocalStatusUpdateEvent(msg + "\r\n");
			fireProgressUpdateEvent(0, msg);
			fireStatusUpdateEvent(UpdateEventSource.UpdateEvent.UpdateEventSubType.Error, msg);
			appendToRefStr(refStrUpdateResultMsg, msg);
		}
		return success;
	}

	/**
	 * Web pages by FTP, then the MCU is told to update and restarts into its bootloader, which takes
	 * the firmware files by FTP.
	 */
	private boolean updateViaFtp(String zipFfn, String ip) throws Exception
	{
		LharZipDirectory zd = new LharZipDirectory(zipFfn);
		try
		{
			fireProgressUpdateEvent(10, "Uploading web page files");
			for (Path path : zd.getFilesInPath(FTP_FOLDER + "/"))
			{
				String name = path.toString();
				if (!LharFtpUploader.uploadFileFromInputStream(zd.getFilesInputStream(FTP_FOLDER + "/" + name), name, ip))
					return false;
				fireLocalStatusUpdateEvent("Uploaded web page file " + name + "\r\n");
			}
			requestUpdate(ip, "A=U&r=TFTPfwUpdate");
			waitFor(25, 40, 25);
			fireProgressUpdateEvent(65, "Uploading firmware file");
			for (Path path : zd.getFilesInPath("/"))
			{
				String name = path.toString();
				if (isNotFirmwareFile(name))
					continue;
				if (!LharFtpUploader.uploadFileFromInputStream(zd.getFilesInputStream(name), name, ip))
					return false;
				fireLocalStatusUpdateEvent("Uploaded firmware file " + name + "\r\n");
			}
			waitFor(10, 75, 10);
			return true;
		}
		finally
		{
			zd.close();
		}
	}

	/**
	 * Bootloaders without FTP: this PC serves the extracted files over TFTP and the MCU is told the
	 * PC's address to fetch them from.
	 */
	private boolean updateViaTftp(String zipFfn, String ip) throws Exception
	{
		File tempDir = Files.createTempDirectory("mcuUpdate").toFile();
		TFTPServer tftpServer = null;
		try
		{
			fireProgressUpdateEvent(10, "Extracting files");
			extract(zipFfn, tempDir);
			LharFtpUploader.uploadFoldersContents(new File(tempDir, FTP_FOLDER).getAbsolutePath(), ip);
			PrintStream log = new PrintStream(OutputStream.nullOutputStream());
			tftpServer = new TFTPServer(tempDir, tempDir, TFTP_PORT, TFTPServer.ServerMode.GET_ONLY, log, log);
			tftpServer.setSocketTimeout(2000);
			final boolean[] done = new boolean[1];
			tftpServer.addTftpTransferEvnetListner(e -> {
				if (e.isLast)
					done[0] = true;
			});
			String pcIp;
			try (DatagramSocket socket = new DatagramSocket())
			{
				// the local address of the interface that routes to the MCU
				socket.connect(new InetSocketAddress(ip, TFTP_PORT));
				pcIp = socket.getLocalAddress().getHostAddress();
			}
			requestUpdate(ip, "Ib=" + pcIp + "&A=u&r=TFTPfwUpdate");
			fireProgressUpdateEvent(50, "MCU fetching firmware from " + pcIp, true);
			for (int i = 0; i < TFTP_MAX_WAIT_SECONDS && !done[0]; i++)
				Thread.sleep(1000);
			fireProgressUpdateEvent(75, null, false);
			if (done[0])
				waitFor(10, 75, 10);
			return done[0];
		}
		finally
		{
			if (tftpServer != null)
				tftpServer.shutdown();
			FileUtils.deleteQuietly(tempDir);
		}
	}

	/**
	 * The MCU is restarted into its bootloader over the USB console, which then takes each firmware
	 * file.
	 */
	private boolean updateViaMstp(String zipFfn) throws Exception
	{
		WinUsbConsoleConnection cc = new WinUsbConsoleConnection(null);
		if (!cc.openConnection())
			return false;
		try
		{
			new McuTerminalCommunicator(cc).restartIntoBootloader();
		}
		finally
		{
			cc.closeConnection();
		}
		waitFor(10, 20, 50);
		LharZipDirectory zd = new LharZipDirectory(zipFfn);
		try
		{
			for (Path path : zd.getFilesInPath("/"))
			{
				String name = path.toString();
				if (isNotFirmwareFile(name))
					continue;
				cc = new WinUsbConsoleConnection(null);
				cc.openConnection();
				try
				{
					fireProgressUpdateEvent(70, "Uploading firmware file " + name);
					if (!new MstpMcuTerminalCommunicator(cc).initiateFlashFileSending(zd.getFilesInputStream(name), new ProgressViewer()
					{
						@Override
						public void setProgress(int progressCount)
						{
							fireProgressUpdateEvent(70 + progressCount / 10, null);
						}
					}))
						return false;
				}
				finally
				{
					cc.closeConnection();
				}
				fireLocalStatusUpdateEvent("Uploaded firmware file " + name + "\r\n");
			}
		}
		finally
		{
			zd.close();
		}
		waitFor(10, 80, 10);
		return true;
	}

	private static boolean isNotFirmwareFile(String name)
	{
		return name.endsWith(".version") || name.equals(FTP_FOLDER) || name.startsWith(FTP_FOLDER + "/");
	}

	private void requestUpdate(String ip, String query)
	{
		fireLocalStatusUpdateEvent("http://" + ip + "/mcu.htm?" + query + "\r\n");
		LharHttpDownloader.readFile(ip, "mcu.htm?" + query, new Ref<Boolean>(false));
	}

	/**
	 * Waits while the MCU restarts; the progress goes from start by percSteps over the seconds.
	 */
	private void waitFor(int secondsToWait, int progressStart, int percSteps) throws InterruptedException
	{
		for (int secondsLeft = secondsToWait; secondsLeft > 0; secondsLeft--)
		{
			fireProgressUpdateEvent(progressStart + (secondsToWait - secondsLeft) * percSteps / secondsToWait, String.format("rebooting, %d seconds left", secondsLeft));
			Thread.sleep(1000);
		}
	}

	/**
	 * Extracts the update file into the root of the given drive (the MCU's SD card).
	 */
	public boolean copy(String drive)
	{
		try
		{
			extract(getMcuFirmwareUpdateFile(), new File(drive));
			fireLocalStatusUpdateEvent(String.format("Copied '%s' to '%s'\r\n", getMcuFirmwareUpdateFile(), drive));
			return true;
		}
		catch (IOException e)
		{
			logger.writeSevere("", e);
			fireLocalStatusUpdateEvent(String.format("Not able to copy '%s' to '%s'\r\n", getMcuFirmwareUpdateFile(), drive));
			return false;
		}
	}

	private static void extract(String zipFfn, File folder) throws IOException
	{
		Path base = folder.getCanonicalFile().toPath();
		try (ZipFile zip = new ZipFile(zipFfn))
		{
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements())
			{
				ZipEntry entry = entries.nextElement();
				File out = new File(folder, entry.getName());
				if (!out.getCanonicalFile().toPath().startsWith(base))
					throw new IOException("Zip entry outside of extraction folder: " + entry.getName());
				if (entry.isDirectory())
				{
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out))
				{
					in.transferTo(os);
				}
			}
		}
	}
}
