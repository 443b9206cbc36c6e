/*
 * Swing panel that shows the Sdo tree of a selected network node or node group above an Sdo editor
 * pane, with Read, Write and comfort-temperature buttons below. The installAttributes overloads
 * load a tree root, then setupSdoPanel reacts to the tree selection by loading the chosen Sdo into
 * sdoEditorPanel and enabling buttons from access rights, online state and the Sdo's flags. Read
 * and Write build an SdoRequest from the editor's controls, send it through the owning Node or
 * Workspace.sextWriteToNodes, and start the progress bar. sdoEditorPanel calls back through
 * sdoEditorUpdateEvent, which re-runs setupSdoPanel. Both the selection code and the renderer
 * expect each Sdo to sit two levels below the tree node holding its Node.
 */
package za.co.tellalix.mlm.app.panels.networkview;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Enumeration;

import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import za.co.tellalix.bacs.net.data.Sdo;
import za.co.tellalix.bacs.net.data.SdoRequest;
import za.co.tellalix.bacs.net.enums.NetworkRequestType;
import za.co.tellalix.bacs.net.message.AddrType;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.mlm.app.panels.networkview.graph.Messages;
import za.co.tellalix.mlm.app.panels.networkview.graph.NodeGraphCell;
import za.co.tellalix.mlm.app.panels.networkview.graph.NodeGroupGraphCell;
import za.co.tellalix.mlm.app.panels.networkview.graph.NodeInfo;
import za.co.tellalix.mlm.app.panels.networkview.graph.SdoEditor;
import za.co.tellalix.mlm.app.services.Section;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventNodeWriteChange;
import za.co.tellalix.tools.LharGui;
import za.co.tellalix.tools.LharLogger;

/**
 * Registered on sdoEditorPanel in the constructor, so the editor can report updates and ask for a
 * write through the two callback methods at the end of this class.
 */
public class NodeEditorPanel extends JPanel implements SdoEditorPanel.SdoEditorUpdateEventListener  {
	
	public JButton btnRead;
	
	private SdoEditorPanel sdoEditorPanel;
	private JSplitPane splitPane;
	/**
	 * Only set by the one-argument constructor; when present, write() cancels any cell edit in
	 * progress before building the request.
	 */
	private CellEditor cellEditor;
	private JButton btnWrite;
	private JButton btnConfigureComfortTempSettings;
	private JRadioButton rbSdoUpdated;

	private JPanel panel;
	private JTree tree;
	private JScrollPane scrollPane;
	private DefaultTreeModel treeModel;
	/**
	 * Node that owns the Sdo being edited. setupSdoPanel resets it from the selection path, and
	 * the group and empty overloads set it to null, so btnRead_actionPerformed does nothing until
	 * an Sdo is selected.
	 */
	private Node selectedNode = null;
	/**
	 * Root handed to LharGui.ExpandNode; it is not changed when a graph cell has no NodeInfo or
	 * the NodeInfo argument is null.
	 */
	private DefaultMutableTreeNode root;
	private static LharLogger logger = new LharLogger(NodeEditorPanel.class);	
	private JProgressBar progressBar;
	/**
	 * Started only by the write-to-all branch of write(); it fires once after 5000 ms, stops
	 * itself and clears the bar.
	 */
	private Timer timerStopProgress = null;  // stops the progress indicator after a timeout
	public NodeEditorPanel() {
		super();
		setBorder(new TitledBorder(null, Messages.getString("NodeEditorPanel.this.borderTitle"), TitledBorder.LEADING, TitledBorder.TOP, null, null)); //$NON-NLS-1$
		setLayout(new BorderLayout());
		treeModel = new DefaultTreeModel(new DefaultMutableTreeNode());


		panel = new JPanel();

		FlowLayout flowLayout = new FlowLayout();
		panel.setLayout(flowLayout);
		flowLayout.setVgap(0);
		flowLayout.setHgap(0);
		add(panel, BorderLayout.SOUTH);

		btnWrite = new JButton();
		btnWrite.setBorder(new EmptyBorder(5, 5, 5, 5));
		btnWrite.setToolTipText(Messages.getString("NodeEditorPanel.btnWrite.toolTipText")); //$NON-NLS-1$
		panel.add(btnWrite);

		btnConfigureComfortTempSettings = new JButton();
		btnConfigureComfortTempSettings.setText(Messages.getString("NodeEditorPanel.btnConfigureComfortTempSettings.text")); //$NON-NLS-1$
		btnConfigureComfortTempSettings.setToolTipText(Messages.getString("NodeEditorPanel.btnConfigureComfortTempSettings.toolTipText")); //$NON-NLS-1$
		btnConfigureComfortTempSettings.setEnabled(Workspace.workspace.accessControl.isUserActionAllowed(3));
		// The comfort-temperature button shows only when a project is loaded and its properties
		// enable the feature; setupSdoPanel repeats this check on every refresh.
		boolean visible = false;
		if (getWorkspace().project != null) {
			visible = getWorkspace().project.properties.ixsComfortTemperatureEnable();
		}
		btnConfigureComfortTempSettings.setVisible(visible);

		btnConfigureComfortTempSettings.setBorder(new EmptyBorder(5, 5, 5, 5));
		btnConfigureComfortTempSettings.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				try {
					getWorkspace().sextDoPrimaryControlLoopSetAndOrComfortTempOptions(getWorkspace(), false, true);
				} catch (Exception e) {
					e.printStackTrace();
				};
			}
		});
		
		btnWrite.setEnabled(Workspace.workspace.accessControl.isUserActionAllowed(3));

		btnWrite.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					btnWrite_actionPerformed(e);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		btnWrite.setText(Messages.getString("NodeEditorPanel.btnWrite.text")); //$NON-NLS-1$
		// Starts disabled whatever the access check above returned; setupSdoPanel enables it once
		// a writable Sdo is selected.
		btnWrite.setEnabled(false);

		// Hidden, disabled flag: sdoEditorUpdateEvent sets it, and each read or write clears it
		// before sending.
		rbSdoUpdated = new JRadioButton();
		rbSdoUpdated.setVisible(false);
		rbSdoUpdated.setEnabled(false);
		panel.add(rbSdoUpdated);
	
		btnRead = new JButton();
		btnRead.setToolTipText(Messages.getString("NodeEditorPanel.btnRead.toolTipText")); //$NON-NLS-1$
		btnRead.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnRead_actionPerformed(e);
			}
		});
		
		progressBar = new JProgressBar();
		progressBar.setPreferredSize(new Dimension(30, 14));
		panel.add(progressBar);

		btnRead.setText(Messages.getString("NodeEditorPanel.btnRead.text")); //$NON-NLS-1$
		btnRead.setEnabled(false);
		btnRead.setBorder(new EmptyBorder(5, 5, 5, 5));
		panel.add(btnRead);
		panel.add(btnConfigureComfortTempSettings);
		
		// Tree on top, Sdo editor below; a resize weight of .7 gives the tree 70% of any extra
		// height.
		splitPane = new JSplitPane();
		splitPane.setMinimumSize(new Dimension(100, 28));
		splitPane.setPreferredSize(new Dimension(100, 28));
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPane.setResizeWeight(.7);
		splitPane.setDividerSize(5);
		add(splitPane);

		scrollPane = new JScrollPane();
		splitPane.setLeftComponent(scrollPane);
		scrollPane.setPreferredSize(new Dimension(200,200));

		tree = new JTree(treeModel);
		tree.setCellRenderer(new MyCellRenderer());
		tree.setVisibleRowCount(40);
		tree.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				tree_focusLost(e);
			}
			@Override
			public void focusGained(FocusEvent e) {
				tree_focusGained(e);
			}
		});
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				tree_valueChanged(e);
			}
		});
		
		tree.setCellEditor(new SdoEditor(this));

		scrollPane.setViewportView(tree);
		
		sdoEditorPanel = new SdoEditorPanel(this);
		// init() must run after the controls exist, because it creates the timer that write()
		// starts.
		sdoEditorPanel.addSdoEditorUpdateEventListener(this);
		splitPane.setRightComponent(sdoEditorPanel);
		init();	
	}
	
	/**
	 * Same layout as the no-argument constructor, plus a cell editor that write() cancels before
	 * sending.
	 */
	public NodeEditorPanel(CellEditor cellEditor) {
		this();
		this.cellEditor = cellEditor;
	}

	public void init() {
		timerStopProgress = new Timer(5000, new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				timerStopProgress.stop();
				updateProgressBar(false);
			}
		});

	}
	
	/**
	 * for cells whose user object is a NodeInfo
	 * @param graphCell
	 */
	public void installAttributes(NodeGraphCell graphCell) {
		// Drops any write-to-all choice so that it does not carry over to the newly shown node.
		deselectWriteToAll();
		if (graphCell.getUserObject() instanceof NodeInfo) {
			NodeInfo ni = (NodeInfo) graphCell.getUserObject();
			this.selectedNode = ni.getNode();
			root = ni.getSdoTree();
			treeModel.setRoot(ni.getSdoTree());
		}
		
		tree.setRootVisible(true);
		setupSdoPanel();
		expandAndSelectTreeNode();
		setEnabled(getWorkspace().ixsOnline());
	}
	
	/**
	 * installs the Sdo tree of the given node info
	 * @param nodeInfo
	 */
	public void installAttributes(NodeInfo nodeInfo) {
		deselectWriteToAll();
		if (nodeInfo != null) {
			this.selectedNode = nodeInfo.getNode();
			root = nodeInfo.getSdoTree();
			treeModel.setRoot(nodeInfo.getSdoTree());
		}
		tree.setRootVisible(true);
		setupSdoPanel();
		expandAndSelectTreeNode();
		setEnabled(getWorkspace().ixsOnline());
	}

	/**
	 * for no selection
	 */
	public void installAttributes() {
		deselectWriteToAll();
		selectedNode = null;
		// An empty model leaves no Sdo selected, so setupSdoPanel clears the editor and disables
		// Read and Write.
		treeModel.setRoot(null);
		setupSdoPanel();
		setEnabled(getWorkspace().ixsOnline());
	}
	
	/**
	 * for groups
	 */

	public void installAttributes(NodeGroupGraphCell groupCell) {
		deselectWriteToAll();
		selectedNode = null;
		String groupName = groupCell.toString();
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(groupName);
		this.root = root;
		Enumeration nodes = groupCell.children();
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) nodes.nextElement();
			if (child.getUserObject() instanceof NodeInfo) {
				NodeInfo ni = (NodeInfo) child.getUserObject();
				root.add(ni.getSdoTree());
				ni.getNode();
			}
		}
		tree.setRootVisible(false);
		treeModel.setRoot(root);
		expandAndSelectTreeNode();
		btnRead.setEnabled(getWorkspace().ixsOnline());
	}
	
	private Workspace getWorkspace() {
		return Workspace.workspace;
	}

	/**
	 * Passes the Sdo name and node-class text last stored by tree_valueChanged to
	 * LharGui.ExpandNode, so the matching entry can be opened in whichever tree was just
	 * installed.
	 */
	public void expandAndSelectTreeNode() {
		final String nodename = Workspace.workspace.lastSelectedNodeEditorTreeNodeName;
		final String parentNodename = Workspace.workspace.textThatParentNodeNameMustContain;
		LharGui.ExpandNode(tree, root, parentNodename, nodename);
	}

	/**
	 * Stores in Workspace the selected Sdo's text and its owner's simple class name with a
	 * Messages string removed. This happens only when the selection's grandparent holds a Node and
	 * the selection holds an Sdo. The next installAttributes call reuses both values.
	 */
	protected void tree_valueChanged(TreeSelectionEvent e) {
		setupSdoPanel();
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		if (selectedNode != null) {
			DefaultMutableTreeNode leaf = (DefaultMutableTreeNode) selectedNode.getParent();
			if (leaf != null) {
				DefaultMutableTreeNode root = (DefaultMutableTreeNode) leaf.getParent();
				if (root != null) {
					Object object = root.getUserObject();
					if (object instanceof Node) {
						Node node = (Node) object;
						
						String nodeClassname = node.getClass().getSimpleName();
						nodeClassname = nodeClassname.replace(Messages.getString("NodeEditorPanel.0"), ""); //$NON-NLS-1$ //$NON-NLS-2$
						
						Object txt = selectedNode.getUserObject();
						if (txt instanceof Sdo) {
							Workspace.workspace.lastSelectedNodeEditorTreeNodeName = txt.toString();
							Workspace.workspace.textThatParentNodeNameMustContain = nodeClassname;
						}
					}
				}
			}
		}
	}

	/**
	 * Loads the selected Sdo and its owning Node into the editor and sets the buttons. Write needs
	 * a writable Sdo, an online workspace and a current section with no live snapshot. Without
	 * action right 5, Write is forced off afterwards. A final display-state check can disable both
	 * the editor and Write. Any selection other than an Sdo clears the editor.
	 */
	private void setupSdoPanel() {
		TreePath selPath = tree.getSelectionPath();
		boolean visible = false;
		if (getWorkspace().project != null) {
			visible = getWorkspace().project.properties.ixsComfortTemperatureEnable();
		}
		btnConfigureComfortTempSettings.setVisible(visible);
			if (Workspace.workspace.accessControl.isUserActionAllowed(5)) {
				if (selPath != null) {
					Object object = ((DefaultMutableTreeNode) selPath.getLastPathComponent()).getUserObject();
					if (object instanceof Sdo) {
						Sdo sdo = (Sdo) object;
						// The Node sits two levels above the Sdo: for a node's own path of Node,
						// group, Sdo, count 3 gives index 0.
						Object test = ((DefaultMutableTreeNode) selPath.getPathComponent(selPath.getPathCount() - 3)).getUserObject();
						selectedNode = (Node) test;
						sdoEditorPanel.installAttributes(selectedNode, sdo);
						Section section = Workspace.workspace.gextCurrentOpenSection();
						btnWrite.setEnabled(!sdo.isReadOnly() && 
								getWorkspace().ixsOnline() && !section.containsLiveSnapshot(section));
						btnRead.setEnabled(getWorkspace().ixsOnline());

						updateProgressBar(false);
						// The editor pane is left disabled each time a new Sdo is loaded into it.
						sdoEditorPanel.setEnabled(false);
					} else {
							clearSdoEditorPanel();
					}
				} else {
						clearSdoEditorPanel();
				}
			} else {
				if (selPath != null) {
					Object object = ((DefaultMutableTreeNode) selPath.getLastPathComponent()).getUserObject();
					if (object instanceof Sdo) {
						Sdo sdo = (Sdo) object;
						Object test = ((DefaultMutableTreeNode) selPath.getPathComponent(selPath.getPathCount() - 3)).getUserObject();
						selectedNode = (Node) test;
						sdoEditorPanel.installAttributes(selectedNode, sdo);
						Section section = Workspace.workspace.gextCurrentOpenSection();
						btnWrite.setEnabled(!sdo.isReadOnly() && 
								getWorkspace().ixsOnline() && !section.containsLiveSnapshot(section));
						btnRead.setEnabled(getWorkspace().ixsOnline());
						
						updateProgressBar(false);
						btnWrite.setEnabled(false);
						sdoEditorPanel.setEnabled(false);
					} else {
						btnWrite.setEnabled(false);
							clearSdoEditorPanel();
					}
				} else {
					clearSdoEditorPanel();
					btnWrite.setEnabled(false);
				}
			}
		
		if (selPath != null) {
			Object object = ((DefaultMutableTreeNode) selPath.getLastPathComponent()).getUserObject();
			if (object instanceof Sdo) {
				Sdo sdo = (Sdo) object;
				boolean isDisplayDisabled = Node.isDisplayDisabled(Workspace.workspace.project.properties.calcSdoDisplayState(selectedNode, sdo));
		
				if (isDisplayDisabled) {
					// isDisplayDisabled is true inside this branch, so the editor controls and
					// Write both receive false.
					sdoEditorPanel.disableAll(!isDisplayDisabled);
					btnWrite.setEnabled(!isDisplayDisabled);
				}
			}
		}
	}

	/**
	 * Clears the editor, disables Read and Write, and stops the progress bar.
	 */
	private void clearSdoEditorPanel() {
		sdoEditorPanel.clear(true);
		btnWrite.setEnabled(false);
		btnRead.setEnabled(false);
		updateProgressBar(false);
	}
	
	protected void tree_focusLost(FocusEvent e) {

	}

	protected void tree_focusGained(FocusEvent e) {
	}

	/**
	 * Only Single addressing lets the editor switch all globals. When the editor returns no
	 * request, nothing is sent. The owner's type code goes with the request and is -1 when it
	 * cannot be found.
	 */
	private void requestSdoWriteRequest(final AddrType addressingType) {
		boolean allowSwitchAllGlobals = false;
		if (addressingType == AddrType.Single) allowSwitchAllGlobals = true; 
		SdoRequest sdoRequest = sdoEditorPanel.createWriteSdoFromGuiControls(allowSwitchAllGlobals);
		if (sdoRequest != null) {
			Workspace.workspace.sextWriteToNodes(
					new WorkspaceUpdateEventNodeWriteChange(addressingType, sdoRequest, getSelectedSdosOwnerNodeType()));
		}
	}

	/**
	 * The request is built before the null check, so the editor is queried even when no node is
	 * selected. A zone read wins over a single read. When neither applies, the bar is reset and
	 * updatingEnabled is left unchanged.
	 */
	protected void btnRead_actionPerformed(ActionEvent e) {
		SdoRequest sdoRequest = sdoEditorPanel.createReadSdoFromGuiControls();
 		if (selectedNode == null) {
			return;
		}
		rbSdoUpdated.setSelected(false);
		
		updateProgressBar(true);
		
		if (sdoEditorPanel.isZoneChange()) { // read Zone
			updateProgressBar(true);
			selectedNode.requestSdoRequest(NetworkRequestType.Read, AddrType.Zone, sdoRequest);
			btnWrite.setEnabled(false);
		}
		else if (sdoEditorPanel.isrdBtnSingleSelected()) {
			updateProgressBar(true);
			selectedNode.requestSdoRequest(NetworkRequestType.Read, AddrType.Single, sdoRequest);
			btnWrite.setEnabled(false);
		}
		else {
			updateProgressBar(false);
			return;
		}
		
		sdoEditorPanel.updatingEnabled = true;
	}
	
	/**
	 * returns -1 if the selected Sdo's owner cannot be determined
	 * @return
	 */
	private int getSelectedSdosOwnerNodeType() {
		int nodeType = -1;
		DefaultMutableTreeNode selectedNodeSdoTree = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		if (selectedNodeSdoTree != null) {
			DefaultMutableTreeNode sdoTreeNode = (DefaultMutableTreeNode) selectedNodeSdoTree.getParent();
			if (sdoTreeNode != null) {
				DefaultMutableTreeNode rootSdoTreeNode = (DefaultMutableTreeNode) sdoTreeNode.getParent();
				if (rootSdoTreeNode != null) {
					Node node = (Node) rootSdoTreeNode.getUserObject();
					nodeType = node.getTypeCode();
				}
			}
		}
		
		return nodeType;
	}

	
	/**
	 * Addressing is chosen in this order: a different-type change goes as DiffType, a non-global
	 * change as Single, a global zone change as Zone, and any other global change as All. Only the
	 * All branch leaves Read enabled and relies on the 5-second timer to stop the bar.
	 */
	private void write() {
		
		// clear UI:

		rbSdoUpdated.setSelected(false);
		if (cellEditor != null) {
			cellEditor.cancelCellEditing();
		}

		if (sdoEditorPanel.isDiffTypeChange()) {
			
			updateProgressBar(true);
			requestSdoWriteRequest(AddrType.DiffType);
			btnRead.setEnabled(false);
		}
		else if (!sdoEditorPanel.isGlobalChange()) {
			updateProgressBar(true);
			requestSdoWriteRequest(AddrType.Single);
			btnRead.setEnabled(false);
		}
		else {
			if (sdoEditorPanel.isZoneChange()) { // write Zone
				updateProgressBar(true);
				requestSdoWriteRequest(AddrType.Zone);
				btnRead.setEnabled(false);
			}
			else {
				requestSdoWriteRequest(AddrType.All);
				updateProgressBar(true);
				timerStopProgress.start();  // stops the progress indicator after a timeout
			}
		}

		sdoEditorPanel.updatingEnabled = true;
	}

	protected void btnWrite_actionPerformed(ActionEvent e) throws Exception {
		write();
	}

	/**
	 * Switches the editor's write-to-all radio button back to single, so a fresh selection never
	 * starts in the broadest write mode.
	 */
	private void deselectWriteToAll() {
		if (sdoEditorPanel.isWriteAllRadioBtnSelected()) {
			sdoEditorPanel.selectWriteToSingleRadioBtn();
		}
	}

	protected JPanel getPanel() {
		return panel;
	}
	
	/**
	 * Greys out Sdo rows whose display state, computed from project properties with the
	 * grandparent's Node, is disabled. It expects each Sdo row's grandparent to hold a Node.
	 */
	class MyCellRenderer extends DefaultTreeCellRenderer {
		
		 public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			 boolean highlight = false;
			 super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			 DefaultMutableTreeNode  node = (DefaultMutableTreeNode ) value;
			 Object uo = node.getUserObject();
			 
			 if (uo instanceof Sdo) {

				 Sdo sdo = (Sdo) uo;
				 DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
				 DefaultMutableTreeNode grandParent = (DefaultMutableTreeNode) parent.getParent();
				 Node gparent = (Node) grandParent.getUserObject();
				 Node.Display displayFlag = Workspace.workspace.project.properties.calcSdoDisplayState(gparent, sdo);
				 setEnabled(highlight || !Node.isDisplayDisabled(displayFlag));
	
				Color VOID = new Color(176, 169, 255);
				Color UNSYNCED = new Color(118, 151, 122);

				if (highlight) {
					switch (displayFlag) {
					case Disabled:
						if (uo != null) {
							setBackground(Color.gray);
							setOpaque(true);
						} else {
							setBackground(Workspace.colorControl);
							setForeground(Color.black);
							setOpaque(false);
						}
						break;
					case UnSynced:
						 if (uo != null) {
							 setBackground(UNSYNCED);
							 setOpaque(true);
						 }
						 else {
							 setBackground(Workspace.colorControl);
							 setForeground(Color.black);
							 setOpaque(false);
						 }
						break;
					case Void:
						 if (uo != null) {
							 setBackground(VOID);
							 setOpaque(true);
						 }
						 else {
							 setBackground(Workspace.colorControl);
							 setForeground(Color.black);
							 setOpaque(false);
						 	}
						break;
					default:
						setBackground(Workspace.colorControl);
						setForeground(Color.black);
						setOpaque(false);
						break;
					}
				}
				else {
					// The renderer component is reused for every row, so background, foreground
					// and opacity are reset each time; otherwise one row's colours would carry
					// over to the next.
					setBackground(Workspace.colorControl);
					setForeground(Color.black);
					setOpaque(false);
				}
			 }
			 else {
				 setBackground(Workspace.colorControl);
				 setForeground(Color.black);
				 setOpaque(false);
			 }
			 return this;
		 }
	}
	/**
	 * true runs an indeterminate bar at value 100, false stops it at 0. The three buttons are
	 * repainted along with the bar.
	 */
	public void updateProgressBar(boolean command){
		progressBar.setIndeterminate(command);
		if (command) {
			progressBar.setValue(100);
		} else {
			progressBar.setValue(0);
		}
		progressBar.validate();
		progressBar.repaint();
		btnRead.validate();
		btnRead.repaint();
		btnWrite.validate();
		btnWrite.repaint();
		btnConfigureComfortTempSettings.validate();
		btnConfigureComfortTempSettings.repaint();
	}


	@Override
	public void sdoEditorUpdateEvent(boolean value) {
		rbSdoUpdated.setSelected(value);
		updateProgressBar(!value);
		setupSdoPanel();
	}

	@Override
	public void sdoEditorDoWriteUpdateEvent() {
		if (Workspace.workspace.accessControl.isUserActionAllowed(5)) {
			write();
		}
	}

	/**
	 * Re-runs setupSdoPanel so the comfort button's visibility and the display-disabled state
	 * follow the changed settings.
	 */
	public void GuiSettingsChanged() {
		setupSdoPanel();
	}
}
