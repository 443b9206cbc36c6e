/*
 * Reads an MCU's firmware version, bootloader version, serial number and MAC address. Over
 * Ethernet these come from the device's "mcu.htm" page, either through a direct HTTP read or
 * through LharWebPageParser. Over MSTP they come from a WinUsb console connection driven by
 * McuTerminalCommunicator. The Ethernet firmware read pings first and then retries the page scrape
 * while it returns an empty string. The USB reads are synchronized and reset the static done and
 * version fields, which their callbacks set later on the Swing event thread.
 * getMcuAndBootloaderVersionAsString, getMcuVersionAsString and getMcuVersionAsDouble choose the
 * path from the DeviceAddress connection type, and getMcuVersionInfo splits a version string into
 * its parts.
 */
package za.co.tellalix.bacs.net.McuUtils.Version;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import javax.swing.SwingUtilities;

import net.htmlparser.jericho.Source;

import za.co.tellalix.bacs.net.hw.WinUsb;
import za.co.tellalix.bacs.net.hw.mstp.McuTerminalCommunicator;
import za.co.tellalix.bacs.net.hw.mstp.WinUsbConsoleConnection;
import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.bacs.net.mlm.DeviceAddress;
import za.co.tellalix.tools.InterruptThread;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharNetwork;
import za.co.tellalix.tools.LharRunableWithParameter;
import za.co.tellalix.tools.LharWebPageParser;
import za.co.tellalix.tools.Ref;

public class Hardware
{
	private static LharLogger logger = new LharLogger(Hardware.class);

	/**
	 * returns null if the MCU can't be pinged or no version could be read
	 * 
	 * @param saddr
	 * @param forceUpdateEvenWithoutNetworkAccess only retries once when set
	 * @return
	 */
	public static String getMcuVersionViaEthernetAsString(String saddr)
	{
		// Uses the full retry count of four.
		return getMcuVersionViaEthernetAsString(saddr, false);
	}

	/**
	 * Returns null if the ping fails or every attempt yields an empty string; otherwise it returns
	 * the scraped version.
	 */
	public static String getMcuVersionViaEthernetAsString(String saddr, boolean forceUpdateEvenWithoutNetworkAccess)
	{
		logger.writeInfo("saddr=" + saddr);
		int pingRetry = 5;
		int pingIntervalMs = 200;
		int pingPacketSize = 32;
		// Five pings at 200 ms intervals with 32-byte packets; if none succeed, no HTTP request is
		// made.
		if (!LharNetwork.fping(saddr, pingRetry, pingIntervalMs, pingPacketSize))
		{
			logger.writeWarning("Not able to ping!!!");
			return null;
		}
		
		// Four retries allow up to five attempts in total, and the forced mode allows two, with a
		// one-second pause between attempts.
		int retryCount = 4;
		if(forceUpdateEvenWithoutNetworkAccess)
			retryCount = 1;
		
		String version = tryGetMcuVersionViaEthernetAsString(saddr);
		// Only an empty result causes a retry.
		while (retryCount > 0 && "".equals(version))
		{
			retryCount--;
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			version = tryGetMcuVersionViaEthernetAsString(saddr);
		}
		// Empty becomes null, so callers never see the empty-string marker.
		if (version != null && version.equals(""))
			version = null;
		return version;
	}
	
	
	/**
	 * returns "" if hdw not attached
	 * 
	 * @param saddr
	 * @return
	 */
	private static String tryGetMcuVersionViaEthernetAsString(String saddr)
	{
		// Starts empty, so any failure below returns "" and triggers a retry in the caller.
		String mask = "";
		String[] split = saddr.split(":");
		saddr = split[0];
		URL mcwebpage = null;
		try
		{
			mcwebpage = new URL("http://" + saddr + "/mcu.htm");
			logger.writeInfo(String.format("Getting version for '%s'", mcwebpage));
			
			URLConnection hwebpage;
			BufferedReader dis = null;
			try
			{
				hwebpage = mcwebpage.openConnection();
				// Both connect and read are capped at five seconds.
				hwebpage.setConnectTimeout(5000);
				hwebpage.setReadTimeout(5000);
	
				// Started before the blocking read, with the current thread and the connection
				// passed to it.
				new Thread(new InterruptThread(Thread.currentThread(), hwebpage)).start();	
	
				InputStream inputstream = hwebpage.getInputStream();
				dis = new BufferedReader(new InputStreamReader(inputstream));
	
				StringBuffer sbinput = new StringBuffer();
				String inputLine;
				while ((inputLine = dis.readLine()) != null)
				{
					// Lines are joined without separators, so the search below runs on one
					// continuous string.
					sbinput.append(inputLine);
				}
	
				if (sbinput.length() > 0)
				{
					int nstartDeviceIdx = sbinput.indexOf("Software Version:");
					if (nstartDeviceIdx == -1)
						logger.writeSevere("Version not found from webpage");
					else
					{
						// For "Software Version: <input value='03.05A'>", the index of "value='"
						// plus its 7 characters points at '0', and the next quote ends the value,
						// giving "03.05A".
						int nValueIdx = sbinput.indexOf("value='", nstartDeviceIdx);
						int nstart = nValueIdx + 7;
						int nend = sbinput.indexOf("'", nstart);
						mask = sbinput.substring(nstart, nend);
					}
				}
			}
			catch (IOException e1)
			{
				logger.writeWarningInSingleLine(e1);
			}
			finally
			{
				if (dis != null)
				{
					try
					{
						dis.close();
					}
					catch (IOException e2)
					{
						logger.writeWarningInSingleLine(e2);
					}
				}
			}
		}
		catch (MalformedURLException e1)
		{
			logger.writeWarningInSingleLine(e1);
		}
		logger.writeInfo(String.format("Got version for '%s'", mask));
		// a value that parses as a date is not a version
		try
		{
			// If parsing throws, the scraped text is kept as the version.
			new Date(mask);
			mask = "";
		}
		catch (Exception e)
		{
		}
		return mask;
	}

	
	/**
	 * see if the bootloader is a version where ftp is available
	 * 
	 * @return true if ftp is available for updating mcu firmware,
	 *         false if ftp not available - updating mcu firmware will fail,
	 *         null if ip is not pingable or the bootloader version is unknown
	 */
	public static Boolean checkViaEtherIfFtpAvailableOnBootloader(String ip, int retries, int interval, int packetSize)
	{
		int checkLimit = 5;
		boolean pingable = LharNetwork.fping(ip, retries, interval, packetSize);
		if(pingable == false)
			return null;
		Ref<String> refBootLoaderVersionStr = new Ref<>(null);
		Double blv = Hardware.getBootloaderVersion(ip, refBootLoaderVersionStr);
		// Starts as available, so only the rules below can turn it off.
		Boolean ftpAvailable = true;
		
		if (blv != null)
		{
			double dd = blv.doubleValue();
			int majorNumber = (int)dd;
			// Each major version below 3 is rejected, as are 3.00 and 4.00 exactly. Versions such
			// as 3.01, 4.01 and 5.0 are accepted.
			if (majorNumber < 3)
				ftpAvailable = false;
			else if (majorNumber == 3 && blv < 3.01)
				ftpAvailable = false;
			else if (majorNumber == 4 && blv < 4.01)
				ftpAvailable = false;
		}
		else if (blv == null)
			ftpAvailable = null;
		
		logger.writeInfo(ftpAvailable);
		return ftpAvailable;
	}
	
	/**
	 * Returns the bootloader version as a number and stores its raw text in the ref; both stay
	 * null if the page lookup gives nothing.
	 */
	public static Double getBootloaderVersion(String ip, Ref<String> refBootloaderVersionStr)
	{
		String url = "http://" + ip + "/mcu.htm";
		Ref<byte[]> refPageAsBytes = new Ref<>(null);
		Ref<Source> refSource = new Ref<>(null);

		// The value is looked up on mcu.htm through the "Bootloader Version:" label.
		String version = LharWebPageParser.getAttributesValueViaContainerElementContent(ip, "mcu.htm", "P", "Bootloader Version:", "name", "r", "value", refPageAsBytes, refSource);
		Double dVersion = null;
		if (version != null)
		{
			refBootloaderVersionStr.set(version);
			// Non-numeric text throws NumberFormatException out of this method; the raw string has
			// already been stored.
			dVersion = Double.parseDouble(version);
		}
		return dVersion;
	}
	
	public static String getMcuSerial(String ip, Ref<Source> refSource, Ref<byte[]> refPageAsBytes)
	{
		String url  = "http://" + ip + "/mcu.htm";
		// Uses the same page lookup as the bootloader version, with the "Serial number:" label.
		String serial = LharWebPageParser.getAttributesValueViaContainerElementContent(ip, "mcu.htm", "P", "Serial number:", "name", "r", "value", refPageAsBytes, refSource);
		return serial;
	}
	
	public static String getMcuMac(String ip, Ref<Source> refSource, Ref<byte[]> refPageAsBytes)
	{
		String url = "http://" + ip + "/mcu.htm";
		// The same lookup with the "MAC address:" label; the result is the MAC despite the local
		// variable's name.
		String serial = LharWebPageParser.getAttributesValueViaContainerElementContent(ip, "mcu.htm", "P", "MAC address:", "name", "r", "value", refPageAsBytes, refSource);
		return serial;
	}
	
	public static String buildCryptKey(String mcuIp, Ref<Source> refSource, Ref<byte[]> refPageAsBytes)
	{
		// Both lookups receive the same page and source refs.
		String serial = getMcuSerial(mcuIp, refSource, refPageAsBytes);
		String mac = getMcuMac(mcuIp, refSource, refPageAsBytes);
		String cryptKey = buildCryptKey(serial, mac); 
		return cryptKey;
	}
	
	private static String buildCryptKey(String serial, String mac)
	{
		// Joins the parts, so serial "S1" and MAC "M1" give "KS1=M1"; a null part appears as the
		// text "null".
		String cryptKey = "K" + serial + "=" + mac;
		return cryptKey;
	}

	/**
	 * Drops the last character before parsing, so "03.05A" gives 3.05. Unparsable text gives null
	 * after a stack trace.
	 */
	public static Double mcuStringVersionToDouble(String version)
	{
		if(version != null)
		{
			version = version.substring(0, version.length() - 1);
			Double dVersion = null;
			try
			{
				dVersion = Double.parseDouble(version);
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
			return dVersion;
		}
		return null;
	}

	/**
	 * Both fields are reset at the start of each USB read and set by the callbacks; the values the
	 * methods return do not come from them.
	 */
	static boolean done = false;
	static String version = null;
	/**
	 * Opens a fresh console connection and returns what readInfoFromMcuAppConfig gives for
	 * "Software version".
	 */
	private synchronized static String getMcuVersionViaUsbMstpAsString()
	{
		WinUsbConsoleConnection cc = new WinUsbConsoleConnection(null);
		McuTerminalCommunicator mtc = new McuTerminalCommunicator(cc);
		cc.openConnection();
		
		done = false;
		version = null;
		LharRunableWithParameter rwp = new LharRunableWithParameter()
		{
			
			@Override
			public void run(Object... values)
			{
				// invokeLater runs the field writes on the Swing event thread, so they may happen
				// after this method has returned.
				SwingUtilities.invokeLater(() ->
				{
					done = true;
					version = (String) values[0];
				});
			}
		};
		String version1 = mtc.readInfoFromMcuAppConfig("Software version", "version ", 6, rwp, true);
		return version1;
	}
	
	/**
	 * Asks the running application first, and asks the bootloader only if that gives null or "??".
	 */
	private synchronized static String getMcuBootloaderVersionViaUsbMstpAsString()
	{
		String bootloaderVersion;

		bootloaderVersion = getMcuBootloaderVersionViaUsbMstpAsStringWhenInApp();
		if (bootloaderVersion != null && !bootloaderVersion.equals("??"))
			return bootloaderVersion;

		// when in app, bootloader gives ?? but when in bootloader it givers correct value
		bootloaderVersion = getMcuBootloaderVersionViaUsbMstpAsStringWhenInBootloader();
		// A "??" from the bootloader is reported as null, so callers never receive "??" from this
		// method.
		if (bootloaderVersion != null && bootloaderVersion.equals("??"))
			bootloaderVersion = null;

		return bootloaderVersion;
	}
	
	private synchronized static String getMcuBootloaderVersionViaUsbMstpAsStringWhenInApp()
	{
		WinUsbConsoleConnection cc = new WinUsbConsoleConnection(null);
		McuTerminalCommunicator mtc = new McuTerminalCommunicator(cc);
		cc.openConnection();
		
		done = false;
		version = null;
		LharRunableWithParameter rwp = new LharRunableWithParameter()
		{
			
			@Override
			public void run(Object... values)
			{
				SwingUtilities.invokeLater(() ->
				{
					done = true;
					version = (String) values[0];
				});
			}
		};
		// The same request pattern as the software-version read, but for "Bootloader version".
		String version1 = mtc.readInfoFromMcuAppConfig("Bootloader version", "version ", 7, rwp, true);
		return version1;
	}
	
	private synchronized static String getMcuBootloaderVersionViaUsbMstpAsStringWhenInBootloader()
	{
		WinUsbConsoleConnection cc = new WinUsbConsoleConnection(null);
		McuTerminalCommunicator mtc = new McuTerminalCommunicator(cc);
		cc.openConnection();
		
		done = false;
		version = null;
		LharRunableWithParameter rwp = new LharRunableWithParameter()
		{
			
			@Override
			public void run(Object... values)
			{
				SwingUtilities.invokeLater(() ->
				{
					done = true;
					version = (String) values[0];
				});
			}
		};
		// Asks the bootloader side through readInfoFromBootloaderAppConfig instead of the
		// application side.
		String version1 = mtc.readInfoFromBootloaderAppConfig("Bootloader version", "version ", 7, rwp, true);
		return version1;
	}
	
	public static void getMcuVersionInfo(String strVersion, Ref<Integer> refMajorNumber, Ref<Double> refDoubleVersion, Ref<String> refMcuHwrType)
	{
		Ref<Boolean> refIsBootloaderVersion = new Ref<>(false);
		// The bootloader flag is discarded.
		getMcuVersionInfo(strVersion, refMajorNumber, refDoubleVersion, refMcuHwrType, refIsBootloaderVersion);
	}

	/**
	 * For example, "03.05A" gives major 3, version 3.05 and type "A", and so does "3.05A": the major
	 * number is the digits before the point. If the last character is a digit, as in "03.051", it is
	 * treated as a bootloader version. A "??" prefix is only logged, and every output is left unset.
	 */
	public static void getMcuVersionInfo(String strVersion, Ref<Integer> refMajorNumber, Ref<Double> refDoubleVersion, Ref<String> refMcuHwrType, Ref<Boolean>refIsBootloaderVersion)
	{
		if (strVersion == null || strVersion.equals(""))
			logger.writeWarning("No version");
		else
		{
			// A string shorter than two characters throws StringIndexOutOfBoundsException. A
			// prefix that is neither "??" nor numeric throws NumberFormatException from this
			// method.
			String strMajorVersion = strVersion.substring(0, 2).replace(".", "");
			if(!strMajorVersion.equals("??"))
			{
				Integer majorVersion = Integer.parseInt(strMajorVersion);
				String strVerionNumber = strVersion.substring(0, strVersion.length() - 1);
				String strVersionType = strVersion.substring(strVersion.length() - 1, strVersion.length());
				Double version = Double.parseDouble(strVerionNumber);
				// All three outputs are set before the bootloader check, so they are filled in for
				// both application and bootloader versions.
				refMajorNumber.set(majorVersion);
				refDoubleVersion.set(version);
				refMcuHwrType.set(strVersionType);
	
				// true if bootloader
				try
				{
					if (strVersionType != null)
					{
						int blv = Integer.parseInt(strVersionType);
						refIsBootloaderVersion.set(true);
						logger.writeWarning("Mcu is in Bootloader");
					}
				}
				catch (Exception e)
				{
	
				}
			}
			else
			{
				logger.writeSevere("MCU returned ?? trying to read version.  May be in bootloader.  Why? Read version=" + strVersion);
			}
		}
	}

	/**
	 * @param deviceAddress is connected
	 * @param bootloaderVersion
	 * @return null if hdw is not attached
	 */
	public static String getMcuAndBootloaderVersionAsString(DeviceAddress deviceAddress, Ref<String> bootloaderVersion)
	{
		logger.writeInfo("DeviceAddress=" + deviceAddress.getFullAddress());
		String strVersion = null;
		if (deviceAddress.isEthernetConnection())
		{
			strVersion = getMcuVersionViaEthernetAsString(deviceAddress.getAddress(), false);
			Ref<String> refBootLoaderVersionStr = new Ref<>(null);
			// Only the raw bootloader string is kept; the parsed number is ignored.
			getBootloaderVersion(deviceAddress.getAddress(), refBootLoaderVersionStr);
			bootloaderVersion.set(refBootLoaderVersionStr.get());
		}
		else if (deviceAddress.connectionType == ConnectionType.MSTP)
		{
			boolean hdwIsAttached = WinUsb.openMstp(); // checkIfHdwIsAttached
			if (hdwIsAttached)
			{
				strVersion = getMcuVersionViaUsbMstpAsString();
				String str = getMcuBootloaderVersionViaUsbMstpAsString();
				bootloaderVersion.set(str);
			}
		}
		
		return strVersion;
	}
	
	/**
	 * The firmware version alone: over Ethernet from the web page, over MSTP from the USB console.
	 */
	public static String getMcuVersionAsString(DeviceAddress deviceAddress)
	{
		// Unlike the combined read, no bootloader version is requested on either path.
		if (deviceAddress.isEthernetConnection())
			return getMcuVersionViaEthernetAsString(deviceAddress.getAddress());
		else if (deviceAddress.connectionType == ConnectionType.MSTP && WinUsb.openMstp())
			return getMcuVersionViaUsbMstpAsString();
		return null;
	}

	/**
	 * @param deviceAddress is connected
	 * @return null if hdw is not attached
	 */
	public static Double getMcuVersionAsDouble(DeviceAddress deviceAddress)
	{
		logger.writeInfo("DeviceAddress=" + deviceAddress.getFullAddress());
		Ref<String> bootloaderVersion = new Ref<>(null);
		String strVersion = getMcuAndBootloaderVersionAsString(deviceAddress, bootloaderVersion);
		Double version = null;
		if (strVersion != null)
			version = mcuStringVersionToDouble(strVersion);
		return version;
	}

}
