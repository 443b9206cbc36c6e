package za.co.tellalix.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LharXmlManipulator
{
	private static LharLogger logger = new LharLogger(LharXmlManipulator.class);

	/**
	 * Gives the XML back with the attributes added to every elementName element that sits
	 * directly in a parentElementName element and holds a childElementName element, e.g. every
	 * &lt;nodeGroups&gt; in &lt;loops&gt; that has a &lt;diffuserNodeSerial&gt;. Returns null
	 * (logged) when the XML can't be read.
	 */
	public static InputStream addAttributes(InputStream in, String parentElementName, String childElementName, String elementName,
			String[] attributeNames, String[] attributeValues)
	{
		try
		{
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			NodeList elements = document.getElementsByTagName(elementName);
			for (int i = 0; i < elements.getLength(); i++)
			{
				Element element = (Element) elements.item(i);
				Node parent = element.getParentNode();
				if (parent == null || !parentElementName.equals(parent.getNodeName()))
					continue;
				boolean hasChild = false;
				for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
				{
					if (childElementName.equals(child.getNodeName()))
						hasChild = true;
				}
				if (!hasChild)
					continue;
				for (int a = 0; a < attributeNames.length; a++)
					element.setAttribute(attributeNames[a], attributeValues[a]);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
			return new ByteArrayInputStream(out.toByteArray());
		}
		catch (Exception e)
		{
			logger.writeSevere("Not able to add attributes to the XML", e);
			return null;
		}
	}
}
