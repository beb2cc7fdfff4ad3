/*
 * Small replacement of the toolbox's application base, a stand-in for outside code: starts the
 * calling application class on the event thread with a model built from the arguments, a main
 * frame with its menu bar, and the panel createUserInterface gives as its content.
 */
package com.quabelix.ui;

import com.quabelix.io.LogManager;
import com.quabelix.model.Model;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public abstract class Application {

	protected boolean isPro;
	protected JMenuBar menuBar;
	private Model model;
	private JFrame mainFrame;

	public Model getModel() {
		return model;
	}

	public JFrame getMainFrame() {
		return mainFrame;
	}

	public boolean isApplet() {
		return false;
	}

	public JMenuBar getMenuBar() {
		return menuBar;
	}

	/** The parameter names that arguments written Name=value may set. */
	public String[] getParameterNames() {
		return new String[0];
	}

	protected abstract JPanel createUserInterface();

	public static void startUpApplication(String[] args) {
		Class<?> applicationClass = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
		SwingUtilities.invokeLater(() -> {
			try {
				Application application = (Application) applicationClass.getDeclaredConstructor().newInstance();
				application.model = new Model(application, args);
				// The frame exists before the panel, which may use it in its constructor.
				application.mainFrame = new JFrame(application.model.getRscString("Application.title"));
				application.mainFrame.setJMenuBar(application.getMenuBar());
				application.mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				application.mainFrame.setContentPane(application.createUserInterface());
				application.mainFrame.pack();
				application.mainFrame.setLocationRelativeTo(null);
				application.mainFrame.setVisible(true);
			} catch (ReflectiveOperationException e) {
				LogManager.logError(e);
			}
		});
	}

}
