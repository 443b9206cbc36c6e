/*
 * Shows an object's bean properties in a two-column table and writes edits straight back to the
 * object through reflection. setObjectToDisplay introspects the object, fills the shared
 * properties list and tells the model to reload. PropertyTableModel and the JTable overrides both
 * index that list by row: the model reads each value through the property's getter, and the table
 * picks a check box or an enum combo editor by the property's type. setValueAt passes typed text
 * through convert and then calls the setter. OK commits any edit still open before it records the
 * result.
 */
package za.co.tellalix.tools;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Modal table of an object's bean properties (getX/isX with setX). Text, number, boolean and enum
 * properties can be edited; a value is written to the object as soon as it is entered, so the
 * caller keeps a copy to restore when dialogResult is not OK_OPTION.
 */
public class PropertyEditorDialog extends JDialog
{
	private static LharLogger logger = new LharLogger(PropertyEditorDialog.class);
	/**
	 * Only the OK button sets OK_OPTION; Cancel and a plain window close leave the value it
	 * already holds.
	 */
	public int dialogResult = JOptionPane.CANCEL_OPTION;
	private Object object;
	/**
	 * Row n of the table is element n of this list, for the model, the editors and the renderers
	 * alike.
	 */
	private ArrayList<PropertyDescriptor> properties = new ArrayList<PropertyDescriptor>();
	private PropertyTableModel model = new PropertyTableModel();

	public PropertyEditorDialog(JFrame parent)
	{
		super(parent, true);
		setTitle("Properties");
		JTable table = new JTable(model)
		{
			@Override
			public TableCellEditor getCellEditor(int row, int column)
			{
				// Types other than boolean and enum fall through to the table's default editor.
				// Because the model does not override getColumnClass, that editor is a text field
				// that hands back a String, which convert then parses.
				Class<?> type = properties.get(row).getPropertyType();
				if (type == boolean.class || type == Boolean.class)
					return new DefaultCellEditor(new JCheckBox());
				// The combo lists the enum's constants in declaration order, so the chosen
				// constant is passed to the setter unchanged.
				if (type.isEnum())
					return new DefaultCellEditor(new JComboBox<Object>(type.getEnumConstants()));
				return super.getCellEditor(row, column);
			}

			@Override
			public TableCellRenderer getCellRenderer(int row, int column)
			{
				Class<?> type = properties.get(row).getPropertyType();
				// Column 0 holds names, so only the value column shows booleans as a check box.
				if (column == 1 && (type == boolean.class || type == Boolean.class))
					return getDefaultRenderer(Boolean.class);
				return super.getCellRenderer(row, column);
			}
		};
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);

		JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton btnOk = new JButton("OK");
		btnOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Stopping the editor first runs setValueAt for the value still being typed;
				// without it a last entry not yet confirmed would be lost when the dialog closes.
				if (table.isEditing())
					table.getCellEditor().stopCellEditing();
				dialogResult = JOptionPane.OK_OPTION;
				setVisible(false);
			}
		});
		buttonPane.add(btnOk);
		JButton btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
			}
		});
		buttonPane.add(btnCancel);
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		setSize(500, 500);
		setLocationRelativeTo(parent);
		LharGui.addEnterForOkAndEscapeCloseFunctionality(this, getRootPane(), btnOk);
	}

	public void setObjectToDisplay(Object object)
	{
		this.object = object;
		properties.clear();
		try
		{
			// Stopping introspection at Object.class keeps getClass out of the list. The type
			// check drops indexed-only properties, whose type is null, and the read-method check
			// drops write-only ones.
			for (PropertyDescriptor pd : Introspector.getBeanInfo(object.getClass(), Object.class).getPropertyDescriptors())
				if (pd.getReadMethod() != null && pd.getPropertyType() != null)
					properties.add(pd);
		}
		catch (Exception e)
		{
			// getBeanInfo fails before the loop runs, so the list stays cleared and the table
			// shows no rows.
			logger.writeWarningInSingleLine(e);
		}
		setTitle(object.getClass().getSimpleName());
		// A full data change makes the table read the row count and every cell again for the new
		// object.
		model.fireTableDataChanged();
	}

	private static boolean isEditable(PropertyDescriptor pd)
	{
		Class<?> t = pd.getPropertyType();
		// For example, an Integer property with a setter is editable, while a Date property or any
		// property without a setter is shown read-only.
		return pd.getWriteMethod() != null && (t.isPrimitive() || t.isEnum() || t == String.class || Number.class.isAssignableFrom(t) || t == Boolean.class);
	}

	/**
	 * Text typed for a number is parsed to the property's type.
	 */
	private static Object convert(Object value, Class<?> t)
	{
		// Values from the check box (Boolean) and the combo (enum constants) are not Strings, so
		// they pass through as they are. Text is trimmed and parsed: " 42 " for an int gives 42,
		// and "4.2" throws NumberFormatException, which setValueAt catches.
		if (!(value instanceof String) || t == String.class)
			return value;
		String s = ((String) value).trim();
		if (t == int.class || t == Integer.class)
			return Integer.valueOf(s);
		if (t == long.class || t == Long.class)
			return Long.valueOf(s);
		if (t == double.class || t == Double.class)
			return Double.valueOf(s);
		if (t == float.class || t == Float.class)
			return Float.valueOf(s);
		if (t == short.class || t == Short.class)
			return Short.valueOf(s);
		if (t == byte.class || t == Byte.class)
			return Byte.valueOf(s);
		return value;
	}

	private class PropertyTableModel extends AbstractTableModel
	{
		public int getRowCount()
		{
			return properties.size();
		}

		public int getColumnCount()
		{
			return 2;
		}

		@Override
		public String getColumnName(int column)
		{
			return column == 0 ? "Property" : "Value";
		}

		public Object getValueAt(int row, int column)
		{
			PropertyDescriptor pd = properties.get(row);
			// Column 0 shows the descriptor's display name, which defaults to the property name.
			if (column == 0)
				return pd.getDisplayName();
			try
			{
				// Each paint reads the live value from the object; nothing is cached in the model.
				return pd.getReadMethod().invoke(object);
			}
			catch (Exception e)
			{
				// A getter that throws shows an empty cell instead of breaking the table.
				return null;
			}
		}

		@Override
		public boolean isCellEditable(int row, int column)
		{
			return column == 1 && isEditable(properties.get(row));
		}

		@Override
		public void setValueAt(Object value, int row, int column)
		{
			PropertyDescriptor pd = properties.get(row);
			try
			{
				pd.getWriteMethod().invoke(object, convert(value, pd.getPropertyType()));
			}
			catch (Exception e)
			{
				// a value that does not parse or is refused leaves the property as it was
				Toolkit.getDefaultToolkit().beep();
			}
			// The row is refreshed even after a failure, so the cell shows the value read back
			// from the object, which is the old one when the entry was refused.
			fireTableRowsUpdated(row, row);
		}
	}
}
