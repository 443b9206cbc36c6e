/*
 * Provides the setpoint editor shown inside a node group graph cell: a label, a number spinner and
 * a Write button. installAttributes binds the panel to one cell. From the cell's group it decides
 * whether the controls are enabled, loads the spinner's range and current value, applies the
 * configured decimal separator and moves focus to the spinner's text field. The Write button then
 * sends the spinner value to the group's setpoint node through the live master controller and
 * cancels the cell edit. editNggc and spinnerNumberModel are the state shared between these steps,
 * so installAttributes must run before a write.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.CellEditor;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jgraph.JGraph;

import za.co.tellalix.bacs.net.data.RealField;
import za.co.tellalix.bacs.net.data.Sdo;
import za.co.tellalix.bacs.net.mlm.DiffuserNodeGroup;
import za.co.tellalix.bacs.net.mlm.FanCoilNodeGroup;
import za.co.tellalix.bacs.net.mlm.MasterCapableNodeInterface;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.mlm.NodeGroupBase;
import za.co.tellalix.bacs.net.mlm.PcdNode;
import za.co.tellalix.bacs.net.mlm.PcdNodeGroup;
import za.co.tellalix.mlm.app.services.Section;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharSystemProperty;
import za.co.tellalix.tools.Ref;

public class NodeGroupEditorPanel extends JPanel
{
	private LharLogger logger = new LharLogger(NodeGroupEditorPanel.class);
	/**
	 * Set only by the one-argument constructor; btnWriteActionPerformed calls cancelCellEditing on
	 * it after a write.
	 */
	private CellEditor cellEditor;
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private JPanel panelMain;
	private JButton btnWrite;
	/**
	 * Spinner model shared by installAttributes, which rewrites its bounds and value for each
	 * cell, and btnWriteActionPerformed, which reads the value back.
	 */
	private SpinnerNumberModel spinnerNumberModel;
	
	/**
	 * Cell currently being edited; it is assigned in installAttributes and dereferenced by
	 * getSetpointMinAndMax and btnWriteActionPerformed, so neither may run before
	 * installAttributes.
	 */
	private NodeGroupGraphCell editNggc;
	private JSpinner spinnerSetpoint;
	/**
	 * The spinner editor's own text field, kept so focus can be pushed into it and its text
	 * selected.
	 */
	private JFormattedTextField myTextField;
	private JLabel lblSetpoint;

	public NodeGroupEditorPanel()
	{
		addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
				thisFocusGained(e);
			}
		});
		
		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				this_MouseClicked(e);
			}
		});

		setPreferredSize(new Dimension(235, 97));
		this.setLayout(new BorderLayout(0, 0));		

		panelMain = new JPanel();
		this.add(panelMain, BorderLayout.SOUTH);
		FlowLayout flowLayout = (FlowLayout) panelMain.getLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);

		panelMain.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				panelMainMouseClicked(e);
			}
			@Override
			public void mouseReleased(MouseEvent e)
			{
				panelMainMouseReleased(e);
			}
		});		
		
		lblSetpoint = new JLabel();
		panelMain.add(lblSetpoint);
		lblSetpoint.setText(Messages.getString("SectionEditorPanel.lblSetpoint.text"));
		
		spinnerSetpoint = new JSpinner();
		spinnerSetpoint.setPreferredSize(new Dimension(60, 25));
		spinnerSetpoint.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				spinnerMouseClicked(e);
			}
		});
		spinnerSetpoint.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
				spinnerFocusGained(e);
			}
		});
		panelMain.add(spinnerSetpoint);
		
		spinnerSetpoint.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				spinner_KeyPressed(e);
			}
			@Override
			public void keyTyped(KeyEvent e)
			{
				spinnerSetpointKeyTyped(e);
			}
		});
		spinnerSetpoint.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				spinner_StateChanged(e);
			}
		});
		// Starting range 14.0 to 39.0 with value 22.0; installAttributes replaces min, max and
		// value per cell, but the step stays 1.0, so an arrow click moves 22.0 to 23.0.
		spinnerNumberModel = new SpinnerNumberModel(22.0, 14.0, 39.0, 1.0);
		spinnerSetpoint.setModel(spinnerNumberModel);
		btnWrite = new JButton("Write");
		btnWrite.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnWriteActionPerformed(e);
			}
		});
		panelMain.add(btnWrite);

		setOpaque(false);

		//bind the enter key anywhere in the window to the write action
	    KeyStroke tab = KeyStroke.getKeyStroke('\n',false);
	    // WHEN_IN_FOCUSED_WINDOW makes the binding fire while any component in the same window has
	    // focus, not just this panel.
	    InputMap inputMap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);

	    // The same key links the Enter keystroke in the input map to the action registered in the
	    // action map below.
	    Object actionMapKey = "Write";

	    inputMap.put(tab, actionMapKey);

	    getActionMap().put(actionMapKey, new AbstractAction()
	    {
	        public void actionPerformed(ActionEvent ae)
	        {
	        	doWrite();
	        }
	    });
	    
		((JSpinner.DefaultEditor) spinnerSetpoint.getEditor()).getTextField().selectAll();
		// Fetched after the model is set, because the text field belongs to the editor that the
		// spinner's model gives it.
		myTextField = ((JSpinner.DefaultEditor) spinnerSetpoint.getEditor()).getTextField();
		myTextField.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent e)
			{				
				Component component = e.getComponent();
				if(component instanceof JFormattedTextField)
				{
					final JFormattedTextField textField = (JFormattedTextField)component;
		            // Selection is deferred to a later event so it is applied after the current
		            // focus event has been fully processed, leaving the whole value selected for
		            // overtyping.
		            SwingUtilities.invokeLater(new Runnable()
		            {
		                public void run()
		                {
		                    textField.selectAll();
		                }
		            });					
				}
			}
		});		
		
	}

	protected void doWrite()
	{
	}

	/**
	 * Builds the full UI through the no-argument constructor first, then records the editor that
	 * Write will cancel.
	 */
	public NodeGroupEditorPanel(CellEditor cellEditor)
	{
		this();
		this.cellEditor = cellEditor;
	}

	protected void spinner_StateChanged(ChangeEvent e)
	{
	}

	protected void spinner_KeyPressed(KeyEvent e)
	{
		JOptionPane.showMessageDialog(this, "Key");
	}

	protected void this_MouseClicked(MouseEvent e)
	{
	}

	/**
	 * Label, spinner and Write button are always switched together, so a disabled group cannot be
	 * edited or written.
	 */
	private void enableDisableControls(boolean enabled)
	{
		spinnerSetpoint.setEnabled(enabled);
		lblSetpoint.setEnabled(enabled);
		btnWrite.setEnabled(enabled);
	}
		
	/**
	 * Fills the two refs in place: a PcdNodeGroup gets the fixed range 5.0 to 400.0; otherwise the
	 * setpoint node's SDO at index 0x19 supplies min from array field 0 and max from array field
	 * 1. If neither case applies, the refs keep their incoming values.
	 */
	private void getSetpointMinAndMax(Ref<Double> min, Ref<Double> max)
	{
		if(editNggc.getGroupObject() instanceof PcdNodeGroup)
		{
			min.set(5.0);
			max.set(400.0);
		}
		else if(editNggc.getGroupObject().getSetPointNode() != null)
		{
			Sdo sdo = (Sdo) ((Node)(editNggc.getGroupObject().getSetPointNode())).getSdoList().getSdoByIndex(0x19).copyOf();
			RealField rf1 = (RealField)sdo.getFieldByArrayIndex(0);
			RealField rf2 = (RealField)sdo.getFieldByArrayIndex(1);			
			min.set(rf1.getRealValue());
			max.set(rf2.getRealValue());
		}
	}
	
	/**
	 * Configures the panel for nggc. It chooses the enabled state, loads the spinner range and
	 * value, applies the decimal separator and focuses the text field; when the group has no
	 * setpoint node, only disabling happens.
	 */
	public void installAttributes(JGraph graph, NodeGroupGraphCell nggc, boolean firstTry)
	{
		editNggc = nggc;
		Section section = Workspace.workspace.gextCurrentOpenSection();
		if (editNggc.getGroupObject() instanceof DiffuserNodeGroup 
				|| editNggc.getGroupObject() instanceof PcdNodeGroup
				|| editNggc.getGroupObject() instanceof FanCoilNodeGroup)
		{
			NodeGroupBase groupObject = editNggc.getGroupObject();
			MasterCapableNodeInterface setPointNode = groupObject.getSetPointNode();
			if (setPointNode != null)
			{
				// Controls are enabled only when the group is active and the open section holds no
				// live snapshot; either condition alone disables them.
				if (!groupObject.isActive())
				{
					enableDisableControls(false);
				}									
				else if (section.containsLiveSnapshot(section))
				{
					enableDisableControls(false);
				}
				else
				{
					enableDisableControls(true);
				}
				// The -1.0 starting values are always overwritten here, because a non-null
				// setpoint node means getSetpointMinAndMax takes one of its two branches.
				Ref<Double> doubleMin = new Ref<Double>(-1.0);
				Ref<Double> doubleMax = new Ref<Double>(-1.0);
				getSetpointMinAndMax(doubleMin, doubleMax);
				spinnerNumberModel.setMinimum((Comparable<Double>) doubleMin.get());
				spinnerNumberModel.setMaximum((Comparable<Double>) doubleMax.get());
				// The spinner starts at the node's current setpoint rather than the 22.0 default.
				spinnerNumberModel.setValue(setPointNode.getSetpoint());
				//force the configured decimal separator
				JSpinner.NumberEditor editor = (JSpinner.NumberEditor)spinnerSetpoint.getEditor();
			    DecimalFormat format = editor.getFormat();
			    DecimalFormatSymbols symbols = new DecimalFormatSymbols();
			    // Default keeps the platform locale's separator; Period forces '.', and any other
			    // option forces ','. With Comma, a value of 22.5 is shown as 22,5.
			    if(LharSystemProperty.decimalSymbol != LharSystemProperty.DecimalSymbolOption.Default)
			    {
				    Character decimalSymbol = ',';
				    if(LharSystemProperty.decimalSymbol == LharSystemProperty.DecimalSymbolOption.Period)
				    {
				    	decimalSymbol = '.';
				    }
				    symbols.setDecimalSeparator(decimalSymbol);
			    }
			    // Applied even in the Default case, so a fresh default-locale symbol set always
			    // replaces the format's previous symbols.
			    format.setDecimalFormatSymbols(symbols);
			    spinnerSetpoint.setEditor(editor);
				// Puts the caret in the text field so typed digits and Enter go straight to the
				// setpoint.
				myTextField.requestFocusInWindow();
				myTextField.requestFocus();
			}
			else
			{
				enableDisableControls(false);
			}
		}
		else if (editNggc.getGroupObject() instanceof PcdNodeGroup)
		{
			PcdNode pcdNode = (PcdNode)editNggc.getGroupObject().gextHostNode();
			if (pcdNode != null)
			{
				if (!editNggc.getGroupObject().isActive())
				{
					enableDisableControls(false);
				}
				else if (section.containsLiveSnapshot(section))
				{
					enableDisableControls(false);
				}
				else
				{
					enableDisableControls(true);
				}
				Ref<Double> doubleMin = new Ref<Double>(-1.0);
				Ref<Double> doubleMax = new Ref<Double>(-1.0);
				getSetpointMinAndMax(doubleMin, doubleMax);
				spinnerNumberModel.setMinimum((Comparable<Double>) doubleMin.get());
				spinnerNumberModel.setMaximum((Comparable<Double>) doubleMax.get());
				spinnerNumberModel.setValue(pcdNode.getPressureSetpointFromPdo2());
				
				//force the configured decimal separator
				JSpinner.NumberEditor editor = (JSpinner.NumberEditor)spinnerSetpoint.getEditor();
			    DecimalFormat format = editor.getFormat();
			    DecimalFormatSymbols symbols = new DecimalFormatSymbols();
			    if(LharSystemProperty.decimalSymbol != LharSystemProperty.DecimalSymbolOption.Default)
			    {
				    Character decimalSymbol = ',';
				    if(LharSystemProperty.decimalSymbol == LharSystemProperty.DecimalSymbolOption.Period)
				    {
				    	decimalSymbol = '.';
				    }
				    symbols.setDecimalSeparator(decimalSymbol);
			    }
			    format.setDecimalFormatSymbols(symbols);
			    spinnerSetpoint.setEditor(editor);
				myTextField.requestFocusInWindow();
				myTextField.requestFocus();
			}
			else
			{
				enableDisableControls(false);
			}			
		}
	}
	
	/**
	 * Focus arriving at the panel itself is forwarded to the spinner's text field.
	 */
	protected void thisFocusGained(FocusEvent e)
	{
		logger.writeInfo();
		myTextField.requestFocusInWindow();
		myTextField.requestFocus();
	}

	protected void spinnerFocusGained(FocusEvent e)
	{
		logger.writeInfo();
	}

	protected void spinnerMouseClicked(MouseEvent e)
	{
		logger.writeInfo();
	}

	protected void panelMainMouseClicked(MouseEvent e)
	{
	}

	protected void panelMainMouseReleased(MouseEvent e)
	{
	}

	/**
	 * Acts only for diffuser, PCD and fan coil groups that have a setpoint node; for any other
	 * group the button does nothing, and the edit is not cancelled.
	 */
	protected void btnWriteActionPerformed(ActionEvent e)
	{
		if (editNggc.getGroupObject() instanceof DiffuserNodeGroup
				|| editNggc.getGroupObject() instanceof PcdNodeGroup
				|| editNggc.getGroupObject() instanceof FanCoilNodeGroup)
		{
			@SuppressWarnings("rawtypes")
			MasterCapableNodeInterface pnode = editNggc.getGroupObject().getSetPointNode();
			if (pnode != null)
			{
				// The model holds a Double, so the cast unboxes the value the user entered, e.g.
				// 23.0.
				double doubleValue = (double) spinnerNumberModel.getValue();
				MasterController openMasterController = Workspace.workspace.gextCurrentLiveOpenMasterController();
				// Without a live master controller nothing is sent, but the edit is still
				// cancelled just after this check, so the entered value is dropped.
				if (openMasterController != null)
				{
					// Sends one SDO write of the spinner value to the setpoint node.
					openMasterController.requestSdoRequestSingleWrite((Node)pnode, 11, 1, doubleValue);
				}
				//cancel edit action
				cellEditor.cancelCellEditing();
			}
		}
	}	
	protected void spinnerSetpointKeyTyped(KeyEvent e)
	{
		logger.writeInfo();
	}
}
