/*
 * Reads an MCU's configuration file over HTTP and compares the version number at its start with
 * the version of the application's data description from SdoHelper. The file name comes from
 * getMcuConfigFileName, and the result is always "DCfg.fls". getMcuConfigFileVersion and
 * checkMCUConfigurationFile both download that file and pass the bytes to
 * doesMcuAndAppConfigFileMatch, which reports both version strings through Ref outputs.
 * checkMCUConfigurationFile gives a three-state answer: null when the download fails, false when
 * no bytes arrive or the versions differ, and true when they match.
 */
package za.co.tellalix.bacs.net.McuUtils;

import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.tools.LharByteConverter;
import za.co.tellalix.tools.LharHttpDownloader;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.Ref;

public class Configuration
{
	private static LharLogger logger = new LharLogger(Configuration.class);

	/**
	 * Returns true only when a version can be read from the buffer and equals the application's
	 * data description version. The MCU version ref is written only for a non-null buffer, and it
	 * is left null when the version cannot be read.
	 */
	public static boolean doesMcuAndAppConfigFileMatch(byte[] blockDataBufferBytesReadFromMcu, Ref<String> refMcuDataDescriptionVersion, Ref<String> refMlmDataDescriptionVersion)
	{
		int mlmDataDescriptionVersion = SdoHelper.getMlmDataDescription().version;
		// The application's version is reported before the buffer is checked, so callers can log
		// it even when the buffer is null.
		refMlmDataDescriptionVersion.set(mlmDataDescriptionVersion + "");
		Integer mcuVersion;
		if (blockDataBufferBytesReadFromMcu != null)
		{
			// Converts the leading bytes of the buffer to an integer; a null result is handled
			// below.
			mcuVersion = LharByteConverter.hexByteArrayToDecInt(blockDataBufferBytesReadFromMcu, 0, 4);
			String strMcuVersion = null;
			// Values above 100000 are not accepted as a version: 250000 becomes null, so the MCU
			// ref stays null and the method returns false.
			if (mcuVersion != null && mcuVersion > 100000)
			{
				mcuVersion = null; 
			}
			else
			{
				if (mcuVersion == null)
					mcuVersion = null;
				else
					strMcuVersion = String.valueOf(mcuVersion);
			}
			refMcuDataDescriptionVersion.set(strMcuVersion);
			// With an MCU version of 12 and an application version of 12 this logs true and
			// returns true; 11 against 12 falls through to false.
			if (mcuVersion != null && (mcuVersion == null ? false : mcuVersion == mlmDataDescriptionVersion))
			{
				logger.writeInfo(true);
				return true;
			}
			logger.writeInfo(false);
		}
		return false;
	}

	/**
	 * get the version of the data description file of the MCU
	 */
	public static String getMcuConfigFileVersion(String ip)
	{
		// Delegates with no buffer, giving the same result as the two-argument overload.
		return getMcuConfigFileVersion(ip, null);
	}
	
	public static String getMcuConfigFileName(String ip)
	{
		String scfgname = "D";
		String chkname = null;
		if (chkname != null && !chkname.equals(""))
		{
			scfgname = chkname;
			logger.writeInfo("config file name used: " + scfgname);
		}
		else
		{
			logger.writeInfo("using default config file name: " + scfgname);
		}
		String fileNameOnServer = scfgname + "Cfg.fls";
		return fileNameOnServer;
	}
	
	/**
	 * Returns the MCU's version as a string, or null when the download fails or no version can be
	 * read from the bytes.
	 */
	public static String getMcuConfigFileVersion(String ip, byte[] ba)
	{
		String mcuConfigFileName = getMcuConfigFileName(ip);
		Ref<Boolean> connectionSuccess = new Ref<>(false);
		byte[] serverConfigBytes = LharHttpDownloader.readFile(ip, mcuConfigFileName, connectionSuccess);
		if (connectionSuccess.get())
		{
			ba = serverConfigBytes; 
			Ref<String> refMcuDataDescriptionVersion = new Ref<>(null);
			Ref<String> refAppDataDescriptionVersion = new Ref<>(null);
			// Only the MCU version written into the ref is used here; whether the versions match
			// is not returned.
			Configuration.doesMcuAndAppConfigFileMatch(serverConfigBytes, refMcuDataDescriptionVersion, refAppDataDescriptionVersion);
			return refMcuDataDescriptionVersion.get();
		}
		return null;
	}

	/**
	 * Returns null when the file cannot be fetched and false when it arrives empty or out of date.
	 * It returns true when the versions match, and in the last two cases the MCU version string is
	 * stored in refMcuConfigFileVersion.
	 */
	public static Boolean checkMCUConfigurationFile(String ip, ConnectionType ct, Ref<String> refMcuConfigFileVersion)
	{
		String mcuConfigFileName = getMcuConfigFileName(ip);
		int retryCount = 3;
		String msg;
			Ref<Boolean> refConnectionSuccess = new Ref<>(false);
			byte[] serverConfigBytes = LharHttpDownloader.readFile(ip, mcuConfigFileName, refConnectionSuccess);
			msg = String.format("**********No config file named '%s' found on mcu '%s'", mcuConfigFileName, ip);
			
			// The downloader's success flag, not the byte array, decides whether the MCU was
			// reachable.
			if (refConnectionSuccess.get())
			{
				boolean isServerUpToDate = false;
				String serverConfigFileVersion = null;
				if (serverConfigBytes != null)
				{
					Ref<String> refMcuDataDescriptionVersion = new Ref<>(null);
					Ref<String> refAppDataDescriptionVersion = new Ref<>(null);
					isServerUpToDate = Configuration.doesMcuAndAppConfigFileMatch(serverConfigBytes, refMcuDataDescriptionVersion, refAppDataDescriptionVersion);
					if (!isServerUpToDate)
						logger.writeWarning(String.format("MlmDataDescriptor not up to date. MCUDataDesciptorVersion=%s, AppDataDescriptorVersion=%s", refMcuDataDescriptionVersion.get(), refAppDataDescriptionVersion.get()));
					serverConfigFileVersion = refMcuDataDescriptionVersion.get();
					// The MCU version is handed back even on a mismatch, so the caller can show
					// which version is on the device.
					refMcuConfigFileVersion.set(serverConfigFileVersion);
					return isServerUpToDate;
				}
				else
				{
					logger.writeWarning(msg + " else");
					return false;
				}
			}
			else
			{
				return null;
			}
	}
}
