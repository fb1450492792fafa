package unnamed;

import javax.microedition.lcdui.Graphics;

import selnoVo.Game;

/** The full-screen backdrop of the menu screens: a vertical gradient from dark to light blue. */
public final class ScreenBackground {
	private ScreenBackground() {}

	public static void draw(Graphics g) {
		for (int i = 0; i < 16; i++) {
			g.setColor(0x10 + i * 4 << 16 | 0x30 + i * 6 << 8 | 0x60 + i * 8);
			g.fillRect(0, Game.height * i / 16, Game.width, Game.height / 16 + 1);
		}
	}
}
