/*
 * Holds a network's routing rows as a list and answers link queries over them. Each row links its
 * From channel and loop with its To channel and loop, and every query checks both ends, so a link
 * is found whichever way round it was stored. Zone numbers are turned into channel and loop, and
 * back again, through Zone.
 */
package za.co.tellalix.bacs.net.routing;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import za.co.tellalix.bacs.net.mlm.Zone;

public class RouteTable extends ArrayList<RouteTableEntry>{
	
	/**
	 * Returns every loop linked to the given one, each with zone -1. A row naming the loop on both
	 * ends adds it twice, and no match gives an empty list.
	 */
	public List<To> GetZoneLoops(int channelNo, int loopNo) {
		List<To> connectedLoops = new ArrayList<To>();
		for (RouteTableEntry rte : this) {
			if (rte.from.channel == channelNo && rte.from.loop == loopNo){
				To to = new To(rte.to.channel, rte.to.loop);
				connectedLoops.add(to);
			}
			if (rte.to.channel == channelNo && rte.to.loop == loopNo){
				To to = new To(rte.from.channel, rte.from.loop);
				connectedLoops.add(to);
			}
		}
		return connectedLoops;
	}
	/**
	 * Stops at the first row that touches the zone's channel and loop and returns the other end as
	 * a zone number, or -1 if no row matches.
	 */
	public int getAttachedZoneNumber(int zoneNumberFrom) {
		for (RouteTableEntry rte : this) {
			if ((rte.from.channel == Zone.getChannelNumber(zoneNumberFrom)) && (rte.from.loop == Zone.getLoopNumber(zoneNumberFrom))) {
				int zoneNumber = Zone.getZoneNumberFromChAndLoop(rte.to.channel, rte.to.loop);
				return zoneNumber;
			}
			if ((rte.to.channel == Zone.getChannelNumber(zoneNumberFrom)) && (rte.to.loop == Zone.getLoopNumber(zoneNumberFrom))) {
				int zoneNumber = Zone.getZoneNumberFromChAndLoop(rte.from.channel, rte.from.loop);
				return zoneNumber;
			}
		}
		return -1;
	}
	
	/**
	 * Builds a new table holding a clone of each row, in the same order.
	 */
	public Object clone() {
		RouteTable result = new RouteTable();
		for (RouteTableEntry routeTableEntry : this) {
			RouteTableEntry cloneRouteTableEntry = (RouteTableEntry) routeTableEntry.clone();
			result.add(cloneRouteTableEntry);
		}
		return result;
	}
	/**
	 * A row counts as a duplicate when its From channel, From type code, To channel and To zone
	 * all match; loops and function code are not compared.
	 */
	public boolean isDuplicate(RouteTableEntry rtm) {
		RouteTableEntry chrtm;
		for (Iterator iterator = this.iterator(); iterator.hasNext();) {
			chrtm = (RouteTableEntry) iterator.next();
			if (
					(chrtm.from.channel == rtm.from.channel) &&
					(chrtm.to.channel == rtm.to.channel) &&
					(chrtm.from.typeCode == rtm.from.typeCode) &&
					(chrtm.to.zone == rtm.to.zone)
					)
				return true;
		}
		return false;
	}
	@Override
	public String toString() {
		String msg="rt size = "+this.size()+"\r\n";
		for (RouteTableEntry routeTableEntry : this) {
			msg = msg+routeTableEntry.toString()+"\r\n";
		}
		// Drops the last line break; the size line always ends in one, so an empty table gives
		// just that line.
		msg = msg.substring(0, msg.length()-2);
		return msg;
	}
}
