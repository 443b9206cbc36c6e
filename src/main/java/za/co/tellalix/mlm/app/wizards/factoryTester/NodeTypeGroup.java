/*
 * A named group at the top of the node tree whose child items, under the header "Select the Node
 * Type", are its node types in list order. getItems builds a new list on each call.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester;

import java.util.ArrayList;

public class NodeTypeGroup extends ItemInfo {

  public ArrayList<NodeType> nodeTypes = new ArrayList<NodeType>();

  public NodeTypeGroup() {

  }

  public NodeTypeGroup(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }

  @Override
  public String getHeaderText() {
    return "Select the Node Type";
  }

  @Override
  public ArrayList<ItemInfo> getItems() {
    ArrayList<ItemInfo> ret = new ArrayList<ItemInfo>();
    for (NodeType fi : nodeTypes)
      ret.add(fi);

    return ret;
  }

}
