/*
 * Plain data holder that pairs an address type and an SdoRequest with a numeric node type code,
 * all in public mutable fields.
 */
package za.co.tellalix.mlm.app.services;

import za.co.tellalix.bacs.net.data.SdoRequest;
import za.co.tellalix.bacs.net.message.AddrType;

public class WorkspaceUpdateEventNodeWriteChange {
	public int nodeTypeCode;
	public AddrType addressType;
	public SdoRequest sdoRequest;
	
	/**
	 * Stores the given references without null checks, and typeCode lands in nodeTypeCode.
	 */
	public	WorkspaceUpdateEventNodeWriteChange(AddrType addressType, SdoRequest sdoRequest, int typeCode) {
		this.addressType = addressType;
		this.sdoRequest = sdoRequest;
		this.nodeTypeCode = typeCode;
	}
}
