/*
 * An ArrayList of data fields with helpers to render them as text, find them by 1-based index or
 * by description, and deep-copy them through each field's copyOf.
 */
package za.co.tellalix.bacs.net.data;

import java.util.ArrayList;

public class DataFieldList extends ArrayList<DataField> {

	public DataFieldList() {
		super();
	}
	
	/**
	 * Each field's toString is preceded by a space. An empty list yields "Fields -> none".
	 */
	public String getFieldNamesWithValues() {
		String fields = "";
		
		if (this.size() == 0) {
			fields = "Fields -> none";
		}
		
		for (DataField df : this) {
			fields += " " + df.toString();
		}
		
		return fields;
	}
	
	public String getFieldNamesWithValuesShort() {
		String fields = "";
		
		if (this.size() == 0) {
			fields = "Fields -> none";
		}
		
		for (DataField df : this) {
			fields += " " + df.toString();
		}
		return fields;
	}

	public DataField getFieldByArrayIndex(int index) {
		return get(index);
	}

	/**
	 * 1-based: index 1 returns element 0.
	 */
	public DataField getFieldByIndex(int index) {
		return get(index - 1);
	}

	@SuppressWarnings("unchecked")
	@Override
	public DataFieldList clone() {
		DataFieldList dfl = new DataFieldList();

		for (DataField dataField : this) {
			dfl.add(dataField.copyOf());
		}
		
		return dfl;
	}

	public void setOwnerSdoAndNode(int ownerSdoIndex,
			String ownerNodeSerial) {
		
		int i = 1;
		for (DataField dataField : this) {
			i++;
		}
	}

	/**
	 * Returns the first field whose description equals the argument, or null if none does.
	 */
	public DataField getDataFieldByDescription(String description) {
		for (DataField dataField : this) {
			if (dataField.getDescription().equals(description)) {
				return dataField;
			}
		}
		return null;
	}
}
