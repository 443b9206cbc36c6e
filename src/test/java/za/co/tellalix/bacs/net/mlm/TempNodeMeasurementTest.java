/*
 * Checks that a wall stat node turns one PDO 1 into a temperature and formats it with its unit.
 * The data description is loaded first because the node's SDOs are taken from it. The PDO is then
 * passed to update, which reports through a Ref whether it brought new data.
 */
package za.co.tellalix.bacs.net.mlm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import za.co.tellalix.bacs.net.data.DataObject;
import za.co.tellalix.bacs.net.data.DataObjectCreator;
import za.co.tellalix.bacs.net.data.DataObjectState;
import za.co.tellalix.bacs.net.data.MlmDataDescription;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.tools.Ref;

public class TempNodeMeasurementTest
{
	@Test
	public void wallstatShowsTheTemperatureOfItsDecodedPdo1WithUnit() throws Exception
	{
		SdoHelper.setMlmDataDescription(MlmDataDescription.load(TempNodeMeasurementTest.class.getResource("/za/co/tellalix/mlm/app/resources/misc/mlmDataDescription.xml")));
		WallStatNode wallstat = new WallStatNode(0, 3);

		// 23.5 (raw 235, little endian), change over 0, setpoint raw 80, band 1.0, sense bit
		DataObject pdo1 = DataObjectCreator.createPdo(7, 2, 1, new int[] { 0xEB, 0x00, 0x00, 0x00, 80, 10, 0x01, 0x00 });
		// Starts false, so the assertion below shows that update set it.
		Ref<Boolean> hadNewData = new Ref<Boolean>(false);
		wallstat.update(pdo1, DataObjectState.SDO_VALID, hadNewData);

		assertEquals(true, hadNewData.get());
		assertEquals("23.5°C", wallstat.getMeasurementWithUnit());
	}
}
