package za.co.tellalix.mlm.app.panels.networkview.graph;

/**
 * A graph cell representing an AccessPoint node.
 */
public class AccessPointGraphCell extends NodeGraphCell {

  /**
   * Constructor for AccessPointGraphCell.
   * @param nodeInfo NodeInfo of the AccessPoint node
   */
  public AccessPointGraphCell(NodeInfo nodeInfo) {
    // All behaviour comes from NodeGraphCell; this subclass only marks the node type.
    super(nodeInfo);
  }
}
