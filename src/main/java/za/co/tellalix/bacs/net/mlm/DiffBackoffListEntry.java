/*
 * Carries one backoff-list entry as four required XML elements, set either by the public
 * constructor or by JAXB filling the annotated fields, and treats two entries as equal when all
 * four values match.
 */
package za.co.tellalix.bacs.net.mlm;

import javax.xml.bind.annotation.XmlElement;

public class DiffBackoffListEntry {
    @XmlElement(required = true)
    private int chNo;
    @XmlElement(required = true)
    private int typeCode;
    @XmlElement(required = true)
    private int id;
    @XmlElement(required = true)
    private String serialNo;

    /**
     * Private but kept, because JAXB needs a no-argument constructor to unmarshal entries.
     */
    @SuppressWarnings("unused")
    private DiffBackoffListEntry() {
    }

    public DiffBackoffListEntry(int chNo, int typeCode, int id, String serialNo) {
        this.chNo = chNo;
        this.typeCode = typeCode;
        this.id = id;
        this.serialNo = serialNo;
    }

    public int getChNo() {
        return this.chNo;
    }

    public int getTypeCode() {
        return this.typeCode;
    }

    public int getId() {
        return this.id;
    }

    public String getSerialNo() {
        return this.serialNo;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DiffBackoffListEntry) {
            DiffBackoffListEntry entry = (DiffBackoffListEntry) obj;
            // Serial numbers go through Objects.equals, so two entries with null serial numbers
            // compare equal instead of throwing; the int fields compare by value.
            return this.chNo == entry.chNo && this.typeCode == entry.typeCode && this.id == entry.id
                    && java.util.Objects.equals(serialNo, entry.serialNo);
        }
        // Null and objects of other types end up here, since instanceof is false for null.
        return false;
    }
}
