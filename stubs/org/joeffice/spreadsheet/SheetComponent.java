/*
 * Small replacement of the spreadsheet library's sheet component, a stand-in for outside code: a
 * scroll pane over a table showing each cell's displayed text under columns named A, B, C...;
 * unless read-only, an edit writes into the POI cell.
 */
package org.joeffice.spreadsheet;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellReference;
import org.joeffice.spreadsheet.cell.CellUtils;

public class SheetComponent extends JScrollPane {

	private final JTable table;
	private Sheet sheet;
	private boolean readOnly;
	private int columnCount;

	public SheetComponent(Sheet sheet, boolean readOnly) {
		this.sheet = sheet;
		this.readOnly = readOnly;
		columnCount = countColumns();
		table = new JTable(new SheetTableModel());
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setDefaultRenderer(Object.class, new CellRenderer());
		setViewportView(table);
	}

	public JTable getTable() {
		return table;
	}

	/** Shows the sheet in the same table, keeping its columns and row sorter. */
	public void setSheet(Sheet sheet, boolean readOnly) {
		this.sheet = sheet;
		this.readOnly = readOnly;
		((AbstractTableModel) table.getModel()).fireTableDataChanged();
	}

	private int countColumns() {
		int columns = 0;
		for (Row row : sheet) {
			columns = Math.max(columns, row.getLastCellNum());
		}
		return columns;
	}

	private Cell getCell(int row, int column) {
		Row sheetRow = sheet.getRow(row);
		return sheetRow == null ? null : sheetRow.getCell(column);
	}

	private final class SheetTableModel extends AbstractTableModel {

		@Override
		public int getRowCount() {
			return sheet.getLastRowNum() + 1;
		}

		@Override
		public int getColumnCount() {
			return columnCount;
		}

		@Override
		public String getColumnName(int column) {
			return CellReference.convertNumToColString(column);
		}

		@Override
		public Object getValueAt(int row, int column) {
			Cell cell = getCell(row, column);
			return cell == null ? "" : CellUtils.getFormattedText(cell);
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return !readOnly;
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			Row sheetRow = sheet.getRow(row) == null ? sheet.createRow(row) : sheet.getRow(row);
			Cell cell = sheetRow.getCell(column) == null ? sheetRow.createCell(column) : sheetRow.getCell(column);
			try {
				cell.setCellValue(Double.parseDouble((String) value));
			} catch (NumberFormatException e) {
				cell.setCellValue((String) value);
			}
			fireTableCellUpdated(row, column);
		}

	}

	/** Aligns right the cells whose style says so, and numbers left to general alignment. */
	private final class CellRenderer extends DefaultTableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
			super.getTableCellRendererComponent(table, value, selected, focused, row, column);
			Cell cell = getCell(table.convertRowIndexToModel(row), table.convertColumnIndexToModel(column));
			HorizontalAlignment alignment = cell == null ? HorizontalAlignment.GENERAL : cell.getCellStyle().getAlignment();
			setHorizontalAlignment(alignment == HorizontalAlignment.RIGHT
					|| (alignment == HorizontalAlignment.GENERAL && cell != null && cell.getCellType() == CellType.NUMERIC) ? JLabel.RIGHT : JLabel.LEFT);
			return this;
		}

	}

}
