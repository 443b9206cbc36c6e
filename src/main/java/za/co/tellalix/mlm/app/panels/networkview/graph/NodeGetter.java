/*
 * Steps through (serial, node type) pairs held in a map from serial to type list, wrapping round
 * at the end, so that repeated calls visit each pair in turn. getNextUnconfiguredHost takes the
 * previously returned pair and writes the next one into a Ref. getIndexOfSerial gives a key's
 * position in the map's key iteration order, which the stepping follows. main runs one call on
 * three sample serials.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.util.ArrayList;
import java.util.HashMap;

import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.bacs.net.mlm.UniqueNode;
import za.co.tellalix.tools.Ref;

public class NodeGetter {

    public static void main(String[] args) {
        HashMap<String, ArrayList<NodeType.NodeTypes>> nodes = new HashMap<String, ArrayList<NodeType.NodeTypes>>();
        ArrayList<NodeType.NodeTypes> s1Types = new ArrayList<NodeType.NodeTypes>();
        s1Types.add(NodeType.NodeTypes.Diffuser);
        s1Types.add(NodeType.NodeTypes.PCD);
        s1Types.add(NodeType.NodeTypes.AccessPoint);
        ArrayList<NodeType.NodeTypes> s2Types = new ArrayList<NodeType.NodeTypes>();
        s2Types.add(NodeType.NodeTypes.Diffuser);
        s2Types.add(NodeType.NodeTypes.PCD);
        s2Types.add(NodeType.NodeTypes.AccessPoint);
        ArrayList<NodeType.NodeTypes> s3Types = new ArrayList<NodeType.NodeTypes>();
        s3Types.add(NodeType.NodeTypes.Diffuser);
        s3Types.add(NodeType.NodeTypes.PCD);
        s3Types.add(NodeType.NodeTypes.AccessPoint);
        int five = 5;
        nodes.put("1", s1Types);
        nodes.put("2", s2Types);
        nodes.put("3", s3Types);
        String serial = "-2";
        NodeType.NodeTypes type = NodeType.NodeTypes.Undefined;
        // Serial "-2" is the sentinel that starts the walk at the first key's first type.
        getNextUnconfiguredHost(nodes, new UniqueNode(serial, -1), new Ref<UniqueNode>(null));
    }

    /**
     * Returns the position of serial in keySet order, or -1 when it is absent; the key array is
     * rebuilt on each pass.
     */
    public static int getIndexOfSerial(HashMap<String, ArrayList<NodeType.NodeTypes>> nodes, String serial) {
        int index = -1;
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.keySet().toArray()[i].equals(serial)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public static void getNextUnconfiguredHost(HashMap<String, ArrayList<NodeType.NodeTypes>> nodes, UniqueNode lastNode, Ref<UniqueNode> thisNode) {
        String serial = null;
        NodeType.NodeTypes type = null;
        if (nodes.size() > 0) {
            // A sentinel, or a serial no longer in the map, restarts at the first key; an empty
            // type list there makes get(0) throw.
            if (lastNode.serial.equals("-2") || !(nodes.containsKey(lastNode.serial))) {
                //return the first type in the list and the first serial in the keyset
                int b = 0;
                serial = (String) nodes.keySet().toArray()[b];
                ArrayList<NodeType.NodeTypes> types = nodes.get(serial);
                thisNode.set(new UniqueNode(serial, NodeType.getTypeCodeNumber(types.get(0))));
                return;
            } else {
                //at this point, lastNode is valid
                NodeType.NodeTypes nodeType = NodeType.getNodeTypesFromNumber(lastNode.typeCode);
                ArrayList<NodeType.NodeTypes> types = nodes.get(lastNode.serial);
                // A type missing from the list gives -1 here, so the next step picks index 0 of
                // the same serial.
                int indexInTypesOfType = types.indexOf(nodeType);
                //now, get the next one
                int a = getIndexOfSerial(nodes, lastNode.serial);
                int serialToGetIndex = -1;
                int typeToGetIndex = -1;

                // Example: with three keys each holding Diffuser, PCD, AccessPoint and last pair
                // (key at index 0, AccessPoint), 2+1 equals size 3, so the result is key index 1
                // with Diffuser; from the last key the walk wraps to index 0.
                if (indexInTypesOfType + 1 == types.size()) {
                    //need to move on the next serial up
                    serialToGetIndex = a + 1;
                    if (serialToGetIndex == nodes.keySet().size()) {
                        serialToGetIndex = 0;
                    }
                    typeToGetIndex = 0;
                } else {
                    //staying in same serial but select next type
                    typeToGetIndex = indexInTypesOfType + 1;
                    serialToGetIndex = a;
                }
                serial = (String) nodes.keySet().toArray()[serialToGetIndex];
                type = nodes.get(serial).get(typeToGetIndex);
            }
            // With an empty map nothing is set, so thisNode keeps its prior value.
            thisNode.set(new UniqueNode(serial, type));
        }
    }
}
