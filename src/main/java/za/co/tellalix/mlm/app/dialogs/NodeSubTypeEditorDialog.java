/*
 * Modal dialog that hosts a NodeSubTypeEditorPanel for the given ConfigurationWrite and
 * NodeSubType. OK applies the panel's values to the node sub-type, regenerates the compact type
 * list for cw, and hides the dialog. Cancel and the close button only hide it without applying the
 * panel's values. Because the dialog is hidden rather than disposed, the caller keeps the instance
 * after it closes.
 */
package za.co.tellalix.mlm.app.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.wizards.factoryTester.ConfigurationWrite;
import za.co.tellalix.mlm.app.wizards.factoryTester.NodeSubType;
import za.co.tellalix.tools.LharLogger;

public class NodeSubTypeEditorDialog extends JDialog {
	private LharLogger logger = new LharLogger(NodeSubTypeEditorDialog.class);
	private DefaultTableModel model;
	private Component parent;
	private JButton btnOk;
	private JButton btnCancel;
	private String strSelectAll = "Select All";
	private String strDeSelectAll = "Deselect All";

	private JPanel panel;
	private JPanel panel_1;
	private ConfigurationWrite cw;
	private NodeSubType nst;

	private NodeSubTypeEditorPanel panelNste;

	/**
	 * Create the dialog.
	 */
	public NodeSubTypeEditorDialog(JDialog parent, ConfigurationWrite cw,
			NodeSubType nst) {
		// Modal, so a caller's setVisible(true) blocks until OK or Cancel hides the dialog.
		super(parent, true);
		this.cw = cw;
		this.nst = nst;
		setTitle("Edit Diffuser Types");
		setResizable(true);
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		// Sets the 697 by 664 size; the position is replaced when init centres the dialog on its
		// parent.
		setBounds(100, 100, 697, 664);
		getContentPane().setLayout(new BorderLayout(0, 0));
		SpinnerNumberModel speedSpinnerModel = new SpinnerNumberModel();
		speedSpinnerModel.setMaximum(3600);
		speedSpinnerModel.setMinimum(1);
		speedSpinnerModel.setValue(180);

		panel = new JPanel();
		((FlowLayout) panel.getLayout()).setAlignment(FlowLayout.RIGHT);
		getContentPane().add(panel, BorderLayout.SOUTH);
		btnOk = new JButton("OK");
		panel.add(btnOk);
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnOkActionPerformed(e);
			}
		});
		btnCancel = new JButton("Cancel");
		panel.add(btnCancel);

		panel_1 = new JPanel();
		getContentPane().add(panel_1, BorderLayout.CENTER);
		btnCancel.setVisible(true);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnCancelActionPerformed(e);
			}
		});
		init(parent);
	}

	/**
	 * Runs after the buttons exist. The editor panel is built from cw and nst, added to the centre
	 * panel, and only then activated.
	 */
	private void init(JDialog parent) {
		this.parent = parent;
		setLocationRelativeTo(parent);

		DefaultTableCellRenderer cellRenderer2 = new DefaultTableCellRenderer();
		cellRenderer2.setHorizontalAlignment(SwingConstants.CENTER);
		DefaultTableCellRenderer leftRender = new DefaultTableCellRenderer();
		leftRender.setHorizontalAlignment(SwingConstants.LEFT);

		panel_1.setLayout(new BorderLayout(0, 0));
		panelNste = new NodeSubTypeEditorPanel(cw, nst);
		panel_1.add(panelNste);
		panelNste.activate();
	}

	private Workspace getWorkspace() {
		return Workspace.workspace;
	}

	/**
	 * The panel's values are applied first, then the compact type list for cw is regenerated from
	 * the same configuration, and finally the dialog is hidden.
	 */
	protected void btnOkActionPerformed(ActionEvent e) {
		panelNste.applyValuesToNodeSubType();
		ConfigurationWrite.generateCompactTypeList(cw);
		setVisible(false);
	}
	/**
	 * Hides the dialog without calling the panel's apply step or regenerating the type list.
	 */
	protected void btnCancelActionPerformed(ActionEvent e) {
		setVisible(false);
	}

}
