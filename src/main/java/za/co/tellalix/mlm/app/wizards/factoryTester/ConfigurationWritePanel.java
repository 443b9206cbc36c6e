/*
 * Swing panel that lets the user step down through the configuration tree one level per click.
 * Each level shows a header with the test name and path, a BACK button, and one button per child
 * that the selected test's supported diffuser types allow. A click rebuilds the buttons for the
 * chosen item and saves its path in the workspace settings. Once the shown buttons are field
 * descriptors, meaning a sub type is open, the panel fires GoToNextTab one time per activation. A
 * level with a single enabled choice opens by itself, and getSelectedNodeSubType reads the chosen
 * sub type back from the button tags.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharPanel;
import za.co.tellalix.tools.VerticalFlowLayout;
import za.co.tellalix.tools.Ref;

public class ConfigurationWritePanel extends LharPanel implements SelectedNodeSubTypeGetter
{
	private LharLogger logger=new LharLogger(ConfigurationWritePanel.class);
	private JPanel panel;
	private ConfigurationWrite configurationWrite;
	private JPanel mainPanel, panelNorth;
	private JScrollPane mainScroll;
	private MasterController masterController;
	private MainTestSelector mainTestSelector;
	/**
	 * This stops GoToNextTab from being fired again on later clicks until activate resets it.
	 */
	private boolean goToNextTabWasFired = false;
	/**
	 * These are captured by button text whenever addButtonPanel runs and are overwritten at each
	 * rebuild. activate uses them to click through to VCD150.
	 */
	private JButtonWithTag btnMlm24, btnVcd, btnVcd150;

	public ConfigurationWritePanel(ConfigurationWrite configurationWrite, MasterController masterController, MainTestSelector mainTestSelector)
	{
		this.masterController = masterController;
		this.mainTestSelector = mainTestSelector;
		this.configurationWrite = configurationWrite;
		setLayout(new BorderLayout(0, 0));

		panel = new JPanel()
		{

			private static final long serialVersionUID = -5791336979862835868L;

		};
		add(panel, BorderLayout.CENTER);
		panel.setLayout(new BorderLayout(0, 0));

		panelNorth = new JPanel();
		panel.add(panelNorth, BorderLayout.NORTH);

		mainPanel = new JPanel()
		{

			private static final long serialVersionUID = -7228956740379765284L;

		};
		mainPanel.setLayout(new VerticalFlowLayout());
		panel.add(mainPanel, BorderLayout.CENTER);
	}

	/**
	 * The header is rebuilt each time, with the bold test name and path on top and the larger
	 * title below. validate and repaint are needed because the panel is already showing.
	 */
	private void addLabelPanel(String title, String testName, String path)
	{
		panelNorth.removeAll();

		JPanel bigPanel = new JPanel();
		bigPanel.setLayout(new BorderLayout());

		JPanel bold = new JPanel();
		((FlowLayout) bold.getLayout()).setAlignment(FlowLayout.CENTER);
		String strName = String.format("<html><b>%s</b>,  %s</html>", testName, path);
		JLabel test = new JLabel(strName);
		test.setFont(new Font("Serif", Font.PLAIN, 15));
		bold.add(test);
		bigPanel.add(bold, BorderLayout.NORTH);

		JPanel hBar = new JPanel();
		((FlowLayout) hBar.getLayout()).setAlignment(FlowLayout.CENTER);
		JLabel lbl = new JLabel(title);
		lbl.setFont(new Font("Serif", Font.BOLD, 19));
		hBar.add(lbl);
		bigPanel.add(hBar, BorderLayout.SOUTH);

		panelNorth.add(bigPanel);
		panelNorth.validate();
		panelNorth.repaint();
	}

	/**
	 * The BACK button's tag is the current item, and the handler goes to that item's parent. Every
	 * other button is labelled with its item's toDetailString.
	 */
	private JButtonWithTag addButtonPanel(ItemInfo itemInfoTag, boolean forBackButton)
	{
		String buttonText = "BACK";
		if (!forBackButton)
			buttonText = itemInfoTag.toDetailString();
		JButtonWithTag btn = new JButtonWithTag(buttonText, itemInfoTag);
		mainPanel.add(btn);
		btn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnWithTagActionPerformed(e);
			}
		});

		if (buttonText.equals("MLM 24"))
			btnMlm24 = btn;
		else if (buttonText.equals("MLM 24 VCD Variable Volume Diffusers"))
			btnVcd = btn;
		else if (buttonText.equals("VCD150"))
			btnVcd150 = btn;

		return btn;
	}

	private void saveLastBrowsedItemInfo(ItemInfo tag)
	{
		Ref<String>ritemPath = new Ref<String>("");
		boolean found = ItemInfo.getPathToItemInfo(configurationWrite, tag, ritemPath);
		if(found)
		{
			Workspace.workspace.otherSettings.testerLastSelectedNodeTypePath = ritemPath.get();
			logger.writeInfo(ritemPath.get());
		}
		
	}
	
	/**
	 * BACK rebuilds the parent level with backButton true, so parent links are not reassigned and
	 * no single choice is auto-selected. BACK at the root only revalidates.
	 */
	protected void btnWithTagActionPerformed(ActionEvent e)
	{
		JButtonWithTag btnWithTag = (JButtonWithTag) e.getSource();
		ItemInfo tag = (ItemInfo) btnWithTag.tag;
		if (btnWithTag.getText().equals("BACK"))
		{
			ItemInfo backButtonTag = tag.parentItemInfo;
			if (backButtonTag != null)
			{
				addButtons(backButtonTag, true);
				saveLastBrowsedItemInfo(backButtonTag);
			}
		}
		else
		{
			int x = 5;
			addButtons(tag, false);
			saveLastBrowsedItemInfo(tag);
		}
		mainPanel.validate();
		mainPanel.repaint();

		// hasNodeSubTypeBeenSelected has side effects: it applies the sub type's parameters to the
		// test and can request ExitWizard.
		if (hasNodeSubTypeBeenSelected() && !goToNextTabWasFired)
		{
			goToNextTabWasFired = true;
			fireLharPanelRequestEvent(LharPanelRequestEventType.GoToNextTab, null);
		}
	}

	// return true if list contains common
	private static boolean mustButtonBeShownAccordingToSupported(ItemInfo tag, ArrayList<Integer> supportedDiffuserTypes)
	{
		// Returns true when the test lists no types. Otherwise it returns true only if some test
		// type is allowed by the workspace's common list (an empty list allows all) and also
		// appears in the item's list. For example, with test [1,2], common [2] and item [1], 1 is
		// skipped, 2 is not in the item, and the result is false.
		ArrayList<Integer> commonSupportedDiffuserTypes = Workspace.workspace.supportedDiffuserTypes;
		if (supportedDiffuserTypes.size() == 0)
			return true;
		
		for (Integer type : supportedDiffuserTypes)
		{
			boolean inTag = tag.supportedDiffuserTypes.contains(type);
			if (commonSupportedDiffuserTypes.size() != 0 && !commonSupportedDiffuserTypes.contains(type))
				continue;
			if (inTag)
				return true;
		}
		return false;
	}

	/**
	 * Items whose getItems returns null are leaves, and their buttons are disabled. Parent links
	 * are set only when moving forward, so BACK follows the path that was actually taken.
	 */
	public void addButtons(ItemInfo tag, boolean backButton)
	{
		mainPanel.removeAll();
		Ref<String> ritemPath = new Ref<String>("");
		ItemInfo.getPathToItemInfo(configurationWrite, tag, ritemPath);
		addLabelPanel(tag.getHeaderText(), mainTestSelector.getSelectedTest().name, ritemPath.get());

		JButtonWithTag backBtn = addButtonPanel(tag, true);
		if (tag.parentItemInfo == null)
			backBtn.setEnabled(false);
		ArrayList<ItemInfo> items = tag.getItems();
		int x = 5;

		int buttonsToShow = 0;
		JButtonWithTag onlyBtn = null;
		for (ItemInfo itemInfo : items)
		{
			if (mustButtonBeShownAccordingToSupported(itemInfo, mainTestSelector.getSelectedTest().supportedDiffuserTypes))
			{
				++buttonsToShow;
				if (!backButton)
					itemInfo.parentItemInfo = tag;
				JButtonWithTag itemBtn = addButtonPanel(itemInfo, false);
				onlyBtn = itemBtn;
				if (itemInfo.getItems() == null)
					itemBtn.setEnabled(false);
			}
		}
		// a single choice is selected automatically
		if(buttonsToShow == 1 && !backButton && onlyBtn.isEnabled())
		{
			// The synthetic event reuses the click handler, so a chain of single-choice levels is
			// stepped through recursively.
			ActionEvent e = new ActionEvent(onlyBtn, -1,"");
			btnWithTagActionPerformed(e);
		}
	}

	public String gextTitle()
	{
		return "Select Node Type to Configure";
	}

	public void reset()
	{
	}

	public boolean canGoToNextCard()
	{

		if (!hasNodeSubTypeBeenSelected())
		{
			JOptionPane.showMessageDialog(this, "Please select the Node Sub Type you would like to configure.", "Select Node Sub Type",
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Returns true when any non-BACK button carries a FieldDescriptor tag. Before returning, it
	 * applies that sub type's parameters to the selected test, and on an error it shows a message
	 * and requests ExitWizard but still returns true. Every component is cast to JButton, so
	 * mainPanel must hold only buttons.
	 */
	private boolean hasNodeSubTypeBeenSelected()
	{

		int x = 5;

		Component[] comps = mainPanel.getComponents();
		for (int y = 0; y < comps.length; ++y)
		{
			JButton btn = (JButton) comps[y];
			if (btn instanceof JButtonWithTag)
			{
				JButtonWithTag btnWithTag = (JButtonWithTag) btn;
				if (!btnWithTag.getText().equals("BACK"))
				{
					if (btnWithTag.tag instanceof FieldDescriptor)
					{
						NodeSubType nodeSubType = getSelectedNodeSubType();
						String error = mainTestSelector.getSelectedTest().applyExcelParametersToInputFields(nodeSubType.parameters);
						if (error != null)
						{
							JOptionPane.showMessageDialog(this, error, "Could not locate implementation for test", JOptionPane.ERROR_MESSAGE);
							fireLharPanelRequestEvent(LharPanelRequestEventType.ExitWizard, null);
						}
						return true;
					}
				}

			}
		}
		return false;
	}

	/**
	 * The three simulated clicks must run in this order. Each click rebuilds the level and
	 * captures the next button, so btnVcd exists only after the btnMlm24 click has built its
	 * level.
	 */
	public void activate()
	{
		if (configurationWrite != null)
		{
			goToNextTabWasFired = false;
			addButtons(configurationWrite, false);
			if (Workspace.workspace.isForceTestNodeSubTypeToVcd150())
			{
				btnWithTagActionPerformed(new ActionEvent(btnMlm24, -1,""));
				btnWithTagActionPerformed(new ActionEvent(btnVcd, -1,""));
				btnWithTagActionPerformed(new ActionEvent(btnVcd150, -1,""));
			}
		}
	}

	/**
	 * At a field level the current item is the sub type itself, so the first button, BACK, already
	 * carries it and is returned. Returns null when no button matches.
	 */
	public NodeSubType getSelectedNodeSubType()
	{
		Component[] comps = mainPanel.getComponents();
		for (int x = 0; x < comps.length; ++x)
		{
			JButton btnComp = (JButton) comps[x];
			if (btnComp instanceof JButtonWithTag)
			{
				JButtonWithTag btnWithTag = (JButtonWithTag) btnComp;
				if (btnWithTag.tag instanceof FieldDescriptor)
				{
					ItemInfo parent = ((ItemInfo) btnWithTag.tag).parentItemInfo;
					return (NodeSubType) parent;
				}
				else if (btnWithTag.tag instanceof NodeSubType)
				{
					return (NodeSubType) btnWithTag.tag;
				}

			}
		}
		return null;
	}

	/**
	 * Sets a cyan background and adds a label holding an image loaded from a fixed absolute file
	 * path.
	 */
	public void addBackgroundImage()
	{
		panel.setBackground(Color.CYAN);
		ImageIcon img = new ImageIcon("C:\\Users\\jane.doe\\Downloads\\diffuser pictures\\PCD.png");
		JLabel imgLabel = new JLabel();
		imgLabel.setIcon(img);
		panel.add(imgLabel);

	}

	/**
	 * Does nothing.
	 */
	public void autoWizardPanelsRequestEventChangeRequest(AutoWizardPanels.AutoWizardPanelsRequestEventType panelRequestType, Object... args) {
		
	}
}
