/*
 * Small replacement of the icon font library's Swing helper, a stand-in for outside code.
 */
package jiconfont.swing;

import javax.swing.JButton;

import jiconfont.icons.font_awesome.FontAwesome5;

public final class IconFontSwing {

	public static JButton buildButton(FontAwesome5 icon) {
		return new JButton(IconFactory.buildFontIcon(icon.name()));
	}

}
