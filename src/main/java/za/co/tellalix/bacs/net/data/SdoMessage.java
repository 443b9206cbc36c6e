/*
 * Holds an Sdo together with its routing data (destination address, channel, loop, node id), the
 * node type code and a one-byte command. All of these are set once in the constructor and are only
 * exposed through getters, so a message does not change after it is built.
 */
package za.co.tellalix.bacs.net.data;

/**
 * Wrap a object for transmission as part of the comms protocol
 */
public class SdoMessage
{
    private String destAddress;

    private int channelNo;

    private int loopNo;

    private int nodeId;

    private int typeCode;

    /**
     * Stored as given; the constructor does not check it against the request kind of the Sdo.
     */
    private byte sdoCommand;

    private Sdo sdo;

    public SdoMessage(String destAddress, int channelNo, int loopNo, int nodeId, int typeCode, byte sdoCommand, Sdo sdo)
    {
        this.destAddress = destAddress;
        this.channelNo = channelNo;
        this.loopNo = loopNo;
        this.nodeId = nodeId;
        this.typeCode = typeCode;
        this.sdoCommand = sdoCommand;
        this.sdo = sdo;
    }

    public String getDestAddress()
    {
        return destAddress;
    }

    public int getChannelNo()
    {
        return channelNo;
    }

    public int getLoopNo()
    {
        return loopNo;
    }

    public int getNodeId()
    {
        return nodeId;
    }

    public int getTypeCode()
    {
        return typeCode;
    }

    public byte getSdoCommand()
    {
        return sdoCommand;
    }

    public Sdo getSdo()
    {
        return sdo;
    }

}
