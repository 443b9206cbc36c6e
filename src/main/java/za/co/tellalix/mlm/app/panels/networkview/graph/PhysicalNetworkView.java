/*
 * Redraws one section of the physical network as a graph. Redraw first marks node groups in the
 * live and saved networks with their live/saved flags and clears every cell. It then loads the
 * section's floor-plan background from the project zip and draws saved and live node groups. After
 * merging them it positions them, draws saved PCD edges and, in merge or online modes, live edges.
 * Child sections are drawn as collapsed back-layer cells. The remaining private helpers read
 * connections, live-only group cells and overlapping cells back out of the drawn graph.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.jgraph.graph.CellViewFactory;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphModel;

import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.bacs.net.mlm.UniqueNode;
import za.co.tellalix.mlm.app.panels.networkview.NetworkPanel;
import za.co.tellalix.mlm.app.services.Section;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharSerializableInnerArrayList;
import za.co.tellalix.tools.LharSystemProperty;

public class PhysicalNetworkView extends GroupingNetworkView implements UniqueSerialChecker {


	/**
	 * Shared by all instances; used here only to report a background image that could not be read.
	 */
	private static LharLogger logger = new LharLogger(PhysicalNetworkView.class);


	public PhysicalNetworkView(JFrame parent, GraphModel model, CellViewFactory factory, boolean isReadOnly) {
		super(parent, model, factory, isReadOnly);
	}

	/**
	 * Every new edge gets simple routing; callers receive a fresh Hashtable each time, so changing
	 * one edge's map does not affect others.
	 */
	public Map createEdgeAttributes() {
		Hashtable<String, String> map = new Hashtable<String, String>();
		GraphConstants.setRouting(map, GraphConstants.ROUTING_SIMPLE);
		return map;
	}


	/**
	 * Deletes every ZoneEdge on n1's first port whose target port belongs to n2's group cell,
	 * logging each removal. Edges pointing from n2 to n1 are left alone, because only the target
	 * side is compared. Both group cells must exist and have a DefaultPort as first child, or a
	 * cast or null access fails.
	 */
	@SuppressWarnings("unchecked")
	private void removeEdgeIfExists(String n1, String n2) {

		NodeGroupGraphCell ggc1 = getNodeGroupGraphCell(new UniqueNode(n1, 10));
		NodeGroupGraphCell ggc2 = getNodeGroupGraphCell(new UniqueNode(n2, 10));

		DefaultPort p1 = (DefaultPort)ggc1.getFirstChild();
		DefaultPort p2 = (DefaultPort)ggc2.getFirstChild();

		Object[] cellsToRemove;


		String text;
		for (Object o : p1.getEdges()) {
			if (o instanceof ZoneEdge) {
				ZoneEdge e = (ZoneEdge) o;
				NodeGroupGraphCell target = (NodeGroupGraphCell) ((DefaultPort)e.getTarget()).getParent();
				if (target == ggc2) {
					GraphModel model = getModel();
					List<ZoneEdge> actions = new ArrayList<ZoneEdge>();
					actions.add(e);
					// Each matching edge is removed in its own model call, so two parallel edges
					// n1→n2 produce two removals and two log lines.
					cellsToRemove = actions.toArray();
					model.remove(cellsToRemove);

					text = String.format("Remove saved edge between '%s' and '%s'", n1, n2);
					NetworkPanel.loggerForDraw.writeInfo(text);
				}
			}
		}

	}


	/**
	 * Rebuilds the whole view from scratch. liveWins is passed on to live-edge drawing,
	 * reArrangeEdges to saved-edge drawing, and afterInitialLoad decides whether the background
	 * zoom is refit. When s is null the view is left empty.
	 */
	@Override
	public void redraw(Draw draw, Section s, boolean liveWins, 
			boolean reArrangeEdges, boolean afterHardwareFromControllerOnly, boolean afterInitialLoad) {
		NetworkPanel.loggerForDraw.writeInfo("Physical***************************** afterHardware=" + reArrangeEdges);
		NetworkPanel.loggerForDraw.writeInfo("afterHardwareReply=" + reArrangeEdges);

		if (getSection() != null){
			NetworkPanel.loggerForDraw.writeInfo("Sections zoneInfo" + getSection().createZonesString());
		}

		if (getCurrentLiveMasterController() != null && getCurrentLiveMasterController().reportedRouteTable != null) {
			NetworkPanel.loggerForDraw.writeInfo("Reported routing - " + getCurrentLiveMasterController().reportedRouteTable.toString());
		}

		if (getCurrentSavedMasterController() != null) {
			NetworkPanel.loggerForDraw.writeInfo("saved zone - \r\n" + getCurrentSavedMasterController().zonesToString());
		}

		if (getCurrentLiveMasterController() != null) {
			NetworkPanel.loggerForDraw.writeInfo("live zone - \r\n" + getCurrentLiveMasterController().zonesToString());
		}

		// Flags are reset before the cells are cleared: live network groups become live-only,
		// saved network groups (when a project network exists) saved-only. The drawing steps below
		// start from these states.
		getWorkspace().liveNetwork.setMasterControllersNodeGroupsSaveState(false);
		getWorkspace().liveNetwork.setMasterControllersNodeGroupsLiveState(true);

		if (getWorkspace().project.savedNetwork != null) {
			getWorkspace().project.savedNetwork.setMasterControllersNodeGroupsSaveState(true);
			getWorkspace().project.savedNetwork.setMasterControllersNodeGroupsLiveState(false);
		}

		// Cleared before the null-section check, so a redraw with no section still empties the
		// graph.
		removeAllGraphCells();

		if (s == null) {
			return;
		}

		Section section = s;

		BufferedImage image = null;
		// Background image
		if ((section.gextImageFileName() == null) ||
				(section.gextImageFileName().equals(""))) {
			graph.setBackgroundImage(null);
		} else {
			// The image is read from the project zip at "FloorPlanBackgrounds", the platform
			// separator, then the section's file name. A read exception is printed and leaves
			// image null, which falls through to the severe log and no background.
			InputStream fileStream = getWorkspace().project.zip.getFilesInputStream(
					"FloorPlanBackgrounds" + LharSystemProperty.getSep() + section.gextImageFileName());
			try {
				image = ImageIO.read(fileStream);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			finally {
				try {
					if (fileStream != null) {
						fileStream.close();
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (image != null) {
				ImageIcon icon = new ImageIcon(image);
				graph.setBackgroundImage(icon);
				// Only the initial load fits the zoom to the background; later redraws keep the
				// current zoom.
				if (afterInitialLoad) {
					zoomUntilBackgroundFits();
				}
			} else {

				String text = String.format("Could not load image '%s' from section '%s'",  section.gextImageFileName(), section.getName());
				logger.writeSevere(text);
				graph.setBackgroundImage(null);
			}
		}

		// Garbage collect
		System.gc();

		// Order matters: saved groups, then live groups, then uniting them, then placing them from
		// the section. Edges are drawn only after every group cell exists.
		drawSavedNodeGroups(section, section.diffusers, draw);
		drawLiveNodeGroups(section);
		uniteSavedAndLiveNodes();
		positionNggcsUsingSection(section);


		// Draw saved edges for PCDs
		drawSavedEdges(draw, section, section.zones, reArrangeEdges, afterHardwareFromControllerOnly, NodeType.NodeTypes.PCD);


		// Draw normal/self edges with normal and self coloring
		if ((draw == Draw.ManualMerge) || (draw == Draw.Online)) {
			// Live edges are drawn only in ManualMerge and Online modes; other draw modes show
			// saved PCD edges only.
			drawNormalAndSelfEdgesForLiveNodes(section, liveWins);
		}

		drawSubSections(s);

		// Set flags
		setEdgesEditableAttribute(false);

		// Runs after edges and sub-sections are in place, and repositions only the live-only group
		// cells.
		positionNggcsLogicalStyle(WhatToPosition.liveOnly);

		if (afterHardwareFromControllerOnly) {
			recreateLinksToNotOverlap(section);
		}


		fixOverlappingDiffusers();
	}


	/**
	 * All workspace state comes from the single static Workspace instance.
	 */
	private Workspace getWorkspace() {
		return Workspace.workspace;
	}



	private void debug(HashMap<Integer, LharSerializableInnerArrayList<String>>  zones) {
		Iterator<Integer> it = zones.keySet().iterator();
		String t = "";
		while (it.hasNext()) {
			Integer i = it.next();
			LharSerializableInnerArrayList<String> adresses = zones.get(i);
			for (String s : adresses) {
				t += s + ",";
			}
			t += " ";
		}	
		JOptionPane.showMessageDialog(parent, t);
	}


	/**
	 * Draws only the direct children of the section; a child's own sub-sections are not visited.
	 */
	public void drawSubSections(Section section) {
		for (Section s : section.sections) {
			drawSubSection(s);
		}	
	}

	/**
	 * Inserts the cell without selecting it, sends it behind other cells and collapses it. Only
	 * then are its position and size applied from the section's stored position, width and height.
	 */
	public void drawSubSection(Section section) {
		DefaultGraphCell t = new SectionGraphCell(section);
		DefaultGraphCell[] cells = new DefaultGraphCell[1];
		cells[0] = t;
		graph.getGraphLayoutCache().setSelectsLocalInsertedCells(false);
		graph.getGraphLayoutCache().setSelectsAllInsertedCells(false);
		graph.getGraphLayoutCache().insert(cells);
		toBack(cells);
		collapse(cells);
		positionAndSizeGraphCell(t, section.getPosition(), section.width, section.height);	
	}

	/**
	 * Collects the distinct group cells at the far end of every ZoneEdge on this cell's first
	 * port, in first-seen order. The cell itself is excluded whichever end it is on, so A–B and
	 * B–A edges both yield just B.
	 */
	private ArrayList<NodeGroupGraphCell> getAttachedNggcs(NodeGroupGraphCell ggc) {
		DefaultPort source;
		DefaultPort target;
		NodeGroupGraphCell sourceGcc;
		NodeGroupGraphCell targetGcc;
		ArrayList<NodeGroupGraphCell> attachedNggcs = new ArrayList<NodeGroupGraphCell>();
		for (Object o : ((DefaultPort)ggc.getFirstChild()).getEdges()) {
			if (o instanceof ZoneEdge) {
				ZoneEdge e = (ZoneEdge) o;
				source = (DefaultPort) e.getSource();
				target = (DefaultPort) e.getTarget();
				sourceGcc = (NodeGroupGraphCell) source.getParent();
				targetGcc = (NodeGroupGraphCell) target.getParent();
				if (sourceGcc != ggc && !attachedNggcs.contains(sourceGcc)) {
					attachedNggcs.add(sourceGcc);
				}
				if (targetGcc != ggc && !attachedNggcs.contains(targetGcc)) {
					attachedNggcs.add(targetGcc);
				}
			}
		}
		return attachedNggcs;
	}


	/**
	 * Returns group cells whose group object reports live-only; other cell kinds in the array are
	 * skipped.
	 */
	private ArrayList<NodeGroupGraphCell> getAllLifeOnlyNggcs() {
		ArrayList<NodeGroupGraphCell> list = new ArrayList<NodeGroupGraphCell>();
		Object[] cells = getCells(true, true, false, false);
		NodeGroupGraphCell ngcc;
		for (int i = 0; i < cells.length; i++) {
			if (cells[i] instanceof NodeGroupGraphCell) {
				ngcc = (NodeGroupGraphCell) cells[i];
				if (ngcc.getGroupObject().isLiveOnly()) {
					list.add(ngcc);
				}
			}
		}
		return list;
	}

	/**
	 * Returns the first other cell that overlaps dgc, or null. Group cells match only on exactly
	 * equal bounds. ZoneEdges match when their views' bounds intersect. A group cell and an edge
	 * never match each other.
	 */
	private DefaultGraphCell getDgcWithEqualBounds(DefaultGraphCell dgc) {
		Rectangle2D r1;
		Rectangle2D r2;
		Object[] cells = getCells(true, true, false, true);
		DefaultGraphCell no;
		for (Object o : cells) {
			if (o != dgc) {
				if (o instanceof NodeGroupGraphCell && dgc instanceof NodeGroupGraphCell) {
					r1 = GraphConstants.getBounds(dgc.getAttributes());
					no = (NodeGroupGraphCell) o;
					r2 = GraphConstants.getBounds(no.getAttributes());
					if (r2.equals(r1)) {
						return no;
					}
				}		
				if (o instanceof ZoneEdge && dgc instanceof ZoneEdge) {
					ZoneEdge ze1 = (ZoneEdge) dgc;
					ZoneEdge ze2 = (ZoneEdge) o;

					r1 = getZoneEdgeView(ze1).getBounds();
					r2 = getZoneEdgeView(ze2).getBounds();
					if (r2.intersects(r1) || r1.intersects(r2)) {
						return (DefaultGraphCell) o;
					}
				}


			}	
		}
		return null;
	}

	/**
	 * Builds a line starting with CRLF, then "uuid live," per ZoneEdge, e.g. "\r\n<uuid> true,
	 * <uuid> false, ".
	 */
	public String getEdgeInfo() {
		Object[] cells = getCells(false, false, false, true);
		String text = "\r\n";
		for (int i  = 0; i < cells.length; i ++) {
			if (cells[i] instanceof ZoneEdge) {
				ZoneEdge ze = (ZoneEdge) cells[i];
				text += ze.uuid.toString() + " " + ze.isLive() + ", ";
			}
		}
		return text;	
	}

}
