/*
 * Small replacement of the toolbox's event helpers, a stand-in for outside code.
 */
package com.quabelix.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public final class EventUtils {

	/** Binds the key through the component's input and action maps. */
	public static void addShortcut(JComponent component, int condition, int keyCode, int modifiers, String name, ActionListener listener) {
		component.getInputMap(condition).put(KeyStroke.getKeyStroke(keyCode, modifiers), name);
		component.getActionMap().put(name, new AbstractAction(name) {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.actionPerformed(e);
			}
		});
	}

}
