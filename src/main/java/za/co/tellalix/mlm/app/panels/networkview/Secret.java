/*
 * Modal dialog with two actions on the master controller of the section that is currently open: a
 * button that builds its XML data entry list once, and a repeating timer that does the same every
 * 10 seconds. The constructor lays out the label and control rows and an OK/Cancel bar, then init
 * centres the dialog and creates the shared static timer the first time any dialog is built. OK
 * writes the checkbox state into the global Workspace and starts or stops that timer; Cancel only
 * hides the dialog. The button and the timer both run timerSaveXmlActionPerformed, which finds the
 * controller through the workspace's open section.
 */
package za.co.tellalix.mlm.app.panels.networkview;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.mlm.app.services.Section;
import za.co.tellalix.mlm.app.services.Workspace;

public class Secret extends JDialog 
{
	/**
	 * Centre area of the dialog, with a two-column grid of rows. The OK/Cancel bar sits below it.
	 */
	private final JPanel contentPanel = new JPanel();
	/**
	 * Static, so every dialog shares one timer, which init creates only once.
	 */
	private static Timer timerSaveXml=null;
	/**
	 * The OK handler reads this box to decide whether the shared timer runs.
	 */
	private JCheckBox cbCreateXmlTimerEnabled;
	/**
	 * Launches the dialog on its own with no parent, so setLocationRelativeTo centres it on the
	 * screen.
	 */
	public static void main(String[] args) 
	{
		try 
		{
			Secret dialog = new Secret(null);
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	public Secret(JFrame parent) {
		// The second argument makes the dialog modal, so a caller's setVisible(true) blocks until
		// OK or Cancel hides it.
		super(parent,true);
		setTitle("Select a secret action");
		setBounds(100, 100, 450, 300);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		GridBagLayout gbl_contentPanel = new GridBagLayout();
		// Two used columns and three used rows. Each array has one extra trailing entry, and that
		// entry's Double.MIN_VALUE weight takes leftover space only when no real column or row has
		// weight.
		gbl_contentPanel.columnWidths = new int[]{0, 0, 0};
		gbl_contentPanel.rowHeights = new int[]{0, 0, 0, 0};
		gbl_contentPanel.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_contentPanel.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		contentPanel.setLayout(gbl_contentPanel);
		
		JLabel lblCreateTestMastercontroller = new JLabel("Create Test mastercontroller xml");
		GridBagConstraints gbc_lblCreateTestMastercontroller = new GridBagConstraints();
		// This tiny non-zero weight is the largest in column 0, so column 0 takes nearly all spare
		// width and the controls in column 1 are pushed to the right edge.
		gbc_lblCreateTestMastercontroller.weightx = .0001;
		gbc_lblCreateTestMastercontroller.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblCreateTestMastercontroller.insets = new Insets(0, 0, 5, 5);
		gbc_lblCreateTestMastercontroller.gridx = 0;
		gbc_lblCreateTestMastercontroller.gridy = 0;
		contentPanel.add(lblCreateTestMastercontroller, gbc_lblCreateTestMastercontroller);
		
		JButton btnCreateMastercontrollerXml = new JButton("Create");
		btnCreateMastercontrollerXml.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				btnCreateMastercontrollerXmlActionPerformed(e);
			}
		});
		GridBagConstraints gbc_btnCreateMastercontrollerXml = new GridBagConstraints();
		gbc_btnCreateMastercontrollerXml.insets = new Insets(0, 0, 5, 0);
		gbc_btnCreateMastercontrollerXml.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnCreateMastercontrollerXml.anchor = GridBagConstraints.EAST;
		gbc_btnCreateMastercontrollerXml.gridx = 1;
		gbc_btnCreateMastercontrollerXml.gridy = 0;
		contentPanel.add(btnCreateMastercontrollerXml, gbc_btnCreateMastercontrollerXml);
		
		JLabel lblStartAutoTimer = new JLabel("Start and Stop timer auto xml create");
		GridBagConstraints gbc_lblStartAutoTimer = new GridBagConstraints();
		gbc_lblStartAutoTimer.anchor = GridBagConstraints.WEST;
		gbc_lblStartAutoTimer.insets = new Insets(0, 0, 5, 5);
		gbc_lblStartAutoTimer.gridx = 0;
		gbc_lblStartAutoTimer.gridy = 1;
		contentPanel.add(lblStartAutoTimer, gbc_lblStartAutoTimer);
		
		cbCreateXmlTimerEnabled = new JCheckBox("Active");
		cbCreateXmlTimerEnabled.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				cbCreateXmlTimerEnabledActionPerformed(e);
			}
		});
		GridBagConstraints gbc_cbCreateXmlTimerEnabled = new GridBagConstraints();
		gbc_cbCreateXmlTimerEnabled.insets = new Insets(0, 0, 5, 0);
		gbc_cbCreateXmlTimerEnabled.anchor = GridBagConstraints.SOUTH;
		gbc_cbCreateXmlTimerEnabled.gridx = 1;
		gbc_cbCreateXmlTimerEnabled.gridy = 1;
		contentPanel.add(cbCreateXmlTimerEnabled, gbc_cbCreateXmlTimerEnabled);
		
		JButton btnddd = new JButton("ddd");
		btnddd.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				btnDddActionPerformed(e);
			}
		});
		GridBagConstraints gbc_btnddd = new GridBagConstraints();
		gbc_btnddd.gridx = 1;
		gbc_btnddd.gridy = 2;
		contentPanel.add(btnddd, gbc_btnddd);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("OK");
				okButton.addActionListener(new ActionListener() 
				{
					public void actionPerformed(ActionEvent e) 
					{
						okButtonActionPerformed(e);
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// Pressing Enter anywhere in the dialog triggers OK.
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("Cancel");
				cancelButton.addActionListener(new ActionListener() 
				{
					public void actionPerformed(ActionEvent e) 
					{
						cancelButtonActionPerformed(e);
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
		
		// Runs after setBounds, so centring uses the final 450 by 300 size.
		init(parent);
	}

	private void init(Component parent)
	{
		setLocationRelativeTo(parent);
		// The null check keeps a single timer for all Secret dialogs. Its listener calls only the
		// static method, so it holds no reference to any dialog.
		if(timerSaveXml==null)
		{
			// Fires every 10000 ms on the Swing event thread once started, and repeats until
			// stopped.
			timerSaveXml=new Timer(10000, new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					timerSaveXmlActionPerformed();
				}
			});
		}
	}
	
	/**
	 * Static so the shared timer can call it without a dialog. When no section is open the lookup
	 * returns null and nothing happens. The lookup runs twice, once for the check and once for
	 * use.
	 */
	protected static void timerSaveXmlActionPerformed()
	{
		if(getCurrentLiveMasterController()!=null)
		{
			MasterController mc=getCurrentLiveMasterController();
			mc.buildXmlDataEntryList().clone();
		}
	}
	
	protected void okButtonActionPerformed(ActionEvent e)
	{
		// Stores the checkbox state in the workspace before starting or stopping the timer and
		// hiding the dialog.
		getWorkspace().isXmlSaveTimerEnabled=cbCreateXmlTimerEnabled.isSelected();
		// The timer is static, so this also starts or stops it for any other Secret dialog.
		if(cbCreateXmlTimerEnabled.isSelected())
			timerSaveXml.start();
		else
			timerSaveXml.stop();
		// Only hides the dialog. A started timer keeps firing after this.
		this.setVisible(false);
	}
	protected void cancelButtonActionPerformed(ActionEvent e)
	{
		this.setVisible(false);
	}
    /**
     * Returns whatever the workspace reports as the open section, which may be null.
     */
    public Section getSection()
    {
        return getWorkspace().gextCurrentOpenSection();
    }
    private Workspace getWorkspace()
    {
        return Workspace.workspace;
    }

    /**
     * Gives null when no section is open. Otherwise it returns what the live network maps to that
     * section's uuid.
     */
    private static MasterController getCurrentLiveMasterController()
    {
        MasterController mc = null;
        if (Workspace.workspace.gextCurrentOpenSection() != null)
        {
        	mc = Workspace.workspace.liveNetwork.getMasterController(Workspace.workspace.gextCurrentOpenSection().uuid);
        }
        return mc;
    }
	
	protected void cbCreateXmlTimerEnabledActionPerformed(ActionEvent e)
	{
		
	}
	/**
	 * Runs the same work as one timer tick straight away, without starting or stopping the timer.
	 */
	protected void btnCreateMastercontrollerXmlActionPerformed(ActionEvent e)
	{
		timerSaveXmlActionPerformed();
	}
	protected void btnDddActionPerformed(ActionEvent e)
	{
		
	}
}
