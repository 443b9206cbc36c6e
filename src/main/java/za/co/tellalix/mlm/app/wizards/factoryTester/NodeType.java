/*
 * A named node type in the tree whose child items, under the header "Select the Node Sub Type",
 * are its sub types in list order.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester;

import java.util.ArrayList;

public class NodeType extends ItemInfo {

  public ArrayList<NodeSubType> subTypes = new ArrayList<NodeSubType>();

  public NodeType() {

  }

  public NodeType(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }

  @Override
  public String getHeaderText() {
    return "Select the Node Sub Type";
  }

  @Override
  public ArrayList<ItemInfo> getItems() {
    ArrayList<ItemInfo> ret = new ArrayList<ItemInfo>();
    for (NodeSubType fi : subTypes)
      ret.add(fi);

    return ret;
  }

  /**
   * Returns the first sub type in list order whose fields all match the given names and string
   * values, or null when none does.
   */
  public NodeSubType getSubTypeWithFieldsMatchingNameAndValue(String fieldNames[], String[] fieldValues) {
    int i = 1;
    for (NodeSubType nodeSubType : subTypes) {
      if (nodeSubType.hasMatchingNameAndValue(fieldNames, fieldValues))
        return nodeSubType;
    }

    return null;
  }

}
