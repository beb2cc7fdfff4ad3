/*
 * Starts the sheet viewer: main passes the arguments to startUpApplication, and
 * createUserInterface gives a SheetChooserPanel bound to the model.
 */
package com.quabelix.sheetviewer;

import com.quabelix.ui.Application;
import com.quabelix.util.CollectionUtils;

import javax.swing.JMenuBar;
import javax.swing.JPanel;

public final class SheetViewer extends Application {
	
	public SheetViewer() {
		isPro = true;
	}

	public final JMenuBar getMenuBar() {
		// Built once on first request, then the cached bar is returned.
		if (menuBar == null) {
			menuBar = getModel().getActionContext().createMinimalMenuBar();
		}
		return menuBar;
	}
	
	@Override
	public final String[] getParameterNames() {
		// Returns the inherited names followed by these six.
		return CollectionUtils.addToArray(super.getParameterNames(),
				new String[] { "File", "LimitCells", "CellStart", "CellEnd", "AllowEditing", "ShowAtStartUp" });
	}

	public static void main(String[] args) {
		startUpApplication(args);
	}

	protected final JPanel createUserInterface() {
		return new SheetChooserPanel(getModel());
	}

}
