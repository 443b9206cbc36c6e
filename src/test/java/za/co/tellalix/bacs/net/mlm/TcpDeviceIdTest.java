package za.co.tellalix.bacs.net.mlm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import stubs.mcu.McuStandIn;
import za.co.tellalix.mlm.app.services.Http;

/**
 * Export Setup and Export Verify over TCP read the MCU's device id and BACnet id over
 * HTTP at the connection's address (ip:port, the port of the open BACS link).
 */
public class TcpDeviceIdTest
{
	@Test
	public void exportsReadTheDeviceAndBacnetIdsAtTheTcpConnectionsAddress() throws Exception
	{
		McuStandIn mcu = new McuStandIn();
		String ip = StandInConnection.start(mcu);
		MasterController mc = null;
		try
		{
			mc = StandInConnection.newController(mcu, ip, ConnectionType.TCP);
			StandInConnection.connect(mc);
			assertEquals("4711", Http.getDeviceId(mc.getAddress()));
			assertEquals("102030", Http.getBACnetId(mc.getAddress()));
		}
		finally
		{
			StandInConnection.stop(mc, mcu);
		}
	}
}
