package za.co.tellalix.mlm.app.panels.networkview.SupplyExhuastGroupConfigure;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import za.co.tellalix.bacs.net.data.MlmDataDescription;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.bacs.net.mlm.DiffuserNodeGroup;
import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.bacs.net.mlm.NodeGroupBase;
import za.co.tellalix.mlm.app.dialogs.flowCoef.FlowTableModel;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.ResourceManager;

/**
 * The Grada wizard's Min/Max page with a 150mm and a 250mm diffuser in m³/h: each line's
 * typed flows are held to its own neck size's reference flows, in the unit the page shows.
 */
public class FlowMinMaxSetupTest
{
	@After
	public void dropWorkspace()
	{
		Workspace.workspace = null;
		Network.init(null, null);
	}

	@Test
	public void eachLineIsHeldToItsNeckSizesReferenceFlowsInTheFlowUnit() throws Exception
	{
		ResourceManager.iconAbsPath = "/za/co/tellalix/mlm/app/resources/icon/";
		ResourceManager.miscAbsPath = "/za/co/tellalix/mlm/app/resources/misc/";
		SdoHelper.setMlmDataDescription(MlmDataDescription.load(
				getClass().getResource("/za/co/tellalix/mlm/app/resources/misc/mlmDataDescription.xml")));
		Workspace.workspace = new Workspace();
		// the coefficient table as the program loads it at start from the bundled flowTable.csv
		FlowTableModel table = new FlowTableModel();
		table.insertFromCsv(ResourceManager.getInputStream(Workspace.getDiskFlowCsvCoefFileName()), ",", 0);
		Network.init(null, table.getDiffuserTypeTable());
		// Settings > Flow Unit m³/h, as Workspace.sextFlowUnitScaler enables it
		SdoHelper.getMlmDataDescription().dataConversions.get("Flow").setEnableCase("CubicMetersPerHour");
		List<NodeGroupBase> selected = new ArrayList<NodeGroupBase>();
		selected.add(diffuser("20000001", "150mm"));
		selected.add(diffuser("20000002", "250mm"));
		FlowMinMaxSetup page = new FlowMinMaxSetup(selected);

		// the shipped Round 150 / 250 give 84 and 234 l/s at the open position and 70 Pa, 4 and 11 l/s closed at 20 Pa
		assertEquals("360", type(page, "250mm", "tfFlowMax", "360"));
		assertEquals("842.4", type(page, "250mm", "tfFlowMax", "9999"));
		assertEquals("302.4", type(page, "150mm", "tfFlowMax", "9999"));
		assertEquals("14.4", type(page, "150mm", "tfFlowMin", "1"));
		assertEquals("39.6", type(page, "250mm", "tfFlowMin", "1"));
	}

	/** A Round diffuser (type 1) of that neck size whose flow range (SDO 42) is 10-40 l/s. */
	private static DiffuserNodeGroup diffuser(String serial, String neckSize)
	{
		DiffuserNodeGroup group = DiffuserNodeGroup.createUnconfiguredNodeGroup(0, serial);
		DiffuserNode node = group.gextDiffuserNode();
		node.getSdo(8).setFieldValueAtIndex(1, 1);
		node.getSdo(8).setFieldValueAtIndex(5, neckSize);
		node.getSdo(42).setFieldValueAtIndex(1, 10.0);
		node.getSdo(42).setFieldValueAtIndex(2, 40.0);
		return group;
	}

	/** Types text into the line's field, releases the key and returns the field's text after the page's check. */
	private static String type(Container page, String neckSize, String fieldName, String text) throws Exception
	{
		JTextField field = (JTextField) find(find(page, neckSize).getParent().getParent(), fieldName);
		SwingUtilities.invokeAndWait(() -> {
			field.setText(text);
			for (KeyListener listener : field.getKeyListeners())
				listener.keyReleased(null);
		});
		Thread.sleep(1000);
		String[] out = new String[1];
		SwingUtilities.invokeAndWait(() -> out[0] = field.getText());
		return out[0].replaceAll("\\.0$", "");
	}

	/** The component named so, or the label with that text, below c. */
	private static Component find(Container c, String name)
	{
		for (Component child : c.getComponents())
		{
			if (name.equals(child.getName()) || (child instanceof JLabel && name.equals(((JLabel) child).getText())))
				return child;
			Component found = child instanceof Container ? find((Container) child, name) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}
