/*
 * Shows SDO entries as an editable, sorted table of node type, SDO index, description and an
 * on/off flag, filled when the panel is built from the workspace's visible SDO list. The user adds
 * a row from the two spinners, and removes the selected row with the move button or the Delete
 * key. getEnabledSdos reads the rows back into a new EnabledSdos. A row sorter orders the view by
 * node type and then by index, so view positions are converted to model positions before rows are
 * selected or removed.
 */
package za.co.tellalix.mlm.app.dialogs.SdoOnOff;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.WorkspaceAction;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventListener;
import za.co.tellalix.tools.ClassLogConfiguration;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.PropertyEditorDialog;

public class SdoOnOffPanel extends JPanel implements WorkspaceUpdateEventListener {

	private static LharLogger logger = new LharLogger(SdoOnOffPanel.class);

	private JScrollPane scrollPane;
	private JTable table;
	private MyTableModel model;
	private JFrame parent;
	private JPanel panelNorthSearch;
	private JLabel lblAddNewSdo;
	/**
	 * Node type chosen for a new row, limited to 0..15 by its spinner model.
	 */
	public JSpinner tfNodeType;
	private JButton btnAdd;

	private JPanel panelNorth;

	private boolean busyInitializingComBox = true;
	private JLabel lblTypeCode;
	private JLabel lblSdoIndex;
	private JSpinner tfSdoIndex;
	private JLabel lblMoveSelected;
	private JButton btnMove;
	private JPanel panel;
	private JLabel lblNewLabel;
	private JPanel panelMove;

	/**
	 * Create the panel.
	 */
	public SdoOnOffPanel(JFrame parent) {
		setMinimumSize(new Dimension(600, 600));
		setLayout(new BorderLayout());
		setBounds(100, 100, 881, 370);
		panelNorth = new JPanel();
		add(panelNorth, BorderLayout.NORTH);
		panelNorth.setLayout(new BorderLayout(0, 0));

		panel = new JPanel();
		((FlowLayout) panel.getLayout()).setAlignment(FlowLayout.LEFT);
		panelNorth.add(panel, BorderLayout.NORTH);

		lblNewLabel = new JLabel(Messages.getString("Configure.2")); //$NON-NLS-1$
		lblNewLabel.setHorizontalAlignment(SwingConstants.LEFT);
		panel.add(lblNewLabel);		

		panelNorthSearch = new JPanel();
		((FlowLayout) panelNorthSearch.getLayout()).setAlignment(FlowLayout.LEFT);
		panelNorth.add(panelNorthSearch);

		lblAddNewSdo = new JLabel("Move SDO from Node Panel:");
		lblAddNewSdo.setFont(new Font("Dialog", Font.BOLD, 16));
		panelNorthSearch.add(lblAddNewSdo);

		tfNodeType = new JSpinner();
		// The Integer arguments make the spinner return Integer values, which is why
		// btnAddActionPerformed can cast them to int.
		tfNodeType.setModel(new SpinnerNumberModel(0, 0, 15, 1));

		lblTypeCode = new JLabel(Messages.getString("SdoOnOffPanel.3") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		panelNorthSearch.add(lblTypeCode);
		panelNorthSearch.add(tfNodeType);

		btnAdd = new JButton(Messages.getString("SdoOnOffPanel.btnAdd.text")); //$NON-NLS-1$
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnAddActionPerformed(e);
			}
		});

		lblSdoIndex = new JLabel(Messages.getString("SdoOnOffPanel.5") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		panelNorthSearch.add(lblSdoIndex);

		tfSdoIndex = new JSpinner();
		// SDO index for a new row, from 1 to 255 and starting at 1.
		tfSdoIndex.setModel(new SpinnerNumberModel(1, 1, 255, 1));
		panelNorthSearch.add(tfSdoIndex);
		panelNorthSearch.add(btnAdd);

		// The button text comes from the "btnDelete" key, and the handler removes the selected
		// row, so moving an entry to the node panel means dropping it from this table.
		btnMove = new JButton(Messages.getString("SdoOnOffPanel.btnDelete.text")); //$NON-NLS-1$
		btnMove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnDeleteActionPerformed(e);
			}
		});

		panelMove = new JPanel();
		((FlowLayout) panelMove.getLayout()).setAlignment(FlowLayout.LEFT);

		lblMoveSelected = new JLabel("Move selected to Node Panel:");
		lblMoveSelected.setFont(new Font("Dialog", Font.BOLD, 16));
		panelMove.add(lblMoveSelected);
		panelMove.add(btnMove);

		panelNorth.add(panelMove, BorderLayout.SOUTH);

		scrollPane = new JScrollPane();
		add(scrollPane, BorderLayout.CENTER);
		// The seven placeholder rows of (0, 0, "", false) are discarded by removeRows inside init
		// before the real rows are added.
		model = new MyTableModel(
				new Object[][] { { 0, 0, "", false }, { 0, 0, "", false }, { 0, 0, "", false }, { 0, 0, "", false },
						{ 0, 0, "", false }, { 0, 0, "", false }, { 0, 0, "", false }, },
				new String[] { Messages.getString("SdoOnOffPanel.10"), Messages.getString("SdoOnOffPanel.11"), "Description",
						Messages.getString("SdoOnOffPanel.12") }) {
			// These fixed column types replace MyTableModel's version, which reads row 0. As a
			// result, column 3 renders as a check box and edits to columns 0 and 1 stay Integer,
			// even when the table is empty.
			Class[] columnTypes = new Class[] { Integer.class, Integer.class, String.class, Boolean.class, };

			public Class getColumnClass(int columnIndex) {
				return columnTypes[columnIndex];
			}

			// All four columns accept edits, so node type, index and description can be typed over
			// as well as the flag being toggled.
			boolean[] columnEditables = new boolean[] { true, true, true, true, };

			public boolean isCellEditable(int row, int column) {
				return columnEditables[column];
			}

		};
		table = new JTable(model);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Only the first three columns are centred; column 3 keeps the Boolean check-box renderer.
		DefaultTableCellRenderer x = new DefaultTableCellRenderer();
		x.setHorizontalAlignment(SwingConstants.CENTER);
		table.getColumnModel().getColumn(0).setCellRenderer(x);
		table.getColumnModel().getColumn(1).setCellRenderer(x);
		table.getColumnModel().getColumn(2).setCellRenderer(x);
		// The header's default renderer is shared by all columns, so this single call centres
		// every header.
		DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) table.getTableHeader().getDefaultRenderer();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		scrollPane.setViewportView(table);

		// init runs before the sorter is installed, so the rows it adds are scrolled with view
		// index equal to model index.
		init(parent);
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
		table.setRowSorter(sorter);
		List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>(1);
		// Two sort keys order the rows first by node type, then by SDO index. For example, rows
		// (3,5), (1,9), (1,2) are shown as (1,2), (1,9), (3,5).
		sortKeys.add(new RowSorter.SortKey(0, SortOrder.ASCENDING));
		sortKeys.add(new RowSorter.SortKey(1, SortOrder.ASCENDING));
		sorter.setSortKeys(sortKeys);
	}

	private void init(JFrame parent) {
		this.parent = parent;
		removeRows();
		// The workspace's shared list is modified here, with duplicates removed and entries not in
		// the list hidden, before its SDOs become rows.
		EnabledSdos l = Workspace.workspace.visibleSdos;
		l.removeDuplicates();
		l.hideAllThatIsNotInList();
		for (SdoData sdo : l.getSdos()) {
			addRow(sdo.nodeType, sdo.sdoIndex, sdo.description, sdo.isVisible);
		}
	}

	/**
	 * add row at the end of the model; the description is looked up from the
	 * node type and SDO index
	 * 
	 * @param nodeType
	 * @param sdoIndex
	 * @param description
	 * @param isOn
	 */
	public void addRow(int nodeType, int sdoIndex, String description, boolean isOn) {
		String sdoDescription=SdoHelper.getSdo(nodeType, sdoIndex).getDescription();
		model.addRow(new Object[] { nodeType, sdoIndex,sdoDescription, isOn});
		scrollToEnd();
	}

	private void scrollToEnd() {
		// Once the sorter is active, a new row lands wherever its keys sort. For example, adding
		// (1,4) after (2,1) and (5,3) makes it model row 2 but view row 0.
		int row=table.convertRowIndexToView(model.getRowCount()-1);
		table.getSelectionModel().setSelectionInterval(row, row);
		// Uses the view position of the last model row, which is the row just added.
		table.scrollRectToVisible(new Rectangle(table.getCellRect(row, 0, true))); 
	}

	public void removeRows() {
		// The row vector is emptied in place rather than through removeRow, and the repaint
		// redraws the scroll pane afterwards.
		model.getDataVector().clear();
		scrollPane.repaint();
	}

	public void workspaceUpdateEvent(WorkspaceAction workspaceAction, Object obj) {
		if (workspaceAction.WRITE_TO_OUTPUT_WINDOW) {

		}

	}

	/**
	 * Shows the Edit Dialog
	 */
	private void showEditDialog() {
		// With no selected row, no dialog is opened.
		if (table.getSelectedRow()==-1)
			return;
		PropertyEditorDialog dlg = new PropertyEditorDialog(parent);
		ClassLogConfiguration orgLC = (ClassLogConfiguration) this.table.getValueAt(this.table.getSelectedRow(), 1);
		// The copy is taken before the dialog opens, so a cancelled edit can put the earlier state
		// back.
		ClassLogConfiguration cloneLC = orgLC.clone();
		dlg.setObjectToDisplay(orgLC);
		dlg.setVisible(true);
		// the dialog edits the original; restore the copy unless confirmed
		if (dlg.dialogResult != JOptionPane.OK_OPTION) {
			orgLC = cloneLC;
		}
		this.table.getModel().setValueAt(orgLC, this.table.getSelectedRow(), 1);
	}

	/**
	 * Processes double clicks on table.
	 * 
	 * @param evt
	 *            the original event
	 */
	protected void tableMouseClicked(MouseEvent evt) {
		if (evt.getClickCount() == 2) {
		}
	}

	public EnabledSdos getEnabledSdos() {
		// Starts from a new, empty list, so the result holds only what the table currently
		// contains.
		EnabledSdos enasdos=new EnabledSdos();
		enasdos.removeDuplicates();
		int rwCnt=this.table.getRowCount();
		// Rows are read in model order, not in the sorted view order.
		for (int i=0;i<rwCnt;i++) {
			// The casts rely on columns 0 and 1 holding Integer values and column 3 holding a
			// Boolean, which the fixed column types keep true after edits.
			int nodeType= (int) this.model.getValueAt(i, 0);
			int sdoIndex= (int) this.model.getValueAt(i, 1);
			String description= (String) this.model.getValueAt(i, 2);
			boolean isOn= (boolean) this.model.getValueAt(i, 3);
			// addIfNotInList leaves out a row that the list already treats as present, so repeated
			// table rows yield one entry.
			enasdos.addIfNotInList(new SdoData(nodeType,sdoIndex,description,isOn));
		}
		return enasdos;
	}

	protected void btnAddActionPerformed(ActionEvent evt) {
		// New rows start with the flag off, and addRow replaces the "not set" text with the
		// description looked up from the two spinner values.
		addRow((int) tfNodeType.getModel().getValue(),(int) tfSdoIndex.getModel().getValue(),"not set",false);
	}

	private void deleteSelectedRow() {
		int sel=this.table.getSelectedRow();
		if (sel != -1) {
			// getSelectedRow is a view index. Because sorting reorders rows, it is converted
			// before removal; for example, view row 0 may be model row 4.
			this.model.removeRow(this.table.getRowSorter().convertRowIndexToModel(sel));
		}
	}

	protected void btnDeleteActionPerformed(ActionEvent evt) {
		deleteSelectedRow();
	}

	protected void tableKeyReleased(KeyEvent evt) {
		// The Delete key removes the selected row in the same way as the move button.
		if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
			deleteSelectedRow();
		}
	}

	/**
	 * Draws a black border, two pixels top and bottom and one pixel left and right, around each
	 * cell of the selected row, on top of the default rendering.
	 */
	private class HighlightRenderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (row == table.getSelectedRow())
				setBorder(BorderFactory.createMatteBorder(2, 1, 2, 1, Color.BLACK));
			return this;
		}
	}

	/**
	 * Plain DefaultTableModel that takes each column's class from that column's value in row 0.
	 */
	class MyTableModel extends DefaultTableModel {
		public MyTableModel(Object[][] data, String[] columnNames) {
	        super(data, columnNames);
	    }
		/**
	     * JTable uses this method to determine the default renderer/
	     * editor for each cell.  If we didn't implement this method,
	     * then the last column would contain text ("true"/"false"),
	     * rather than a check box.
	     */
	    public Class<?> getColumnClass(int c) {
	        // The column class follows the type stored in row 0. For example, a Boolean there
	        // makes that column a check box.
	        return getValueAt(0, c).getClass();
	    }
	}
}
