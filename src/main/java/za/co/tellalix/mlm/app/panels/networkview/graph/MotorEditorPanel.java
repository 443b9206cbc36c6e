/*
 * Builds a 200x200 form with OK and Cancel along the bottom and a grid of rows above. The rows are
 * a heater value with an "A" toggle, a motor row with only an "A" toggle, and goto, min and max
 * values. The constructor only creates and lays out the components; no listeners are attached
 * here. The four text fields are held in instance fields, while the labels, toggles and buttons
 * are locals reachable only through the component tree.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

public class MotorEditorPanel extends JPanel {
	private JTextField maxTextField;
	private JTextField minTextField;
	private JTextField gotoTextField;
	private JTextField heaterTextField;

	/**
	 * Create the panel.
	 */
	public MotorEditorPanel() {
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(200, 200));

		// Button row along the bottom edge. JPanel's default flow layout puts OK to the left of
		// Cancel, in the order they are added.
		final JPanel panel_2 = new JPanel();
		add(panel_2, BorderLayout.SOUTH);

		final JButton okButton = new JButton();
		okButton.setText("OK");
		panel_2.add(okButton);

		final JButton cancelButton = new JButton();
		cancelButton.setText("Cancel");
		panel_2.add(cancelButton);

		// Form grid with labels in column 0, text fields in column 1 and "A" toggles in column 2.
		// Rows 0 to 4 hold heater, motor, goto, min and max.
		final JPanel panel_1 = new JPanel();
		panel_1.setLayout(new GridBagLayout());
		add(panel_1, BorderLayout.CENTER);

		final JLabel heaterLabel = new JLabel();
		heaterLabel.setText("Heater");
		final GridBagConstraints gridBagConstraints_4 = new GridBagConstraints();
		// A six-pixel right inset keeps the Heater label off its field. This label keeps the
		// default centre anchor, while the other labels are anchored west.
		gridBagConstraints_4.insets = new Insets(0, 0, 0, 6);
		gridBagConstraints_4.gridy = 0;
		gridBagConstraints_4.gridx = 0;
		panel_1.add(heaterLabel, gridBagConstraints_4);

		heaterTextField = new JTextField();
		final GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
		// Column 1 is the only column given horizontal weight, set here on row 0, so it takes all
		// the extra width. GridBagLayout uses the largest weight found in a column, so the goto,
		// min and max fields stretch with it through their horizontal fill.
		gridBagConstraints_1.weighty = 0.0;
		gridBagConstraints_1.weightx = 1.0;
		gridBagConstraints_1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_1.gridy = 0;
		gridBagConstraints_1.gridx = 1;
		panel_1.add(heaterTextField, gridBagConstraints_1);

		final JToggleButton heaterAutoToggleButton = new JToggleButton();
		// Narrow side margins keep the one-letter toggle compact; the motor toggle below uses the
		// same margins.
		heaterAutoToggleButton.setMargin(new Insets(0, 5, 0, 5));
		heaterAutoToggleButton.setText("A");
		final GridBagConstraints gridBagConstraints_5 = new GridBagConstraints();
		gridBagConstraints_5.gridy = 0;
		gridBagConstraints_5.gridx = 2;
		panel_1.add(heaterAutoToggleButton, gridBagConstraints_5);

		final JLabel motorLabel = new JLabel();
		motorLabel.setText("Motor");
		final GridBagConstraints gridBagConstraints_8 = new GridBagConstraints();
		gridBagConstraints_8.anchor = GridBagConstraints.WEST;
		gridBagConstraints_8.gridy = 1;
		gridBagConstraints_8.gridx = 0;
		panel_1.add(motorLabel, gridBagConstraints_8);

		// Row 1 has no text field, so column 1 is empty there and this toggle sits directly under
		// the heater toggle in column 2.
		final JToggleButton autoToggleButton = new JToggleButton();
		autoToggleButton.setMargin(new Insets(0, 5, 0, 5));
		autoToggleButton.setText("A");
		final GridBagConstraints gridBagConstraints_7 = new GridBagConstraints();
		gridBagConstraints_7.gridy = 1;
		gridBagConstraints_7.gridx = 2;
		panel_1.add(autoToggleButton, gridBagConstraints_7);

		final JLabel gotoLabel = new JLabel();
		gotoLabel.setText("Goto");
		final GridBagConstraints gridBagConstraints_6 = new GridBagConstraints();
		gridBagConstraints_6.anchor = GridBagConstraints.WEST;
		gridBagConstraints_6.gridy = 2;
		gridBagConstraints_6.gridx = 0;
		panel_1.add(gotoLabel, gridBagConstraints_6);

		gotoTextField = new JTextField();
		final GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();
		gridBagConstraints_2.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_2.gridy = 2;
		gridBagConstraints_2.gridx = 1;
		panel_1.add(gotoTextField, gridBagConstraints_2);

		final JLabel minLabel = new JLabel();
		minLabel.setText("Min");
		final GridBagConstraints gridBagConstraints_9 = new GridBagConstraints();
		gridBagConstraints_9.anchor = GridBagConstraints.WEST;
		gridBagConstraints_9.gridy = 3;
		gridBagConstraints_9.gridx = 0;
		panel_1.add(minLabel, gridBagConstraints_9);

		minTextField = new JTextField();
		final GridBagConstraints gridBagConstraints_3 = new GridBagConstraints();
		gridBagConstraints_3.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_3.gridy = 3;
		gridBagConstraints_3.gridx = 1;
		panel_1.add(minTextField, gridBagConstraints_3);

		final JLabel maxLabel = new JLabel();
		maxLabel.setText("Max");
		final GridBagConstraints gridBagConstraints_11 = new GridBagConstraints();
		gridBagConstraints_11.anchor = GridBagConstraints.WEST;
		gridBagConstraints_11.gridy = 4;
		gridBagConstraints_11.gridx = 0;
		panel_1.add(maxLabel, gridBagConstraints_11);

		maxTextField = new JTextField();
		final GridBagConstraints gridBagConstraints_12 = new GridBagConstraints();
		gridBagConstraints_12.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_12.gridy = 4;
		gridBagConstraints_12.gridx = 1;
		panel_1.add(maxTextField, gridBagConstraints_12);

		// Empty filler in row 5 that spans all three columns. Its weighty of 1.0 is the only
		// vertical weight in the grid, so it absorbs spare height and keeps rows 0 to 4 at the top
		// instead of centred.
		final JPanel panel = new JPanel();
		final GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridx = 0;
		panel_1.add(panel, gridBagConstraints);
	}

}
