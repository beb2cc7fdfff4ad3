/*
 * Turns cell references such as "A1" and "M25" into zero-based row and column bounds and narrows a
 * JTable to them. Columns outside the bounds are removed from the table's column model, and rows
 * outside are hidden by a row filter on a new TableRowSorter. An end of -1 means no upper bound.
 */
package com.quabelix.sheetviewer;

import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public final class CellRange {

	private int startRow, startColumn;
	private int endRow = -1, endColumn = -1;

	/**
	 * A blank start keeps row and column 0 and a blank end keeps -1; for example "M25" gives row
	 * 24 and column 12.
	 */
	CellRange(String start, String end) {
		if (!start.isBlank()) {
			String textCell = start.toUpperCase();
			startRow = parseRow(textCell);
			startColumn = parseColumn(textCell);
		}
		if (!end.isBlank()) {
			String textCell = end.toUpperCase();
			endRow = parseRow(textCell);
			endColumn = parseColumn(textCell);
		}
	}

	/** Convert a Cell reference into a row index starting with 0 */
	private static int parseRow(String textCell) {
		// Every non-digit is dropped, so a reference without digits makes parseInt throw
		// NumberFormatException.
		String number = textCell.replaceAll("[^0-9]", "");
		return Integer.parseInt(number) - 1;
	}

	/** Convert a Cell reference into a column index starting with 0 */
	private static int parseColumn(String textCell) {
		String letters = textCell.replaceAll("[0-9]", "");
		int result = 0;
		char[] letterArray = letters.toCharArray();
		// Letters are weighted by powers of 26 from the right, each letter worth its place from 'A' = 1,
		// and the sum made zero-based at the end ("AA" gives 26).
		for (int i = letterArray.length - 1; i >= 0; i--) {
			char c = letterArray[i];
			int charPos = c - 'A' + 1;
			result += (int) Math.pow(26, letterArray.length - (i + 1)) * charPos;
		}
		return result - 1;
	}

	final void applyToTable(JTable table) {
		TableColumnModel model = table.getColumnModel();
		if (endColumn >= 0) {
			// Trailing columns go first, from the highest index down, so the lower indexes used
			// next still point at the same columns.
			for (int i = table.getModel().getColumnCount() - 1; i > endColumn; i--) {
				table.removeColumn(model.getColumn(i));
			}
		}
		for (int i = startColumn - 1; i >= 0; i--) {
			table.removeColumn(model.getColumn(i));
		}
		// Row filter keeping only the rows within the range
		RowFilter<TableModel, Integer> rowFilter = new RowFilter<>() {
			@Override
			public boolean include(Entry<? extends TableModel, ? extends Integer> entry) {
				int row = entry.getIdentifier();
				if (row >= startRow && (row <= endRow || endRow == -1)) {
					return true;
				} else {
					return false;
				}
			}
		};
		TableRowSorter<TableModel> sorter = new TableRowSorter<>(table.getModel());
		sorter.setRowFilter(rowFilter);
		table.setRowSorter(sorter);
	}

	public final int getStartRow() {
		return startRow;
	}

	public final int getStartColumn() {
		return startColumn;
	}

	public final int getEndRow() {
		return endRow;
	}

	public final int getEndColumn() {
		return endColumn;
	}

}
