/*
 * Runs the results step of the factory test wizard and offers a tree of buttons for browsing
 * ItemInfo entries. activate checks firmware first, then runs every enabled sub-test plus the
 * whole test in a nested TesterAutoWizardPanels. After that it saves and shows the log, may copy
 * it to an extra batch file, and prints labels for nodes that passed. In the button tree each
 * button carries its ItemInfo as tag, and a BACK button walks up through parentItemInfo. mainPanel
 * first holds the log text area, and addButtons replaces that content. getSelectedNodeSubType
 * reads back the first button that addButtons placed.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import za.co.tellalix.bacs.net.mlm.DiffuserDamperInterface;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.mlm.app.dialogs.firmwareUpgrade.ConnectionUpgradeInfo;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.flow.XlsFile;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharPanel;
import za.co.tellalix.tools.Ref;

public class ResultsPanel extends LharPanel implements SelectedNodeSubTypeGetter
{
	private LharLogger logger = new LharLogger(ResultsPanel.class);
	private JPanel mainPanel;
	private MasterController masterController;
	private JPanel panel;
	private JPanel panelNorth;
	private SelectedTestGetter selectedTestGetter;
	private JFrame parent;
	private SelectedNodeSubTypeGetter selectedNodeSubTypeGetter;
	private JTextArea textArea;
	private JScrollPane scrollPane;
	private JComponent bottomLeftComponentToAdd;
	public AutoWizardPanels awpMainTestWizard;
	private ConfigurationWrite cw;
	public TesterAutoWizardPanels awp;
	/**
	 * Fixed at construction. It decides whether activate looks up a run path for the selected
	 * subtype and whether it asks for the next tab at the end.
	 */
	private boolean isInLhaTestMode;
	/**
	 * Remembered from the last addButtons call so that button clicks rebuild the tree in the same
	 * mode.
	 */
	private boolean isInFieldPopupMode;

	public ResultsPanel(JFrame parent, MasterController masterController, SelectedNodeSubTypeGetter selectedNodeSubTypeGetter, SelectedTestGetter selectedTestGetter, JComponent bottomLeftComponentToAdd, AutoWizardPanels awpMainTestWizard, ConfigurationWrite cw, boolean isInLhaTestMode)
	{
		// These lists are static on TestPanel, so building any ResultsPanel clears them for every
		// user of TestPanel.
		TestPanel.dummyListOfNodes = null;
		TestPanel.dummyListOfNodeGroups = null;
		this.parent = parent;
		this.masterController = masterController;
		this.selectedTestGetter = selectedTestGetter;
		this.selectedNodeSubTypeGetter = selectedNodeSubTypeGetter;
		this.bottomLeftComponentToAdd = bottomLeftComponentToAdd;
		this.awpMainTestWizard = awpMainTestWizard;
		this.cw = cw;
		this.isInLhaTestMode = isInLhaTestMode;
		setLayout(new BorderLayout(0, 0));

		panel = new JPanel();
		add(panel, BorderLayout.CENTER);
		panel.setLayout(new BorderLayout(0, 0));

		panelNorth = new JPanel();
		panel.add(panelNorth, BorderLayout.NORTH);

		mainPanel = new JPanel();
		panel.add(mainPanel, BorderLayout.CENTER);
		mainPanel.setLayout(new BorderLayout(0, 0));

		scrollPane = new JScrollPane();
		mainPanel.add(scrollPane, BorderLayout.CENTER);

		// A later addButtons call removes this scroll pane from mainPanel, so the log only shows
		// while no button tree has been built.
		textArea = new JTextArea();
		textArea.setAutoscrolls(true);
		scrollPane.setViewportView(textArea);
	}

	/**
	 * Replaces the header area with one bold label; removeAll keeps earlier headers from piling
	 * up.
	 */
	private void addLabelPanel(String text)
	{
		panelNorth.removeAll();
		JPanel panel = new JPanel();
		((FlowLayout)panel.getLayout()).setAlignment(FlowLayout.LEFT);
		JLabel jLabel = new JLabel(text);
		jLabel.setFont(new Font("Serif", Font.BOLD, 15));
		panel.add(jLabel);
		panelNorth.add(panel);

		// The container is already on screen when its children change, so it must be laid out and
		// repainted again.
		panelNorth.validate();
		panelNorth.repaint();
	}

	/**
	 * Wraps each button in its own left-aligned FlowLayout panel. getSelectedNodeSubType depends
	 * on this shape: a JPanel whose first component is the button.
	 */
	private JButtonWithTag addButtonPanel(final ItemInfo itemInfo, boolean isForBack)
	{
		JPanel panel = new JPanel();
		((FlowLayout)panel.getLayout()).setAlignment(FlowLayout.LEFT);

		// The caption doubles as a flag, because buttonActionPerformed spots back buttons by this
		// exact text. An item whose toString is "BACK" would act as a back button.
		String text = "BACK";
		if (isForBack == false)
		{
			text = itemInfo.toString();
		}

		JButtonWithTag button = new JButtonWithTag(text, itemInfo);
		panel.add(button);
		mainPanel.add(panel);

		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				buttonActionPerformed(ae);
			}
		});

		return button;
	}

	/**
	 * A BACK click redraws the tag's parent with showPrevisousItemInfo true, so parent links are
	 * kept as they are. Any other click redraws the clicked item as the new root and links its
	 * children to it.
	 */
	protected void buttonActionPerformed(ActionEvent ae)
	{
		JButtonWithTag source = (JButtonWithTag)ae.getSource();
		ItemInfo tag = (ItemInfo)source.tag;

		if (source.getText().equals("BACK"))
		{
			ItemInfo tempTag = tag.parentItemInfo;
			// At the top level parentItemInfo is null, so the click does nothing; addButtons also
			// disables that button.
			if (tempTag != null)
			{
				addButtons(tempTag, true, isInFieldPopupMode);
			}
		}
		else
		{
			int i = 5;
			addButtons(tag, false, isInFieldPopupMode);
		}

		mainPanel.validate();
		mainPanel.repaint();
	}

	/**
	 * For example, showing root R sets A.parentItemInfo = R for its child A. Clicking A sets A's
	 * children to point at A, and the BACK button gets tag A. Clicking BACK reads
	 * A.parentItemInfo, which is R, and redraws R without relinking.
	 */
	public void addButtons(ItemInfo itemInfo, boolean showPrevisousItemInfo, boolean isInFieldPopupMode)
	{
		mainPanel.removeAll();
		this.isInFieldPopupMode = isInFieldPopupMode;

		addLabelPanel(itemInfo.getHeaderText());

		if (isInFieldPopupMode)
		{
			JButtonWithTag btnBack = addButtonPanel(itemInfo, true);
			if (itemInfo.parentItemInfo == null)
			{
				btnBack.setEnabled(false);
			}
		}

		int breakpointAnchor = 4;
		// getItems() must not be null for itemInfo. Buttons for leaves are disabled, so a click
		// never passes a leaf in here.
		for (ItemInfo subItemInfo : itemInfo.getItems())
		{
			if (showPrevisousItemInfo == false)
			{
				subItemInfo.parentItemInfo = itemInfo;
			}
			JButtonWithTag tag = addButtonPanel(subItemInfo, false);

			if (subItemInfo.getItems() == null)
			{
				tag.setEnabled(false);
			}
		}
	}

	public String gextTitle()
	{
		return "Results";
	}

	public void reset()
	{
	}

	public boolean canGoToNextCard()
	{
		return true;
	}

	private static void showPrintErrorMessage(JFrame parent, String msg)
	{
		JOptionPane.showMessageDialog(parent, msg, "Printer problem", JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Keeps only channel 1 and channel 2 nodes, sorts each group with MyComparitor, then
	 * alternates between them. For example, ch1 [a1,a2,a3] and ch2 [b1] give a1,b1,a2,a3.
	 */
	private static ArrayList<Node> sortAccordingToTwoChannelsAndLast3Digits(ArrayList<Node> nodesToPrint)
	{
		ArrayList<Node> nodesToPrintChannel1 = new ArrayList<>();
		ArrayList<Node> nodesToPrintChannel2 = new ArrayList<>();
		for (Node node : nodesToPrint)
		{
			if (node.getExactChannelNumber() == 1)
			{
				nodesToPrintChannel1.add(node);
			}
			else
			{
				if (node.getExactChannelNumber() == 2)
				{
					nodesToPrintChannel2.add(node);
				}
			}
		}

		MyComparitor myComparitor = new MyComparitor();
		nodesToPrintChannel1.sort(myComparitor);
		nodesToPrintChannel2.sort(myComparitor);

		// Interleave the two channels, one node from each in turn
		ArrayList<Node> newListOfSortedDiffusers = new ArrayList<>();
		while (true)
		{
			int size1 = nodesToPrintChannel1.size();
			int size2 = nodesToPrintChannel2.size();
			// Each pass removes at least one node, so the loop ends once both lists are empty.
			if (size1 + size2 <= 0)
			{
				break;
			}
			if (nodesToPrintChannel1.size() > 0)
			{
				Node removeFrom1 = nodesToPrintChannel1.remove(0);
				newListOfSortedDiffusers.add(removeFrom1);
			}

			if (nodesToPrintChannel2.size() > 0)
			{
				Node removeFrom2 = nodesToPrintChannel2.remove(0);
				newListOfSortedDiffusers.add(removeFrom2);
			}
		}

		return newListOfSortedDiffusers;
	}

	/**
	 * Reorders the caller's list in place: sorted channel 1 and 2 nodes come first, and nodes on
	 * other channels keep their order after them.
	 */
	private static void sortDiffusersAccordingToSerial(ArrayList<Node> nodesToPrint)
	{
		ArrayList<Node> newSorted = sortAccordingToTwoChannelsAndLast3Digits(nodesToPrint);
		// nodes on other channels, which the sort leaves out, follow in their own order
		nodesToPrint.removeAll(newSorted);
		nodesToPrint.addAll(0, newSorted);

		int i = 5;
	}

	/**
	 * Sorts the caller's list in place, then runs a single ArgoxPrint command with a serial and
	 * type pair for each node. For example, dampers S1 and S2 give "ArgoxPrint S1 T1 S2 T2". It
	 * returns false for an empty list, for any node that is not a damper (before anything runs),
	 * on any exception, or when the program writes to standard output. Runtime.exec(String) splits
	 * on whitespace, so values that contain spaces turn into extra arguments.
	 */
	public static boolean printSuccessfulDiffusers(JFrame parent, ArrayList<Node> nodesToPrint)
	{
		if (nodesToPrint.size() > 0)
		{
			sortDiffusersAccordingToSerial(nodesToPrint);
			String args = "ArgoxPrint";
			String output = "";
			String contactSupportMsg = "Error occured trying to print successfully tester diffusers.\r\n" + "Make sure:\r\n" + "1) The drivers are installed using the printer CD\r\n" + "2) The printer is plugged into the PC\r\n" + "3) The printer is switched on";
			try
			{
				int i = 0;
				int z = 5;
				for (Iterator<Node> iterator = nodesToPrint.iterator(); iterator.hasNext(); )
				{
					Node node = iterator.next();
					if (node instanceof DiffuserDamperInterface)
					{
						i++;
						DiffuserDamperInterface aDamper = (DiffuserDamperInterface)node;
						String serialNumber = node.getSerialNumber();
						// Node types are loaded again for every damper.
						String nodeTypeAsStr = XlsFile.getNodeTypeStringForTester(ConfigurationWrite.loadNodeTypes(parent), aDamper);
						args += " " + serialNumber + " " + nodeTypeAsStr;
						if (i != nodesToPrint.size())
						{
							args += "";
						}
					}
					else
					{
						// A single node that is not a damper stops the whole print, with no
						// message.
						return false;
					}
				}
				Process process = Runtime.getRuntime().exec(args);

				// Any output from the print program is treated as an error
				BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line;
				while ((line = in.readLine()) != null)
				{
					output += line;
				}
				in.close();
				if (output != null && !output.isEmpty())
				{
					contactSupportMsg += "\r\n" + output;
					showPrintErrorMessage(parent, contactSupportMsg);
					return false;
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				showPrintErrorMessage(parent, contactSupportMsg);
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Gathers the firmware file names of the enabled sub-tests, without duplicates and in the
	 * order first seen, and makes sure those files are present. The check passes only when neither
	 * an MCU upgrade nor any node update is needed. Otherwise the pending upgrade is handed to the
	 * workspace.
	 */
	private boolean doFirmwareCheck()
	{
		TestDescriptor testDescriptor = this.selectedTestGetter.getSelectedTest();
		ArrayList<String> requiredFirmwareFilenames = new ArrayList<>();
		for (TestDescriptor testDescriptorInner : testDescriptor.testDescriptors)
		{
			if (testDescriptorInner.enabled)
			{
				for (String requiredFirmwareFileName : testDescriptorInner.implementation.requiredFirmware)
				{
					if (requiredFirmwareFilenames.contains(requiredFirmwareFileName) == false)
					{
						requiredFirmwareFilenames.add(requiredFirmwareFileName);
					}
				}
			}
		}

		Workspace.EnsureTesterFirmwareFilesAreCorrect(requiredFirmwareFilenames);

		ConnectionUpgradeInfo verifyFirmwareInfo = Workspace.verifyFirmwareCallbacks(this.masterController, false);
		boolean isOk = (verifyFirmwareInfo.mcuInfo.upgradeMcu == false && verifyFirmwareInfo.hasNodesToUpdate() == false);
		if (isOk == false)
		{
			Workspace.workspace.sextFirmwareUpdationToBeDone(verifyFirmwareInfo);
		}
		return isOk;
	}

	public void activate()
	{
		boolean isOk = doFirmwareCheck();
		if (isOk == false)
		{
			LharPanelRequestEventType requestType = LharPanelRequestEventType.ExitWizard;
			String msg = "New Firmware required.  Setting up MLM Tool for upgrade.";
			fireLharPanelRequestEvent(requestType, msg);
			return;
		}

		// Marks every node of type 10 as passed before the tests run.
		for (Node node : this.masterController.getAllNodesOfType(10))
		{
			node.passed = true;
		}

		awp = new TesterAutoWizardPanels(parent, false, "Done", true, false, bottomLeftComponentToAdd, true);

		TestDescriptor selectedTest = this.selectedTestGetter.getSelectedTest();
		// The selected test is replaced by its clone and read again, so all panels below are built
		// on that copy.
		selectedTestGetter.setSelectedTest(selectedTest.clone());
		selectedTest = this.selectedTestGetter.getSelectedTest();
		// One slot for each enabled sub-test plus a last slot for the whole test, which later
		// supplies the log. For example, 3 enabled gives indices 0 to 2 plus 3.
		TestPanel[] testPanels = new TestPanel[selectedTest.getEnabledTestsSize() + 1];

		// Stays "" in LHA test mode; otherwise getPathToItemInfo fills it in for the selected
		// subtype.
		Ref run = new Ref("");
		if (!isInLhaTestMode)
		{
			NodeSubType selectedNodeSubType = this.selectedNodeSubTypeGetter.getSelectedNodeSubType();
			ItemInfo.getPathToItemInfo(cw, selectedNodeSubType, run);
		}

		int i = 0;
		for (TestDescriptor testDescriptor : selectedTest.testDescriptors)
		{
			if (testDescriptor.enabled)
			{
				TestPanel testPanel = new TestPanel(this.masterController, testDescriptor, (String)run.get(), parent);
				testPanels[i++] = testPanel;
			}
		}

		TestPanel testPanel = new TestPanel(this.masterController, selectedTest, (String)run.get(), parent);
		testPanels[i] = testPanel;

		awp.initialize(selectedTest.name, testPanels);
		awp.setVisible(true);
		int v = 0;
		// A dialogResult of 0 leads to saving, copying and printing; any other value is handled as
		// a cancel.
		if (awp.dialogResult == 0)
		{
			try
			{
				String batchLogFfn = Workspace.getTesterLogBatchLogFfn();
				// After the loop, i points at the last slot, the panel for the whole test.
				TestPanel testLogTestPanel = testPanels[i];
				String log = testLogTestPanel.saveToLogFile(batchLogFfn);
				Vector nodeGroupsToPrint = this.masterController.getNodegroups(za.co.tellalix.bacs.net.mlm.NodeType.getNodeTypesFromNumber(selectedTest.nodeType.intValue()));
				if (Workspace.workspace.isInLhaTestMode())
				{
					ArrayList<Node> nodesToCheck = TestPanel.getAllNodesOfType(this.masterController, selectedTest, true);
					ArrayList<Node> nodeSerialNumbersThatPassedAllTests = selectedTest.getAllNodeSerialsThatPassedAllTests(nodesToCheck);
					boolean testPassed = false;
					// Required pass count: 2 nodes for node type 10, otherwise 1. The count must
					// match exactly, so for type 10 one passing node gives testPassed false.
					int s = 1;
					if (selectedTest.nodeType.intValue() == 10)
					{
						s = 2;
					}
					if (nodeSerialNumbersThatPassedAllTests.size() == s)
					{
						testPassed = true;
					}

					Workspace.workspace.sextLhaTesterDone(testPassed, log, selectedTest);
				}

				this.textArea.setText(log);
				Font font = new Font("serif", Font.PLAIN, 14);
				this.textArea.setFont(font);

				File logFileLocation = Workspace.workspace.getExtraBatchLogFileLocation();
				boolean upload = false;
				// The log is copied only when the extra location is named batch.txt and already
				// exists, and the copy overwrites it.
				if (logFileLocation.getName().equals("batch.txt"))
				{
					if (logFileLocation.exists())
					{
						upload = true;
					}
				}
				if (upload)
				{
					java.nio.file.Path source = new File(batchLogFfn).toPath();
					java.nio.file.Path target = logFileLocation.toPath();
					Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
				}
				if (Workspace.workspace.isFactoryTesterPrinterAttached())
				{
					if (Workspace.workspace.isInLhaTestMode() == false)
					{
						// The list is stored in the workspace before printing, and
						// printSuccessfulDiffusers then sorts that stored list in place.
						Workspace.rickardTesterPassedDiffusers = selectedTest.getAllNodeGroupNodeSerialsThatPassedAllTests(nodeGroupsToPrint);
						printSuccessfulDiffusers(parent, Workspace.rickardTesterPassedDiffusers);
					}
				}
			}
			catch (Exception ex)
			{
				String msg = "Error occured trying to save test results to batch.txt file!";
				int optionType = JOptionPane.DEFAULT_OPTION;
				int messageType = JOptionPane.ERROR_MESSAGE;
				JOptionPane.showConfirmDialog(parent, msg, "Log Error", optionType, messageType);
				ex.printStackTrace();
			}
		}
		else
		{
			String msgToAppend = "";
			if (awp.dialogMsg != null)
			{
				msgToAppend += "\r\n" + awp.dialogMsg;
			}
			String msg = "Test Canceled!" + msgToAppend;
			msg += "\r\nClick 'Previous' button to start over.";
			this.textArea.setText(msg);
			Font font = new Font("serif", Font.PLAIN, 60);
			this.textArea.setFont(font);

			// Reports a failed LHA run whenever the test is cancelled, whether or not LHA mode is
			// on.
			Workspace.workspace.sextLhaTesterDone(false, "Test was canceled", selectedTest);
		}

		// Hands the bottom-left component back to the main wizard after the nested wizard has used
		// it.
		awpMainTestWizard.addBottomLeftComponent(bottomLeftComponentToAdd);
		if (isInLhaTestMode)
		{
			LharPanelRequestEventType requestType = LharPanelRequestEventType.GoToNextTab;
			fireLharPanelRequestEvent(requestType, null);
		}
	}

	/**
	 * Looks only at the first child of mainPanel, so it must be called after addButtons; while the
	 * scroll pane is still there, the JPanel cast throws. In field popup mode that first button is
	 * BACK, tagged with the current item. A FieldDescriptor tag yields its parent instead. Returns
	 * null when mainPanel is empty.
	 */
	@Override
	public NodeSubType getSelectedNodeSubType()
	{
		Component[] componants = mainPanel.getComponents();
		for (int i = 0; i < componants.length; i++)
		{
			Component componant = componants[i];
			JPanel panel = (JPanel)componant;
			JButtonWithTag button = (JButtonWithTag)panel.getComponent(0);
			if (button.tag instanceof FieldDescriptor)
			{
				return (NodeSubType)((ItemInfo)button.tag).parentItemInfo;
			}
			return (NodeSubType)button.tag;
		}
		return null;
	}

	public void autoWizardPanelsRequestEventChangeRequest(AutoWizardPanels.AutoWizardPanelsRequestEventType type, Object... args)
	{
	}
}
