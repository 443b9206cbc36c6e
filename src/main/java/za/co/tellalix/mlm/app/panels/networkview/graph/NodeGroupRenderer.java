/*
 * Abstract base for vertex renderers of node group cells. It stores the cell view and runs a
 * subclass hook before the standard attribute setup. It tests points against a fixed 9 by 9 handle
 * at the origin, and draws text with a one-pixel white outline, centred within a given width.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import org.jgraph.graph.CellView;
import org.jgraph.graph.VertexRenderer;
import org.jgraph.graph.VertexView;

public abstract class NodeGroupRenderer extends VertexRenderer {

    /**
     * Static and mutable, so changing it moves the hit region for every renderer that extends this
     * class.
     */
    public static Rectangle handle = new Rectangle(0,0,9,9);

    @Override
    protected void installAttributes(CellView view) {
        // The view is stored before the hook so installChildAttributes can read it; because the
        // hook runs first, any attribute both set ends with the superclass value.
        this.view = (VertexView)view;
        installChildAttributes(view);
        super.installAttributes(view);
    }

    protected abstract void installChildAttributes(CellView view);

   /**
    * Only points from (0,0) up to but not including (9,9) hit, so location must be in the same
    * coordinate space as the handle.
    */
   public boolean inHitRegion(Point2D location) {
      return handle.contains(location.getX(), location.getY());
   }

    /**
     * Builds a font with the current face and style at fontSize and delegates; the overload below
     * reads only its size.
     */
    protected void drawStringWithOutline(Graphics g, String string, Color backgroundColour, int x, int y, int incFrameLayout, DiffuserNodeGroupRenderer.HorizontalDrawOptions stringAlign, int fontSize) {
        Font oldFont = g.getFont();
        Font newFont = new Font(oldFont.getName(), oldFont.getStyle(), fontSize);
        drawStringWithOutline(g, string, backgroundColour, x, y, incFrameLayout, stringAlign, newFont);
    }

    /**
     * Draws the white outline first, then the text on top in the colour the outline pass leaves
     * set (backgroundColour), centred in incFrameLayout: x 10, width 100 and a text 40 wide start
     * at 10 + 50 - 20 = 40.
     */
    protected void drawStringWithOutline(Graphics g, String string, Color backgroundColour, int x, int y, int incFrameLayout, DiffuserNodeGroupRenderer.HorizontalDrawOptions stringAlign, Font newFont) {
        drawOutLineStringRestoringGraphics(g, string, x, y, incFrameLayout, backgroundColour, stringAlign, newFont.getSize());
        Font oldFont = g.getFont();
        g.setFont(new Font(oldFont.getName(), oldFont.getStyle(), newFont.getSize()));
        g.drawString(string, x + ((incFrameLayout/2) - (g.getFontMetrics().stringWidth(string)/2)), y);
        // Restores a font with the original name, style and size rather than the original font
        // object.
        g.setFont(new Font(oldFont.getName(), oldFont.getStyle(), oldFont.getSize()));
    }

    protected void drawOutLineStringRestoringGraphics(Graphics g, String string, int x, int y, int width, Color backgroundColour, DiffuserNodeGroupRenderer.HorizontalDrawOptions stringAlign, int requiredFontSize) {
        g.setColor(Color.white);
        Font oldFont = g.getFont();
        Font newFont = new Font(oldFont.getName(), oldFont.getStyle(), requiredFontSize);
        g.setFont(newFont);
        // Outline is always drawn centred, one pixel around the text
        int centredX = x + ((width/2) - (g.getFontMetrics().stringWidth(string)/2));
        int offset = 1;
        g.drawString(string, centredX, y + offset);
        g.drawString(string, centredX, y - offset);
        g.drawString(string, centredX - offset, y);
        g.drawString(string, centredX + offset, y);
        g.setFont(new Font(oldFont.getName(), oldFont.getStyle(), oldFont.getSize()));
        // Leaves g set to backgroundColour, which the caller's drawString then uses for the text
        // itself.
        g.setColor(backgroundColour);
    }
}
