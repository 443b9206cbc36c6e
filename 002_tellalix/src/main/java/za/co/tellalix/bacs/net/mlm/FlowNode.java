/*
 * Holds flow readings for a node created with type code 12: flow, neck size, flow temperature,
 * pressure, flow id and command, all through plain accessors. getPressure returns a smoothed
 * display value rather than the raw reading.
 */
package za.co.tellalix.bacs.net.mlm;

public class FlowNode extends Node {
	private static final long serialVersionUID = -6984112148154999168L;
	
	private int gFlow;
	private int gNeckSize;
	private double gFlowTemp;
	private int gPressure;
	private int gDisplayPressure;
	private int gCommand;
	private int gFlowId;

	public FlowNode(int channelNo, int id, int[] data) {
		super(channelNo, 12, id, data);
		gFlow = 0;
		gNeckSize = 0;
		gFlowTemp = 0;
		gPressure = 0;
		gDisplayPressure = 0;
		gFlowId = 0;
		gCommand = 0;
	}

	public FlowNode() {
		super();
	}

	public FlowNode(int channelNo, int id) {
		super(channelNo, 12, id);
	}

	/**
	 * A new array is built on each call, so callers may change it without affecting later calls.
	 */
	public int[] getSdosToQ() {
		int[] array = new int[]{1,2,3,4,20};
		return array;
	}

	public int getFlow() {
		return gFlow;
	}

	public void setFlow(int flow_p) {
		gFlow = flow_p;
	}

	public int getNeckSize() {
		return gNeckSize;
	}

	public void  setNeckSize(int ns_p) {
		gNeckSize = ns_p;
	}

	public double getFlowTemp() {
		return gFlowTemp;
	}

	public void setFlowTemp(double flowtemp_p) {
		gFlowTemp = flowtemp_p;
	}

	/**
	 * Each call may move the display value, so repeated reads walk toward the raw pressure in
	 * steps.
	 */
	public int getPressure() {
		return getPress5step(gPressure);
	}
	public int getRawPressure() {
		return gPressure;
	}

	public void setPressure(int pressure_p) {
		gPressure = pressure_p;
	}

	/**
	 * Moves gDisplayPressure by 5 toward gPressure only when they differ by at least 5. Example:
	 * raw 12 and display 0 give 5, then 10, then 10 again, because 12 is within 5 of 10.
	 */
	private int getPress5step(int pressure_p)
	{
		// update the display in increments of 5 points
		if (gPressure >= (gDisplayPressure + 5) ) {
			gDisplayPressure += 5;
			return gDisplayPressure;
		}

		if (gPressure <= (gDisplayPressure - 5) ) {
			gDisplayPressure -= 5;
			return gDisplayPressure;
		}

		return gDisplayPressure;
	}

	public int getFlowId() {
		return gFlowId;
	}


	public void setFlowId(int flowid_p) {
		gFlowId = flowid_p;
	}

	public int getCommand() {
		return gCommand;
	}


	public void setCommand(int cmd_p) {
		gCommand = cmd_p;
	}

	@Override
	public <T> T getFieldValueForNonMappedPdoData(String name) {
		return null;
	}
	
}
