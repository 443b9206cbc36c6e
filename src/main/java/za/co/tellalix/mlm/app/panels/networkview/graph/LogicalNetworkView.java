/*
 * Redraws one section of the network in a logical layout, built from drawing steps inherited from
 * GroupingNetworkView. redraw first writes diagnostic state to the draw logger. It then flags the
 * live network's master-controller node groups as live and the project's saved network's groups as
 * saved, and removes every graph cell. Given a section, it draws the saved and then the live node
 * groups, unites them, positions them, draws edges, and finally applies the logical layout and the
 * overlap corrections.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import javax.swing.JFrame;

import org.jgraph.graph.CellViewFactory;
import org.jgraph.graph.GraphModel;

import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.mlm.app.panels.networkview.NetworkPanel;
import za.co.tellalix.mlm.app.services.Section;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharLogger;

public class LogicalNetworkView extends GroupingNetworkView {
    private static LharLogger logger = new LharLogger(LogicalNetworkView.class);

    public LogicalNetworkView(JFrame parent, GraphModel mlmGraphModel, CellViewFactory mlmGraphCellViewFactory, boolean isProjectNetwork) {
        super(parent, mlmGraphModel, mlmGraphCellViewFactory, isProjectNetwork);

    }

    @Override
    public void redraw(Draw draw, Section section, boolean isInEditMode, boolean afterHardwareReply,
            boolean fixOverLappingEdges, boolean zoomUntilBackgrounditfits) {
        NetworkPanel.loggerForDraw
                .writeInfo("Logical***************************** afterHardware=" + afterHardwareReply);
        NetworkPanel.loggerForDraw.writeInfo("afterHardwareReply=" + afterHardwareReply);
        // Each diagnostic line is written only when its source object exists, so a missing section
        // or master controller is simply not logged.
        if (getSection() != null) {
            NetworkPanel.loggerForDraw.writeInfo("Sections zoneInfo" + getSection().createZonesString());
        }

        if ((getCurrentLiveMasterController() != null) && (getCurrentLiveMasterController().reportedRouteTable != null)) {

            NetworkPanel.loggerForDraw
                    .writeInfo("Reported routing - " + getCurrentLiveMasterController().reportedRouteTable.toString());
        }
        if (getCurrentSavedMasterController() != null) {
            NetworkPanel.loggerForDraw.writeInfo("saved zone - " + getCurrentSavedMasterController().zonesToString());
        }
        if (getCurrentLiveMasterController() != null) {
            NetworkPanel.loggerForDraw.writeInfo("live zone - " + getCurrentLiveMasterController().zonesToString());
        }
        // These save and live flags are set before any cell is drawn. The saved network is skipped
        // when the project has none.
        Workspace.workspace.liveNetwork.setMasterControllersNodeGroupsSaveState(false);
        Workspace.workspace.liveNetwork.setMasterControllersNodeGroupsLiveState(true);
        if (Workspace.workspace.project.savedNetwork != null) {
            Workspace.workspace.project.savedNetwork.setMasterControllersNodeGroupsSaveState(true);
            Workspace.workspace.project.savedNetwork.setMasterControllersNodeGroupsLiveState(false);
        }

        // Cells are removed before the null check, so a null section leaves an empty graph rather
        // than the previous drawing.
        removeAllGraphCells();

        if (section == null) {
            return;
        }

        // saveSection refers to the same object as section, so saved groups, live groups and edges
        // all come from one Section.
        Section saveSection = section;

        graph.setBackgroundImage(null);

        drawSavedNodeGroups(saveSection, saveSection.diffusers, draw);
        drawLiveNodeGroups(section);

        uniteSavedAndLiveNodes();

        positionNggcsUsingSection(section);

        drawSavedEdges(draw, saveSection, saveSection.zones, afterHardwareReply, fixOverLappingEdges,
                NodeType.NodeTypes.Diffuser);
        // Edges for live nodes are added only in the ManualMerge and Online draw modes. In every
        // other mode the graph holds only what drawSavedEdges produced.
        if (draw == Draw.ManualMerge || draw == Draw.Online) {
            drawNormalAndSelfEdgesForLiveNodes(section, isInEditMode);
        }

        setEdgesEditableAttribute(false);

        // The logical positioning and the two overlap fixes run last, after every node group and
        // edge has been created and edges have been made non-editable.
        positionNggcsLogicalStyle(WhatToPosition.all);
        fixOverlappingDiffusers();
        recreateLinksToNotOverlap(saveSection);

    }

}
