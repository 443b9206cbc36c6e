/*
 * Loads the data description and installs a fresh Workspace. It then asks DeviceTableFormat for
 * column 14 of a new PcdNode, which has received no routing table, and expects an empty string.
 * dropWorkspace clears the static workspace afterwards.
 */
package za.co.tellalix.mlm.app.panels.nodes.glist;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import za.co.tellalix.bacs.net.data.MlmDataDescription;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.mlm.PcdNode;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.ResourceManager;

/**
 * The node list's DiffType column for a PCD while no routing table has been received.
 */
public class DeviceTableFormatTest
{
	@After
	public void dropWorkspace()
	{
		// Static, so it is cleared to keep this workspace out of later tests.
		Workspace.workspace = null;
	}

	@Test
	public void diffTypeStaysEmptyWithoutARoutingTable() throws Exception
	{
		ResourceManager.iconAbsPath = "/za/co/tellalix/mlm/app/resources/icon/";
		SdoHelper.setMlmDataDescription(MlmDataDescription.load(
				DeviceTableFormatTest.class.getResource("/za/co/tellalix/mlm/app/resources/misc/mlmDataDescription.xml")));
		Workspace.workspace = new Workspace();

		// column 14 is DiffType
		assertEquals("", new DeviceTableFormat().getColumnValue(new PcdNode(0, 1, new int[] {}), 14));
	}
}
