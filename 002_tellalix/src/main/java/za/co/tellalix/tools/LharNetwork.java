/*
 * Pings a host by running an external command and counting reply lines in its output. fping builds
 * the arguments and collects each stdout line. isValidPingResponse passes only when the count of
 * reply lines equals the number of retries asked for.
 */
package za.co.tellalix.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class LharNetwork {

	
	public static boolean fping(String ip,int retries,int interval,int packetSize)
	{
		//Run the command
		String pingResult="";
		ArrayList<String> pingResultArray=new ArrayList<String>();

		String[] pingCmd = {"Fping", ip, "-n", String.valueOf(retries), "-t", String.valueOf(interval), "-l", String.valueOf(packetSize)};

		Runtime r = Runtime.getRuntime();
		try
		{
			Process p = r.exec(pingCmd);

			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String inputLine;

			try
			{
				while ((inputLine = in.readLine()) != null)
				{
					pingResult+=inputLine;
					pingResultArray.add(inputLine);
				}
			}
			finally
			{
				in.close();
				p.getErrorStream().close();
				p.getOutputStream().close();
			}
			
			// With retries 4, exactly 4 lines must end in "ms TTL=128"; 3 or 5 fail.
			if(isValidPingResponse(pingResultArray,retries))
				return true;
			else
				return false;
		}
		catch(IOException e)
		{
			// A failed start or read is printed and counts as unreachable.
			System.out.println(e);
		}
		return false;
	}

	private static boolean isValidPingResponse(ArrayList<String> pr,int retries)
	{
		int count=0;
		for(String string:pr)
			if(string.endsWith("ms TTL=128"))
				count++;
		if(count==retries)
		{
			return true;
		}
		return false;
	}
}
