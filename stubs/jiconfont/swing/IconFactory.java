/*
 * Small replacement of the icon font library's icon factory, a stand-in for outside code: draws
 * a glyph of the font inside the served jiconfont-font_awesome package.
 */
package jiconfont.swing;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.icons.font_awesome.FontAwesome5;

public final class IconFactory {

	private static final int SIZE = 16;
	private static final Font FONT = loadFont();

	/** The icon of the FontAwesome5 constant with that name. */
	public static Icon buildFontIcon(String name) {
		String glyph = String.valueOf(FontAwesome5.valueOf(name).getUnicode());
		BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		graphics.setFont(FONT);
		graphics.setColor(Color.DARK_GRAY);
		FontMetrics metrics = graphics.getFontMetrics();
		graphics.drawString(glyph, (SIZE - metrics.stringWidth(glyph)) / 2, metrics.getAscent() - metrics.getDescent() / 2);
		graphics.dispose();
		return new ImageIcon(image);
	}

	/** Reads the glyph font once, for every icon. */
	private static Font loadFont() {
		try (InputStream fontStream = FontAwesome.getIconFont().getFontInputStream()) {
			return Font.createFont(Font.TRUETYPE_FONT, fontStream).deriveFont((float) SIZE);
		} catch (FontFormatException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

}
