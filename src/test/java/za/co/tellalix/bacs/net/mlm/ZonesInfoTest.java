package za.co.tellalix.bacs.net.mlm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ZonesInfoTest {

	@Test
	public void zonesTakeFreeLoopsPerChannelAndKeepThem() {
		ZonesInfo zi = new ZonesInfo();
		// a link already on channel 1, loop 4 carries zone 7
		zi.zoneAllocations[1][4] = 7;

		assertEquals(4, zi.findLoopForZoneOnChannel(1, 7));
		assertEquals(1, zi.findLoopForZoneOnChannel(1, 9));
		assertEquals(2, zi.findLoopForZoneOnChannel(1, 12));
		assertEquals(1, zi.findLoopForZoneOnChannel(1, 9));
		assertEquals(1, zi.getLoop(1, 9));
		// zone 9 is not on channel 2 until it is placed there
		assertEquals(-1, zi.getLoop(2, 9));
		assertEquals(1, zi.findLoopForZoneOnChannel(2, 9));

		for (int zone = 20; zone < 32; zone++) {
			zi.findLoopForZoneOnChannel(1, zone);
		}
		// loops 1 to 15 of channel 1 are all taken now
		assertEquals(-1, zi.findLoopForZoneOnChannel(1, 40));

		// a zone of the channel's own block takes the loop the zone is named by (MasterController.lookupDefaultZone)
		assertEquals(5, zi.findLoopForZoneOnChannel(0, 5));
	}
}
