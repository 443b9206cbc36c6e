/*
 * Field holds where a test field's value comes from and how it is handled: the source type (node
 * SDO, process data, user input or spreadsheet), its SDO and field indices, how results are
 * displayed and persisted, and a per-node value cache keyed by serial number. It is serialised
 * with JAXB, with sdoName and parentTest left out of the XML. A clone copies every setting but
 * gets its own empty cache, so cached node values are not carried over.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester;

import java.util.HashMap;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import za.co.tellalix.tools.LharLogger;

@XmlRootElement
public class Field<T> implements Cloneable
{
	private LharLogger logger = new LharLogger(Field.class);
	
	/**
	 * Node is the default, so a Field built without a factory is read from the node by SDO and
	 * field index.
	 */
	public Type type = Type.Node;
	
	public enum Type
	{
        Node,
        Process,
        User,
        Xls
	}
	
	public enum OutputDisplayType
	{
		InTest,
		InLog,
		InTestAndLog,
		None
	}
	
	public enum ProgressAttribute
	{
		Current,
		Min,
		Max,
		MinAndTarget,
		MaxAndTarget,
		Target,
		None
	}

    public Boolean isOneOfEnum = false;
	
	public Boolean overrideAndBeRead = false;
	@XmlTransient 
	public String sdoName;
	/**
	 * Null means the index is not set, and FieldDescriptor.toDetailString then leaves it out of
	 * the text.
	 */
	public Integer sdoIndex = null;
	public Integer fieldIndex = null;
	public Boolean isEditable;

    public ProgressAttribute progressAttribute = ProgressAttribute.None;

	/**
	 * Holds the value of this Field for each node, keyed by the node's serial number.
	 */
	HashMap<String, T> nodeValues = new HashMap<>();
	

	public OutputDisplayType outputDisplayType = OutputDisplayType.None;
	@XmlTransient public TestDescriptor parentTest;
	public String xlsFieldFullName = "";
	public UserInputPopup.Persist retain = UserInputPopup.Persist.Never;
	
	/**
	 * Object.clone gives a shallow copy. A failure is printed and null is returned.
	 */
	public Field<T> clone()
	{
		try 
		{
			Field field = (Field) super.clone();
			// Without a new map the copy would read and write the original's per-node cache.
			field.nodeValues = new HashMap<>();
			return field;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	public String toString()
	{
		String.format("Type=%s, SdoName=%s, SdoIndex=%s, FieldIndex=%s", type, sdoName, sdoIndex,fieldIndex);
		return " (.)";
	}
	
	public String toFullDetailString()
	{
		return String.format("Type=%s, SdoName=%s, SdoIndex=%s, FieldIndex=%s", type, sdoName, sdoIndex,fieldIndex);
	}

	public void afterUnmarshal(Unmarshaller unmarshaller, Object parent) 
	{
	}
}
