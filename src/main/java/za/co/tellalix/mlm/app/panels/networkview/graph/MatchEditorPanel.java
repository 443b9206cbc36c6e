/*
 * Swing panel used as an in-graph cell editor that pairs a node-group cell with a candidate of the
 * same class. An offline, saved or unconfigured cell is paired with a live-only one, and a
 * live-only cell with a saved one. installAttributes must run first: it enlarges the edited cell,
 * stores the graph and the cell, sets the header and fills the searchable list from the
 * GroupingNetworkView. Choosing a candidate by OK, double-click or Enter passes both nodes to the
 * view's match call, and Un-match asks the view to undo the cell's match. Each finishing action
 * then calls the owning CellEditor's cancelCellEditing.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jgraph.JGraph;
import org.jgraph.graph.GraphConstants;

import za.co.tellalix.bacs.net.mlm.AccessPointNodeGroup;
import za.co.tellalix.bacs.net.mlm.DiffuserNodeGroup;
import za.co.tellalix.bacs.net.mlm.FanCoilNodeGroup;
import za.co.tellalix.bacs.net.mlm.NodeGroupBase;
import za.co.tellalix.bacs.net.mlm.PcdNodeGroup;
import za.co.tellalix.tools.FilteredJList;

public class MatchEditorPanel extends JPanel {
	/**
	 * Header templates, where %s takes the group type name. The live-only template is used for a
	 * live-only edited cell and asks for an offline partner. The other is used for offline, saved
	 * or unconfigured cells.
	 */
	private final String strLiveOnlySelected = "Select an offline %s";
	private final String strOfflineSelected = "Select an online %s";

	/**
	 * Owning editor. Cancel, Escape, a completed match and an un-match all call its
	 * cancelCellEditing.
	 */
	private CellEditor cellEditor;
	private FilteredJList<NodeGroupGraphCell> filteredJList;
	private JGraph graph;
	/**
	 * Cell being edited, assigned at the end of installAttributes. Methods that read it assume
	 * installAttributes has already run.
	 */
	private NodeGroupGraphCell editNggc;
	private final JPanel buttonPanel = new JPanel();
	private final JButton btnOk = new JButton("OK");
	private final JButton btnCancel = new JButton("Cancel");
	private final JPanel panelList = new JPanel();
	private final JLabel lblHeader = new JLabel("New label");
	private final JButton btnRemoveMatch = new JButton("Un-match");
	private final JPanel headerPanel = new JPanel();
	private final JLabel lblSerialsearch = new JLabel(
			"Search (type in any part of serial):");

	/** Editor component */
	public MatchEditorPanel(CellEditor cellEditor) {
		setPreferredSize(new Dimension(200, 200));
		this.cellEditor = cellEditor;
		init();
	}

	/**
	 * Lays out the header label and search hint on top, the list and its filter field in the
	 * centre, and the Un-match, OK and Cancel buttons below, in that order. The list's key, mouse
	 * and selection events and the three buttons each forward to a handler method below.
	 */
	private void init() {
		setLayout(new BorderLayout());
		add(headerPanel, BorderLayout.NORTH);
		headerPanel.setLayout(new BorderLayout(0, 0));
		headerPanel.add(lblHeader, BorderLayout.NORTH);
		lblHeader.setFont(new Font("Dialog", Font.BOLD, 14));
		headerPanel.add(lblSerialsearch, BorderLayout.SOUTH);
		add(panelList, BorderLayout.CENTER);

		// Create a filtered JList
		filteredJList = new FilteredJList<NodeGroupGraphCell>();

		filteredJList.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent keyEvent) {
				filteredJListKeyPressed(keyEvent);
			}
		});
		filteredJList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent mouseEvent) {
				filteredJListMouseClicked(mouseEvent);
			}
		});
		filteredJList.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				filterJListValueSelected(e);

			}
		});
		panelList.setLayout(new BorderLayout(0, 0));

		JScrollPane scrollPane = new JScrollPane();
		panelList.add(scrollPane);
		scrollPane.setViewportView(filteredJList);
		// The list's own filter field sits above the scroll pane, under the search hint label.
		panelList.add(filteredJList.getFilterField(), BorderLayout.NORTH);
		add(buttonPanel, BorderLayout.SOUTH);
		btnOk.setMargin(new Insets(2, 5, 2, 5));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnOkButtonActionPerformed(e);
			}
		});
		buttonPanel.add(btnRemoveMatch);
		btnRemoveMatch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnRemoveMatchActionPerformed(e);
			}
		});
		btnRemoveMatch.setMargin(new Insets(2, 5, 2, 5));
		buttonPanel.add(btnOk);
		btnCancel.setMargin(new Insets(2, 5, 2, 5));
		btnCancel.setHorizontalAlignment(SwingConstants.RIGHT);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnCancelActionPerformed(e);
			}
		});
		buttonPanel.add(btnCancel);
	}

	/**
	 * Picks the template from isOffline and fills in the group's type. For example, isOffline true
	 * with a PcdNodeGroup gives "Select an online PCD". Any group type outside the four checks
	 * yields null.
	 */
	private String getStrSelected(boolean isOffline, NodeGroupBase nodeGroup) {
		String selected;

		if (isOffline)
			selected = strOfflineSelected;
		else
			selected = strLiveOnlySelected;
		if (nodeGroup instanceof DiffuserNodeGroup) {
			return String.format(selected, "Diffuser");
		} else if (nodeGroup instanceof PcdNodeGroup) {
			return String.format(selected, "PCD");
		} else if (nodeGroup instanceof AccessPointNodeGroup) {
			return String.format(selected, "Access Point");
		} else if (nodeGroup instanceof FanCoilNodeGroup) {
			return String.format(selected, "Fan Coil");
		} else
			return null;
	}

	/**
	 * Enlarges the edited cell, scrolls it into view and fills the list with
	 * the cells it can be matched with.
	 * 
	 * @param graph
	 *            the graph holding the cell
	 * @param editNggc
	 *            the cell being edited
	 */
	public void installAttributes(JGraph graph, NodeGroupGraphCell editNggc) {

		// Adds 100 to the cell's width and height and keeps its top-left corner. For example, an
		// 80x40 cell at (10,20) becomes 180x140 at (10,20).
		Rectangle2D r = GraphConstants.getBounds(editNggc.getAttributes());
		Hashtable<Object, Object> nested = new Hashtable<Object, Object>();

		GraphConstants.setBounds(nested, new Rectangle2D.Double(r.getX(),
				r.getY(), r.getWidth() + 100, r.getHeight() + 100));

		graph.getGraphLayoutCache().editCell(editNggc, nested);
		graph.scrollCellToVisible(editNggc);
		this.graph = graph;

		NodeGroupBase nodeGroup = editNggc.getGroupObject();

		// The layout cache must be a GroupingNetworkView, because the candidate lookups and the
		// match calls depend on it. Any other cache type makes this cast fail.
		GroupingNetworkView gnv = (GroupingNetworkView) graph
				.getGraphLayoutCache();

		// An unconfigured or saved group is offered live-only cells of its own class. A live-only
		// group is offered saved cells. Any other state gets an empty list, which disables OK, and
		// the header keeps its previous text.
		if (nodeGroup.isUnconfigured() || nodeGroup.saved) {
			lblHeader.setText(getStrSelected(true, nodeGroup));

			set(gnv.getAllLiveOnlyNggcs(nodeGroup.getClass()));
		} else if (nodeGroup.isLiveOnly()) {
			lblHeader.setText(getStrSelected(false, nodeGroup));
			set(gnv.getAllSavedNggcs(nodeGroup.getClass()));
		} else
			set(new ArrayList<NodeGroupGraphCell>());

		// Un-match is enabled only when the group already has a match.
		if (nodeGroup.isMatched()) {
			btnRemoveMatch.setEnabled(true);
		} else {
			btnRemoveMatch.setEnabled(false);
		}

		this.editNggc = editNggc;
	}

	/**
	 * Clears the list and refills it with the given cells. OK starts enabled only when there is at
	 * least one candidate. After that, the selection listener keeps OK in step with the selection.
	 */
	private void set(ArrayList<NodeGroupGraphCell> list) {
		filteredJList.clear();

		for (NodeGroupGraphCell nggc : list) {
			filteredJList.addItem(nggc);
		}
		if (list.size() == 0) {
			btnOk.setEnabled(false);
		} else {
			btnOk.setEnabled(true);
		}

	}

	/** Return the current editor value */
	public Object getCellEditorValue() {
		// Throws NullPointerException if called before installAttributes has set the edited cell.
		return editNggc.getUserObject();
	}

	/**
	 * OK does nothing when nothing is selected, so the editor stays open.
	 */
	protected void btnOkButtonActionPerformed(ActionEvent e) {
		NodeGroupGraphCell nodeGroupGraphCell = filteredJList
				.getSelectedValue();
		if (nodeGroupGraphCell != null) {
			assignLiveToOffline();
		}

	}

	protected void btnCancelActionPerformed(ActionEvent e) {
		cellEditor.cancelCellEditing();
	}

	private GroupingNetworkView getGroupingNetworkView() {
		return (GroupingNetworkView) graph.getGraphLayoutCache();
	}

	/**
	 * Both nodes go to the view's match call, with the live-only side always as the first
	 * argument. That is the selected candidate when the edited cell is saved or unconfigured, and
	 * the edited cell itself when it is live-only. An edited cell in neither state makes no call.
	 * The editor is then closed by cancelling, and the match is applied through the view.
	 */
	private void assignLiveToOffline() {
		NodeGroupGraphCell nggcSelected = filteredJList.getSelectedValue();
		// A null selection returns before the editor is closed.
		if (nggcSelected == null)
			return;

		NodeGroupGraphCell nggcEdit = editNggc;

		NodeGroupBase nodeGroup = nggcEdit.getGroupObject();
		GroupingNetworkView view = getGroupingNetworkView();

		if (nodeGroup.isUnconfigured() || nodeGroup.saved) {
			view.matchLiveNodeWithOfflineOrUnConfigured(
					nggcSelected.getUniqueNode(), nggcEdit.getUniqueNode());
		} else if (nodeGroup.isLiveOnly()) {
			view.matchLiveNodeWithOfflineOrUnConfigured(
					nggcEdit.getUniqueNode(), nggcSelected.getUniqueNode());
		}
		cellEditor.cancelCellEditing();
	}

	/**
	 * A double-click anywhere in the list matches the current selection, the same as OK.
	 */
	protected void filteredJListMouseClicked(MouseEvent mouseEvent) {
		if (mouseEvent.getClickCount() == 2) {
			assignLiveToOffline();
		}
	}

	/**
	 * Runs on every selection change, so clearing the selection disables OK even when the list
	 * still has items.
	 */
	private void filterJListValueSelected(ListSelectionEvent e) {
		NodeGroupGraphCell selectedValue = filteredJList.getSelectedValue();
		if (selectedValue == null) {
			btnOk.setEnabled(false);
		} else {
			btnOk.setEnabled(true);
		}
	}

	/**
	 * Enter matches the selection like OK. Escape closes the editor like Cancel.
	 */
	protected void filteredJListKeyPressed(KeyEvent keyEvent) {
		if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
			assignLiveToOffline();
		} else if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
			cellEditor.cancelCellEditing();
		}
	}

	/**
	 * Un-matches the edited cell through the view, then closes the editor.
	 */
	protected void btnRemoveMatchActionPerformed(ActionEvent e) {
		NodeGroupGraphCell nggcToUnMatch = editNggc;

		GroupingNetworkView view = getGroupingNetworkView();

		view.unMatchNggc(nggcToUnMatch);
		cellEditor.cancelCellEditing();
	}
}
