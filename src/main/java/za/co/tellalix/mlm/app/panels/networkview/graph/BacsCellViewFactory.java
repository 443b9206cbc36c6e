/*
 * Chooses the JGraph view for each cell. Vertices get a view class matched to their graph-cell
 * type, every edge gets a ZoneEdgeView and every port gets a NodeGroupPortView.
 * DefaultCellViewFactory calls these create methods when the graph builds views for model cells.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.PortView;
import org.jgraph.graph.VertexView;

public class BacsCellViewFactory extends DefaultCellViewFactory {
 
    /**
     * The tests run in order and the first instanceof match wins, so a cell class that extends
     * another listed class must be tested before its parent. A cell of no listed type falls back
     * to a plain VertexView.
     */
    protected VertexView createVertexView(Object cell) {
        if (cell instanceof DiffuserGraphCell) {
            return new DiffuserView(cell);
        } else if (cell instanceof FanCoilGraphCell) {
            return new FanCoilView(cell);
        } else if (cell instanceof PcdGraphCell) {
            return new PcdView(cell);
        } else if (cell instanceof AccessPointGraphCell) {
            return new AccessPointView(cell);
        } else if (cell instanceof OnboardMasterGraphCell) {
            return new OnboardMasterView(cell);
        } else if (cell instanceof WallGraphCell) {
            return new WallView(cell);
        } else if (cell instanceof FanCoilWallstatGraphCell) {
            return new FanCoilWallstatView(cell);
        } else if (cell instanceof FlowGraphCell) {
            return new FlowView(cell);
        } else if (cell instanceof LightSwitchGraphCell) {
            return new LightSwitchView(cell);
        } else if (cell instanceof DiffuserNodeGroupGraphCell) {
            return new DiffuserNodeGroupView(cell);
        } else if (cell instanceof PcdNodeGroupGraphCell) {
            return new PcdNodeGroupView(cell);
        } else if (cell instanceof AccessPointNodeGroupGraphCell) {
            return new AccessPointNodeGroupView(cell);
        } else if (cell instanceof FanCoilNodeGroupGraphCell) {
            return new FanCoilNodeGroupView(cell);
        } else if (cell instanceof SectionGraphCell) {
            return new SectionView(cell);
        } else {
            return new VertexView(cell);
        }
    }
 
    /**
     * Every edge becomes a ZoneEdgeView whatever its cell, in line with BacsGraphModel casting
     * every edge to ZoneEdge.
     */
    protected EdgeView createEdgeView(Object cell) {
    	return new ZoneEdgeView(cell);
    }
 
    /**
     * Every port becomes a NodeGroupPortView; BacsGraphModel expects each port's parent to be a
     * node-group cell.
     */
    protected PortView createPortView(Object cell) {
    	return new NodeGroupPortView(cell);
    }
}
