package za.co.tellalix.bacs.net.mlm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;

import stubs.mcu.McuStandIn;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.tools.LharHttpDownloader;
import za.co.tellalix.tools.Ref;

/**
 * The MCU's config and flow coefficient file updates against the MCU stand-in (an MCU with config version 34.00): over UDP the
 * MCU's config and flow coefficient versions are reported, a flow coefficient version other than
 * the app's is reported as FLOW_COEF_WRONG where that check is not ignored, and the updates send
 * the files by FTP, which the MCU serves after its reset. Where the config check is not ignored the
 * connect ends in ConfiFileWrong with the MCU's version. Skipped as McuConnectTest is.
 */
public class McuFilesTest
{
	private McuStandIn mcu;
	private MasterController mc;
	private String ip;

	@After
	public void stop() throws Exception
	{
		StandInConnection.stop(mc, mcu);
	}

	private void start(ConnectionType type) throws Exception
	{
		mcu = new McuStandIn();
		mcu.option("configVersion=3400");
		ip = StandInConnection.start(mcu);
		mc = StandInConnection.newController(mcu, ip, type);
	}

	private byte[] read(String file)
	{
		return LharHttpDownloader.readFile(ip, file, new Ref<Boolean>(false));
	}

	@Test
	public void udpReportsTheVersionsAndTheUpdatesBecomeTheMcuFiles() throws Exception
	{
		start(ConnectionType.UDP);
		// the app's flow coefficient table: the MCU's with a newer version
		McuData.baFlowCoefBinary = ByteBuffer.wrap(read("C.flc")).putInt(0, 2).array();
		List<Object[]> errors = new CopyOnWriteArrayList<Object[]>();
		mc.addMasterControllerUpdateEventListener((changed, state, data, m) -> {
			if (changed.errorDetected)
				errors.add((Object[]) data);
		});
		assertEquals(MasterController.ConnectResult.Success, mc.connect(true, false, new Ref<String>(""), new Ref<String>(null), new Ref<Integer>(0), new Ref<Integer>(0), false));
		StandInConnection.await(() -> mc.mcuConfigVersion != null && !errors.isEmpty(), 15000);
		assertEquals(34.0f, mc.mcuConfigVersion, 0.001f);
		assertEquals(Integer.valueOf(1), mc.mcuFlowCoefVersion);
		assertArrayEquals(new Object[] { MasterController.ErrorOrInfoType.FLOW_COEF_WRONG, 1, 2 }, errors.get(0));

		byte[] config = McuData.getConfigBlockBytes(SdoHelper.getMlmDataDescription());
		assertTrue(mc.uploadConfigFileUpdate(SdoHelper.getMlmDataDescription()));
		assertTrue(mc.updateFlowCoffFile(McuData.baFlowCoefBinary));
		StandInConnection.await(() -> java.util.Arrays.equals(config, read("DCfg.fls")) && java.util.Arrays.equals(McuData.baFlowCoefBinary, read("C.flc")), 15000);
		assertArrayEquals(config, read("DCfg.fls"));
		assertArrayEquals(McuData.baFlowCoefBinary, read("C.flc"));
	}

	@Test
	public void aTcpConnectThatChecksTheConfigFileEndsInConfiFileWrong() throws Exception
	{
		start(ConnectionType.TCP);
		Ref<String> mcuVersion = new Ref<String>(null);
		assertEquals(MasterController.ConnectResult.ConfiFileWrong, mc.connect(false, false, new Ref<String>(""), mcuVersion, new Ref<Integer>(0), new Ref<Integer>(0), false));
		assertEquals("3400", mcuVersion.get());
		mc = null;
	}
}
