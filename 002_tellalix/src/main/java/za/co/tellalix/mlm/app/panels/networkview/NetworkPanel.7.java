package za.co.tellalix.mlm.app.panels.networkview;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;

import org.jgraph.JGraph;
import org.jgraph.event.GraphSelectionEvent;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphModel;
import za.co.tellalix.bacs.net.data.SdoRequest;
import za.co.tellalix.bacs.net.enums.NetworkRequestType;
import za.co.tellalix.bacs.net.message.AddrType;
import za.co.tellalix.bacs.net.mlm.Channel;
import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.bacs.net.mlm.DiffuserNodeGroup;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.mlm.NodeAddressImpl;
import za.co.tellalix.bacs.net.mlm.NodeGroupBase;
import za.co.tellalix.bacs.net.mlm.OnboardMasterNode;
import za.co.tellalix.bacs.net.mlm.UniqueNode;
import za.co.tellalix.bacs.net.mlm.WallStatNode;
import za.co.tellalix.bacs.net.serializable.NetworkCompareMessage;
import za.co.tellalix.mlm.app.dialogs.firmwareUpgrade.ConnectionUpgradeInfo;
import za.co.tellalix.mlm.app.panels.networkview.SupplyExhuastGroupConfigure.FlowMinMaxSetup;
import za.co.tellalix.mlm.app.panels.networkview.SupplyExhuastGroupConfigure.NodeSearchPanel;
import za.co.tellalix.mlm.app.panels.networkview.SupplyExhuastGroupConfigure.SetpointModeSetup;
import za.co.tellalix.mlm.app.panels.networkview.graph.NodeGraphCell;
import za.co.tellalix.mlm.app.panels.networkview.graph.NodeGroupGraphCell;
import za.co.tellalix.mlm.app.panels.networkview.graph.NodeGroupPort;
import za.co.tellalix.mlm.app.panels.networkview.graph.NodeInfo;
import za.co.tellalix.mlm.app.panels.networkview.graph.ZoneEdge;
import za.co.tellalix.mlm.app.services.Section;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventListener;
import za.co.tellalix.mlm.app.wizards.factoryTester.ConfigurationWrite;
import za.co.tellalix.mlm.app.wizards.factoryTester.NodeSubType;
import za.co.tellalix.mlm.app.wizards.factoryTester.NodeType;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharPanel;
import za.co.tellalix.tools.ProgressDialog;
import za.co.tellalix.tools.r;

public class NetworkPanel extends JPanel implements Network.NetworkUpdateEventListener, MasterController.MasterControllerUpdateEventListener, Channel.ChannelUpdateEventListener, WorkspaceUpdateEventListener
{
	private static LharLogger logger = new LharLogger(NetworkPanel.class);

	private HashMap<NetworkPanelWindowTitles, Component> panels = new HashMap<NetworkPanelWindowTitles, Component>();

	private Timer timerDelayedScrollToFit;
	private JScrollPane s;
	public JFrame parent;
	
	private NodeEditorPanel nodeEditorPanel;
	private JPanel panel;
	
	/**
	 * Deletes only ZoneEdge cells, and only in edit mode with ports visible. Edges attached to an
	 * offline-only group cell are kept. With nothing eligible, an empty array is still passed to
	 * remove.
	 */
	public void deleteSelectedEdges(JGraph m_x_NetworkGraph)
	{
		if (getWorkspace().isInEditMode) {
			GraphModel model = m_x_NetworkGraph.getModel();
			ArrayList<ZoneEdge> toDelete = new ArrayList<ZoneEdge> ();
			
			if ((!m_x_NetworkGraph.isSelectionEmpty()) && (m_x_NetworkGraph.isPortsVisible())) {
				Object []selectedCells = m_x_NetworkGraph.getSelectionCells();
				
				for (int i = 0; i < selectedCells.length; i++) {
					if (selectedCells[i] instanceof ZoneEdge) {
						ZoneEdge item = ((ZoneEdge)selectedCells[i]);
						if (!item.isAttachedToOfflineOnlyNggc()) {
							toDelete.add(item);
						}
					}
				}

			}
			
			// create self edges where needed on the ports of the edges that are to be removed.
			for (ZoneEdge zoneEdge : toDelete) {
				// The cast assumes both ends of every ZoneEdge are NodeGroupPort instances. The
				// whole toDelete list is passed so the helper can see which other edges on the
				// same port are also going.
				NodeGroupPort selfEdgeAssociated = (NodeGroupPort) zoneEdge.getSource();
				getEditingView().createSelfEdgeIfNeeded(model, selfEdgeAssociated, zoneEdge, toDelete);				
				selfEdgeAssociated = (NodeGroupPort) zoneEdge.getTarget();
				getEditingView().createSelfEdgeIfNeeded(model, selfEdgeAssociated, zoneEdge, toDelete);				
			}
			
			// Removal happens in one call, after every self edge has been added, so all selected
			// edges leave the model together.
			model.remove(toDelete.toArray());
		}
	}

	/**
	 * The argument is ignored; the active graph's current selection is scanned instead. Returns
	 * the first node or node-group cell in selection order, or null if there is none.
	 */
	public Object getSelectedCellToDisplay(Object[] selectedCells) {
		Object[] selectedCells2 = getActiveGraph().getSelectionCells();
		for (int i = 0; i < selectedCells2.length; i++) {
			Object item = selectedCells2[i];
			if ((item instanceof NodeGraphCell) 
					|| (item instanceof NodeGroupGraphCell)) 
			{
				return item; 
			}
		}
		return null;
	}

	/**
	 * For a group cell while link building, the editor stays hidden and the link-building flag is
	 * cleared, so that selection ends link building. A single node cell leaves the flag set.
	 */
	public void showSdoNodeEditorforSelected(Object item) {
		getTpSelectedIndex();

		if ((item instanceof NodeGraphCell)) {
			NodeGraphCell element = (NodeGraphCell)item;
			nodeEditorPanel.installAttributes(element);
			if (!getWorkspace().isBusyWithLinkBuilding) {
				getWorkspace().sextShowHideNodeEditor(true);
			}
			
		}
		if ((item instanceof NodeGroupGraphCell)) {
			NodeGroupGraphCell element = (NodeGroupGraphCell)item;
			nodeEditorPanel.installAttributes(element);
			if (getWorkspace().isBusyWithLinkBuilding) {
				getWorkspace().isBusyWithLinkBuilding = false;
			} else {
				getWorkspace().sextShowHideNodeEditor(true);
			}
		}
	}
	
	private static boolean isLinkAlsoSelected(Object[] selectedCells) {
		for (int i = 0; i < selectedCells.length; i++) {
			if (selectedCells[i] instanceof ZoneEdge) {
				return true;
			}
		}
		return false;
	}

	/**
	 * In edit mode, a selection that also holds a link hides the editor, so the link can be
	 * edited. Outside edit mode, links in the selection are ignored. Removing cells from the
	 * selection always clears and hides the editor.
	 */
	protected void graph_valueChanged(GraphSelectionEvent selectionEvent) {
		selectionEvent.getCell();
		if (selectionEvent.isAddedCell()) {
			Object[] selectedCells = selectionEvent.getCells();
			
			Object itemToDisplay = getSelectedCellToDisplay(selectedCells);
			boolean showOnlyEditTab = isLinkAlsoSelected(selectedCells);
			if ((itemToDisplay != null) && ((!getWorkspace().isInEditMode) || (!showOnlyEditTab)))  {
				showSdoNodeEditorforSelected(itemToDisplay);
				// Scroll-to-fit is started only when the editor is shown.
				timerDelayedScrollToFit.start();
			}
			else 
			{
				nodeEditorPanel.installAttributes();				
				getWorkspace().sextShowHideNodeEditor(false);
			}
		}			
		else 
		{
			nodeEditorPanel.installAttributes();				
			getWorkspace().sextShowHideNodeEditor(false);
		}
	}

	/**
	 * An empty list counts as one zone. Each group is compared with the previous one, so true
	 * means all share a single zone ID.
	 */
	private boolean isInSameZone(List<NodeGroupBase> selectedNodes) {
		Integer zoneId = null;
		for (NodeGroupBase nodeGroupBase : selectedNodes) {
			if ((zoneId != null) && (nodeGroupBase.getZoneId() != zoneId.intValue())) {
				return false;
			}
			zoneId = nodeGroupBase.getZoneId();
		}
		return true;
	}

	/**
	 * A null list, an empty list and groups from mixed zones each end with a warning and send
	 * nothing. dialogResult 0 is the accepted wizard. The setpoint mode, flow setpoint and flow
	 * offset go only to the onboard master of the group picked in the search page. The supply or
	 * exhaust type and min/max flow then go to every selected diffuser.
	 */
	private void configureSelectedDiffusersAsSupplyOrExhaust(boolean supply)
	{
		String errorTitle = Messages.getString("NetworkPanel.61");
		List<NodeGroupBase> selectedNodes = getSelectedDiffuserNodeGroups(Messages.getString("NetworkPanel.82"));
		if (selectedNodes != null) {
			if (selectedNodes.size() > 0) {
				if (isInSameZone(selectedNodes)) 
				{
					AutoWizardPanels autoWizard = new AutoWizardPanels(parent);
					NodeSearchPanel pane1 = new NodeSearchPanel(selectedNodes);				
					SetpointModeSetup pane3 = new SetpointModeSetup(pane1);
					FlowMinMaxSetup pane2 = new FlowMinMaxSetup(selectedNodes);

					String supplyExhaustString = supply ? Messages.getString("NetworkPanel.83") : Messages.getString("NetworkPanel.84");

					autoWizard.initialize(String.format(Messages.getString("NetworkPanel.86"), supplyExhaustString), new LharPanel[]{pane1, pane3, pane2});
				
					autoWizard.setVisible(true);
					if (autoWizard.dialogResult == 0) 
					{	
						r<Boolean> result = new r<Boolean>(false);
						HashMap<?, FlowMinMaxSetup.FlowInfo> neckSizeToFlow = pane2.getFlowSetup(result);
						
						ProgressDialog.show("gradaSet", parent, Messages.getString("NetworkPanel.88"), Messages.getString("NetworkPanel.90")); //$NON-NLS-1$
					
						DiffuserNodeGroup selectedNodeGroup = (DiffuserNodeGroup) pane1.getSelectedNodeGroupBase();
						DiffuserNode groupHostDiffuser = selectedNodeGroup.gextDiffuserNode();
						OnboardMasterNode groupOmcu = selectedNodeGroup.gextOnboardMasterNode();
						String setpointMode = pane3.getSelectedSetpointMode();
						
						// Setpoint Mode
						SdoRequest sdoRequest = new SdoRequest(groupOmcu.getSdoList().getSdoByIndex(53), true, true);
						sdoRequest.setFieldValueAtIndex(1, setpointMode);
						groupOmcu.requestSdoRequest(NetworkRequestType.Write, AddrType.Single, sdoRequest);

						// Flow Setpoint %VAL
						sdoRequest = new SdoRequest(groupOmcu.getSdoList().getSdoByIndex(52), true, true);
						sdoRequest.setFieldValueAtIndex(1, pane3.getFlowSetpointPercVal());
						groupOmcu.requestSdoRequest(NetworkRequestType.Write, AddrType.Single, sdoRequest);
						
						// Flow Offset %VAL
						sdoRequest = new SdoRequest(groupOmcu.getSdoList().getSdoByIndex(54), true, true);
						sdoRequest.setFieldValueAtIndex(1, pane3.getFlowOffsetPercVal());
						groupOmcu.requestSdoRequest(NetworkRequestType.Write, AddrType.Single, sdoRequest);
						
						for (NodeGroupBase nodeGroupBase : selectedNodes) {
							DiffuserNodeGroup diffuserNodeGroup = (DiffuserNodeGroup) nodeGroupBase;

							DiffuserNode diffuserNode = diffuserNodeGroup.gextDiffuserNode();
							OnboardMasterNode onboardMasterNode = diffuserNodeGroup.gextOnboardMasterNode();

							// Flow limits are looked up by each diffuser's neck size, so every
							// neck size in the selection needs an entry in the map from the flow
							// page.
							FlowMinMaxSetup.FlowInfo flowInfo = neckSizeToFlow.get(diffuserNode.getNeckSizeMM());
							
							ArrayList<NodeType> nodeTypes = ConfigurationWrite.loadNodeTypes(this);
							changeGradaDiffuserSupplyExhaustType(supply, diffuserNode, nodeTypes);

							// Switch the setpoint mode off on the onboard masters of the groups other than the selected one
							if ((!diffuserNode.getSerialNumber().equals(groupHostDiffuser.getSerialNumber())) && (onboardMasterNode != null)) 
							{
								sdoRequest = new SdoRequest(onboardMasterNode.getSdoList().getSdoByIndex(53), true, true);
								sdoRequest.setFieldValueAtIndex(1, "Off");
								onboardMasterNode.requestSdoRequest(NetworkRequestType.Write, AddrType.Single, sdoRequest);
							}

							// Min Max Flow is applied to all
							sdoRequest = new SdoRequest(diffuserNode.getSdoList().getSdoByIndex(42), true, true);
							// Subindex 1 takes the minimum flow and subindex 2 the maximum.
							sdoRequest.setFieldValueAtIndex(0x01, flowInfo.minFlow);
							sdoRequest.setFieldValueAtIndex(0x02, flowInfo.maxFlow);
							diffuserNode.requestSdoRequest(NetworkRequestType.Write, AddrType.Single, sdoRequest);
						}
					}
					if (autoWizard != null) { autoWizard.dispose(); }
				}
				else {
					JOptionPane.showMessageDialog(NetworkPanel.this, Messages.getString("NetworkPanel.99"), errorTitle, JOptionPane.WARNING_MESSAGE);
				}
			}
			else {
				JOptionPane.showMessageDialog(NetworkPanel.this, Messages.getString("NetworkPanel.222"), errorTitle, JOptionPane.WARNING_MESSAGE);
			}
		}
		else {
			JOptionPane.showMessageDialog(NetworkPanel.this, Messages.getString("NetworkPanel.94"), errorTitle, JOptionPane.WARNING_MESSAGE);
		}		
	}

	/**
	 * Nothing is sent unless the list holds the supply or exhaust node type named by the messages.
	 * Otherwise SDO 47 is written from the looked-up subtype configuration, then the point
	 * configuration, then SDOs 54 to 58, in that order.
	 */
	private void changeGradaDiffuserSupplyExhaustType(boolean supply, DiffuserNode diffuserNode, ArrayList<NodeType> nodeTypes) 
	{
		DiffuserNode diffuser = diffuserNode;
		if (ConfigurationWrite.getFromList(nodeTypes, supply ? Messages.getString("NetworkPanel.96") : Messages.getString("NetworkPanel.98")) != null) { //$NON-NLS-1$ //$NON-NLS-2$
			int typeNo = supply ? 9 : 10;
			String neckSize = diffuserNode.getNeckSize();
			
			r<Integer> index = new r<Integer>(0);
			r<NodeSubType> nodeSubType = new r<NodeSubType>(null);
			ConfigurationWrite.lookupNodeSubType(index, nodeSubType, nodeTypes, typeNo, neckSize);
			NodeType nodeType = nodeTypes.get(18);
			NodeSubType nodeSubType1 = nodeSubType.g();
			
			ConfigurationWrite.readFromConfigurationAndSendSdoRequest(diffuserNode, nodeSubType1, 47, 1, 2);
			
			// Point Configuration 
			{
				// change the Point Configuration here
				String value = supply ? "Supply" : "Exhaust";
				
			    SdoRequest sdoRequest = new SdoRequest(diffuser.getSdoList().getSdoByIndex(49), true, true);
				sdoRequest.setFieldValueAtIndex(1, value);
				diffuser.requestSdoRequest(NetworkRequestType.Write, AddrType.Single, sdoRequest);
			}

			ConfigurationWrite.readFromConfigurationAndSendSdoRequest(diffuserNode, nodeSubType1, 54, 1, 2);
			ConfigurationWrite.readFromConfigurationAndSendSdoRequest(diffuserNode, nodeSubType1, 55, 1, 2);
			ConfigurationWrite.readFromConfigurationAndSendSdoRequest(diffuserNode, nodeSubType1, 56, 1, 2);
			ConfigurationWrite.readFromConfigurationAndSendSdoRequest(diffuserNode, nodeSubType1, 57, 1, 2);
			ConfigurationWrite.readFromConfigurationAndSendSdoRequest(diffuserNode, nodeSubType1, 58, 1, 2);
		}
	}

	private boolean isAnDiffuserSelected() {
		UniqueNode uniqueNode = getSelectedNodeUniqueNode();
		if ((uniqueNode != null) && (uniqueNode.typeCode == 10)) {
			return true;
		}
		return false;
	}

	private boolean isAnWirelessWallstatSelected() {
		Node retval = getSelectedNode();
		if ((retval != null) && (retval.getTypeCode() == 7) && (retval.isWirelessDevice())) {
			return true;
		}
		return false;
	}

	private boolean isAnAccessPointSelected() {
		Node retval = getSelectedNode();
		if ((retval != null) && (retval.getNodeType() == za.co.tellalix.bacs.net.mlm.NodeType.NodeTypes.AccessPoint)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null unless exactly one node or group is selected and a live controller exists. A
	 * selected node the live controller doesn't hold is logged and returned as null.
	 */
	private Node getSelectedNode()
	{
		UniqueNode uniqueNode = getSelectedNodeUniqueNode();
		if ((uniqueNode != null) && (getCurrentLiveMasterController() != null)) {
			Node liveNode = getCurrentLiveMasterController().getNode(uniqueNode);
			if (liveNode == null) {
				logger.writeWarning("liveNodeNulltrue");
			}
			return liveNode;
		}
		return null;
	}
	
	/**
	 * False when there is no live group or the group already has a wired wallstat. Otherwise at
	 * least one wireless wallstat must exist on the diffuser's exact channel.
	 */
	private boolean canSelectedDiffuserBeGroupedWithWirelessWallstat() {
		UniqueNode uniqueNode = getSelectedNodeUniqueNode();
		boolean retval = false;
		if ((uniqueNode != null) && (uniqueNode.typeCode == 10) && (getCurrentLiveMasterController() != null)) {
			// The cast relies on type code 10 identifying a diffuser, as in isAnDiffuserSelected.
			DiffuserNodeGroup nodeGroup = (DiffuserNodeGroup) getCurrentLiveMasterController().getNodeGroup(uniqueNode);
			if (nodeGroup != null) {
				WallStatNode wallstatNode = (WallStatNode) nodeGroup.getNode(7);
				if (wallstatNode != null) {
					// a wired wallstat exists
					if (!wallstatNode.isWirelessDevice()) {
						return retval;
					}
				}
				
				int noOfWirelesWallstats = getCurrentLiveMasterController().getAllWirelessWallstats(nodeGroup.gextDiffuserNode().getExactChannelNumber()).size();
				if (noOfWirelesWallstats > 0) {
					retval = true;
				}
			}
		}
		return retval;
	}
	
	/**
	 * Only a selected wallstat present in the live controller and marked wireless returns true.
	 */
	private boolean canSelectedWallstatBeGroupedWithDiffuser() {
		UniqueNode uniqueNode = getSelectedNodeUniqueNode();
		boolean retval = false;
		if ((uniqueNode != null) && (uniqueNode.typeCode == 7) && (getCurrentLiveMasterController() != null)) {
			WallStatNode wallstatNode = (WallStatNode) getCurrentLiveMasterController().getNode(uniqueNode);
			if (wallstatNode == null) {
				return false;
			}
			if (wallstatNode.isWirelessDevice()) {
				return true;
			}
		}
		return retval;
	}
	
	/**
	 * Counts as grouped only if the group's wallstat has a product code starting with "BU", a
	 * non-zero host ID and a wireless DC serial number other than "00".
	 */
	private boolean isSelectedDiffuserBeGroupedWithWirelessWallstat() {
		UniqueNode uniqueNode = getSelectedNodeUniqueNode();
		if ((uniqueNode != null) && (uniqueNode.typeCode == 10) && (getCurrentLiveMasterController() != null)) {
			NodeGroupBase nodeGroup = getCurrentLiveMasterController().getDiffuserNodeGroup(uniqueNode.serial);
			if (nodeGroup != null) {
				WallStatNode wallstatNode = (WallStatNode) nodeGroup.getNode(7);
				if (wallstatNode == null) {
					return false;
				}
				if ((wallstatNode.getProductCode().startsWith("BU")) 
						&& (wallstatNode.getHostId() != 0) 
						&& (!wallstatNode.getWirelessDcSerialNumber().equals("00"))) 
				{
					return true;
				}
			}
		}
		return false;
	}
	
	private boolean isSelectedWirelessWallstatGroupedWithDiffuser() {
		UniqueNode uniqueNode = getSelectedNodeUniqueNode();
		if ((uniqueNode != null) && (uniqueNode.typeCode == 7) && (getCurrentLiveMasterController() != null)) 
		{
			WallStatNode wallstatNode = (WallStatNode) getCurrentLiveMasterController().getNode(uniqueNode);
			if (wallstatNode == null) {
				return false;
			}
			// The code treats a DC serial number of "00" as not grouped.
			if (!wallstatNode.getWirelessDcSerialNumber().equals("00")) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Needs exactly one selected cell. A group cell resolves to its host node and a NodeInfo cell
	 * to its node. Edges, ports and multiple selections give null.
	 */
	private UniqueNode getSelectedNodeUniqueNode() {
		Object[] selectedCells = getActiveGraph().getSelectionCells();

		if ((selectedCells.length == 1) && (selectedCells[0] instanceof DefaultGraphCell)) {
			DefaultGraphCell cell = (DefaultGraphCell) selectedCells[0];
			Object cellObject = cell.getUserObject();
			if (cellObject instanceof NodeGroupBase) {
				NodeGroupBase nodeGroup = (NodeGroupBase) cell.getUserObject();
				return nodeGroup.gextHostNode().generateUniqueNodeData();
			}
			else {
				if (cellObject instanceof NodeInfo) {
					NodeInfo nodeInfo = (NodeInfo) cellObject;
					return nodeInfo.getNode().generateUniqueNodeData();
				}
			}
		}
		return null;
	}
	
	/**
	 * Counts add onto whatever the holders already contain. Errors and warnings make the result
	 * true; info messages are only counted.
	 */
	private boolean getVerifyInfo(List<NetworkCompareMessage> list, r<Integer> errorCount,
			r<Integer> warningCount, r<Integer> infoCount) {
		boolean retval = false;
		for (NetworkCompareMessage message : list) {
			if (message.getType() == NetworkCompareMessage.Type.Error) {
				errorCount.s(errorCount.g() + 1);
				retval = true;
			}
			else if (message.getType() == NetworkCompareMessage.Type.Warning) {
				warningCount.s(warningCount.g() + 1);
				retval = true;
			}
			else if (message.getType() == NetworkCompareMessage.Type.Info) {
				infoCount.s(infoCount.g() + 1);
			}
		}
		return retval;
	}
	
	/**
	 * Returns the number of errors found. It returns 0 without verifying when the workspace is
	 * offline and not showing a snapshot, there is no live controller, or the controller isn't
	 * synched yet.
	 */
	private int verifySetup(boolean switchToVerifyTab)
	{
		int retval = 0;
		logger.writeInfo();
		Workspace workspace = getWorkspace();
		if (workspace != null) {
			if (workspace.ixsOnline() || 
					((workspace.project != null) && (workspace.project.isSnapShot()))) 
			{
				MasterController liveController = getCurrentLiveMasterController();
				
				if (liveController == null) {
					return retval;
				}
				
				if (liveController.state.synched) {
					List<NetworkCompareMessage> list = new ArrayList<NetworkCompareMessage>();
					liveController.verify(list);

					verifyTemperature(list);
					
					verifyHostsAndOfflineNodesAndTemps(list);
					
					// The offline-edge result is reported only after the firmware check, as one
					// extra error message.
					boolean invalidEdges = checkOfflineEdges(list);
						
					verifyOfflineHostNodes(list);
					
					verifyOfflineOnlyLinks(list);
					
					r<Boolean> eppromval = new r<Boolean>(false);
					r<Boolean> fwval = new r<Boolean>(false);
					r<Boolean> imageval = new r<Boolean>(false);
					
					boolean doUpdate = false;

					ConnectionUpgradeInfo connectionUpgradeInfo = getWorkspace().verifyFirmwareCallbacks(getCurrentLiveMasterController(), getWorkspace().isInFactoryTestMode());
					
					doUpdate = connectionUpgradeInfo.mcuInfo.upgradeMcu || connectionUpgradeInfo.hasNodesToUpdate();

					// Neither the firmware prompt nor the factory tester is started while the
					// firmware wizard is already running. Either way, verification continues.
					if ((!getWorkspace().busyWithFirmwareWizard)) 
					{
						if (doUpdate) 
						{
							// The controller is marked before the workspace is told, so the flag
							// is set by the time the update starts.
							liveController.firmwareUpdateRequired = true;
							getWorkspace().sextFirmwareUpdationToBeDone(connectionUpgradeInfo);
						}
						else if (getWorkspace().isInFactoryTestMode() || getWorkspace().isInLhaTestMode()) {
							getWorkspace().sextStartFactoryTester(false);
						}
					}

					// Report invalid offline edges
					if (invalidEdges) {
						String msg = Messages.getString("NetworkPanel.146");
						
						list.add(new NetworkCompareMessage(NodeAddressImpl.CreateDummyNodeAddressImpl(),
								NetworkCompareMessage.Type.Error,
								msg, "", ""));
					}
					
					
					checkUnassignedIds(liveController, list);

					r<Integer> errorCount = new r<Integer>(0);
					r<Integer> warningCount = new r<Integer>(0);
					r<Integer> infoCount = new r<Integer>(0);
					getVerifyInfo(list, errorCount, warningCount, infoCount);

					workspace.sextUpdateVerifyTabColorAndPopup(new int[] {errorCount.g(), warningCount.g(), infoCount.g()}, switchToVerifyTab);

					if (list.size() > 0) {
						for (NetworkCompareMessage msg : list) {
							// Every message gets the name of the open section, or the default name
							// when no section is open.
							String sectionName = Messages.getString("NetworkPanel.149"); //$NON-NLS-1$
							{
								Section curOpenSection = NetworkPanel.this.getCurOpenSection();
								if (curOpenSection != null) {
									sectionName = curOpenSection.getName();
								}
							}
							msg.setSectionName(sectionName);
						}
						workspace.sextUpdateVerifyPanel(list);
						retval = errorCount.g();
						String text = String.format(
								Messages.getString("NetworkPanel.15") + " '%s' " + Messages.getString("NetworkPanel.17") + ", '%s' "
										+ Messages.getString("NetworkPanel.19") + ", '%s' " + Messages.getString("NetworkPanel.21") + ". %s", errorCount.g(), warningCount.g(),
								infoCount.g(),
								liveController.getNodesCountString());
						workspace.sextWriteToOutputPanel(text);
					} else {
						workspace.sextUpdateVerifyPanel(null);
						workspace.auditLogger.log("VERIFY OK");
						workspace.sextWriteToOutputPanel(Messages.getString("NetworkPanel.23"));
					}
				}
			}
		}
		return retval;
	}
	
	public boolean allowUnmatching() {
		// Reads the physical graph, not the active one. Allowed only in edit mode for a single
		// selected group that is currently matched.
		Object[] selectedCells = getPhysicalGraph().getSelectionCells();

		if ((selectedCells.length == 1) && (selectedCells[0] instanceof NodeGroupGraphCell)) {
			NodeGroupGraphCell cell = (NodeGroupGraphCell) selectedCells[0];

			if (getWorkspace().isInEditMode && cell.getGroupObject().isMatched()) {
				return true;
			}
		}
		return false;
	}

}
