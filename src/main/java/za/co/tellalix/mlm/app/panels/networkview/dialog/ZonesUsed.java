/*
 * Shows zone numbers 1 to 60 in a disabled, wrapped list whose selection marks the zones in use.
 * updateZones clears the selection and then selects the entry for each ZoneEdge found among the
 * graph roots. A popup click on the list, made while the live master controller is synched, asks
 * for a zone number and zooms the workspace to that zone's master node. It shows a warning instead
 * when the input is not a number, is outside 1 to 60, or has no master. Closing the window only
 * hides it and turns off the owning panel's zone toggle button.
 */
package za.co.tellalix.mlm.app.panels.networkview.dialog;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.jgraph.JGraph;

import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.mlm.app.panels.networkview.NetworkPanel;
import za.co.tellalix.mlm.app.panels.networkview.graph.ZoneEdge;
import za.co.tellalix.mlm.app.services.Workspace;

@SuppressWarnings("serial")
public class ZonesUsed extends JDialog {
  private JList zoneslist;
  private DefaultListModel zonesListModel;
  private NetworkPanel nvframe;
  
  
  public ZonesUsed(JFrame theParent, NetworkPanel nvframe, boolean modal) {
    super(theParent, modal);
    this.nvframe = nvframe;
    
    this.setName("usedZonesDlg");
    this.setTitle(Messages.getString("ZonesUsed.this.title")); //$NON-NLS-1$
    
    this.setResizable(false);
    
    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout());
    getContentPane().add(mainPanel, BorderLayout.CENTER);
    
    zonesListModel = new DefaultListModel();
    zoneslist = new JList();
    // With 15 visible rows and vertical wrapping, the 60 entries fill four columns of 15.
    zoneslist.setVisibleRowCount(15);
    zoneslist.setLayoutOrientation(JList.VERTICAL_WRAP);
    zoneslist.setSelectionMode(DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    // Disabled so the user cannot change the selection, which only displays which zones are used.
    zoneslist.setEnabled(false);
    zoneslist.setModel(zonesListModel);
    zoneslist.addMouseListener(new PopupListener());
    mainPanel.add(zoneslist, BorderLayout.CENTER);  
    
    initZones();
    pack();
  }
  
  public void initZones() {
    for (int x=1; x<61; x++) {
      String tag = "";
      // Pads single digits with an extra space so all entries have the same width, e.g. 5 becomes
      // "  5 " and 12 becomes " 12 ".
      if (x < 10) tag = " ";
      zonesListModel.addElement(" " + tag + x + " ");
    }
  }

  
  public void updateZones(JGraph jgraph) {
    zoneslist.clearSelection();
    
    // Iterate through all cells on the graph looking for ZoneEdges
    for (Object cell : jgraph.getRoots()) {
      if (cell instanceof ZoneEdge) {
        int znum = ((ZoneEdge) cell).getZoneNumber();
        // Zone numbers of zero or below are ignored; zone n selects list index n-1, so zone 1 is
        // the first entry.
        if (znum > 0) {
          zoneslist.addSelectionInterval(znum-1, znum-1);
        }
      }
    }
  }

  
  @Override
  protected void processWindowEvent(WindowEvent e) {
    // super is not called, so no window event reaches registered window listeners or the default
    // close operation; closing is handled only here.
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      nvframe.setZtToggleButton(false);
      setVisible(false);
    }
  }

  
  class PopupListener extends MouseAdapter {
    @Override
    public void mousePressed(MouseEvent e) {maybeShowPopup(e);}
    @Override
    public void mouseReleased(MouseEvent e) {maybeShowPopup(e);}
    
    private void maybeShowPopup(MouseEvent e) {
      if (e.isPopupTrigger()) {
        MasterController mcf = Workspace.workspace.gextCurrentLiveOpenMasterController();
        if (mcf != null && mcf.state.synched) {
          JPopupMenu popup = new JPopupMenu();
          
          if (e.getSource() instanceof JList) {
            String zoneNumber = JOptionPane.showInputDialog(nvframe, Messages.getString("ZonesUsed.5"), Messages.getString("ZonesUsed.6"), JOptionPane.PLAIN_MESSAGE);
            if (zoneNumber != null) {
              try {
                int num = Integer.parseInt(zoneNumber);
                // Accepts 1 to 60, the same range the list shows.
                if (num > 0 && num <61) {
                  Node node = nvframe.findZoneMaster(num, 0); 
                  if (node != null) {
                    // The third argument is 0 only when project view is enabled and the physical
                    // view is active; in every other case it is 1.
                    if (Workspace.workspace.isShowProjectViewEnabled) {
                      if (Workspace.workspace.isPhysicalViewActive) Workspace.workspace.sextZoomToNode(node.getSerialNumber(), node.getTypeCode(), 0);
                      else Workspace.workspace.sextZoomToNode(node.getSerialNumber(), node.getTypeCode(), 1);
                    } else {
                      Workspace.workspace.sextZoomToNode(node.getSerialNumber(), node.getTypeCode(), 1);
                    }
                  } else {
                    JOptionPane.showMessageDialog(nvframe, Messages.getString("ZonesUsed.7"), Messages.getString("ZonesUsed.8"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
                  }
                } else {
                  JOptionPane.showMessageDialog(nvframe, Messages.getString("ZonesUsed.9"), Messages.getString("ZonesUsed.10"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
                }
              } catch (NumberFormatException nfe) {
                JOptionPane.showMessageDialog(nvframe, Messages.getString("ZonesUsed.11"), Messages.getString("ZonesUsed.12"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
              }
            }
          }
          // The menu has no items, and it is shown after any prompt or warning has closed,
          // including when the prompt was cancelled.
          popup.show(e.getComponent(), e.getX(), e.getY());
        }
      }
    }
  }
  
}
