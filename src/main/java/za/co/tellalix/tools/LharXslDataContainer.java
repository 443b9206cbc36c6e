package za.co.tellalix.tools;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import jxl.BooleanCell;
import jxl.Cell;
import jxl.CellType;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Table data held as columns of values, moved between a JTable, an Excel (.xls) sheet on disk and
 * the project file. On disk, row 0 holds the headers and each later row one table row; booleans
 * and numbers keep their cell types (a whole number comes back as an Integer).
 */
public class LharXslDataContainer implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static LharLogger logger = new LharLogger(LharXslDataContainer.class);

	/** Columns whose header starts with this are the ones the user may edit in the table. */
	private static final String EDITABLE_HEADER_START = "New";

	public ArrayList<Column> columns = new ArrayList<Column>();

	public LharXslDataContainer()
	{
	}

	private int getRowCount()
	{
		return columns.isEmpty() ? 0 : columns.get(0).data.size();
	}

	private Column getColumn(String header)
	{
		for (Column column : columns)
		{
			if (column.header.equals(header))
				return column;
		}
		return null;
	}

	/**
	 * Brings other's rows in, matched on the first column (e.g. the serial). A matched row takes
	 * other's values, or, with keepExistingValues, only fills its empty cells. Rows only in other
	 * are appended, and columns only in other are added. Rows only here stay.
	 */
	public void update(LharXslDataContainer other, boolean keepExistingValues)
	{
		if (other == null || other.columns.isEmpty())
			return;
		int rows = getRowCount();
		for (Column otherColumn : other.columns)
		{
			if (getColumn(otherColumn.header) == null)
			{
				Column column = new Column(otherColumn.header);
				for (int i = 0; i < rows; i++)
					column.data.add(null);
				columns.add(column);
			}
		}
		Column key = columns.get(0);
		Column otherKey = other.getColumn(key.header);
		if (otherKey == null)
			return;
		for (int otherRow = 0; otherRow < otherKey.data.size(); otherRow++)
		{
			int row = -1;
			for (int i = 0; i < key.data.size(); i++)
			{
				if (String.valueOf(key.data.get(i)).equals(String.valueOf(otherKey.data.get(otherRow))))
				{
					row = i;
					break;
				}
			}
			for (Column column : columns)
			{
				Column otherColumn = other.getColumn(column.header);
				Object value = otherColumn == null ? null : otherColumn.data.get(otherRow);
				if (row < 0)
					column.data.add(value);
				else if (otherColumn != null && (!keepExistingValues || column.data.get(row) == null))
					column.data.set(row, value);
			}
		}
	}

	/** Reads the table's model (model column order) into a new container. */
	public static LharXslDataContainer loadFromJTable(JTable table)
	{
		TableModel model = table.getModel();
		LharXslDataContainer container = new LharXslDataContainer();
		for (int col = 0; col < model.getColumnCount(); col++)
		{
			Column column = new Column(model.getColumnName(col));
			for (int row = 0; row < model.getRowCount(); row++)
				column.data.add(model.getValueAt(row, col));
			container.columns.add(column);
		}
		return container;
	}

	/** The class of a column's values when they all share one, else Object (booleans show as check boxes). */
	private Class<?> getColumnClass(Column column)
	{
		Class<?> cls = null;
		for (Object value : column.data)
		{
			if (value == null)
				continue;
			if (cls == null)
				cls = value.getClass();
			else if (cls != value.getClass())
				return Object.class;
		}
		return cls == null ? Object.class : cls;
	}

	/**
	 * Builds a table of the data in the scroll pane and returns it. Only the columns whose header
	 * starts with "New" can be edited; the others are grey. The listener hears the table's changes.
	 */
	public JTable saveToJTable(JFrame parent, TableModelListener listener, JScrollPane scrollPane)
	{
		Object[] headers = new Object[columns.size()];
		final Class<?>[] classes = new Class<?>[columns.size()];
		Object[][] rows = new Object[getRowCount()][columns.size()];
		for (int col = 0; col < columns.size(); col++)
		{
			Column column = columns.get(col);
			headers[col] = column.header;
			classes[col] = getColumnClass(column);
			for (int row = 0; row < rows.length; row++)
				rows[row][col] = column.data.get(row);
		}
		DefaultTableModel model = new DefaultTableModel(rows, headers)
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Class<?> getColumnClass(int col)
			{
				return classes[col];
			}

			@Override
			public boolean isCellEditable(int row, int col)
			{
				return getColumnName(col).startsWith(EDITABLE_HEADER_START);
			}
		};
		JTable table = new JTable(model)
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Component prepareRenderer(TableCellRenderer renderer, int row, int col)
			{
				Component c = super.prepareRenderer(renderer, row, col);
				boolean editable = isCellEditable(row, col);
				if (!isCellSelected(row, col))
					c.setBackground(editable ? Color.WHITE : new Color(230, 230, 230));
				if (c instanceof JComponent)
					((JComponent) c).setToolTipText(editable ? getColumnName(col) + ": edit to set the value to be written" : null);
				return c;
			}
		};
		table.getTableHeader().setReorderingAllowed(false);
		if (listener != null)
			model.addTableModelListener(listener);
		scrollPane.setViewportView(table);
		return table;
	}

	/**
	 * Writes the data as an .xls file with one sheet. Returns false (logged) when it can't be
	 * written.
	 */
	public boolean saveToDisk(JFrame parent, String ffn, String sheetName)
	{
		WritableWorkbook workbook = null;
		try
		{
			workbook = Workbook.createWorkbook(new File(ffn));
			WritableSheet sheet = workbook.createSheet(sheetName, 0);
			for (int col = 0; col < columns.size(); col++)
			{
				Column column = columns.get(col);
				sheet.addCell(new Label(col, 0, column.header));
				for (int row = 0; row < column.data.size(); row++)
				{
					Object value = column.data.get(row);
					if (value instanceof Boolean)
						sheet.addCell(new jxl.write.Boolean(col, row + 1, (Boolean) value));
					else if (value instanceof Number)
						sheet.addCell(new jxl.write.Number(col, row + 1, ((Number) value).doubleValue()));
					else if (value != null)
						sheet.addCell(new Label(col, row + 1, value.toString()));
				}
			}
			workbook.write();
			workbook.close();
			return true;
		}
		catch (Exception e)
		{
			logger.writeSevere("Not able to save " + ffn, e);
			if (workbook != null)
			{
				try
				{
					workbook.close();
				}
				catch (Exception closeException)
				{
					logger.writeSevere("Not able to close " + ffn, closeException);
				}
			}
			return false;
		}
	}

	/**
	 * Reads the first sheet of an .xls file: headers from row 0, then one row each. Returns null
	 * (logged) when the file can't be read or the table has an empty header or cell.
	 */
	public static LharXslDataContainer loadFromDisk(JFrame parent, String ffn)
	{
		Workbook workbook = null;
		try
		{
			workbook = Workbook.getWorkbook(new File(ffn));
			Sheet sheet = workbook.getSheet(0);
			LharXslDataContainer container = new LharXslDataContainer();
			for (int col = 0; col < sheet.getColumns(); col++)
			{
				Column column = new Column(sheet.getCell(col, 0).getContents());
				for (int row = 1; row < sheet.getRows(); row++)
				{
					Cell cell = sheet.getCell(col, row);
					if (cell.getType() == CellType.EMPTY)
					{
						logger.writeWarning(String.format("Empty cell at column %d, row %d of %s", col + 1, row + 1, ffn));
						return null;
					}
					column.data.add(toValue(cell));
				}
				if (column.header.equals(""))
				{
					logger.writeWarning(String.format("Empty header in column %d of %s", col + 1, ffn));
					return null;
				}
				container.columns.add(column);
			}
			return container;
		}
		catch (Exception e)
		{
			logger.writeSevere("Not able to load " + ffn, e);
			return null;
		}
		finally
		{
			if (workbook != null)
				workbook.close();
		}
	}

	private static Object toValue(Cell cell)
	{
		if (cell.getType() == CellType.BOOLEAN)
			return ((BooleanCell) cell).getValue();
		if (cell.getType() == CellType.NUMBER)
		{
			double d = ((NumberCell) cell).getValue();
			if (d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE)
				return (int) d;
			return d;
		}
		return cell.getContents();
	}
}
