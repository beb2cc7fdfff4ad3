/*
 * Builds the settings form for picking a workbook file, a sheet, cell limits, reload and
 * notification behaviour, editing and window look, using components ParamComponentFactory creates
 * for model parameters. Opening a sheet, by button or at start-up, builds a SheetViewPanel from
 * those parameters and shows it in its own frame, optionally watched for file changes. Pasted
 * tab-separated clipboard text becomes a one-sheet in-memory workbook shown the same way, without
 * file monitoring. Sheet names are read in the background at construction and whenever the File
 * parameter changes.
 */
package com.quabelix.sheetviewer;

import com.quabelix.io.IOUtils;
import com.quabelix.io.LogManager;
import com.quabelix.io.TransferableUtils;
import com.quabelix.model.Model;
import com.quabelix.ui.AsyncUIUtils;
import com.quabelix.ui.DialogUtils;
import com.quabelix.ui.EventUtils;
import com.quabelix.ui.WindowUtils;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.ParamComponentFactory;
import com.quabelix.util.StringUtils;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.TransferHandler;
import javax.swing.border.LineBorder;

import jiconfont.icons.font_awesome.FontAwesome5;
import jiconfont.swing.IconFactory;
import jiconfont.swing.IconFontSwing;

import net.miginfocom.swing.MigLayout;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public final class SheetChooserPanel extends JPanel implements ActionListener {

	private Model model;
	private JComboBox<String> sheetNameCombo;

	public SheetChooserPanel(Model model) {
		this.model = model;
		setLayout(new MigLayout("nogrid"));
		// File chooser
		JPanel fileChooserPanel = ParamComponentFactory.getChooseFilePanel(model, "File", new String[] { "xlsx" });
		JButton clipboardButton = IconFontSwing.buildButton(FontAwesome5.CLIPBOARD);
		clipboardButton.setToolTipText(model.getRscString("PasteSheet.text"));
		// Only non-blank clipboard text that yields a workbook opens a window; it shows sheet 0
		// and passes a null file, so showSheetWindow starts no file monitor for it.
		clipboardButton.addActionListener(e -> {
			String text;
			Workbook workbook;
			if (!StringUtils.isBlank(text = TransferableUtils.getStringClipboardContent())
					&& (workbook = createWorkbookFromClipboard(text)) != null) {
				SheetViewPanel sheetPanel = new SheetViewPanel(workbook.getSheetAt(0));
				sheetPanel.setName("clipboard");
				sheetPanel.putClientProperty("Window.Pack", true);
				showSheetWindow(sheetPanel, null);
				// Minimize the main window
				if (!model.getApp().isApplet()) {
					model.getApp().getMainFrame().setState(Frame.ICONIFIED);
				}
			}
		});
		// Sheet Label and combo
		JLabel sheetNameLabel = new JLabel(model.getRscString("SheetName.text"));
		// Starts with no items; loadSheetNames replaces its model once the workbook's sheet names
		// are read.
		sheetNameCombo = ParamComponentFactory.getComboBox(model, "SheetName", new String[0]);
		// Cell Range
		AbstractButton limitModeButton = ParamComponentFactory.getYesNoComponent(model, "LimitCells");
		AdvancedTextField startCellField = ParamComponentFactory.getInputComponent(model, "CellStart", "A1");
		JLabel limitCellsLabel = new JLabel(model.getRscString("LimitCellsTo.text"));
		AdvancedTextField endCellField = ParamComponentFactory.getInputComponent(model, "CellEnd", "M25");
		// Reload file
		AbstractButton reloadWhenChangedButton = ParamComponentFactory.getYesNoComponent(model, "ReloadWhenChanged");
		AbstractButton notifyWhenChangedButton = ParamComponentFactory.getYesNoComponent(model, "NotifyWhenChanged");
		// These three strings are compared literally in startFileMonitor, so each choice here must
		// match a branch there or it triggers no notification.
		JComboBox<String> notifyMethodCombo = ParamComponentFactory.getComboBox(model, "NotifyMethod", new String[] { "Beep", "ToFront",
				"GreenBorder" });
		// Edit
		AbstractButton allowEditingButton = ParamComponentFactory.getYesNoComponent(model, "AllowEditing");
		AbstractButton alwaysOnTopButton = ParamComponentFactory.getYesNoComponent(model, "SheetAlwaysOnTop");
		JLabel transparencyLabel = new JLabel(model.getRscString("SheetTransparency.text"));
		JComponent transparencySlider = ParamComponentFactory.getPercentComponent(model, "SheetTransparency", null);
		transparencySlider.setToolTipText(model.getRscString("Settings.MainFrame.TransparencyMouseTip.text"));
		// Tips
		JLabel tipsLabel = new JLabel(model.getRscString("Tips.text"));
		// Open button
		JButton openButton = new JButton(model.getRscString("OpenSheet.text"));
		openButton.setIcon(IconFactory.buildFontIcon(model.getRscString("OpenSheet.icon")));
		openButton.addActionListener(this);
		// Layout
		add(fileChooserPanel);
		add(clipboardButton, "wrap");
		add(sheetNameLabel);
		add(sheetNameCombo, "wrap");
		add(limitModeButton);
		add(startCellField);
		add(limitCellsLabel);
		add(endCellField, "wrap");
		add(reloadWhenChangedButton, "wrap");
		add(notifyWhenChangedButton);
		add(notifyMethodCombo, "wrap");
		add(allowEditingButton, "wrap");
		add(alwaysOnTopButton, "wrap");
		add(transparencyLabel);
		add(transparencySlider, "wrap");
		add(tipsLabel, "wrap");
		add(openButton, "align right, wrap");
		// Load sheets from the referenced file
		loadSheetNames();
		// Re-read the sheet list on every change event for the File parameter.
		model.getChangeListener().addPropertyChangeListener("File", e -> loadSheetNames());
		// Support drag and drop of Excel file
		TransferHandler fileTransferHandler = TransferableUtils.createFileTransferHandler(f -> model.setParam("File", ((File) f).getAbsolutePath()),
				false, new String[] { ".xlsx" });
		model.getApp().getMainFrame().setTransferHandler(fileTransferHandler);
		// Only the exact argument "true" opens the sheet at start-up, with the same effect as
		// pressing the open button.
		if ("true".equals(model.getArguments().getParam("ShowAtStartUp"))) {
			openSheet();
			model.getApp().getMainFrame().setState(Frame.ICONIFIED);
		}
	}

	/**
	 * Fills the sheet combo from the workbook named by the File parameter; an empty path or a
	 * missing file leaves the combo as it is. Names go into a fresh model that replaces the
	 * combo's model in one step, then the saved SheetName is reselected; load errors are only
	 * logged.
	 */
	private void loadSheetNames() {
		String excelFile;
		if ((excelFile = model.getParam("File")).isEmpty()) {
			return;
		}
		File file = new File(excelFile);
		DefaultComboBoxModel<String> comboModel = new DefaultComboBoxModel<>();
		if (file.exists()) {
			// Read through a stream, so no handle on the file stays open.
			AsyncUIUtils.processInBackground(() -> {
				try (InputStream in = new FileInputStream(file)) {
					return WorkbookFactory.create(in);
				}
			}, (Workbook workbook) -> {
				for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
					comboModel.addElement(workbook.getSheetName(i));
				}
				sheetNameCombo.setModel(comboModel);
				sheetNameCombo.setSelectedItem(model.getParam("SheetName"));
			}, (t) -> LogManager.logError(t));
		}
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		openSheet();
		model.getApp().getMainFrame().setState(Frame.ICONIFIED);
	}

	/**
	 * Reads File, SheetName and, only when LimitCells is on, CellStart and CellEnd; a missing file
	 * shows the FileNotFound message with the path and opens nothing, as does a sheet that cannot
	 * be loaded with the SheetNotFound message. The window name joins file
	 * and sheet name, such as "data.xlsx#Sheet1".
	 */
	private void openSheet() {
		String excelFile = model.getParam("File");
		String sheetName = model.getParam("SheetName");
		File file;
		if (!(file = new File(excelFile)).exists()) {
			DialogUtils.showMessage(model, "FileNotFound", new String[] { excelFile });
			return;
		}
		String title = file.getName() + "#" + sheetName;
		CellRange cellRange = null;
		if (model.getBoolParam("LimitCells")) {
			cellRange = new CellRange(model.getParam("CellStart"), model.getParam("CellEnd"));
		}
		SheetViewPanel sheetPanel;
		try {
			sheetPanel = new SheetViewPanel(excelFile, sheetName, cellRange);
		} catch (IllegalArgumentException e) {
			DialogUtils.showMessage(model, "SheetNotFound", new String[] { sheetName, excelFile });
			return;
		}
		sheetPanel.setName(title);
		showSheetWindow(sheetPanel, file);
	}

	/**
	 * All client properties must be set before WindowUtils.applyWindowProperties reads them from
	 * the panel, and the frame is shown only afterwards; the title is the name the caller gave the
	 * panel.
	 */
	private void showSheetWindow(SheetViewPanel sheetPanel, File file) {
		sheetPanel.putClientProperty("Window.Title", sheetPanel.getName());
		sheetPanel.putClientProperty("Window.Undecorated", true);
		sheetPanel.putClientProperty("Window.Modal", false);
		sheetPanel.putClientProperty("Window.Transparency", model.getIntParam("SheetTransparency", 0));
		sheetPanel.putClientProperty("Window.AlwaysOnTop", model.getBoolParam("SheetAlwaysOnTop"));
		sheetPanel.putClientProperty("Window.OKCancelButtons", false);
		JFrame frame = new JFrame();
		frame.setContentPane(sheetPanel);
		// Apply the client properties to the frame
		WindowUtils.applyWindowProperties(model, frame, sheetPanel, model.getApp().getMainFrame());
		frame.setVisible(true);
		// Start auto reload and notification when file change if needed
		IOUtils.AutoReload autoReload = null;
		// A null file, as for clipboard sheets, never gets a monitor even when ReloadWhenChanged
		// is on.
		if (model.getBoolParam("ReloadWhenChanged") && file != null) {
			autoReload = startFileMonitor(file, frame, sheetPanel);
		}
		// Enable key shortcut to save Excel file
		if (model.getBoolParam("AllowEditing")) {
			EventUtils.addShortcut(frame.getRootPane(), JComponent.WHEN_IN_FOCUSED_WINDOW, KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK, "saveSheet", e -> sheetPanel.saveWorkbook());
		}
		// Enable ESC key to close panel
		final IOUtils.AutoReload finalReload = autoReload;
		// Escape stops the file monitor, when there is one, before disposing the frame.
		EventUtils.addShortcut(frame.getRootPane(), JComponent.WHEN_IN_FOCUSED_WINDOW, KeyEvent.VK_ESCAPE, 0, "closeOnEscape", e -> {
			// Close panel and stop auto reload
			if (finalReload != null) {
				finalReload.close();
			}
			frame.dispose();
		});
	}

	// Start monitoring the Excel file and notify user if modified
	private IOUtils.AutoReload startFileMonitor(File file, Window window, SheetViewPanel sheetPanel) {
		// NotifyWhenChanged and NotifyMethod are read once here, so later changes to them do not
		// affect an already open window.
		IOUtils.AutoReload autoReload = null;
		boolean notifyWhenChanged = model.getBoolParam("NotifyWhenChanged");
		String notifyMethod = model.getParam("NotifyMethod");
		try {
			autoReload = IOUtils.monitorFile(file, () -> {
				// checkForChanges reloads the file into the panel and reports whether compared
				// cells differ; notification happens only for a difference.
				boolean changed = sheetPanel.checkForChanges();
				if (notifyWhenChanged && changed) {
					if ("Beep".equals(notifyMethod)) {
						Toolkit.getDefaultToolkit().beep();
					}
					if ("ToFront".equals(notifyMethod)) {
						window.toFront();
					}
					if ("GreenBorder".equals(notifyMethod)) {
						// The sheet window's panel gets the border; the activation listener below
						// clears it.
						sheetPanel.setBorder(new LineBorder(Color.GREEN));
					}
				}
			});
		} catch (IOException e) {
			// If monitoring cannot start the error is logged and null is returned, so the Escape
			// handler has no monitor to close.
			LogManager.logError(e);
		}
		window.addWindowListener(new WindowAdapter() {
			@Override
			public void windowActivated(WindowEvent e) {
				sheetPanel.setBorder(null);// Remove green border when window is activated
			}
		});
		return autoReload;
	}

	/**
	 * Turns tab-separated text into a new XSSF workbook with one sheet named "clipboard": each
	 * line becomes a row from 0 and each token a cell from column 0. Blank input, or an
	 * IOException while reading, gives null.
	 */
	private static Workbook createWorkbookFromClipboard(String input) {
		if (StringUtils.isBlank(input)) {
			return null;
		}
		Workbook workbook = new XSSFWorkbook();
		Sheet sheet = workbook.createSheet("clipboard");
		try (BufferedReader reader = new BufferedReader(new StringReader(input))) {
			int rowCount = 0;
			String line;
			// Both styles are created once and shared by every cell of the sheet.
			CellStyle textStyle = workbook.createCellStyle();
			textStyle.setVerticalAlignment(VerticalAlignment.CENTER);
			CellStyle numberStyle = workbook.createCellStyle();
			numberStyle.setAlignment(HorizontalAlignment.RIGHT);
			numberStyle.setVerticalAlignment(VerticalAlignment.CENTER);
			numberStyle.setDataFormat(workbook.createDataFormat().getFormat("#,##0.##"));
			while ((line = reader.readLine()) != null) {
				// String.split drops trailing empty tokens, so "a\tb\t\t" gives two cells, while
				// an empty line still gives one empty text cell.
				String[] tokens = line.split("\t");
				Row row = sheet.createRow(rowCount++);
				for (int c = 0; c < tokens.length; c++) {
					Cell cell = row.createCell(c);
					try {
						// A token Double.parseDouble accepts becomes a right-aligned number, such
						// as "1234.5" shown through #,##0.## as 1,234.5; any other token, an empty
						// one included, falls to the catch and is stored as text.
						cell.setCellValue(Double.parseDouble(tokens[c]));
						cell.setCellType(CellType.NUMERIC);
						cell.setCellStyle(numberStyle);
					} catch (NumberFormatException e) {
						cell.setCellValue(tokens[c]);
						cell.setCellStyle(textStyle);
					}
				}
			}
		} catch (IOException e) {
			LogManager.logError(e);
			workbook = null;
		}
		return workbook;
	}

}
