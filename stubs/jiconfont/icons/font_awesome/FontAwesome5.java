/*
 * Small replacement of the icon font library's Font Awesome 5 codes, a stand-in for outside code:
 * each icon hands on to the glyph of the served jiconfont-font_awesome package.
 */
package jiconfont.icons.font_awesome;

public enum FontAwesome5 {

	CLIPBOARD(FontAwesome.CLIPBOARD), TABLE(FontAwesome.TABLE);

	private final FontAwesome glyph;

	FontAwesome5(FontAwesome glyph) {
		this.glyph = glyph;
	}

	public char getUnicode() {
		return glyph.getUnicode();
	}

}
