/*
 * Folds and unfolds group cells when the mouse is released over a group's folding handle.
 * mouseReleased asks getGroupByFoldingHandle for the group under the point, then expands or
 * collapses it through the graph's layout cache.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.event.MouseInputAdapter;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphLayoutCache;

public class JGraphFoldingManager extends MouseInputAdapter {

	/**
	 * Any release on a JGraph is consumed, even when no handle was hit.
	 */
	public void mouseReleased(MouseEvent e) {
		if (e.getSource() instanceof JGraph) {
			JGraph graph = (JGraph) e.getSource();
			CellView foldedCellView = getGroupByFoldingHandle(graph, e.getPoint());
			GraphLayoutCache graphLayoutCache = graph.getGraphLayoutCache();
			if(foldedCellView != null){
				// A collapsed group shows no child views and so reports itself as a leaf;
				// expanding it brings it to the front and scrolls it into view, and collapsing
				// sends it to the back.
				if(foldedCellView.isLeaf()){
					graphLayoutCache.expand(new Object[]{foldedCellView.getCell()});
					graphLayoutCache.toFront(new Object[]{foldedCellView.getCell()});
					graph.scrollCellToVisible(foldedCellView.getCell());
				}else{
					graphLayoutCache.collapse(new Object[]{foldedCellView.getCell()});
					graphLayoutCache.toBack(new Object[]{foldedCellView.getCell()});
				}
			}

			// Stop further processing of this event.
			e.consume();
		}
	}

	/**
	 * Returns the first cell view, in layout cache order, whose renderer reports a hit in its
	 * folding region, or null if none does.
	 */
	public static CellView getGroupByFoldingHandle(JGraph graph, Point2D localPoint) {
		CellView selectedCellView = null;
		// Retrieve all Cell Views from the Graph
		CellView[] views = graph.getGraphLayoutCache().getCellViews();
		for (int i = 0; i < views.length; i++){
			// fromScreen changes the point it is given, so a fresh clone is converted on each pass
			// and the caller's point stays in screen coordinates.
			Point2D _localPoint = graph.fromScreen((Point2D)localPoint.clone());
			if (views[i].getBounds().contains(_localPoint.getX(), _localPoint.getY())) {
				// Make Left Corner to Origin
				Rectangle2D bounds = views[i].getBounds();
				// Shifts the point so that it is relative to the cell's top-left corner, the frame
				// that inHitRegion tests against.
				_localPoint.setLocation(_localPoint.getX() - bounds.getX(), _localPoint.getY() - bounds.getY());
				Component c = views[i].getRendererComponent(graph, false, false, false);
				// Only views drawn by NodeGroupRenderer whose cell is a group can supply a handle.
				if(c instanceof NodeGroupRenderer){
					if (DefaultGraphModel.isGroup(graph.getModel(), views[i].getCell())
							&& (((NodeGroupRenderer) c)
									.inHitRegion(_localPoint))) {
						selectedCellView = views[i];
						break;
					}	
				}
			}


		}
		return selectedCellView;
	}
}
