/*
 * Supplies a JGraph cell editor whose editing component is a MatchEditorPanel. When editing
 * starts, it passes the node group cell to the panel and gives the panel the tree editor border.
 * When editing is cancelled or stopped, it resizes the cell back to 100 by 100 at its current
 * position through the graph's layout cache.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.Component;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;

import javax.swing.AbstractCellEditor;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCellEditor;
import org.jgraph.graph.GraphCellEditor;
import org.jgraph.graph.GraphConstants;

public class NodeGroupMatchEditor extends DefaultGraphCellEditor {

    /**
     * Creates the editor that does the actual editing.
     */
    protected GraphCellEditor createGraphCellEditor() {
    	// Called by the DefaultGraphCellEditor base, which forwards editing to the returned
    	// editor.
    	return new RealCellEditor();
    }

    private class RealCellEditor extends AbstractCellEditor implements
            GraphCellEditor
    {
            /**
             * The panel receives this editor so it can end editing from inside.
             */
            private MatchEditorPanel editorComponent = new MatchEditorPanel(this);
            /**
             * Last cell given to the panel; the resize on cancel or stop depends on it having been
             * set.
             */
            private NodeGroupGraphCell nggc;

            public RealCellEditor()
            {
            }

            /**
             * Configures the editor. Passed onto the real editor.
             */
            public Component getGraphCellEditorComponent(JGraph graph, Object value, boolean isSelected) {

                // Other values leave nggc and the panel's attributes unchanged, but the panel is
                // still bordered and returned.
                if (value instanceof NodeGroupGraphCell) {
                	nggc = (NodeGroupGraphCell) value;
                	editorComponent.installAttributes(graph, (NodeGroupGraphCell) value );
                }
                Border regularBorder = UIManager.getBorder("Tree.editorBorder");
                editorComponent.setBorder(regularBorder);
                return editorComponent;
            }

            /**
             * Returns the value of the editor panel.
             */
            public Object getCellEditorValue() {
                return editorComponent.getCellEditorValue();
            }

            /**
             * Cancels editing and restores the cell size.
             */
            @Override
            public void cancelCellEditing() {
                // Cancelling first and then resizing means listeners are notified before the cell
                // shrinks.
                super.cancelCellEditing();
                resetNggcToDefaultSize();
            }

			//restores the edited cell to its default 100x100 size at its current position
			private void resetNggcToDefaultSize() {
				// Only x and y of the current bounds are kept: a cell at (40, 60) sized 235 by 97
				// becomes (40, 60, 100, 100).
				Rectangle2D r2d = GraphConstants.getBounds(nggc.getAttributes());
				
                Hashtable nested = new Hashtable();
                Rectangle2D bounds = new Rectangle2D.Double(r2d.getX(),
                        r2d.getY(),
                        100,
                        100);
                GraphConstants.setBounds(nested, bounds);
                
                // graph resolves to the enclosing editor's field, since RealCellEditor is an inner
                // class.
                graph.getGraphLayoutCache().editCell(nggc, nested);				
			}

            /**
             * Restores the cell size and stops editing.
             */
            public boolean stopCellEditing() {
            	// Unlike cancel, the resize happens before editing stops and the result of
            	// stopping is returned.
            	resetNggcToDefaultSize();
            	return super.stopCellEditing();
            }

    }

}
