/*
 * Pairs one From with one To as a single routing row, with constructors for full rows and for rows
 * without function and type codes, plus a copy and a printable form.
 */
package za.co.tellalix.bacs.net.routing;

public class RouteTableEntry implements Cloneable {
	public final To to;
	public final From from;
	
	public RouteTableEntry(){
		to = new To();
		from = new From();
	}
	/**
	 * Arguments come in channel, function code, loop, type code order, unlike From's channel,
	 * loop, function, type order, so clone passes them in this order.
	 */
	public RouteTableEntry(
			int chFrom, int fcFrom, 
			int lpFrom, int tcFrom, 
			int chTo, int lpTo, int zoneTo){
		from = new From(chFrom, lpFrom, fcFrom, tcFrom);
		to = new To(chTo, lpTo, zoneTo);
	}
	
	public RouteTableEntry(int chFrom, int lpFrom, int chTo, int lpTo, int zoneTo){
		from = new From(chFrom, lpFrom, -1, -1);
		to = new To(chTo, lpTo, zoneTo);
	}
	public Object clone() {
		return new RouteTableEntry(
        		from.channel, from.functionCode,
        		from.loop, from.typeCode,
        		to.channel, to.loop,
        		to.zone);
	}

	@Override
	public String toString() {
		String msg;
		// Channels print one higher, so channel 0 shows as ch 1; loops, codes and zone print as
		// stored.
		msg = String.format(
				"From: ch %s,  fc %s, lp %s, tc %s   To: ch %s, lp %s, zn %s", 
				from.channel+1,
				from.functionCode,
				from.loop,
				from.typeCode,
				to.channel+1,
				to.loop,
				to.zone);
		return msg;
	}

}
