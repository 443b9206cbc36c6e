/*
 * Fetches an HTML page over plain HTTP with the Jericho parser and pulls one attribute value out
 * of it. The value comes either from the first element matching an attribute name and value, or
 * from the first such element inside the first container element whose content contains some text.
 * Every failure returns null.
 */
package za.co.tellalix.tools;

import java.net.URL;
import java.util.List;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

public class LharWebPageReader
{
	private static LharLogger logger = new LharLogger(LharWebPageReader.class);

	private static Source loadSource(String hostingServer, String pageName)
	{
		URL url = null;
		try
		{
			String urlString = "http://" + hostingServer + "/" + pageName;
			url = new URL(urlString);
			if (url == null)
			{
				return null;
			}
			return new Source(url);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	private static Element getElementByItsContent(List<Element> elements, String content)
	{
		// Matches on a substring of the element's content, which includes inner markup. The first
		// element in document order wins.
		for (Element element : elements)
		{
			String curContent = element.getContent().toString();
			if (curContent.contains(content))
			{
				return element;
			}
		}
		return null;
	}

	public static String getAttributesValue(String hostingServer, String pageName,
			String attrNamesToSearchFor, String attrValueToSearchFor,
			String attrNameWhosValueMustBeReturned)
	{
		Source source = loadSource(hostingServer, pageName);
		if (source != null)
		{
			// The true argument makes the value match case-sensitive. The loop returns on its
			// first pass, so only the first matching element is read; an empty list gives null.
			List<Element> elements = source.getAllElements(attrNamesToSearchFor, attrValueToSearchFor, true);
			for (Element element : elements)
			{
				return element.getAttributeValue(attrNameWhosValueMustBeReturned);
			}
		}
		return null;
	}

	public static String getAttributesValueViaContainerElementContent(String hostingServer, String pageName,
			String containerElementName, String containerElementContentToSearchFor,
			String subElementAttrNamesToSearchFor, String subElementAttrValueToSearchFor,
			String subElementAttrNameWhosValueMustBeReturned)
	{
		try
		{
			Source source = loadSource(hostingServer, pageName);
			if (source == null)
			{
				return null;
			}
			// Passing null turns off Jericho's logging of parse problems for this source.
			source.setLogger(null);

			List<Element> elements = source.getAllElements(containerElementName);
			Element elementByItsContent = getElementByItsContent(elements, containerElementContentToSearchFor);
			if (elementByItsContent == null)
			{
				return null;
			}

			// Searches only inside the chosen container. This separates, for example, two inputs
			// that share a name in different tables.
			List<Element> subElements = elementByItsContent.getAllElements(subElementAttrNamesToSearchFor,
					subElementAttrValueToSearchFor, true);
			for (Element element : subElements)
			{
				return element.getAttributeValue(subElementAttrNameWhosValueMustBeReturned);
			}
			return null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public static void main(String[] args) throws Exception
	{
		String val = getAttributesValue("192.168.0.140", "mcu.htm", "name", "O", "value");
		System.out.println(val);
	}

}
