/*
 * Computes an orthogonal route for an edge in a JGraph view. It starts at the source port or
 * point, adds up to two bend points halfway along the longer axis, and ends at the target view or
 * point. Bend points inside the parent bounds of either end are dropped. Then, for each diffuser
 * group root view that is not a group of either end, if this edge is among the loop edge views
 * found in that group's bounds, route points near the group's center are shifted away by half its
 * size. One shared instance is handed out, and the spacing values are static, so setting them
 * affects every caller.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.geom.IllegalPathStateException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.PortView;

/**
 * Routes JGraph edge visualisations.
 */
public class JGraphRouter extends DefaultEdge.DefaultRouting {

    /**
     * Shared graphRouter.
     */
    private static final JGraphRouter sharedInstance = new JGraphRouter();

    /**
     * Empty GraphModel.
     */
    private final static GraphModel emptyModel = new DefaultGraphModel();

    /**
     * JGraph edge separation.
     */
    private static double edgeSeparation = 10;

    /**
     * JGraph edge departure.
     */
    private static double edgeDeparture = 10;

    /**
     * Gets the shared routing instance.
     *
     * @return JGRouter.
     */
    public static JGraphRouter getSharedInstance() {
        // Callers share this single instance; routeEdge keeps no per-edge state between calls.
        return sharedInstance;
    }

    /**
     * Routes an edge between source and target.
     * @param cache Graph layout cache.
     * @param edge EdgeView.
     * @return Specified graph edge point
     * list List.
     */
    @Override
    protected List routeEdge(final GraphLayoutCache cache,
    final EdgeView edge) {

        // The list mixes Point2D values and CellView objects: each end is a view when one exists
        // and a point otherwise.
        List list = new ArrayList();
        int pointCount = edge.getPointCount();
        Point2D sourcePoint = edge.getPoint(0);
        list.add(sourcePoint);

        // A port source goes into the list as the view itself, and its location drives the bend
        // math; any other non-null source uses its bounds center instead.
        if (edge.getSource() instanceof PortView) {
            list.set(0, edge.getSource());
            sourcePoint = ((PortView) edge.getSource()).getLocation();
        } else if (edge.getSource() != null) {
            Rectangle2D bounds = edge.getSource().getBounds();
            sourcePoint = edge.getAttributes().createPoint(
            bounds.getCenterX(), bounds.getCenterY());
        }

        // Defaults to the edge's last stored point, so the edge must hold at least one point.
        Point2D targetPoint = edge.getPoint(pointCount - 1);
        CellView targetView = edge.getTarget();

        if (targetView instanceof PortView) {
            targetPoint = ((PortView) targetView).getLocation();
        } else if (targetView != null) {
            Rectangle2D bounds = targetView.getBounds();
            targetPoint = edge.getAttributes().createPoint(
            bounds.getCenterX(), bounds.getCenterY());
        }

        // Either end may lack a location, for example a port whose getLocation gives null; no
        // route is built then.
        if (sourcePoint == null || targetPoint == null) {
            return null;
        } else {
            double dx = Math.abs(sourcePoint.getX() - targetPoint.getX());
            double dy = Math.abs(sourcePoint.getY() - targetPoint.getY());
            // Midpoints between the ends; only one of x or y is used, depending on the branch
            // below.
            double x = sourcePoint.getX() + (targetPoint.getX() - sourcePoint.getX()) / 2;
            double y = sourcePoint.getY() + (targetPoint.getY() - sourcePoint.getY()) / 2;
            Point2D[] points = new Point2D[2];

            // Example: source (0,0) and target (100,40) give dx 100 > dy 40 and x = 50, so the
            // bends are (50,0) and (50,40): horizontal, vertical, horizontal. Equal dx and dy take
            // the vertical-first branch.
            if (dx > dy) {
                points[0] = edge.getAttributes().createPoint(x, sourcePoint.getY()); 
                points[1] = edge.getAttributes().createPoint(x, targetPoint.getY());
            } else {
                points[0] = edge.getAttributes().createPoint(sourcePoint.getX(), y);
                points[1] = edge.getAttributes().createPoint(targetPoint.getX(), y);
            }

            for (int i = 0; i < points.length; i++) {
                // A bend is kept only if it lies outside the parent bounds of both target and
                // source; a missing end or parent counts as outside, so the route may end up with
                // zero, one or two bends.
                if ((edge.getTarget() == null
                || edge.getTarget().getParentView() == null
                || !edge.getTarget().getParentView().getBounds().contains(
                points[i])) && (edge.getSource() == null
                || edge.getSource().getParentView() == null
                || !edge.getSource().getParentView().getBounds().contains(
                points[i]))) {
                    list.add(points[i]);
                }
            }

            // The target goes in as its view when present, whether or not it is a port, otherwise
            // as the computed point.
            if (targetView != null) {
                list.add(targetView);
            } else {
                list.add(targetPoint);
            }
            // Any NullPointerException in this block, such as a missing end or parent view, skips
            // the group adjustment and keeps the route computed so far.
            try {
                EdgeView localEdge = edge;
                // Both ends are cast to ports and their parents' cells taken as groups, so the
                // push below is never applied for the groups the edge connects.
                DefaultGraphCell targetGroup = (DefaultGraphCell)
                ((PortView) localEdge.getTarget()).
                getParentView().getCell();
                DefaultGraphCell sourceGroup = (DefaultGraphCell)
                ((PortView) localEdge.getSource()).
                getParentView().getCell();
                // Every root view is scanned; only diffuser group views take part in the push.
                CellView[] cellViews = cache.getRoots();

                for (int i = 0; i < cellViews.length; i++) {
                    Object cellO = cellViews[i];
                    if (cellO instanceof DiffuserNodeGroupView) {
                        DiffuserNodeGroupGraphCell cell =
                        (DiffuserNodeGroupGraphCell)
                        ((DiffuserNodeGroupView) cellO).getCell();
                        if (!targetGroup.equals(cell)
                        && !sourceGroup.equals(cell)) {
                            Rectangle2D bounds = GraphConstants.getBounds(
                            cell.getAttributes());
                            // A copy of the group's stored bounds is used as the search area for
                            // root views.
                            Rectangle2D.Double searchRect =
                            new Rectangle2D.Double(bounds.getX(), bounds.getY(),
                            bounds.getWidth(), bounds.getHeight());
                            try {
                                CellView[] views = cache.getRoots(searchRect);
                                for (int k = 0; k < views.length; k++) {
                                    if (views[k] instanceof LoopEdgeView) {
                                        // The push runs only when this same edge view is among the
                                        // loop edge views returned for the group's area.
                                        if (((Object) views[k]).equals(localEdge)) {
                                            // Points close to the group are pushed
                                            // away by half of its size

                                            double width = bounds.getWidth();
                                            double height = bounds.getHeight();

                                            if (list != null) {
                                                for (int j = 0;
                                                j < list.size(); j++) {
                                                    Object infLocO = list.get(j);
                                                    if (infLocO instanceof Point2D) {
                                                        Point2D infLoc =
                                                        (Point2D) infLocO;
                                                        Point2D loc =
                                                        (Point2D) infLocO;

                                                        // Example: group center x 200 and width 80; a point
                                                        // at x 230 is within 50, center minus x is negative,
                                                        // so it moves by +40 to 270; a point at x 170 moves
                                                        // to 130. Points exactly at the center move by minus
                                                        // half the size.
                                                        if (Math.abs(bounds.
                                                        getCenterX()
                                                        - loc.getX()) <= 50) {
                                                            double xChange;
                                                            if (bounds.
                                                            getCenterX()
                                                            - loc.getX() < 0) {
                                                                xChange = width;
                                                            }
                                                            else {
                                                                xChange = -width;
                                                            }
                                                            // The point is moved in place with setLocation, so
                                                            // the object already in the list changes.
                                                            loc.setLocation(
                                                            loc.getX() + 0.5
                                                            * xChange,
                                                            loc.getY());
                                                        }

                                                        // Same rule on the vertical axis, applied
                                                        // independently of the horizontal shift using the
                                                        // group height.
                                                        if (Math.abs(bounds.
                                                        getCenterY()
                                                        - loc.getY()) <= 50) {
                                                            double yChange;
                                                            if (bounds.
                                                            getCenterY()
                                                            - loc.getY() < 0) {
                                                                yChange = height;
                                                            }
                                                            else {
                                                                yChange = -height;
                                                            }
                                                            loc.setLocation(
                                                            loc.getX(),
                                                            loc.getY() + 0.5
                                                            * yChange);
                                                        }
                                                        list.set(j, loc);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (IllegalPathStateException e) {
                            }

                        }

                    }
                }
            } catch (NullPointerException e) {
                // The partial route is returned with any pushes already applied before the
                // exception.
                return list;
            }

            return list;
        }
    }

    /**
     * Get edgeSeparation value.
     * @return double edgeSeparation.
     */
    public static double getEdgeSeparation() {
        // Static, so the value is shared by every router instance.
        return edgeSeparation;
    }

    /**
     * Set edgeSeparation value.
     * @param aEdgeSeparation edgeSeparation.
     */
    public static void setEdgeSeparation(final double aEdgeSeparation) {
        // Replaces the value for all instances at once.
        edgeSeparation = aEdgeSeparation;
    }

    /**
     * Get edgeDeparture value.
     * @return double edgeDeparture.
     */
    public static double getEdgeDeparture() {
        return edgeDeparture;
    }

    /**
     * Set edgeDeparture value.
     * @param aEdgeDeparture edgeDeparture.
     */
    public static void setEdgeDeparture(final double aEdgeDeparture) {
        // Replaces the value for all instances at once.
        edgeDeparture = aEdgeDeparture;
    }

    /**
     * Get edges between source and target portviews
     *
     * @param edge Edge between.
     * @return specified edges.
     */
    @SuppressWarnings("unchecked")
	private Object[] getParallelEdges(final EdgeView edge) {
        // Asks emptyModel for edges between the parent cells of both ends; false means edges in
        // either direction count. A missing end or parent view throws a NullPointerException here.
        return DefaultGraphModel.getEdgesBetween(emptyModel,
        edge.getSource().getParentView().getCell(),
        edge.getTarget().getParentView().getCell(),
        false);
    }

}
