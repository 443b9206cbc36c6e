/*
 * Identifies a node by serial number plus numeric type code. Equality and hashing use only those
 * two fields, and nodeType is derived from the code without being compared. The "serial-typeCode"
 * text from toString can be parsed back by the string constructor.
 */
package za.co.tellalix.bacs.net.mlm;

//Node serial number and type are unique
public class UniqueNode {
	public String serial;
	public int typeCode;
	public NodeType.NodeTypes nodeType;
	
	public UniqueNode() {
		
	}
	
	public UniqueNode(String serialOrSerialWithType) {
		
		// For "12345-3", serial is "12345" and typeCode is 3; parts after the second dash are
		// ignored, and a non-numeric code throws NumberFormatException. Input with no dash becomes
		// a diffuser.
		if (serialOrSerialWithType.contains("-")) {
			String[] split = serialOrSerialWithType.split("-");
			this.serial = split[0];
			this.typeCode = Integer.parseInt(split[1]);
			this.nodeType = NodeType.getNodeTypesFromNumber(this.typeCode);
		}

		else {
			//Default node type as diffuser
			this.nodeType = NodeType.NodeTypes.Diffuser;
			this.typeCode = NodeType.DIFFUSER;
			this.serial = serialOrSerialWithType;
		}		
	}
	
	public UniqueNode(String serial, NodeType.NodeTypes nodeType) {
		this.serial = serial;
		this.nodeType = nodeType;
		this.typeCode = NodeType.getTypeCodeNumber(nodeType);
	}
	
	public UniqueNode(String serial, int typeCode) {
		this.serial = serial;
		this.typeCode = typeCode;
		this.nodeType = NodeType.getNodeTypesFromNumber(typeCode);
	}	
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof UniqueNode) {
			UniqueNode un = (UniqueNode)obj;
			if (un.serial.equals(this.serial) && un.typeCode == this.typeCode) {
				return true;
			}
		}
		
		return false;	
	}
	
	@Override
	public int hashCode() {
		// Combines the serial's hash and the type code, so two objects that are equal get the same
		// hash.
		return 31 * (this.serial == null ? 0 : this.serial.hashCode()) + this.typeCode;
	}
	
	@Override
	public String toString() {
		String result = this.serial+"-"+this.typeCode;
		return result;
	}
	
	/**
	 * A null-safe form of toString that returns "" for null.
	 */
	public static String toString(UniqueNode node) {
		if (node!=null) {
			String result = node.serial+"-"+node.typeCode;
			return result;	
		}
		else {
			return "";
		}
	}
}
