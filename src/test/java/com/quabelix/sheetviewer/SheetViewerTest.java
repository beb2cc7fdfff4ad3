/*
 * Drives the viewer as SheetViewer starts it: the main window's form, the sheet windows it opens,
 * their file monitor and their shortcuts.
 */
package com.quabelix.sheetviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.border.LineBorder;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test saves settings and a workbook under a temporary home, starts the viewer through
 * SheetViewer.main and inspects its Swing windows; the helpers below read components on the event
 * thread and poll until the viewer's loading has finished.
 */
class SheetViewerTest {

	/**
	 * A fresh folder for each test; it becomes user.home, so start() writes the settings file here
	 * and not in the real home.
	 */
	@TempDir
	Path home;
	/**
	 * Written anew before each test; some tests overwrite, corrupt or delete it.
	 */
	File book;

	@BeforeEach
	void writeBook() throws Exception {
		// Must precede start(), which writes the settings under home for SheetViewer.main to find.
		System.setProperty("user.home", home.toString());
		book = home.resolve("book.xlsx").toFile();
		// Null gives the plain workbook with no CHANGED cell.
		writeBook(null);
	}

	@AfterEach
	void closeWindows() throws Exception {
		// Disposes every window left by the test, so the next search for showing frames finds only
		// windows of the next start.
		SwingUtilities.invokeAndWait(() -> Stream.of(Window.getWindows()).forEach(Window::dispose));
	}

	@Test
	void startShowsMainWindowWithFormAndMenuBar() throws Exception {
		JFrame main = start("");
		assertEquals("File", main.getJMenuBar().getMenu(0).getText());
		assertTrue(find(main, AbstractButton.class, b -> "Open".equals(b.getText())).isShowing());
	}

	@Test
	void cellRangeParsesColumnsBeyondZ() {
		// Columns are zero-based and letters are case-insensitive: A is 0 and Z is 25, so "aa"
		// gives 26 and "AB" 27; row "3" gives 2.
		CellRange range = new CellRange("aa3", "AB10");
		assertEquals(26, range.getStartColumn());
		assertEquals(2, range.getStartRow());
		assertEquals(27, range.getEndColumn());
		// An empty start still lets the end parse: M is the 13th letter, so 12.
		assertEquals(12, new CellRange("", "M25").getEndColumn());
	}

	@Test
	void choosingFileFillsSheetsAndReselectsSavedSheet() throws Exception {
		// The saved SheetName is Other, so after the file's sheets load the combo must keep Other
		// and not fall back to the first sheet.
		JFrame main = start("SheetName=Other", "File=" + book);
		// Two items means both sheets of book.xlsx have been read; the combo is filled
		// asynchronously, so it is polled.
		JComboBox<?> sheets = waitFor(() -> find(main, JComboBox.class, c -> c.getItemCount() == 2));
		assertEquals("Other", sheets.getSelectedItem());
	}

	@Test
	void droppingXlsxSetsFileAndOtherFilesAreRefused() throws Exception {
		JFrame main = start("");
		TransferHandler handler = main.getTransferHandler();
		// notes.txt is never written to disk; a .txt drop must be refused.
		assertFalse(call(() -> handler.importData(new TransferHandler.TransferSupport(main, files(new File(home.toFile(), "notes.txt"))))));
		assertTrue(call(() -> handler.importData(new TransferHandler.TransferSupport(main, files(book)))));
		JComboBox<?> sheets = waitFor(() -> find(main, JComboBox.class, c -> c.getItemCount() == 2));
		// No sheet was saved, so the first one is expected.
		assertEquals("Sheet1", sheets.getSelectedItem());
	}

	@Test
	void openShowsSheetWindowOrFileNotFound() throws Exception {
		// start() parses the settings as properties text, so \n separates entries.
		JFrame main = start("SheetAlwaysOnTop=true\nSheetTransparency=30", "File=" + book);
		waitFor(() -> find(main, JComboBox.class, c -> c.getItemCount() == 2));
		// open() checks right after the click with no polling, so the window titled file name, #
		// and sheet name must already be showing.
		JFrame sheetWindow = open(main, "book.xlsx#Sheet1");
		assertTrue(sheetWindow.isUndecorated() && sheetWindow.isAlwaysOnTop());
		JTable table = find(sheetWindow, JTable.class, t -> true);
		// Table cell (1,1) is sheet cell B2, which writeBook names "SB2".
		assertEquals("SB2", table.getValueAt(1, 1));
		assertTrue(table.getToolTipText().contains("book.xlsx") && table.getToolTipText().contains("Last file modified"));
		// Opening a sheet window is expected to iconify the main window.
		assertEquals(Frame.ICONIFIED, main.getState());

		// The file still exists but is no longer a workbook, which selects the read error rather
		// than the not-found message.
		Files.writeString(book.toPath(), "not a workbook");
		assertEquals("Sheet Sheet1 could not be read from " + book, openGivingMessage(main));
		book.delete();
		assertEquals("File not found: " + book, openGivingMessage(main));
	}

	@Test
	void limitCellsShowsOnlyTheRangeAlsoAfterReload() throws Exception {
		// LimitCells with B2 to C3 keeps two columns and two rows; ShowAtStartUp opens the sheet
		// window without clicking Open.
		JFrame main = start("LimitCells=true\nCellStart=B2\nCellEnd=C3\nReloadWhenChanged=true\nNotifyWhenChanged=true\nNotifyMethod=GreenBorder\nSheetName=Sheet1",
				"File=" + book, "ShowAtStartUp=true");
		JFrame sheetWindow = waitFor(() -> window("book.xlsx#Sheet1"));
		JTable table = find(sheetWindow, JTable.class, t -> true);
		// Headers keep the sheet's letters B and C instead of restarting at A.
		assertEquals(List.of("B", "C"), List.of(table.getColumnName(0), table.getColumnName(1)));
		assertEquals(2, table.getRowCount());
		assertEquals("SB2", table.getValueAt(0, 0));
		assertEquals(Frame.ICONIFIED, main.getState());

		// Row index 2 is sheet row 3, so CHANGED lands in B3, inside the range, and appears at
		// table (1,0).
		writeBook(2);
		// The change is inside the visible cells, so the tooltip must name them; the reload is
		// asynchronous, so it is polled.
		waitFor(() -> table.getToolTipText().contains("Last visible cells modified"));
		assertEquals("CHANGED", table.getValueAt(1, 0));
		assertEquals(2, table.getRowCount());
		// GreenBorder shows as a LineBorder on the content pane; its colour is not checked.
		assertTrue(((JComponent) sheetWindow.getContentPane()).getBorder() instanceof LineBorder);
	}

	@Test
	void clipboardTextOpensSheetWindowAndBlankOpensNothing() throws Exception {
		JFrame main = start("ReloadWhenChanged=true");
		AbstractButton paste = find(main, AbstractButton.class, b -> b.getToolTipText() != null && b.getToolTipText().contains("clipboard"));
		// A space and a newline count as blank and must open no window.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(" \n"), null);
		// invokeAndWait returns after the click handler has run, so the window is checked at once.
		SwingUtilities.invokeAndWait(paste::doClick);
		assertNull(window("clipboard"));

		// Tabs split cells and newlines split rows: two rows of two cells.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("Name\tPrice\nTea\t1234.5"), null);
		SwingUtilities.invokeAndWait(paste::doClick);
		JTable table = find(window("clipboard"), JTable.class, t -> true);
		// Cell (1,1) holds 1234.5 and is expected back with a thousands separator.
		assertEquals(List.of(2, 2, "1,234.5"), List.of(table.getRowCount(), table.getColumnCount(), table.getValueAt(1, 1)));
		assertEquals(Frame.ICONIFIED, main.getState());
	}

	@Test
	void ctrlSSavesEditsOnlyWhenEditingIsAllowed() throws Exception {
		// Runs once without and once with editing, closing all windows between the rounds, as
		// @AfterEach runs only after the whole test.
		for (boolean allowed : new boolean[] { false, true }) {
			JFrame main = start("SheetName=Sheet1\nAllowEditing=" + allowed, "File=" + book, "ShowAtStartUp=true");
			JFrame sheetWindow = waitFor(() -> window("book.xlsx#Sheet1"));
			// Edits the table model directly, with no cell editor involved.
			SwingUtilities.invokeAndWait(() -> find(sheetWindow, JTable.class, t -> true).setValueAt("edited", 0, 0));
			press(sheetWindow, KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
			// The file is read back from disk; without editing, A1 keeps "SA1".
			try (Workbook workbook = WorkbookFactory.create(book)) {
				assertEquals(allowed ? "edited" : "SA1", workbook.getSheet("Sheet1").getRow(0).getCell(0).getStringCellValue());
			}
			closeWindows();
		}
	}

	@Test
	void escapeClosesSheetWindowAndStopsItsMonitor() throws Exception {
		start("SheetName=Sheet1\nReloadWhenChanged=true", "File=" + book, "ShowAtStartUp=true");
		JFrame sheetWindow = waitFor(() -> window("book.xlsx#Sheet1"));
		JTable table = find(sheetWindow, JTable.class, t -> true);
		press(sheetWindow, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
		// Not displayable means disposed, not just hidden.
		assertFalse(sheetWindow.isDisplayable());
		// writeBook(1) puts CHANGED in B2, the cell the table shows at (1,1).
		writeBook(1);
		// Gives a monitor that is still running time to react before the table is checked.
		Thread.sleep(1500);
		// SB2 still showing means the closed window reloaded nothing.
		SwingUtilities.invokeAndWait(() -> assertEquals("SB2", table.getValueAt(1, 1)));
	}

	/** Starts SheetViewer with these saved settings and arguments and gives its main window. */
	private JFrame start(String savedSettings, String... args) throws Exception {
		Properties settings = new Properties();
		// Parses the Name=value lines so that store writes them in properties format.
		settings.load(new java.io.StringReader(savedSettings));
		// Replaces any settings left by a previous round.
		try (Writer writer = new FileWriter(home.resolve(".SheetViewer.properties").toFile())) {
			settings.store(writer, null);
		}
		// The main frame is then polled, as it may appear only after main returns.
		SheetViewer.main(args);
		// The main window is the showing frame whose content pane is a SheetChooserPanel.
		return waitFor(() -> Stream.of(Frame.getFrames()).filter(f -> f.isShowing() && ((JFrame) f).getContentPane() instanceof SheetChooserPanel)
				.map(f -> (JFrame) f).findFirst().orElse(null));
	}

	/**
	 * Gives the showing frame with that title, or null.
	 */
	private JFrame open(JFrame main, String title) throws Exception {
		SwingUtilities.invokeAndWait(() -> find(main, AbstractButton.class, b -> "Open".equals(b.getText())).doClick());
		return window(title);
	}

	/** Clicks Open, closes the message dialog that it shows and gives the message. */
	private static Object openGivingMessage(JFrame main) throws Exception {
		// invokeLater, not invokeAndWait: the click shows a modal dialog, which would keep
		// invokeAndWait from returning until the dialog closes.
		SwingUtilities.invokeLater(() -> find(main, AbstractButton.class, b -> "Open".equals(b.getText())).doClick());
		JOptionPane message = waitFor(() -> Stream.of(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing())
				.map(w -> find((JDialog) w, JOptionPane.class, p -> true)).findFirst().orElse(null));
		// Disposing the dialog ends its modal wait, so the Open click finishes.
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(message).dispose());
		return message.getMessage();
	}

	/**
	 * Gives null when no showing frame has the title.
	 */
	private static JFrame window(String title) throws Exception {
		return call(() -> Stream.of(Frame.getFrames()).filter(f -> f.isShowing() && title.equals(f.getTitle())).map(f -> (JFrame) f)
				.findFirst().orElse(null));
	}

	/** Runs the action bound to the key in the window, as the key would. */
	private static void press(JFrame window, KeyStroke key) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Only the root pane's WHEN_IN_FOCUSED_WINDOW map is searched; a key bound elsewhere
			// runs nothing.
			Object name = window.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(key);
			Action action = name == null ? null : window.getRootPane().getActionMap().get(name);
			if (action != null) {
				action.actionPerformed(new ActionEvent(window.getRootPane(), ActionEvent.ACTION_PERFORMED, name.toString()));
			}
		});
	}

	/** Writes a Sheet1 and an Other sheet of 12 x 6 cells named by sheet and cell, such as "SB2", and "CHANGED" in column B of the row given. */
	private void writeBook(Integer changedRow) throws Exception {
		try (Workbook workbook = new XSSFWorkbook(); OutputStream out = new FileOutputStream(book)) {
			for (String name : new String[] { "Sheet1", "Other" }) {
				Sheet sheet = workbook.createSheet(name);
				for (int r = 0; r < 12; r++) {
					Row row = sheet.createRow(r);
					for (int c = 0; c < 6; c++) {
						// The "" makes the sum a string; without it the two chars would add as
						// numbers. Sheet1, row index 1, column 1 gives "S" + "B" + 2 = "SB2".
						row.createCell(c).setCellValue(name.charAt(0) + "" + (char) ('A' + c) + (r + 1));
					}
				}
			}
			if (changedRow != null) {
				// changedRow is zero-based: 2 is sheet row 3.
				workbook.getSheet("Sheet1").getRow(changedRow).getCell(1).setCellValue("CHANGED");
			}
			workbook.write(out);
		}
	}

	/**
	 * Wraps one file as a file-list drop; getTransferData ignores the flavor asked for.
	 */
	private static Transferable files(File file) {
		return new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) {
				return List.of(file);
			}
		};
	}

	/**
	 * Depth-first in component order; a child is tested before its descendants, and the first
	 * match wins.
	 */
	private static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child))) {
				return type.cast(child);
			}
			T found = child instanceof Container ? find((Container) child, type, test) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * On the event thread the task runs directly, as invokeAndWait may not be called from there.
	 */
	private static <T> T call(Callable<T> task) throws Exception {
		if (SwingUtilities.isEventDispatchThread()) {
			return task.call();
		}
		// One-element arrays let the lambda hand back its result and exception, since captured
		// locals must be effectively final.
		Object[] result = new Object[1];
		Exception[] error = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = task.call();
			} catch (Exception e) {
				error[0] = e;
			}
		});
		// Rethrows the task's exception on the calling thread so the test sees it directly.
		if (error[0] != null) {
			throw error[0];
		}
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	/** Waits up to ten seconds for a non-null, non-false answer on the event thread. */
	private static <T> T waitFor(Callable<T> task) throws Exception {
		// 100 tries with 100 ms pauses give the ten seconds.
		for (int i = 0; i < 100; i++) {
			T value = call(task);
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

}
