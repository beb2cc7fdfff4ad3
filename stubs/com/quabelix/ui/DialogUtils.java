/*
 * Small replacement of the toolbox's dialog helpers, a stand-in for outside code.
 */
package com.quabelix.ui;

import com.quabelix.model.Model;

import java.text.MessageFormat;

import javax.swing.JOptionPane;

public final class DialogUtils {

	/** Shows the resource text of the key with the arguments filled in. */
	public static void showMessage(Model model, String key, String[] args) {
		JOptionPane.showMessageDialog(model.getApp().getMainFrame(), MessageFormat.format(model.getRscString(key), (Object[]) args));
	}

}
