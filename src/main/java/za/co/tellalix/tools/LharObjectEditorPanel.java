package za.co.tellalix.tools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The field editors of LharObjectEditorDialog placed in a panel, without OK and Cancel. Values
 * reach the object through updateObjectWithValuesFromDialog; refresh shows the object's values
 * again.
 */
public class LharObjectEditorPanel extends JPanel
{
	private Window owner;
	private Object object;
	private boolean goOneLevelDeep;
	private boolean readOnly;
	private LharObjectEditorDialog editor;
	private ArrayList<ActionListener> actionListeners = new ArrayList<ActionListener>();

	public LharObjectEditorPanel(Window owner, Object object, boolean goOneLevelDeep, boolean readOnly)
	{
		this.owner = owner;
		this.object = object;
		this.goOneLevelDeep = goOneLevelDeep;
		this.readOnly = readOnly;
		setLayout(new BorderLayout());
		refresh();
	}

	public void refresh()
	{
		removeAll();
		if (owner instanceof JFrame)
			editor = new LharObjectEditorDialog((JFrame) owner, object, goOneLevelDeep);
		else
			editor = new LharObjectEditorDialog((JDialog) owner, object, goOneLevelDeep);
		Container content = editor.getContentPane();
		add(((BorderLayout) content.getLayout()).getLayoutComponent(BorderLayout.CENTER), BorderLayout.CENTER);
		editor.dispose();
		for (ActionListener listener : actionListeners)
			addActionListenerToEditors(listener);
		if (readOnly)
			for (Component c : LharGui.getAllComponents(this))
				c.setEnabled(false);
		revalidate();
		repaint();
	}

	public void updateObjectWithValuesFromDialog()
	{
		editor.updateObjectWithValuesFromDialog();
	}

	/**
	 * Told when a value is entered, a box or button is pressed (after the edit it opens) or a
	 * number is changed.
	 */
	public void addActionListener(ActionListener listener)
	{
		actionListeners.add(listener);
		addActionListenerToEditors(listener);
	}

	private void addActionListenerToEditors(final ActionListener listener)
	{
		for (Component c : LharGui.getAllComponents(this))
		{
			if (c instanceof AbstractButton)
			{
				// a button calls the last added listener first, so this one goes in before the
				// button's own and is called after the editing they open
				AbstractButton button = (AbstractButton) c;
				ActionListener[] own = button.getActionListeners();
				for (ActionListener l : own)
					button.removeActionListener(l);
				button.addActionListener(listener);
				for (ActionListener l : own)
					button.addActionListener(l);
			}
			else if (c instanceof JTextField && !(c.getParent() instanceof JSpinner.DefaultEditor))
				((JTextField) c).addActionListener(listener);
			else if (c instanceof JSpinner)
			{
				final JSpinner spinner = (JSpinner) c;
				spinner.addChangeListener(new ChangeListener()
				{
					public void stateChanged(ChangeEvent e)
					{
						listener.actionPerformed(new ActionEvent(spinner, ActionEvent.ACTION_PERFORMED, spinner.getName()));
					}
				});
			}
		}
	}
}
