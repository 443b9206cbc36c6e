package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicProgressBarUI;

public class MarkProgressBarUI extends BasicProgressBarUI {
    /**
     * line dash used for markers.
     */
    public static final float[] dash = new float[]{5, 5};
    /**
     * Set at the start of every paint and null until the first paint, so the painting helpers only
     * work when called from paint.
     */
    protected MarkProgressBar myProgressBar;
    private Color selectionBackground = Color.black;
    /**
     * Only used for the vertical bar's own value label. Marker labels are drawn in the mark's
     * colour.
     */
    public Color valueColor = Color.black;

    @Override
    public void paint(Graphics g, JComponent c) {
        // This must be assigned before super.paint, because super.paint calls paintDeterminate,
        // which reads myProgressBar. The cast throws ClassCastException on a plain JProgressBar.
        myProgressBar = (MarkProgressBar) progressBar;
        super.paint(g, c);
        // Hidden marks are counted too, so the index passed on always equals the list position and
        // visible labels keep their sides.
        int markerCount = 0;

        for (MarkProgressBar.Mark mark : myProgressBar.getMarkers()) {
            if (mark.visible)
                paintMarker(mark, g, markerCount);
            markerCount++;
        }
    }

    /**
     * Paints the progress value in the progress bar graphics.
     *
     * @param g the graphics reference
     * @param c the component reference
     */
    @Override
    protected void paintDeterminate(Graphics g, JComponent c) {
        if (!(g instanceof Graphics2D)) {
            return;
        }

        Insets b = myProgressBar.getInsets(); // area for border
        int barRectWidth = myProgressBar.getWidth() - (b.right + b.left);
        int barRectHeight = myProgressBar.getHeight() - (b.top + b.bottom);

        // Superclass overload, measured from the model's current value rather than from a mark.
        int amountFull = getAmountFull(b, barRectWidth, barRectHeight);

        // Draw the progress bar with a thick line
        ((Graphics2D) g).setColor(myProgressBar.getForeground());
        if (myProgressBar.getOrientation() == SwingConstants.HORIZONTAL) {
            // The stroke is as thick as the bar, so a single line fills it. CAP_BUTT keeps the
            // ends exactly at the start and fill points.
            if (amountFull > 0)
                ((Graphics2D) g).setStroke(new BasicStroke(barRectHeight, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
            if (c.getComponentOrientation().isLeftToRight()) {
                ((Graphics2D) g).drawLine(b.left, barRectHeight / 2 + b.top, amountFull + b.left,
                        barRectHeight / 2 + b.top);
            } else {
                ((Graphics2D) g).drawLine(barRectWidth + b.left, barRectHeight / 2 + b.top, barRectWidth + b.left
                        - amountFull, barRectHeight / 2 + b.top);
            }
        } else {
            if (amountFull > 0)
                ((Graphics2D) g).setStroke(new BasicStroke(barRectWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
            ((Graphics2D) g).drawLine(barRectWidth / 2 + b.left, b.top, barRectWidth / 2 + b.left, amountFull + b.top);
            // draw val:
            ((Graphics2D) g).setColor(valueColor);
            // Index -1 centres the bar's own value label.
            paintValue(((Graphics2D) g), myProgressBar.getValue(), amountFull, -1);
        }

        // Deal with possible text painting
        if (myProgressBar.isStringPainted()) {
            // Superclass paintString, not the private overload below.
            paintString(g, b.left, b.top, barRectWidth, barRectHeight, amountFull, b);
        }
    }

    /**
     * Draws the marker for mark {@code mark} in the graphics of {@code g}. The {@code index} is the marker's position
     * in the marker list.
     * @param mark
     * @param g
     * @param index
     */
    private void paintMarker(MarkProgressBar.Mark mark, Graphics g, int index) {
        Insets b = myProgressBar.getInsets(); // area for border
        int barRectWidth = myProgressBar.getWidth() - (b.right + b.left);
        int barRectHeight = myProgressBar.getHeight() - (b.top + b.bottom);
        int amountFull = getAmountFull(mark, b, barRectWidth, barRectHeight);
        ((Graphics2D) g).setColor(mark.c);
        // Solid marks use a plain 1-pixel line, others the shared 5-on, 5-off dash.
        if (mark.solid)
            ((Graphics2D) g).setStroke(new BasicStroke(1f));
        else
            ((Graphics2D) g).setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, dash, 0f));
        int mPoint;
        if (myProgressBar.getOrientation() == SwingConstants.HORIZONTAL) {

            mPoint = amountFull;
            if (myProgressBar.getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT)
                mPoint = myProgressBar.getWidth() - mPoint;

            // Clamped to 1..width-1 so the 3-pixel caps at mPoint±1 stay inside the bar. Example:
            // width 100 with pos at max gives amountFull 100, drawn at 99.
            if (mPoint < 1)
                mPoint = 1;
            if (mPoint > barRectWidth - 1)
                mPoint = barRectWidth - 1;
            ((Graphics2D) g).drawLine(mPoint - 1, 1, mPoint + 1, 1);
            ((Graphics2D) g).drawLine(mPoint, 1, mPoint, barRectHeight);
            ((Graphics2D) g).drawLine(mPoint - 1, barRectHeight, mPoint + 1, barRectHeight);
        } else {
            mPoint = amountFull;
            // y grows downward, so left-to-right vertical bars place marks counting up from the
            // bottom.
            if (myProgressBar.getComponentOrientation() == ComponentOrientation.LEFT_TO_RIGHT)
                mPoint = barRectHeight - mPoint;

            if (mPoint < 1)
                mPoint = 1;
            if (mPoint > barRectHeight - 1)
                mPoint = barRectHeight - 1;
            ((Graphics2D) g).drawLine(1, mPoint - 1, 1, mPoint + 1);
            ((Graphics2D) g).drawLine(1, mPoint, barRectWidth / 2, mPoint);
            ((Graphics2D) g).drawLine(barRectWidth, mPoint, barRectWidth / 2, mPoint);
            ((Graphics2D) g).drawLine(barRectWidth, mPoint - 1, barRectWidth, mPoint + 1);

            paintValue(((Graphics2D) g), mark.pos, mPoint, index);
        }
    }

    private void paintValue(Graphics2D g2, int val, int amountFull, int index) {
        Insets b = myProgressBar.getInsets(); // area for border
        int barRectWidth = myProgressBar.getWidth() - (b.right + b.left);
        int barRectHeight = myProgressBar.getHeight() - (b.top + b.bottom);
        int sHeight = g2.getFontMetrics().getHeight();
        String s = "" + val;
        int sWidth = g2.getFontMetrics().stringWidth(s);

        if (myProgressBar.getOrientation() == SwingConstants.HORIZONTAL) {
            paintString(index, g2, b.right, b.top, barRectWidth, barRectHeight, b.right, val, b);
        } else {

            int xPoint;

            // The bar's value (-1) is centred. Even-indexed marks sit at the left edge and odd
            // ones at the right, so neighbouring labels alternate sides.
            if (index < 0) // centre
                xPoint = Math.round((barRectWidth - sWidth) / 2f);
            else if ((index & 1) == 0)
                xPoint = 1;
            else
                xPoint = barRectWidth - sWidth;
            // If the baseline would rise above the top, the text is drawn below the point instead.
            // Example: font height 15 and amountFull 10 give 10 - 2 - 15 < 0, so the baseline is
            // 20.
            if (amountFull - 2 - sHeight < 0) {
                g2.drawString(s, xPoint, amountFull - 5 + sHeight);
            } else {
                g2.drawString(s, xPoint, amountFull - 1);
            }
        }
    }

    /**
     * Paints {@code val} as the progress string, drawing it a second time clipped to the given region.
     *
     * @param g the graphics reference
     * @param b the border insets
     */
    private void paintString(int index, Graphics g, int x, int y, int width, int height, int amountFull, int val, Insets b) {
        if (!(g instanceof Graphics2D)) {
            return;
        }

        Graphics2D g2 = (Graphics2D) g;

        String progString = val + "";
        g2.setFont(myProgressBar.getFont());
        Point renderLocation = getStringPlacement(g2, progString, x, y, width, height);
        // The clip is restored at the end so the clipRect calls do not restrict later marker
        // painting.
        Rectangle oldClip = g2.getClipBounds();

        if (myProgressBar.getOrientation() == SwingConstants.HORIZONTAL) {
            g2.drawString(progString, renderLocation.x, renderLocation.y);
            g2.setColor(getSelectionForeground());
            g2.clipRect(amountFull, y, val, height);
            g2.drawString(progString, renderLocation.x, renderLocation.y);
        } else {
            g2.setColor(getSelectionBackground());
            // A quarter-turn font is used for vertical text. Placement is recomputed with it
            // because the rotated string's bounds differ.
            AffineTransform rotate = AffineTransform.getRotateInstance(Math.PI / 2);
            g2.setFont(myProgressBar.getFont().deriveFont(rotate));
            renderLocation = getStringPlacement(g2, progString, x, y, width, height);
            g2.drawString(progString, renderLocation.x, renderLocation.y);
            g2.clipRect(x, amountFull, width, val);
            g2.drawString(progString, renderLocation.x, renderLocation.y);
        }
        g2.setClip(oldClip);
    }

    /**
     * Returns the amount of the progress bar that lies before the position of mark {@code m}.
     *
     * @param m             the mark whose position is measured
     * @param b             the border insets
     * @param barRectWidth  the width of the rendered progress bar (not necessarily the same as the width of the
     *                   component's bounds)
     * @param barRectHeight the height of the rendered progress bar (not necessarily the same as the height of the
     *                   component's bounds)
     * @return the amount in pixels up to the mark, or 0 if the model's range is empty
     */
    protected int getAmountFull(MarkProgressBar.Mark m, Insets b, int barRectWidth, int barRectHeight) {

        int amountFull = 0;
        BoundedRangeModel model = myProgressBar.getModel();
        // An empty range returns 0, which keeps getPercentComplete from dividing by zero.
        if ((model.getMaximum() - model.getMinimum()) != 0) {
            if (myProgressBar.getOrientation() == SwingConstants.HORIZONTAL) {
                // Example: width 200 and percent 0.25 give 50 pixels.
                amountFull = (int) Math.round(barRectWidth * myProgressBar.getPercentComplete(m));
            } else { // VERTICAL
                amountFull = (int) Math.round(barRectHeight * myProgressBar.getPercentComplete(m));
            }
        }

        return amountFull;
    }

    @Override
    protected Color getSelectionBackground() {
        return this.selectionBackground;
    }

    @Override
    protected Color getSelectionForeground() {
        // Always black, independent of valueColor and setTextColor.
        return Color.BLACK;
    }

    /**
     * Sets the colour returned by getSelectionBackground, which is used for vertical progress
     * strings.
     */
    public void setTextColor(Color textColor) {
        this.selectionBackground = textColor;
    }
}
