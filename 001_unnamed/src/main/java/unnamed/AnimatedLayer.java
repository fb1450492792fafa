package unnamed;

import javax.microedition.lcdui.Graphics;

import selnoVo.Game;

/** Clouds drifting left over a backdrop; update() moves them one pixel. */
public final class AnimatedLayer {
	private static int shift;

	private AnimatedLayer() {}

	public static void update() {
		shift++;
	}

	public static void paint(Graphics g) {
		g.setColor(0xE8F0FF);
		int span = Game.width + 80;
		for (int i = 0; i < 4; i++) {
			int x = (i * span / 4 - shift % span + span) % span - 40, y = 20 + i * 37 % 60;
			g.fillRoundRect(x, y, 60, 18, 18, 18);
		}
	}
}
