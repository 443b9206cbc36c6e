package za.co.tellalix.bacs.net.mlm;

/**
 * Zone building for a save: which zone each loop of each channel carries, and the master,
 * setpoint and slave node groups found for each zone. Zone 0 stands for "no zone" and loop 0 for
 * the loop of unzoned groups, so a fresh instance has every loop on zone 0.
 */
public class ZonesInfo {
	public static final int LOOP_COUNT = 16;
	public static final int ZONE_COUNT = 61;

	/** zone number per channel and loop: zoneAllocations[channel][loop] */
	public int[][] zoneAllocations = new int[MasterController.MAX_CHANNEL_COUNT][LOOP_COUNT];

	/** node groups per zone number, 0 to 60 */
	public ZoneNodeGroups[] zoneNodeGroups = new ZoneNodeGroups[ZONE_COUNT];

	public ZonesInfo() {
		for (int z = 0; z < ZONE_COUNT; z++) {
			zoneNodeGroups[z] = new ZoneNodeGroups();
		}
	}

	/**
	 * The loop that carries the zone on the channel, or -1 when none does.
	 */
	public int getLoop(int channel, int zone) {
		for (int loop = 0; loop < LOOP_COUNT; loop++) {
			if (zoneAllocations[channel][loop] == zone) {
				return loop;
			}
		}
		return -1;
	}

	/**
	 * The loop that carries the zone on the channel. A zone not yet on the channel takes the loop
	 * MasterController names it by (zone less 15 per channel before it, as lookupDefaultZone) when
	 * that loop is free, else the first free loop from 1 up (loop 0 is never handed out), which is
	 * then allocated to it. Returns -1 when the channel has no free loop left.
	 */
	public int findLoopForZoneOnChannel(int channel, int zone) {
		int loop = getLoop(channel, zone);
		int own = zone - 15 * channel;
		if (loop == -1 && own >= 1 && own < LOOP_COUNT && zoneAllocations[channel][own] == 0) {
			zoneAllocations[channel][own] = zone;
			return own;
		}
		if (loop == -1) {
			for (int l = 1; l < LOOP_COUNT; l++) {
				if (zoneAllocations[channel][l] == 0) {
					zoneAllocations[channel][l] = zone;
					return l;
				}
			}
		}
		return loop;
	}
}
