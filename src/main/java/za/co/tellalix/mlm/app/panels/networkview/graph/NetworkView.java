package za.co.tellalix.mlm.app.panels.networkview.graph;

import ca.odell.glazedlists.CompositeList;
import ca.odell.glazedlists.EventList;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import org.jgraph.JGraph;
import org.jgraph.graph.CellViewFactory;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;

import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.mlm.NodeAddress;
import za.co.tellalix.bacs.net.mlm.NodeGroupBase;
import za.co.tellalix.bacs.net.mlm.UniqueNode;
import za.co.tellalix.mlm.app.panels.networkview.NetworkPanel;
import za.co.tellalix.mlm.app.services.Section;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.Ref;

/**
 * Graph layout cache that adds node lookup, zooming and access to the open section's saved and
 * live master controllers through the shared Workspace.
 */
public abstract class NetworkView extends GraphLayoutCache {

    private static LharLogger logger = new LharLogger(NetworkView.class);
    public JGraph graph = null;
    /**
     * Exposed through getNodeEventList(). Being transient, it is left out when this cache is
     * serialized.
     */
    private transient CompositeList<Node> allNodes = new CompositeList<Node>();
    protected JFrame parent = null;
    /**
     * the zoom level in tenths; 10 renders the graph at its normal size
     */
    public int scale = 10;
    /**
     * the node last found by findNode(String), used to step through nodes that
     * share the same serial on repeated searches
     */
    private UniqueNode lastUniqueNodeSearchedFor;

    public NetworkView(JFrame parent, GraphModel model, CellViewFactory factory, boolean partial) {
        super(model, factory, partial);
        this.parent = parent;
        logger.displayLogClassName = this.getClass().getSimpleName();
    }

    public EventList<Node> getNodeEventList() {
        return allNodes;
    }

    /**
     * removes all NodeGroupGraphCell's from the graph where the node group is "live"
     */
    protected void removeAllLiveNodeGroups() {

        // Each NodeGroupGraphCell is assumed to have at least two children, with the second
        // holding a NodeInfo user object; getChildAt(1) throws otherwise. Only groups whose node
        // group is live are removed.
        DefaultGraphModel model = (DefaultGraphModel) this.getModel();
        List roots = model.getRoots();
        for (int i = 0; i < roots.size(); i++) {
            Object o = roots.get(i);
            if (o instanceof NodeGroupGraphCell) {
                NodeGroupGraphCell nodeGroupGraphCell = (NodeGroupGraphCell) o;
                NodeGroupBase nodeGroup = nodeGroupGraphCell.getGroupObject();
                DefaultGraphCell defaultGraphCell = (DefaultGraphCell) nodeGroupGraphCell.getChildAt(1);
                NodeInfo info = (NodeInfo) defaultGraphCell.getUserObject();
                Node diffuser = info.getNode();
                if (nodeGroup.live) {
                    model.remove(new Object[]{nodeGroupGraphCell});
                    i--;
                }
            }
        }
    }

    public void removeAllGraphCells() {
        // The draw log is written only when the simple class name equals PhysicalNetworkView's, so
        // a subclass with another name does not write it.
        if (this.getClass().getSimpleName().equals(PhysicalNetworkView.class.getSimpleName())) {
            NetworkPanel.loggerForDraw.writeInfo();
        }
        // The selection is cleared first so it holds none of the cells removed next.
        graph.getSelectionModel().clearSelection();
        // Removes group, vertex, edge and port cells, then empties the model's root list as well.
        this.remove(this.getCells(true, true, true, true));
        ((DefaultGraphModel) this.getModel()).getRoots().clear();
    }

    protected Section getSection() {
        return Workspace.workspace.gextCurrentOpenSection();
    }

    /**
     *
     * @return the CURRENT LIVE network master controller for this section or
     * null if not found
     */
    protected MasterController getCurrentLiveMasterController() {
        MasterController mc = null;
        if (getSection() != null) {
            // Looked up by the open section's uuid; null when no section is open.
            mc = this.getWorkspace().liveNetwork.getMasterController(this.getSection().uuid);
        }
        return mc;
    }

    private Workspace getWorkspace() {
        return Workspace.workspace;
    }

    /**
     * Looks up the given section's uuid, but only checks that some section is open.
     * Workspace.project must be non-null here, unlike the no-argument overload.
     */
    protected MasterController getCurrentSavedMasterController(Section section) {
        MasterController mc = null;
        if (this.getSection() != null && getWorkspace().project.savedNetwork != null) {
            return Workspace.workspace.project.savedNetwork.getMasterController(section.uuid);
        }
        return mc;
    }

    /**
     *
     * @return the CURRENT SAVED network's MasterController for this section or
     * null if not found
     */
    protected MasterController getCurrentSavedMasterController() {
        MasterController mc = null;
        if (this.getSection() != null && getWorkspace().project != null && getWorkspace().project.savedNetwork != null) {
            return getWorkspace().project.savedNetwork.getMasterController(this.getSection().uuid);
        }
        return mc;
    }

    /*
     * Draws the network of the given section
     * @param drawOption which network shall be drawn
     */
    public abstract void redraw(Draw drawOption, Section section, boolean clearLayoutCacheBeforeStart, boolean drawConfiguredNodesOnly, boolean drawDiffusers, boolean drawAccessPoints);

    public abstract void zoomNode(NodeAddress address);

    public void zoomNode(UniqueNode uniqueNode) {
        this.zoomNode(uniqueNode.serial, uniqueNode.typeCode);
    }

    /**
     * The diffuser argument is used as the type code. Nothing happens when no node matches.
     */
    public void zoomNode(String serial, int diffuser) {
        int six = 6;
        Node n;
        n = findNode(serial, diffuser);
        if (n != null) {
            zoomNode(n);
        }
    }

    /**
     * Returns the node after zeNode, wrapping to the first. With nodes [A, B, C]: B gives index 2,
     * so C; C gives index 3 == size, so A. With no match, index ends at size, so A. The list must
     * not be empty.
     */
    private static Node getNextNodeToSearchFor(ArrayList<Node> nodes, UniqueNode zeNode) {
        int index = 0;
        for (Node node : nodes) {
            index++;
            if (node.generateUniqueNodeData().equals(zeNode)) {
                break;
            }
        }
        //now we have the index of the node after the one already selected or index = the size of the nodes list
        //note that if the index = the size of the nodes list, it means it should return to the first node on the list


        if (index == nodes.size()) {
            //the last time, the last node was found so now lets return the first one
            index = 0;
        }
        return nodes.get(index);
    }

    /**
     *
     * @param mc
     * @param nodeRef a reference to the last node that was searched for. Several
     * nodes may share the same serial, so repeated searches for that serial
     * step through them in turn. On return it holds the node found, or null if
     * the serial is unique.
     * @param serial
     * @return the next node with the given serial or null if none is found
     */
    private static Node getNextNodeToSearchFor(MasterController mc, Ref<UniqueNode> nodeRef, String serial) {
        // Null when the controller has no nodes for this serial, and nothing is remembered then.
        ArrayList<Node> nodes = mc.getNodes(serial);
        if (nodes != null) {
            //now lets determine if should move on to next available node or start at the first one
            if (nodes.size() == 1) {
                // With a single node there is nothing to step through, so the remembered node is
                // cleared.
                Node n = nodes.get(0);
                nodeRef.set(null);
                return n;
            } else if (nodeRef.get() == null || !nodeRef.get().serial.equals(serial)) {
                //then just get a node and return it
                Node n = nodes.get(0);
                // Remembers the first node so that the next search for this serial moves past it.
                nodeRef.set(n.generateUniqueNodeData());
                return n;
            } else {
                //now we have to move to next node
                //remember, nodeRef.get() != null here
                Node n = getNextNodeToSearchFor(nodes, nodeRef.get());
                //now n = the next node to search for
                //now assign the new node to search for something for next time
                nodeRef.set(n.generateUniqueNodeData());
                return n;
            }
        }
        return null;
    }

    /**
     *
     * @param serial
     * @return the node if found either in the current saved network or the
     * current live network, otherwise null
     */
    public Node findNode(String serial, int typeCode) {
        // The saved network is searched first; the live network is searched only when the saved
        // one has no match.
        Node node = null;
        if (getCurrentSavedMasterController() != null) {
            node = getCurrentSavedMasterController().getNode(serial, typeCode);
        }
        if (node == null) {
            if (getCurrentLiveMasterController() != null) {
                node = getCurrentLiveMasterController().getNode(serial, typeCode);
            }
        }
        return node;
    }

    /**
     * Unlike findNode(serial, typeCode), the live network is searched only when there is no saved
     * controller, not when the saved one lacks the serial. One remembered node is shared by both
     * networks.
     */
    public Node findNode(String serial) {
        if (getCurrentSavedMasterController() != null) {
            Ref<UniqueNode> nodeRef = new Ref<UniqueNode>(lastUniqueNodeSearchedFor);
            Node node = getNextNodeToSearchFor(getCurrentSavedMasterController(), nodeRef, serial);
            this.lastUniqueNodeSearchedFor = nodeRef.get();
            return node;
        } else if (getCurrentLiveMasterController() != null) {
            Ref<UniqueNode> nodeRef = new Ref<UniqueNode>(lastUniqueNodeSearchedFor);
            Node node = getNextNodeToSearchFor(getCurrentLiveMasterController(), nodeRef, serial);
            this.lastUniqueNodeSearchedFor = nodeRef.get();
            return node;
        }
        return null;
    }

    /**
     * zooms the graph so that it is in a 1:1 scale
     */
    public void zoomNormal() {
        this.scale = 10;
        // scale is in tenths, so 10 gives a factor of 1.0.
        graph.setScale(((double) scale) / 10);
    }

    /**
     * Sets the scale of the graph so that the background image fits inside the
     * graph's parent container.
     */
    public void zoomUntilBackgroundFits() {
        ImageIcon icon = graph.getBackgroundImage();
        if (icon != null) {
            int w = icon.getIconWidth();
            int h = icon.getIconHeight();

            Container parent = graph.getParent();

            // Example: a 800x600 parent with a 1600x800 image gives wscale 0.5 and hscale 0.75.
            // The smaller, 0.5, makes the whole image fit.
            double wscale = ((double) parent.getWidth()) / ((double) w);
            double hscale = ((double) parent.getHeight()) / ((double) h);

            double smallest = wscale;
            if (wscale > hscale) {
                smallest = hscale;
            }

            // Rounds to the nearest tenth so scale stays a whole number of tenths. This can round
            // up: 0.46 becomes 5, a factor of 0.5, slightly larger than an exact fit.
            smallest = Math.round(smallest * 10);

            this.scale = (int) smallest;

            graph.setScale(smallest / 10);
        }
    }

    /**
     * Selects which network redraw(...) draws.
     */
    public enum Draw {

        None, ManualMerge, Offline, Online, Clear
    }
}
