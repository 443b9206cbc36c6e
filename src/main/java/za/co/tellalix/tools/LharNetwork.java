/*
 * Runs an external Fping command for one host or several and judges success by counting output
 * lines that contain a reply from each IP. fping returns a boolean for one host. fpingMultiple
 * sends each distinct IP once in a single command and writes every PingData's pingWasSuccessful
 * flag through isValidPingResponseMultiple. After reading the output, release closes the process's
 * streams and destroys it.
 */
package za.co.tellalix.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class LharNetwork {

	public static LharLogger logger = new LharLogger(LharNetwork.class);
	
	/**
	 * This flag is shared by both ping methods, and when it is true each command gets "-b-".
	 */
	public static boolean enablePingBeepOnTimeOut = false;

	public static boolean fping(String ip, int retries, int interval_ms, int packetSize) {

		// The incremented value goes to -n and is also the expected reply count. For example,
		// retries 2 sends "-n 3".
		retries++;
		String pingResult = "";
		ArrayList<String> pingResultArray = new ArrayList<String>();

		ArrayList<String> pingCmd = new ArrayList<String>();
		pingCmd.add("Fping");
		pingCmd.add(ip);
		pingCmd.add("-n");
		pingCmd.add(String.valueOf(retries));
		pingCmd.add("-t");
		pingCmd.add(String.valueOf(interval_ms));
		pingCmd.add("-s");
		pingCmd.add(String.valueOf(packetSize));
		if (enablePingBeepOnTimeOut){
			pingCmd.add("-b-");
		}

		try {
			Runtime r = Runtime.getRuntime();
			Process p = r.exec(pingCmd.toArray(new String[0]));

			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String inputLine;

			try {
				while ((inputLine = in.readLine()) != null) {
					pingResult += inputLine;
					pingResultArray.add(inputLine);
				}
			} finally {
				// Calling release in finally closes the streams and process even if readLine
				// throws.
				release(in, p);
			}

			if (isValidPingResponse(pingResultArray, retries, ip)) {
				return true;
			} else {
				return false;
			}

		} catch (IOException e) {
			// If exec or reading throws an IOException, the error is printed and the method falls
			// through to return false.
			System.out.println(e);
		}

		return false;
	}

	// A ping counts as successful when all replies, or all but one, came back
	private static boolean isValidPingResponse(ArrayList<String> pr, int retries, String ip) {

		int count = 0;
		Pattern reply = Pattern.compile("from " + Pattern.quote(ip) + "(?![\\w-]|\\.[\\w-])");

		for (String line : pr) {
			if (reply.matcher(line).find()) {
				count++;
			}
		}
		
		// With the incremented value 4, a count of 4 or 3 passes and 2 fails. A count above
		// retries also fails.
		if (count == retries || count == retries-1 ) {
			return true;
		} else {
			return false;
		}

	}
	
	private static String genIpString(ArrayList<PingData> pingDatas) {

		ArrayList<String> ips = new ArrayList<String>();
		String str = "";

		boolean isFirst = true;
		
		for (PingData pingData:pingDatas){
			
			String space = "";
			if (!isFirst) {
				space = " "; 
			} else {
				isFirst = false;
			}
			
			if (!ips.contains(pingData.ip)) {
				str = str + space + pingData.ip;
				ips.add(pingData.ip);
			} //if
		} //for
		
		return str;
	}
	
	public static void fpingMultiple(ArrayList<PingData> pingDatas, int retries, int interval, int packetSize, int timeoutMs) {

		retries++;
		String pingResult = "";
		ArrayList<String> pingResultArray = new ArrayList<String>();
		ArrayList<String> ips = new ArrayList<String>();
		// Deduplication keeps first-seen order, so each IP appears once on the command line.
		for (PingData pingData : pingDatas) {
			if (!ips.contains(pingData.ip)) {
				ips.add(pingData.ip);
			}
		}
		
		ArrayList<String> pingCmd = new ArrayList<String>();
		pingCmd.add("Fping");
		pingCmd.addAll(ips);
		pingCmd.add("-n");
		pingCmd.add(String.valueOf(retries));
		pingCmd.add("-t");
		pingCmd.add(String.valueOf(interval));
		pingCmd.add("-s");
		pingCmd.add(String.valueOf(packetSize));
		// Only the multi-host command passes -w with timeoutMs.
		pingCmd.add("-w");
		pingCmd.add(String.valueOf(timeoutMs));
		if (enablePingBeepOnTimeOut){
			pingCmd.add("-b-");
		}

		try {
			Runtime r = Runtime.getRuntime();
			Process p = r.exec(pingCmd.toArray(new String[0]));

			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String inputLine;

			try {
				while ((inputLine = in.readLine()) != null) {
					pingResult += inputLine + "\r\n";
					pingResultArray.add(inputLine);
				}
			} finally {
				release(in, p);
			}
			
			// Results are written into pingDatas. On an IOException every flag keeps its previous
			// value.
			isValidPingResponseMultiple(pingResultArray, retries, pingDatas);

		} catch (IOException e) {
			System.out.println(e);
		}
	}

	/** Closes Fping's streams and ends the process, so no handle is kept after a ping. */
	private static void release(BufferedReader in, Process p) throws IOException {
		in.close();
		p.getErrorStream().close();
		p.getOutputStream().close();
		p.destroy();
	}

	private static void isValidPingResponseMultiple(ArrayList<String> pr, int retries, ArrayList<PingData> pingDatas) {

		boolean success = false;
		
		// Every entry is checked against the same output, so entries sharing an ip get the same
		// result.
		for (PingData pingData : pingDatas) {
			success = isValidPingResponse(pr, retries, pingData.ip);
			pingData.pingWasSuccessful = success;
		}
	}

}
