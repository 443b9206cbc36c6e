/*
 * Concrete renderer for fan-coil wall-stat cells. It reuses the parent's card and gives the
 * parent's expansion panel a three-row grid in which the middle row takes the extra height. It
 * then adds one more panel in the bottom row. getRendererComponent fills the card only when the
 * cell value is a NodeInfo wrapping a FanCoilWallStatNode.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;

import za.co.tellalix.bacs.net.mlm.FanCoilWallStatNode;

public class FanCoilWallstatRenderer extends FanCoilTempRenderer {

	private JPanel panelWallstat;

	public FanCoilWallstatRenderer() {
		super();
		GridBagLayout gbl_panelReadings = new GridBagLayout();
		gbl_panelReadings.rowWeights = new double[]{0.0, 1.0, 0.0};
		gbl_panelReadings.rowHeights = new int[]{0, 0, 0};
		getExpanPanel().setLayout(gbl_panelReadings);
		setPreferredSize(new Dimension(200, 200));
		
		panelWallstat = new JPanel();
		GridBagConstraints gbc_panelWallstat = new GridBagConstraints();
		gbc_panelWallstat.fill = GridBagConstraints.BOTH;
		gbc_panelWallstat.weighty = 0;
		gbc_panelWallstat.weightx = 1;
		gbc_panelWallstat.gridwidth = 4;
		gbc_panelWallstat.gridy = 2;
		gbc_panelWallstat.gridx = 0;
		getExpanPanel().add(panelWallstat, gbc_panelWallstat);

	}

	public Component getRendererComponent(JGraph graph, CellView view,
			boolean sel, boolean focus, boolean preview) {
		Object value = graph.getModel().getValue(view.getCell());

		// Any other value skips installAttributes, whose casts would fail for it. The method still
		// returns this renderer, which shows whatever the previous cell left in it.
		if (value instanceof NodeInfo) {
			NodeInfo nodeInfo = (NodeInfo)value;

			Object node = nodeInfo.getNode();

			if (node instanceof FanCoilWallStatNode) {
				FanCoilWallStatNode fanCoilWallStatNode = (FanCoilWallStatNode) node;

				installAttributes(fanCoilWallStatNode, graph, view, sel, focus, preview);
			}

		}


		return this;
	}

	public void installAttributes(Object value, JGraph graph, CellView view, boolean sel, boolean focus, boolean preview) {

		super.installAttributes(value, graph, view, sel, focus, preview);
		
		FanCoilWallStatNode node = (FanCoilWallStatNode) value;
		
		// The panel is made visible again on every call because the one renderer instance draws
		// every cell.
		panelWallstat.setVisible(true);

	}
}
