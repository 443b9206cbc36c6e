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

import za.co.tellalix.bacs.net.hw.mstp.McuTerminalCommunicator;
import za.co.tellalix.bacs.net.hw.mstp.WinUsbConsoleConnection;
import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.bacs.net.mlm.DeviceAddress;
import za.co.tellalix.tools.InterruptThread;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharNetwork;
import za.co.tellalix.tools.LharRunableWithParameter;
import za.co.tellalix.tools.LharWebPageReader;
import za.co.tellalix.tools.r;

public class Hardware
	{
	
	private static LharLogger logger = new LharLogger(Hardware.class);
	
	//////////////////////////////////////////////////////////////////////////////
	// get the version of the firmware running on the mcu
	////////////////////////////////////////////////////////////////////////////
	// the get mcu version via ether is called
	// it has a limit how
	// long it can take and will always return at some stage
	public static String getMcuVersionViaEthernetAsString(String saddr)
	   {
		String version= "";
		int retryCount=4;
		
		version = tryGetMcuVersionViaEthernetAsString(saddr);
		
		// Retries while the attempt returns the "" literal used for no answer. That is 4 retries
		// one second apart, so 5 attempts in all.
		while(retryCount>0 && version=="")
			{
			retryCount--;
			try
				{//allow time for mcu to finish booting
				Thread.sleep(1000);
				}
			catch(InterruptedException e)
				{
				e.printStackTrace();
				}
			version=tryGetMcuVersionViaEthernetAsString(saddr);
			}
		
		// Empty is mapped to null so callers see a single "no version" value.
		if(version!=null&&version.equals("")){version=null;}
		return version;
	   }
	
	private static String tryGetMcuVersionViaEthernetAsString(String saddr)
		{
		String mask="";
		
		int pingRetry=5;
		int pingIntervalMs=200;
		int pingPacketSize=1000;
	  
		// 5 pings of 1000 bytes, 200 ms apart. An unreachable mcu gives "" without any HTTP
		// request.
		boolean pingable = LharNetwork.fping(saddr, pingRetry, pingIntervalMs, pingPacketSize);
		if(!pingable){return mask;}
		  
		// Anything after the first colon, such as a port, is dropped before building the URL.
		String[] split=saddr.split(":");
		saddr=split[0];
	  
		URL mcwebpage=null;
		try
		 	{
			mcwebpage = new URL("http://" + saddr + "/mcu.htm");
			logger.writeInfo(String.format("Getting version for '%s'", mcwebpage));
		  	try
		  		{
		  		URLConnection hwebpage = mcwebpage.openConnection();
		  		// Both connect and read are limited to 5 s.
		  		hwebpage.setConnectTimeout(5000);
				hwebpage.setReadTimeout(5000);
				Thread th=new Thread(new InterruptThread(Thread.currentThread(), hwebpage));
				th.start();
				InputStream inputstream = hwebpage.getInputStream();
				BufferedReader dis = new BufferedReader(new InputStreamReader(inputstream));
				try
				{
				StringBuffer sbinput = new StringBuffer();
				String inputLine;
				
				while ((inputLine = dis.readLine()) != null)
					{
					sbinput.append(inputLine);
					}
				//TODO: identify the case of no internet connection
				//TODO: identify the case where the MCU html is not valid
				if(sbinput.length() > 0)
					{
					int nstartDeviceIdx = sbinput.indexOf("Software Version:");
				
					if(nstartDeviceIdx == -1)
						{
						logger.writeSevere("Version not found from webpage");
						}
					else
						{ // found Version:
						// The value runs from the first "value='" after the label up to the next
						// quote, and 7 is the length of "value='". Example: "Software Version:
						// <input value='9.12.3315C'>" gives "9.12.3315C".
						int nValueIdx = sbinput.indexOf("value='", nstartDeviceIdx);
						int nstart = nValueIdx + 7;
						int nend = sbinput.indexOf("'", nstart);
						mask = sbinput.substring(nstart, nend);
						}
					}
				}
				finally
				{
				dis.close();
				}
		  		}
		  	catch (IOException e1)
		  		{
		  		logger.writeWarningInSingleLine("", e1);
		  		}
		 	}
		catch (MalformedURLException e1)
			{
			logger.writeWarningInSingleLine("", e1);
		 	}
		
		logger.writeInfo(String.format("Got version for '%s'", mask));
		
		try
			{// a value that parses as a date is not a version
			new Date(mask);mask="";
			}
		catch(Exception ee){}
		
		return mask;
		}

	//TODO: use this code to remove incompatible devices from search results
	public static boolean checkViaEtherIfFtpAvailableOnBootloader(String ip, int retries, int interval, int packetSize)
		{
		boolean pingable = LharNetwork.fping(ip, retries, interval, packetSize);
		if (pingable == false)
			{
			return false;
			}
		
		// FTP counts as available when the major is above 4, or when the version is at least 3.01
		// for major 3 or at least 4.01 for major 4. Example: 3.005 gives false and 4.2 gives true.
		// No version, or a major below 3, also gives false.
		Double blv = getBootloaderVersion(ip);
		
		boolean ftpAvailable = true;
		if(blv != null)
			{
			double dd = blv;
			int majorNumber = (int)dd;
			
			if(majorNumber < 3)
				{
				ftpAvailable = false;
				}
			else if(majorNumber == 3 && blv < 3.01)
				{
				ftpAvailable = false;
				}
			// for version 4 test sufices for version 4.123456789
			else if(majorNumber == 4 && blv < 4.01)
				{
				ftpAvailable = false;
				}
			}
		else
			{
			ftpAvailable = false;
			}
		
		logger.writeWarning(ftpAvailable);
	    return ftpAvailable;
		}
	
 	////////////////////////////////////////////////////////
 	// get bootloader version as double from the mcu webpage
 	// returns null if not found
 	////////////////////////////////////////////////////////
	public static Double getBootloaderVersion(String ip)
		{
		String encodedRequest = "http://" + ip + "/mcu.htm";
		Double dVersion=null;
		
		String version = LharWebPageReader.getAttributesValueViaContainerElementContent(ip, "mcu.htm", "P", "Bootloader Version:", "name", "r", "value");
		if(version!=null)
			{
			// A non-numeric value throws NumberFormatException to the caller.
			dVersion=Double.parseDouble(version);
			}
		return dVersion;
		}

	//////////////////////////////////////////////////
	// get mcu version compatible double from version string
	// returns null if not found
	/////////////////////////////////////////////////////
	public static Double mcuStringVersionToDouble(String version)
		{
		Double dVersion=null;
		if(version!=null)
			{
			// Example: "10.5a" becomes "10.5" and then 10.5. A string that still does not parse
			// gives null.
			version=version.substring(0, version.length()-1);// strip off trailing char
			
			try
				{
				dVersion=Double.parseDouble(version);
				}
			catch (NumberFormatException e)
				{
				e.printStackTrace();
				}
			}
		return dVersion;
		}
	
	
	//USB
	static boolean done = false;
	static String version = null;
	/**
	 * The returned value comes straight from getMcuVersion. The callback only sets the static done
	 * and version fields later, on the Swing event thread.
	 */
	private static String getMcuVersionViaUsbMstpAsString()
		{
		WinUsbConsoleConnection cc=new WinUsbConsoleConnection(null);
		McuTerminalCommunicator mtc=new McuTerminalCommunicator(cc);
		cc.openConnection();
		done = false;
		version = null;
		LharRunableWithParameter rwp=new LharRunableWithParameter()
			{
			@Override
			public void run(Object... values)
				{
				SwingUtilities.invokeLater(() ->
					{
					Hardware.done = true;
					Hardware.version=(String) values[0];
					});
				}
			};
		boolean majorVerionOnly=true;
		String version = mtc.getMcuVersion(rwp, majorVerionOnly);
		return version;
		}	
	
	////////////////////////////////////////////////////////////////////////
	// split mcu firmware version string into major number, version and hardware type
	///////////////////////////////////////////////////////////////
	public static void getMcuVersionInfo(String strVersion, r<Integer> refMajorNumber, r<Double> refDoubleVersion, r<String> refMcuHwrType)
		{
		if(strVersion!=null&& strVersion.equals("") == false)// differentiate between no version 0,0,0a and no mcu no version avail null
			{
			// The major number is the digits before the point. Example: "10.5a" gives major 10,
			// version 10.5 and type "a"; "9.05a" gives major 9.
			String strMajorVersion = strVersion.substring(0, 2).replace(".", "");
			Integer majorVersion = Integer.parseInt(strMajorVersion);
			
			String strVerionNumber = strVersion.substring(0, strVersion.length()-1);
			String strVersionType = strVersion.substring(strVersion.length()-1, strVersion.length());
			Double version = Double.parseDouble(strVerionNumber);
	
			
			refMajorNumber.s(majorVersion);
			refDoubleVersion.s(version);
			refMcuHwrType.s(strVersionType);
			}
		else
			{
			logger.writeWarning("No version");
			}
		
		}
	
	////////////////////////////////////////////////////////////////////////
	// mcu firmware version information from mcu		
	// returns null if not found or can not convert to given format 
	///////////////////////////////////////////////////////////////
	public static String getMcuVersionAsString(DeviceAddress deviceAddress)
		{
		String strVersion=null;
		// Ethernet is tried first and MSTP goes through USB. Any other connection type gives null.
		if(deviceAddress.isEthernetConnection())
			{
			strVersion=getMcuVersionViaEthernetAsString(deviceAddress.getAddress());
			}
		else if( deviceAddress.connectionType==ConnectionType.MSTP)
			{
			strVersion=getMcuVersionViaUsbMstpAsString();
			}
			
		return strVersion;
		}

	
	//ditto above double
	public static Double getMcuVersionAsDouble(DeviceAddress deviceAddress)
		{
		String strVersion = getMcuVersionAsString(deviceAddress);
		Double version=null;
		if(strVersion!=null)
			{
			version=mcuStringVersionToDouble(strVersion);
			}
		return version;
		}
	
	}
