package za.co.tellalix.tools;

/**
 * An address to ping and whether the ping answered.
 */
public class PingData
{
	public String ip;
	public boolean pingWasSuccessful;

	public PingData(String ip)
	{
		this.ip = ip;
	}
}
