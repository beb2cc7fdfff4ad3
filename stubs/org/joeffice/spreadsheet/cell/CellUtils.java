/*
 * Small replacement of the spreadsheet library's cell helpers, a stand-in for outside code.
 */
package org.joeffice.spreadsheet.cell;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;

public final class CellUtils {

	private static final DataFormatter FORMATTER = new DataFormatter();

	/** The text the cell displays, formulas shown by their value. */
	public static String getFormattedText(Cell cell) {
		return FORMATTER.formatCellValue(cell, cell.getSheet().getWorkbook().getCreationHelper().createFormulaEvaluator());
	}

}
