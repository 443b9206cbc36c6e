/*
 * Pairs a serial number with a type code as a value key; equals and hashCode both use exactly
 * these two fields, so equal pairs match in hash sets and maps.
 */
package za.co.tellalix.bacs.net.mlm;

public class UniqueNode{
	
	public  String serial;
	public int typeCode;
	public UniqueNode(){
		
	}
	public UniqueNode(String serial, int typeCode){
		this.serial=serial;
		this.typeCode=typeCode;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof UniqueNode){
			UniqueNode other=(UniqueNode) obj;
			if (other.serial.equals(this.serial) && other.typeCode==this.typeCode){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return 31 * (serial == null ? 0 : serial.hashCode()) + typeCode;
	}
	
}
