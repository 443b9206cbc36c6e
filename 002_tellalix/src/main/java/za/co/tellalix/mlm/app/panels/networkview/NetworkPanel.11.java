package za.co.tellalix.mlm.app.panels.networkview;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.List;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.GraphLayoutCache;
import za.co.tellalix.bacs.net.mlm.Channel;
import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.bacs.net.mlm.UniqueNode;
import za.co.tellalix.mlm.app.panels.networkview.graph.NodeGraphCell;
import za.co.tellalix.mlm.app.panels.networkview.graph.NodeGroupGraphCell;
import za.co.tellalix.mlm.app.panels.networkview.graph.SectionGraphCell;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventListener;
import za.co.tellalix.tools.LharLogger;

/**
 * Panel that shows the network graphs and listens for network, master controller, channel and
 * workspace updates.
 */
@SuppressWarnings("serial")
public class NetworkPanel extends JPanel
        implements Network.NetworkUpdateEventListener,
        MasterController.MasterControllerUpdateEventListener,
        Channel.ChannelUpdateEventListener,
        WorkspaceUpdateEventListener {

    private static LharLogger logger = new LharLogger(NetworkPanel.class);
    /**
     * One graph per tab, indexed by the selected tab index.
     */
    private JGraph[] graphs;
    public JFrame parent;
    private JMenuItem miAutoUnMatchGroupMore;
    /**
     * This must be set before any mouse event arrives, because the drag and release handlers write
     * through it.
     */
    private NetworkPanel thisPanel = null;
    private boolean mouseDrag = false;
    /**
     * This is static and shared by every panel. When false, the popup never offers a jump to the
     * Network tab.
     */
    public static boolean useLogicalView = true;

    /**
     * The ordinals are compared with the selected tab index, so the constant order must match the
     * tab order.
     */
    public enum NetworkPanelWindowTitles { Physical, Network, Nodes; }

    /**
     * This class is used to monitor mouse events and show a menu on right mouse click
     *
     *
     */
    class PopupListener extends MouseAdapter {

        /**
         * This is reused for every item as it is built. The listeners capture final locals
         * instead, so reassigning it does not change what an earlier item does.
         */
        private JMenuItem menuItem;	// temporary reference used to hook in the action listeners
        // to each menu item

        /*
		 * (non-Javadoc)
		 * @see java.awt.event.MouseAdapter#mouseDragged(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseDragged(MouseEvent e) {
            // This stays true until the next release clears it.
            thisPanel.mouseDrag = true;
        }

        /*
		 * (non-Javadoc)
		 *
		 * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
         */
        @Override
        public void mousePressed(final MouseEvent e) {
            // Popup triggers fire on press on some platforms and on release on others, so both
            // handlers check. A middle-button press never opens the menu here.
            if (e.getButton() != MouseEvent.BUTTON2) {
                maybeShowPopup(e);
            }
        }

        /*
		 * (non-Javadoc)
		 *
		 * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent
		 * )
         */
        @Override
        public void mouseReleased(MouseEvent e) {
            // A double-click opens the node editor when the button is released.
            if (e.getClickCount() == 2) {
                int i = 5;
                getWorkspace().sextShowHideNodeEditor(true, true);
            }
            // The drag flag is cleared on every release, whatever the button, before any popup is
            // built.
            thisPanel.mouseDrag = false;
            if (e.getButton() == MouseEvent.BUTTON2) {
            }
            maybeShowPopup(e);
        }

        /*
		 * Expands & collapses nggc within the current tabpane store
         */
        public void expandcollapse(Object cell) {
            // Only the graph of the selected tab is used. A cell from another tab has no mapping
            // there, so nothing happens.
            int i = getTpSelectedIndex();
            GraphLayoutCache layoutCache = graphs[i].getGraphLayoutCache();

            // determine if cell has a mapping
            CellView view = layoutCache.getMapping(cell, false);
            if (view != null) {
                // A collapsed group shows no child views, so its view is a leaf.
                if (view.isLeaf()) { // collapsed group
                    // expand
                    layoutCache.expand(new Object[]{view.getCell()});
                    // The children are brought to the front so they draw above the cells they were
                    // hidden behind.
                    layoutCache.toFront(view.getChildViews());
                    graphs[i].scrollCellToVisible(view.getCell());
                } else {
                    // collapse
                    layoutCache.collapse(new Object[]{view.getCell()});
                }
            }
        }

        /**
         * shows a popup menu
         *
         * @param e
         */
        private void maybeShowPopup(final MouseEvent e) {
            if (e.isPopupTrigger()) {
                JPopupMenu popup = new JPopupMenu();
                if (e.getSource() instanceof JGraph) {
                    try {
                        // This finds the cell under the pointer, which may differ from the current
                        // selection. The view-jump actions below use the selection, which is why
                        // they handle a null node.
                        final Object selectedCell = ((JGraph) e.getSource()).getSelectionCellAt(
                                new Point2D.Double(e.getX(), e.getY())
                        );
                        if (selectedCell != null) // we're on an object
                        {
                            // A node inside a group offers to expand or collapse its parent group.
                            // A node with no parent gets no such item.
                            if (selectedCell instanceof NodeGraphCell) {
                                final NodeGroupGraphCell dgc = (NodeGroupGraphCell) ((NodeGraphCell) selectedCell).getParent();
                                if (dgc != null) {
                                    menuItem = new JMenuItem(Messages.getString("NetworkPanel.126")); //$NON-NLS-1$
                                    menuItem.addActionListener(new ActionListener() {
                                        @Override
                                        public void actionPerformed(ActionEvent e) {
                                            expandcollapse(dgc);
                                        }
                                    });
                                    popup.add(menuItem);
                                }
                            }
                            if (selectedCell instanceof NodeGroupGraphCell) {
                                menuItem = new JMenuItem(Messages.getString("NetworkPanel.127")); //$NON-NLS-1$
                                menuItem.addActionListener(new ActionListener() {
                                    @Override
                                    public void actionPerformed(ActionEvent e) {
                                        expandcollapse(selectedCell);
                                    }
                                });
                                popup.add(menuItem);
                            }
                            // Section cells get no view-jump items. Each jump targets a tab other
                            // than the current one.
                            if (!(selectedCell instanceof SectionGraphCell)) {
                                int i = getTpSelectedIndex();
                                if (i != NetworkPanelWindowTitles.Physical.ordinal()) {
                                    // The Physical jump is offered only outside edit mode and when
                                    // the project view is enabled.
                                    if (!getWorkspace().isInEditMode && getWorkspace().isShowProjectViewEnabled) {
                                        menuItem = new JMenuItem(Messages.getString("NetworkPanel.128")); //$NON-NLS-1$
                                        menuItem.addActionListener(new ActionListener() {
                                            @Override
                                            public void actionPerformed(ActionEvent e) {
                                                UniqueNode node = getSelectedNodeUniqueNode();
                                                if (node != null) {
                                                    selectNodeAndSwitchView(
                                                            NetworkPanelWindowTitles.Physical.ordinal(),
                                                            node.serial, node.typeCode
                                                    );
                                                } else {
                                                    JOptionPane.showMessageDialog(NetworkPanel.this.parent,
                                                            Messages.getString("NetworkPanel.34"),
                                                            Messages.getString("NetworkPanel.36"),
                                                            JOptionPane.INFORMATION_MESSAGE
                                                    );
                                                }
                                            }
                                        });
                                        popup.add(menuItem);
                                    }
                                }
                                if (useLogicalView && i != NetworkPanelWindowTitles.Network.ordinal()) {
                                    if (!getWorkspace().isInEditMode) {
                                        menuItem = new JMenuItem(Messages.getString("NetworkPanel.129")); //$NON-NLS-1$
                                        menuItem.addActionListener(new ActionListener() {
                                            @Override
                                            public void actionPerformed(ActionEvent e) {
                                                UniqueNode node = getSelectedNodeUniqueNode();
                                                if (node != null) {
                                                    selectNodeAndSwitchView(
                                                            NetworkPanelWindowTitles.Network.ordinal(),
                                                            node.serial, node.typeCode
                                                    );
                                                } else {
                                                    JOptionPane.showMessageDialog(NetworkPanel.this.parent,
                                                            Messages.getString("NetworkPanel.37"),
                                                            Messages.getString("NetworkPanel.39"),
                                                            JOptionPane.INFORMATION_MESSAGE
                                                    );
                                                }
                                            }
                                        });
                                        popup.add(menuItem);
                                    }
                                }
                                if (i != NetworkPanelWindowTitles.Nodes.ordinal()) {
                                    menuItem = new JMenuItem(Messages.getString("NetworkPanel.130")); //$NON-NLS-1$
                                    menuItem.addActionListener(new ActionListener() {
                                        @Override
                                        public void actionPerformed(ActionEvent e) {
                                            UniqueNode node = getSelectedNodeUniqueNode();
                                            if (node != null) {
                                                selectNodeAndSwitchView(
                                                        NetworkPanelWindowTitles.Nodes.ordinal(),
                                                        node.serial, node.typeCode
                                                );
                                            } else {
                                                JOptionPane.showMessageDialog(NetworkPanel.this.parent,
                                                        Messages.getString("NetworkPanel.40"),
                                                        Messages.getString("NetworkPanel.44"),
                                                        JOptionPane.INFORMATION_MESSAGE
                                                );
                                            }
                                        }
                                    });
                                    popup.add(menuItem);
                                }
                            }
                            //== unmatch ========================================================================
                            if (allowUnmatching() && !isNetworkViewActive()) {
                                menuItem = new JMenuItem(Messages.getString("NetworkPanel.131")); //$NON-NLS-1$
                                menuItem.addActionListener(new ActionListener() {
                                    @Override
                                    public void actionPerformed(ActionEvent e) {
                                        unMatchSelectedDiffuser();
                                    }
                                });
                                popup.add(menuItem);
                            }
                            // This separator appears only when the pointer was on a cell.
                            popup.addSeparator();
                        }
                    } catch (NullPointerException ex) {
                        // The exception is logged, and the general zoom and help items below are
                        // still added and shown.
                        logger.writeSevere(ex);
                    }
                }
                // The listener reads position and graph from the mouse event that opened the menu,
                // not from the action event.
                menuItem = new JMenuItem(Messages.getString("NetworkPanel.133")); //$NON-NLS-1$
                menuItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        // the graph and position come from the mouse event that opened the popup
                        JGraph jg = (JGraph) e.getSource();
                        Object selectedCell = jg.getSelectionCellAt(new Point2D.Double(e.getX(), e.getY()));
                        if (selectedCell != null) // we're on an object
                        {
                            // The scale is only raised, never lowered. For example 0.5 becomes
                            // 1.5, while 2.0 stays 2.0. The normal-zoom action then runs after the
                            // cell is scrolled into view.
                            if (jg.getScale() < 1) {
                                jg.setScale(1.5);
                            }
                            jg.scrollCellToVisible(selectedCell);
                            btnZoomNormal_actionPerformed(event);
                        } else {
                            // On empty space this is a plain zoom in.
                            btnZoomIn_actionPerformed(event);
                        }
                    }
                });
                popup.add(menuItem);

                menuItem = new JMenuItem(Messages.getString("NetworkPanel.134")); //$NON-NLS-1$
                menuItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        btnZoomOut_actionPerformed(e);
                    }
                });
                popup.add(menuItem);

                menuItem = new JMenuItem(Messages.getString("NetworkPanel.135")); //$NON-NLS-1$
                menuItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        btnZoomNormal_actionPerformed(e);
                    }
                });
                popup.add(menuItem);
                popup.addSeparator();

                // The supply and exhaust items appear only when ventilation air flow is enabled
                // and at least one diffuser node group is selected. A null or empty list counts as
                // none selected.
                if (DiffuserNode.ixsVentilationAirFlowEnabled()) {
                    List nns = getSelectedDiffuserNodeGroups(Messages.getString("NetworkPanel.45"));
                    if (nns != null && nns.size() > 0) {
                        menuItem = new JMenuItem(Messages.getString("NetworkPanel.56"));
                        menuItem.addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                configureSelectedDiffusersAsSupplyOrExhaust(true);
                            }
                        });
                        popup.add(menuItem);

                        menuItem = new JMenuItem(Messages.getString("NetworkPanel.57"));
                        menuItem.addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                configureSelectedDiffusersAsSupplyOrExhaust(false);
                            }
                        });
                        popup.add(menuItem);
                        popup.addSeparator();
                    }
                }
                //== PIQ wireless start ============================================================================
                if (isAnDiffuserSelected()) {
                    JMenu m1 = new JMenu(Messages.getString("NetworkPanel.136"));
                    popup.add(m1);

                    JMenuItem mi = new JMenuItem(Messages.getString("NetworkPanel.137"));
                    mi.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            miGroupSelectedDiffuserWithWirelessWallstat_actionPerformed(e);
                        }
                    });
                    boolean grouped = isSelectedDiffuserBeGroupedWithWirelessWallstat();
                    // The group item reads "Re-Group" when already grouped, and the ungroup item
                    // is enabled only in that case.
                    mi.setText(grouped ? "Re-Group" : Messages.getString("NetworkPanel.137"));
                    mi.setEnabled(canSelectedDiffuserBeGroupedWithWirelessWallstat());
                    m1.add(mi);

                    mi = new JMenuItem(Messages.getString("NetworkPanel.138"));
                    mi.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // Both ungroup items, this one and the wallstat one, call the same
                            // handler.
                            miUnGroupWirelessWallstat_actionPerformed(e);
                        }
                    });
                    mi.setEnabled(grouped);
                    m1.add(mi);
                    popup.addSeparator();
                } else if (isAnWirelessWallstatSelected()) {
                    JMenu m1 = new JMenu(Messages.getString("NetworkPanel.139"));
                    popup.add(m1);

                    JMenuItem mi = new JMenuItem(Messages.getString("NetworkPanel.140"));
                    mi.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            miGroupSelectedWirelessWallstatWithDiffuser_actionPerformed(e);
                        }
                    });
                    boolean grouped = isSelectedWirelessWallstatGroupedWithDiffuser();
                    mi.setText(grouped ? "Re-Group" : Messages.getString("NetworkPanel.140"));
                    mi.setEnabled(canSelectedWallstatBeGroupedWithDiffuser());
                    m1.add(mi);

                    mi = new JMenuItem(Messages.getString("NetworkPanel.141"));
                    mi.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            miUnGroupWirelessWallstat_actionPerformed(e);
                        }
                    });
                    mi.setEnabled(grouped);
                    m1.add(mi);
                    popup.addSeparator();
                } else if (isAnAccessPointSelected()) {
                    JMenu m1 = new JMenu(Messages.getString("NetworkPanel.139"));
                    popup.add(m1);

                    JMenuItem mi = new JMenuItem(Messages.getString("NetworkPanel.60"));
                    mi.addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                            miGroupMoreWirelessWallstatWithDiffuser_actionPerformed(e);
                            }
                    });
                    // This is always true here, so the group-more item is always enabled.
                    boolean grouped = true;
                    mi.setEnabled(grouped);
                    m1.add(mi);

                    // This single item is reused for every popup. Adding it to the new submenu
                    // takes it from any earlier parent.
                    miAutoUnMatchGroupMore.setEnabled(true);
                    m1.add(miAutoUnMatchGroupMore);

                    popup.addSeparator();
                }
                //== PIQ wireless end =============================================================================
                //== help =========================================================================================
                menuItem = new JMenuItem(Messages.getString("NetworkPanel.142")); //$NON-NLS-1$ //Help
                menuItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        getWorkspace().openHelp();
                    }
                });
                popup.add(menuItem);

                // The menu opens at the pointer, relative to the component that raised the event.
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }

        /**
         * Acts only when exactly one cell is selected, and expects that cell to be a node group.
         * With zero or several cells selected, nothing happens.
         */
        protected void unMatchSelectedDiffuser() {
            Object[] obs = getActiveGraph().getSelectionCells();
            if (obs.length == 1) {
                NodeGroupGraphCell ngc = (NodeGroupGraphCell) obs[0];
                getEditingView().unMatchNggc(ngc);
            }
        }
    }
}
