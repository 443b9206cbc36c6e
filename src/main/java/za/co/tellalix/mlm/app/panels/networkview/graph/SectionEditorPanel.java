/*
 * Builds the inline editor panel shown for a section cell. The panel holds a setpoint label, a
 * spinner from 14 to 39 starting at 22 in steps of 1, and a write button. Enter anywhere in the
 * focused window triggers the write action. installAttributes records which section cell is being
 * edited, and the cell editor can be handed in through the second constructor.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jgraph.JGraph;

import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.Ref;

public class SectionEditorPanel extends JPanel {

	private LharLogger logger = new LharLogger(SectionEditorPanel.class);

	/**
	 * Set only by the CellEditor constructor; stays null when the no-argument constructor is used.
	 */
	private CellEditor cellEditor;
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private JPanel panelMain;


	private JButton btnWrite;
	private SpinnerNumberModel spinnerNumberModel;
	/**
	 * The section cell currently being edited, replaced on every installAttributes call.
	 */
	private SectionGraphCell editNggc;
	private JSpinner spinnerSetpoint;
	private JLabel lblSetpoint;

	/**
	 * Wires focus, mouse, key and change listeners to protected hooks so subclasses can override
	 * the behaviour without re-registering listeners.
	 */
	public SectionEditorPanel() {
		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent arg0) {
				thisFocusGained(arg0);
			}
		});
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				this_MouseClicked(e);
			}
		});
		setPreferredSize(new Dimension(235, 97));


		setLayout(new BorderLayout(0, 0));

		panelMain = new JPanel();
		add(panelMain, BorderLayout.SOUTH);
		((FlowLayout)panelMain.getLayout()).setAlignment(FlowLayout.LEFT);
		panelMain.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				panelMainMouseClicked(arg0);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				panelMainMouseReleased(e);
			}
		});


		lblSetpoint = new JLabel();
		panelMain.add(lblSetpoint);
		lblSetpoint.setText(Messages.getString("SectionEditorPanel.lblSetpoint.text")); //$NON-NLS-1$

		spinnerSetpoint = new JSpinner();
		spinnerSetpoint.setPreferredSize(new Dimension(60, 25));
		spinnerSetpoint.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent arg0) {
				spinnerMouseClicked(arg0);
			}
		});
		spinnerSetpoint.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent arg0) {
				spinnerFocusGained(arg0);
			}
		});
		panelMain.add(spinnerSetpoint);
		spinnerSetpoint.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent arg0) {
				spinner_KeyPressed(arg0);
			}
			public void keyTyped(KeyEvent arg0) {
				spinnerSetpointKeyTyped(arg0);
			}
		});
		spinnerSetpoint.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent arg0) {
				spinner_StateChanged(arg0);
			}
		});
		// Uses double arguments so the spinner holds Double values. The range is 14 to 39 with
		// step 1 and an initial value of 22.
		spinnerNumberModel = new SpinnerNumberModel((double)22, (double)14, (double)39, (double)1);
        spinnerSetpoint.setModel(spinnerNumberModel);



		btnWrite = new JButton(Messages.getString("SectionEditorPanel.btnWrite.text")); //$NON-NLS-1$
		btnWrite.addActionListener(new ActionListener() {



			public void actionPerformed(ActionEvent arg0) {
				btnWriteActionPerformed(arg0);
			}
		});
		panelMain.add(btnWrite);


		// Enter key triggers a write
		KeyStroke enter = KeyStroke.getKeyStroke('\n', false);

		// Enter is bound with WHEN_IN_FOCUSED_WINDOW, so it reaches doWrite even when the spinner
		// or button has focus.
		AbstractAction action = new AbstractAction(){
			public void actionPerformed(ActionEvent event) {
				doWrite();
			}
		};


		// Bind the keystroke and action for the whole focused window
		this.getInputMap(WHEN_IN_FOCUSED_WINDOW).
		put(enter, "Write");
		this.getActionMap().put("Write", action);

	}

	protected void doWrite() {

	}

	/**
	 * Runs the full component setup through this() before storing the editor.
	 */
	public SectionEditorPanel(CellEditor cellEditor) {
		this();
		this.cellEditor = cellEditor;
	}


	protected void spinner_StateChanged(ChangeEvent arg0) {
	}


	/**
	 * Every key press on the spinner shows a "Key" message dialog.
	 */
	protected void spinner_KeyPressed(KeyEvent arg0) {
		JOptionPane.showMessageDialog(this, "Key");
	}


	protected void this_MouseClicked(MouseEvent e) {
	}



	/**
	 * Label, spinner and write button are always enabled or disabled together.
	 */
	private void enableDisableControls(boolean enable) {
		spinnerSetpoint.setEnabled(enable);
		lblSetpoint.setEnabled(enable);
		btnWrite.setEnabled(enable);
	}

	private void getSetpointMinAndMax(Ref<Double> rd, Ref<Double> rd2) {
	}

	public void installAttributes(JGraph graph, SectionGraphCell ngg,
			boolean isSelected) {
		editNggc = ngg;
	}


	protected void thisFocusGained(FocusEvent arg0) {

	}



	protected void spinnerFocusGained(FocusEvent arg0) {
		logger.writeInfo();
	}



	protected void spinnerMouseClicked(MouseEvent arg0) {
		logger.writeInfo();
	}




	protected void panelMainMouseClicked(MouseEvent arg0) {

	}


	protected void panelMainMouseReleased(MouseEvent e) {
	}




	protected void btnWriteActionPerformed(ActionEvent arg0) {

	}

	protected void spinnerSetpointKeyTyped(KeyEvent arg0) {
		logger.writeInfo();

	}


}
