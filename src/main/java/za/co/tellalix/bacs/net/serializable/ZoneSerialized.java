/*
 * Serializable pair of a zone id and a loop number for each of four channel indexes, 0 to 3.
 * Channels never set read as 0.
 */
package za.co.tellalix.bacs.net.serializable;

import java.io.Serializable;

public class ZoneSerialized implements Serializable {

	private static final long serialVersionUID = -1106988791879229918L;

	private int[] chlp = new int[4];
	private int zone = 0;
	
	public ZoneSerialized(int zone) {
		this.zone = zone;
	}
	
	/**
	 * ch must be 0 to 3, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public void setChLp(int ch,int lp) {
		chlp[ch] = lp;
	}
	
	public int getLoop(int ch) {
		return chlp[ch];
	}

	public int getZone() {
		return zone;
	}

	public void setZone(int zone) {
		this.zone = zone;
	}
}
