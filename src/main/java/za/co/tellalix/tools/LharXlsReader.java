/*
 * Reads every sheet of an Excel workbook with the jxl library into a map from sheet name to a grid
 * of cell text. The workbook is closed even if reading fails.
 */
package za.co.tellalix.tools;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

public class LharXlsReader
{
	public static HashMap<String, String[][]> read(String ffn) throws BiffException, IOException
	{
		HashMap<String, String[][]> data = new HashMap<String, String[][]>();

		File inputWorkbook;
		inputWorkbook = new File(ffn);
		if (inputWorkbook.exists() == false)
		{

		}
		Workbook w = Workbook.getWorkbook(inputWorkbook);
		try
		{
		String[] sheetNames = w.getSheetNames();
		for (int sheetIndex = 0; sheetIndex < sheetNames.length; sheetIndex++)
		{
			String curSheetName = sheetNames[sheetIndex];
			String[][] curNewSheet = null;
			Sheet sheet = w.getSheet(curSheetName);
			// The grid is indexed [column][row]. A sheet with 3 columns and 2 rows gives
			// String[3][2], and cell B1 lands at [1][0].
			curNewSheet = new String[sheet.getColumns()][sheet.getRows()];
			data.put(curSheetName,  curNewSheet);

			for (int j = 0; j < sheet.getColumns(); j++)
			{
				for (int i = 0; i < sheet.getRows(); i++)
				{
				   Cell cell = sheet.getCell(j, i);
				   // getContents gives the cell's text as displayed, and an empty cell gives "". A
				   // duplicate sheet name would replace the earlier map entry.
				   curNewSheet[j][i] = cell.getContents();	   
				}
			}
		}
		}
		finally
		{
			w.close();
		}
		return data;
	}
}
