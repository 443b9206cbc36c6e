package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BoundedRangeModel;
import javax.swing.JProgressBar;

/**
 * Creates a {@link JProgressBar}-esque thingy but with marker functionality.
 */
public class MarkProgressBar extends JProgressBar {
    /**
     * Creates a horizontal progress bar that displays a border but no progress string. The initial and minimum values
     * are 0, and the maximum is 100.
     *
     * @see SwingConstants#HORIZONTAL
     * @see BoundedRangeModel
     */
    public MarkProgressBar() {
    }

    /**
     * Creates a progress bar with the specified orientation, which can be either SwingConstants.VERTICAL or
     * SwingConstants.HORIZONTAL. By default, a border is painted but a progress string is not. The initial and minimum
     * bar values are 0, and the maximum is 100.
     *
     * @param orient the desired orientation of the progress bar
     * @see SwingConstants#VERTICAL
     * @see SwingConstants#HORIZONTAL
     * @see BoundedRangeModel
     */
    public MarkProgressBar(int orient) {
        super(orient);
    }

    /**
     * Creates a horizontal progress bar with the specified underlying bounded-range data model. A default model is used
     * if the parameter is <code>null</code>. By default, a border is painted but a progress string is not.
     *
     * @param newModel the data model for the progress bar
     * @see BoundedRangeModel
     */
    public MarkProgressBar(BoundedRangeModel newModel) {
        super(newModel);
    }

    /**
     * Creates a horizontal progress bar with the specified minimum and maximum values. By default, a border is painted
     * but a progress string is not. The initial value is the same as the minimum. A {@link DefaultBoundedRangeModel} is
     * used.
     *
     * @param min the minimum value of the progress bar
     * @param max the maximum value of the progress bar
     * @see BoundedRangeModel
     */
    public MarkProgressBar(int min, int max) {
        super(min, max);
    }

    /**
     * Creates a progress bar using the specified orientation, minimum, and maximum. By default, a border is painted but
     * a progress string is not. The initial value is the same as the minimum. A {@link DefaultBoundedRangeModel} is
     * used.
     *
     * @param orient the desired orientation of the progress bar
     * @param min    the minimum value of the progress bar
     * @param max    the maximum value of the progress bar
     * @see SwingConstants#VERTICAL
     * @see SwingConstants#HORIZONTAL
     * @see BoundedRangeModel
     */
    public MarkProgressBar(int orient, int min, int max) {
        super(orient, min, max);
    }

    /**
     * Insertion order matters. Each mark's list position is passed to the painter, which
     * alternates vertical label sides by it. Duplicates are kept.
     */
    private List<Mark> markers = new ArrayList<Mark>();

    /**
     * Returns a list of all the marker points in this {@code JProgressBar}.
     *
     * @return all of this {@code JProgressBar} markers, or an empty list
     * if no markers are currently set
     * @see #addMarker
     * @see #getMarkers
     */
    public List<Mark> getMarkers() {
        // Returns the live list, not a copy, so changes made through it show at the next paint.
        // None of the marker methods here trigger a repaint.
        return this.markers;
    }

    /**
     * Adds a mark to the progress bar at point {@code pos}.
     *
     * @param mark is the point to add.
     * @see #getMarkers
     */
    public void addMarker(Mark mark) {
        // Appending gives the mark the next index, and with it the next label side in a vertical
        // bar.
        this.markers.add(mark);
    }

    /**
     * Returns the marker at position {@code index} in the markers list.
     *
     * @param index an integer specifying the position in the markers list, where 0 is the first position
     * @return the {@code Mark} object at position {@code index}
     * @throws IndexOutOfBoundsException if {@code index} is negative or not less than the current number of markers
     * @see #addMarker
     * @see #getMarkers
     */
    public Mark getMark(int index) {
        return this.markers.get(index);
    }

    /**
     * Removes the marker at position {@code index}.
     *
     * @param index an integer specifying the position in the markers list, where 0 is the first position
     * @throws IndexOutOfBoundsException if {@code index} is negative or not less than the current number of markers
     * @see #addMarker
     * @see #getMarkers
     */
    public void removeMarker(int index) {
        this.markers.remove(index);
    }

    /**
     * Removes {@code mark} from the markers.
     *
     * @param mark is the mark to remove.
     */
    public void removeMarker(Mark mark) {
        // Mark does not override equals, so this removes the first entry that is this very object.
        // A new Mark with the same fields removes nothing.
        this.markers.remove(mark);
    }

    /**
     * Clears all markers.
     */
    public void clearMarkers() {
        this.markers.clear();
    }

    /**
     * Marks are appended in the collection's iteration order, which sets their indices.
     */
    public void addMarkers(Collection<Mark> marks) {
        this.markers.addAll(marks);
    }

    /**
     * Returns the percent complete for the {@code Mark}.
     * @param mark
     * @return the percent complete for {@code Mark}
     */
    public double getPercentComplete(Mark mark) {
        // The range must not be empty: a zero span gives an infinite or NaN result. Positions
        // outside the range give values below 0 or above 1, with no clamping. Example: min 0, max
        // 200, pos 50 gives 0.25.
        long span = model.getMaximum() - model.getMinimum();
        return ((double) mark.pos - model.getMinimum()) / span;
    }

    /**
     * This is an inner class, not a static one, so marks are created through an owning bar, as
     * bar.new Mark(...). The fields are public and are read again at every paint.
     */
    public class Mark {
        public int pos;
        public Color c;
        public boolean solid = false;
        public boolean visible = true;

        public Mark(int pos, boolean solid, Color c, boolean visible) {
            super();
            this.pos = pos;
            this.solid = solid;
            this.c = c;
            this.visible = visible;
        }

        /**
         * Marks built this way start visible.
         */
        public Mark(int pos, boolean solid, Color c) {
            this(pos, solid, c, true);
        }
    }
}
