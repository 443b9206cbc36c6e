/*
 * A Node subclass that adds no state: each constructor forwards its arguments unchanged to Node,
 * and every unmapped PDO field lookup returns null.
 */
package za.co.tellalix.bacs.net.mlm;

public class DummyNode extends Node {

	public DummyNode(int channelNo, int pTypeCode, int pNodeId, boolean doInit) {
		super(channelNo, pTypeCode, pNodeId, doInit);
	}

	public DummyNode(int channelId, int pTypeCode, int pNodeId, int[] pData) {
		super(channelId, pTypeCode, pNodeId, pData);
	}

	public DummyNode(int channelId, int pTypeCode, int pNodeId) {
		super(channelId, pTypeCode, pNodeId);
	}

	public DummyNode() {
	}

	@Override
	public <T> T getFieldValueForNonMappedPdoData(String name) {
		return null;
	}

}
