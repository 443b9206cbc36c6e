package za.co.tellalix.bacs.net.data;

import java.io.IOException;
import java.net.URL;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharXmlSerializer;

/**
 * The data description (mlmDataDescription.xml): the SDO layout of every node type and the unit
 * conversions, with the version the MCU's config file must carry. The version is stored scaled by
 * 100, e.g. 3500 is version 35.00.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class MlmDataDescription
{
	private static LharLogger logger = new LharLogger(MlmDataDescription.class);

	@XmlElement(required = true)
	public int version;

	@XmlElement(required = true)
	public DataConversions dataConversions = new DataConversions();

	@XmlElement(required = true)
	public DataObjectList nodeTypeDefList = new DataObjectList();

	public MlmDataDescription()
	{
	}

	public double gextScaledVersion()
	{
		return version / 100.0;
	}

	/**
	 * Released descriptions have whole version numbers (e.g. 35.00); a fraction marks a custom one.
	 */
	public static boolean isCustomVersion(Float scaledVersion)
	{
		return scaledVersion != null && Math.round(scaledVersion * 100) % 100 != 0;
	}

	public boolean isCustomVersion()
	{
		return version % 100 != 0;
	}

	/**
	 * Failures are logged and give null.
	 */
	public static MlmDataDescription load(String fileName)
	{
		try {
			return LharXmlSerializer.load(fileName, MlmDataDescription.class);
		} catch (JAXBException | IOException e) {
			logger.writeWarning("Could not load " + fileName + ": " + e);
			return null;
		}
	}

	public static MlmDataDescription load(URL url)
	{
		try {
			return LharXmlSerializer.load(url, MlmDataDescription.class);
		} catch (JAXBException | IOException e) {
			logger.writeWarning("Could not load " + url + ": " + e);
			return null;
		}
	}

	public void save(String fileName)
	{
		try {
			LharXmlSerializer.save(fileName, this);
		} catch (JAXBException | IOException e) {
			logger.writeWarning("Could not save " + fileName + ": " + e);
		}
	}
}
