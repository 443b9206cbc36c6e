/*
 * Onboard master node: a TempNode fixed to the ONBOARDMASTER code. It keeps flow limits, ids, a
 * temperature compensation offset and an external loop number in plain fields, and names the SDO
 * indexes to query for this type.
 */
package za.co.tellalix.bacs.net.mlm;

import za.co.tellalix.bacs.net.data.MicroMessage;

public class OnboardMasterNode extends TempNode{
	
	private int gFlow=0;
	private int gFlowMin;
	private int gFlowMax;
	private int gFlowId;
	private int gFlowAddrType;
	private double gTempCompOffset;
	private int extloopNo;
	
	@Override
	public int[] getSdosToQ(){
		// Each call returns a new array, so a caller may change it without affecting later calls.
		return new int[]{1,2,3,4,11,22,24,25,40,41,42,43,47};
	}
	
	public OnboardMasterNode(int channelNo, int id, int[] data){
		super(channelNo, NodeType.ONBOARDMASTER, id, data);
	}

	private OnboardMasterNode(){}

	public OnboardMasterNode(int channelNo, int id){
		this(channelNo, id, new int[0]);
	}
	
	public int getFlow(){
		return gFlow;
	}
	
	public void setFlow(int nflow){
		this.gFlow = nflow;
	}

	public int getFlowMin(){
		return gFlowMin;
	}
	
	public void setFlowMin(int nflowmin){
		this.gFlowMin = nflowmin;
	}

	public int getFlowMax(){
		return gFlowMax;
	}
	
	public void setFlowMax(int nflowmax){
		this.gFlowMax = nflowmax;
	}

	public int getFlowId(){
		return gFlowId;
	}
	
	public void setFlowId(int pFlowId){
		this.gFlowId = pFlowId;
	}

	public int getFlowAddrType(){
		return gFlowAddrType;
	}
	
	public double getTempCompOffset(){
		// The offset is stored on the Celsius scale and converted only on read. setTempCompOffset
		// stores its argument unconverted, so writing back a value read while Fahrenheit is
		// enabled would be treated as Celsius.
		if(isFahrenheitEnabled())
			return MicroMessage.scaleCtoScaleF(gTempCompOffset);
		else
			return gTempCompOffset;
	}
	
	public void setTempCompOffset(double tmpCompOff){
		this.gTempCompOffset = tmpCompOff;
	}

	
	public int getExtloopNo(){
		return extloopNo;
	}
	
	public void setExtloopNo(int extloopNo){
		this.extloopNo = extloopNo;
	}
}
