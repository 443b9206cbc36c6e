/*
 * Collects the capabilities a controller reports: a version string, two table sizes, routing and
 * BACnet flags, and a list of supported channel numbers. Values arrive either as text through
 * setFeature, which parses each one by feature kind, or through the typed setters.
 * setVersionNumber also derives the bacnet and routing flags from the version text. Channels are
 * kept in insertion order, and duplicates are allowed.
 */
package za.co.tellalix.bacs.net.mlm;

import java.util.ArrayList;
import java.util.List;

import za.co.tellalix.tools.LharLogger;

public class FeatureSet
{
	public static enum Feature
	{
		VERSIONNUMBER,
		ROUTETABLESIZE,
		BACNETTABLESIZE,
		ADDCHANNEL,
		ISROUTING,
		ISBACNET,
	}
	
	private static LharLogger logger = new LharLogger(FeatureSet.class);
	
	private List<Integer> channelSet;
	/**
	 * The route table size is 30 until a value is set, while bacnetTableSize starts at 0.
	 */
	private int routeTableSize = 30;
	private int bacnetTableSize;
	private String versionNumber;
	private boolean routing;
	private boolean bacnet;
	
	public FeatureSet()
	{
		this.channelSet = new ArrayList<Integer>();
		this.routing = false;
		this.bacnet = false;
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException on non-numeric text, and that exception
	 * reaches the caller. Boolean.parseBoolean yields true only for "true" in any case, and false
	 * for anything else, including null. The VERSIONNUMBER branch stores the text only and does
	 * not derive flags the way setVersionNumber does.
	 */
	public void setFeature(FeatureSet.Feature f, String value)
	{
		switch (f)
		{
			case VERSIONNUMBER:
				this.versionNumber = value;
				break;
			case ROUTETABLESIZE:
				this.routeTableSize = Integer.parseInt(value);
				break;
			case BACNETTABLESIZE:
				this.bacnetTableSize = Integer.parseInt(value);
				break;
			case ADDCHANNEL:
				this.addChannel(Integer.parseInt(value));
				break;
			case ISROUTING:
				this.routing = Boolean.parseBoolean(value);
				break;
			case ISBACNET:
				this.bacnet = Boolean.parseBoolean(value);
				break;
			default:
				break;
		}
	}

	/**
	 * @return the versionNumber
	 */
	public String getVersionNumber()
	{
		return versionNumber;
	}

	/**
	 * @param versionNumber the versionNumber to set
	 */
	public void setVersionNumber(String versionNumber)
	{
		logger.writeInfo("MCU version: " + versionNumber);
		this.versionNumber = versionNumber;
		// A null version throws here. For example, "BAC V2.0" sets bacnet and routing to true,
		// while "V1.4" sets routing false and leaves bacnet as it was. Nothing in this method
		// clears bacnet once it is true.
		if(versionNumber.contains("BAC"))
		{
			this.bacnet = true;
		}
		if(versionNumber.contains("V1."))
		{
			this.routing = false;
		}
		else
		{
			this.routing = true;
		}
	}

	/**
	 * @return the routeTableSize
	 */
	public int getRouteTableSize()
	{
		return routeTableSize;
	}

	/**
	 * @param routeTableSize the routeTableSize to set
	 */
	public void setRouteTableSize(int routeTableSize)
	{
		this.routeTableSize = routeTableSize;
	}

	/**
	 * @return the bacnetTableSize
	 */
	public int getBacnetTableSize()
	{
		return bacnetTableSize;
	}

	/**
	 * @param bacnetTableSize the bacnetTableSize to set
	 */
	public void setBacnetTableSize(int bacnetTableSize)
	{
		this.bacnetTableSize = bacnetTableSize;
	}

	/**
	 * No duplicate check is made, so adding channel 3 twice makes getChanelSetSize count 2.
	 */
	public void addChannel(int chNo)
	{
		this.channelSet.add(chNo);
	}
	
	public int getChanelSetSize()
	{
		return this.channelSet.size();
	}
	
	public boolean isChannelSupported(int chNo)
	{
		return this.channelSet.contains(chNo);
	}
	
	public boolean isRouting()
	{
		return this.routing;
	}
	
	public boolean isBacnet()
	{
		return this.bacnet;
	}
	
	/**
	 * Indexes follow insertion order, and an out-of-range index throws IndexOutOfBoundsException.
	 */
	public int getChannel(int index)
	{
		return this.channelSet.get(index);
	}

}
