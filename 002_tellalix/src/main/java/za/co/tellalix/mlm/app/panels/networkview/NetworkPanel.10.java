package za.co.tellalix.mlm.app.panels.networkview;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import org.jgraph.JGraph;
import za.co.tellalix.bacs.net.mlm.Channel;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.mlm.NodeGroupBase;
import za.co.tellalix.bacs.net.mlm.ZonesInfo;
import za.co.tellalix.bacs.net.routing.RouteTable;
import za.co.tellalix.bacs.net.routing.RouteTableEntry;
import za.co.tellalix.mlm.app.MlmFrame;
import za.co.tellalix.mlm.app.panels.networkview.graph.FlatNetworkView;
import za.co.tellalix.mlm.app.panels.networkview.graph.LogicalNetworkView;
import za.co.tellalix.mlm.app.panels.networkview.graph.NetworkView;
import za.co.tellalix.mlm.app.panels.networkview.graph.NodeGraphCell;
import za.co.tellalix.mlm.app.panels.networkview.graph.NodeGroupGraphCell;
import za.co.tellalix.mlm.app.panels.networkview.graph.NodeInfo;
import za.co.tellalix.mlm.app.panels.networkview.graph.PhysicalNetworkView;
import za.co.tellalix.mlm.app.panels.networkview.graph.ZoneEdge;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventListener;
import za.co.tellalix.mlm.app.wizards.factoryTester.ResultsPanel;
import za.co.tellalix.tools.LharLogger;

/**
 * Panel showing the network as three graph views, one per Views constant, and listening for
 * network, master controller, channel and workspace updates.
 */
public class NetworkPanel extends JPanel implements
		Network.NetworkUpdateEventListener,
		MasterController.MasterControllerUpdateEventListener,
		Channel.ChannelUpdateEventListener, WorkspaceUpdateEventListener {

	ArrayList<Object> ramList = new ArrayList<>();

	public enum NetworkPanelWindowTitles {
		Physical, Network, Nodes,
	}

	// /////////////////////// Helper functions
	// ///////////////////////////////////////////////

	// Builds the route table from the channel links of the zone routes.
	private boolean buildRouteTableFromChannelLinks(RouteTable oldRouteTable, ZonesInfo zonesInfo,
			RouteTable rtFromNetwork) {
		RouteTableEntry addRow;

		try {
			int to_mast;
			int to_sp;
			int to_loop;
			int to_loop_sp;

			int se_t;
			int se_ts;
			int z;
			int se_m;
			int se_m_sp;

			byte nofToAdd = 0;

			// review all the routes for each zone and build a route table to be
			// saved
			// with the network info
			for (Iterator it = rtFromNetwork.iterator(); it.hasNext();) {
				RouteTableEntry rtw = (RouteTableEntry) it.next();

				// The zone number indexes zoneNodeGroups directly. A zone outside that array
				// throws, and the catch below turns that into a false result.
				z = rtw.to.zone;
				// NB at this point we have only one master per zone
				if (zonesInfo.zoneNodeGroups[z].masterNodeGroups.size() == 1 && zonesInfo.zoneNodeGroups[z].setpointNodeGroups.size() == 1) {
					to_mast = zonesInfo.zoneNodeGroups[z].masterNodeGroups.get(0).getChannel();
					se_m = zonesInfo.zoneNodeGroups[z].masterNodeGroups.get(0).getSenseType();
					to_loop = zonesInfo.getLoop(to_mast, z);

					to_sp = zonesInfo.zoneNodeGroups[z].setpointNodeGroups.get(0).getChannel();
					se_ts = zonesInfo.zoneNodeGroups[z].setpointNodeGroups.get(0).getSenseType();
					to_loop_sp = zonesInfo.getLoop(to_sp, z);

					int toChannel = rtw.to.channel;
					int toLoop = rtw.to.loop;

					// Three cases: the link starts at the master channel, ends at it, or touches
					// it at neither end. In the last case both ends get a row from the master. A
					// link whose other end is the setpoint channel adds no master row.
					if (rtw.from.channel == to_mast ) {
						if (!(rtw.to.channel  == to_sp)) {
							nofToAdd++;
							// Each row runs from the zone's master channel, loop and sense type to
							// one end of the link. A row that is already present only undoes its
							// nofToAdd increment.
							addRow = new RouteTableEntry(to_mast, 2,to_loop, se_m, toChannel, toLoop,rtw.to.zone);
							if (!oldRouteTable.isDuplicate(addRow)) {
								oldRouteTable.add(addRow);
							logger.writeInfo("1add rt row: from master ch " + to_mast +
										" to schto " + toChannel);
							} else {
								//has already been added in the reverse direction
								nofToAdd--;
							}
						}
					}
					else {if (rtw.to.channel == to_mast) {
						if (!(rtw.from.channel == to_sp)) {
							nofToAdd++;
							addRow = new RouteTableEntry(to_mast, 2,to_loop, se_m, rtw.from.channel, rtw.from.loop,rtw.to.zone);
							if (!oldRouteTable.isDuplicate(addRow)) {
								oldRouteTable.add(addRow);
								logger.writeInfo("2add rt row: from master ch " + to_mast +
										" to from.ch " + rtw.from.channel);

							} else {
								//has already been added in the reverse direction
								nofToAdd--;
							}
						}
					}
					else {
						if ((rtw.from.channel != to_mast) && (rtw.to.channel != to_mast)) {
							//from
							nofToAdd++;
							addRow = new RouteTableEntry(to_mast, 2,to_loop, se_m, toChannel, toLoop,rtw.to.zone);
							if (!oldRouteTable.isDuplicate(addRow)) {
								oldRouteTable.add(addRow);
								logger.writeInfo("3add rt row: from master ch " + to_mast +
										" to schto " + toChannel);
							} else {
								//has already been added in the reverse direction
								nofToAdd--;
							}
							//to
							nofToAdd++;
							addRow = new RouteTableEntry(to_mast, 2,to_loop, se_m, rtw.from.channel, rtw.from.loop,rtw.to.zone);
							if (!oldRouteTable.isDuplicate(addRow)) {
								oldRouteTable.add(addRow);
								logger.writeInfo("4add rt row: from master ch " + to_mast + " to from.ch " + rtw.from.channel);
							} else {
								//has already been added in the reverse direction
								nofToAdd--;
							}
						} else {
							System.out.println("same channels, nothing to route...");
						}
					}}

					// This equals "channels differ or sense types differ". Setpoint rows are
					// skipped only when the setpoint shares both the master's channel and sense
					// type, because the master rows above already cover that route.
					if (((se_m != se_ts) && (to_mast == to_sp)) || !(to_mast == to_sp)) {
						logger.writeInfo("master/sp same channel");

						// Same three cases as for the master, but rows start from the setpoint
						// channel with its own loop and sense type.
						if (rtw.from.channel == to_sp) {

							if (!(rtw.to.channel == to_sp)) {
								nofToAdd++;
								addRow = new RouteTableEntry(to_sp, 2,to_loop_sp, se_ts, toChannel, toLoop,rtw.to.zone);
								if (!oldRouteTable.isDuplicate(addRow)) {
									oldRouteTable.add(addRow);
									System.out.println("5add rt row: from spch " + to_sp +
											" to schto " + toChannel);
								} else {
									//has already been added in the reverse direction
									nofToAdd--;
								}
							} else {
								// same channels, nothing to route
							}

						} else {
							if (rtw.to.channel == to_sp) {
								if (!(rtw.from.channel == to_sp)) {
									nofToAdd++;
									addRow = new RouteTableEntry(to_sp, 2,to_loop_sp, se_ts, rtw.from.channel, rtw.from.loop,rtw.to.zone);
									if (!oldRouteTable.isDuplicate(addRow)) {
										oldRouteTable.add(addRow);
										logger.writeInfo("6add rt row: from tcch " + to_sp +
												" to from.ch " + rtw.from.channel);
									} else {
										//has already been added in the reverse direction
										nofToAdd--;
									}
								} else {
									// same channels, nothing to route
								}
							} else {
								if ((rtw.from.channel != to_sp) && (rtw.to.channel != to_sp)) {
									// from
									nofToAdd++;
									addRow = new RouteTableEntry(to_sp, 2,to_loop_sp, se_ts, toChannel, toLoop,rtw.to.zone);
									if (!oldRouteTable.isDuplicate(addRow)) {
										oldRouteTable.add(addRow);
										logger.writeInfo("7add rt row: from spch " + to_sp +
												" to schto " + toChannel);
									} else {
										//has already been added in the reverse direction
										nofToAdd--;
									}
									// to
									nofToAdd++;
									addRow = new RouteTableEntry(to_sp, 2,to_loop_sp, se_ts, rtw.from.channel, rtw.from.loop,rtw.to.zone);
									if (!oldRouteTable.isDuplicate(addRow)) {
										oldRouteTable.add(addRow);
										logger.writeInfo("8add rt row: from tcch " + to_sp  +
										" to from.ch " + rtw.from.channel);
									} else {
										//has already been added in the reverse direction
										nofToAdd--;
									}
								} else {
									// same channels, nothing to route
									logger.writeInfo("same channels, nothing to route...");
								}
							}
						}
					} else {
						// same channels, nothing to route
					}
				} else {

					// Each rule that fails gets its own warning and dialog. A zone with no master
					// and two setpoint groups, for example, shows two dialogs.
					String firstMessage;
					String secondMessage;
					if (zonesInfo.zoneNodeGroups[z].masterNodeGroups.size() == 0) {
						firstMessage = String.format(Messages.getString("NetworkPanel.315") + " %d.", z);
						secondMessage = firstMessage + "\r\n" + Messages.getString("NetworkPanel.318");
						logger.writeWarning(secondMessage);
						JOptionPane.showMessageDialog(parent, secondMessage,Messages.getString("NetworkPanel.2"),JOptionPane.ERROR_MESSAGE);

					}
					if (zonesInfo.zoneNodeGroups[z].masterNodeGroups.size() > 1) {
						firstMessage = String.format(Messages.getString("NetworkPanel.320") + " (%d)" + Messages.getString("NetworkPanel.322") + "%d.",zonesInfo.zoneNodeGroups[z].masterNodeGroups.size(), z);
						secondMessage = firstMessage + "\r\n" +  Messages.getString("NetworkPanel.325");
						logger.writeWarning(secondMessage);
						JOptionPane.showMessageDialog(parent, secondMessage,Messages.getString("NetworkPanel.7"),JOptionPane.ERROR_MESSAGE);
					}
					if (zonesInfo.zoneNodeGroups[z].setpointNodeGroups.size() == 0) {
						firstMessage = String.format(Messages.getString("NetworkPanel.327") + " %d.", z);
						secondMessage = firstMessage + "\r\n" +Messages.getString("NetworkPanel.330");
						logger.writeWarning(secondMessage);
						JOptionPane.showMessageDialog(parent, secondMessage,Messages.getString("NetworkPanel.331"),JOptionPane.ERROR_MESSAGE);
					}
					if (zonesInfo.zoneNodeGroups[z].setpointNodeGroups.size() > 1) {
						firstMessage = String.format(Messages.getString("NetworkPanel.332") + "(%d)"+Messages.getString("NetworkPanel.334") + " %d.",zonesInfo.zoneNodeGroups[z].setpointNodeGroups.size(), z);
						secondMessage = firstMessage + "\r\n" +Messages.getString("NetworkPanel.337");
						logger.writeWarning(secondMessage);
						JOptionPane.showMessageDialog(parent, secondMessage,Messages.getString("NetworkPanel.338"),JOptionPane.ERROR_MESSAGE);

					}
					// Rows added for earlier zones stay in oldRouteTable after this early return.
					return false;

				}

			}

			logger.writeInfo(oldRouteTable.toString());


		} catch (Exception err) {
			// Any exception is logged and reported only as a false result. oldRouteTable keeps
			// whatever rows were added before it.
			logger.writeWarning(err);
			return false; // flag that an error occurred
		}

		return true;

	}

	/**
	 * Adds a loop change request for the node to the SDO request map, keyed by
	 * channel, serial number and type code.
	 * 
	 * @param zonesInfo
	 * @param sdoRequpdnodeNumstorejoopc
	 * @param walker
	 * @param node
	 */
	private void addSdoRequestLoopChangeMsg(ZonesInfo zonesInfo,
			HashMap<Integer, HashMap<String, HashMap<Integer, Integer>>> sdoRequpdnodeNumstorejoopc,
			ZoneEdge walker,Node node) {

		// Fills the nested map channel -> serial number -> type code -> loop. A null node, a
		// channel of -1, or a loop outside 0..15 leaves the map unchanged.
		if (node != null) {
			final int activationGroupForSpMast = 5;
			final int functionCode = 3;
			final int mastActivationTypeCode = 5;
			final int lowestLoopOfCommissioningSubCover = 0;
			final int highestLoopOfCommissioningSubCover = 15;
			int chInto = node.getChannelNumber();
			int loop = -1;
			int typeCode = mastActivationTypeCode;
			int addr = chInto;
			int[] value = new int[3];
			value[0] = functionCode;
			value[1] = activationGroupForSpMast;
			if (chInto != -1) {
				int zoneTo = walker.getZoneNumber();
				loop = zonesInfo.findLoopForZoneOnChannel(chInto, zoneTo);
				logger.writeInfo(node.getSerialNumber() + ": zone="+ zoneTo + ", loop="
						+ loop);
			}

			// Only loops 0 to 15 inclusive are recorded. A channel of -1 keeps the loop at -1 and
			// so is excluded.
			if ((loop >= lowestLoopOfCommissioningSubCover) && (loop <= highestLoopOfCommissioningSubCover)) {

				value[2] = loop;
				try {
					String unitSerialNo = node.getSerialNumber();

					if (unitSerialNo != "") {
						// Inner maps are created on first use. A repeat for the same channel,
						// serial and type code overwrites the earlier loop, so the last call wins.
						if (!sdoRequpdnodeNumstorejoopc.containsKey(addr)) {

							HashMap<String, HashMap<Integer, Integer>> devicesMap = new HashMap<String, HashMap<Integer, Integer>>();
							HashMap<Integer, Integer> commandMap = new HashMap<Integer, Integer>();
							commandMap.put(node.getTypeCode(), loop);
							devicesMap.put(unitSerialNo, commandMap);
							sdoRequpdnodeNumstorejoopc.put(addr, devicesMap);

						} else { // update
							HashMap<String, HashMap<Integer, Integer>> devicesMap = null;
							devicesMap = sdoRequpdnodeNumstorejoopc.get(addr);
							if (!devicesMap.containsKey(unitSerialNo)) {
								HashMap<Integer, Integer> commandMap = new HashMap<Integer, Integer>();
								commandMap.put(node.getTypeCode(), loop);
								devicesMap.put(unitSerialNo, commandMap);
							} else { // update
								HashMap<Integer, Integer> commandMap = devicesMap
										.get(unitSerialNo);
								commandMap.put(node.getTypeCode(), loop);
							}

						}
					}

				} catch (Exception err) {
					// Failures are printed and swallowed, so the map may be left partly updated.
					err.printStackTrace();
				}
			}
		}
	}

	// Assign the detected channel, loop and zone to the node.
	private void assignChannelsLoopAndZoneAndAddToRt(int[][] zoneMap,
			RouteTable rtFromNetwork, int zone, NodeGroupGraphCell walker,
			NodeGroupGraphCell nextWalker) {
		int z = 3;

		NodeGraphCell walkersNode = walker.getHostGraphCell();
		NodeGraphCell nextWalkersNode = nextWalker.getHostGraphCell();

		NodeGroupBase walkersNodeGroup = walker.getGroupObject();
		NodeGroupBase nextWalkersNodeGroup = nextWalker.getGroupObject();

		NodeInfo walkersInfo = (NodeInfo) walkersNode.getUserObject();
		NodeInfo nextWalkersInfo = (NodeInfo) nextWalkersNode.getUserObject();

		Node walkersN = walkersInfo.getNode();
		Node nextWalkersN = nextWalkersInfo.getNode();

		// Only links where both groups are live are mapped. Links with a dead end leave zoneMap
		// and the route table as they were.
		if (walkersNodeGroup.live && nextWalkersNodeGroup.live) {

			int waChannel = walkersN.getChannelNumber();
			int waLoop = walkersN.getLoopNo();

			// The channel and loop index zoneMap directly and must lie inside its bounds.
			zoneMap[waChannel][waLoop] = zone;

			int nextwaChannel = nextWalkersN.getChannelNumber();
			int nextwaLoop = nextWalkersN.getLoopNo();

			zoneMap[nextwaChannel][nextwaLoop] = zone;

			// handle nodegroup detections and populate route table
			if ((waChannel != nextwaChannel) & (zone != 0x0)) {
				rtFromNetwork.add(new RouteTableEntry(waChannel,
						walkersN.getLoopNo(), nextwaChannel,
						nextWalkersN.getLoopNo(), zone));
			}
		}

	}

	// /////////////////////// getters and setters ///////////////////////////
	public PhysicalNetworkView getPhysicalNetworkView() {
		// These getters depend on networkViews and graphs being filled in Views ordinal order.
		return (PhysicalNetworkView) networkViews[Views.PHYSICAL_VIEW.ordinal()];
	}

	public LogicalNetworkView getLogicalNetworkView() {
		return (LogicalNetworkView) networkViews[Views.LOGICAL_VIEW.ordinal()];
	}

	public FlatNetworkView getFlatNetworkView() {
		return (FlatNetworkView) networkViews[Views.NETWORK_VIEW.ordinal()];
	}

	public NetworkView getSelectedView() {
		// The selected tab index is used as the view index, so the tabs must follow Views order.
		int selectedTab = getTpSelectedIndex();
		return networkViews[selectedTab];
	}

	private JGraph getPhysicalGraph() {

		return graphs[Views.PHYSICAL_VIEW.ordinal()];
	}

	private JGraph getLogicalGraph() {

		return graphs[Views.LOGICAL_VIEW.ordinal()];
	}

	private JGraph getFlatGraph() {

		return graphs[Views.NETWORK_VIEW.ordinal()];
	}

	// /////////////////////// Listeners ///////////////////////////////

	private void cancel() {
		if (JOptionPane
				.showConfirmDialog(
						null,
						String.format(Messages.getString("NetworkPanel.342") + "?\r\n"+ Messages.getString("NetworkPanel.344") + ""), Messages.getString("NetworkPanel.345"),
						JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
			// Choosing yes discards the pending save: retries reset, the save checker stops, and
			// both views redraw with edit mode off.
			retrySaveCount = 0;
			timerSaveChecker.stop();
			saveWasClicked = false;

			getWorkspace().isInEditMode = false;

			getPhysicalNetworkView().redraw(NetworkView.Draw.ManualMerge,
					getCurOpenSection(), getWorkspace().isInEditMode, false,
					false,
					false);
			// The logical view may not exist, so it is redrawn only when present.
			if (getLogicalNetworkView() != null) {
				getLogicalNetworkView().redraw(NetworkView.Draw.ManualMerge,
						getCurOpenSection(), getWorkspace().isInEditMode, false,
						false,
						false);
			}
			populateNetworkPanelOnChange();

		} else {
			// Choosing no keeps edit mode and returns focus to the Network window.
			getWorkspace().sextChangeFocusedWindow(
					MlmFrame.WindowTitles.Network);
		}

	}

	private Workspace getWorkspace() {
		return Workspace.workspace;
	}

	protected void thisFocusLost(FocusEvent evt) {
		// disable all mouse wheel listeners
		removeMouseWheelListeners();
	}

	public void saveviewjpg(String filename, int view) {
		OutputStream out = null;
		try {
			// The view is selected and zoomed before capture, because the image is taken from that
			// graph. The view number indexes both the tabs and graphs.
			setSelectedIndex(view);
			zoomInAtSelectedIndex();

			BufferedImage image = null;
			Color clr = graphs[view].getBackground();
			// JGraph renders the graph with its own background and a 50-pixel inset. A null image,
			// as for an empty graph, writes no file.
			image = graphs[view].getImage(clr, 50);
			if (image != null) {
				out = new FileOutputStream(filename);
				try {

					ImageIO.write(image, "jpg", out);
					out.flush();
					out.close();
				} catch (IOException e) {
					logger.writeSevere(e);
				}
			}
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	protected void thisMouseExited(MouseEvent evt) {
		evt.consume();

	} // end thisMouseExited

	protected void splitPaneMouseExited(MouseEvent evt) {

	}

	void moveMouse(MouseEvent evt) {
		parent.getLocation().move(getWidth(), getHeight());

	}

	/**
	 * Destination is in virtual-desktop coordinates. It is converted to coordinates relative to
	 * the screen that contains it, because the Robot is bound to that screen. A point on no screen
	 * moves nothing.
	 */
	public void moveMouse(Point destination) {
		try {
			for (GraphicsDevice screen : GraphicsEnvironment
					.getLocalGraphicsEnvironment().getScreenDevices()) {
				GraphicsConfiguration[] configurations = screen
						.getConfigurations();
				for (GraphicsConfiguration configuration : configurations) {
					Rectangle bounds = configuration.getBounds();
					if (bounds.contains(destination)) {
						Point p = bounds.getLocation();
						// position relative to the screen the point lies on
						Point target = new Point(destination.x - p.x,
								destination.y - p.y);
						new Robot(screen).mouseMove(target.x, target.y);

						// Stops at the first configuration containing the point, so the mouse
						// moves at most once.
						return;
					}
				}
			}
		} catch (AWTException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void channelUpdateEventStatusMessageUpdate(Channel sender,
			String message) {
	}

	protected void btnVerifyActionPerformed(ActionEvent evt) {
		verifySetup(true);
	}

	private void useRam() {

		for (int i = 0; i < 200; i++) {
			for (int j = 0; j < 1000000; j++) {
				// fill the heap
				ramList.add('a');

			}
		}
	}

	private void setLookAndFeelColor(boolean inEditMode) {
		// Colours change only when the border is a TitledBorder. Edit mode uses a yellow 4-pixel
		// line, and normal mode uses a 3-pixel line in the look-and-feel's "nimbusBase" colour.
		if (getBorder() instanceof TitledBorder) {
			if (inEditMode) {
				TitledBorder setBorder = (TitledBorder) getBorder();
				Color yellow = Color.yellow;
				setBorder.setTitleColor(yellow);
				setBorder.setTitle(Messages.getString("NetworkPanel.347"));
				setBorder.setBorder(new LineBorder(yellow, 4, false));
			} else {
				TitledBorder setBorder = (TitledBorder) getBorder();
				setBorder.setTitleColor(Color.black);
				setBorder.setTitle("Section");
				setBorder.setBorder(new LineBorder(UIManager
						.getColor("nimbusBase"), 3, false));

			}
		}
		// Revalidates and repaints so the new title and border show at once.
		validate();
		repaint();

	}

	protected void btnDddActionPerformed(ActionEvent evt) {
		int x = 0;
		int y = 6;
		try {
			int z = y / x;

		} catch (Exception e) {
			logger.writeSevere("kdkdkd");
			e.printStackTrace();
		}

	}

	/**
	 * Returns the constant's name. The default branch, and so the empty string, is reached only if
	 * a constant is added without its own case.
	 */
	private String getWindowNameFromEnum(NetworkPanelWindowTitles window) {
		String windowName = "";
		switch (window) {
		case Physical:
			windowName = window.name();
			break;
		case Network:
			windowName = window.name();
			break;
		case Nodes:
			windowName = window.name();
			break;
		default:
			break;
		}
		return windowName;
	}

	private Component getPanel(NetworkPanelWindowTitles nPWT) {
		Component panel = null;

		panel = panels.get(nPWT);
		return panel;

	}

	private void removeScrollPanes() {

		// Removes the three components registered in panels from panel. They stay in the map for
		// later reuse.
		panel.remove(panels.get(NetworkPanelWindowTitles.Physical));
		panel.remove(panels.get(NetworkPanelWindowTitles.Network));
		panel.remove(panels.get(NetworkPanelWindowTitles.Nodes));
	}

	public void tbtnActionPerformed(ActionEvent evt) {

	}

	private void selectNodeAndSwitchView(int selectedTab,
			String searchStr,
			int foundTab) {

		// Switches the tab before zooming so the zoom acts on the visible view.
		setSelectedIndex(selectedTab);
		networkViews[selectedTab].zoomNode(searchStr, foundTab);

	}

	protected void btnReprintActionPerformed(ActionEvent evt) {

		// Reprints only when tester results exist.
		if (Workspace.rickardTesterPassedDiffusers != null) {
			JFrame parent = this.parent;
			ResultsPanel.printSuccessfulDiffusers(parent,
					Workspace.rickardTesterPassedDiffusers);
		}
	}

	public enum Mode {
		DEFAULT, EDIT, SAVED, NOT_CONNECTABLE
	}

	/**
	 * The ordinal order is the array index for networkViews and graphs. Reordering these constants
	 * changes which view each getter returns.
	 */
	public enum Views {
		PHYSICAL_VIEW, LOGICAL_VIEW, NETWORK_VIEW
	}

	private HashMap<NetworkPanelWindowTitles, Component> panels = new HashMap<>();
	private static LharLogger logger = new LharLogger(NetworkPanel.class);

	private Timer timerSaveChecker;

	private NetworkView[] networkViews;
	private JGraph[] graphs;

	private JScrollPane s;

	public JFrame parent;
	/**
	 * Set while a save is pending. Cancel clears it together with retrySaveCount and the save
	 * checker timer.
	 */
	private boolean saveWasClicked;
	private int retrySaveCount;
	private JPanel panel;
}
