/*
 * Shows a selected test's sub-tests as checkbox rows under a header label, with a device picture
 * drawn behind them at a fixed width of 300 pixels. On activate it loads the picture and builds
 * the rows for the selected test. It then either shows a progress display and has the selected
 * node subtype write its configuration, or asks the wizard to go to the next tab. Ticking a box
 * writes its state into the tagged TestDescriptor's enabled flag. setAction starts a 5-second
 * timer whose single tick moves on only if the panel is still active and the selected test has no
 * tests the user may disable.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharPanel;
import za.co.tellalix.tools.LharSystemProperty;
import za.co.tellalix.tools.VerticalFlowLayout;
import za.co.tellalix.tools.Ref;

public class VisualTestsPanel extends LharPanel implements SelectedNodeSubTypeGetter {
	private LharLogger logger = new LharLogger(VisualTestsPanel.class);
	private JPanel panel;
	private JPanel panelNorth;
	private JPanel mainPanel;
	private SelectedTestGetter selectedMainTestGetter;
	private SelectedNodeSubTypeGetter selectedNodeSubTypeGetter;
	private MasterController masterController;
	private ConfigurationWrite cw;
	private Timer timerJumpToNextPanel;

	/**
	 * Set by activate and painted by mainPanel; if no image file is found, it keeps whatever it
	 * held before.
	 */
	BufferedImage image = null;
	/**
	 * When true the node subtype is never consulted: the header path stays empty, the default
	 * picture is used and no configuration write is started.
	 */
	private boolean isInLhaTestMode;

	public VisualTestsPanel(SelectedTestGetter selectedMainTestGetter, ConfigurationWrite cw,
			SelectedNodeSubTypeGetter selectedNodeSubTypeGetter, MasterController masterController, boolean isInLhaTestMode) {
		this.masterController = masterController;
		this.selectedMainTestGetter = selectedMainTestGetter;
		this.cw = cw;
		this.selectedNodeSubTypeGetter = selectedNodeSubTypeGetter;
		this.isInLhaTestMode = isInLhaTestMode;
		
		setLayout(new BorderLayout(0, 0));
		
		panel = new JPanel();
		add(panel, BorderLayout.CENTER);
		panel.setLayout(new BorderLayout(0, 0));
		
		panelNorth = new JPanel();
		panel.add(panelNorth, BorderLayout.NORTH);
		
		// The picture is painted in paintComponent, so it lies under the checkbox rows that
		// VerticalFlowLayout stacks on top of it.
		mainPanel = new JPanel() {
			@Override
			public void paintComponent(Graphics g) {
				super.paintComponent(g);
				if (image != null)
					g.drawImage(image, 0, 0, 300, calcImageHeight(image), this);
			}
		};
		
		
		panel.add(mainPanel, BorderLayout.CENTER);
		mainPanel.setLayout(new VerticalFlowLayout());
		
		// A Swing Timer fires on the event thread, so the tick may touch components; only
		// setAction starts it, and the tick stops it again.
		timerJumpToNextPanel = new Timer(5000, new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				timerJumpToNextPanelTick();				
				
			}
		});
		
	}
	
	/**
	 * Keeps the aspect ratio at width 300, e.g. a 600x400 image gives 300*(400/600)=200; dividing
	 * as doubles keeps the fraction from truncating to 0.
	 */
	private static int calcImageHeight(BufferedImage image2) {
		return (int)(300.0*((double)image2.getHeight() / image2.getWidth()));
	}

	private void addLabelPanel(String text) {
		// Clearing first makes each call replace the header instead of stacking labels; validate
		// and repaint are needed because the container may already be on screen.
		panelNorth.removeAll();
		
		JPanel panel0 = new JPanel();
		((FlowLayout)(panel0.getLayout())).setAlignment(FlowLayout.CENTER);
		JLabel label = new JLabel(text);
		panel0.add(label);
		panelNorth.add(panel0);
		panelNorth.validate();
		panelNorth.repaint();
		
	}
	
	/**
	 * Each checkbox gets its own centred FlowLayout row appended to mainPanel and carries itemInfo
	 * as its tag; the BACK box is tagged with the parent item it was built for.
	 */
	private JCheckboxWithTag addCheckboxPanel(ItemInfo itemInfo, boolean isBack) {
		JPanel panel = new JPanel();
		((FlowLayout)(panel.getLayout())).setAlignment(FlowLayout.CENTER);
		
		String buttonText = "BACK";
		if (!isBack)
			buttonText = itemInfo.toString();
		
		JCheckboxWithTag checkbox = new JCheckboxWithTag(buttonText, itemInfo);
		panel.add(checkbox);
		mainPanel.add(panel);
		checkbox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				buttonActionPerformed(arg0);
			}
		});
		return checkbox;
	}
	
	protected void buttonActionPerformed(ActionEvent arg0) {
		// The tag is cast to TestDescriptor, so every box built by addCheckboxPanel must carry
		// one; for BACK that is the parent passed to addCheckBoxes.
		JCheckboxWithTag checkbox = ((JCheckboxWithTag)arg0.getSource());
		TestDescriptor testDescriptor = (TestDescriptor)checkbox.tag;
		testDescriptor.enabled = checkbox.isSelected();
		logger.writeWarning(testDescriptor.enabled);
	}

	public void addCheckBoxes(TestDescriptor parentItemInfo, boolean preserveParent, boolean addBackButton) {
		// Rebuilds all rows. With preserveParent false, each child is re-linked to this parent.
		// Each box can be changed only when allowDisable is set and starts ticked from enabled.
		mainPanel.removeAll();
		
		// Stays empty in LHA test mode; otherwise getPathToItemInfo fills it with the path of the
		// selected node subtype.
		Ref sb = new Ref("");
		if (!isInLhaTestMode)
			ItemInfo.getPathToItemInfo(cw, selectedNodeSubTypeGetter.getSelectedNodeSubType(), sb);
		addLabelPanel(String.format("<html><font size=\"4\"><b>%s (%s</b>, %s<b>)</b></font></html>", parentItemInfo.getHeaderText(), parentItemInfo.name, sb.get()));
		
		if (addBackButton) {
			JCheckboxWithTag checkbox = addCheckboxPanel(parentItemInfo, true);
			// A top-level item has no parent to return to, so its BACK box cannot be used.
			if (parentItemInfo.parentItemInfo == null)
				checkbox.setEnabled(false);
		
		}
		int depth = 4;
		for (ItemInfo itemInfo: parentItemInfo.getItems()) {
			TestDescriptor testDescriptor = (TestDescriptor)itemInfo;
			if (!preserveParent)
				itemInfo.parentItemInfo = parentItemInfo;
			JCheckboxWithTag checkbox = addCheckboxPanel(testDescriptor, false);
			checkbox.setEnabled(testDescriptor.allowDisable);
			checkbox.setSelected(testDescriptor.enabled);
		}
	}
	
	public String gextTitle() {
		return "Visual Tests";
	}

	public void reset() {
	}

	public boolean canGoToNextCard() {
		return true;
	}
	
	protected void timerJumpToNextPanelTick() {
		// Stopping first makes the repeating Swing Timer act as a one-shot.
		timerJumpToNextPanel.stop();
		// Moves on automatically only when the user has nothing to toggle, i.e. no test of the
		// selected one allows disabling.
		if (active && !selectedMainTestGetter.getSelectedTest().containsAllowDisableTrueTests())
			fireLharPanelRequestEvent(LharPanelRequestEventType.GoToNextTab, null);
	}


	public void activate() {
		try {
			// Picture lookup order: questionMark.png in LHA mode, otherwise the subtype's
			// "Parameter.Image" value or questionMark.png when that is absent; a name missing from
			// the settings images directory falls back to Images/questionMark.png under it. An
			// IOException is printed and activation carries on.
			String path = Workspace.getSettingsImagesDirectory();
			String imageFilename = "questionMark.png";
			if (!isInLhaTestMode) {
				imageFilename = (String)selectedNodeSubTypeGetter.getSelectedNodeSubType().parameters.get("Parameter.Image");
			}
			if (imageFilename == null)
				imageFilename = "questionMark.png";
			String sourceFilename = path + LharSystemProperty.getSep() + imageFilename;
			if (!new File(sourceFilename).exists())
				sourceFilename = path + LharSystemProperty.getSep() + "Images" + LharSystemProperty.getSep() + "questionMark.png";
			if (new File(sourceFilename).exists())
				image = ImageIO.read(new File(sourceFilename));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		TestDescriptor testDescriptor = selectedMainTestGetter.getSelectedTest();
		if (testDescriptor != null)
			addCheckBoxes(testDescriptor, false, false);
		
		// The progress request passes true to show it, then a source name, a title and a message.
		if (!isInLhaTestMode && testDescriptor != null && testDescriptor.writeDiffuserTypeConfiguration) {
			NodeSubType nodeSubType = selectedNodeSubTypeGetter.getSelectedNodeSubType();
			fireLharPanelRequestEvent(LharPanelRequestEventType.ShowHideProgress, new Object[] {true, 
					"BulkSdoSender", "Writing Diffuser Configuration", "Please wait"});
			nodeSubType.writeConfiguration(masterController, testDescriptor.nodeType);
		}
		else 
			fireLharPanelRequestEvent(LharPanelRequestEventType.GoToNextTab, null);


	}


	/**
	 * Only the first row is inspected, and an empty panel or a row without a button gives null. A FieldDescriptor tag yields
	 * its parent node.
	 */
	@Override
	public NodeSubType getSelectedNodeSubType() {
		Component[] components = mainPanel.getComponents();
		int i = 0;
		if (i < components.length && ((JPanel)components[i]).getComponent(0) instanceof JButtonWithTag) {
			JButtonWithTag jbutton1 = (JButtonWithTag) ((JPanel)components[i]).getComponent(0);
			if (jbutton1.tag instanceof FieldDescriptor)
				return (NodeSubType) ((ItemInfo)jbutton1.tag).parentItemInfo;
			return (NodeSubType) jbutton1.tag;
		}
		return null;
	}


	@Override
	public void dispose() {
	}


	@Override
	public void setAction(Object... params) {
		// Calls made while the panel is inactive do not start the timer.
		if (active)
			timerJumpToNextPanel.start();
	}


	public void autoWizardPanelsRequestEventChangeRequest(AutoWizardPanels.AutoWizardPanelsRequestEventType type, Object... objs) {
	}


	
}
