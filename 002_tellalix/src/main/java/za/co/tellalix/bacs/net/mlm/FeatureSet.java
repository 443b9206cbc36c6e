/*
 * Records controller capabilities: a version string, table sizes, supported channel numbers, and
 * routing and BACnet flags. Values arrive either as strings through setFeature or through
 * setVersionNumber, which derives both flags from the version text.
 */
package za.co.tellalix.bacs.net.mlm;

import java.util.ArrayList;
import java.util.List;

import za.co.tellalix.tools.LharLogger;

public class FeatureSet {
	private static LharLogger logger = new LharLogger(FeatureSet.class);

	public enum Feature {
		VERSIONNUMBER, ROUTETABLESIZE, BACNETTABLESIZE, ADDCHANNEL,	ISROUTING, ISBACNET
	}

	
	private List<Integer> channelSet;
	/**
	 * This default of 30 stays until ROUTETABLESIZE or setRouteTableSize replaces it.
	 */
	private int routeTableSize = 30;;
	private int bacnetTableSize;
	private String versionNumber;
	private boolean routing;
	private boolean bacnet;
	
	public FeatureSet() {
		channelSet = new ArrayList<>();
		routing = false;
		bacnet = false;
	}
	
	/**
	 * Numeric features go through Integer.parseInt, so a non-numeric value throws
	 * NumberFormatException and leaves the field unchanged. Booleans are true only for "true",
	 * ignoring case. VERSIONNUMBER here sets only the string, without the flag logic of
	 * setVersionNumber.
	 */
	public void setFeature(Feature f, String value) {
		switch (f) {
		case VERSIONNUMBER:
			versionNumber = value;
			break;
		case ROUTETABLESIZE:
			routeTableSize = Integer.parseInt(value);
			break;
		case BACNETTABLESIZE:
			bacnetTableSize = Integer.parseInt(value);
			break;
		case ADDCHANNEL:
			addChannel(Integer.parseInt(value));
			break;
		case ISROUTING:
			routing = Boolean.parseBoolean(value);
			break;
		case ISBACNET:
			bacnet = Boolean.parseBoolean(value);
			break;
		default:
			break;
		}
	}
	
	public String getVersionNumber() {
		return versionNumber;
	}
	/**
	 * "BAC" can switch bacnet on but never off, while routing is recomputed on every call: a
	 * version containing "V1." disables it, and any other enables it. A null version throws
	 * NullPointerException after logging.
	 */
	public void setVersionNumber(String versionNumber) {
		logger.writeInfo("MCU version: " + versionNumber);
		this.versionNumber = versionNumber;
		if (versionNumber.contains("BAC")) {
			bacnet = true;
		}
		if (versionNumber.contains("V1.")) {
			routing = false;
		} else {
			routing = true;
		}
	}

	public int getRouteTableSize() {
		return routeTableSize;
	}
	public void setRouteTableSize(int routeTableSize) {
		this.routeTableSize = routeTableSize;
	}
	public int getBacnetTableSize() {
		return bacnetTableSize;
	}
	public void setBacnetTableSize(int bacnetTableSize) {
		this.bacnetTableSize = bacnetTableSize;
	}
	
	/**
	 * Duplicates are kept, so getChanelSetSize counts every add.
	 */
	public void addChannel(int chNo) {
		channelSet.add(chNo);
	}
	public int getChanelSetSize() {
		return channelSet.size();
	}
	
	public boolean isChannelSupported(int chNo) {
		return channelSet.contains(chNo);
	}
	
	public boolean isRouting() {
		return routing;
	}
	public boolean isBacnet() {
		return bacnet;
	}
	
	public int getChannel(int index) {
		return channelSet.get(index);
	}

}
