/*
 * Offers XML save and load on top of LharXmlSerializer. Failures are logged or printed instead of
 * thrown.
 */
package za.co.tellalix.tools;

import java.io.IOException;

import javax.xml.bind.JAXBException;

public class LharXmlLoadAndSaver<T>
{
	private static LharLogger logger = new LharLogger(LharXmlLoadAndSaver.class);

	/**
	 * Marshals this object, whose runtime class is the subclass. JAXB therefore needs that
	 * subclass to be bindable as a root.
	 */
	public void save(String fileName)
	{
		try
		{
			LharXmlSerializer.save(fileName, this);
		}
		catch (JAXBException | IOException e)
		{
			logger.writeSevere("Not able to save LharXmlLoadAndSaver inheritance Child to xml", e);
		}
	}

	public static void save(String fileName, Object object)
	{
		try
		{
			LharXmlSerializer.save(fileName, object);
		}
		catch (JAXBException | IOException e)
		{
			logger.writeSevere("Not able to save LharXmlLoadAndSaver inheritance Child to xml", e);
		}
	}

	/**
	 * Returns null if the file is missing or cannot be unmarshalled into c.
	 */
	public static <T> T loadFromDisk(String fileName, Class<T> c)
	{
		try
		{
			return LharXmlSerializer.load(fileName, c);
		}
		catch (JAXBException | IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Loads a file packed with the program (see ResourceManager.getURL). Returns null on failure
	 * after printing the stack trace.
	 */
	public static <T> T loadFromApp(String fileName, Class<T> c)
	{
		try
		{
			return LharXmlSerializer.load(ResourceManager.getURL(fileName), c);
		}
		catch (JAXBException | IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
