/*
 * Models an on-board master node on top of TempNode. It reports ONBOARDMASTER as its type and
 * DIFFUSER as its host type, and returns a fixed set of numbers from getSdosToQ. It keeps flow and
 * offset values behind plain accessors. The temperature compensation offset is stored as given and
 * converted to Fahrenheit only when it is read with Fahrenheit enabled. Verification adds one
 * extra error check to the TempNode list.
 */
package za.co.tellalix.bacs.net.mlm;

import java.util.List;

import za.co.tellalix.bacs.net.data.MicroMessage;
import za.co.tellalix.bacs.net.serializable.NetworkCompareMessage;

public class OnboardMasterNode extends TempNode
{
    private int     gFlow, gFlowMin, gFlowMax, gFlowId, gFlowAddrType;
    private double  gTempCompOffset;
    private int     extloopNo;

    private OnboardMasterNode()
    {
    }

    public OnboardMasterNode(int channelNo, int id, int data[])
    {
        super(channelNo, id, data);
    }
    
    /**
     * Passes an empty data array to the three-argument constructor.
     */
    public OnboardMasterNode(int channelNo, int id)
    {
        this(channelNo, id, new int[0]);
    }

    /**
     * Builds a new array on each call, so a caller may change it without affecting later calls.
     */
    @Override
    public int[] getSdosToQ()
    {
        return new int[]{1, 2, 3, 4, 11, 22, 24, 25, 40, 41, 42, 43, 47};
    }

    @Override
    public int getTypeCode()
    {
        return NodeType.ONBOARDMASTER;
    }

    @Override
    public int getHostTypeCode()
    {
        return NodeType.DIFFUSER;
    }

    public int getFlow()
    {
        return gFlow;
    }
    
    public void setFlow(int nflow)
    {
        gFlow = nflow;
    }

    public int getFlowMin ()
    {
        return gFlowMin;
    }

    public void setFlowMin(int nflowmin)
    {
        gFlowMin = nflowmin;
    }

    public int getFlowMax ()
    {
        return gFlowMax;
    }

    public void setFlowMax(int nflowmax)
    {
        gFlowMax = nflowmax;
    }

    public int getFlowId()
    {
        return gFlowId;
    }

    public void setFlowId(int pFlowId)
    {
        gFlowId = pFlowId;
    }

    public int getFlowAddrType()
    {
        return gFlowAddrType;
    }

    /**
     * With Fahrenheit enabled, the stored value goes through MicroMessage.scaleCtoScaleF.
     * setTempCompOffset stores its argument without any conversion.
     */
    public double getTempCompOffset() 
    {
        if ( isFahrenheitEnabled() )
            return MicroMessage.scaleCtoScaleF(gTempCompOffset);

        return gTempCompOffset;
    }

    public void setTempCompOffset(double tmpCompOff) 
    {
        gTempCompOffset = tmpCompOff;
    }

    public int getExtloopNo()
    {
        return extloopNo;
    }

    public void setExtloopNo(int extloopNo)
    {
        this.extloopNo = extloopNo;
    }

    /**
     * Adds an error entry to the TempNode list when all three hold: DiffuserNode reports
     * ventilation airflow enabled, CO is enabled, and the CO temperature is exactly 0.0.
     */
    @Override
    public List<NetworkCompareMessage> generateCompareListForVerify(Node savedNode)
    {
        List<NetworkCompareMessage> generateCompareListForVerify = super.generateCompareListForVerify(savedNode);
        boolean mustTestforCoZero = DiffuserNode.ixsVentilationAirFlowEnabled();
        if ( mustTestforCoZero && isCoEnabled() && getTempCO() == 0.0 )
            generateCompareListForVerify.add( new NetworkCompareMessage(this, NetworkCompareMessage.Type.Error, "Change Over (CO) sensor not plugged in" ) );
        return generateCompareListForVerify;
    }

}
