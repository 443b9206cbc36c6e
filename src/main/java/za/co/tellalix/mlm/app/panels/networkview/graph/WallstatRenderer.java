/*
 * Renders graph cells whose model value is a NodeInfo wrapping a WallStatNode. For those cells it
 * hands the unwrapped node to the attribute installer inherited from TempRenderer.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;

import za.co.tellalix.bacs.net.mlm.WallStatNode;

public class WallstatRenderer extends TempRenderer {
	private JPanel panel_1;
	private JRadioButton ahb_Rdbtn;
	private JRadioButton whb_Rdbtn;
	
	
	public WallstatRenderer() {
		
	}

	@Override
	public Component getRendererComponent(JGraph graph,
			CellView view, boolean selected,
			boolean focused, boolean preview) {
		// The cell's value is looked up in the graph model, not in the view. Attributes are
		// installed only for a NodeInfo holding a WallStatNode. Every other cell gets this same
		// component back with nothing installed.
		final Object aUserObject = graph.getModel().getValue(view.getCell());
		if (aUserObject instanceof NodeInfo) {
			NodeInfo aNodeInfo = (NodeInfo) aUserObject;
			if (aNodeInfo.getNode() instanceof WallStatNode) {
				WallStatNode aWallstatNode = (WallStatNode)aNodeInfo.getNode();
				installAttributes(aWallstatNode, graph, view, selected, focused, preview);
			}
		}
		return this;
	}

	@Override
	public void installAttributes(Object userObject, JGraph graph, CellView view, boolean selected, boolean focused, boolean preview) {
		super.installAttributes(userObject, graph, view, selected, focused, preview);
	}

}
