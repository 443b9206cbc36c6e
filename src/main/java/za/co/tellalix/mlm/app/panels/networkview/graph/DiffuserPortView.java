/*
 * JGraph port view that sets its port size to 20 on construction.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import org.jgraph.graph.PortView;

public class DiffuserPortView extends PortView {

	public DiffuserPortView(Object cell) {
		super(cell);
		setPortSize(20);
	}

}
