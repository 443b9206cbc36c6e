/*
 * A JAXB root that holds the library's test descriptors. getAllUsedSdos builds, for each node
 * type, a list of the distinct SDO numbers the tests use, then merges the lists of node types 7
 * and 8 so both hold the same sorted values. clone returns a copy whose list holds cloned
 * descriptors.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import javax.xml.bind.annotation.XmlRootElement;

import za.co.tellalix.tools.LharAnnoObjectEditorInfo;

@XmlRootElement
public class TestsLibrary implements Cloneable
{
    @LharAnnoObjectEditorInfo(containerType = LharAnnoObjectEditorInfo.ContainerType.LIBRARY, subListType = LharAnnoObjectEditorInfo.SubListType.LISTS_MUST_BE_NULL)
    public ArrayList<TestDescriptor> list = new ArrayList<TestDescriptor>();

    /**
     * Each node type gets one list with no repeated SDO, in first-seen order across the
     * descriptors. Descriptors with the same node type add to one shared list.
     */
    public HashMap<Integer, ArrayList<Integer>> getAllUsedSdos()
    {
        HashMap<Integer, ArrayList<Integer>> allUsedSdos = new HashMap<Integer, ArrayList<Integer>>();

        for(TestDescriptor testDescriptor : list)
        {
            Integer nodeType = testDescriptor.nodeType;
            if(!allUsedSdos.containsKey(nodeType))
            {
                allUsedSdos.put(nodeType, new ArrayList<Integer>());
            }
            ArrayList<Integer> sdosForThisChannel = allUsedSdos.get(nodeType);

            for(Integer sdo : testDescriptor.implementation.getAllUsedSdos())
            {
                if(!sdosForThisChannel.contains(sdo))
                {
                    sdosForThisChannel.add(sdo);
                }
            }
        }

        // node types 7 and 8 share the union of their sdos
        ArrayList<Integer> thisSdoList = allUsedSdos.get(7);
        ArrayList<Integer> thatSdoList = allUsedSdos.get(8);

        // Values missing from the other list are collected first and appended after both scans, so
        // neither list changes while it is being iterated. Both collections fill only when lists 7
        // and 8 both exist. Example: 7 has [3, 1] and 8 has [2, 3]; 1 goes to 8 and 2 goes to 7,
        // and after sorting both read [1, 2, 3].
        ArrayList<Integer> addToThat = new ArrayList<Integer>();
        ArrayList<Integer> addToThis = new ArrayList<Integer>();
        if(thisSdoList != null)
        {
            for(Integer thisChannel : thisSdoList)
            {
                if(thatSdoList != null)
                {
                        if(!thatSdoList.contains(thisChannel))
                        {
                            if(!addToThat.contains(thisChannel))
                            {
                                addToThat.add(thisChannel);
                            }
                        }
                }
            }
            if(thatSdoList != null)
            {
                    for(Integer thatChannel : thatSdoList)
                    {
                        if(!thisSdoList.contains(thatChannel))
                        {
                            if(!addToThis.contains(thatChannel))
                            {
                                addToThis.add(thatChannel);
                            }
                        }
                    }
            }
        }
        for(Integer add : addToThis)
        {
            thisSdoList.add(add);
        }
        for(Integer add : addToThat)
        {
            thatSdoList.add(add);
        }

        Comparator<Integer> comp = new Comparator<Integer>()
        {

            @Override
            public int compare(Integer o1, Integer o2)
            {
                return o1.compareTo(o2);
            }

        };
        // Only the lists for node types 7 and 8 are sorted ascending, even when just one of them
        // exists; other node types keep first-seen order.
        if(thisSdoList != null)
        {
            thisSdoList.sort(comp);
        }
        if(thatSdoList != null)
        {
            thatSdoList.sort(comp);
        }

        return allUsedSdos;
    }

    /**
     * Copies the object, then gives the copy a new list of cloned descriptors, so the copy never
     * shares this list or its descriptor objects. Returns null only if super.clone throws.
     */
    public TestsLibrary clone()
    {
        TestsLibrary clone = null;
        try
        {
            clone = (TestsLibrary)super.clone();

            clone.list = new ArrayList<TestDescriptor>();
            for(TestDescriptor descriptor : list)
            {
                clone.list.add(descriptor.clone());
            }
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return clone;
    }
}
