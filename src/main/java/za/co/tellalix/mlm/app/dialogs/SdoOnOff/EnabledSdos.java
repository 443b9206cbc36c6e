/*
 * Holds a JAXB-serialisable list of SdoData entries that records, for each node type and SDO
 * index, whether that SDO is shown. Entries are matched by node type and index only, so adding,
 * looking up and removing all go through SdoData.equals. Each private hide method seeds a fixed
 * group of entries with visibility false, and hideAllThatIsNotInList runs all of them.
 * isSdoVisible treats any key not in the list as visible, so the list only needs entries for SDOs
 * that may be hidden. removeApGradaAndElta and removeDuplicates prune the list in place.
 */
package za.co.tellalix.mlm.app.dialogs.SdoOnOff;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import za.co.tellalix.tools.LharXmlSerializer;

@XmlRootElement
public class EnabledSdos  implements Cloneable{
		
	/**
	 * This list is the serialised state. getSdos hands out this same list, so changes made through
	 * it change this object.
	 */
	@XmlElement(required=true)
	private ArrayList<SdoData> sdos = new ArrayList<SdoData>();

	public EnabledSdos(){
		
	}
	/**
	 * The flag is not read: this constructor always seeds the default hidden entries, while the
	 * no-argument constructor starts with an empty list.
	 */
	public EnabledSdos(boolean hideAll){
		this.hideAllThatIsNotInList();
	}

	
	/**
	 * An entry that is already present keeps its own isVisible value and only takes the new
	 * description, so reseeding the defaults never resets an existing entry's visibility. For
	 * example, with (7, 40, "old", visible) in the list, adding (7, 40, "WS - RTC", hidden) leaves
	 * one visible entry described as "WS - RTC". Every equal entry is updated, including any
	 * duplicates.
	 */
	public void addIfNotInList(SdoData sdoData){
		if(!this.sdos.contains(sdoData))
		{
			this.sdos.add(sdoData);
		}
		
		for (SdoData sd : this.sdos) {
			if(sd.equals(sdoData)){
				sd.description = sdoData.description;
			}
		}
	}

	private void hideLooping(){
		
		SdoData sdoData = null;
		
		sdoData = new SdoData(8, 6,"OBM - Loop Steal CO/SP/TEMP", false); //$NON-NLS-1$
		this.addIfNotInList(sdoData);
		
		sdoData = null;
		
		sdoData = new SdoData(7, 6,"WS - Loop Steal CO/SP/TEMP", false); //$NON-NLS-1$
		this.addIfNotInList(sdoData);
	}
	
	private void hideValveControl(){
		
		SdoData sdoData = null;
		
		sdoData = new SdoData(10, 60,"Diffuser - Valve Control", false); //$NON-NLS-1$
		this.addIfNotInList(sdoData);
		
	}
	
	private void hideFancoilDemoMode() {
		SdoData sdoData = null;
		
		sdoData = new SdoData(4, 81,"Fancoil - DemoMode", false); //$NON-NLS-1$
		this.addIfNotInList(sdoData);
		
	}
	private void hideWSTestSdos() {
		SdoData sdoData = null;
		
		sdoData = new SdoData(7, 200,"WS - LCD Test", false); //$NON-NLS-1$
		this.addIfNotInList(sdoData);
		
	}
	
	private void hideApTestSdos(){
		
		SdoData sdoData = null;
		
		sdoData = new SdoData(6, 64,"AP - Output Power Setting", false); //$NON-NLS-1$
		this.addIfNotInList(sdoData);
		
		sdoData = new SdoData(6, 65,"AP - RF Modulation", false); //$NON-NLS-1$
		this.addIfNotInList(sdoData);
				
		sdoData = new SdoData(6, 66,"AP - Centre Frequency Select", false); //$NON-NLS-1$
		this.addIfNotInList(sdoData);
				
		sdoData = new SdoData(6, 67,"AP - Frequency Channel Select (25kHz)", false); //$NON-NLS-1$
		this.addIfNotInList(sdoData);
				
		sdoData = new SdoData(6, 68,"AP - Frequency Offset Select (1kHz)", false); //$NON-NLS-1$
		this.addIfNotInList(sdoData);
			
		sdoData = new SdoData(6, 69,"AP - RF Default Setup", false); //$NON-NLS-1$
		this.addIfNotInList(sdoData);
		
		sdoData = new SdoData(6, 255,"AP - Network Comms", false); //$NON-NLS-1$
		this.addIfNotInList(sdoData);
	}
	private void hideTemperatureSdos(){
		SdoData sdoData = null;
		
		sdoData = new SdoData(7, 10,"WS - Temperature (3276.8 to reset)", false); //$NON-NLS-1$
		this.addIfNotInList(sdoData);
		
		sdoData = new SdoData(8, 10,"OBM - Temperature (3276.8 to reset)", false); //$NON-NLS-1$
		this.addIfNotInList(sdoData);
	}
	private void hideFancoilSdos(){
		SdoData sdoData = null;
		sdoData = new SdoData(4, 44,"Fancoil - Control Parameters", false); //$NON-NLS-1$
		this.addIfNotInList(sdoData);
	}
	private void hidePcdSdos(){
		SdoData sdoData = null;
		sdoData = new SdoData(9, 29,"PCD - Pressure", false); //$NON-NLS-1$
		this.addIfNotInList(sdoData);
		
		sdoData = new SdoData(9, 22,"PCD - Over Current", false); //$NON-NLS-1$
		this.addIfNotInList(sdoData);
	}
	private void hideMoreDiffuserSdos(){
		SdoData sdoData = null;
		sdoData = new SdoData(10, 22,"Diffuser - Over Current", false); //$NON-NLS-1$
		this.addIfNotInList(sdoData);
	}
	private void hideCO2RhtSdos(){
		SdoData sdoData = null;
		sdoData = new SdoData(7, 77,"Sample Time", false); //$NON-NLS-1$
		this.addIfNotInList(sdoData);
		
		sdoData = new SdoData(7, 78,"Ambient Pressure Offset", false); //$NON-NLS-1$
		this.addIfNotInList(sdoData);
		
		sdoData = new SdoData(7, 79,"Self Calibrate", false); //$NON-NLS-1$
		this.addIfNotInList(sdoData);
		
		sdoData = new SdoData(7, 81,"Temperature Offset", false); //$NON-NLS-1$
		this.addIfNotInList(sdoData);
		
		sdoData = new SdoData(7, 82,"Use NTC Temperature", false); //$NON-NLS-1$
		this.addIfNotInList(sdoData);
		
		sdoData = new SdoData(7, 83,"Force New Recalibration value", false); //$NON-NLS-1$
		this.addIfNotInList(sdoData);
		
		sdoData = new SdoData(7, 60,"CO2 Calibration Depricated", false); //$NON-NLS-1$
		this.addIfNotInList(sdoData);
					
		sdoData = new SdoData(7, 86,"Humidity Offset", false); //$NON-NLS-1$
		this.addIfNotInList(sdoData);
	}
	private void hideRTCSdos(){
		SdoData sdoData = null;
		
		sdoData = new SdoData(7, 40,"WS - RTC", false); //$NON-NLS-1$
		this.addIfNotInList(sdoData);
		
		sdoData = new SdoData(7, 41,"WS - RTC", false); //$NON-NLS-1$
		this.addIfNotInList(sdoData);
		
		sdoData = new SdoData(7, 42,"WS - RTC", false); //$NON-NLS-1$
		this.addIfNotInList(sdoData);
		
		sdoData = new SdoData(7, 43,"WS - RTC", false); //$NON-NLS-1$
		this.addIfNotInList(sdoData);
		
		sdoData = new SdoData(7, 45,"WS - RTC", false); //$NON-NLS-1$
		this.addIfNotInList(sdoData);
		
		sdoData = new SdoData(7, 46,"WS - RTC", false); //$NON-NLS-1$
		this.addIfNotInList(sdoData);
		
		sdoData = new SdoData(7, 13,"WS - RTC", false); //$NON-NLS-1$
		this.addIfNotInList(sdoData);
	}
	
	/**
	 * Running this again adds only keys that are not yet listed, because every group goes through
	 * addIfNotInList.
	 */
	public void hideAllThatIsNotInList(){
		
		SdoData sdoData = null;
		
		this.hideLooping();
		this.hideValveControl();
		this.hideFancoilDemoMode();
		this.hideApTestSdos();
		this.hideTemperatureSdos();
		this.hideFancoilSdos();
		this.hidePcdSdos();
		this.hideRTCSdos();
		this.hideMoreDiffuserSdos();
		this.hideCO2RhtSdos();
		this.hideWSTestSdos();
		
		return;
	}
	
	/**
	 * Matches are collected first and removed after the loop, because removing from the list while
	 * iterating over it would throw ConcurrentModificationException. Matching is by key; for
	 * example, node type 10 loses indices 39 through 50.
	 */
	public void removeApGradaAndElta(){
		ArrayList<SdoData> sdosToDel = new ArrayList<SdoData>();
		for (SdoData sdoData : this.sdos) {
			
			if(sdoData.nodeType == 6 && (sdoData.sdoIndex == 60 || sdoData.sdoIndex == 61 || sdoData.sdoIndex == 62)){
				sdosToDel.add(sdoData);
				continue;
			}
			if(sdoData.nodeType == 7 && (sdoData.sdoIndex == 61 || sdoData.sdoIndex == 62 )){
				sdosToDel.add(sdoData);
				continue;
			}
			
			if(sdoData.nodeType == 8 && sdoData.sdoIndex == 51){
				sdosToDel.add(sdoData);
				continue;
			}
			
			if(sdoData.nodeType == 10 && 
					(
							sdoData.sdoIndex == 39 || sdoData.sdoIndex == 40 || sdoData.sdoIndex == 41 || sdoData.sdoIndex == 42 || 
							sdoData.sdoIndex == 43 || sdoData.sdoIndex == 44 || sdoData.sdoIndex == 45 || sdoData.sdoIndex == 46 || 
							sdoData.sdoIndex == 47 || sdoData.sdoIndex == 48 || sdoData.sdoIndex == 49 || sdoData.sdoIndex == 50
					)
			){
				sdosToDel.add(sdoData);
			}
		}
		
		for (SdoData sdoData : sdosToDel) {
			this.sdos.remove(sdoData);
		}
	}
	
	/**
	 * Copies through LharXmlSerializer using this class's JAXB mapping. On a JAXBException or
	 * IOException the stack trace is printed and null is returned, so callers receive null rather
	 * than an exception.
	 */
	@Override
	public EnabledSdos clone(){
		try {
			return LharXmlSerializer.cloneUsingMemory(EnabledSdos.class, this);
		} catch (JAXBException | IOException e) {

			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Scans every entry in turn. The result is false as soon as any entry with this key is hidden,
	 * even if another entry with the same key is visible, and true when no entry matches.
	 */
	public boolean isSdoVisible(int nodeType, int sdoIndex){
		
		if(nodeType == 8 && sdoIndex == 9){
			int nope=5;
		}
		
		for (SdoData sdoData : this.sdos) {
			if(sdoData.nodeType == nodeType && sdoData.sdoIndex == sdoIndex){
				if(!sdoData.isVisible){
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * For each key, collects every entry after the first and then removes that many. list.remove
	 * matches by equals rather than identity, so each call drops the first entry with that key.
	 * For [A1, A2] sharing a key, A2 is collected, removing it deletes A1, and A2 remains. Either
	 * way, one entry per key is left.
	 */
	public void removeDuplicates(){
		
		int nope = 5;
		
		ArrayList<SdoData> duplicates = new ArrayList<SdoData>();
		
		for (SdoData sdoData : sdos) {
			SdoData current = sdoData;
			for (SdoData sdoData2 : sdos) {
				if(sdoData2 != current){
					if(sdoData2.equals(current)){
						// containsSame compares by identity, so a current entry that was already
						// collected as another entry's duplicate adds nothing. Only the first
						// entry of each key adds the rest.
						if(!containsSame(duplicates, current)){
							duplicates.add(sdoData2);
						}
					}
				}
			}
		}
		
		for (SdoData sdoData : duplicates) {
			this.sdos.remove(sdoData);
		}
	}
	
	/**
	 * Identity check, because ArrayList.contains would use SdoData.equals and match any entry with
	 * the same key.
	 */
	private static boolean containsSame(ArrayList<SdoData> list, SdoData item){
		for (SdoData sd : list) {
			if(sd == item){
				return true;
			}
		}
		return false;
	}
	
	public ArrayList<SdoData> getSdos(){
		return this.sdos;
	}
}
