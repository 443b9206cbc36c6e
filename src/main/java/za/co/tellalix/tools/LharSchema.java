package za.co.tellalix.tools;

import java.io.File;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

public class LharSchema
{
	/**
	 * Checks the XML file against the XSD file. Returns null when it is valid, else the problem
	 * (with the class the file holds, the file and, where known, the line).
	 */
	public static String validateXML(Class<?> cls, String xmlFile, String xsdPath)
	{
		try
		{
			SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			factory.newSchema(new File(xsdPath)).newValidator().validate(new StreamSource(new File(xmlFile)));
			return null;
		}
		catch (org.xml.sax.SAXParseException e)
		{
			return String.format("%s file %s, line %d: %s", cls.getSimpleName(), xmlFile, e.getLineNumber(), e.getMessage());
		}
		catch (Exception e)
		{
			return String.format("%s file %s: %s", cls.getSimpleName(), xmlFile, e.getMessage());
		}
	}
}
