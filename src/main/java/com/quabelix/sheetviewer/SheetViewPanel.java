/*
 * Shows one worksheet in a SheetComponent and, when it came from a file, tracks that file. The
 * file constructor loads the named sheet, narrows the table to an optional CellRange and sets an
 * HTML tooltip; the Sheet constructor only displays an in-memory sheet. checkForChanges reloads
 * the file, compares old and new sheets within the range and updates the timestamps the tooltip
 * shows; saveWorkbook writes the sheet's workbook back to the file.
 */
package com.quabelix.sheetviewer;

import com.quabelix.io.LogManager;
import com.quabelix.ui.components.table.TableUtils;
import com.quabelix.util.DateUtils;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.joeffice.spreadsheet.SheetComponent;
import org.joeffice.spreadsheet.cell.CellUtils;

public final class SheetViewPanel extends JPanel {

	private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM);
	
	private File file;
	private Sheet sheet;
	private SheetComponent sheetComponent;
	private CellRange range;
	/**
	 * modifiedTimes gets the file's timestamp at construction and at each check, changedTimes only
	 * when a check found a difference; the tooltip reads just the last entry of each.
	 */
	private List<Long> modifiedTimes = new ArrayList<>();
	private List<Long> changedTimes = new ArrayList<>();

	public SheetViewPanel(String excelFile, String sheetName, CellRange range) {
		this.range = range;
		file = new File(excelFile);
		// Must come before buildTooltip, which reads the last element and needs at least one.
		modifiedTimes.add(file.lastModified());
		sheet = loadSheet(sheetName);
		if (sheet == null) {
			// openSheet shows SheetNotFound for this and opens no window.
			throw new IllegalArgumentException(sheetName);
		}
		sheetComponent = new SheetComponent(sheet, false);
		if (range != null) {
			range.applyToTable(sheetComponent.getTable());
		}
		sheetComponent.getTable().setToolTipText(buildTooltip());
		setLayout(new BorderLayout());
		add(sheetComponent, BorderLayout.CENTER);
	}

	public SheetViewPanel(Sheet sheet) {
		this.sheet = sheet;
		sheetComponent = new SheetComponent(sheet, false);
		TableUtils.adjustColumnSizes(sheetComponent.getTable());
		setLayout(new BorderLayout());
		add(sheetComponent, BorderLayout.CENTER);
	}

	/**
	 * Returns null after logging any failure; getSheet also gives null for a name the workbook
	 * lacks.
	 */
	private Sheet loadSheet(String sheetName) {
		// Read through a stream, so the file stays free for saveWorkbook to overwrite.
		try (InputStream in = new FileInputStream(file)) {
			Workbook workbook = WorkbookFactory.create(in);
			return workbook.getSheet(sheetName);
		} catch (Exception e) {
			LogManager.logError(e);
			return null;
		}
	}

	public final boolean checkForChanges() {
		try (InputStream in = new FileInputStream(file)) {
			Workbook newWorkbook = WorkbookFactory.create(in);
			Sheet newSheet = newWorkbook.getSheet(sheet.getSheetName());
			// A sheet renamed or removed in the file leaves the shown one as it is.
			if (newSheet == null) {
				newWorkbook.close();
				return false;
			}
			// The table shows the reloaded sheet before the comparison, whatever its outcome.
			sheetComponent.setSheet(newSheet, false);
			// Without a cell limit the whole sheet is compared
			CellRange range = this.range != null ? this.range : new CellRange("", "");
			// Compare workbooks
			Sheet oldSheet = sheet;
			boolean changed = false;
			// Check if the row count changed
			if (range.getEndRow() == -1 && oldSheet.getLastRowNum() != newSheet.getLastRowNum()) {
				changed = true;
			} else {
				int maxRows = range.getEndRow() == -1 ? oldSheet.getLastRowNum() : range.getEndRow();
				compareRows:
				for (int i = range.getStartRow(); i <= maxRows; i++) {
					Row oldRow = oldSheet.getRow(i);
					Row currentRow = newSheet.getRow(i);
					if (oldRow == null && currentRow == null) {
						continue;
					}
					if (oldRow == null || currentRow == null) {
						changed = true;
						break compareRows;
					}
					// Bounds are inclusive: a range A1:M25 compares rows 0 to 24 and columns 0 to
					// 12, and a row or cell present on only one side counts as a change.
					int maxColumns = range.getEndColumn() == -1 ? Math.max(oldRow.getLastCellNum(), currentRow.getLastCellNum()) : range.getEndColumn();
					for (int j = range.getStartColumn(); j <= maxColumns; j++) {
						Cell oldCell = oldRow.getCell(j);
						Cell currentCell = currentRow.getCell(j);
						if (oldCell == null && currentCell == null) {
							continue;
						}
						if (oldCell == null || currentCell == null) {
							changed = true;
							break compareRows;
						}
						// Compare the displayed text of the cells
						if (!CellUtils.getFormattedText(oldCell).equals(CellUtils.getFormattedText(currentCell))) {
							changed = true;
							break compareRows;
						}
					}
				}
			}
			// The reloaded sheet becomes the baseline for the next check.
			sheet = newSheet;
			// Update tooltip
			modifiedTimes.add(file.lastModified());
			if (changed) {
				changedTimes.add(file.lastModified());
			}
			sheetComponent.getTable().setToolTipText(buildTooltip());
			// The replaced workbook is no longer shown.
			oldSheet.getWorkbook().close();
			return changed;
		} catch (Exception e) {
			// A failure is logged and reported as no change, keeping the previous sheet as
			// baseline when it happens before the reassignment above.
			LogManager.logError(e);
			return false;
		}
	}
	
	/**
	 * Writes the whole workbook owning the displayed sheet over the file; write errors are only
	 * logged.
	 */
	public final void saveWorkbook() {
		Workbook workbook = sheet.getWorkbook();
		try (FileOutputStream out = new FileOutputStream(file)) {
			workbook.write(out);
		} catch (IOException e) {
			LogManager.logError(e);
		}
	}
	
	private String buildTooltip() {
		long lastModified = modifiedTimes.get(modifiedTimes.size() - 1);
		String tooltip = "<html><body>"
				+ "<b>File name:</b> " + file.getName() + "<br>"
				+ "<b>Sheet name:</b> " + sheet.getSheetName() + "<br>"
				+ "<b>Last file modified:</b> " + formatTime(lastModified) + "<br>";
		if (!changedTimes.isEmpty()) {
			long lastChanged = changedTimes.get(changedTimes.size() - 1);
			tooltip += "<b>Last visible cells modified:</b> " + formatTime(lastChanged) + "<br>";
		}
		tooltip += "</body></html>";
		return tooltip;
	}

	private static String formatTime(long time) {
		LocalDateTime dateTime = DateUtils.toDateTime(time);
		return TIME_FORMATTER.format(dateTime);
	}

}
