package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.jgraph.JGraph;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.CellView;
import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.VertexView;

/**
 * A simple panel based renderer for graph cells. Override
 * getRendererComponent and installAttributes to implement a custom renderer.
 */
public abstract class JPanelRenderer extends JPanel implements CellViewRenderer
{
    //
    // Rendering
    //

    /**
     * True if the cell has the focus.
     */
    protected transient boolean hasFocus;

    /**
     * True if the cell is selected.
     */
    protected transient boolean selected;

    /**
     * True if the cell is a preview cell.
     */
    protected transient boolean preview;

    /**
     * True if any child of the cell is selected.
     */
    protected transient boolean childrenSelected;

    /**
     * Color used for drawing the border.
     */
    protected transient Color bordercolor;

    /**
     * Width of the border.
     */
    protected transient int borderWidth;

    /**
     * Constructs a new renderer.
     */
    public JPanelRenderer()
    {
        super();
    }

    /**
     * @see javax.swing.JPanel#JPanel(boolean)
     */
    public JPanelRenderer(boolean isDoubleBuffered)
    {
        super(isDoubleBuffered);
    }

    /**
     * @see javax.swing.JPanel#JPanel(LayoutManager, boolean)
     */
    public JPanelRenderer(LayoutManager layout, boolean isDoubleBuffered)
    {
        super(layout, isDoubleBuffered);
    }

    /**
     * @see javax.swing.JPanel#JPanel(LayoutManager)
     */
    public JPanelRenderer(LayoutManager layout)
    {
        super(layout);
    }

    /**
     * Overrides JComponent.paint to paint the component and the selection border.
     */
    public void paint(Graphics g)
    {
        // The selection border is drawn after the content so it stays on top.
        super.paint(g);
        paintSelectionBorder(g);
    }

    /**
     * Paint the selection border. Override this to customize the selection
     * border.
     * @param g Graphics.
     */
    protected void paintSelectionBorder(Graphics g)
    {
        Graphics2D g2 = (Graphics2D)g;
        // The stroke is saved and restored so later painting with this Graphics keeps its original
        // stroke.
        Stroke stroke = g2.getStroke();
        g2.setStroke(GraphConstants.SELECTION_STROKE);
        if (childrenSelected || selected)
        {
            g.setColor(Color.black);
            Dimension sz = getSize();
            // drawRect covers width+1 by height+1 pixels, so 1 is taken off to stay inside the
            // panel.
            g.drawRect(0, 0, sz.width - 1, sz.height - 1);
        }
        g2.setStroke(stroke);
    }

    /**
     * Configures and returns the component used to render the given cell view.
     * @param aGraph JGraph.
     * @param aView CellView.
     * @param aSel Selected.
     * @param aFoc HasFocus.
     * @param aPrev Preview.
     * @return Renderer component.
     */
    public abstract Component getRendererComponent(JGraph aGraph, CellView aView, boolean aSel, boolean aFoc, boolean aPrev);

    /**
     * Callback to install the attributes. This is called for all cell types.
     * @param obj Object.
     * @param graph JGraph.
     * @param view CellView.
     * @param sel Selected.
     * @param foc HasFocus.
     * @param prev Preview.
     */
    protected void installAttributes(Object obj, JGraph graph, CellView view, boolean sel,
    								 boolean foc, boolean prev) {
    	
        AttributeMap map = view.getAllAttributes();
        setOpaque(GraphConstants.isOpaque(map));
        setBorder(GraphConstants.getBorder(map));
        bordercolor = GraphConstants.getBorderColor(map);
        // The width never drops below 1. A line width of 0.4 rounds to 0 and becomes 1, and 2.6
        // becomes 3.
        borderWidth = Math.max(1, Math.round(GraphConstants.getLineWidth(map)));
        // A border set in the attributes wins. A line border is built only when none is set and a
        // border colour exists.
        if (getBorder() == null && bordercolor != null)
        {
            setBorder(BorderFactory.createLineBorder(bordercolor,
                    borderWidth));
        }

        Color fg = GraphConstants.getForeground(map);
        // A null foreground or background leaves the current colour unchanged, so a reused
        // renderer keeps the last colour set.
        if (fg != null)
        {
            setForeground(fg);
        }

        Color bg = GraphConstants.getBackground(map);
        if (bg != null)
        {
            setBackground(bg);
        }

        // The font is set even when the map gives null.
        setFont(GraphConstants.getFont(map));

        hasFocus = foc;
        childrenSelected = graph.getSelectionModel().isChildrenSelected(
                view.getCell());
        selected = sel;
        preview = prev;
    }

    /**
     * Callback to reset the current attributes. Override this method to do
     * any attribute-related cleanup.
     */
    protected void resetAttributes()
    {
        // Clears the border of the renderer
        setBorder(null);
        // This reverses the border and opacity state set by installAttributes.
        setOpaque(false);
    }

    /**
     * Returns the intersection of the bounding rectangle and the straight line
     * between the center of the bounds and the specified point p. The specified
     * point is expected not to intersect the bounds.
     * @param vertex VertexView
     * @param source Source point (unused).
     * @param p  Reference point.
     * @return Perimeter point.
     */
    public Point2D getPerimeterPoint(VertexView vertex, Point2D source, Point2D p)
    {
        // The point is found by comparing the angle from the centre to p against the diagonal
        // angle t. For bounds (0,0,100,50) and p at (200,25), alpha is 0 and t is about 0.46, so
        // the right edge gives (100,25).
        Rectangle2D bounds = vertex.getBounds();
        double x = bounds.getX();
        double y = bounds.getY();
        double width = bounds.getWidth();
        double height = bounds.getHeight();
        double xCenter = x + width / 2;
        double yCenter = y + height / 2;
        double dx = p.getX() - xCenter; // Compute Angle
        double dy = p.getY() - yCenter;
        // If p is the centre, atan2(0,0) is 0 and the result is the right edge at mid height.
        double alpha = Math.atan2(dy, dx);
        double xout = 0;
        double yout = 0;
        double pi = Math.PI;
        double pi2 = Math.PI / 2.0;
        double beta = pi2 - alpha;
        double t = Math.atan2(height, width);
        if (alpha < -pi + t || alpha > pi - t)
        {
            // Left edge
            xout = x;
            yout = yCenter - width * Math.tan(alpha) / 2;
        }
        else if (alpha < -t)
        {
            // Top Edge
            yout = y;
            xout = xCenter - height * Math.tan(beta) / 2;
        }
        else if (alpha < t)
        {
            // Right Edge
            xout = x + width;
            yout = yCenter + width * Math.tan(alpha) / 2;
        }
        else
        {
            // Bottom Edge
            yout = y + height;
            xout = xCenter + height * Math.tan(beta) / 2;
        }
        return new Point2D.Double(xout, yout);
    }


    ////////////// Bound property change events are not fired

    /**
     * Overrides parent.
     * @param propertyName String.
     * @param oldValue Object.
     * @param newValue Object.
     */
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue)
    {
        // Do nothing
    }

    /**
     * Overrides parent.
     * @param propertyName .
     * @param oldValue .
     * @param newValue .
     */
    public void firePropertyChange(String propertyName, byte oldValue, byte newValue)
    {
        // Do nothing
    }

    /**
     * Overrides parent.
     * @param propertyName .
     * @param oldValue.
     * @param newValue.
     */
    public void firePropertyChange(String propertyName, char oldValue, char newValue)
    {
        // Do nothing
    }

    /**
     * Overrides parent.
     * @param propertyName .
     * @param oldValue.
     * @param newValue.
     */
    public void firePropertyChange(String propertyName, short oldValue, short newValue)
    {
        // Do nothing
    }

    /**
     * Overrides parent.
     * @param propertyName .
     * @param oldValue.
     * @param newValue.
     */
    public void firePropertyChange(String propertyName, int oldValue, int newValue)
    {
        // Do nothing
    }

    /**
     * Overrides parent.
     * @param propertyName .
     * @param oldValue.
     * @param newValue.
     */
    public void firePropertyChange(String propertyName, long oldValue, long newValue)
    {
        // Do nothing
    }

    /**
     * Overrides parent.
     * @param propertyName .
     * @param oldValue.
     * @param newValue.
     */
    public void firePropertyChange(String propertyName, float oldValue, float newValue)
    {
        // Do nothing
    }

    /**
     * Overrides parent.
     * @param propertyName .
     * @param oldValue.
     * @param newValue.
     */
    public void firePropertyChange(String propertyName, double oldValue, double newValue)
    {
        // Do nothing
    }

    /**
     * Overrides parent.
     * @param propertyName .
     * @param oldValue.
     * @param newValue.
     */
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue)
    {
        // Do nothing
    }

}
