/*
 * Specialises TempNode with the node type fixed at 7 by its constructors. Its queried SDO list
 * adds 11, 13, 44 to 47 and 50 to the base set. Its full device name is the plain device name from
 * the superclass.
 */
package za.co.tellalix.bacs.net.mlm;

import java.io.Serializable;
import java.util.List;

import za.co.tellalix.bacs.net.serializable.NetworkCompareMessage;

public class WallStatNode extends TempNode {

	private static final long serialVersionUID = 2148481987949334896L;
	
	public WallStatNode(){
		
	}
	
	public WallStatNode(int pChannelNo, int pNodeId, int[] pData) {
		super(pChannelNo, 7, pNodeId, pData);
	}

	public WallStatNode(int pChannelNo, int pNodeId) {
		this(pChannelNo, pNodeId, new int[] {});
	}

	@Override
	public int[] getSdosToQ() {
		return new int[] { 1, 2, 3, 4, 11, 13, 24, 25, 40, 41, 42, 43, 44, 45,
				46, 47, 50 };
	}

	public List<NetworkCompareMessage> compareSerializable(Serializable obj) {
		List<NetworkCompareMessage> msgs = null;
		// TODO : implement serializable compare
		return msgs;
	}

	@Override
	public String getFullDeviceName() {
		return super.getDeviceName();
	}
}
