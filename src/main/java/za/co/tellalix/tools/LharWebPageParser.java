package za.co.tellalix.tools;

import java.io.ByteArrayInputStream;
import java.util.List;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

/**
 * Reads attribute values from a device's web page (http://ip/page). The page read is handed back
 * through refPageAsBytes (and the parsed page through refSource); a caller that passes them filled
 * in again reads nothing from the device a second time.
 */
public class LharWebPageParser
{
	private static LharLogger logger = new LharLogger(LharWebPageParser.class);

	private static Source loadSource(String ip, String page, Ref<byte[]> refPageAsBytes, Ref<Source> refSource)
	{
		if (refSource != null && refSource.get() != null)
			return refSource.get();
		try
		{
			if (refPageAsBytes.get() == null)
				refPageAsBytes.set(LharHttpDownloader.readFile(ip, page, new Ref<Boolean>(false)));
			if (refPageAsBytes.get() == null)
				return null;
			Source source = new Source(new ByteArrayInputStream(refPageAsBytes.get()));
			// A null logger switches off Jericho's parse messages for this source.
			source.setLogger(null);
			if (refSource != null)
				refSource.set(source);
			return source;
		}
		catch (Exception e)
		{
			logger.writeWarningInSingleLine(String.format("Not able to parse http://%s/%s", ip, page), e);
			return null;
		}
	}

	/** The value of attribute attrNameToReturn of the first element in the list; null if none. */
	private static String getAttributeValue(List<Element> elements, String attrNameToReturn)
	{
		for (Element element : elements)
			return element.getAttributeValue(attrNameToReturn);
		return null;
	}

	/**
	 * Returns attribute attrNameWhosValueMustBeReturned of the first element whose attribute
	 * attrNameToSearchFor has the value attrValueToSearchFor (case-sensitive); null if the page
	 * can't be read or nothing matches.
	 */
	public static String getAttributesValue(String ip, String page, String attrNameToSearchFor, String attrValueToSearchFor,
			String attrNameWhosValueMustBeReturned, Ref<byte[]> refPageAsBytes)
	{
		Source source = loadSource(ip, page, refPageAsBytes, null);
		if (source == null)
			return null;
		return getAttributeValue(source.getAllElements(attrNameToSearchFor, attrValueToSearchFor, true), attrNameWhosValueMustBeReturned);
	}

	/**
	 * As getAttributesValue, searched only inside the first containerElementName element whose
	 * content contains containerContentToSearchFor.
	 */
	public static String getAttributesValueViaContainerElementContent(String ip, String page, String containerElementName,
			String containerContentToSearchFor, String subAttrNameToSearchFor, String subAttrValueToSearchFor,
			String subAttrNameWhosValueMustBeReturned, Ref<byte[]> refPageAsBytes, Ref<Source> refSource)
	{
		Source source = loadSource(ip, page, refPageAsBytes, refSource);
		if (source == null)
			return null;
		for (Element container : source.getAllElements(containerElementName))
		{
			if (container.getContent().toString().contains(containerContentToSearchFor))
				return getAttributeValue(container.getAllElements(subAttrNameToSearchFor, subAttrValueToSearchFor, true),
						subAttrNameWhosValueMustBeReturned);
		}
		return null;
	}
}
