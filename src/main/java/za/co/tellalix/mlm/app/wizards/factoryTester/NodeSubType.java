/*
 * A named sub type in the node type tree that holds the field descriptors to write, which it lists
 * as its child items. writeConfiguration sends one single-field SDO write per field to every node
 * of a given type code on the controller, logging the field details for the first node only.
 * hasMatchingNameAndValue lets a caller check whether the stored field values equal the given
 * strings, and NodeType uses it to pick a sub type.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.tools.LharLogger;

//NodeSubType holds the fields to be written to the nodes
public class NodeSubType extends ItemInfo {
  private static LharLogger logger = new LharLogger(NodeSubType.class);

  public ArrayList<FieldDescriptor> fieldsToWrite = new ArrayList<FieldDescriptor>();
  public HashMap<String, Object> parameters = new HashMap<String, Object>();

  public NodeSubType() {

  }

  public NodeSubType(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }

  @Override
  public String getHeaderText() {
    return "Sdo Fields To Write";
  }

  /**
   * Returns a new list each call, so callers cannot change fieldsToWrite through it.
   */
  @Override
  public ArrayList<ItemInfo> getItems() {
    ArrayList<ItemInfo> ret = new ArrayList<ItemInfo>();
    for (FieldDescriptor fi : fieldsToWrite)
      ret.add(fi);

    return ret;
  }

  /**
   * Nothing is fetched or written when there are no fields. Otherwise each node receives every
   * field in list order, and the nodes come from the controller's list for nodeTypeNumber.
   */
  public void writeConfiguration(MasterController masterController, int nodeTypeNumber) {
    if (fieldsToWrite.size() > 0) {
      Vector<Node> nodes = masterController.getAllNodesOfType(nodeTypeNumber);
      logger.writeWarning("****Writing CONF Fields");
      boolean headerWritten = false;
      for (Node node : nodes) {
        for (FieldDescriptor fd : fieldsToWrite) {
          Object val = fd.value;
          // headerWritten is set only after the first node's inner loop, so that node's fields are
          // all logged and later nodes are written silently.
          if (!headerWritten) { // log the fields for the first node only
            String str = String.format("fieldName=%s, tc=%d, serial=%s, sdoIndex=%d, fieldIndex=%d, val=%s",
                fd.fullName, node.getTypeCode(),
                node.getSerialNumber(), fd.implementation.sdoIndex, fd.implementation.fieldIndex,
                val);
            logger.writeWarning(str);
           
          }

          masterController.requestSdoRequestSingleWrite(nodeTypeNumber, node.getSerialNumber(),
              fd.implementation.sdoIndex, fd.implementation.fieldIndex, val);
        }
        headerWritten = true;
      }
    }
  }

  /**
   * Returns the first field whose short name matches exactly, or null.
   */
  public FieldDescriptor getField(String name) {
    for (FieldDescriptor fd : fieldsToWrite) {
      if (fd.name.equals(name))
        return fd;
    }

    return null;
  }

  /**
   * Every name must exist, and its value, turned into a string, must equal the value at the same
   * index. For example, with field mode=2, {"mode"},{"2"} gives true, while {"mode"},{"3"} or an
   * unknown name gives false. values must be at least as long as names, and empty arrays give
   * true.
   */
  public boolean hasMatchingNameAndValue(String[] names, String[] values) {
    boolean ret = true;
    for (int i = 0; i < names.length; i++) {
      String fieldName = names[i];
      String fieldValue = values[i];
      FieldDescriptor f = getField(fieldName);
      if (f != null) {
        Object nodeTypeFieldValue = f.value;
        if (!(nodeTypeFieldValue + "").equals(fieldValue)) {
          ret = false;
          break;
        }
      } else {
        ret = false;
        break;
      }
    }

    return ret;
  }
}
