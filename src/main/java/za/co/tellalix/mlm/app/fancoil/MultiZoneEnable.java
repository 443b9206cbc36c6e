/*
 * Shows one wizard card with a check box that enables driving a Fan Coil from VAV Diffuser data,
 * plus help buttons whose tooltips explain the feature. A one-second Swing timer polls the live
 * master controller. Whenever the controller reports no Diffuser nodes, the timer greys out the
 * check box and its label and shows a message. The timer is stopped in removeNotify and started
 * again in addNotify, so it polls only while the panel sits in a displayed hierarchy. Callers read
 * the choice through useDiffuserData and clear it through reset.
 */
package za.co.tellalix.mlm.app.fancoil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.ToolTipManager;

import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.mlm.app.LharHelpButton;
import za.co.tellalix.mlm.app.co2.Messages;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.wizards.SelectZones;
import za.co.tellalix.mlm.app.wizards.factoryTester.JButtonWithTag;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharPanel;

public class MultiZoneEnable extends LharPanel {

	private static final String strThreeSpeedHigh = "Switch between High and Medium Fan Speed at";
	private static final String strThreeSpeedLow = "Switch between Low and Medium Fan Speed at";
	private static final String strEnableOccupancy = Messages.getString("CO2Setup.2");
	private static final String strDisableOccupancy = Messages.getString("CO2Setup.3");
	private JPanel panel;
	private JPanel panelEnable;
	private JLabel lblUseDiffuserData;
	private JCheckBox cbUseDiffuserData;
	private JPanel panel_20;
	private JPanel panel_2;
	private JPanel panel_13;
	private LharHelpButton btnHelpUseDiffuserData;
	private JPanel panelEnable_1;
	private JPanel panel_3;
	private JPanel panel_8;
	private JLabel lblHeading;
	private LharHelpButton lhbHeading;
	private JLabel lblMessage;
	private Timer timerCheckDiffusers;
	private SelectZones selectZones;

	/**
	 * Create the panel.
	 */
	public MultiZoneEnable(SelectZones selectZones) {
		this.selectZones=selectZones;
		setPreferredSize(new Dimension(515, 500));
		setLayout(new BorderLayout(0, 0));

		panel = new JPanel();
		add(panel, BorderLayout.CENTER);
		// GridLayout gives all 17 rows equal height even though only two are filled, so each
		// filled row gets a seventeenth of the panel height and both sit compactly at the top.
		panel.setLayout(new GridLayout(17, 1, 0, 0));

		SpinnerNumberModel spinnerModel = new SpinnerNumberModel(5.0, 5.0, 7.0, 0.1);

		panelEnable_1 = new JPanel();
		panel.add(panelEnable_1);
		panelEnable_1.setLayout(new BorderLayout(0, 0));

		panel_3 = new JPanel();
		panelEnable_1.add(panel_3, BorderLayout.NORTH);
		panel_3.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

		panel_8 = new JPanel();
		// The cast holds because a new JPanel starts with a FlowLayout; only the horizontal gap is
		// changed, so the centered alignment is kept.
		FlowLayout fl_panel_8 = (FlowLayout) panel_8.getLayout();
		fl_panel_8.setHgap(0);
		panel_3.add(panel_8);

		lblHeading = new JLabel("The Fan Coil can use VAV Diffuser data to control multiple zones from a single Fan Coil.");
		lblHeading.setHorizontalAlignment(SwingConstants.RIGHT);
		lblHeading.setFont(new Font("Dialog", Font.PLAIN, 12));
		panel_8.add(lblHeading);

		lhbHeading = new LharHelpButton();
		lhbHeading.setMyLabel(lblHeading);
		// The HTML tooltip is the help text for the heading, and setMyLabel ties this help button
		// to lblHeading.
		lhbHeading.setToolTipText("<html><font size=\"12px\"><p>The fan speed of the Fan Coil is determined by the average Diffuser opening.<br>Temperature control is based on average room temperature and setpoint.</p></font></html>");
		panel_8.add(lhbHeading);

		panelEnable = new JPanel();

		panel.add(panelEnable);
		panelEnable.setLayout(new BorderLayout(0, 0));

		panel_20 = new JPanel();
		// Added without a constraint, so BorderLayout places it in CENTER and it fills
		// panelEnable.
		panelEnable.add(panel_20);
		panel_20.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));

		panel_2 = new JPanel();
		FlowLayout flowLayout = (FlowLayout) panel_2.getLayout();
		flowLayout.setHgap(0);
		flowLayout.setVgap(0);
		flowLayout.setAlignment(FlowLayout.RIGHT);
		panel_20.add(panel_2);

		lblUseDiffuserData = new JLabel("Enable");
		lblUseDiffuserData.setHorizontalAlignment(SwingConstants.RIGHT);
		panel_2.add(lblUseDiffuserData);
		lblUseDiffuserData.setFont(new Font("Dialog", Font.PLAIN, 12));

		panel_13 = new JPanel();
		FlowLayout flowLayout_1 = (FlowLayout) panel_13.getLayout();
		flowLayout_1.setHgap(0);
		flowLayout_1.setAlignment(FlowLayout.LEFT);
		panel_20.add(panel_13);

		// The box has no text of its own; the separate Enable label is its caption, and
		// setLabelFor links the two.
		cbUseDiffuserData = new JCheckBox("");
		lblUseDiffuserData.setLabelFor(cbUseDiffuserData);
		panel_13.add(cbUseDiffuserData);

		lblMessage = new JLabel("");
		// Sits beside the check box and is filled or cleared by the timer tick.
		panel_13.add(lblMessage);

		btnHelpUseDiffuserData = new LharHelpButton();
		btnHelpUseDiffuserData.setMyLabel(lblUseDiffuserData);
		btnHelpUseDiffuserData.setToolTipText("<html><p><font size=\"12px\">Select to use Diffusers average disk position, temp and setpoint to control Fan Coil.<br></font></p></html>");

		panel_20.add(btnHelpUseDiffuserData);
		
		cbUseDiffuserData.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				cbUseDiffuserDataActionPerformed(e);
			}
		});

		// Runs the handler once so the initial state goes through the same path as a click; the
		// handler does not read its event, so null is accepted here.
		cbUseDiffuserDataActionPerformed(null);
		// The Swing Timer fires every 1000 ms on the event dispatch thread, so the tick may change
		// components directly.
		timerCheckDiffusers = new Timer(1000, e -> timerCheckDiffusersElapsed());

		timerCheckDiffusers.start();
	}

	private void timerCheckDiffusersElapsed() {
		// With no live controller open, nothing changes and the label, box and message keep
		// whatever the last tick set (enabled and blank at first).
		MasterController mc = Workspace.workspace.gextCurrentLiveOpenMasterController();
		if (mc != null) {
			// Any count above zero enables the controls: 3 Diffusers enable them and blank the
			// message, while 0 disables them and shows the notice.
			boolean isDiffusers = mc.getAllNodesOfType(NodeType.NodeTypes.Diffuser).size() > 0;
			lblUseDiffuserData.setEnabled(isDiffusers);
			cbUseDiffuserData.setEnabled(isDiffusers);
			if (isDiffusers) {
				lblMessage.setText("");
			} else {
				lblMessage.setText("    No Diffusers detected");
			}
		}
	}

	@Override
	public void addNotify() {
		super.addNotify();
		timerCheckDiffusers.start();
	}

	@Override
	public void removeNotify() {
		// The timer is stopped before the peer is released, so no tick polls the controller after
		// the panel leaves a hierarchy.
		timerCheckDiffusers.stop();
		super.removeNotify();
	}

	public String gextTitle() {
		return " Multi-Zone Control";
	}

	public void reset() {
		// setSelected does not fire ActionListeners, so the handler is called by hand afterwards.
		cbUseDiffuserData.setSelected(false);
		cbUseDiffuserDataActionPerformed(null);
	}

	public void activate() {
	}

	/**
	 * Returns true unconditionally, so this card never holds the wizard back, whether or not the
	 * box is ticked.
	 */
	public boolean canGoToNextCard() {
		return true;
	}

	public void autoWizardPanelsRequestEventChangeRequest(AutoWizardPanels.AutoWizardPanelsRequestEventType eType, Object... objects) {
	}

	/**
	 * Reports the tick even while the box is disabled, because setEnabled from the timer does not
	 * clear the selection.
	 */
	public boolean useDiffuserData() {
		return cbUseDiffuserData.isSelected();
	}


	protected void cbUseDiffuserDataActionPerformed(ActionEvent e) {
		boolean isSelected = cbUseDiffuserData.isSelected();
	}

	protected void btnHelpsMouseMoved(MouseEvent e) {
		// Forwarding the event to the shared ToolTipManager shows the tooltip at once, as if the
		// pointer had entered. The 60000 ms dismiss delay is global, so it applies to every
		// tooltip in the application.
		ToolTipManager.sharedInstance().mousePressed(e);
		ToolTipManager.sharedInstance().mouseEntered(e);
		ToolTipManager.sharedInstance().setDismissDelay(60000);
	}

	protected void btnHelpUseDiffuserDataActionPerformed(ActionEvent e) {
		// The source must be a JButtonWithTag whose tag is a JLabel; any other source throws
		// ClassCastException. The label text becomes the dialog title and the tooltip becomes its
		// body.
		JButtonWithTag button = ((JButtonWithTag) e.getSource());
		JLabel l = (JLabel) button.tag;
		JOptionPane.showMessageDialog(this, button.getToolTipText(), l.getText(), JOptionPane.INFORMATION_MESSAGE);

	}


}
