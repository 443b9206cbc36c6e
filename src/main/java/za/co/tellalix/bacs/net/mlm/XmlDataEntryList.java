/*
 * JAXB root element that wraps a list of XmlDataEntry. clone makes a deep copy by serializing the
 * list through memory with LharXmlSerializer, so the copy shares no entries with the original.
 */
package za.co.tellalix.bacs.net.mlm;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlRootElement;

import za.co.tellalix.tools.LharXmlSerializer;

@XmlRootElement
public class XmlDataEntryList {

	public ArrayList<XmlDataEntry> dataEntries = new ArrayList<XmlDataEntry>();

	@SuppressWarnings("unchecked")
	@Override
	public XmlDataEntryList clone() {
		try {
			XmlDataEntryList clone = LharXmlSerializer.cloneUsingMemory(XmlDataEntryList.class, this);
			return clone;
		} catch (JAXBException | IOException e) {
			e.printStackTrace();
			// If JAXB or I/O fails, the stack trace is printed and null is returned, so callers
			// must handle a null clone.
			return null;
		}
	}
}
