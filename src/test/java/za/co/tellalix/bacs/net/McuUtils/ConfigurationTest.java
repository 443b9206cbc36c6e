package za.co.tellalix.bacs.net.McuUtils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import stubs.mcu.McuStandIn;
import za.co.tellalix.bacs.net.data.MlmDataDescription;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.mlm.ConnectionType;
import za.co.tellalix.tools.Ref;

public class ConfigurationTest
{
	@Test
	public void theConfigFileOfAnMcuWithTheAppsDescriptionMatches() throws Exception
	{
		SdoHelper.setMlmDataDescription(MlmDataDescription.load(
				ConfigurationTest.class.getResource("/za/co/tellalix/mlm/app/resources/misc/mlmDataDescription.xml")));
		McuStandIn mcu = new McuStandIn();
		mcu.start("127.0.0.1", 0, 0);
		try
		{
			Ref<String> mcuVersion = new Ref<String>(null);
			assertEquals(Boolean.TRUE, Configuration.checkMCUConfigurationFile("127.0.0.1:" + mcu.httpPort, ConnectionType.UDP, mcuVersion));
			// The version handed back through mcuVersion must equal the loaded description's
			// version, compared as strings.
			assertEquals(String.valueOf(SdoHelper.getMlmDataDescription().version), mcuVersion.get());
		}
		finally
		{
			mcu.stop();
		}
	}
}
