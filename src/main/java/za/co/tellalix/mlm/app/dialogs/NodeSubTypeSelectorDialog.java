/*
 * Modal dialog that embeds a NodeSubTypeSelectorPanel bound to the shared
 * ConfigurationWrite.configurationWrite, and activates it so the panel shows the configuration's
 * root items as buttons. The constructor builds a bottom button row and a centre panel, then calls
 * init, which adds the selector panel into that centre panel. OK only hides the dialog, and
 * closing also hides rather than disposes, so the same instance and its panel can be shown again.
 * The dialog also keeps a three-column table model whose cell updates are logged.
 */
package za.co.tellalix.mlm.app.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.wizards.factoryTester.ConfigurationWrite;
import za.co.tellalix.tools.LharLogger;

public class NodeSubTypeSelectorDialog extends JDialog implements ListSelectionListener, TableModelListener {

	private LharLogger logger = new LharLogger(NodeSubTypeSelectorDialog.class);

	private DefaultTableModel model;
	private Component parent;
	private JButton btnOk;
	private JButton btnCancel;
	private String strSelectAll = "Select All";
	private String strDeSelectAll = "Deselect All";
	private JPanel panel;
	private JPanel panel_1;

	public NodeSubTypeSelectorDialog(JFrame parent) {
		// Passing true makes the dialog modal, so setVisible(true) blocks the caller until OK or
		// the close box hides it.
		super(parent, true);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowDeactivated(WindowEvent arg0) {
				thisWindowDeactivated(arg0);
			}

			@Override
			public void windowActivated(WindowEvent arg0) {
				thisWindowActivated(arg0);
			}
		});
		setTitle("Edit Diffuser Types");
		setResizable(true);
		// Hiding instead of disposing keeps the embedded panel and its browsing position for the
		// next show.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		setBounds(100, 100, 795, 599);
		getContentPane().setLayout(new BorderLayout(0, 0));

		// MyTableModel takes each column's class from row 0, so a table asking for a column class
		// needs at least one row present.
		model = new MyTableModel();
		model.addColumn("Diffuser Type Name");
		model.addColumn("Diffuser Type Number");
		model.addColumn("Supported");
		model.addTableModelListener(this);

		// The spinner model allows values from 1 to 3600 and starts at 180.
		SpinnerNumberModel snm = new SpinnerNumberModel();
		snm.setMaximum(3600);
		snm.setMinimum(1);
		snm.setValue(180);

		panel = new JPanel();
		FlowLayout flowLayout = (FlowLayout) panel.getLayout();
		flowLayout.setAlignment(FlowLayout.RIGHT);
		getContentPane().add(panel, BorderLayout.SOUTH);

		btnCancel = new JButton("Cancel");
		panel.add(btnCancel);

		btnOk = new JButton("OK");

		panel.add(btnOk);

		panel_1 = new JPanel();
		getContentPane().add(panel_1, BorderLayout.CENTER);
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				btnOkActionPerformed(arg0);
			}
		});
		// Cancel is added to the button row but hidden, which leaves OK as the only visible
		// action.
		btnCancel.setVisible(false);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				btnTestActionPerformed(arg0);
			}
		});

		// This has to run after panel_1 is created, because init adds the selector panel into it.
		init(parent);
	}

	private void init(JFrame parent) {
		this.parent = parent;
		setLocationRelativeTo(parent);

		DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer();
		cellRenderer.setHorizontalAlignment(JLabel.CENTER);
		cellRenderer = new DefaultTableCellRenderer();
		cellRenderer.setHorizontalAlignment(JLabel.LEFT);
		panel_1.setLayout(new BorderLayout(0, 0));
		// Activating right after adding fills the panel with the root level's buttons and clears
		// its next-tab flag.
		NodeSubTypeSelectorPanel nstsp = new NodeSubTypeSelectorPanel(this, ConfigurationWrite.configurationWrite);
		panel_1.add(nstsp);
		nstsp.activate();
	}

	private Workspace getWorkspace() {

		return Workspace.workspace;

	}

	/**
	 * An empty list counts as every type being supported. Otherwise the result is true only when
	 * intType is in the list: with [3, 7], intType 7 gives true and 5 gives false.
	 */
	private static boolean shouldShowCurrentDiffuserTypeAsSupported(ArrayList<Integer> supportedDiffuserTypes,
			int intType) {

		if (supportedDiffuserTypes.size() == 0)
			return true;
		for (Integer sdt : supportedDiffuserTypes)
			if (intType == sdt)
				return true;

		return false;
	}

	public void populateTable() {
	}

	public void removeRows() {
		// Clearing the vector directly fires no TableModelEvent, so listeners such as tableChanged
		// are not told the rows went away.
		model.getDataVector().clear();
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
	}

	public void tableChanged(TableModelEvent e) {
		// Only cell updates are logged; insert and delete events are ignored.
		if (e.getType() == TableModelEvent.UPDATE) {
			logger.writeInfo();
		}

	}

	protected void btnOkActionPerformed(ActionEvent arg0) {
		setVisible(false);
	}

	protected void thisWindowDeactivated(WindowEvent arg0) {
	}

	protected void btnTestActionPerformed(ActionEvent arg0) {
	}

	class MyTableModel extends DefaultTableModel {
		// The column class is taken from the value in the first row
		public Class<?> getColumnClass(int columnIndex) {
			// Throws when the model has no rows or the row-0 cell in that column is null.
			return getValueAt(0, columnIndex).getClass();
		}
	}

	protected void thisWindowActivated(WindowEvent arg0) {
	}
}
