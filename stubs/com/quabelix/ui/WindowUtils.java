/*
 * Small replacement of the toolbox's window helpers, a stand-in for outside code: applies the
 * Window.* client properties of a component to its window.
 */
package com.quabelix.ui;

import com.quabelix.model.Model;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.Window;

import javax.swing.JComponent;

public final class WindowUtils {

	public static void applyWindowProperties(Model model, Window window, JComponent component, Window parent) {
		if (window instanceof Frame) {
			((Frame) window).setTitle((String) component.getClientProperty("Window.Title"));
			((Frame) window).setUndecorated(Boolean.TRUE.equals(component.getClientProperty("Window.Undecorated")));
		}
		if (window instanceof Dialog) {
			((Dialog) window).setModal(Boolean.TRUE.equals(component.getClientProperty("Window.Modal")));
		}
		window.setAlwaysOnTop(Boolean.TRUE.equals(component.getClientProperty("Window.AlwaysOnTop")));
		Object transparency = component.getClientProperty("Window.Transparency");
		// A screen without translucency, such as plain Xvfb, keeps the window opaque.
		if (transparency instanceof Integer && (Integer) transparency > 0
				&& window.getGraphicsConfiguration().getDevice().isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT)) {
			window.setOpacity(1f - (Integer) transparency / 100f);
		}
		if (Boolean.TRUE.equals(component.getClientProperty("Window.Pack"))) {
			window.pack();
		} else {
			window.setSize(640, 480);
		}
		window.setLocationRelativeTo(parent);
	}

}
