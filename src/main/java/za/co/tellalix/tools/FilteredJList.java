/*
 * Keeps every added item in a full list and mirrors the matching subset into the model the list
 * displays. Each edit to the filter field rebuilds that subset from the full list, while addItem
 * tests only the new item against the current filter text.
 */
package za.co.tellalix.tools;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A list that shows only the items whose filter text (getFilterString for a FilterString, else
 * toString) contains what is typed in getFilterField, ignoring case, and shows each by that text.
 * The caller places the field.
 */
public class FilteredJList<T> extends JList<T>
{
	/**
	 * All items in insertion order, whatever the filter. filteredModel holds the shown subset in
	 * the same order.
	 */
	private ArrayList<T> items = new ArrayList<T>();
	private DefaultListModel<T> filteredModel = new DefaultListModel<T>();
	private JTextField filterField = new JTextField();

	public FilteredJList()
	{
		setModel(filteredModel);
		setCellRenderer(new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus)
			{
				return super.getListCellRendererComponent(list, value instanceof FilterString ? ((FilterString) value).getFilterString() : value, index, selected, focus);
			}
		});
		filterField.getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)
			{
				refilter();
			}

			public void removeUpdate(DocumentEvent e)
			{
				refilter();
			}

			public void changedUpdate(DocumentEvent e)
			{
				refilter();
			}
		});
	}

	public JTextField getFilterField()
	{
		return filterField;
	}

	public void addItem(T item)
	{
		items.add(item);
		if (matches(item))
			filteredModel.addElement(item);
	}

	public void clear()
	{
		items.clear();
		filteredModel.clear();
	}

	private boolean matches(T item)
	{
		String text = item instanceof FilterString ? ((FilterString) item).getFilterString() : String.valueOf(item);
		// An empty filter matches every item. Example: filter "ab" matches "xABy" after both sides
		// are lower-cased.
		return text.toLowerCase().contains(filterField.getText().toLowerCase());
	}

	private void refilter()
	{
		// Clearing the model drops the selection, so it is saved first. It is reselected only if
		// the item still matches, otherwise nothing stays selected.
		T selected = getSelectedValue();
		filteredModel.clear();
		for (T item : items)
			if (matches(item))
				filteredModel.addElement(item);
		if (selected != null)
			setSelectedValue(selected, true);
	}
}
