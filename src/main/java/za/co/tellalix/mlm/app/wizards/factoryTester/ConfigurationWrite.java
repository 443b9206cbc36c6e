/*
 * Forms the root of a browsable tree of node type groups, node types, sub types and the field
 * values to write. loadNodeTypes reads the JSON test-settings file into compact objects, converts
 * them into the static configurationWrite and returns the node types of the first three groups.
 * generateCompactTypeList does the reverse and writes a ConfigurationWrite back out as compact
 * JSON. Static helpers map diffuser type codes, find a sub type by type and neck size, and send
 * SDO write requests built from a sub type's field values.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JOptionPane;

import za.co.tellalix.bacs.net.data.SdoRequest;
import za.co.tellalix.bacs.net.enums.NetworkRequestType;
import za.co.tellalix.bacs.net.message.AddrType;
import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.wizards.factoryTester.Compact.FieldCompact;
import za.co.tellalix.mlm.app.wizards.factoryTester.Compact.SubTypeCompact;
import za.co.tellalix.mlm.app.wizards.factoryTester.Compact.TypeCompact;
import za.co.tellalix.mlm.app.wizards.factoryTester.Compact.TypeGroupCompact;
import za.co.tellalix.mlm.app.wizards.factoryTester.Compact.TypesGroupsCompact;
import za.co.tellalix.tools.LharJSon;
import za.co.tellalix.tools.Ref;

public class ConfigurationWrite extends ItemInfo {

	/**
	 * This must be a numeric string before generateCompactTypeList runs, because it parses this
	 * value with Double.parseDouble, and the default "unknown" would throw NumberFormatException.
	 */
	public String curTestSettingsVersion = "unknown";
	public ArrayList<NodeTypeGroup> nodeTypeGroups = new ArrayList<NodeTypeGroup>();

	// non-serialize
	private static ArrayList<NodeType> nodeTypesList = null;
	/**
	 * loadNodeTypes replaces this on every successful parse, so every reader of this static sees
	 * the most recent load.
	 */
	public static ConfigurationWrite configurationWrite = null;

	public ConfigurationWrite(String _name)
	{
		this.name = _name;
	}

	public ConfigurationWrite()
	{
	}

	@Override
	public String getHeaderText()
	{
		return "Select the Node Type Group";
	}

	/**
	 * Returns a new list each call, so a caller can change it without changing nodeTypeGroups.
	 */
	@Override
	public ArrayList<ItemInfo> getItems()
	{
		ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
		for (NodeTypeGroup it : nodeTypeGroups)
		{
			items.add(it);
		}
		return items;
	}

	/**
	 * Joins the groups with CRLF and adds none after the last one. With three groups a, b and c
	 * the result is "a\r\nb\r\nc".
	 */
	@Override
	public String toString()
	{
		String retVal = "";
		int x = 0;
		for (NodeTypeGroup type : nodeTypeGroups)
		{
			retVal += type.toString();
			if (x < nodeTypeGroups.size() - 1)
				retVal += "\r\n";
			x++;
		}
		return retVal;
	}

	public static NodeType getFromList(ArrayList<NodeType> types, String type)
	{
		for (NodeType it : types)
		{
			if (it.toString().equals(type))
				return it;
		}
		return null;
	}

	/**
	 * Both values come from the sub type's fields at SDO index soNum. If no field matches,
	 * getRealValFromSubType returns null and that null is set on the request. The request starts
	 * from the node's SDO at index soNum and is sent as a single-address Write.
	 */
	public static void readFromConfigurationAndSendSdoRequest(DiffuserNode diffuserNode, NodeSubType selectedNodeSubType, int soNum, int hiddenValueField, int valueField)
	{
		Double hiddenVal = ConfigurationWrite.getRealValFromSubType(selectedNodeSubType, soNum, hiddenValueField);
		Double val = ConfigurationWrite.getRealValFromSubType(selectedNodeSubType, soNum, valueField);
		SdoRequest sdoReq = new SdoRequest(diffuserNode.getSdoList().getSdoByIndex(soNum), true, true);
		sdoReq.setFieldValueAtIndex(hiddenValueField, hiddenVal);
		sdoReq.setFieldValueAtIndex(valueField, val);
		diffuserNode.requestSdoRequest(NetworkRequestType.Write, AddrType.Single, sdoReq);
	}

	public static ArrayList<NodeType> loadNodeTypes(Component parent)
	{
		return loadNodeTypes(parent, new Ref<String>(""));
	}

	private void addToSyncSdos()
	{

	}

	/**
	 * If anything in the read or parse throws, the method prints the stack trace, shows a dialog
	 * only when parent is non-null, and returns null.
	 */
	public static ArrayList<NodeType> loadNodeTypes(Component parent, Ref<String> fileNameLoadedFrom)
	{
		if (nodeTypesList == null)
		{
			TypesGroupsCompact typesAndGroups = null;
			try
			{
				typesAndGroups = (TypesGroupsCompact) LharJSon.JSonToObject(Workspace.getJsonTestSettingsFile(), TypesGroupsCompact.class);
				configurationWrite = NodeTypeXlsParser.parseTypesGroupCompact(typesAndGroups);
			}
			catch (Exception e)
			{
				int x = 5;
				e.printStackTrace();
				String msg = String.format("Not able to read file\r\n'%s'", "diffuserTypeSetup.json");
				if (parent != null)
					JOptionPane.showMessageDialog(parent, msg);
				return null;
			}
			ArrayList<NodeType> retVal = new ArrayList<NodeType>();
			// Only the groups at index 0, 1 and 2 contribute. With five groups, the types of the
			// last two are left out.
			for(int x = 0;x<configurationWrite.nodeTypeGroups.size(); ++x)
			{
				String fileName = null;
				if ( x==0)
				{
					retVal.addAll(configurationWrite.nodeTypeGroups.get(x).nodeTypes);
				}
				else if (x == 1 || x == 2)
				{
					retVal.addAll(configurationWrite.nodeTypeGroups.get(x).nodeTypes);
				}
			}
			// The loaded version goes back to the caller through the Ref.
			fileNameLoadedFrom.set(configurationWrite.curTestSettingsVersion);
			return retVal;
		}
		fileNameLoadedFrom.set(fileNameLoadedFrom.get());
		return nodeTypesList;
	}

	/**
	 * Builds nested compact objects keyed by name: group, then type, then sub type, then fields.
	 * Each field records its SDO index, field index and value. The result is written to the
	 * workspace's disk type-setup file.
	 */
	public static void generateCompactTypeList(ConfigurationWrite saveConfigurationWrite)
	{
		ArrayList<NodeTypeGroup> groups = saveConfigurationWrite.nodeTypeGroups;

		TypesGroupsCompact typesCompact = new TypesGroupsCompact();
		typesCompact.version = Double.parseDouble(saveConfigurationWrite.curTestSettingsVersion);
		for (NodeTypeGroup group : groups)
		{
			ArrayList<NodeType> types = group.nodeTypes;
			TypeGroupCompact typeGrpCompact = new TypeGroupCompact();
			typesCompact.typeGroups.put(group.name, typeGrpCompact);
			for (NodeType type : types)
			{

				TypeCompact typeCompact = new TypeCompact();
				for (NodeSubType subType : type.subTypes)
				{
					SubTypeCompact subTypeCompact = new SubTypeCompact();
					for (FieldDescriptor field : subType.fieldsToWrite)
					{
						FieldCompact fieldCompact = new FieldCompact();
						fieldCompact.sdoIndex = field.implementation.sdoIndex;
						fieldCompact.fieldIndex = field.implementation.fieldIndex;
						fieldCompact.value = field.value;
						
						// For example, SDO name "Config" and field "Type" give the key
						// "Config.Type".
						subTypeCompact.fields.put(field.implementation.sdoName + "." + field.name, fieldCompact);
					}
					subTypeCompact.extraPars = NodeTypeXlsParser.extractExtraParametersFromAllParameters(subType.parameters);
					typeCompact.subTypes.put(subType.name, subTypeCompact);
				}
				typeGrpCompact.types.put(type.name, typeCompact);
			}
		}

		LharJSon.objectToJSon(typesCompact, Workspace.getDiskTypeSetupFileName());
	}

	/**
	 * For each sub type, only the first field named "Type" (ignoring case) is used. Its value must
	 * parse as an integer. If two sub types share a code, the later one replaces the earlier entry
	 * in the HashMap. For example, Type "12" in node type X maps 12 to "X".
	 */
	public static HashMap<Integer, String> getAllDiffuserTypes(ArrayList<NodeType> types)
	{
		HashMap<Integer, String> retVal = new HashMap<Integer, String>();
		for (NodeType nodeType : types)
		{
			for (NodeSubType subType : nodeType.subTypes)
			{
				for (FieldDescriptor field : subType.fieldsToWrite)
				{
					String name = field.name;
					Object val = field.value;
					if (name.equalsIgnoreCase("Type"))
					{
						retVal.put(Integer.valueOf(val.toString()).intValue(), nodeType.name);
						break;
					}
				}
			}
		}

		return retVal;
	}

	/**
	 * Walks the types in order. For each type it first tries a match on both Type and Neck Size,
	 * then on Type alone, and it stops at the first type that yields either. So an earlier type's
	 * Type-only match wins over a later type's exact match. If nothing matches, both Refs are left
	 * unchanged.
	 */
	public static void lookupNodeSubType(Ref<Integer> rTypeIndex, Ref<NodeSubType> rNodeSubType, ArrayList<NodeType> types, int type, String neckSizeStr)
	{
		int foundAtLevel = 0;
		String names = "";
		int x = 5;
		x++;
		for (NodeType nodeType : types)
		{
			int index = types.indexOf(nodeType);
			foundAtLevel = 0;
			String[] keys = { "Type", "Neck Size" };
			String[] vals = { type + "", neckSizeStr };
			NodeSubType subType = nodeType.getSubTypeWithFieldsMatchingNameAndValue(keys, vals);
			if (subType != null)
				foundAtLevel = 1;
			else
			{
				keys = new String[] { "Type" };
				vals = new String[] { type + "" };
				subType = nodeType.getSubTypeWithFieldsMatchingNameAndValue(keys, vals);
				if (subType != null)
					foundAtLevel = 2;
			}
			if (subType != null)
			{
				rTypeIndex.set(index);
				rNodeSubType.set(subType);
				break;
			}
		}

	}

	/**
	 * Accepts an optional leading '-' followed only by digits valid in the radix. "" and "-" give
	 * false, and "1a" is false in radix 10 but true in radix 16. Length is not limited, so a value
	 * too large for an int still returns true.
	 */
	public static boolean isInteger(String s, int radix)
	{
		if (s.isEmpty())
			return false;
		for (int i = 0; i < s.length(); i++)
		{
			if (i == 0 && s.charAt(i) == '-')
			{
				if (s.length() == 1)
					return false;
				else
					continue;
			}
			if (Character.digit(s.charAt(i), radix) < 0)
				return false;
		}
		return true;
	}

	/**
	 * The cast is unchecked, so if T is wrong the ClassCastException shows up only where the
	 * caller uses the result.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getRealValFromSubType(NodeSubType nodeSubType, int sdoIndex, int fieldIndex)
	{
		for (FieldDescriptor fieldDescr : nodeSubType.fieldsToWrite)
		{
			if (fieldDescr.implementation.sdoIndex == sdoIndex && fieldDescr.implementation.fieldIndex == fieldIndex)
				return (T) fieldDescr.value;
		}
		return null;
	}
}
