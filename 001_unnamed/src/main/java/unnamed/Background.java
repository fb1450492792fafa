package unnamed;

import javax.microedition.lcdui.Graphics;

import selnoVo.Game;

/** The main-menu backdrop: sky behind, a strip of ground in front. */
public final class Background {
	private Background() {}

	public static void paintBack(Graphics g) {
		ScreenBackground.draw(g);
	}

	public static void paintFront(Graphics g) {
		g.setColor(0x4E7A2E);
		g.fillRect(0, Game.height - Game.height / 5, Game.width, Game.height / 5);
	}
}
