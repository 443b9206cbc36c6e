package za.co.tellalix.tools;

public class LharVersion {

	/**
	 * The first constructor overwrites all of these defaults; the one from text keeps the year.
	 */
	private String year = "2013";
	private int versionMajor = 8;
	private int versionMinor = 0;
	private String versionSuffix = "beta";

	public LharVersion(int versionMajor, int versionMinor, String versionSuffix, String year)
	{
		this.versionMajor = versionMajor;
		this.versionMinor = versionMinor;
		this.versionSuffix = versionSuffix;
		this.year = year;
	}
	/**
	 * From text such as "8.10 beta": major, minor, then the suffix.
	 */
	public LharVersion(String version)
	{
		String[] parts = version.trim().split("[. ]", 3);
		this.versionMajor = Integer.parseInt(parts[0]);
		this.versionMinor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
		this.versionSuffix = parts.length > 2 ? parts[2] : "";
	}
	public String getVersion()
	{				
		// Major and minor are zero-padded to two digits. For example, 8, 0, "beta" gives "08.00
		// beta".
		String version = String.format("%02d.%02d %s", versionMajor, versionMinor, versionSuffix);
		return version;
	}
	public int getVersionMajor()
	{
		return versionMajor;
	}
	public int getVersionMinor()
	{
		return versionMinor;
	}
	public String getVersionSuffix()
	{
		return versionSuffix;
	}
	public String getYear()
	{
		return year;
	}	
	public String toString()
	{
		return getVersion();
	}
}
