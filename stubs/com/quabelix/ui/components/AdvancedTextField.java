/*
 * Small replacement of the toolbox's text field, a stand-in for outside code.
 */
package com.quabelix.ui.components;

import javax.swing.JTextField;

public class AdvancedTextField extends JTextField {

}
