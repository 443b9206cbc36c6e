/*
 * Parses the shipped diffuserTypeSetup.json into a type configuration and takes the first sub type
 * of the first node type in the first group. It records each field's value, builds the editor on
 * that sub type and applies it, expecting every field to come back unchanged. The data description
 * and Network are set up first.
 */
package za.co.tellalix.mlm.app.dialogs;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;

import za.co.tellalix.bacs.net.data.MlmDataDescription;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.data.flowCoefs.DiffuserInfoCoefTable;
import za.co.tellalix.bacs.net.data.flowCoefs.FlowCoefs;
import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.mlm.app.wizards.factoryTester.ConfigurationWrite;
import za.co.tellalix.mlm.app.wizards.factoryTester.FieldDescriptor;
import za.co.tellalix.mlm.app.wizards.factoryTester.NodeSubType;
import za.co.tellalix.mlm.app.wizards.factoryTester.NodeType;
import za.co.tellalix.mlm.app.wizards.factoryTester.NodeTypeXlsParser;
import za.co.tellalix.mlm.app.wizards.factoryTester.Compact.TypesGroupsCompact;
import za.co.tellalix.tools.LharJSon;

/** Edit Diffuser Types shows the shipped diffuserTypeSetup.json's values and keeps them on Apply. */
public class NodeSubTypeEditorPanelTest
{
	@Test
	public void theEditorShowsAndKeepsTheShippedSubTypeValues() throws Exception
	{
		SdoHelper.setMlmDataDescription(MlmDataDescription.load(
				NodeSubTypeEditorPanelTest.class.getResource("/za/co/tellalix/mlm/app/resources/misc/mlmDataDescription.xml")));
		Network.init(null, new DiffuserInfoCoefTable<FlowCoefs>());
		File json = new File(NodeSubTypeEditorPanelTest.class.getResource("/za/co/tellalix/mlm/app/resources/misc/diffuserTypeSetup.json").toURI());
		ConfigurationWrite types = NodeTypeXlsParser.parseTypesGroupCompact((TypesGroupsCompact) LharJSon.JSonToObject(json, TypesGroupsCompact.class));
		NodeType type = types.nodeTypeGroups.get(0).nodeTypes.get(0);
		NodeSubType subType = type.subTypes.get(0);
		subType.parentItemInfo = type;
		// Values are copied into a map by field name before the editor exists. The later
		// comparison therefore sees the shipped values even if Apply writes into the same field
		// objects. If two fields share a name, only the last one's value is kept.
		HashMap<String, Object> shipped = new HashMap<String, Object>();
		for (FieldDescriptor<?> field : subType.fieldsToWrite)
			shipped.put(field.name, field.value);

		// Apply takes every value back from the editor's widgets
		new NodeSubTypeEditorPanel(types, subType).applyValuesToNodeSubType();
		for (FieldDescriptor<?> field : subType.fieldsToWrite)
			assertEquals(field.name, shipped.get(field.name), field.value);
		// Checked against a known value so the test cannot pass on an empty field list: with no
		// fields, the map would return null here.
		assertEquals(100, shipped.get("Motor Travel"));
	}
}
