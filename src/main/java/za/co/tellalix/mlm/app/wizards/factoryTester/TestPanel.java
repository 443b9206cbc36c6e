/*
 * Runs one step of a factory test in a Swing panel, showing a table with a hidden node column and
 * one column per field: one row per node of the descriptor's node type, or one row per node group
 * when the descriptor has sub-tests. activate() shows the descriptor's popups, asks for user
 * inputs, writes or reads the init fields on each node and starts a one-second activity timer.
 * Each timer tick runs the functions that are due, refreshes the table and progress slider, and
 * asks for the next tab on success, timeout or a sub-test display. Table edits go back to the
 * nodes through tableChanged and trigger an immediate tick, while canGoToNextCard and dispose
 * write the end fields and stop the timer. Popup answers can persist in the workspace or in a
 * static map shared by every panel, and dummy nodes are cached statically for descriptors that
 * need no sync.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import za.co.tellalix.bacs.net.enums.NetworkRequestType;
import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.bacs.net.mlm.DiffuserNodeGroup;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.mlm.NodeGroupBase;
import za.co.tellalix.bacs.net.mlm.WallStatNode;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.wizards.factoryTester.Field.OutputDisplayType;
import za.co.tellalix.mlm.app.wizards.factoryTester.Field.ProgressAttribute;
import za.co.tellalix.mlm.app.wizards.factoryTester.Field.Type;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharBatchRunner;
import za.co.tellalix.tools.LharInputDialog;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharPanel;
import za.co.tellalix.tools.LharRun;
import za.co.tellalix.tools.LharTime;
import za.co.tellalix.tools.Renderer.BooleanRenderer;
import za.co.tellalix.tools.Renderer.DoubleRenderer;
import za.co.tellalix.tools.Renderer.IntRenderer;

/**
 * A wizard panel that also listens to its own table model, so cell edits arrive in tableChanged.
 */
public class TestPanel extends LharPanel implements TableModelListener
{
	
	/**
	 * Answers from popups whose retain is DuringTest, keyed by field name. It is static, so every
	 * TestPanel shares one map, and each constructor empties it. buildObjectArrayForTest reads it
	 * back to fill cells and to write the nodes.
	 */
	public static HashMap persistantDuringTestValues = new HashMap();
	
	private static final long serialVersionUID = 1L;
	
	private static LharLogger logger = new LharLogger(TestPanel.class);
	
	private MyTable table;
	private JScrollPane scrollPane;
	private MyTableModel model;
	
	private JFrame parent;
	private JButton btnSelectAll;
	private JButton btnTest;
	private TestDescriptor testDescriptor;
	/**
	 * Fires every second while a test is active. Each tick stops it first and only a top-level
	 * tick restarts it, so a slow tick never queues a second one.
	 */
	private Timer timerActivity = null;
	private JPanel mainPanel;
	
	private MasterController masterController;
	
	/**
	 * Milliseconds since activate set startTime, refreshed only at the end of a top-level tick.
	 * Timeouts, minimum times and function delays are given in seconds and are compared against it
	 * after multiplying by 1000.
	 */
	private long elapseTime;
	private JPanel rightPanel;
	private JSlider sliderProgress;
	private long startTime;
	private JLabel lblProgressMin;
	private JLabel lblProgressStatusBottom;
	private JLabel lblProgressMax;
	private JPanel panelRightMax;
	private String diffuserFullType;
	/**
	 * Three-second delay before asking for the next tab after a success outside LHA test mode. Its
	 * tick stops it, so each start fires once.
	 */
	private Timer timerDoDelayedGoToNext=null;
	/**
	 * Set while the failed-test dialog in canGoToNextCard is open, so a nested call made during
	 * that modal dialog does not open a second one.
	 */
	private boolean testFailedDialogShowing;
	/**
	 * Current select-all state. btnSelectAllActionPerformed flips it before writing it to the
	 * editable User fields, so the first press writes true.
	 */
	private boolean doSelect;
	private String strDeselect="Deselect All";
	private String strSelectAll="Select All";
	/**
	 * Optional instruction dialog. canGoToNextCard hides it, and the invokeLater runnable in
	 * activate clears the field once show() returns.
	 */
	private JDialog popupMessageDialog;
	/**
	 * Mandatory instruction dialog. While it is non-null, canGoToNextCard refuses to leave; the
	 * runnable in activate nulls it after the modal show() returns.
	 */
	private JDialog popupMessageDialogForceWait;
	/**
	 * Once true, checkCondition stops executing functions, so a failing function reports its error
	 * only once.
	 */
	private boolean fatalErrorOccurred=false;
	private int indexFromTheEnd=-2;
	private JPanel panelLeftButtons;
	private JButton btnResetChannel1;
	private JButton btnResetChannel4;
	private JPanel panelRightButtons;
	private JButton btnRestartThisTest;
	/**
	 * Input dialogs that are currently open. When the last one is removed, the two-second timer
	 * starts, and its tick clears userInputPopupShowing.
	 */
	protected ArrayList<LharInputDialog> userInputPopupDialogs=new ArrayList();
	/**
	 * Starts true, so the panel cannot leave before activate has decided. While it is true,
	 * canGoToNextCard returns false, and the LHA-mode, sub-test and timeout paths of a tick do not
	 * request the next tab.
	 */
	private boolean userInputPopupShowing=true;
	/**
	 * Two-second delay that stops itself and then clears userInputPopupShowing.
	 */
	private Timer timerDoDelayedUserInputPopupNotShowing=null;
	/**
	 * Built on the first no-sync lookup and then returned as the same list instance to every later
	 * no-sync caller, across all panels.
	 */
	public static ArrayList<Node> dummyListOfNodes=null;
	/**
	 * Group list for no-sync descriptors, built once from the cached dummy nodes and then shared
	 * in the same way.
	 */
	public static ArrayList<NodeGroupBase> dummyListOfNodeGroups=null;
	
	/**
	 * Selection model that always reports an empty selection and ignores every change request, so
	 * a table using it shows no selected rows.
	 */
	public class NullSelectionModel implements ListSelectionModel {
	    public boolean isSelectionEmpty() {
	        return true;
	    }
	    public boolean isSelectedIndex(int index) {
	        return false;
	    }
	    public int getMinSelectionIndex() {
	        return -1;
	    }
	    public int getMaxSelectionIndex() {
	        return -1;
	    }
	    public int getLeadSelectionIndex() {
	        return -1;
	    }
	    public int getAnchorSelectionIndex() {
	        return -1;
	    }
	    public void setSelectionInterval(int a, int b) {
	    }
	    public void setLeadSelectionIndex(int index) {
	    }
	    public void setAnchorSelectionIndex(int index) {
	    }
	    public void addSelectionInterval(int a, int b)
	    {
	    }
	    public void insertIndexInterval(int a, int b, boolean d)
	    {
	    }
	    public void clearSelection() {}
	    public void removeSelectionInterval(int a, int b) {}
	    public void removeIndexInterval(int a, int b) {}
	    public void setSelectionMode(int selectionMode) {}
	    public int getSelectionMode() {return SINGLE_SELECTION;}
	    public void addListSelectionListener(javax.swing.event.ListSelectionListener x) {}
	    public void removeListSelectionListener(javax.swing.event.ListSelectionListener x) {}
	    public void setValueIsAdjusting(boolean b) {}
	    public boolean getValueIsAdjusting() {return false;}
	  }
	
	/**
	 * Lays out a four-column grid. The table's scroll pane spans columns 0 to 2 of row 0 and the
	 * progress panel sits in column 3. Row 1 holds the hidden test button and the panel with
	 * select-all, retry and the hidden channel buttons.
	 */
	public TestPanel(MasterController masterController, TestDescriptor testDescriptor,String diffuserFullType, JFrame parent)
	{
		
		// Static access through this, so building any panel clears the values kept by earlier
		// panels.
		this.persistantDuringTestValues.clear();
		
		this.testDescriptor=testDescriptor;
		this.masterController=masterController;
		this.diffuserFullType=diffuserFullType;
		this.parent=parent;
		mainPanel = new JPanel();
		setLayout(new BorderLayout(0, 0));
		this.add(mainPanel,BorderLayout.CENTER);

		GridBagLayout gbl_mainPanel = new GridBagLayout();
		gbl_mainPanel.columnWidths = new int[]{0, 7, 268, 7};
		gbl_mainPanel.rowHeights = new int[]{0, 0};
		mainPanel.setLayout(gbl_mainPanel);
		mainPanel.setBounds(100, 100, 546, 599);

		this.scrollPane = new JScrollPane();
		GridBagConstraints gbc_scrollPane = new GridBagConstraints();
		gbc_scrollPane.insets = new Insets(0, 0, 5, 5);
		gbc_scrollPane.gridwidth = 3;
		gbc_scrollPane.fill = GridBagConstraints.BOTH;
		gbc_scrollPane.weighty=1;
		gbc_scrollPane.weightx=1;
		gbc_scrollPane.gridy = 0;
		gbc_scrollPane.gridx = 0;
		this.mainPanel.add(this.scrollPane, gbc_scrollPane);

		this.rightPanel = new JPanel();
		this.rightPanel.setLayout(new BorderLayout());
		
		GridBagConstraints gbc_rightPanel = new GridBagConstraints();
		gbc_rightPanel.insets = new Insets(0, 0, 5, 0);
		gbc_rightPanel.gridwidth = 1;
		gbc_rightPanel.fill = GridBagConstraints.BOTH;
		gbc_rightPanel.weighty=1;
		gbc_rightPanel.gridy = 0;
		gbc_rightPanel.gridx = 3;
		this.mainPanel.add(this.rightPanel, gbc_rightPanel);

		// Kept hidden; when shown, its handler only repopulates the table.
		this.btnTest = new JButton("test");
		this.btnTest.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnTestActionPerformed(e);
			}
		});
		GridBagConstraints gbc_btnTest = new GridBagConstraints();
		gbc_btnTest.insets = new Insets(0, 0, 0, 5);
		gbc_btnTest.gridx = 1;
		gbc_btnTest.gridy = 1;
		this.mainPanel.add(this.btnTest, gbc_btnTest);
		this.btnTest.setVisible(false);

		this.panelLeftButtons = new JPanel();
		GridBagConstraints gbc_panelLeftButtons = new GridBagConstraints();
		gbc_panelLeftButtons.fill = GridBagConstraints.BOTH;
		gbc_panelLeftButtons.insets = new Insets(0, 0, 0, 5);
		gbc_panelLeftButtons.gridx = 2;
		gbc_panelLeftButtons.gridy = 1;
		mainPanel.add(panelLeftButtons, gbc_panelLeftButtons);
		panelLeftButtons.setLayout(new BorderLayout(0, 0));
		this.btnSelectAll = new JButton(strSelectAll);
		panelLeftButtons.add(btnSelectAll, BorderLayout.EAST);
		
		// Both channel-reset buttons start hidden, and their handlers send ChannelReset to the
		// master controller.
		this.btnResetChannel1 = new JButton("1");
		this.btnResetChannel1.setVisible(false);
		this.btnResetChannel1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnResetChannel1ActionPerformed(e);
			}
		});
		panelLeftButtons.add(btnResetChannel1, BorderLayout.WEST);

		this.panelRightButtons = new JPanel();
		panelLeftButtons.add(panelRightButtons, BorderLayout.CENTER);
		panelRightButtons.setLayout(new BorderLayout(0, 0));
		this.btnResetChannel4 = new JButton("2");
		this.btnResetChannel4.setVisible(false);
		panelRightButtons.add(btnResetChannel4);
		
				// Retry reruns activate(), which repeats the popups and init writes for this test.
				this.btnRestartThisTest = new JButton("Retry");
				this.btnRestartThisTest.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						btnRestartThisTestActionPerformed(e);
					}
				});
				panelRightButtons.add(btnRestartThisTest, BorderLayout.WEST);
		this.btnResetChannel4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnResetChannel4ActionPerformed(e);
			}
		});
		this.btnSelectAll.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnSelectAllActionPerformed(e);
			}
		});
		// init must run after btnSelectAll exists, because buildTable enables or disables it.
		// addComponentOnRight runs afterwards, so the first table fill finds the slider still null
		// and skips the progress update.
		init(masterController,testDescriptor);
		addComponentOnRight();
		
	}

	/**
	 * Builds the progress column: a vertical slider with the max label above it and, below it, the
	 * min label over a bold label that shows the current average. updateComponentOnRightValue sets
	 * the values and colours.
	 */
	private void addComponentOnRight()
	{
		this.sliderProgress = new JSlider(SwingConstants.VERTICAL);
		this.sliderProgress.setOpaque(true);
		this.sliderProgress.setValue(0);
		this.sliderProgress.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		this.sliderProgress.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		this.rightPanel.add(this.sliderProgress,BorderLayout.CENTER);

		this.panelRightMax = new JPanel();
		this.panelRightMax.setLayout(new BorderLayout());
		this.panelRightMax.setOpaque(true);
		this.lblProgressMax = new JLabel("");
		this.lblProgressMax.setOpaque(true);
		this.lblProgressMax.setHorizontalAlignment(SwingConstants.CENTER);
		this.panelRightMax.add(this.lblProgressMax,BorderLayout.CENTER);
		
		JPanel panelMinStatus=new JPanel();
		panelMinStatus.setLayout(new BorderLayout());
		this.lblProgressMin = new JLabel("");
		this.lblProgressMin.setOpaque(true);
		
		this.lblProgressStatusBottom = new JLabel("");
		this.lblProgressStatusBottom.setOpaque(true);
		
		this.lblProgressMin.setHorizontalAlignment(SwingConstants.CENTER);
		this.lblProgressStatusBottom.setHorizontalAlignment(SwingConstants.CENTER);
		this.lblProgressStatusBottom.setFont(new Font("Serif", Font.BOLD, 12));
		
		panelMinStatus.add(this.lblProgressMin,BorderLayout.CENTER);
		panelMinStatus.add(this.lblProgressStatusBottom,BorderLayout.SOUTH);
		this.rightPanel.add(this.panelRightMax,BorderLayout.NORTH);
		this.rightPanel.add(panelMinStatus,BorderLayout.SOUTH);

		
	}
	
	/**
	 * Summarises every node's progress fields on the slider. Current integers are summed and
	 * averaged, Max and Min values set the slider range and labels, and Target, MaxAndTarget or
	 * MinAndTarget set the value to match. The range and target come from the last node and field
	 * that supplied them.
	 */
	private void updateComponentOnRightValue()
	{
		if(this.masterController!=null)
		{
			List<Node> nodes=TestPanel.getAllNodesOfType(this.masterController,this.testDescriptor);
			int total=0;
			int count=0;
			int max=100;
			int min=0;
			int target=-1;
			
			// Holds the first Current value seen and acts as the flag that at least one value was
			// counted, so count is non-zero when the average is divided.
			Object isAllSameValue=null;
			int minValue=Integer.MAX_VALUE;
			int maxValue=Integer.MIN_VALUE;
			
			
			for(Node n:nodes)
			{
				if(testDescriptor.implementation.fields!=null)
				{
					for(FieldDescriptor fd:testDescriptor.implementation.fields)
					{
						Object val=fd.gextValue(n);
						
						if(val!=null)
						{
							if(fd.implementation.progressAttribute==ProgressAttribute.Current&&val instanceof Integer)
							{
								
								int valNumber=(int)val;
								if(valNumber<minValue)
								{
									minValue=valNumber;
								}
								else
								{
									maxValue=valNumber;
								}
								total+=valNumber;
								count++;
								if(isAllSameValue==null)
								{
									isAllSameValue=val;
								}
							}
							else if((fd.implementation.progressAttribute==ProgressAttribute.Max||fd.implementation.progressAttribute==ProgressAttribute.MaxAndTarget)&&val instanceof Integer)
							{
								max=(int) fd.gextValue(n);
								if(fd.implementation.progressAttribute==ProgressAttribute.MaxAndTarget)
								{
									target=max;
								}
								if(this.lblProgressMax!=null)
								{
									this.lblProgressMax.setText(max+"");
								}
							}
							else if((fd.implementation.progressAttribute==ProgressAttribute.Min||fd.implementation.progressAttribute==ProgressAttribute.MinAndTarget)&&val instanceof Integer)
							{
								min=(int) fd.gextValue(n);
								if(fd.implementation.progressAttribute==ProgressAttribute.MinAndTarget)
								{
									target=min;
								}
								
								if(this.lblProgressMin!=null)
								{
									this.lblProgressMin.setText(min+"");
								}
							}
							else if(fd.implementation.progressAttribute==ProgressAttribute.Target&&val instanceof Integer)
							{
								target=(int) fd.gextValue(n);
							}
							
						}
					}
				}
			}
			
			if(isAllSameValue!=null&&isAllSameValue instanceof Integer)
			{
				// Example: Current values 98 and 100 give total 198, count 2 and avg 99.0, so the
				// slider is set to 99 and the label reads 99.0. An average of 49.5 is truncated to
				// 49 on the slider.
				double avg=(double)total/count;
				String avStr=String.format("%.1f", avg);
				if(this.sliderProgress!=null)
				{
					this.sliderProgress.setMinimum(min);
					this.sliderProgress.setMaximum(max);
					this.sliderProgress.setValue((int) avg);
					this.lblProgressStatusBottom.setText(avStr);
					// Shows 0 when no Min field set the label, which matches the default min.
					if(this.lblProgressMin.getText().equals(""))
					{
						this.lblProgressMin.setText(0+"");
					}
					
					// Green needs an exact match. With MaxAndTarget 100 and Current values 100 and
					// 100, avg is 100.0 and all four parts turn green; 99.0 restores the default
					// button colour.
					if(target!=-1&&avg==target)
					{
						this.lblProgressMax.setBackground(Color.green);
						this.lblProgressMin.setBackground(Color.green);
						this.lblProgressStatusBottom.setBackground(Color.green);
						this.sliderProgress.setBackground(Color.green);
					
					}
					else
					{
						this.sliderProgress.setBackground(new JButton().getBackground());
						this.lblProgressMax.setBackground(new JButton().getBackground());
						this.lblProgressMin.setBackground(new JButton().getBackground());
						this.lblProgressStatusBottom.setBackground(new JButton().getBackground());
						
					}
				}
			}
		}
	}
	
	/**
	 * Sets up the key binding, the table and the timers, then fills the table. The activity timer
	 * must exist before the first tick, because the tick stops it.
	 */
	private void init(MasterController masterController,TestDescriptor testDescriptor)
	{
		if(getWorkspace().isInLhaTestMode())
		{
			// In LHA test mode, Enter pressed anywhere inside this panel toggles select-all.
			KeyStroke ctrl_x = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false);
			AbstractAction act_x = new AbstractAction()
			{
				public void actionPerformed(ActionEvent ae)
				{
					btnSelectAllActionPerformed(null);
				}
			};
			this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ctrl_x, "ENTER");
			this.getActionMap().put("ENTER", act_x);
		}
		

		buildTable(masterController,testDescriptor);
		this.timerActivity = new Timer(1000, new ActionListener()
		{
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				timerActivityTick(true,true);
			}
		});
		// A non-top tick does no timeout or next-tab checks and no restart. Because elapseTime is
		// still 0, only functions with a zero start delay run, and the table may be refreshed.
		this.timerActivityTick(false,false);
		
		this.timerDoDelayedGoToNext=new Timer(3000, new ActionListener()
			{
				
				@Override
				public void actionPerformed(ActionEvent e)
				{
					timerDoDelayedGoToNextTick();
				}
			});
		
		this.timerDoDelayedUserInputPopupNotShowing=new Timer(2000, new ActionListener()
			{
				
				@Override
				public void actionPerformed(ActionEvent e)
				{
					timerDoDelayedUserInputPopupNotShowing.stop();
					userInputPopupShowing=false;
				}
			});
		
		
		
		populateTable(masterController,testDescriptor);
	}

	/**
	 * Fires once per start: it stops the delay timer, then asks the wizard for the next tab.
	 */
	protected void timerDoDelayedGoToNextTick()
	{
		timerDoDelayedGoToNext.stop();
		fireLharPanelRequestEvent(LharPanelRequestEventType.GoToNextTab, null);
	}

	private Workspace getWorkspace()
	{
		return Workspace.workspace;
	}

	/**
	 * Empties the live row vector of the DefaultTableModel directly, which sends no table event.
	 * The addRow calls that follow send insert events, which tableChanged ignores.
	 */
	public void removeRows()
	{
		 this.model.getDataVector().clear();
	}
	
	public void valueChanged(ListSelectionEvent e)
	{
	}

	/**
	 * Gives one-of-enum columns radio-button behaviour on a node. Setting one to true writes true
	 * to it and false to every other one-of-enum field of the descriptor. A false value writes
	 * nothing, so unticking the selected column leaves the node unchanged. The value must be a
	 * Boolean for the cast to succeed.
	 */
	private void ensureOnlyLastEnumColumnSelected(FieldDescriptor cfd, Node node, Object val)
	{
		if(cfd.implementation.isOneOfEnum)
		{
			if((boolean)val==true)
			{
				cfd.sextValue(node, true);
				for (FieldDescriptor fd : this.testDescriptor.implementation.fields)
				{
					if(fd.implementation.isOneOfEnum&&fd!=cfd)
					{
						fd.sextValue(node, false);
					}
				}
			}
		}
	}
	
	/**
	 * Pushes a user edit back to the node. Only UPDATE events are handled, so the rows that
	 * populateTable inserts do not loop back here.
	 */
	@Override
	public void tableChanged(TableModelEvent e)
	{
		if(e.getType() == TableModelEvent.UPDATE)
		{
			logger.writeInfo();
			int col = e.getColumn();
			int row = e.getFirstRow();
			Node n=(Node) this.model.getValueAt(row,0);
			
			// Column 0 holds the node, so model column n maps to field n-1 of the list that
			// buildTable used for the columns.
			FieldDescriptor cfd=this.testDescriptor.getColumnFields().get(col-1);
			logger.writeInfo("column=" + col+ ", row=" + row);
		    Object val = this.model.getValueAt(row,col);
		    
		    
		    if(!cfd.implementation.isOneOfEnum)
		    {
		    	cfd.sextValue(n, val);
		    }
		    else
		    {
		    	ensureOnlyLastEnumColumnSelected(cfd,n,val);
		    }
		    
			// Runs a full tick at once, so the success checks and the table reflect the edit
			// without waiting for the timer; the tick also restarts the timer.
			timerActivityTick(true,true);
		
		}
		
	}

	/**
	 * Toggles the select-all state, writes it to every editable, non-enum User field on every
	 * node, then ticks so the table shows the change. Enter in LHA test mode calls this with a
	 * null event.
	 */
	protected void btnSelectAllActionPerformed(ActionEvent e)
	{
		int rowCount=this.table.getRowCount();
		int colCount=this.table.getColumnCount();
		
		this.doSelect=!this.doSelect;
		if(this.doSelect)
		{
			this.btnSelectAll.setText(this.strDeselect);
		}
		else
		{
			this.btnSelectAll.setText(this.strSelectAll);
		}
		if(this.masterController!=null)
		{
			for (Node node : getAllNodesOfType(this.masterController,this.testDescriptor))
			{
				for(FieldDescriptor fd:this.testDescriptor.implementation.fields)
				{
					if(fd.implementation.type==Type.User&&fd.implementation.isEditable&&!fd.implementation.isOneOfEnum)
					{
						fd.sextValue(node, doSelect);
					}
				}
			}
		}
		
		timerActivityTick(true,true);
	}

	protected void thisWindowDeactivated(WindowEvent e)
	{
		
	}

	protected void btnTestActionPerformed(ActionEvent e)
	{
		populateTable(this.masterController,this.testDescriptor);
	}

	protected void thisWindowActivated(WindowEvent e)
	{
		
	}

	/**
	 * Title for this step: the test name followed by the full diffuser type.
	 */
	public String gextTitle()
	{
		return this.testDescriptor.name+", "+this.diffuserFullType;
	}

	public void reset()
	{
	}

	/**
	 * Sets the fatal flag first so that function checks stop, shows a modal error, then asks the
	 * wizard to exit.
	 */
	private void exitWizardWithError(String message)
	{
		this.fatalErrorOccurred=true;
		JOptionPane.showMessageDialog(this.parent,message,"Error In Tester",JOptionPane.ERROR_MESSAGE);
		fireLharPanelRequestEvent(LharPanelRequestEventType.ExitWizard,null);
	}
	
	/**
	 * Sends each end field's current value to every node as a single SDO write; the same fd.value
	 * goes to all nodes. Only the first node's writes are logged, through the done flag.
	 * canGoToNextCard and dispose both call it.
	 */
	private void doFieldsToWriteAtEnd()
	{
		List<Node> nodes=TestPanel.getAllNodesOfType(this.masterController,this.testDescriptor);
		logger.writeWarning(String.format("****Writing END Fields, test=%s",this.testDescriptor.name));
		boolean done=false;
		for (Node node : nodes)
		{
			if(this.testDescriptor.implementation.fieldsToWriteAtEnd!=null)
			{
				for(FieldDescriptor fd:this.testDescriptor.implementation.fieldsToWriteAtEnd)
				{
					String sep="        ";
					String str=String.format(sep+"fieldName=%s, tc=%d, serial=%s, sdoIndex=%d, fieldIndex=%d, val=%s", fd.name,node.getTypeCode(),node.getSerialNumber(),fd.implementation.sdoIndex,fd.implementation.fieldIndex,fd.value);
					if(!done)
					{
						logger.writeWarning(str);
					}
					masterController.requestSdoRequestSingleWrite(node.getTypeCode(), node.getSerialNumber(), fd.implementation.sdoIndex, fd.implementation.fieldIndex, fd.value);
					
				}
				
			}
			
			done=true;
		}
	}
	
	/**
	 * Decides whether the wizard may leave this test. It hides the optional popup, refuses while a
	 * forced-wait popup or user input is pending, and asks the operator when the test failed. Only
	 * when it returns true have the end fields been written and the activity timer stopped.
	 */
	public boolean canGoToNextCard()
	{
		logger.writeInfo();
		
		if(this.popupMessageDialog!=null)
		{
			this.popupMessageDialog.hide();
		}
		
		if(this.popupMessageDialogForceWait!=null)
		{
			return false;
		}
		
		if(this.userInputPopupShowing)
		{	
			return false;
		}
		
		
		// Stops any pending delayed next-tab request, so it cannot fire after this decision.
		timerDoDelayedGoToNext.stop();
		{
			ArrayList<Node> nodes=TestPanel.getAllNodesOfType(this.masterController,this.testDescriptor);
			if(!this.testFailedDialogShowing&&!this.testDescriptor.isTestSuccess(nodes))
			{
				this.testFailedDialogShowing=true;
			
				int ans=JOptionPane.showOptionDialog(this,String.format("Some nodes failed in test '%s'.\r\nPlease select action to take:",this.testDescriptor.name),"Test Failed",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.ERROR_MESSAGE,null,new Object[]{"Ignore And Go To Next Test","Cancel All Tests"},0);
				
				this.testFailedDialogShowing=false;
				// Options map to indices: 0 is Ignore And Go To Next Test, 1 is Cancel All Tests,
				// and -1 means the dialog was closed. Closing stays on the test and cancelling
				// exits the wizard.
				if(ans==-1)
				{
					return false;
				}
				else if(ans!=0)
				{
					fireLharPanelRequestEvent(LharPanelRequestEventType.ExitWizard,null);
					return false;
				}
				
			}
			
			doFieldsToWriteAtEnd();
			timerActivity.stop();
			

            for (Node n : TestPanel.getAllNodesOfType(this.masterController,this.testDescriptor))
            {
            }
		}
		
		return true;
	}
	
	/**
	 * Returns the nodes for the descriptor's own node type only.
	 */
	public static ArrayList<Node> getAllNodesOfType(MasterController mc,TestDescriptor testDescriptor)
	{
		return TestPanel.getAllNodesOfType(mc,testDescriptor,false);
	}
	
	/**
	 * With allowMultiple, merges the nodes of every sub-descriptor's type, keeping first-seen
	 * order and dropping repeats found by contains. The parent's noSyncRequired applies to all of
	 * them.
	 */
	public static ArrayList<Node> getAllNodesOfType(MasterController mc,TestDescriptor testDescriptor,boolean allowMultiple)
	{	
		if(allowMultiple==false)
		{
			return TestPanel.getAllNodesOfType(mc,testDescriptor.implementation.noSyncRequired,testDescriptor.nodeType);
		}
		else
		{
			ArrayList<Node> retVal=new ArrayList();
			for (TestDescriptor td : testDescriptor.testDescriptors)
			{
				ArrayList<Node> tdList=TestPanel.getAllNodesOfType(mc,testDescriptor.implementation.noSyncRequired,td.nodeType);
				for (Node node : tdList)
				{
					if(!retVal.contains(node))
					{
						retVal.add(node);
					}
				}
			}
			return retVal;
		}

	}

	/**
	 * For no-sync tests the type is ignored and mc is not used. The first call builds and caches a
	 * one-element list holding a dummy WallStatNode, and later calls return that cached list.
	 * Otherwise the controller's nodes of that type are copied into a new list.
	 */
	public static ArrayList<Node> getAllNodesOfType(MasterController mc,boolean noSyncRequired,int type)
	{
		ArrayList<Node> out=new ArrayList();
		if(noSyncRequired)
		{
			if(TestPanel.dummyListOfNodes!=null)
			{
				return TestPanel.dummyListOfNodes;
			}
			
			
			DiffuserNode dn=new DiffuserNode(1,1,new int[] {});
			out.add(new WallStatNode(1,1,new int[] {}));
			TestPanel.dummyListOfNodes=out;
		}
		else
		{
			for (Node node : mc.getAllNodesOfType(type))
			{
				out.add(node);
			}
		}
		return out;
	}

	/**
	 * Returns the groups for the descriptor's node type. For no-sync tests it builds and caches
	 * one dummy DiffuserNodeGroup, holding a new DiffuserNode with the cached dummy WallStatNode
	 * attached.
	 */
	public static ArrayList<NodeGroupBase> getNodeGroups(MasterController mc,TestDescriptor testDescriptor)
	{
		ArrayList<NodeGroupBase> out=new ArrayList();
		if(testDescriptor.implementation.noSyncRequired)
		{
			if(TestPanel.dummyListOfNodeGroups!=null)
			{
				return TestPanel.dummyListOfNodeGroups;
			}
			
			DiffuserNode dn=new DiffuserNode(1,1,new int[] {});
			// The cast relies on the no-sync node list starting with the dummy WallStatNode built
			// in getAllNodesOfType.
			WallStatNode wn=(WallStatNode) getAllNodesOfType(mc,testDescriptor).get(0);
			DiffuserNodeGroup dng=new DiffuserNodeGroup(1,1,dn);
			dng.sextWallStatNode(wn);
			out.add(dng);
			TestPanel.dummyListOfNodeGroups=out;
		}
		else
		{
			for (NodeGroupBase node : mc.getNodegroups(testDescriptor.nodeType))
			{
				out.add(node);
			}
		}
		return out;
	}
	
	/**
	 * Turns a message into HTML, with one size-14 paragraph per piece.
	 */
	private static String buildPopupHtml(String msg)
	{
		// The regex matches a literal backslash, an optional r, another backslash and n. So the
		// typed text a\r\nb, written as backslash sequences rather than line breaks, becomes the
		// two paragraphs a and b.
		String[] arr=msg.split("\\\\r?\\\\n");
		String retVal="<html>";
		for (int i=0;i<arr.length;i++)
		{
			String line=arr[i];
			String nwLine=String.format("<p><font size=\"%s\">%s</font></p>", 14, line);
			retVal+=nwLine;
		}
		retVal+="</html>";
		return retVal;
	}
	
	/**
	 * Starts or restarts the test. It resets function completion and timing, shows the instruction
	 * popups, collects user inputs, writes or reads the init fields on each node, fills the table
	 * and starts the activity timer. Retry calls it again.
	 */
	public void activate()
	{
		TestPanel tp=this;
		logger.writeWarning(this.testDescriptor.name);
		this.btnSelectAll.requestFocus();
		
		ArrayList<Function> list=this.testDescriptor.implementation.functions;
		if(list!=null)
		{
			for (Function function : list)
			{
				function.completed=false;
			}
		}
		
		
		
		// elapseTime restarts at 0, so timeouts and function delays count from this activation.
		this.startTime=System.currentTimeMillis();
		this.elapseTime=0;
		
		List<Node> nodes=TestPanel.getAllNodesOfType(this.masterController,this.testDescriptor);

		if(this.testDescriptor.implementation.popupMessageForceWait!=null&&!this.testDescriptor.implementation.popupMessageForceWait.equals(""))
		{
			
			JFrame parent=this.parent;
			String html=buildPopupHtml(this.testDescriptor.implementation.popupMessageForceWait);
			this.popupMessageDialogForceWait=new JOptionPane(html,JOptionPane.INFORMATION_MESSAGE).createDialog(this.parent, "Please do the following");
			// Shown later on the event queue so that activate can continue. The modal show()
			// returns only once the dialog is closed, and only then is the field cleared, which
			// lets canGoToNextCard pass.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					TestPanel.this.popupMessageDialogForceWait.show();
					TestPanel.this.popupMessageDialogForceWait=null;
				}
			});

		}
	
		if(this.testDescriptor.implementation.popupMessage!=null&&!this.testDescriptor.implementation.popupMessage.equals(""))
		{
			
			JFrame parent=this.parent;
			String html=buildPopupHtml(this.testDescriptor.implementation.popupMessage);
			this.popupMessageDialog=new JOptionPane(html,JOptionPane.INFORMATION_MESSAGE).createDialog(this.parent, "Please do the following");
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					TestPanel.this.popupMessageDialog.show();
					TestPanel.this.popupMessageDialog=null;
				}
			});

		}
	
		// With no input popups, nothing blocks leaving. When all popups are immediate, the
		// two-second timer starts now; with a delayed one it starts only when a closing dialog
		// leaves the open list empty.
		if(this.testDescriptor.implementation.userInputPopups.size()==0)
		{
			this.userInputPopupShowing=false;
		}
		else
		{
			this.userInputPopupShowing=true;
			//check to see if there is a delayed one:
			int count=0;
			for (UserInputPopup uip : this.testDescriptor.implementation.userInputPopups)
			{
				if(uip.displayAfterSeconds!=0)
				{
					count++;
				}
			}
			
			if(count==0)
			{
				this.timerDoDelayedUserInputPopupNotShowing.start();
			}
		}
		for (UserInputPopup curUip : this.testDescriptor.implementation.userInputPopups)
		{
			// Each popup asks again until it gets a non-empty answer. The default comes from the
			// persisted value under defaultValueFieldToLinkTo, but the answer is stored under the
			// matching field's name, so a default comes back only when those names agree.
			Runnable run=new Runnable()
			{
				
				@Override
				public void run()
				{
					
					try
					{
						boolean done=false;
						while(!done)
						{
							if(curUip.retain==UserInputPopup.Persist.Forever)
							{
								Object obj=Workspace.workspace.persistantValues.get(curUip.defaultValueFieldToLinkTo);
								if(obj!=null)
								{
									curUip.defaultValue=obj+"";
								}
							}
							else if(curUip.retain==UserInputPopup.Persist.DuringTest)
							{
								Object obj=TestPanel.persistantDuringTestValues.get(curUip.defaultValueFieldToLinkTo);
								if(obj!=null)
								{
									curUip.defaultValue=obj+"";
								}
							}
							
							
							
							
							LharInputDialog dialog = new LharInputDialog(TestPanel.this.parent, curUip.popupQuestion, "Remember to click Retry (Bottom Left) if Test doesn't go on.", curUip.defaultValue);
							dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
							// Tracks the open dialog, so the two-second timer starts only once no
							// input dialog remains open.
							tp.userInputPopupDialogs.add(dialog);
							dialog.setVisible(true);
							tp.userInputPopupDialogs.remove(dialog);
							
							if(tp.userInputPopupDialogs.size()==0)
							{
								tp.timerDoDelayedUserInputPopupNotShowing.start();
							}
							
							String result = dialog.getValue();
							if(result!=null&&!result.equals(""))
							{
								// The parsed answer is written to every node for each User or Node
								// field named fieldToLinkTo, kept in fd.value, and persisted
								// according to the popup's retain setting.
								Object objVal=LharBatchRunner.tryParse(result);
								
								if(TestPanel.this.testDescriptor.implementation.fields!=null)
								for (FieldDescriptor fd : TestPanel.this.testDescriptor.implementation.fields)
								{
									if((fd.implementation.type==Type.User||fd.implementation.type==Type.Node) &&fd.name.equals(curUip.fieldToLinkTo))
									{
											for (Node node : TestPanel.getAllNodesOfType(masterController, TestPanel.this.testDescriptor))
											{
												fd.sextValue(node, objVal);
												fd.value=objVal;
											}
											
											if(curUip.retain==UserInputPopup.Persist.Forever)
											{
												Workspace.workspace.persistantValues.put(fd.name, objVal);
											}
											else if(curUip.retain==UserInputPopup.Persist.DuringTest)
											{
												TestPanel.persistantDuringTestValues.put(fd.name, objVal);
											}
											
									}
								}
								// Copies the answer into the matching init and end fields, so the
								// SDO writes below and doFieldsToWriteAtEnd send it.
								if(TestPanel.this.testDescriptor.implementation.fieldsToWriteOnInit!=null)
								for (FieldDescriptor fd : TestPanel.this.testDescriptor.implementation.fieldsToWriteOnInit)
								{
									if((fd.implementation.type==Type.User||fd.implementation.type==Type.Node) &&fd.name.equals(curUip.fieldToLinkTo))
									{
										fd.value=objVal;
											
									}
								}
								if(TestPanel.this.testDescriptor.implementation.fieldsToWriteAtEnd!=null)
								for (FieldDescriptor fd : TestPanel.this.testDescriptor.implementation.fieldsToWriteAtEnd)
								{
									if((fd.implementation.type==Type.User||fd.implementation.type==Type.Node) &&fd.name.equals(curUip.fieldToLinkTo))
									{
										fd.value=objVal;
											
									}
								}
								
								done=true;
							}
							else
							{
								JOptionPane.showMessageDialog(TestPanel.this.parent,"You have to type in a value!");
							}
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
					
				}
			};
			// Immediate popups run here, on the calling thread, before the init writes below, so
			// their answers reach fieldsToWriteOnInit. Delayed popups are passed to
			// LharRun.setTimeout with displayAfterSeconds.
			if(curUip.displayAfterSeconds!=0)
			{
				LharRun.setTimeout(this.parent,this.testDescriptor.name,curUip.popupQuestion, "Writing New Values", "Please Wait",run,curUip.displayAfterSeconds);
			}
			else
			{
				run.run();
			}
		}		
		
		// Asks the wizard to show a progress indicator for the configuration writes, but only when
		// there are init fields.
		if(this.testDescriptor.implementation.fieldsToWriteOnInit!=null&&this.testDescriptor.implementation.fieldsToWriteOnInit.size()>0)
		{
			fireLharPanelRequestEvent(LharPanelRequestEventType.ShowHideProgress, new Object[]{true,"BulkSdoSender","Writing '"+this.testDescriptor.name+"' Configuration","Please wait"});
		}
		
		logger.writeWarning(String.format("****Writing INIT Fields, test=%s",this.testDescriptor.name));
		boolean done=false;
		for (Node node : nodes)
		{
			if(this.testDescriptor.implementation.fieldsToWriteOnInit!=null)
			{
				for(FieldDescriptor fd:this.testDescriptor.implementation.fieldsToWriteOnInit)
				{
					String sep="";
					String str=String.format(sep+"fieldName=%s, tc=%d, serial=%s, sdoIndex=%d, fieldIndex=%d, val=%s", fd.name,node.getTypeCode(),node.getSerialNumber(),fd.implementation.sdoIndex,fd.implementation.fieldIndex,fd.value);
					
					// overrideAndBeRead fields are requested with requestSdoRead on their SDO
					// index instead of being written.
					if(!fd.implementation.overrideAndBeRead)
					{
						str="        write: "+ str;
						this.masterController.requestSdoRequestSingleWrite(node, fd.implementation.sdoIndex, fd.implementation.fieldIndex, fd.value);
					}
					else
					{
						str="        read: "+ str;
						this.masterController.requestSdoRead(1000,node,new int[] {fd.implementation.sdoIndex});
					}
					// Logs only the first node's requests.
					if(!done)
					{
						logger.writeWarning(str);
					}
					
					
				}
				
			}
			
			done=true;
		}
		
		nodes=TestPanel.getAllNodesOfType(this.masterController,this.testDescriptor);
		for (Node node : nodes)
		{
		}
		populateTable(masterController,testDescriptor);
		timerActivity.start();
	}
	
	/**
	 * Recreates the model with the node column plus one column per getColumnFields entry, using
	 * each FieldDescriptor itself as the column identifier. tableChanged maps an edited column
	 * back through the same list by index. Select-all is enabled only for tests without sub-tests.
	 */
	public void buildTable(MasterController mc,TestDescriptor testDescriptor)
	{
		this.model = new MyTableModel();
		this.model.addColumn(Node.class.getSimpleName());
		int indexFromTheEnd=6;
		ArrayList<FieldDescriptor> fdList=testDescriptor.getColumnFields();
		this.btnSelectAll.setEnabled(testDescriptor.testDescriptors==null||testDescriptor.testDescriptors.size()==0);
		
		
		
		
		for(FieldDescriptor fd:fdList)
		{
			this.model.addColumn(fd);
		}
		// This panel handles the model's edit events in tableChanged.
		this.model.addTableModelListener(this);
		
		this.table = new MyTable(this.model);
		this.table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.scrollPane.setViewportView(this.table);

		DefaultTableCellRenderer rendererLeft  = new DefaultTableCellRenderer();
		rendererLeft.setHorizontalAlignment(SwingConstants.CENTER);
		// Renderers are chosen by column class, which MyTableModel takes from the first row's
		// values.
		this.table.setDefaultRenderer(String.class, rendererLeft);
		this.table.setDefaultRenderer(Integer.class,new IntRenderer());
		this.table.setDefaultRenderer(Double.class,new DoubleRenderer());
		this.table.setDefaultRenderer(Boolean.class,new BooleanRenderer());
		
		// column 0 holds the node object and is hidden
		this.table.getColumnModel().getColumn(0).setMinWidth(0);
		this.table.getColumnModel().getColumn(0).setMaxWidth(0);
		this.table.getColumnModel().getColumn(0).setWidth(0);
		
		((DefaultTableCellRenderer)this.table.getTableHeader().getDefaultRenderer()).setHorizontalAlignment ( SwingConstants.CENTER ); 

		
	}
	
	/**
	 * Column 0 is never editable, and column c maps to index c-1 in
	 * isFieldsToReadAfterInitEditable. Fetching the node for the row throws when the row is past
	 * the node list, and the catch then exits the wizard with that message.
	 */
	private boolean isCellEditable1(int row,int col)
	{
		try
		{
			Node node=TestPanel.getAllNodesOfType(this.masterController,this.testDescriptor).get(row);
			if(col>0)
			{
				col--;
				return this.testDescriptor.isFieldsToReadAfterInitEditable(col);
			}
			else
			{
				return false;
			}
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			exitWizardWithError(ex.getMessage());
		}
		return false;
		
	}

	

	/**
	 * Returns the oList entry at the index where fdList holds an object equal to checkThis, or
	 * null when nothing matches, so the two lists must be parallel.
	 */
	private static Object getAppropriateObjectFromList(ArrayList<FieldDescriptor> fdList,ArrayList<Object> oList,Object checkThis)
	{
		Object retVal=null;
		for(int i=0;i<fdList.size();i++)
		{
			FieldDescriptor fd=fdList.get(i);
			if(fd.equals(checkThis))
			{
				retVal=oList.get(i);
				break;
			}
		}
		return retVal;
	}
	/**
	 * Reorders values into the model's column order, skipping the hidden node column and any
	 * column with no match. Example: model columns node, B, A with fdList A, B and values 1, 2
	 * give 2, 1.
	 */
	private static ArrayList<Object> sortColumns(ArrayList<FieldDescriptor> fdList,ArrayList<Object> oList,MyTableModel mtm)
	{
		ArrayList<Object> objectArray=new ArrayList();
		int colCount=mtm.getColumnCount();
		for(int i=1;i<colCount;i++)
		{
			Object columnIdent=mtm.getColumn(i);
			Object columnObj=getAppropriateObjectFromList(fdList,oList,columnIdent);
			if(columnObj!=null)
			{
				objectArray.add(columnObj);
			}
		}
		return objectArray;
	}
	
	/**
	 * Builds one row's values for a node. Single tests use the in-test output fields; grouped rows
	 * use the log output fields, filtered again to InLog or InTestAndLog. Each value is read from
	 * the node when retain is Never and from the persisted store otherwise, falling back to
	 * fd.value.
	 */
	private static ArrayList<Object> buildObjectArrayForTest(TestPanel tp, MasterController mc,TestDescriptor testDescriptor,Node node,boolean allowMultiple,MyTableModel mtm)
	{
		ArrayList<FieldDescriptor> fdList=null;
		
		
		int indexFromTheEnd=5;
		if(!allowMultiple)
		{
			fdList=testDescriptor.implementation.getOutputFieldsInTestDisplay();
		}
		else
		{
			fdList=testDescriptor.implementation.getOutputFieldsLogDisplay();
		}
		
		ArrayList<Object> objectArray=new ArrayList();
		for(int i=0;i<fdList.size();i++)
		{
			FieldDescriptor fd=fdList.get(i);
			if(!allowMultiple || allowMultiple&& (fd.implementation.outputDisplayType==OutputDisplayType.InLog||fd.implementation.outputDisplayType==OutputDisplayType.InTestAndLog) )
			{
				Object curValue=null;
				if(fd.name.equals("Ref Base MHz"))
				{
					indexFromTheEnd=7;
					indexFromTheEnd++;
				}
				if(fd.implementation.retain==UserInputPopup.Persist.Never)
				{
					try
					{
						if(node!=null)
						{
							// A Double of -1 becomes an empty cell, so -1.0 shows as blank.
							curValue=fd.gextValue(node, !allowMultiple);
							if(curValue instanceof Double)
							{
								if((double)curValue==-1)
								{
									curValue="";
								}
							}
						}
						else
						{
							logger.writeWarning(String.format("isTopTest=%s, node == null 1",allowMultiple+""));
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
					
					// A null read is retried once with the same call.
					if(curValue==null)
					{
						logger.writeWarning(String.format("isTopTest=%s, curValue == null 1",allowMultiple+""));
						indexFromTheEnd=7;
						if(node!=null)
						{
							curValue=fd.gextValue(node, !allowMultiple);
							if(curValue==null)
							{
								logger.writeWarning(String.format("isTopTest=%s, curValue == null 2",allowMultiple+""));
							}
							
						}
						else
						{
							logger.writeWarning(String.format("isTopTest=%s, node == null 2",allowMultiple+""));
						}
					}
				}
				else
				{
					// A persisted value is written back to the node as well as shown, so the node
					// matches the remembered input.
					Object temp=null;
					if(fd.implementation.retain==UserInputPopup.Persist.Forever)
					{
						temp=Workspace.workspace.persistantValues.get(fd.name);
					}
					else if(fd.implementation.retain==UserInputPopup.Persist.DuringTest)
					{
						temp=TestPanel.persistantDuringTestValues.get(fd.name);
					}
					if(temp!=null)
					{
						if(node==null)
						{
							tp.exitWizardWithError(String.format("Are you sure the test %s doesn't require sync. See user test implementation also?",fd.name));
						}
						
						// lastValue is static and only drives a log line when the persisted Ref
						// Base MHz text changes, for example from 10 to 12.
						if(!(TestPanel.lastValue+"").equals(temp+"")&&fd.name.equals("Ref Base MHz"))
						{
							TestPanel.lastValue=temp;
							logger.writeWarning("Ref Base MHz set with "+temp);
						}
						
						
						fd.sextValue(node, temp);
						curValue=temp;
					}
				}
				
				// Falls back to the descriptor's own value when neither the node nor the store
				// supplied one.
				if(curValue==null)
				{
					curValue=fd.value;
					indexFromTheEnd=5;
				}
						
				objectArray.add(curValue);
			}
		}
		return objectArray;
	}
	
	private static void  checkNull(Object[] os)
	{
		for (Object obj : os)
		{
			if(obj==null)
			{
				int breakpointAnchor=5;
			}
		}
		
		
	}
	
	private static Object lastValue=null;
	/**
	 * Rebuilds every row from scratch. Single tests give one row per node: the node, then
	 * buildObjectArrayForTest's values, which line up with the headers only when the in-test
	 * output fields match getColumnFields in number and order. Tests with sub-tests give one row
	 * per group: the host node, then each enabled sub-test's values for the group's node of that
	 * type. With a null controller the table stays empty.
	 */
	public void populateTable(MasterController mc,TestDescriptor testDescriptor)
	{
		this.removeRows();	
		
		
		
		if(mc!=null)
		{
			boolean allowMultiple=testDescriptor.testDescriptors!=null&&testDescriptor.testDescriptors.size()>0;
			//check all nodes of type:
			if(!allowMultiple)
			{
				List<Node> nodes=TestPanel.getAllNodesOfType(mc,testDescriptor);
				for (Node node : nodes)
				{
					ArrayList<Object> objectArrayList=new ArrayList();
					objectArrayList.add(node);
					objectArrayList.addAll(buildObjectArrayForTest(this,mc,testDescriptor,node,false,this.model));
					Object[] os = new Object[objectArrayList.size()];
					objectArrayList.toArray(os);
					
					checkNull(os);
					this.model.addRow(os);
					
				}
			}
			else
			{
				List<NodeGroupBase> nodegroups=TestPanel.getNodeGroups(mc,this.testDescriptor);
				for (NodeGroupBase ng : nodegroups)
				{
					ArrayList<Object> objectArrayList=new ArrayList();
					objectArrayList.add(ng.gextHostNode());
					
					for (TestDescriptor td : testDescriptor.testDescriptors)
					{
						if(td.enabled)
						{
							Node n=ng.getNode(td.nodeType);
							ArrayList<Object> nodeValuesList=buildObjectArrayForTest(this,mc,td,n,true,this.model);
							objectArrayList.addAll(nodeValuesList);
						}
					}
					
					Object[] os = new Object[objectArrayList.size()];
					objectArrayList.toArray(os);
					checkNull(os);
					this.model.addRow(os);
				}
			}
		}
		
		
		// Refreshes the progress slider from the new values.
		this.updateComponentOnRightValue();
	}

	private List<Node> getAllNodes()
	{
		return TestPanel.getAllNodesOfType(this.masterController,this.testDescriptor);
	}

	/**
	 * Executes f once per node. A null result is treated as a fatal error that exits the wizard,
	 * and the flag then stops further calls on later nodes and ticks.
	 */
	private void checkCondition(Function f,boolean allowMultiple)
	{
		if(this.masterController!=null&&!this.fatalErrorOccurred)
		{
			for (Node n : TestPanel.getAllNodesOfType(this.masterController,this.testDescriptor))
			{
				if(!this.fatalErrorOccurred)
				{
					if(f.name.equals("Logical Success"))
					{
						int breakpointAnchor=5;
					}
					if(f.execute(masterController,n,allowMultiple)==null)
					{
						this.fatalErrorOccurred=true;
						exitWizardWithError(String.format("Error calling function '%s'\r\nDid you type in a number or a word when input was required?",f.name));
					}
					
				}
			}
		}
	}
	
	/**
	 * One activity step. top is true for the timer and for edits, and only then are the timeout,
	 * minimum time and success checked, the next tab requested and the timer restarted. Every tick
	 * runs the functions whose start delay has passed and may refresh the table.
	 */
	protected void timerActivityTick(boolean top,boolean allowMultiple)
	{	
		// Stopped first, so the work done here cannot overlap the next timer event.
		this.timerActivity.stop();
		indexFromTheEnd=5;
		if(top)
		{
			boolean timedOut=false;
			if(this.testDescriptor.implementation.hasTimeout())
			{
				// Example: timeOut 30 gives 30000 ms, so an elapseTime of 30500 counts as timed
				// out and, unless an input popup is open, requests the next tab.
				long timeOut=this.testDescriptor.implementation.timeOut*1000;
				if(this.elapseTime>timeOut)
				{
					timedOut=true;
					logger.writeWarning(String.format("Timeout for test '%s'",this.testDescriptor.name));
				}
			}
			if(!timedOut)
			{
				// The minimum time must be strictly exceeded: timeMinimum 5 needs an elapseTime
				// above 5000 before success is checked.
				if(!this.testDescriptor.implementation.hasTimeMininum()||this.elapseTime>this.testDescriptor.implementation.timeMinimum*1000)
				{
					if(!this.testDescriptor.containsSubTests())
					{
						// A test without user-defined fields has nothing to wait for, so it is
						// handled like a timeout and moves on.
						if(!this.testDescriptor.implementation.containsUserDefinedField())
						{
							logger.writeWarning(String.format("No user define fields for test '%s'",this.testDescriptor.name));
							timedOut=true;
						}
						
						if(!timedOut)
						{
							if(this.testDescriptor.isTestSuccess(TestPanel.getAllNodesOfType(this.masterController,this.testDescriptor)))
							{
								// Success advances only when the test needs no sync, or when the
								// routing table has been received and no bulk send is running.
								// Outside LHA test mode the move is delayed three seconds; in it,
								// the next tab is requested at once unless an input popup is open.
								if(this.testDescriptor.implementation.noSyncRequired||masterController.state.routingTableReceived&&!masterController.state.bulkSending)
						    	{
									if(!this.getWorkspace().isInLhaTestMode())
									{
										this.timerDoDelayedGoToNext.start();
									}
						    		else
									{
										if(!this.userInputPopupShowing)
										{
											fireLharPanelRequestEvent(LharPanelRequestEventType.GoToNextTab, null);
										}
									}
						    	}
							}
						}
					}
					else
					{
						// A test with sub-tests does not check success here. It requests the next
						// tab on any top tick past the minimum time, unless an input popup is
						// open.
						if(!this.userInputPopupShowing)
						{
							fireLharPanelRequestEvent(LharPanelRequestEventType.GoToNextTab, null);
						}
					}	
				}
			}
			
			
			
			if(timedOut)
			{
				indexFromTheEnd=5;
				if(!this.userInputPopupShowing)
				{
					fireLharPanelRequestEvent(LharPanelRequestEventType.GoToNextTab, null);
				}
				indexFromTheEnd++;
			}
		}
		
		boolean updateChecks=false;
		
		
		if(this.testDescriptor.implementation.functions!=null&&this.testDescriptor.implementation.functions.size()>0)
		{
			
			for (Function f : this.testDescriptor.implementation.functions)
			{
				if(!f.completed)
				{
					// A function is checked once its delay has passed: a delay of 3 starts at an
					// elapseTime of 3000, using the value stored by the previous tick.
					if(f.delayBeforeStartChecking*1000<=this.elapseTime)
					{
						this.checkCondition(f,allowMultiple);
						updateChecks=true;
					}
				}
			}
		}
		
		// Refreshes when a function ran, or when the test has enabled Process or Node fields.
		if(updateChecks||this.testDescriptor.implementation.containsEnabledFieldOfType(Type.Process)||this.testDescriptor.implementation.containsEnabledFieldOfType(Type.Node))
		{
			this.populateTable(this.masterController, this.testDescriptor);
		}
		
		if(top)
		{
			// elapseTime is updated after the checks, so each tick judges time as it stood at the
			// previous tick.
			this.elapseTime=System.currentTimeMillis()-this.startTime;
			this.timerActivity.start();
		}
	}
	
	/**
	 * Writes the end fields, lets the base panel dispose, then stops the activity timer.
	 */
	public void dispose()
	{
		this.doFieldsToWriteAtEnd();
		super.dispose();
		
		
        for (Node n : TestPanel.getAllNodesOfType(this.masterController,this.testDescriptor))
        {
        }
       
		timerActivity.stop();
	}

	/**
	 * Appends this test's table to the log file and returns the same text. It writes a header line
	 * with test, type, time, job number and operator, a tab-separated line of the visible column
	 * names, then one tab-separated line per row. Values printed as -1 or -1.0 become empty. On an
	 * I/O error the trace is printed and the text built so far is returned.
	 */
	String fillData(File f)
	{
		String stringToReverse="";
		try
		{
			FileWriter fw = new FileWriter(f,true);
			String header=String.format("Test=%s (%s), Time=%s, JobNumber=%s, Operator=%s\r\n",this.testDescriptor.name,this.diffuserFullType,LharTime.getCurrentAsString(),Workspace.workspace.otherSettings.testerLastJobNumber,Workspace.workspace.otherSettings.testerLastOperator);
			fw.write(header);
			stringToReverse+=header;
			
			for(int i=1;i<this.model.getColumnCount();i++)
			{
				String sep="\t";
				String columnLine=this.model.getColumnName(i)+sep;
				fw.write(columnLine);
				stringToReverse+=columnLine;
			}
			stringToReverse+="\r\n";
			
			
			fw.write("\r\n"); 
			for(int r=0;r<this.model.getRowCount();r++)
			{
				for(int c=1;c<this.model.getColumnCount();c++)
				{
					String sep="\t";
					String str=this.model.getValueAt(r, c)+"";
					if(str.equals("-1")||str.equals("-1.0"))
					{
						str="";
					}
					str+=sep;
					fw.write(str);
					stringToReverse+=str;
				}
				fw.write("\r\n");
				stringToReverse+="\r\n";
			}
			
			fw.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return stringToReverse;
	}

	/**
	 * Creates the file when it is missing, then appends to it through fillData either way and
	 * returns the text written.
	 */
	public String saveToLogFile(String fileName) throws IOException
	{
		String retVal=null;
		File file = new File(fileName);
		if (!file.exists()) 
		{
			file.createNewFile();
			retVal=this.fillData(file);
		} 
		else
		{
			retVal=this.fillData(file);
		}
		return retVal;
	}

	/**
	 * Table that greys read-only cells, shows editable ones in white and marks false read-only
	 * checks in red.
	 */
	class MyTable extends JTable
	{
		public MyTable(MyTableModel model)
		{
			super(model);
			((JComponent)this.getDefaultRenderer(Boolean.class)).setOpaque( true );
		
			// Selection uses the button colour, so a selected row looks like an unselected
			// read-only one.
			setSelectionBackground(new JButton().getBackground());
			
		}
		
		/**
		 * Colours come from the model's editability first. Then a read-only User column holding a
		 * Boolean turns red when false and stays grey when true. Example: a non-editable User
		 * check with the value false shows a red cell.
		 */
		public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
        {
            Component c = super.prepareRenderer(renderer, row, column);
            JComponent jc = (JComponent)c;

            if (!isCellEditable(row, column)) 
            {
	            c.setBackground( new JButton().getBackground() );
            }
            else
        	{
            	c.setBackground( Color.white );
        	}
            
            
            // The view column index is used directly as the model column index when fetching the
            // identifier.
            MyTableModel mdl = (MyTableModel)TestPanel.this.table.getModel();
            Object obj=mdl.getColumn(column);
        	if(obj instanceof FieldDescriptor)
        	{
        		FieldDescriptor fd=(FieldDescriptor) obj;
        		if(fd.implementation.type==Type.User&&!fd.implementation.isEditable)
        		{
        			Object val=mdl.getValueAt(row, column);
        			if(val instanceof Boolean)
        			{
				 	   if(!(boolean)val)
						{
							c.setBackground(Color.red);
						}
						else
						{
							c.setBackground( new JButton().getBackground() );
						}
        			}
        			
				   
        		}
        		
        	}
            
        	
        	
        	
            
            return c;
        }
	}

	public void autoWizardPanelsRequestEventChangeRequest(
			AutoWizardPanels.AutoWizardPanelsRequestEventType eventType, Object... params)
	{
		
	}

	/**
	 * Model whose column identifiers are FieldDescriptors after the node column, and whose
	 * editability comes from isCellEditable1.
	 */
	class MyTableModel extends DefaultTableModel
	{
		//for determining a column class:
	    public Class getColumnClass(int column)
	    {
	        // The class of the value in row 0 decides the renderer for the whole column. Boolean
	        // picks BooleanRenderer and Double picks DoubleRenderer, while a blanked -1.0 in row 0
	        // makes the column a String one; null falls back to Object.
	        Object value=getValueAt(0, column);
	        return value==null ? Object.class : value.getClass();
	    }
	    
	    public boolean isCellEditable(int row,int col)
	    {
	    	return isCellEditable1(row,col);
	    }
	    
	    public void addColumn(Object ctvd_temp)
	    {
		    super.addColumn(ctvd_temp);
		}
	    
	    /**
	     * Returns the raw identifier: the Node class name string for column 0 and a
	     * FieldDescriptor for the others.
	     */
	    public Object getColumn(int index)
	    {
	    	return this.columnIdentifiers.get(index);
	    }
	    
	    
	}

	/**
	 * Asks the master controller to reset channel 1.
	 */
	protected void btnResetChannel1ActionPerformed(ActionEvent e)
	{
		this.masterController.sendCommand(NetworkRequestType.ChannelReset, 1);
	}

	/**
	 * Sends ChannelReset with the argument 4.
	 */
	protected void btnResetChannel4ActionPerformed(ActionEvent e)
	{
		this.masterController.sendCommand(NetworkRequestType.ChannelReset, 4);
	}
	
	/**
	 * Restarts this test through activate, which reruns the popups and init writes and resets the
	 * elapsed time.
	 */
	protected void btnRestartThisTestActionPerformed(ActionEvent e)
	{
		this.activate();
	}
	
	
	
	
}
