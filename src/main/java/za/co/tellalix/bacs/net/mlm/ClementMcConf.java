package za.co.tellalix.bacs.net.mlm;

import java.io.IOException;
import java.util.Vector;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlRootElement;

import za.co.tellalix.tools.LharXmlSerializer;

/**
 * XML root for a list of nodes. Its clone returns null if serialization fails.
 */
@XmlRootElement
public class ClementMcConf {

	public Vector<Node> nodes;

	// Deep copy made by serializing to XML in memory and reading it back
	public ClementMcConf clone(String tempSaveLocationFullFileName) {
		try {

			ClementMcConf clone = LharXmlSerializer.cloneUsingMemory(ClementMcConf.class, this);

			return clone;

		} catch (JAXBException | IOException e) {
			e.printStackTrace();
			return null;

		}
	}

}
