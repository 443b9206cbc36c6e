/*
 * Holds node type definitions bound to XML through JAXB, with one nodetype element per
 * NodeTypeDef. The list is read from a URL or a file name by LharXmlSerializer, then queried by
 * position or by type code.
 */
package za.co.tellalix.bacs.net.data;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import za.co.tellalix.tools.LharXmlSerializer;

@XmlRootElement

public class DataObjectList implements Iterable<NodeTypeDef> {
    @XmlElement(required = true)
    private ArrayList<NodeTypeDef> nodetype;

    public DataObjectList() {
        super();
        this.nodetype = new ArrayList<>();
    }

    public int size() {
        return nodetype.size();
    }

    public NodeTypeDef get(int index) {
        return nodetype.get(index);
    }

    /**
     * A linear scan: if type codes repeat, the first entry wins. Returns null when no entry
     * matches.
     */
    public NodeTypeDef getFromNodeType(int nodeType) {
        for (NodeTypeDef ntd : nodetype) {
            if (ntd.getTypeCode() == nodeType) {
                return ntd;
            }
        }
        return null;
    }

    public boolean add(NodeTypeDef e) {
        return nodetype.add(e);
    }

    @Override
    public Iterator<NodeTypeDef> iterator() {
        return nodetype.iterator();
    }

    /**
     * On a JAXB or I/O failure the stack trace is printed and null is returned, so callers must
     * check for null.
     */
    public static DataObjectList load(URL url) {
        DataObjectList result = null;
        try {
            result = LharXmlSerializer.load(url, DataObjectList.class);
        } catch (JAXBException | IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static DataObjectList load(String fileName) {
        DataObjectList result = null;
        try {
            result = LharXmlSerializer.load(fileName, DataObjectList.class);
        } catch (JAXBException | IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
