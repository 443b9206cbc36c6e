/*
 * Decides whether the config file an MCU serves matches the application's data description
 * version. getMcuConfigFileName builds the file name, LharHttpDownloader fetches the bytes from
 * the MCU's address, and doesMcuAndAppConfigFileMatch reads the version from them and compares it.
 * Callers get the version back through an r holder. checkMCUConfigurationFile retries the download
 * before comparing.
 */
package za.co.tellalix.bacs.net.McuUtils;

import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.tools.LharByteConverter;
import za.co.tellalix.tools.LharHttpDownloader;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.r;

public class Configuration
	{
	private static LharLogger logger = new LharLogger(Configuration.class);
	
	public static boolean doesMcuAndAppConfigFileMatch(byte[] blockDataBufferBytesReadFromMcu, r<String> refMcuVersion)
		{
		int mlmDataDescriptionVersion=SdoHelper.mlmDataDescription.version;
		
		// The first four bytes hold the version. It is stored in refMcuVersion before the
		// comparison, so callers get it whether or not it matches.
		Integer mcuVersion = LharByteConverter.hexByteArrayToDecInt(blockDataBufferBytesReadFromMcu, 0, 4);
		
		refMcuVersion.s(String.valueOf(mcuVersion));
		
		// A version equal to 0x01020304 is reported as not matching even when it equals the
		// description version.
		if (mcuVersion == mlmDataDescriptionVersion && mcuVersion!=0x01020304)// check false for test 
			{
			logger.writeInfo(true);
			return true;
			}
		else
			{
			logger.writeInfo(false);
			return false;
			}
		
		}

	public static String getMcuConfigFileVersion(String ip)
		{
		return getMcuConfigFileVersion( ip, null);
		}
	

	public static String getMcuConfigFileName(String ip)
		{
		String scfgname="D";
		String chkname=null;
	
		// Since chkname is null, the default branch runs and the name is "DCfg.fls".
		if(chkname!=null && !chkname.equals(""))
			{
			scfgname=chkname;
			logger.writeInfo("config file name used: "+scfgname);
			}
		else
			{
			logger.writeInfo("using default config file name: "+scfgname);
			}
		
		String fileNameOnServer=scfgname+"Cfg.fls";
		
		return fileNameOnServer;
		
		}

	public static String getMcuConfigFileVersion(String ip, byte[] configBytes)
		{
		String mcuConfigFileName = getMcuConfigFileName(ip);
		
		byte[] serverConfigBytes = LharHttpDownloader.readFile(ip, mcuConfigFileName);
		if (configBytes!=null && serverConfigBytes!=null)
			{
			// Copies only as many bytes as the shorter array holds. For example, a 100-byte server
			// file and a 64-byte buffer copy 64 bytes.
			System.arraycopy(serverConfigBytes, 0, configBytes, 0, Math.min(serverConfigBytes.length, configBytes.length));
			}
		
		r<String> refMcuVersion=new r<String>(null);
		
		doesMcuAndAppConfigFileMatch(serverConfigBytes, refMcuVersion);
		
		
		return refMcuVersion.g();
		}

	public static boolean checkMCUConfigurationFile(String ip, ConnectionType ct, r<String> refMcuConfigFileVersion )
		{
		String mcuConfigFileName=getMcuConfigFileName(ip);
		int retryCount=3;
	
		byte[] serverConfigBytes = LharHttpDownloader.readFile(ip, mcuConfigFileName);
		
		String msg=String.format("**********No config file named '%s' found on mcu '%s'", mcuConfigFileName, ip);
			
		// Up to three retries one second apart, giving at most four download attempts.
		while(serverConfigBytes==null && retryCount>0)
			{
			retryCount--;
			logger.writeWarning(msg+" while");
			try
				{//allow time for mcu to serve the file
				Thread.sleep(1000);
				}
			catch (InterruptedException e)
				{
				e.printStackTrace();
				}
			serverConfigBytes=LharHttpDownloader.readFile(ip, mcuConfigFileName);
			}
	
		boolean isServerUpToDate = false;
		String serverConfigFileVersion=null;
		
		if(serverConfigBytes!=null)
			{
			r<String> refMcuVersion=new r<String>(null);		
			isServerUpToDate = doesMcuAndAppConfigFileMatch(serverConfigBytes, refMcuVersion);
			if (!isServerUpToDate)
				{
				logger.writeWarning("Server not up to date. Version=" + refMcuVersion.g());
				}
			serverConfigFileVersion = refMcuVersion.g();
			// The holder is set only when a file was downloaded; otherwise it keeps its prior
			// value.
			refMcuConfigFileVersion.s(serverConfigFileVersion);
			}
		else
			{
			logger.writeWarning(msg+" else");
			}
		// False covers both a missing file and a version mismatch.
		if (!isServerUpToDate )
			{
			return false;
			}
		return true;
		}
	}
