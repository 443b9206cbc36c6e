/*
 * Holds the src, dest and frame type bytes and the data of one MSTP frame. The second constructor
 * allocates a zero-filled data array of dataLen bytes. The fields are final, but the array
 * contents can still be written.
 */
package za.co.tellalix.bacs.net.hw.mstp;

    public class MstpFrame
{

    public MstpFrame(byte src,byte dest,byte frameType,byte[] data)
    {
        this.src =src;
        this.dest = dest;
        this.frameType = frameType;
        this.data = data;
    }
    
    public MstpFrame(byte src,byte dest,byte frameType,int dataLen)
    {
        this.src =src;
        this.dest = dest;
        this.frameType = frameType;
        this.data = new byte[dataLen];

    }
    
    public final byte src,dest,frameType;
    public final byte[] data;
}
