/*
 * Graph cell view for PCD nodes; every instance paints through one shared static PcdRenderer,
 * created once when the class loads.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import org.jgraph.graph.CellViewRenderer;

public class PcdView extends NodeView {

    protected static PcdRenderer renderer = new PcdRenderer();

    public PcdView() {
        super();
    }

    public PcdView(Object cell) {
        super(cell);

    }

    public CellViewRenderer getRenderer() {
        return renderer;
    }
}
