/*
 * Small replacement of the toolbox's parameter component factory, a stand-in for outside code:
 * each component shows its model parameter and writes the user's change back with setParam.
 */
package com.quabelix.ui.components;

import com.quabelix.model.Model;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

public final class ParamComponentFactory {

	/** A labelled text field with a button opening a file chooser filtered to the extensions. */
	public static JPanel getChooseFilePanel(Model model, String name, String[] extensions) {
		AdvancedTextField field = getInputComponent(model, name, "");
		field.setColumns(25);
		JButton chooseButton = new JButton("...");
		chooseButton.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser(model.getParam(name));
			chooser.setFileFilter(new FileNameExtensionFilter(String.join(", ", extensions), extensions));
			if (chooser.showOpenDialog(chooseButton) == JFileChooser.APPROVE_OPTION) {
				model.setParam(name, chooser.getSelectedFile().getAbsolutePath());
			}
		});
		JPanel panel = new JPanel(new MigLayout("insets 0"));
		panel.add(new JLabel(model.getRscString(name + ".text")));
		panel.add(field);
		panel.add(chooseButton);
		return panel;
	}

	/** The selection is kept in the parameter, also after the caller replaces the combo's model. */
	public static JComboBox<String> getComboBox(Model model, String name, String[] items) {
		JComboBox<String> comboBox = new JComboBox<>(items);
		comboBox.setSelectedItem(model.getParam(name));
		Runnable store = () -> {
			if (comboBox.getSelectedItem() != null) {
				model.setParam(name, (String) comboBox.getSelectedItem());
			}
		};
		store.run();
		comboBox.addActionListener(e -> store.run());
		// Runs after the caller's reselection that follows the new model.
		comboBox.addPropertyChangeListener("model", e -> SwingUtilities.invokeLater(store));
		return comboBox;
	}

	public static AbstractButton getYesNoComponent(Model model, String name) {
		JCheckBox checkBox = new JCheckBox(model.getRscString(name + ".text"), model.getBoolParam(name));
		checkBox.addItemListener(e -> model.setParam(name, String.valueOf(checkBox.isSelected())));
		return checkBox;
	}

	/** An unset parameter takes the default value. */
	public static AdvancedTextField getInputComponent(Model model, String name, String defaultValue) {
		if (model.getParam(name).isEmpty()) {
			model.setParam(name, defaultValue);
		}
		AdvancedTextField field = new AdvancedTextField();
		field.setColumns(4);
		field.setText(model.getParam(name));
		field.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				model.setParam(name, field.getText());
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				model.setParam(name, field.getText());
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
		model.getChangeListener().addPropertyChangeListener(name, e -> {
			if (!field.getText().equals(e.getNewValue())) {
				field.setText((String) e.getNewValue());
			}
		});
		return field;
	}

	/** A 0 to 100 slider. */
	public static JComponent getPercentComponent(Model model, String name, Integer defaultValue) {
		JSlider slider = new JSlider(0, 100, model.getIntParam(name, defaultValue == null ? 0 : defaultValue));
		slider.addChangeListener(e -> model.setParam(name, String.valueOf(slider.getValue())));
		return slider;
	}

}
