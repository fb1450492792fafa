package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text style: one MIDP font and one colour. The screens draw with the eight static styles, which
 * share four real fonts. Anchor: 0 = left, 1 = right, 2 and 3 = centre.
 */
public final class FontDraw {
	private static final Font SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static final Font BOLD = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private static final Font MEDIUM = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private static final Font LARGE = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

	/** font is also drawn on dark pills (DauGiaiFx), so it has a white rim. */
	public static final FontDraw smallFont = new FontDraw(SMALL, 0xFFFFFF), font = new FontDraw(SMALL, 0, 0xFFFFFF),
			badFont = new FontDraw(SMALL, 0xFF4040), warnFont = new FontDraw(SMALL, 0xFFD040), mainFont = new FontDraw(BOLD, 0xFFFFFF),
			nameFont = new FontDraw(BOLD, 0xFFE66D), titleFont = new FontDraw(MEDIUM, 0xFFE66D), pop = new FontDraw(LARGE, 0xFFE66D);

	private final Font mFont;
	private final int color, rim;

	private FontDraw(Font f, int color) {
		this(f, color, -1);
	}

	private FontDraw(Font f, int color, int rim) {
		mFont = f;
		this.color = color;
		this.rim = rim;
	}

	public void drawString(Graphics g, String s, int x, int y, int anchor) {
		if (s == null) return;
		g.setFont(mFont);
		int pen = g.getColor();
		int a = Graphics.TOP | (anchor == 0 ? Graphics.LEFT : anchor == 1 ? Graphics.RIGHT : Graphics.HCENTER);
		g.setColor(rim);
		for (int i = 0; rim >= 0 && i < 4; i++)
			g.drawString(s, x + (i - 1) % 2, y + (i - 2) % 2, a);
		g.setColor(color);
		g.drawString(s, x, y, a);
		g.setColor(pen); // a font draws in its own colour and leaves the caller's pen as it was
	}

	public int stringWidth(String s) {
		return s == null ? 0 : mFont.stringWidth(s);
	}

	public int lineHeight() {
		return mFont.getHeight();
	}

	/** Splits s into lines no wider than w: at '\n', at the last space that fits, else inside a word. */
	public String[] wrap(String s, int w) {
		Vector lines = new Vector();
		int start = 0, n = s.length();
		while (start < n) {
			int end = start, brk = -1;
			while (end < n && s.charAt(end) != '\n' && (end == start || mFont.substringWidth(s, start, end + 1 - start) <= w)) {
				if (s.charAt(end) == ' ') brk = end;
				end++;
			}
			if (end < n && s.charAt(end) != '\n' && brk > start) end = brk;
			lines.addElement(s.substring(start, end).trim());
			start = end < n && (s.charAt(end) == '\n' || s.charAt(end) == ' ') ? end + 1 : end;
		}
		String[] r = new String[lines.size()];
		lines.copyInto(r);
		return r;
	}

	/** src with every occurrence of token replaced by with. */
	public static String replace(String src, String token, String with) {
		StringBuffer b = new StringBuffer();
		int from = 0, at;
		while ((at = src.indexOf(token, from)) >= 0) {
			b.append(src.substring(from, at)).append(with);
			from = at + token.length();
		}
		return b.append(src.substring(from)).toString();
	}
}
