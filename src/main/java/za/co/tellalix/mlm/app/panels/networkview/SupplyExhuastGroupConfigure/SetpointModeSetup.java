/*
 * Wizard card for choosing how the master diffuser group gets its flow setpoint: a mode combo plus
 * a flow setpoint % field and a flow offset % field. On the first activate(), and on every
 * reset(), the card loads the mode, setpoint and offset from the onboard master node of the group
 * selected in the node search panel. After that, combo changes enable the setpoint field only for
 * "Local" and the offset field only when the chosen mode maps to Remote. Each field is clamped by
 * a 500 ms timer once typing pauses. canGoToNextCard() stops the wizard from leaving while either
 * field does not parse as a number.
 */
package za.co.tellalix.mlm.app.panels.networkview.SupplyExhuastGroupConfigure;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;
import javax.swing.Timer;
import javax.swing.text.NumberFormatter;

import za.co.tellalix.bacs.net.mlm.DiffuserNodeGroup;
import za.co.tellalix.bacs.net.mlm.TempNode;
import za.co.tellalix.bacs.net.mlm.TempNode.GradaSetpointMode;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharPanel;

public class SetpointModeSetup extends LharPanel {
	private JPanel panel;
	private SpinnerNumberModel spinnerNumModel1;
	private SpinnerNumberModel spinnerNumModel2;
	private JPanel panelSetpointMode;
	private JLabel lblEnable;
	private JComboBox comboBox;
	private NodeSearchPanel nodeSearchPanel;
	private JPanel panelFlowSetpointPerc;
	private JLabel lblFlowSetpoint;
	private JFormattedTextField tfFlowSetpointPerc;
	private int activateCount;
	private JPanel panelFlowOffsetPerc;
	private JLabel lblFlowOffset;
	private JFormattedTextField tfFlowOffsetPerc;
	/**
	 * Set on the first activate() so later activations keep the user's edits instead of reloading
	 * from the master; reset() reloads regardless of this flag.
	 */
	private boolean wasActiveBefore;
	/**
	 * Debounce timers: each key release restarts one, so its clamp runs 500 ms after the last
	 * keystroke in that field.
	 */
	private Timer timerFlowSetpoint;
	private Timer timerFlowOffset;

	
	/**
	 * The node search panel must already hold a selected DiffuserNodeGroup before activate() or
	 * reset() runs, because loading casts its selection to that type.
	 */
	public SetpointModeSetup(NodeSearchPanel _nodeSearchPanel){
		activateCount = 0;
		wasActiveBefore = false;
		nodeSearchPanel = _nodeSearchPanel;
		
		setLayout(new BorderLayout(0, 0));
		
		panel = new JPanel();
		add(panel, BorderLayout.CENTER);
		// Ten grid rows but only three are filled, so each control row gets a tenth of the panel
		// height and the rest stays blank.
		int rowCount = 10;
		panel.setLayout(new GridLayout(rowCount, 1, 0, 0));
	
		panelSetpointMode = new JPanel();
		panel.add(panelSetpointMode);
		
		lblEnable = new JLabel("Setpoint Mode");
		panelSetpointMode.add(lblEnable);
		
		comboBox = new JComboBox();
		comboBox.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				comboBoxActionPerformed(e);
			}
		});
		// These strings serve as mode names: the action handler converts the selected string with
		// TempNode.getGradaSetpointModeFromString, and loading selects the master's mode string,
		// so both must use the same spelling.
		comboBox.setModel(new DefaultComboBoxModel(new String[] {"0-10V", "2-10V", "Local", "Remote"}));
		panelSetpointMode.add(comboBox);
		
		panelFlowSetpointPerc = new JPanel();
		panel.add(panelFlowSetpointPerc);
		
		lblFlowSetpoint = new JLabel("Flow Setpoint %");
		panelFlowSetpointPerc.add(lblFlowSetpoint);
		
		//	 Create format controller - floating-point values
		NumberFormat format = NumberFormat.getInstance();
		NumberFormatter formatter = new NumberFormatter(format);
		formatter.setValueClass(Double.class);
		formatter.setMinimum(0);
		formatter.setMaximum(100);
		formatter.setAllowsInvalid(false);
		formatter.setCommitsOnValidEdit(true);
		tfFlowSetpointPerc = new JFormattedTextField("##.#");
		
		// Fired by timerFlowSetpoint; it stops the repeating timer first so the clamp runs once.
		// Out-of-range text is rewritten to the nearest bound, so 150 becomes 100 and -3 becomes
		// 0. Text that does not parse becomes 0, and in-range values are left as typed.
		ActionListener timerSetpointPerform = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				timerFlowSetpoint.stop();
				Double val = getFlowSetpointPercVal();
				if (val != null) {
					if (val > 100) {
						tfFlowSetpointPerc.setText("100");
					} else if (val < 0) {
						tfFlowSetpointPerc.setText("0");
					}
				} else {
					tfFlowSetpointPerc.setText("0");
				} 
			}
		};
		panelFlowSetpointPerc.add(tfFlowSetpointPerc);
		tfFlowSetpointPerc.setColumns(5);
		
		panelFlowOffsetPerc = new JPanel();
		panel.add(panelFlowOffsetPerc);
		
		lblFlowOffset = new JLabel("Flow Offset %");
		panelFlowOffsetPerc.add(lblFlowOffset);
		
		tfFlowOffsetPerc = new JFormattedTextField("##.#");
		
		// Same clamp for the offset, with an upper bound of 12.7, so 20 becomes 12.7 and
		// unparsable text becomes 0.
		ActionListener timerSetpointOffset = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				timerFlowOffset.stop();
				Double val = getFlowOffsetPercVal();
				if (val != null) {
					if (val > 12.7) {
						tfFlowOffsetPerc.setText("12.7");
					}  else if (val < 0) {
						tfFlowOffsetPerc.setText("0");
					}
				} else {
					tfFlowOffsetPerc.setText("0");
				}
			}
		};
		
		timerFlowSetpoint = new Timer(500, timerSetpointPerform);
		timerFlowOffset = new Timer(500, timerSetpointOffset);
		
		KeyAdapter keyListenerTfFlowSetpointPerc = new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				// Empty text stops the timer so a cleared field is not refilled with 0 while the
				// user is still typing; the next key that leaves text restarts the 500 ms wait.
				if (tfFlowSetpointPerc.getText().equals("")) {
					timerFlowSetpoint.stop();
				} else {
					timerFlowSetpoint.restart();	
				}
			}
		};
		
		KeyAdapter keyListenerTfFlowOffsetPerc = new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				if (tfFlowOffsetPerc.getText().equals("")) {
					timerFlowOffset.stop();
				} else {
					timerFlowOffset.restart();	
				}
			}
		};
		
		tfFlowSetpointPerc.addKeyListener(keyListenerTfFlowSetpointPerc);
		tfFlowOffsetPerc.addKeyListener(keyListenerTfFlowOffsetPerc);
		
		tfFlowOffsetPerc.setColumns(5);
		panelFlowOffsetPerc.add(tfFlowOffsetPerc);
	}
	
	
	@Override
	public void autoWizardPanelsRequestEventChangeRequest(
			AutoWizardPanels.AutoWizardPanelsRequestEventType autoWizardPanelsRequestEventType,
			Object... data) {
		// DO Nothing
		
	}

	@Override
	public String gextTitle() {
		return "Select the master Setpoint Mode.";
	}
	
	/**
	 * Unlike activate(), this reloads from the currently selected master every time, discarding
	 * edits made on this card.
	 */
	public void reset() {
		// get master node and rerun all set old values
		setupComboAndFlowSetpointFromCurrentSelectedMaster();
	}
	
	public String getSelectedSetpointMode(){
		return (String)comboBox.getSelectedItem();
	}
	
	/**
	 * Returns null for any text parseDouble rejects, such as empty text or "12,5", and callers
	 * treat null as invalid. No range check is done here, so "150" yields 150.0 until the clamp
	 * timer fires.
	 */
	public Double getFlowSetpointPercVal() {
		Double perc;
		try { 
			perc = Double.parseDouble(tfFlowSetpointPerc.getText());
		} catch (Exception e){ 
			perc = null;
		} 
		return perc;
	}
	
	public Double getFlowOffsetPercVal() {
		Double offset;
		try { 
			offset = Double.parseDouble(tfFlowOffsetPerc.getText());
		} catch (Exception e){ 
			offset = null;
		} 
		return offset;
	}

	/**
	 * Checks only that both fields parse, setpoint first. The first failure shows a single message
	 * quoting the raw text and returns false.
	 */
	public boolean canGoToNextCard(){
		if(getFlowSetpointPercVal() == null){
			JOptionPane.showMessageDialog(this, String.format("\"%s\" is not a valid setpoint value.", tfFlowSetpointPerc.getText()));
			return false;
		} else if (getFlowOffsetPercVal() == null) {
			JOptionPane.showMessageDialog(this, String.format("\"%s\" is not a valid offset value.", tfFlowOffsetPerc.getText()));
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Shows the master's stored offset and enables the field and label only for Remote. Any other
	 * mode shows 0.0 and greys them out, overwriting whatever offset was typed.
	 */
	private void setupOffset(GradaSetpointMode gradaSetpointMode) {
		DiffuserNodeGroup masterNodeGroup 		= (DiffuserNodeGroup)nodeSearchPanel.getSelectedNodeGroupBase();
		boolean isGrsSetpointRemote 			= gradaSetpointMode == GradaSetpointMode.Remote;
		
		double gradaSetpointPerc 				= isGrsSetpointRemote ? masterNodeGroup.gextOnboardMasterNode().getGradaOffsetPerc() : 0;
		tfFlowOffsetPerc.setText(String.valueOf(gradaSetpointPerc));
		
		tfFlowOffsetPerc.setEnabled(isGrsSetpointRemote);
		lblFlowOffset.setEnabled(isGrsSetpointRemote);
	}
	
	private void setupComboAndFlowSetpointFromCurrentSelectedMaster() {
		DiffuserNodeGroup selectedMaster	= (DiffuserNodeGroup)nodeSearchPanel.getSelectedNodeGroupBase();
		GradaSetpointMode gradaSetpointMode  	= selectedMaster.gextOnboardMasterNode().getGradaSetpointMode();
		String gradaSetpointModeString 			= selectedMaster.gextOnboardMasterNode().getGradaSetpointModeStr();
		// Off has no combo entry, so it falls back to the first item, "0-10V".
		if(gradaSetpointMode != GradaSetpointMode.Off){
			comboBox.setSelectedItem(gradaSetpointModeString);
		} else {
			comboBox.setSelectedIndex(0);
		}
		
		// Enable state follows the master's stored mode. The setpoint text is loaded even when the
		// field stays disabled.
		boolean isGrsSetpointLocal = gradaSetpointMode == GradaSetpointMode.Local;
		tfFlowSetpointPerc.setEnabled(isGrsSetpointLocal);
		lblFlowSetpoint.setEnabled(isGrsSetpointLocal);
		tfFlowSetpointPerc.setText(String.valueOf(selectedMaster.gextOnboardMasterNode().getGradaSetpointPerc()));
		setupOffset(gradaSetpointMode);
	}
	
	@Override
	public void activate() {
		if(!wasActiveBefore){
			wasActiveBefore = true;
			setupComboAndFlowSetpointFromCurrentSelectedMaster();
		}
	}
	
	/**
	 * Re-derives both enable states from the chosen item: the setpoint field is enabled only for
	 * "Local", and the offset is handled by setupOffset, which also replaces the offset text.
	 * Switching modes therefore discards a typed offset.
	 */
	protected void comboBoxActionPerformed(final ActionEvent e) {
		String selectedItem = (String) comboBox.getSelectedItem();
		
		boolean isGrsSetpointLocal = selectedItem.equals("Local");
		tfFlowSetpointPerc.setEnabled(isGrsSetpointLocal);
		lblFlowSetpoint.setEnabled(isGrsSetpointLocal);
		
		GradaSetpointMode gradaSetpointMode = TempNode.getGradaSetpointModeFromString(selectedItem);
		setupOffset(gradaSetpointMode);
	}
}
