/*
 * Pairs a network node with its Sdo groups and builds a Swing tree from them. The root holds the
 * node and each group becomes a child. Each Sdo appears under its group only when the project
 * properties do not mark it Hidden and the workspace's visible-Sdo set lists it for the node's
 * type code. toString gives the node's text, so the tree shows the node's text at the root.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import za.co.tellalix.bacs.net.data.Sdo;
import za.co.tellalix.bacs.net.data.SdoGroup;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.mlm.app.services.Project;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharLogger;

public class NodeInfo {

    private za.co.tellalix.bacs.net.mlm.Node node;
    private List<SdoGroup> sdoGroups;
    static LharLogger logger = new LharLogger(NodeInfo.class);

    public NodeInfo(za.co.tellalix.bacs.net.mlm.Node node, List<SdoGroup> sdoGroups) {
        this.node = node;
        this.sdoGroups = sdoGroups;
    }

    public za.co.tellalix.bacs.net.mlm.Node getNode() {
        return node;
    }

    public DefaultMutableTreeNode getSdoTree() {
        Project project = Workspace.workspace.project;
        DefaultMutableTreeNode sdoTree = new DefaultMutableTreeNode(node, true);
        for (SdoGroup sdoGroup : sdoGroups) {
            DefaultMutableTreeNode sdoGroupTree = new DefaultMutableTreeNode(sdoGroup, true);
            // The raw cast lets the untyped list be iterated as Sdo; a non-Sdo element throws
            // ClassCastException here.
            for (Sdo sdo : (List<Sdo>)(List)sdoGroup.getSdoList()) {
                if (sdo != null) {
                    DefaultMutableTreeNode sdoTreeItem = new DefaultMutableTreeNode(sdo, false);
                    if (sdo != null && sdo.getIndex() == 25) {
                        int realIndex = 6;
                    }
                    // Both this display state and the visibility lookup below must pass for the
                    // item to be added.
                    Node.Display displayState = Workspace.workspace.project.properties.calcSdoDisplayState(node, sdo);
                    boolean displayed = displayState != Node.Display.Hidden;
                    // A failing visibility lookup is printed and that Sdo is left out, so one bad
                    // entry does not stop the rest of the tree.
                    try {
                        boolean isVisible = Workspace.workspace.visibleSdos.isSdoVisible(node.getTypeCode(), sdo.getIndex());
                        if (isVisible && displayed) {
                            sdoGroupTree.add(sdoTreeItem);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // Null entries are skipped; the warning is logged only when running from
                    // Eclipse.
                    if (Workspace.isRunningFromEclipse()) {
                        logger.writeWarning("Found Empty Sdo in \"" + node.toString() + "\" group " + sdoGroup.buildNullIndicationString());
                    }
                }
            }
            // Groups are added even when every Sdo was filtered out, so a group can show with no
            // children.
            sdoTree.add(sdoGroupTree);
        }
        return sdoTree;
    }

    public String toString() {
        return node.toString();
    }
}
