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

	@Test
	public void fanCoilPdo1MapsAnSdo13WithoutTheNewFormatFlag()
	{
		SdoHelper.setMlmDataDescription(loadAppDescription());
		// an older fan coil wall stat definition ends SDO 13 at "Use Diffuser Data"
		SdoList sdos = SdoHelper.createSdoList(5);
		sdos.getSdoByIndex(13).fields.remove(7);
		FanCoilPdo1 pdo = new FanCoilPdo1(sdos);
		assertEquals(14, pdo.getFieldCount());
		assertEquals("No Master", pdo.getFieldByIndex(14).getDescription());
	}

	/** The SDO as the node answers it after the write. */
	private static Sdo writtenAndReadBack(int typeCode, int index, Object... fieldValues) throws DataObjectCodingException
	{
		Sdo sdo = SdoHelper.createSdoList(typeCode).getSdoByIndex(index);
		for (int i = 0; i < fieldValues.length; i++)
			if (fieldValues[i] != null)
				sdo.setFieldValueAtIndex(i + 1, fieldValues[i]);
		return (Sdo) DataObjectCreator.createSdoResponse(typeCode, sdo.toIntArray((byte) 0));
	}

	@Test
	public void fieldsHoldWhatTheirWritersSend() throws DataObjectCodingException
	{
		SdoHelper.setMlmDataDescription(loadAppDescription());
		// the SDO editor clamps a setpoint to the field's range: its one byte holds 14.0..39.5
		RealData setpoint = ((RealField) SdoHelper.createSdoList(7).getSdoByIndex(11).getFieldByIndex(1)).getData();
		assertEquals(39.5, (Double) writtenAndReadBack(7, 11, setpoint.getMax()).getFieldValueAtIndex(1), 1e-9);
		assertEquals(14.0, (Double) writtenAndReadBack(7, 11, setpoint.getMin()).getFieldValueAtIndex(1), 1e-9);
		// the fan coil wizard: an action timeout of 900 s, a bias hold of 20 min (1200 s) beside the zone-off bits
		assertEquals(Integer.valueOf(900), writtenAndReadBack(4, 60, 1, 900).getFieldValueAtIndex(2));
		Sdo multiZone = writtenAndReadBack(4, 85, 40, 80, true, true, 3, 1.5, 2.0, 1200);
		assertEquals(true, multiZone.getFieldValueAtIndex(4));
		assertEquals(Integer.valueOf(3), multiZone.getFieldValueAtIndex(5));
		assertEquals("1200", multiZone.getFieldValueAtIndex(8));
		// the Grada wizard's setpoint mode on an on-board master
		assertEquals("Local", writtenAndReadBack(8, 53, "Local").getFieldValueAtIndex(1));
	}
}
