/*
 * Small replacement of the toolbox's model, a stand-in for outside code: named string parameters
 * kept in a properties file under the user's home, set by Name=value arguments whose name the
 * application lists, each change fired as a property change; texts from the application's
 * resource bundle.
 */
package com.quabelix.model;

import com.quabelix.io.LogManager;
import com.quabelix.ui.Application;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class Model {

	private final Application app;
	private final ResourceBundle resources;
	private final File settingsFile;
	private final Properties params = new Properties();
	private final PropertyChangeSupport changeListener = new PropertyChangeSupport(this);
	private final Arguments arguments = new Arguments();

	public Model(Application app, String[] args) {
		this.app = app;
		resources = ResourceBundle.getBundle(app.getClass().getName());
		settingsFile = new File(System.getProperty("user.home"), "." + app.getClass().getSimpleName() + ".properties");
		if (settingsFile.exists()) {
			try (Reader reader = new FileReader(settingsFile)) {
				params.load(reader);
			} catch (IOException e) {
				LogManager.logError(e);
			}
		}
		for (String arg : args) {
			String[] nameValue = arg.split("=", 2);
			if (nameValue.length == 2) {
				arguments.values.put(nameValue[0], nameValue[1]);
				if (Arrays.asList(app.getParameterNames()).contains(nameValue[0])) {
					setParam(nameValue[0], nameValue[1]);
				}
			}
		}
	}

	public Application getApp() {
		return app;
	}

	public PropertyChangeSupport getChangeListener() {
		return changeListener;
	}

	public Arguments getArguments() {
		return arguments;
	}

	public ActionContext getActionContext() {
		return new ActionContext();
	}

	public String getRscString(String key) {
		return resources.getString(key);
	}

	/** Gives "" for a parameter that was never set. */
	public String getParam(String name) {
		return params.getProperty(name, "");
	}

	public boolean getBoolParam(String name) {
		return Boolean.parseBoolean(getParam(name));
	}

	public int getIntParam(String name, int defaultValue) {
		try {
			return Integer.parseInt(getParam(name));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public void setParam(String name, String value) {
		String oldValue = getParam(name);
		params.setProperty(name, value);
		try (Writer writer = new FileWriter(settingsFile)) {
			params.store(writer, null);
		} catch (IOException e) {
			LogManager.logError(e);
		}
		changeListener.firePropertyChange(name, oldValue, value);
	}

	/** The raw Name=value arguments the application started with. */
	public static final class Arguments {

		private final Map<String, String> values = new HashMap<>();

		public String getParam(String name) {
			return values.get(name);
		}

	}

	public final class ActionContext {

		public JMenuBar createMinimalMenuBar() {
			JMenu fileMenu = new JMenu(getRscString("Menu.File.text"));
			JMenuItem exitItem = new JMenuItem(getRscString("Menu.Exit.text"));
			exitItem.addActionListener(e -> System.exit(0));
			fileMenu.add(exitItem);
			JMenuBar menuBar = new JMenuBar();
			menuBar.add(fileMenu);
			return menuBar;
		}

	}

}
