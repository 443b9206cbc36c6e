/*
 * Modal dialog for linking diffuser zones to multi-zone fan coils. init asks the master controller
 * for fan-coil zones, keeps those whose fan-coil node is multi-loop enabled or appears in the
 * passed list, and wraps each one in a FancoilWithZoneInfo in the top-left list. Choosing a fan
 * coil calls redraw, which fills the right list with its linked diffusers and the lower-left list
 * with the diffusers offered as free on its channel. The include and exclude buttons flip one flag
 * in the selected wrapper's linkedZones and redraw. After the dialog closes, the caller reads
 * dialogResult and getFancoilLinkedLoops.
 */
package za.co.tellalix.mlm.app.dialogs.configureFancoilZones;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import za.co.tellalix.bacs.net.mlm.FanCoilNode;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.bacs.net.mlm.Zone;
import za.co.tellalix.tools.ResourceManager;

public class Dialog extends JDialog {
	
	private final JPanel contentPanel = new JPanel();
	
	/**
	 * Backs the top-left list with one FancoilWithZoneInfo per fan coil. It is filled once in init
	 * and never cleared, so it also holds the edits that getFancoilLinkedLoops returns.
	 */
	private DefaultListModel modelListFancoils = new DefaultListModel();
	/**
	 * Backs the right list; redraw rebuilds it from the selected fan coil's linked diffusers.
	 */
	private DefaultListModel modelListCurFancoilsDiffuserWithZoneInfos = new DefaultListModel();
	/**
	 * Backs the lower-left list; redraw rebuilds it with the diffusers offered as free on the
	 * selected fan coil's channel.
	 */
	private DefaultListModel modelListCurFancoilAvailableDiffuserWithZoneInfos= new DefaultListModel();

	JList listFancoilsWithZoneInfos = new JList();
	JList listCurSelectedFancoilWithZoneInfosDiffuserWithZoneInfos = new JList();
	JList listCurSelectedFancoilWithZoneInfosAvailableDiffuserWithZoneInfos = new JList();
	
	JButton btnInclude = new JButton();
	JButton btnExclude = new JButton();
	/**
	 * The include and exclude handlers also reuse this label for prompts when they are pressed
	 * with nothing selected.
	 */
	JLabel lblMessage = new JLabel("NB: Make sure to zone and set up Diffusers before using this tool.");
	
	/**
	 * Set to 0 after OK and 2 after Cancel. Any other way of hiding the dialog keeps the starting
	 * 2, so it reads the same as Cancel.
	 */
	public int dialogResult = 2;
	
	private MasterController mc;
	
	/**
	 * Selection positions are saved before redraw clears the models and restored after it. A -1
	 * from an empty selection is turned into 0 by redraw.
	 */
	private int lastSelectedFancoilDiffuserIndex;
	private int lastSelectedFancoilAvailableDiffuserIndex;
	
	private ArrayList<FanCoilNode> multizoneEnabledFancoils;
		
	/**
	 * Create the dialog.
	 */
	public Dialog(JFrame frame, MasterController mc, ArrayList<FanCoilNode> multizoneEnabledFancoils) {
		// The dialog is modal, so the caller's setVisible(true) blocks until the dialog is hidden.
		super(frame, true);
		
		this.setPreferredSize(new Dimension(800, 600));
		this.setMaximumSize(new Dimension(800, 600));
		
		this.mc = mc;
		
		setTitle("Configure Fan Coil Zones");
		setBounds(100, 100, 952, 685);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		GridBagLayout gbl_contentPanel = new GridBagLayout();
		// The grid has 17 columns and 20 rows of 30 pixels. The left lists span columns 0 to 6,
		// the arrow buttons columns 7 to 9 and the right list columns 10 to 16.
		gbl_contentPanel.columnWidths = new int[]{30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30};
		gbl_contentPanel.rowHeights = new int[]{30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30};
		gbl_contentPanel.columnWeights = new double[]{1.0, Double.MIN_VALUE, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 1.0};
		gbl_contentPanel.rowWeights = new double[]{1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0};
		contentPanel.setLayout(gbl_contentPanel);
		{
			JLabel lblNewLabel = new JLabel("Fan Coils");
			lblNewLabel.setFont(new Font("Dialog", Font.BOLD, 14));
			GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
			gbc_lblNewLabel.insets = new Insets(5, 0, 0, 0);
			gbc_lblNewLabel.gridwidth = 7;
			gbc_lblNewLabel.gridx = 0;
			gbc_lblNewLabel.gridy = 0;
			contentPanel.add(lblNewLabel, gbc_lblNewLabel);
		}
		{
			JLabel lblNewLabel = new JLabel("Fan Coil Zones");
			lblNewLabel.setFont(new Font("Dialog", Font.BOLD, 14));
			GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
			gbc_lblNewLabel.insets = new Insets(5, 0, 0, 0);
			gbc_lblNewLabel.gridwidth = 7;
			gbc_lblNewLabel.gridx = 10;
			gbc_lblNewLabel.gridy = 0;
			contentPanel.add(lblNewLabel, gbc_lblNewLabel);
		}
		{
			JScrollPane scrollPane = new JScrollPane();
			GridBagConstraints gbc_scrollPane = new GridBagConstraints();
			// Upper half of the left side, rows 1 to 9, which leaves row 10 for the Available
			// Zones heading.
			gbc_scrollPane.gridheight = 9;
			gbc_scrollPane.gridwidth = 7;
			gbc_scrollPane.insets = new Insets(0, 0, 5, 5);
			gbc_scrollPane.fill = GridBagConstraints.BOTH;
			gbc_scrollPane.gridx = 0;
			gbc_scrollPane.gridy = 1;
			contentPanel.add(scrollPane, gbc_scrollPane);
			{
				
				// Every change of fan coil, including the one init makes, rebuilds both diffuser
				// lists.
				listFancoilsWithZoneInfos.addListSelectionListener(new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						listFancoilsValueChanged(e);
					}
				});
				
				scrollPane.setViewportView(listFancoilsWithZoneInfos);
				listFancoilsWithZoneInfos.setModel(modelListFancoils);
			}
		}
		{
			JScrollPane scrollPane = new JScrollPane();
			GridBagConstraints gbc_scrollPane = new GridBagConstraints();
			gbc_scrollPane.insets = new Insets(0, 0, 5, 0);
			// Spans rows 1 to 18, the full height beside both left-hand lists.
			gbc_scrollPane.gridheight = 18;
			gbc_scrollPane.gridwidth = 7;
			gbc_scrollPane.fill = GridBagConstraints.BOTH;
			gbc_scrollPane.gridx = 10;
			gbc_scrollPane.gridy = 1;
			contentPanel.add(scrollPane, gbc_scrollPane);
			{
				scrollPane.setViewportView(listCurSelectedFancoilWithZoneInfosDiffuserWithZoneInfos);
				listCurSelectedFancoilWithZoneInfosDiffuserWithZoneInfos.setModel(modelListCurFancoilsDiffuserWithZoneInfos);
			}
		}
		{
			JLabel lblNewLabel = new JLabel("Available Zones");
			lblNewLabel.setFont(new Font("Dialog", Font.BOLD, 14));
			GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
			gbc_lblNewLabel.insets = new Insets(5, 0, 0, 0);
			gbc_lblNewLabel.gridwidth = 7;
			gbc_lblNewLabel.gridx = 0;
			gbc_lblNewLabel.gridy = 10;
			contentPanel.add(lblNewLabel, gbc_lblNewLabel);
		}
		{
			JScrollPane scrollPane = new JScrollPane();
			GridBagConstraints gbc_scrollPane = new GridBagConstraints();
			gbc_scrollPane.gridheight = 8;
			gbc_scrollPane.gridwidth = 7;
			gbc_scrollPane.insets = new Insets(0, 0, 5, 5);
			gbc_scrollPane.fill = GridBagConstraints.BOTH;
			gbc_scrollPane.gridx = 0;
			gbc_scrollPane.gridy = 11;
			contentPanel.add(scrollPane, gbc_scrollPane);
			{
				listCurSelectedFancoilWithZoneInfosAvailableDiffuserWithZoneInfos.setModel(modelListCurFancoilAvailableDiffuserWithZoneInfos);
				scrollPane.setViewportView(listCurSelectedFancoilWithZoneInfosAvailableDiffuserWithZoneInfos);
			}
		}
		{
			// Moves the selected available diffuser over to the right-hand list of linked zones.
			btnInclude.setIcon(ResourceManager.getImageIcon("arrowRight2.png"));
			btnInclude.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					btnIncludeActionPerformed(e);
				}
			});
			GridBagConstraints gbc_btnInclude = new GridBagConstraints();
			gbc_btnInclude.gridwidth = 3;
			gbc_btnInclude.insets = new Insets(0, 0, 5, 5);
			gbc_btnInclude.gridx = 7;
			gbc_btnInclude.gridy = 11;
			contentPanel.add(btnInclude, gbc_btnInclude);
		}
		{
			// Moves the selected linked diffuser back to the available list.
			btnExclude.setIcon(ResourceManager.getImageIcon("arrowLeft2.png"));
			btnExclude.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					btnExcludeActionPerformed(e);
				}
			});
			GridBagConstraints gbc_btnExclude = new GridBagConstraints();
			gbc_btnExclude.gridwidth = 3;
			gbc_btnExclude.insets = new Insets(0, 0, 5, 5);
			gbc_btnExclude.gridx = 7;
			gbc_btnExclude.gridy = 13;
			contentPanel.add(btnExclude, gbc_btnExclude);
		}
		{
			GridBagConstraints gbc_label = new GridBagConstraints();
			gbc_label.anchor = GridBagConstraints.WEST;
			gbc_label.gridwidth = 17;
			gbc_label.insets = new Insets(0, 0, 0, 5);
			gbc_label.gridx = 0;
			gbc_label.gridy = 19;
			contentPanel.add(lblMessage, gbc_label);
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("OK");
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						okButtonActionPerformed(e);
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// Pressing Enter in the dialog triggers OK.
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("Cancel");
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						cancelButtonActionPerformed(e);
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
		
		// Runs after every component and listener is in place, because selecting the first fan
		// coil fires the list listener.
		init(mc, frame, multizoneEnabledFancoils);
		
		this.pack();
	}
	
	private void init(MasterController mc, JFrame frame, ArrayList<FanCoilNode> specificFancoils) {
		this.setLocationRelativeTo(frame);
		
		// Each zone is represented by its first fan-coil node, so every returned zone is expected
		// to hold at least one.
		CopyOnWriteArrayList<Zone> zones = mc.getZones(NodeType.NodeTypes.FanCoil);
		for (Zone zone : zones) {
			FanCoilNode fn = (FanCoilNode)zone.getAllNodesOfType(NodeType.NodeTypes.FanCoil).get(0);
			// With a null list, only multi-loop-enabled fan coils are shown; contains compares
			// entries with equals.
			if (fn.isMultiLoopEnabled() == true || (specificFancoils != null && specificFancoils.contains(fn))) {
				FancoilWithZoneInfo fcn = new FancoilWithZoneInfo(mc, zone);
				modelListFancoils.addElement(fcn);
			}
		}
		
		if (modelListFancoils.size() > 0) {		
			// This selection already fires listFancoilsValueChanged, so the redraw below repeats
			// the rebuild.
			listFancoilsWithZoneInfos.setSelectedIndex(0);
			
			redraw();
			//At start everything goes to first element
			listCurSelectedFancoilWithZoneInfosAvailableDiffuserWithZoneInfos.setSelectedIndex(0);
			// Index 0 on an empty list selects nothing, and the include and exclude handlers treat
			// that as no selection.
			listCurSelectedFancoilWithZoneInfosDiffuserWithZoneInfos.setSelectedIndex(0);
		}else {
			JOptionPane.showMessageDialog(frame, "No Fan Coils were found with Master Command (sdo 13) / Multi-Zone enabled.\r\n" + 
					"Please enable Fan Coil Multi-Zone property first.");
			// Hiding is queued on the event thread instead of being done here, while the dialog is
			// still being built; dialogResult stays 2.
			SwingUtilities.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					setVisible(false);
				}
			});
		}
	}
	
	/**
	 * Rebuilds both diffuser lists from scratch for the selected fan coil. Clearing the models
	 * drops their selection, which the callers restore afterwards.
	 */
	private void redraw() {
		modelListCurFancoilAvailableDiffuserWithZoneInfos.clear();
		modelListCurFancoilsDiffuserWithZoneInfos.clear();
		FancoilWithZoneInfo selectedFc = (FancoilWithZoneInfo)listFancoilsWithZoneInfos.getSelectedValue();
		if (selectedFc != null) {			
			for (DiffuserWithZoneInfo diffuser : selectedFc.getLinkedDiffuserWithZoneInfos()) {
				modelListCurFancoilsDiffuserWithZoneInfos.addElement(diffuser);
			}
			
			// The master controller receives the links of every fan coil in the dialog, not only
			// the selected one, when it picks the free diffusers.
			ArrayList<FancoilWithZoneInfo> fcList = new ArrayList<FancoilWithZoneInfo>();
			for (int i = 0; i < modelListFancoils.getSize(); i++) {
				fcList.add((FancoilWithZoneInfo)modelListFancoils.getElementAt(i));
			}	
			
			for (DiffuserWithZoneInfo dzi : DiffuserWithZoneInfo.getAvailableDiffuserWithZonesInfos(selectedFc, fcList)) {
				modelListCurFancoilAvailableDiffuserWithZoneInfos.addElement(dzi);
			}
		}
		
		// Each button is enabled only when the list it takes from has at least one entry.
		btnInclude.setEnabled(modelListCurFancoilAvailableDiffuserWithZoneInfos.size() == 0 ? false : true);
		btnExclude.setEnabled(modelListCurFancoilsDiffuserWithZoneInfos.size() == 0 ? false : true);
		
		// getSelectedIndex gives -1 when nothing was selected. Resetting to 0 keeps the later
		// setSelectedIndex calls on the first entry.
		if (lastSelectedFancoilDiffuserIndex == -1) {
			lastSelectedFancoilDiffuserIndex = 0;
		}
		
		if (lastSelectedFancoilAvailableDiffuserIndex == -1) {
			lastSelectedFancoilAvailableDiffuserIndex = 0;
		} 
	}
	
	protected void listFancoilsValueChanged(ListSelectionEvent e) {
		redraw();
		//At start everything goes to first element
		listCurSelectedFancoilWithZoneInfosDiffuserWithZoneInfos.setSelectedIndex(0);
		listCurSelectedFancoilWithZoneInfosAvailableDiffuserWithZoneInfos.setSelectedIndex(0);
		
	}
	protected void okButtonActionPerformed(ActionEvent e) {
		this.dialogResult = 0;		
		// Hiding the modal dialog returns control to the caller of setVisible.
		this.setVisible(false);
	}
	
	protected void cancelButtonActionPerformed(ActionEvent e) { 
		this.dialogResult = 2;
		this.setVisible(false);
	}
	
	protected void btnIncludeActionPerformed(ActionEvent e) {
		FancoilWithZoneInfo fc = (FancoilWithZoneInfo)listFancoilsWithZoneInfos.getSelectedValue();
		DiffuserWithZoneInfo diffuserAvailable = (DiffuserWithZoneInfo)listCurSelectedFancoilWithZoneInfosAvailableDiffuserWithZoneInfos.getSelectedValue();
		// With nothing selected, for example when the list is empty, only the message changes.
		if (diffuserAvailable == null) {
			lblMessage.setText(String.format("Select an available zone to add/link to the current selected Fan Coil %s.", 
					fc.toString()));
			return;
		}
		
		int d = diffuserAvailable.getChannelNumber();
		// getLoopOnCh gives a 1-based loop number for the diffuser's channel, and subtracting one
		// makes it an index. For example, loop 3 flips linkedZones index 2.
		int fcZone = diffuserAvailable.zone.getLoopOnCh(d) - 1;
		
		// Only the wrapper's copy of the flags changes here; redraw then recomputes both lists
		// from it.
		fc.linkedZones.set(fcZone, true);
		
		// Positions are read before redraw empties the models.
		lastSelectedFancoilDiffuserIndex = listCurSelectedFancoilWithZoneInfosDiffuserWithZoneInfos.getSelectedIndex();
		lastSelectedFancoilAvailableDiffuserIndex = listCurSelectedFancoilWithZoneInfosAvailableDiffuserWithZoneInfos.getSelectedIndex();
		
		redraw();
		
		// If the available list is now shorter than the saved position, the position steps back
		// one. For example, index 2 in a list that now holds 2 entries becomes 1.
		if (lastSelectedFancoilAvailableDiffuserIndex > modelListCurFancoilAvailableDiffuserWithZoneInfos.size() - 1) {
			lastSelectedFancoilAvailableDiffuserIndex -= 1;
		}
		
		listCurSelectedFancoilWithZoneInfosDiffuserWithZoneInfos.setSelectedIndex(lastSelectedFancoilDiffuserIndex);
		listCurSelectedFancoilWithZoneInfosAvailableDiffuserWithZoneInfos.setSelectedIndex(lastSelectedFancoilAvailableDiffuserIndex);
		
	}
	
	protected void btnExcludeActionPerformed(ActionEvent e) {
		FancoilWithZoneInfo fc = (FancoilWithZoneInfo)listFancoilsWithZoneInfos.getSelectedValue();
		DiffuserWithZoneInfo diffuser = (DiffuserWithZoneInfo)listCurSelectedFancoilWithZoneInfosDiffuserWithZoneInfos.getSelectedValue();
		//Check if element in right list is selected
		if (diffuser == null) {
			lblMessage.setText(String.format("Select one of the zones to remove/unlink from %s.", 
					fc.toString()));
			return;
		}
		
		int d = diffuser.getChannelNumber();
		int fcZone = diffuser.zone.getLoopOnCh(d) - 1;		
		
		// Clears the same loop flag that include sets, at index loop number minus one.
		fc.linkedZones.set(fcZone, false);
		
		lastSelectedFancoilDiffuserIndex = listCurSelectedFancoilWithZoneInfosDiffuserWithZoneInfos.getSelectedIndex();
		lastSelectedFancoilAvailableDiffuserIndex = listCurSelectedFancoilWithZoneInfosAvailableDiffuserWithZoneInfos.getSelectedIndex(); 
		
		redraw();
		
		// This mirrors include for the linked list: a saved position past its new end moves back
		// one.
		if (lastSelectedFancoilDiffuserIndex > modelListCurFancoilsDiffuserWithZoneInfos.size() - 1) {
			lastSelectedFancoilDiffuserIndex -= 1;
		}
		
		listCurSelectedFancoilWithZoneInfosDiffuserWithZoneInfos.setSelectedIndex(lastSelectedFancoilDiffuserIndex);
		listCurSelectedFancoilWithZoneInfosAvailableDiffuserWithZoneInfos.setSelectedIndex(lastSelectedFancoilAvailableDiffuserIndex);
	}

	/**
	 * 
	 * @return Hashmap<fancoilNode, linkedLoops>
	 */
	public HashMap<FanCoilNode, ArrayList<Boolean>> getFancoilLinkedLoops() {
		// Maps each fan-coil node to its wrapper's own linkedZones list, not a copy, holding every
		// include and exclude. The map is built the same way after OK or Cancel, so dialogResult
		// tells the two apart.
		HashMap<FanCoilNode, ArrayList<Boolean>> result = new HashMap<FanCoilNode, ArrayList<Boolean>>();
		for (int i = 0; i < modelListFancoils.getSize(); i++) {
			FancoilWithZoneInfo fc = (FancoilWithZoneInfo)modelListFancoils.getElementAt(i);
			result.put(fc.fancoilNode, fc.linkedZones);
		}
		
		return result; 
	}
}
