/*
 * Sets the editable flag on a zone edge's attribute map through GraphConstants, first logging at
 * fine level the edge's unique name and the new value.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import org.jgraph.graph.GraphConstants;

import za.co.tellalix.tools.LharLogger;

/**
 * Helpers for setting graph attributes with logging.
 */
public class LharGraphConstants {

    /**
     * LharLogger logger.
     */
    private static LharLogger logger = new
    LharLogger(LharGraphConstants.class);

    public static void setEditable(ZoneEdge edge, boolean arg) {
        logger.writeFine(edge.toUniqueName() + ", editable=" + arg);
        GraphConstants.setEditable(edge.getAttributes(), arg);
    }
}
