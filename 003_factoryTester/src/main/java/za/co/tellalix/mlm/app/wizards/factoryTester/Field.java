/*
 * Describes where one field's value comes from (a node's SDO entry, process data, user input or a
 * spreadsheet), how it is shown and how long it is retained, and keeps the last value seen for
 * each node. FieldDescriptor owns one of these as its implementation and reads and writes the
 * per-node cache through it, while JAXB serialises it without the parent test or SDO name.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester;

import java.util.HashMap;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import za.co.tellalix.tools.LharLogger;

@XmlRootElement
public class Field<T> implements Cloneable {
    private LharLogger logger = new LharLogger(Field.class);
    public Type type = Type.Node;
    public Boolean isOneOfEnum = false;
    public Boolean overrideAndBeRead = false;
    @XmlTransient
    public String sdoName;
    public Integer sdoIndex = null;
    public Integer fieldIndex = null;
    public Boolean isEditable;

    public ProgressAttribute progressAttribute = ProgressAttribute.None;
	/**
	 * Most recent value per node, keyed by serial number; it is package-private so FieldDescriptor
	 * can fill and read it directly.
	 */
	HashMap<String, T> nodeValues = new HashMap<String, T>();
	public OutputDisplayType outputDisplayType = OutputDisplayType.None;
	@XmlTransient
	public TestDescriptor parentTest;
	public String xlsFieldFullName = "";
	public UserInputPopup.Persist retain= UserInputPopup.Persist.Never;
    
	@Override
    public Field<T> clone() {
    	try {
    		Field<T> clone = (Field<T>)super.clone();
			// The copy gets its own empty cache, so a cloned field starts with no per-node values
			// and later writes to it never reach the original's map.
			clone.nodeValues = new HashMap<String, T>();        		
    		return clone;
    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    		return null;
    	}
    }
	
	public static enum OutputDisplayType {InTest, InLog, InTestAndLog, None;}
	public static enum ProgressAttribute { Current, Min, Max, MinAndTarget, MaxAndTarget, Target, None; 
	}
	public static enum Type {Node, Process, User, Xls}
	
    @Override
    public String toString(){
    	String.format("Type=%s, SdoName=%s, SdoIndex=%s, FieldIndex=%s", type, sdoName, sdoIndex, fieldIndex);
        return " (.)";
    }
    
    public String toFullDetailString(){
    	String msg = String.format("Type=%s, SdoName=%s, SdoIndex=%s, FieldIndex=%s", type, sdoName, sdoIndex, fieldIndex);
        return msg;
    }
    
    // JAXB callback; nothing to do after unmarshalling.
	public void afterUnmarshal(Unmarshaller u, Object parent) {
    }
}
