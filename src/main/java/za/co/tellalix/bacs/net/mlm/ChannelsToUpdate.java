/*
 * Holds four per-channel update flags, all true by default, and converts them to and from a
 * four-element array and a readable list.
 */
package za.co.tellalix.bacs.net.mlm;

public class ChannelsToUpdate {
	/**
	 * Only indexes 0 to 3 are read, so a shorter array throws ArrayIndexOutOfBoundsException.
	 */
	public ChannelsToUpdate(Boolean[] values) {
		ch1 = values[0];
		ch2 = values[1];
		ch3 = values[2];
		ch4 = values[3];
	}

	public ChannelsToUpdate() {
	}

	public Boolean ch1 = true;
	public Boolean ch2 = true;
	public Boolean ch3 = true;
	public Boolean ch4 = true;

	@Override
	public String toString() {
		String msg = "";

		// For example, only ch2 and ch4 set gives " ch2 ch4" with a leading space, and none set
		// gives "None Selected".
		if (ch1)
			msg += "ch1";

		if (ch2)
			msg += " ch2";

		if (ch3)
			msg += " ch3";

		if (ch4)
			msg += " ch4";

		if (msg.equals(""))
			msg = "None Selected";

		return msg;
	}

	public Boolean hasChannelToUpdate() {
		boolean anySelected; 
		
		anySelected = ch1 || ch2 || ch3 || ch4;
		
		return anySelected;
	}

	public Boolean[] toArray() {

		Boolean[] values = new Boolean[4];

		values[0] = ch1;
		values[1] = ch2;
		values[2] = ch3;
		values[3] = ch4;

		return values;
	}

	public String toReflectString() {
		return toString();
	}
}
