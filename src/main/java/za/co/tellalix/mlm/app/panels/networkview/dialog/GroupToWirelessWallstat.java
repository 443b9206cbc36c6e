/*
 * Modal picker that lists NodeWithZone candidates in a FilteredJList with a filter field above it,
 * used to pick a wallstat for a diffuser or a diffuser for a wallstat. init fills the list,
 * skipping ignored entries, and OK starts disabled unless exactly one item is auto-selected.
 * Double-click, Enter or OK set dialogResult to OK_OPTION and hide the dialog; Escape and Cancel
 * set CANCEL_OPTION. The All and Un-Grouped radio buttons store their choice in a shared
 * Workspace.workspace flag and refill the list from the MasterController by running init again.
 * After the dialog closes, the caller can read the chosen entry from the public filteredJList.
 */
package za.co.tellalix.mlm.app.panels.networkview.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.bacs.net.mlm.DiffuserNodeGroup;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.mlm.NodeWithZone;
import za.co.tellalix.bacs.net.mlm.WallStatNode;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.FilteredJList;

public class GroupToWirelessWallstat extends JDialog {

  private final JPanel contentPanel = new JPanel();
  public FilteredJList<NodeWithZone> filteredJList;
  public int dialogResult = JOptionPane.CANCEL_OPTION;
  private JButton btnUnGroup;
  private JButton cancelButton;
   
  /**
   * The node being grouped. Its type decides the title and which MasterController query refills
   * the list.
   */
  private Node selectedNode;
  private MasterController masterController;
  
  private JFrame parent1;
  private JButton btnOk;
  private JRadioButton rbShowAll;
  
  private JRadioButton rbShowUnGrouped;
  private JLabel lblShow;
  private final ButtonGroup buttonGroup = new ButtonGroup();
  

  /**
   * Create the dialog.
   */
  public GroupToWirelessWallstat(JFrame parent) {
    super(parent, true);
    this.parent1 = parent;
    setTitle("Select Wireless Wallstat to Group With"); 
    setBounds(100, 100, 450, 300);
    getContentPane().setLayout(new BorderLayout());
    contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    getContentPane().add(contentPanel, BorderLayout.CENTER);
    contentPanel.setLayout(new BorderLayout(0, 0));
    
    JScrollPane scrollPane = new JScrollPane();
    contentPanel.add(scrollPane, BorderLayout.CENTER);    
    
    filteredJList = new FilteredJList<NodeWithZone>();
    scrollPane.setViewportView(filteredJList);
    filteredJList.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        filteredJListKeyPressed(e);
      }
    });
    filteredJList.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        filteredJListMouseClicked(e);
      }
    });
    filteredJList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent arg0) {
        filterJListValueSelected(arg0);
      }
    });
    contentPanel.add(filteredJList.getFilterField(), BorderLayout.NORTH);  
    
            
    JPanel buttonPane = new JPanel();
    buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
    getContentPane().add(buttonPane, BorderLayout.SOUTH);
        
        btnUnGroup = new JButton("Un-Group"); 
        btnUnGroup.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            btnUngroupActionPerformed(e);
          }
        });
        // Hidden, yet still made the root pane's default button below. Its handler hides the
        // dialog without changing dialogResult.
        btnUnGroup.setVisible(false);;
        
        btnOk = new JButton("OK"); 
        btnOk.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            btnOkActionPerformed(e);
          }
        });
        
        lblShow = new JLabel("Show"); 
        buttonPane.add(lblShow);
        
        rbShowAll = new JRadioButton("All"); 
        rbShowAll.addChangeListener(new ChangeListener() {
          public void stateChanged(ChangeEvent e) {
          }
        });
        rbShowAll.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            rbShowAllActionPerformed(e);
          }
        });
        buttonGroup.add(rbShowAll);
        buttonPane.add(rbShowAll);
        
        rbShowUnGrouped = new JRadioButton("Un-Grouped"); 
        // Both radio buttons share one handler, which compares rbShowAll's state with the stored
        // flag.
        rbShowUnGrouped.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            rbShowAllActionPerformed(e);
          }
        });
        buttonGroup.add(rbShowUnGrouped);
        buttonPane.add(rbShowUnGrouped);
        
        btnOk.setActionCommand("Cancel");
        buttonPane.add(btnOk);
        btnUnGroup.setActionCommand("OK"); 
        buttonPane.add(btnUnGroup);
        getRootPane().setDefaultButton(btnUnGroup);
        
	      cancelButton = new JButton("Cancel"); 
	      cancelButton.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	          cancelButtonActionPerformed(e);
	        }
	      });
	      
	      cancelButton.setActionCommand("Cancel");
	      buttonPane.add(cancelButton);
			
			// Runs after setBounds, so centring on the parent replaces the 100,100 position.
			setLocationRelativeTo(parent);
  }
  
  /**
   * Can be called repeatedly: the list is cleared first, and the radio buttons are reset from the
   * shared flag each time.
   */
  public void init(ArrayList<NodeWithZone> nodes,Node node,MasterController masterController){   
    rbShowAll.setSelected(Workspace.workspace.wirelessGroupingShowAllEnabled);
    rbShowUnGrouped.setSelected(!Workspace.workspace.wirelessGroupingShowAllEnabled);
    
    if (node instanceof WallStatNode){
      this.setTitle("Select Diffuser to Group With");
    }
    this.selectedNode = node;
    this.masterController = masterController;
    this.filteredJList.clear();
    for (NodeWithZone wallStat : nodes){
      // Entries marked ignore never appear in the list.
      if (wallStat.ignore){//filter
        continue;
      }
      this.filteredJList.addItem(wallStat);      
    }
    // OK stays disabled until something is selected. With exactly one entry, index 0 is selected
    // and OK is enabled at once.
    btnOk.setEnabled(false);
    if (this.filteredJList.getModel().getSize() == 1){
      this.filteredJList.setSelectedIndex(0);//select only item
      btnOk.setEnabled(true);
    }
    else{
      this.filteredJList.clearSelection();
    }
    
    if (node instanceof DiffuserNode){
      // getDiffuserNodeGroup casts the MasterController result, so a diffuser's group must be a
      // DiffuserNodeGroup or a ClassCastException is thrown.
      DiffuserNodeGroup diffuserGroup = getDiffuserNodeGroup();
      diffuserGroup.gextWallStatNode();
    }
    else if (node instanceof WallStatNode){
      
    }
  }
  
  protected void filterJListValueSelected(ListSelectionEvent arg2) {
    NodeWithZone wirelessWallstatNode = this.filteredJList.getSelectedValue();
  }
  
  private DiffuserNodeGroup getDiffuserNodeGroup(){
    return (DiffuserNodeGroup)masterController.getNodeGroup(this.selectedNode.getSerialNumber(), this.selectedNode.getTypeCode());
  }
  
  protected void filteredJListMouseClicked(MouseEvent arg0) {
    // A double-click accepts at once, whether or not OK is enabled; a single click enables OK only
    // when an item is selected.
    if (arg0.getClickCount() == 2){
      this.dialogResult = JOptionPane.OK_OPTION;
      this.setVisible(false);
      return;//done
    }
    else if (arg0.getClickCount() == 1){
      btnOk.setEnabled(this.filteredJList.getSelectedValue() != null);
    }
  }
  
  private void filteredJListKeyPressed(KeyEvent e) {
    // Enter and Escape are handled only while the list has focus, and they close the dialog
    // without going through the buttons.
    if (e.getKeyCode() == KeyEvent.VK_ENTER){
      this.dialogResult = JOptionPane.OK_OPTION;
      this.setVisible(false);
      return;//done
    }
    else if (e.getKeyCode() == KeyEvent.VK_ESCAPE){
      this.dialogResult = JOptionPane.CANCEL_OPTION;
      this.setVisible(false);
      return;//done
    }
  }
  
  protected void cancelButtonActionPerformed(ActionEvent e) {
    this.dialogResult = JOptionPane.CANCEL_OPTION;
    this.setVisible(false);
  }
  
  protected void btnUngroupActionPerformed(ActionEvent e) {
    this.setVisible(false);
  }
  
  protected void btnOkActionPerformed(ActionEvent e) {
    this.dialogResult = JOptionPane.OK_OPTION;
    this.setVisible(false);
  }
  protected void rbShowAllActionPerformed(ActionEvent arg0) {
    // Clicking the button that already matches the flag does nothing, so the list is not rebuilt.
    if (Workspace.workspace.wirelessGroupingShowAllEnabled == rbShowAll.isSelected()){
      //ignore
    }
    else{
      Workspace.workspace.wirelessGroupingShowAllEnabled = rbShowAll.isSelected();
      ArrayList<NodeWithZone> nodes = new ArrayList<NodeWithZone>();
      if (selectedNode instanceof DiffuserNode){
        // The channel is passed one higher than getChannelNumber returns, e.g. 0 becomes 1, along
        // with the inverse of the show-all flag.
        nodes = this.masterController.getAllWirelessWallstatsAvailableForGrouping(!Workspace.workspace.wirelessGroupingShowAllEnabled, this.selectedNode.getChannelNumber() + 1,this.selectedNode.getSerialNumber());
      }
      else if (selectedNode instanceof WallStatNode){
        nodes = this.masterController.getAllDiffusersAvailableForWirelessGrouping(!Workspace.workspace.wirelessGroupingShowAllEnabled, this.selectedNode.getChannelNumber() + 1,this.selectedNode.getSerialNumber());
      }     
      // Rebuilds the list through init, which sets the radio buttons from the flag just stored, so
      // they stay consistent.
      this.init(nodes, selectedNode, this.masterController);
    }
  }
}
