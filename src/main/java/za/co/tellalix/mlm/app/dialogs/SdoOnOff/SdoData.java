/*
 * Holds one SDO's visibility setting, keyed by node type and SDO index. equals compares only those
 * two fields, so entries that differ in description or visibility count as the same SDO. The
 * contains and remove calls in EnabledSdos rely on this.
 */
package za.co.tellalix.mlm.app.dialogs.SdoOnOff;

public class SdoData {
	public int nodeType;
	public int sdoIndex;
	public boolean isVisible;
	public String description = ""; //$NON-NLS-1$
	
	public SdoData(){
		
	}
	public SdoData(int nodeType, int sdoIndex, String desc, boolean isVisible){
		this.nodeType = nodeType;
		this.sdoIndex = sdoIndex;
		this.isVisible = isVisible;
		this.description = desc;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof SdoData){
			SdoData sd = (SdoData)obj;
			
			if(sd.nodeType == this.nodeType && sd.sdoIndex == this.sdoIndex){
				return true;
			}
			return false;
		}
		else {
			return false;
		}
	}
	
	@Override
	public String toString() {
		return String.format("[nt=%s, sdoI=%s, v=%s, d=%s]", this.nodeType+"", this.sdoIndex+"", this.isVisible+"", this.description+"");
	}
}
