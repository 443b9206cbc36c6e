/*
 * Builds the SDO on/off panel on a fresh workspace with the shipped data description and records
 * its enabled rows as nodeType/sdoIndex strings. It then adds one row, deletes it, and expects the
 * list to match the first snapshot in content and order. The workspace is static, so it is cleared
 * after the test.
 */
package za.co.tellalix.mlm.app.dialogs.SdoOnOff;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import za.co.tellalix.bacs.net.data.MlmDataDescription;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.ResourceManager;

/** Settings > SDO on/off: a row just added and then moved back to the node panel is the one that goes. */
public class SdoOnOffPanelTest
{
	@After
	public void dropWorkspace()
	{
		Workspace.workspace = null;
	}

	@Test
	public void movingTheRowJustAddedRemovesThatRow()
	{
		ResourceManager.iconAbsPath = "/za/co/tellalix/mlm/app/resources/icon/";
		ResourceManager.miscAbsPath = "/za/co/tellalix/mlm/app/resources/misc/";
		SdoHelper.setMlmDataDescription(MlmDataDescription.load(
				getClass().getResource("/za/co/tellalix/mlm/app/resources/misc/mlmDataDescription.xml")));
		Workspace.workspace = new Workspace();
		SdoOnOffPanel panel = new SdoOnOffPanel(null);
		List<String> before = rows(panel.getEnabledSdos());

		panel.addRow(8, 1, "", false);
		panel.btnDeleteActionPerformed(null);

		assertEquals(before, rows(panel.getEnabledSdos()));
	}

	/**
	 * A list rather than a set, so both a wrong row removed and a reordering show up in the
	 * comparison.
	 */
	private static List<String> rows(EnabledSdos sdos)
	{
		List<String> rows = new ArrayList<String>();
		for (SdoData sd : sdos.getSdos())
			rows.add(sd.nodeType + "/" + sd.sdoIndex);
		return rows;
	}
}
