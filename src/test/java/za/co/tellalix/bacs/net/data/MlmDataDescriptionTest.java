package za.co.tellalix.bacs.net.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MlmDataDescriptionTest
{
	static MlmDataDescription loadAppDescription()
	{
		return MlmDataDescription.load(MlmDataDescriptionTest.class.getResource("/za/co/tellalix/mlm/app/resources/misc/mlmDataDescription.xml"));
	}

	@Test
	public void appDescriptionLoadsWithVersionAndDiffuserSdo8()
	{
		MlmDataDescription d = loadAppDescription();
		assertEquals(35.0, d.gextScaledVersion(), 0.0);
		assertFalse(d.isCustomVersion());
		assertTrue(MlmDataDescription.isCustomVersion(35.01f));

		SdoHelper.setMlmDataDescription(d);
		SdoList diffuserSdos = SdoHelper.createSdoList(10);
		Sdo sdo8 = diffuserSdos.getSdoByIndex(8);
		assertEquals("Diffuser Type", sdo8.getFieldByIndex(1).getDescription());
		assertArrayEquals(new String[] { "None", "150mm", "200mm", "250mm", "300mm", "350mm" }, SdoHelper.getNeckSizes());
	}

	@Test
	public void temperaturePdo1DecodesThroughDataObjectCreator() throws DataObjectCodingException
	{
		SdoHelper.setMlmDataDescription(loadAppDescription());
		// 23.5 (raw 235, little endian), change over 0, setpoint raw 80 (80 / 10 + 14 = 22.0), band 1.0, sense bit
		int[] data = { 0xEB, 0x00, 0x00, 0x00, 80, 10, 0x01, 0x00 };
		DataObject pdo = DataObjectCreator.createPdo(7, 2, 1, data);

		assertTrue(pdo instanceof TemperaturePdo1);
		assertEquals(23.5, ((RealField) pdo.getFieldByIndex(1)).getData().gextValueRaw(), 1e-9);
		assertEquals(22.0, ((RealField) pdo.getFieldByIndex(3)).getData().gextValueRaw(), 1e-9);
		assertEquals(true, pdo.getFieldValueAtIndex(5));
		assertFalse(((TemperaturePdo1) pdo).isCntrlOverrideOpen());
	}
}
