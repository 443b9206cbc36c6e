/*
 * Converts objects to and from XML with JAXB, using a file, a byte array, a stream or a URL. Every
 * load funnels into load(InputStream). Each call builds a new JAXBContext from the object's
 * runtime class, or from the class asked for when loading. The cloning methods do a write and then
 * a read, so a copy keeps only the state JAXB maps.
 */
package za.co.tellalix.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class LharXmlSerializer
{	
	public static void save(String fileName, Object obj) throws JAXBException, IOException
	{
		// Creates or overwrites the file. The stream is closed in finally, so it is released even
		// when marshalling fails.
		JAXBContext context = JAXBContext.newInstance(obj.getClass());
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

		File file = new File(fileName);
		FileOutputStream outputStream = new FileOutputStream(file);	

		try
		{
		    marshaller.marshal(obj, outputStream);
			outputStream.flush();
		}
		finally
		{
			outputStream.close();
		}
	}

	public static byte[] convertToByteArray(Object obj) throws JAXBException, IOException
	{
		JAXBContext context = JAXBContext.newInstance(obj.getClass());
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		marshaller.marshal(obj, baos);
		byte[] bytes = baos.toByteArray();
		baos.flush();
		baos.close();
		return bytes;
	}

	/**
	 * Closes the caller's stream after writing, so the caller must not write to it again.
	 */
	public static void writeToOutputStream(Object obj, OutputStream os) throws JAXBException, IOException
	{
		JAXBContext context = JAXBContext.newInstance(obj.getClass());
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

		marshaller.marshal(obj, os);
		os.flush();
		os.close();
	}

	public static <T> T load(byte[] data, Class<T> clazz) throws JAXBException, IOException
	{
		 ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
		 return load(byteStream, clazz);
	}

	public static <T> T load(URL url, Class<T> clazz) throws JAXBException, IOException
	{
		T result = null;
		InputStream stream = url.openStream();
		try
		{
			result = load(stream, clazz);
		}
		finally
		{
			stream.close();
		}
		return result;
	}

	public static <T> T load(InputStream inputStream, Class<T> clazz) throws JAXBException, IOException
	{
		JAXBContext context = JAXBContext.newInstance(clazz);
		Unmarshaller unmarshaller = context.createUnmarshaller();		

		// Parse without DTDs or external entities
		XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		// With DTDs and external entities switched off, a document that declares them cannot pull
		// in outside content while it is read.
		inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		XMLStreamReader reader;
		try
		{
			reader = inputFactory.createXMLStreamReader(inputStream);
		}
		catch (XMLStreamException e)
		{
			// Wrapped so callers deal only with the two declared exception types.
			throw new JAXBException(e);
		}

		T result = (T) unmarshaller.unmarshal(reader);
		// The stream is closed only on success. The URL and file overloads also close it in
		// finally, which covers failure too.
		inputStream.close();
		return result;
	}

	/**
	 * The opened file stream is closed here as well, so it is closed also when unmarshalling fails.
	 */
	public static <T> T load(String fileName, Class<T> clazz) throws JAXBException, IOException
	{
		File file = new File(fileName);
		FileInputStream inputStream = new FileInputStream(file);

		T result;
		try
		{
			result = load(inputStream, clazz);
		}
		finally
		{
			inputStream.close();
		}
		return result;
	}
	
	public static <T> T cloneUsingFile(Class<T> clazz, Object obj, String tempSaveLocationFullFileName) throws JAXBException, IOException
	{
		// The temporary file is left on disk afterwards. Fields marked XmlTransient, or not mapped
		// by JAXB, come back at their defaults.
		save(tempSaveLocationFullFileName, obj);
		T clone = load(tempSaveLocationFullFileName, clazz);
		return clone;
	}

	public static <T> T cloneUsingMemory(Class<T> clazz, Object obj) throws JAXBException, IOException
	{
		byte[] bytes = convertToByteArray(obj);
		T clone = load(bytes, clazz);
		return clone;
	}	

}
