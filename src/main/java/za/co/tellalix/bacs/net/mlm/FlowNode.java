/*
 * Node subtype that holds flow readings (flow, neck size, temperature, pressure, id and command)
 * as plain fields with getters and setters. It declares the SDO indexes to query and returns type
 * code 12 and host type code 10. Pressure can be read raw or as a display value that moves toward
 * the raw value by 5 per read. The lookup for non-mapped PDO data always returns null.
 */
package za.co.tellalix.bacs.net.mlm;

public class FlowNode extends Node
{

	private static final long serialVersionUID = -6984112148154999168L;
	private int gFlow;
	private int gNeckSize;
	private double gFlowTemp;
	private int gPressure;
	private int gDisplayPressure;
	private int gFlowId;
	private int gCommand;
	
	public FlowNode(int channelNo, int id, int[] data)
	{
		super(channelNo, id, data);
		gFlow = 0;
		gNeckSize = 0;
		gFlowTemp = 0.0;
		gPressure = 0;
		gDisplayPressure = 0;
		gFlowId = 0;
		gCommand = 0;
	}
	
	/**
	 * The no-argument constructor leaves every field at its Java default of 0.
	 */
	public FlowNode(){}
	
	public FlowNode(int channelNo, int id)
	{
		// The fields are not assigned here, but int and double fields already default to 0.
		super(channelNo, id, true);
	}
	
	@Override
	public int[] getSdosToQ()
	{
		return new int[]{1,2,3,4,20};
	}

	public int getFlow()
	{
		return gFlow;
	}

	public void setFlow(int flow)
	{
		this.gFlow = flow;
	}

	public int getNeckSize()
	{
		return this.gNeckSize;
	}

	public void setNeckSize(int ns)
	{
		this.gNeckSize = ns;
	}

	public double getFlowTemp()
	{
		return this.gFlowTemp;
	}

	public void setFlowTemp(double flowtemp)
	{
		this.gFlowTemp = flowtemp;
	}

	
	/**
	 * Each call can change gDisplayPressure, so reading the pressure twice may give two different
	 * values.
	 */
	public int getPressure()
	{
		return getPress5step(this.gPressure);
	}
	
	public int getRawPressure()
	{
		return this.gPressure;
	}

	public void setPressure(int pressure)
	{
		this.gPressure = pressure;
	}
	
	private int getPress5step(int pressure)
	{
		// The display value moves one 5-step per call and only when it is at least 5 away from
		// gPressure. For example, with display 0 and raw 12, calls return 5, then 10, then 10
		// again, because 12 is neither ≥15 nor ≤5.
		if (this.gPressure >= this.gDisplayPressure + 5) this.gDisplayPressure += 5;
		else if (this.gPressure <= this.gDisplayPressure - 5) this.gDisplayPressure -= 5;
		return this.gDisplayPressure;
	}

	public int getFlowId()
	{
		return this.gFlowId;
	}

	public void setFlowId(int flowid)
	{
		this.gFlowId = flowid;
	}

	public int getCommand()
	{
		return this.gCommand;
	}

	public void setCommand(int cmd)
	{
		this.gCommand = cmd;
	}

	@Override
	public <T> T getFieldValueForNonMappedPdoData(String name) {
		return null;
	}

	@Override
	public int getTypeCode() {
		return 12;
	}

	@Override
	public int getHostTypeCode() {
		return 10;
	}
}
