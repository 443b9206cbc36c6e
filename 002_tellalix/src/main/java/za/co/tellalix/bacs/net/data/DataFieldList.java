/*
 * Ordered list of data fields that supports 1-based lookup, lookup by description, deep cloning
 * and a text summary of names with values.
 */
package za.co.tellalix.bacs.net.data;

import java.util.ArrayList;

public class DataFieldList extends ArrayList<DataField> {

    public String getFieldNamesWithValues() {
        String fields = " Fields ->";

        if (this.size() == 0) {
            fields = "Fields -> none";
        }
        for (DataField df : this) {
            // Each field's 'name'=value text is appended with no separator, for example " Fields
            // ->'A'=1'B'=2".
            fields += df.toString();
        }

        return fields;
    }

    public DataField getFieldByArrayIndex(int index) {
        return this.get(index);
    }

    public DataField getFieldByIndex(int index) {
        //SDO index starts at 1.
        return this.get(index - 1);
    }

    @Override
    public DataFieldList clone() {
        DataFieldList dfl = new DataFieldList();
        for (DataField dataField : this) {
            // Each element is replaced by its copyOf result, so the clone does not share field
            // objects with this list.
            dfl.add(dataField.copyOf());
        }
        return dfl;
    }

    public void setOwnerSdoAndNode(int SDO_index, String nodeSerial) {
        int i = 1;
        for (DataField dataField : this) {
            i++;
        }
    }

    public DataField getDataFieldByDescription(String description) {
        for (DataField dataField : this) {
            // The first field with a matching description wins; null is returned when none match.
            if (dataField.getDescription().equals(description)) {
                return dataField;
            }
        }
        return null;
    }
}
