/*
 * A placeholder Node whose type code is whatever it was built with, or -1 when none was given.
 */
package za.co.tellalix.bacs.net.mlm;

public class DummyNode extends Node {

    Integer nodeType = null;

    public DummyNode(int channelNo, int pNodeId, boolean doInit) {
	super(channelNo, pNodeId, doInit);
    }

    public DummyNode(int channelId, int pNodeId, int[] pData) {
	super(channelId, pNodeId, pData);
    }

    public DummyNode(int channelId, int pTypeCode, int pNodeId) {
	// Initialization is held back (doInit false) until nodeType is set, so getTypeCode already
	// returns pTypeCode when init(channelId) runs.
	super(channelId, pNodeId, false);
	nodeType = pTypeCode;
	init(channelId);
    }

    @Override
    public <T> T getFieldValueForNonMappedPdoData(String name) {
	return null;
    }

    public DummyNode() {
    }

    @Override
    public String getFilterString() {
	return getSerialNumber();
    }

    @Override
    public int getTypeCode() {
	if (nodeType == null) {
	    return -1;
	}

	return nodeType;
    }

    @Override
    public int getHostTypeCode() {
	return 0;
    }
}
