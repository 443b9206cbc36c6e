/*
 * Lets the user drill down one level at a time through a tree of ItemInfo nodes rooted at a
 * ConfigurationWrite, to reach a NodeSubType to edit. addButtons clears the button column and
 * rebuilds it: a header showing the item's path, a BACK button tagged with the current item, and
 * one JButtonWithTag per child. Clicking a navigable button rebuilds the column for that child, or
 * for the parent on BACK, and stores the path in the workspace settings. Clicking a NodeSubType
 * opens the editor dialog. The parentItemInfo links set while descending are what BACK walks up,
 * and goToNextTabWasFired limits the next-tab request to once per activate.
 */
package za.co.tellalix.mlm.app.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.wizards.factoryTester.ConfigurationWrite;
import za.co.tellalix.mlm.app.wizards.factoryTester.ConfigurationWritePanel;
import za.co.tellalix.mlm.app.wizards.factoryTester.FieldDescriptor;
import za.co.tellalix.mlm.app.wizards.factoryTester.ItemInfo;
import za.co.tellalix.mlm.app.wizards.factoryTester.JButtonWithTag;
import za.co.tellalix.mlm.app.wizards.factoryTester.NodeSubType;
import za.co.tellalix.mlm.app.wizards.factoryTester.NodeType;
import za.co.tellalix.mlm.app.wizards.factoryTester.SelectedNodeSubTypeGetter;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharPanel;
import za.co.tellalix.tools.VerticalFlowLayout;
import za.co.tellalix.tools.Ref;

public class NodeSubTypeSelectorPanel extends LharPanel implements SelectedNodeSubTypeGetter {
	private LharLogger logger = new LharLogger(ConfigurationWritePanel.class);
	private JPanel mainPanel;
	private JPanel panel;
	private JPanel panelNorth;
	private ConfigurationWrite configurationWrite;
	private JScrollPane mainScroll;
	/**
	 * Cleared by activate and set when the next-tab request fires, so btnWithTagActionPerformed
	 * raises that request at most once between activations.
	 */
	private boolean goToNextTabWasFired;
	private JDialog parent = null;
	private JPopupMenu popupMenu;
	private JMenuItem mntmShowTypeCodes;
	private JPanel panel_1;
	private JButton btnShowTypeCodes;

	/**
	 * Create the panel.
	 */
	public NodeSubTypeSelectorPanel(JDialog parent, ConfigurationWrite configWrite) {

		goToNextTabWasFired = false;
		this.parent = parent;
		configurationWrite = configWrite;
		setLayout(new BorderLayout(0, 0));
		panel = new JPanel() {
		};
		add(panel, BorderLayout.CENTER);
		panel.setLayout(new BorderLayout(0, 0));

		panelNorth = new JPanel();
		panel.add(panelNorth, BorderLayout.NORTH);

		mainPanel = new JPanel() {
		};
		popupMenu = new JPopupMenu();
		addPopup(mainPanel, popupMenu);

		mntmShowTypeCodes = new JMenuItem("Show Type Codes");
		mntmShowTypeCodes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mntmShowTypeCodesActionPerformed(e);
			}
		});
		popupMenu.add(mntmShowTypeCodes);

		mainPanel.setLayout(new VerticalFlowLayout());

		panel.add(mainPanel, BorderLayout.CENTER);

		panel_1 = new JPanel();
		panel.add(panel_1, BorderLayout.SOUTH);

		btnShowTypeCodes = new JButton("Show Type Codes");
		btnShowTypeCodes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnShowTypeCodesActionPerformed(e);
			}
		});
		panel_1.setLayout(new BorderLayout(0, 0));
		panel_1.add(btnShowTypeCodes);
	}

	/**
	 * Replaces the contents of panelNorth with two centred lines: the ancestry path in bold at
	 * 15pt above headerText in bold 19pt. detailText is not displayed.
	 */
	private void addLabelPanel(String headerText, String detailText, String ancestry) {
		panelNorth.removeAll();

		JPanel pGrp = new JPanel();
		pGrp.setLayout(new BorderLayout());

		// Wrapping in HTML makes the label render the path in bold; the path text is inserted as
		// it is.
		String tag = "<html><b>" + ancestry + "</b></html>";
		JLabel subHeader = new JLabel(tag);
		subHeader.setFont(new Font("Serif", Font.PLAIN, 15));

		JPanel pTop = new JPanel();
		FlowLayout flowLayout = (FlowLayout) pTop.getLayout();
		flowLayout.setAlignment(FlowLayout.CENTER);
		pTop.add(subHeader);

		pGrp.add(pTop, BorderLayout.NORTH);

		JPanel pBot = new JPanel();
		FlowLayout flowLayout2 = (FlowLayout) pBot.getLayout();
		flowLayout2.setAlignment(FlowLayout.CENTER);

		JLabel label = new JLabel(headerText);
		label.setFont(new Font("Serif", Font.BOLD, 19));
		pBot.add(label);
		pGrp.add(pBot, BorderLayout.SOUTH);

		panelNorth.add(pGrp);

		// validate and repaint are needed because the panel's children changed after it was laid
		// out.
		panelNorth.validate();
		panelNorth.repaint();
	}

	/**
	 * The BACK button and the child buttons are both built here. BACK keeps the literal text
	 * "BACK", which the click handler and hasNodeSubTypeBeenSelected match by text.
	 */
	private JButtonWithTag addButtonPanel(ItemInfo item, boolean isBackButton) {
		String headerText;
		headerText = "BACK";

		if (!isBackButton)
			headerText = item.toDetailString();
		JButtonWithTag button = new JButtonWithTag(headerText, item);

		mainPanel.add(button);
		// An item with a non-null child list that is not a NodeSubType gets a navigating handler.
		// A NodeSubType, or an item whose getItems is null, gets the editor handler instead.
		if (item.getItems() != null && !(item instanceof NodeSubType)) {

			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					btnWithTagActionPerformed(e);
				}
			});

		} else {
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					btnNodeSubTypeActionPerformed(e);
				}
			});

		}
		return button;
	}

	/**
	 * The path is saved only when getPathToItemInfo reports success; otherwise the previously
	 * saved path stays.
	 */
	private void saveLastBrowsedItemInfo(ItemInfo item) {
		Ref sbuf = new Ref("");
		if (ItemInfo.getPathToItemInfo(configurationWrite, item, sbuf)) {

			Workspace.workspace.otherSettings.testerLastSelectedNodeTypePath = (String) sbuf.get();

			logger.writeInfo((String) sbuf.get());
		}
	}

	protected void btnWithTagActionPerformed(ActionEvent e) {

		JButtonWithTag btn = (JButtonWithTag) e.getSource();
		// The tag is the ItemInfo the button was built for. For BACK that is the level being left,
		// so its parentItemInfo is where to go.
		ItemInfo item = (ItemInfo) btn.tag;

		// go back
		if (btn.getText().equals("BACK")) {
			item = item.parentItemInfo;

			// At the root, parentItemInfo is null and nothing is rebuilt; addButtons also disables
			// the root's BACK button.
			if (item != null) {
				// Passing true leaves the children's parentItemInfo links as they were set on the
				// way down.
				addButtons(item, true);
				saveLastBrowsedItemInfo(item);
			}
		} else {

			int inx = 5;

			// Descending with false re-links every child of item back to item, so a later BACK
			// from a child returns to this level.
			addButtons(item, false);
			saveLastBrowsedItemInfo(item);
		}
		mainPanel.validate();
		mainPanel.repaint();

		// This turns true once the shown level lists FieldDescriptor buttons, that is, once a sub
		// type's own fields are displayed.
		if (hasNodeSubTypeBeenSelected() && goToNextTabWasFired == false) {
			goToNextTabWasFired = true;
			fireLharPanelRequestEvent(LharPanelRequestEventType.GoToNextTab, null);
		}
	}

	protected void btnNodeSubTypeActionPerformed(ActionEvent e) {
		JButtonWithTag btn = (JButtonWithTag) e.getSource();
		NodeSubType item = (NodeSubType) btn.tag;

		NodeSubTypeEditorDialog dlg = new NodeSubTypeEditorDialog(parent, configurationWrite, item);
		dlg.setVisible(true);
	}

	/**
	 * Returns true if any entry of supportedDiffuserTypes is allowed by the workspace list (an
	 * empty list allows all) and also appears in the item's list. Example: workspace [2, 4],
	 * argument [1, 4], item [4]; 1 is skipped, 4 is allowed and present, so the result is true.
	 */
	private static boolean mustButtonBeShownAccordingToSupported(ItemInfo item,
			ArrayList<Integer> supportedDiffuserTypes)
	{
		ArrayList<Integer>  supportedList = Workspace.workspace.supportedDiffuserTypes;
		
		for (Integer supportedDiffuserType : supportedDiffuserTypes)
		{
			// An empty workspace list means every type is supported
			if (supportedList.size() != 0)
				if (!supportedList.contains(supportedDiffuserType))
					continue;
			
			if (item.supportedDiffuserTypes.contains(supportedDiffuserType))
				return true;
		}
		return false;
	}

	/**
	 * Clears the column, then adds the header, the BACK button and one button per child of item;
	 * getItems must not return null here.
	 */
	public void addButtons(ItemInfo item, boolean lastBrowsedItemInfoIsFromPressingBACKButton) {
		mainPanel.removeAll();

		Ref sbuf = new Ref("");
		ItemInfo.getPathToItemInfo(configurationWrite, item, sbuf);
		addLabelPanel(item.getHeaderText(), "x", (String) sbuf.get());

		// The BACK button is tagged with item itself, because the handler navigates to item's
		// parent.
		JButtonWithTag btn = addButtonPanel(item, true);
		if (item.parentItemInfo == null) {

			btn.setEnabled(false);
		}
		int width = 4;
		ArrayList<ItemInfo> items = item.getItems();
		int j = 0;
		ItemInfo lastSelectdNodeSubType = null;
		int nodeSubTypeType = 0;

		// Each child resets the Show Type Codes controls, so the last child decides them: they are
		// enabled only if the final child is a NodeSubType. With no children, the controls keep
		// their previous state.
		for (ItemInfo nextItem : items) {
			j++;
			// When the level is reached through BACK, the existing parent links are kept as they
			// are.
			if (!lastBrowsedItemInfoIsFromPressingBACKButton)
				nextItem.parentItemInfo = item;

			if (!(nextItem instanceof NodeSubType)) {
				addButtonPanel(nextItem, false);
				mntmShowTypeCodes.setEnabled(false);
				btnShowTypeCodes.setVisible(false);
			} else {
				addButtonPanel(nextItem, false);
				mntmShowTypeCodes.setEnabled(true);
				btnShowTypeCodes.setVisible(true);
			}

		}
	}

	public String gextTitle() {
		return "Select Node Type to Configure";
	}

	public void reset() {

	}

	/**
	 * Check if a node sub type has been selected.
	 */
	public boolean canGoToNextCard() {
		// A false result also shows an information dialog, so calling this has a visible side
		// effect.
		if (hasNodeSubTypeBeenSelected()) {
			return true;
		} else {
			JOptionPane.showMessageDialog(this, "Please select the Node Sub Type you would like to configure.",
					"Select Node Sub Type", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}

	}

	/**
	 * True when any non-BACK button in the column is tagged with a FieldDescriptor. The JButton
	 * cast relies on mainPanel holding only the buttons that addButtons adds.
	 */
	private boolean hasNodeSubTypeBeenSelected() {
		Component[] childList = mainPanel.getComponents();
		for (int i = 0; i < childList.length; i++) {
			JButton com = (JButton) childList[i];

			if (com instanceof JButtonWithTag) {
				JButtonWithTag btn = (JButtonWithTag) com;
				if (!btn.getText().equals("BACK")) {
					if (btn.tag instanceof FieldDescriptor) {
						NodeSubType item = getSelectedNodeSubType();
						return true;

					}
				}
			}
		}
		return false;
	}

	/**
	 * Rebuilds the buttons starting from the configuration root.
	 */
	public void activate() {
		// With a null configuration the panel is left as it is.
		if (configurationWrite != null) {
			goToNextTabWasFired = false;
			addButtons(configurationWrite, false);
		}
	}

	@Override
	public NodeSubType getSelectedNodeSubType() {
		Component[] childList = mainPanel.getComponents();

		for (Component com : childList) {
			JButton button = (JButton) com;

			if (button instanceof JButtonWithTag) {
				JButtonWithTag btn = (JButtonWithTag) button;

				if (btn.tag instanceof FieldDescriptor) {
					FieldDescriptor fd = (FieldDescriptor) btn.tag;
					// The field's parent link is cast to its sub type; addButtons sets that link
					// when it descends.
					return (NodeSubType) fd.parentItemInfo;
				} else if (btn.tag instanceof NodeSubType) {
					return (NodeSubType) btn.tag;
				}
			}

		}
		return null;

	}

	public void autoWizardPanelsRequestEventChangeRequest(
			AutoWizardPanels.AutoWizardPanelsRequestEventType type, Object... params) {

	}

	/**
	 * Turns the panel cyan and adds a label holding an image loaded from a fixed local file path.
	 */
	public void addBackgroundImage() {
		panel.setBackground(Color.CYAN);
		ImageIcon img = new ImageIcon("C:\\Users\\jane.doe\\Downloads\\diffuser pictures\\PCD.png");

		JLabel lbl = new JLabel();
		lbl.setIcon(img);
		panel.add(lbl);
	}

	// Add this popup menu to our GUI program
	private static void addPopup(Component component, final JPopupMenu popup) {
		component.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showMenu(e);
				}
			}

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showMenu(e);
				}
			}

			private void showMenu(MouseEvent e) {
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		});
	}

	protected void mntmShowTypeCodesActionPerformed(ActionEvent e) {

	}

	/**
	 * Precondition: getSelectedNodeSubType returns non-null. The method collects the "Type" field
	 * of every sub type of that sub type's parent NodeType and shows them largest first, so [3,
	 * 12, 7] is shown as [12, 7, 3].
	 */
	protected void btnShowTypeCodesActionPerformed(ActionEvent e) {
		
		NodeType nodeType = (NodeType)getSelectedNodeSubType().parentItemInfo;
		ArrayList<Integer> nodeSubTypeTypes = new ArrayList<Integer>();
		int cnt = 0;
		
		for (NodeSubType nst : nodeType.subTypes)
		{
			// The "Type" field's value must hold an Integer for this cast and unboxing to succeed.
			int type = (Integer) nst.getField("Type").value;
			nodeSubTypeTypes.add(type);
		}
		
		// Sort in descending order
		nodeSubTypeTypes.sort(new Comparator<Integer>() {
			
			@Override
			public int compare(Integer n1, Integer n2) {
				// Returning 1 when n1 is smaller places larger values first; equal values compare
				// as 0 and keep their relative order.
				if (n1 < n2)
				return 1;
				else if (n1 > n2)
					return -1;
				else
					return 0;
				
		}
	});

		
		JOptionPane.showMessageDialog(this, nodeSubTypeTypes.toString(), "Diffuser Type Codes", JOptionPane.INFORMATION_MESSAGE);
		
	}
}
