/*
 * Plugs into JGraph as the vertex renderer for section cells, adding nothing to VertexRenderer's
 * drawing.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import org.jgraph.graph.VertexRenderer;

public class SectionRenderer extends VertexRenderer {

}
