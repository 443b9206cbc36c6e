/*
 * Records one node's identity (channel, type code, id, serial) for XML binding. JAXB fills the
 * private fields directly through their @XmlElement annotations, while code uses the public
 * constructor. Two entries are equal when all four values match.
 */
package za.co.tellalix.bacs.net.mlm;

import javax.xml.bind.annotation.XmlElement;

public class NodeBackoffListEntry {
    @XmlElement(required = true)
    private int chNo;
    @XmlElement(required = true)
    private int typeCode;
    @XmlElement(required = true)
    private int id;
    @XmlElement(required = true)
    private String serialNo;

    /**
     * Kept private so only JAXB can create an empty instance by reflection while unmarshalling.
     */
    private NodeBackoffListEntry(){}

    public NodeBackoffListEntry(int chNo, int typeCode, int id, String serialNo){
        this.chNo=chNo;
        this.typeCode=typeCode;
        this.id=id;
        this.serialNo=serialNo;
    }

    public int getChNo() {
        return chNo;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public int getId() {
        return id;
    }

    public String getSerialNo() {
        return serialNo;
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument or another type fails this test and gives false.
        if(obj instanceof NodeBackoffListEntry){
            NodeBackoffListEntry entry=(NodeBackoffListEntry)obj;
            // Objects.equals treats two null serials as equal and does not throw when either one
            // is null.
            return chNo==entry.chNo && typeCode==entry.typeCode && id==entry.id
                    && java.util.Objects.equals(serialNo, entry.serialNo);
        }
        return false;
    }
}
