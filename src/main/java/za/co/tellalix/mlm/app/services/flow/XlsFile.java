/*
 * Writes the flow setpoints of the master controller's diffuser nodes to an Excel workbook through
 * JExcelAPI, and reads them back. Rows are matched to nodes by the serial number in column 0.
 * Export fills paired "Exported" and "To Import" columns, and on later runs it refreshes only the
 * Exported ones, so values edited in the To Import columns are kept. Import finds the same rows,
 * parses the To Import columns and logs the values. Both methods build the node type label from
 * the node type list that ConfigurationWrite loads.
 */
package za.co.tellalix.mlm.app.services.flow;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import za.co.tellalix.bacs.net.mlm.DiffuserDamperInterface;
import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.mlm.app.wizards.factoryTester.ConfigurationWrite;
import za.co.tellalix.mlm.app.wizards.factoryTester.NodeSubType;
import za.co.tellalix.mlm.app.wizards.factoryTester.NodeType;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.Ref;

public class XlsFile {

	private static LharLogger logger = new LharLogger( XlsFile.class );
	private static void addCellToSheet(WritableSheet sheet, int column, int row, String contents,
			WritableFont cellFont) {
		addCellToSheet(sheet, column, row, contents, cellFont, true);
	}

	/**
	 * The cell is added first and formatted afterwards; a null font becomes 9 pt plain Arial.
	 * Write errors are printed and swallowed, so the caller carries on without that cell.
	 */
	private static void addCellToSheet(WritableSheet sheet, int column, int row, String contents,
			WritableFont cellFont, boolean center) {
		Label label = new Label(column, row, contents);
		try {
			sheet.addCell(label);
			if (cellFont == null) {
				cellFont = new WritableFont(WritableFont.ARIAL, 9, WritableFont.NO_BOLD);
			}
			WritableCellFormat wcf = new WritableCellFormat(cellFont);
			sheet.getCell(column, row);
			WritableCellFormat cellFormat2 = new WritableCellFormat(wcf);
			if (center) {
				cellFormat2.setAlignment(Alignment.CENTRE);
			}
			label.setCellFormat(cellFormat2);
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}
	}

	public static String getNodeTypeString(ArrayList<NodeType> nodeTypeArrayList, Node node) {
		return getNodeTypeString(nodeTypeArrayList, node, false);
	}

	/**
	 * lookupNodeSubType fills ret1 with an index into nodeTypeArrayList and ret2 with the matching
	 * NodeSubType. A type named A with subtype B gives "A_B", or "B_A" when invert is set. A null
	 * index, or any exception such as a failed cast, gives "not found".
	 */
	public static String getNodeTypeString(ArrayList<NodeType> nodeTypeArrayList, Node node,
			boolean invert) {
		String typeStr = "not found";
		int verbosity = 5;
		try	{
			Ref ret1 = new Ref(null);
			Ref ret2 = new Ref(null);
			ConfigurationWrite.lookupNodeSubType(ret1, ret2, nodeTypeArrayList,
					node.getMlmNodeGroupType(), node.getMlmNodeGroupSubtype());
			if(ret1.get() == null) return "not found";
			NodeType nodeType = nodeTypeArrayList.get((Integer)ret1.get());
			if (!invert) {
				typeStr = nodeType.name + "_" + ((NodeSubType)ret2.get()).name;
			} else {
				typeStr = ((NodeSubType)ret2.get()).name + "_" + nodeType.name;
			}
		} catch (Exception e) {
			return typeStr;
		}
		return typeStr;
	}

	/**
	 * Looks up by diffuser type and neck size and returns the subtype name joined to the numeric
	 * diffuser type. No exception is caught here, so a lookup that leaves ret2 null throws a
	 * NullPointerException to the caller.
	 */
	public static String getNodeTypeStringForTester(
			ArrayList<NodeType> nodeTypeArrayList, DiffuserDamperInterface node) {
		String nodeTypeString;
		int verbosity = 5;
		Ref ret1 = new Ref(null);
		Ref ret2 = new Ref(null);
		ConfigurationWrite.lookupNodeSubType(ret1, ret2, nodeTypeArrayList,
				node.getDiffuserType(), node.getNeckSize());
		nodeTypeString = ((NodeSubType)ret2.get()).name + "_" + node.getDiffuserType(); 
		return nodeTypeString;
	}

	/**
	 * Returns false if any step throws; whatever was written before the failure is still saved by
	 * the finally block.
	 */
	public static boolean exportFlowSetpointsToXlsFile(JFrame jFrame, File fileName,
			MasterController masterController) {
		boolean retVal = true;
		WritableWorkbook workbook = null;
		Workbook existingWorkbook = null;
		ArrayList<NodeType> nodeTypeArrayList = ConfigurationWrite.loadNodeTypes(jFrame);
		ConfigurationWrite.loadNodeTypes(jFrame);
		int verbosity = 7;
		boolean newFile = true;
		if(!fileName.exists()) {
			newFile = true;
			verbosity = 6;
		}
		try	{
			// An existing file is opened read-only and copied into a writable workbook aimed at
			// the same file. Nothing reaches disk until workbook.write() runs in the finally
			// block.
			if (fileName.exists()) {
				existingWorkbook = Workbook.getWorkbook(fileName);
				workbook = Workbook.createWorkbook(fileName, existingWorkbook);
			} else {
				workbook = Workbook.createWorkbook(fileName);
			}

			// newFile stays true only until the workbook opens, so the dialog in the catch block
			// appears only when opening or creating the file failed; later failures just print a
			// stack trace.
			newFile = false;
			int numSheets = workbook.getSheets().length;
			// Only a freshly created workbook has no sheets, so only it gets the header row. An
			// existing file keeps its own header, and its first sheet is assumed to follow this
			// column layout.
			if (numSheets == 0) {
				WritableSheet sheet = workbook.createSheet("Setup", 0);


				WritableFont cellFont = new WritableFont(WritableFont.ARIAL, 11, WritableFont.BOLD);
				addCellToSheet(sheet, 0, 0, "Serial", cellFont, false); //$NON-NLS-1$
				// jxl column widths are in characters.
				sheet.setColumnView(0, 9);

				addCellToSheet(sheet, 1, 0, "Name", cellFont, false); //$NON-NLS-1$
				sheet.setColumnView(1, 18);

				addCellToSheet(sheet, 2, 0, "Type", cellFont, false); //$NON-NLS-1$
				sheet.setColumnView(2, 40);

				addCellToSheet(sheet, 3, 0, "Min Flow Exported", cellFont, false); //$NON-NLS-1$
				sheet.setColumnView(3, 25);

				addCellToSheet(sheet, 4, 0, "Min Flow To Import", cellFont, false); //$NON-NLS-1$
				sheet.setColumnView(4, 27);

				addCellToSheet(sheet, 5, 0, "Min Flow Enabled Exported", cellFont, false); //$NON-NLS-1$
				sheet.setColumnView(5, 25);

				addCellToSheet(sheet, 6, 0, "Min Flow Enabled To Import", cellFont, false); //$NON-NLS-1$
				sheet.setColumnView(6, 27);

				addCellToSheet(sheet, 7, 0, "Max Flow Exported", cellFont, false); //$NON-NLS-1$
				sheet.setColumnView(7, 25);

				addCellToSheet(sheet, 8, 0, "Max Flow To Import", cellFont, false); //$NON-NLS-1$
				sheet.setColumnView(8, 27);

				addCellToSheet(sheet, 9, 0, "Max Flow Enabled Exported", cellFont, false); //$NON-NLS-1$
				sheet.setColumnView(9, 25);

				addCellToSheet(sheet, 10, 0, "Max Flow Enabled To Import", cellFont, false); //$NON-NLS-1$
				sheet.setColumnView(10, 27);

				addCellToSheet(sheet, 11, 0, "Distribute Exported", cellFont, false); //$NON-NLS-1$
				sheet.setColumnView(11, 15);

				addCellToSheet(sheet, 12, 0, "Distribute To Import", cellFont, false); //$NON-NLS-1$
				sheet.setColumnView(12, 15);


			}
			WritableSheet sheet = workbook.getSheet(0);

			cntrl: {

				// Each node is cast to DiffuserNode. A node of any other class throws a
				// ClassCastException, which is caught below and makes the method return false.
				for(Node node : (Vector<Node>) (Vector) masterController.getAllNodesOfType(10)) {
					DiffuserNode diffuserNode = (DiffuserNode)node;
					// Column 0 is read again for every node, so rows appended for earlier nodes
					// are counted. Its length is the next free row: a header plus 3 rows gives
					// length 4, so a new node goes to row 4.
					Cell[] cells = sheet.getColumn(0);
					int numCols = cells.length;

					Cell cellExist = null;
					// Starts at 1 to skip the header. If a serial appears more than once, the last
					// matching row wins.
					for(int i = 1; i < cells.length; i ++) {
						Cell cell = cells[i];
						if(cell.getContents().equals(diffuserNode.getSerialNumber())) {
							cellExist = cell;
						}
					}

					String nodeTypeStr = getNodeTypeString(nodeTypeArrayList, diffuserNode);

					// A new row gets each value in both its Exported and To Import columns, so the
					// value to import starts out equal to the current node value.
					if (cellExist == null) {
						addCellToSheet(sheet, 0, numCols, diffuserNode.getSerialNumber(), null);
						addCellToSheet(sheet, 1, numCols, diffuserNode.getFullDeviceName(), null);
						addCellToSheet(sheet, 2, numCols, nodeTypeStr, null);

						addCellToSheet(sheet, 3, numCols, diffuserNode.getAnMinFlow()+"", null);
						addCellToSheet(sheet, 4, numCols, diffuserNode.getAnMinFlow()+"", null);

						addCellToSheet(sheet, 5, numCols, diffuserNode.isMinimumFlowControlEnabled()+"", null);
						addCellToSheet(sheet, 6, numCols, diffuserNode.isMinimumFlowControlEnabled()+"", null);

						addCellToSheet(sheet, 7, numCols, diffuserNode.getAnMaxFlow()+"", null);
						addCellToSheet(sheet, 8, numCols, diffuserNode.getAnMaxFlow()+"", null);

						addCellToSheet(sheet, 9, numCols, diffuserNode.isMaximumFlowControlEnabled()+"", null);
						addCellToSheet(sheet, 10, numCols, diffuserNode.isMaximumFlowControlEnabled()+"", null);

						addCellToSheet(sheet, 11, numCols, diffuserNode.isPressureDistributeEnabled()+"", null);
						addCellToSheet(sheet, 12, numCols, diffuserNode.isPressureDistributeEnabled()+"", null);
					} else {
						// An existing row gets only its identity columns and Exported columns
						// rewritten, which keeps the To Import edits across repeated exports.
						int row = cellExist.getRow();
						addCellToSheet(sheet, 0, row, diffuserNode.getSerialNumber(), null);
						addCellToSheet(sheet, 1, row, diffuserNode.getFullDeviceName(), null);
						addCellToSheet(sheet, 2, row, nodeTypeStr, null);

						addCellToSheet(sheet, 3, row, diffuserNode.getAnMinFlow()+"", null);

						addCellToSheet(sheet, 5, row, diffuserNode.isMinimumFlowControlEnabled()+"", null);

						addCellToSheet(sheet, 7, row, diffuserNode.getAnMaxFlow()+"", null);

						addCellToSheet(sheet, 9, row, diffuserNode.isMaximumFlowControlEnabled()+"", null);

						addCellToSheet(sheet, 11, row, diffuserNode.isPressureDistributeEnabled()+"", null);
					}
				}
			}
		} catch (Exception e) {
			retVal = false;
			if(newFile) {
				JOptionPane.showMessageDialog(jFrame, Messages.getString("XlsFile.30") + ":\r\n" + fileName.getAbsolutePath(),
						Messages.getString("XlsFile.32"), JOptionPane.INFORMATION_MESSAGE);
			} else {
				e.printStackTrace();
			}
		}
		finally {
			// Runs even after an exception. Write or close errors are only printed and do not
			// change retVal. The source workbook is closed last, because the copy reads from it.
			try {
				if (workbook != null) {
					try {
						workbook.write();
					} finally {
						workbook.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (existingWorkbook != null) {
					existingWorkbook.close();
				}
			}
		}
		return retVal;
	}

	/**
	 * Returns false for a missing file or for any exception; a missing file shows a dialog and
	 * returns before any workbook is opened.
	 */
	public static boolean importFlowSetpointsToXlsFile(JFrame jFrame, File fileName,
			MasterController masterController) {


		Workbook existingWorkbook = null;
		ArrayList<NodeType> nodeTypeArrayList = ConfigurationWrite.loadNodeTypes(jFrame);
		ConfigurationWrite.loadNodeTypes(jFrame);

		int verbosity = 7;
		boolean newFile = true;
		if(!fileName.exists()) {
			newFile = true;
			verbosity = 6;
		}

		boolean success = true;
		try {

			if(!fileName.exists()) {
				JOptionPane.showMessageDialog(jFrame, Messages.getString("XlsFile.33") + ":\r\n" + fileName.getAbsolutePath(),
						Messages.getString("XlsFile.35"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-2$
				return false;
			}
			existingWorkbook = Workbook.getWorkbook(fileName);

			newFile = false;

			Sheet sheet = existingWorkbook.getSheet(0);

			danhead: {

				// Uses the same node set, cast and serial matching as the export, so a
				// non-diffuser node ends the import with false.
				for(Node node : (Vector<Node>) (Vector) masterController.getAllNodesOfType(10)) {
					DiffuserNode diffuserNode = (DiffuserNode)node;
					Cell[] cells = sheet.getColumn(0);
					int numCols = cells.length;

					Cell cellExist = null;
					for(int i = 1; i < cells.length; i ++) {
						Cell cell = cells[i];
						if(cell.getContents().equals(diffuserNode.getSerialNumber())) {
							cellExist = cell;
						}
					}
					Double anMaxFlow, anMinFlow;
					boolean pressureDistribute;

					String nodeTypeStr = getNodeTypeString(nodeTypeArrayList, diffuserNode);

					// Nodes with no matching row are skipped without notice.
					if(cellExist != null) {
						int row = cellExist.getRow();
						// The matched row indexes each column array directly. If a column's array
						// is shorter than that row, or a value is empty or not a number, the
						// exception ends the whole import with false. parseBoolean treats anything
						// other than "true" (in any case) as false.
						String name = sheet.getColumn(1)[row].getContents();
						// read the "To Import" columns written by the export
						anMinFlow = Double.parseDouble(sheet.getColumn(4)[row].getContents());
						anMaxFlow = Double.parseDouble(sheet.getColumn(8)[row].getContents());
						pressureDistribute = Boolean.parseBoolean(sheet.getColumn(12)[row].getContents());

						// The parsed values are only logged here; nothing in this loop writes them
						// back to the node.
						logger.writeWarning("name=" + name + ", " + cellExist.getContents() + ", minFlow=" + anMinFlow + ", maxFlow=" + anMaxFlow + ", dist=" + pressureDistribute);
					}

				}
			}

		} catch (Exception e) {
			success = false;
			// Since newFile is cleared right after the workbook opens, this dialog appears only
			// when Workbook.getWorkbook itself threw.
			if(newFile) {
				JOptionPane.showMessageDialog(jFrame, Messages.getString("XlsFile.0") + ":\r\n" + fileName.getAbsolutePath(),
						Messages.getString("XlsFile.1"), JOptionPane.INFORMATION_MESSAGE);
			} else {
				e.printStackTrace();
			}
		}
		finally {
			try {
				if (existingWorkbook != null) {
					existingWorkbook.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return success;
	}
}
