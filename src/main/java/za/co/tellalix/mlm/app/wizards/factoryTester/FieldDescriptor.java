/*
 * FieldDescriptor pairs a named value with an optional Field implementation that says where the
 * value comes from. It is both a leaf item for ItemInfo trees and a JAXB element. Static factories
 * build descriptors for each source: node SDO fields, process data, user entries, spreadsheet
 * values, and plain reference data with no implementation. gextValue resolves a value per node,
 * reading from the node or from the implementation's serial-keyed cache depending on type and
 * mode. sextValue writes that cache directly. Every gextValue and sextValue call dereferences
 * implementation, so reference-data descriptors must be read through value instead.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.tools.LharCloneable;
import za.co.tellalix.tools.LharLogger;

@XmlRootElement
public class FieldDescriptor<T> extends ItemInfo implements LharCloneable, Cloneable
{
	private LharLogger logger = new LharLogger(FieldDescriptor.class);
	
	/**
	 * The element is always written, and a null value appears as a nil element.
	 */
	@XmlElement(nillable = true, required = true)
	public T value;
	
	@XmlElement(name="Implementation")
	public Field<T> implementation = null;
	@XmlTransient public String fullName = "";
	
	public FieldDescriptor(T value)
	{
		this.name = "default";
		this.value = value;
	}
	
	public FieldDescriptor()
	{
	}

	/**
	 * Returning null from getItems marks a leaf, and the ItemInfo path helpers skip the search
	 * below it.
	 */
	@Override public String getHeaderText() {
		return null;
	}

	@Override public ArrayList<ItemInfo> getItems() {
		return null;
	}
	
	public String toString()
	{
		return name;
	}

	@Override public String toDetailString() 
	{
		// Example: sdoName "X", name "Speed", sdoIndex 3, fieldIndex null and value 7 give "name=X
		// | Speed | sdoIndex=3 | value=7".
		if(implementation == null) return String.format("%s%s | value=%s", "", name, value);
		String f1 = "", f2 = "", f3 = "";
		if(implementation.sdoName != null) f1 = "name=" + implementation.sdoName + " | ";
		if (implementation.sdoIndex != null) f2 = " | sdoIndex=" + implementation.sdoIndex;
		if(implementation.fieldIndex != null) f3 = " | fieldIndex=" + implementation.fieldIndex;
		return String.format("%s%s%s%s | value=%s", f1, name, f2, f3, value);
	}
	
	/**
	 * Passes the descriptor's own name as the field name and ends in the three-argument overload
	 * with readFromNode true.
	 */
	public T gextValue(Node node) {
		return gextValue(node,name);
	}
	
	public T gextValue(Node node, boolean readFromNode) {
		return gextValue(node,readFromNode,name);
	}

    /**
     * Builds the same Node-type field as createSdoDataField, but with no display type, so it stays
     * None.
     */
    public static <T> FieldDescriptor<T> createConfigureWriteField(String name, int sdoIndex, int fieldIndex, T val) {
        FieldDescriptor<T> fieldDescriptor = new FieldDescriptor<>();
        fieldDescriptor.name = name;
        Field<T> field = new Field<T>();
        field.type = Field.Type.Node;
        field.sdoIndex = sdoIndex;
        field.fieldIndex = fieldIndex;
        fieldDescriptor.value = val;
        fieldDescriptor.implementation = field;
        return fieldDescriptor;
    }
    
    /**
     * Reference data has no implementation, so the value is read from the value field and not
     * through gextValue.
     */
    public static <T> FieldDescriptor<T> createRefDataField(String name, T value) {
    	FieldDescriptor<T> fieldDescriptor = createRefDataField(name);
    	fieldDescriptor.value = value;
    	return fieldDescriptor;
    }
    
    public static <T> FieldDescriptor<T> createRefDataField(String name) {
    	FieldDescriptor<T> fieldDescriptor = new FieldDescriptor<>();
    	fieldDescriptor.name = name;
    	return fieldDescriptor;
    }

    public static <T> FieldDescriptor<T> createSdoDataField(String name, int sdoIndex, int fieldIndex, Field.OutputDisplayType outDispType, T value)
    {
        FieldDescriptor<T> fieldDescriptor = new FieldDescriptor<>();
        fieldDescriptor.name = name;
        Field<T> field = new Field<T>();
        field.type = Field.Type.Node;
        field.sdoIndex = sdoIndex;
        field.fieldIndex = fieldIndex;
    	field.outputDisplayType = outDispType;
        fieldDescriptor.value = value;
        fieldDescriptor.implementation = field;
        return fieldDescriptor;
    }

    public static <T> FieldDescriptor<T> createSdoDataField(String name, int sdoIndex, int fieldIndex, Field.ProgressAttribute progAtt, Field.OutputDisplayType outDispType, T value) {
        FieldDescriptor<T> fieldDescriptor = createSdoDataField(name, sdoIndex, fieldIndex, outDispType, value);
        fieldDescriptor.implementation.progressAttribute = progAtt;
        return fieldDescriptor;
    }
    
    /**
     * User fields carry no SDO indices. Their value is the fallback that gextValue returns for a
     * node that has nothing cached.
     */
    public static <T> FieldDescriptor<T> createUserDataField(String name, T value, boolean isEditable, Field.OutputDisplayType outDispType) {
        FieldDescriptor<T> fieldDescriptor = new FieldDescriptor<>();
        fieldDescriptor.name = name;
        Field<T> field = new Field<T>();
        field.type = Field.Type.User;
        fieldDescriptor.value = value;
        field.isEditable = isEditable;
        field.outputDisplayType = outDispType;
        fieldDescriptor.implementation = field;
        return fieldDescriptor;
        
    }

    /**
     * The value is left null. gextValue fetches it by name from the node's non-mapped process
     * data.
     */
    public static <T> FieldDescriptor<T> createPdoDataField(String name, Field.ProgressAttribute progAtt, Field.OutputDisplayType outDispType)
    {
        FieldDescriptor<T> fieldDescriptor = new FieldDescriptor<>();
        fieldDescriptor.name = name;
        Field<T> field = new Field<T>();
        field.type = Field.Type.Process;
        field.progressAttribute = progAtt;
        field.outputDisplayType = outDispType;
        fieldDescriptor.implementation = field;
        return fieldDescriptor;
    }

    /**
     * A spreadsheet value is shared by all nodes, because gextValue returns value for it without
     * reading any node.
     */
    public static <T> FieldDescriptor<T> createXlsDataField(String name, T val, Field.ProgressAttribute progAtt, Field.OutputDisplayType outDispType) {
        FieldDescriptor<T> fieldDescriptor = new FieldDescriptor<>();
        fieldDescriptor.name = name;
        Field<T> field = new Field<T>();
        field.type = Field.Type.Xls;
        fieldDescriptor.value = val;
        field.progressAttribute = progAtt;
        field.outputDisplayType = outDispType;
        fieldDescriptor.implementation = field;
        return fieldDescriptor;
    }
	
	/**
	 * Apart from the cloned implementation, the copy shares its value object with the original. A
	 * failure is printed and null is returned.
	 */
	public FieldDescriptor<T> clone() 
	{
		try 
		{
			FieldDescriptor fieldDescriptor = ((FieldDescriptor<T>)super.clone());
			if(this.implementation != null)
			{
				fieldDescriptor.implementation = implementation.clone();
			}
			return fieldDescriptor;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;		
	}

	/**
	 * Resolution by type. Node and Process read the node and store the result under its serial
	 * when readFromNode is true, and otherwise return the cached entry, which is null if none was
	 * stored. User returns the cached entry, or the descriptor's value if there is none, without
	 * caching it. Xls always returns value.
	 */
	public T gextValue(Node node, boolean readFromNode, String fieldName)
	{
		int j = 5;
		T resultValue = null;
			
		if( implementation.type != Field.Type.User )
		{
			if( implementation.type != Field.Type.Xls )//if xls then globally set
			{
				if(readFromNode)//read from node itself
				{
					resultValue = getValueFromNode(node, fieldName);
						
					// Every live read refreshes the cache, so later reads with readFromNode false
					// see the last value fetched from the node.
					if(!implementation.nodeValues.containsKey(node.getSerialNumber()))
						implementation.nodeValues.put(node.getSerialNumber(), resultValue);
					else
						implementation.nodeValues.replace(node.getSerialNumber(), resultValue);
				}
				else //read locally on the test machine
					resultValue = implementation.nodeValues.get(node.getSerialNumber());
			}
			else resultValue = value;
		}
		else
		{
			if(implementation.type != Field.Type.Xls)
			{
				// The cache wins over the default, so a user value stored by sextValue persists
				// for that node.
				if(!implementation.nodeValues.containsKey(node.getSerialNumber()))
				{
					resultValue = getValueFromNode(node, fieldName);
				}
				else resultValue = implementation.nodeValues.get(node.getSerialNumber());
			}
			else resultValue = value;
		}
		return resultValue;
	}

	/**
	 * Process fields are looked up by field name, and other non-user fields by the
	 * implementation's sdoIndex and fieldIndex. User fields get the descriptor's value.
	 */
	private T getValueFromNode(Node node, String fieldName)
	{
		T resultValue;
		if(implementation.type == Field.Type.Process)
			resultValue = (T) node.getFieldValueForNonMappedPdoData(fieldName);
		else if(implementation.type != Field.Type.User)
		{
			resultValue = null;
			try
			{
				// The cast is unchecked, so a type mismatch surfaces only where the caller uses
				// the result. A failed SDO read is printed and gives null.
				resultValue = (T) node.getFieldValue(implementation.sdoIndex, implementation.fieldIndex);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			resultValue = value;
		}
		return resultValue;
	}

	public T gextValue(Node node, String name) {
		return gextValue(node, true, name);
	}

	/**
	 * Stores val as this node's cached value. Both branches simply leave val mapped to the serial.
	 */
	public void sextValue(Node node, T val)
	{
		String serialNumber = node.getSerialNumber();
		if(!implementation.nodeValues.containsKey(serialNumber))
			implementation.nodeValues.put(serialNumber, val);
		else
			implementation.nodeValues.replace(serialNumber, val);
	}

	/**
	 * Makes a fresh descriptor named "default" with a default Node-type Field. Both indices are
	 * set to -1 and the field is not editable. The boolean argument is ignored.
	 */
	public <X> Object createNew(X value, boolean a) 
	{
		FieldDescriptor<X> fieldDescriptor = new FieldDescriptor<X>(value);
		fieldDescriptor.implementation = new Field();
		fieldDescriptor.implementation.fieldIndex = -1;
		fieldDescriptor.implementation.sdoIndex = -1;
		fieldDescriptor.implementation.isEditable = false;
		return fieldDescriptor;
	}
}
