/*
 * Binds a named test value to a Field that says where the value lives, and reads or writes it for
 * a given node. Static factories build descriptors for each source: node SDO entries, process
 * data, user input, spreadsheet values, and reference fields that carry no Field at all. gextValue
 * picks by the Field's type whether to read the live node, use the per-node cache or return the
 * stored value, and refreshes the cache on live reads; sextValue stores into the same cache.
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
public class FieldDescriptor<T> extends ItemInfo implements LharCloneable, Cloneable {
	private LharLogger logger = new LharLogger(FieldDescriptor.class);
	
    @XmlElement(nillable = true, required = true)
	public T value;
	
    @XmlElement(name = "Implementation")
    public Field<T> implementation = null;
    
    @XmlTransient
    public String fullName = "";
    
    
	public FieldDescriptor() {
	}
    
    public FieldDescriptor(T value) {
        this.name = "default";
		this.value = value;
    }
    
	@Override
	public String getHeaderText() {
		return null;
	}

	@Override
	public ArrayList<ItemInfo> getItems() {
		return null;
	}

	@Override
	public String toString(){
		return name;
	}
	
	@Override
	public String toDetailString(){
		// Each optional part appears only when set, e.g. sdoName "Pos", name "Target", sdoIndex 3,
		// no fieldIndex and value 10 give "name=Pos | Target | sdoIndex=3 | value=10".
		if (implementation != null) {
			String sdoName = "";
			if (implementation.sdoName!=null)
				sdoName = "name=" + implementation.sdoName + " | ";
			String sdoIndex = "";
			if (implementation.sdoIndex != null)
				sdoIndex = " | sdoIndex=" + implementation.sdoIndex;
			String fieldIndex = "";
			if (implementation.fieldIndex != null)
				fieldIndex = " | fieldIndex=" + implementation.fieldIndex;
			
			String str = String.format("%s%s%s%s | value=%s", sdoName, name, sdoIndex, fieldIndex, value);
			return str;
		}
		else {
			String sdoName = "";
			String str = String.format("%s%s | value=%s", sdoName, name, value);
			return str;
		}
	}

	/**
	 * Uses the descriptor's own name as the lookup key and always reads live; the name only
	 * matters for Process fields.
	 */
	public T gextValue(Node node){
		return gextValue(node,  name);
	}

	public T gextValue(Node node, boolean getFromLiveNode){
		return gextValue(node, getFromLiveNode, name);
	}

    /**
     * Like createSdoDataField but leaves display and progress at their None defaults.
     */
    public static <T> FieldDescriptor<T> createConfigureWriteField(String fieldName, int sdoIndex, int dataFieldIndex, T value) {
    	FieldDescriptor<T> newField = new FieldDescriptor<T>();
    	newField.name = fieldName;
    	Field<T> field = new Field<T>();
    	field.type = Field.Type.Node;
    	field.sdoIndex = sdoIndex;
    	field.fieldIndex = dataFieldIndex;

    	newField.value = value;
		newField.implementation = field;
    	return newField;
	}
    public static <T> FieldDescriptor<T> createRefDataField(String fieldName, T value) {
    	FieldDescriptor<T> newField = createRefDataField(fieldName);
    	newField.value = value;
		return newField;
	}

    /**
     * Only the name is set; with no Field, such a descriptor just carries a name and value.
     */
    public static <T> FieldDescriptor<T> createRefDataField(String fieldName) {
	    FieldDescriptor<T> newField = new FieldDescriptor<T>();
    	newField.name = fieldName;
		return newField;
	}
    public static <T> FieldDescriptor<T> createSdoDataField(String fieldName, int sdoIndex, int dataFieldIndex, Field.OutputDisplayType outputDisplayType, T defaultValue) {
    	FieldDescriptor<T> newField = new FieldDescriptor<T>();
    	newField.name = fieldName;
    	Field<T> field = new Field<T>();
    	field.type = Field.Type.Node;
    	field.sdoIndex = sdoIndex;
    	field.fieldIndex = dataFieldIndex;
    	field.outputDisplayType = outputDisplayType;
    	newField.value = defaultValue;
		newField.implementation = field;
    	return newField;
	}
    
    public static <T> FieldDescriptor<T> createSdoDataField(String fieldName, int sdoIndex, int dataFieldIndex, Field.ProgressAttribute progressAttribute, Field.OutputDisplayType outputDisplayType, T defaultValue) {
    	// Builds through the five-argument overload, then adds the progress attribute to the Field
    	// it created.
    	FieldDescriptor<T> newField = FieldDescriptor.createSdoDataField(fieldName, sdoIndex, dataFieldIndex, outputDisplayType, defaultValue);
    	newField.implementation.progressAttribute = progressAttribute;
		return newField;
	}

    public static <T> FieldDescriptor<T> createUserDataField(String fieldName, T value, boolean isEditable, Field.OutputDisplayType outputDisplayType) {
    	FieldDescriptor<T> newField = new FieldDescriptor<T>();
    	newField.name = fieldName;
    	Field<T> field = new Field<T>();
    	field.type = Field.Type.User;
    	newField.value = value;
    	field.isEditable = isEditable;
    	field.outputDisplayType = outputDisplayType;
		newField.implementation = field;
    	return newField;
	}

    /**
     * No value is set, because process fields are read from the node by name.
     */
    public static <T> FieldDescriptor<T> createPdoDataField(String fieldName, Field.ProgressAttribute progressAttribute, Field.OutputDisplayType outputDisplayType) {
    	FieldDescriptor<T> newField = new FieldDescriptor<T>();
    	newField.name = fieldName;
    	Field<T> field = new Field<T>();
    	field.type = Field.Type.Process;
    	field.progressAttribute = progressAttribute;
    	field.outputDisplayType = outputDisplayType;
		newField.implementation = field;
    	return newField;
	}
    public static <T> FieldDescriptor<T> createXlsDataField(String fieldName, T value, Field.ProgressAttribute progressAttribute, Field.OutputDisplayType outputDisplayType) {
    	FieldDescriptor<T> newField = new FieldDescriptor<T>();
    	newField.name = fieldName;
    	Field<T> field = new Field<T>();
    	field.type = Field.Type.Xls;
    	newField.value = value;
    	field.progressAttribute = progressAttribute;
    	field.outputDisplayType = outputDisplayType;
		newField.implementation = field;
    	return newField;
	}
    
    
    @Override
    public FieldDescriptor<T> clone() {
    	try {
    		// super.clone shares value by reference; only the Field is copied, which gives the
    		// clone an empty per-node cache.
    		FieldDescriptor clone = (FieldDescriptor<T>)super.clone();
    		if (implementation != null)
    			clone.implementation=implementation.clone();
    		return clone;
    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    		return null;
    	}
    }

	/**
	 * Node and Process fields read the node when getFromLiveNode is true and store the result
	 * under the node's serial; otherwise they return the cached value, which is null if none was
	 * stored. Xls fields return value. User fields return the cached value if one exists,
	 * otherwise value through getValueFromNode, and never update the cache here.
	 */
	public T gextValue(Node node, boolean getFromLiveNode, String name){
        T calcValue=null;
        int count = 5;
        
        if (this.implementation.type != Field.Type.User){
        	if (this.implementation.type != Field.Type.Xls){
		        if (getFromLiveNode){
		        	calcValue = getValueFromNode(node, name);
		    		// put or replace keeps exactly one entry per serial, so each live read
		    		// overwrites the previous one.
		    		if (!this.implementation.nodeValues.containsKey(node.getSerialNumber()))
		    			this.implementation.nodeValues.put(node.getSerialNumber(), calcValue);
		    		else
		    			this.implementation.nodeValues.replace(node.getSerialNumber(), calcValue);
		        }
		        else
		        	calcValue = this.implementation.nodeValues.get(node.getSerialNumber());
        	}
        	else{
        		calcValue=this.value;
        	}
        }
        else{
        	if (this.implementation.type != Field.Type.Xls) {
	    	    if (!this.implementation.nodeValues.containsKey(node.getSerialNumber()))
	    	    	calcValue =  getValueFromNode(node, name);
	    	    else
	    		    calcValue = this.implementation.nodeValues.get(node.getSerialNumber());
        	}
        	else
	    	   calcValue = this.value;
        }
        return calcValue;
	}
	
	private T getValueFromNode(Node node, String name){
		// Process fields are looked up by name in the node's non-mapped process data, User fields
		// yield value, and any other type reads the SDO entry at sdoIndex and fieldIndex.
		if (this.implementation.type == Field.Type.Process){
			T fieldValueForNonMappedPdoData = (T)node.getFieldValueForNonMappedPdoData(name);
			return fieldValueForNonMappedPdoData;
		}
		else{
			if (this.implementation.type == Field.Type.User)
				return this.value; //No implementation pointer, but it is a user editable field that has a value in the user box.
			else{
		        T curValue=null;
		        // A failed SDO read is printed and yields null instead of propagating.
		        try {
					curValue = (T)node.getFieldValue(this.implementation.sdoIndex, this.implementation.fieldIndex);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return curValue;
			}
		}
	}


	public T gextValue(Node node, String name) {
		return gextValue(node, true, name);
	}
	
	/**
	 * The stored value is what later non-live gextValue calls return, and what User-field reads
	 * return in place of value.
	 */
	public void sextValue(Node node, T val){
        String serial= node.getSerialNumber();
        if (!this.implementation.nodeValues.containsKey(serial))
        	this.implementation.nodeValues.put(serial, val);
        else
        	this.implementation.nodeValues.replace(serial, val);
	}

		/**
		 * Builds a separate descriptor named "default" holding the given value, with a fresh
		 * non-editable Field whose indices are -1.
		 */
		public <X> Object createNew(X value, boolean clearSubLists) {
			FieldDescriptor<X> fieldDescriptor = new FieldDescriptor<>(value);
			fieldDescriptor.implementation=new Field<>();
			fieldDescriptor.implementation.fieldIndex = -1; 
			fieldDescriptor.implementation.sdoIndex = -1;
			fieldDescriptor.implementation.isEditable = false;
			return fieldDescriptor;
		}

}
