/*
 * Holds a node's address as channel number, type code, id and serial number, read through the
 * NodeAddress getters. Values are set only in the constructors; nothing in the class changes them
 * afterwards. The shorter constructor and the dummy factory both fill the serial with the shared
 * "N/A" text.
 */
package za.co.tellalix.bacs.net.mlm;

public class NodeAddressImpl implements NodeAddress{
    /**
     * Sentinel serial shared by the three-argument constructor and the dummy factory.
     */
    private static final String strNotAvailable="N/A";
    private int channelNumber;
    private int typeCode;
    private int id;
    private String serialNumber;

    /**
     * Without a serial number, the address stores "N/A" instead of null.
     */
    public NodeAddressImpl(int channelNumber, int typeCode, int id){
        this(channelNumber,typeCode,id,strNotAvailable);
    }

    /**
     * The serial is stored as given, so passing null here gives a null serial number.
     */
    public NodeAddressImpl(int channelNumber, int typeCode, int id, String serialNumber){
        this.channelNumber=channelNumber;
        this.typeCode=typeCode;
        this.id=id;
        this.serialNumber=serialNumber;
    }

    /**
     * Placeholder address with channel -1, type code 0, id 0 and serial "N/A".
     */
    public static NodeAddressImpl CreateDummyNodeAddressImpl(){
        return new NodeAddressImpl(-1,0,0,strNotAvailable);
    }

    @Override
    public int getChannelNumber() {
        return channelNumber;
    }

    @Override
    public int getTypeCode() {
        return typeCode;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getSerialNumber() {
        return serialNumber;
    }
}
