/*
 * Maps numeric node type codes to display names and back, and holds a shared list of selectable
 * entries, each pairing a name with a code. getTypes builds that list once under a static lock and
 * returns the same instance to every caller. The two static lookups are separate switch
 * statements, and both cover only six codes. Instances only carry a name and a code, shown through
 * toString.
 */
package za.co.tellalix.bacs.net.mlm;

import java.util.ArrayList;
import java.util.List;

public class NodeType {
	public final static int UNDEFINED = -1;
	public final static int ALL =  0;
	public final static int RF =  6;
	public final static int WALL =  7;
	public final static int ONBOARDMASTER =  8;
	public final static int PCD =  9;
	public final static int DIFFUSER =  10;
	public final static int LIGHTSWITCH =  11;
	public final static int FLOW =  12;
	public final static int DISPLAY =  13;
	public final static int MCU =  14;
	public final static int USB =  15;

	public final static String strUnknown = "UNKNOWN";
	public final static String strRf = "Rf";
	public final static String strDiffuser = "Diffuser Controller";
	public final static String strOnboardMaster = "On-board Master";
	public final static String strWallstat = "Wallstat";
	public final static String strPCD = "Pressure Control Damper";
	public final static String strFlow = "Flow";
	private final static String strLightSwitch = "Light Switch";
	
	private String name;
	private int code;
	private final static Object LockNodeTypes = new Object();
	private static List<NodeType> nodeTypes=null;
	
	public NodeType(String name, int code) {
		this.name = name;
		this.code = code;
	}
	
	@Override
	public String toString(){
		// Shows the name followed by the code in brackets, e.g. Wallstat with code 7 gives
		// "Wallstat [7]".
		return name + " ["+code+"]";
	}
	
	/**
	 * The list is created on the first call, and the lock stops two first callers from each
	 * building their own. The same mutable ArrayList is returned every time, so a caller that adds
	 * or removes entries changes it for all later callers.
	 */
	public static List<NodeType> getTypes(){
		synchronized(LockNodeTypes){
			if(nodeTypes==null){
				nodeTypes = new ArrayList<NodeType>();
				nodeTypes.add(new NodeType("All", (ALL)));
				nodeTypes.add(new NodeType(strWallstat, WALL));
				nodeTypes.add(new NodeType(strOnboardMaster, ONBOARDMASTER));
				nodeTypes.add(new NodeType(strDiffuser, DIFFUSER));
				nodeTypes.add(new NodeType(strPCD, PCD));
				nodeTypes.add(new NodeType(strRf, RF));
				nodeTypes.add(new NodeType(strLightSwitch, LIGHTSWITCH)); 
				nodeTypes.add(new NodeType(strFlow, FLOW)); 
				nodeTypes.add(new NodeType("Display", DISPLAY)); 
				nodeTypes.add(new NodeType("USB", USB)); 
			}
			return nodeTypes;
		}
	}
	
	/**
	 * Codes without a case keep the default and give "UNKNOWN". These include RF, DISPLAY, MCU,
	 * USB, ALL and UNDEFINED, so 15 returns "UNKNOWN" while 9 returns the pressure control damper
	 * name.
	 */
	public static String getTypeCodeString(int typeCode) {
		String sType = strUnknown;
		switch(typeCode){
			case ONBOARDMASTER:
				sType = strOnboardMaster;
				break;
			case WALL:
				sType = strWallstat;
				break;
			case DIFFUSER:
				sType = strDiffuser;
				break;
			case LIGHTSWITCH:
				sType = strLightSwitch;;
				break;
			case FLOW:
				sType = strFlow;;
				break;
			case PCD:
				sType = strPCD;
				break;
		}
		return sType;
	}
	
	/**
	 * Matching is exact and case sensitive against the same six names, and anything else gives
	 * UNDEFINED (-1). A null argument throws NullPointerException, because a switch on a String
	 * dereferences it.
	 */
	public static int getTypeCodeNumber(String sType) {
		int typeCode = UNDEFINED;
		switch(sType){
			case strOnboardMaster:
				typeCode = ONBOARDMASTER;
				break;
			case strWallstat:
				typeCode = WALL;
				break;
			case strDiffuser:
				typeCode = DIFFUSER;
				break;
			case strLightSwitch:
				typeCode = LIGHTSWITCH;
				break;
			case strFlow:
				typeCode = FLOW;
				break;
			case strPCD:
				typeCode = PCD;
				break;
		}
		return typeCode;
	}
	
	public int getCode(){
		return code;
	}
}
