/*
 * Shows a modal choice dialog whose three choice buttons each set dialogResult to OK_OPTION, hide
 * the dialog and store a draw mode in the shared Workspace.workspace. Cancel hides it without
 * changing dialogResult. Because the dialog is modal, a caller's setVisible(true) returns once one
 * of these handlers hides it, and the caller can then read dialogResult. The Online and Offline
 * handlers also call sextRedrawSection with their mode before hiding, and Online ends by showing
 * an information message.
 */
package za.co.tellalix.mlm.app.panels.networkview.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import za.co.tellalix.mlm.app.panels.networkview.graph.NetworkView;
import za.co.tellalix.mlm.app.services.Workspace;

public class Conflict extends JDialog {

  private final JPanel contentPanel = new JPanel();
  
  /**
   * Starts at CANCEL_OPTION, so on a fresh dialog closing the window or pressing Cancel reports
   * cancel; only the three choice handlers set OK_OPTION.
   */
  public int dialogResult = JOptionPane.CANCEL_OPTION;    
  
  /**
   * Standalone launcher that opens the dialog with no parent frame; DISPOSE_ON_CLOSE releases the
   * window when it is closed.
   */
  public static void main(String[] args)  {
    try {
      Conflict dialog = new Conflict(null);
      dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      dialog.setVisible(true);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Create the dialog.
   */
  public Conflict(JFrame parent) {
    // true makes the dialog modal, so input to the parent is blocked until a handler hides it.
    super(parent, true);
    setTitle(Messages.getString("Conflict.this.title")); 
    setBounds(100, 100, 514, 149);
    getContentPane().setLayout(new BorderLayout());
    contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    getContentPane().add(contentPanel, BorderLayout.CENTER);
    contentPanel.setLayout(new BorderLayout(0, 0));
    
    JLabel lblMessage = new JLabel(Messages.getString("Conflict.lblMessage.text")); 
    lblMessage.setHorizontalAlignment(SwingConstants.LEFT);
    contentPanel.add(lblMessage, BorderLayout.NORTH);
    
    JPanel panel = new JPanel();
    contentPanel.add(panel, BorderLayout.CENTER);
    
    JPanel panel_1 = new JPanel();
    panel.add(panel_1);
    
    JButton btnUseMergeView = new JButton(Messages.getString("Conflict.btnUseMergeView.text")); 
    btnUseMergeView.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnUseMergeViewActionPerformed(e);
      }
    });
    panel_1.add(btnUseMergeView);
    
    JButton btnUseOnline = new JButton(Messages.getString("Conflict.btnUseOnline.text")); 
    btnUseOnline.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnUseOnlineActionPerformed(e);
      }
    });
    panel_1.add(btnUseOnline);
    
    JButton btnUseOffline = new JButton(Messages.getString("Conflict.btnUseOffline.text")); 
    btnUseOffline.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnUseOfflineActionPerformed(e);
      }
    });
    panel_1.add(btnUseOffline);
    
    JPanel buttonPane = new JPanel();
    buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
    getContentPane().add(buttonPane, BorderLayout.SOUTH);
    {
      JButton okButton = new JButton(Messages.getString("Conflict.okButton.text")); //$NON-NLS-1$
      okButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          okButtonActionPerformed(e);
        }
      });
      // Hidden, so the visible buttons are the three choices and Cancel.
      okButton.setVisible(false);
      okButton.setActionCommand(Messages.getString("Conflict.okButton.actionCommand")); //$NON-NLS-1$
      buttonPane.add(okButton);
      getRootPane().setDefaultButton(okButton);
    }
    {
      JButton cancelButton = new JButton(Messages.getString("Conflict.cancelButton.text")); //$NON-NLS-1$
      cancelButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          cancelButtonActionPerformed(e);
        }
      });
      
      cancelButton.setActionCommand(Messages.getString("Conflict.cancelButton.actionCommand")); //$NON-NLS-1$
      buttonPane.add(cancelButton);
    }
    // Runs after setBounds, so centring on the parent replaces the 100,100 position; with a null
    // parent the dialog is centred on the screen.
    init(parent);
  }
  
  private void init(JFrame parent){
    this.setLocationRelativeTo(parent);
  }
  
  protected void okButtonActionPerformed(ActionEvent arg0) {
  }
  
  /**
   * Leaves dialogResult as it is, which on a fresh dialog is CANCEL_OPTION.
   */
  protected void cancelButtonActionPerformed(ActionEvent e) {
    this.setVisible(false);
  }
  
  /**
   * Unlike Online and Offline, no redraw call is made here; only currentDrawMode changes.
   */
  protected void btnUseMergeViewActionPerformed(ActionEvent arg0) {
    this.dialogResult = JOptionPane.OK_OPTION;
    this.setVisible(false);
    Workspace.workspace.currentDrawMode = NetworkView.Draw.ManualMerge;
  }
  protected void btnUseOnlineActionPerformed(ActionEvent arg0) {
    this.dialogResult = JOptionPane.OK_OPTION;
    // The redraw is requested before currentDrawMode is updated, so during that call
    // Workspace.workspace still holds the previous draw mode.
    Workspace.workspace.sextRedrawSection(NetworkView.Draw.Online);
    this.setVisible(false);
    Workspace.workspace.currentDrawMode = NetworkView.Draw.Online;
    // Shown after the dialog is hidden and the new mode is stored, through the Workspace's own
    // message helper.
    Workspace.workspace.sextShowMessageDialog(Messages.getString("Conflict.0"), //$NON-NLS-1$
        Messages.getString("Conflict.1"),JOptionPane.INFORMATION_MESSAGE);
  }
  protected void btnUseOfflineActionPerformed(ActionEvent arg0) {
    this.dialogResult = JOptionPane.OK_OPTION;
    Workspace.workspace.sextRedrawSection(NetworkView.Draw.Offline);
    this.setVisible(false);
    Workspace.workspace.currentDrawMode = NetworkView.Draw.Offline;
  }
}
