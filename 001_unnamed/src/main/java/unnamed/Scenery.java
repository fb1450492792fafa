package unnamed;

import javax.microedition.lcdui.Graphics;

import selnoVo.Game;

/** Animated main-menu scenery: three clouds drifting to the right. */
public final class Scenery {

	private static int t;
	private static final int[] x = { 10, 120, 230 }, y = { 36, 70, 52 };

	public static void tick() {
		t++;
	}

	/** Every fourth tick the clouds move one pixel, coming back in at the left. */
	public static void animate() {
		if ((t & 3) == 0)
			for (int i = 0; i < 3; i++)
				x[i] = (x[i] + 1) % (Game.width + 60);
	}

	/** Grey-blue, so the white header lines and the title read over a cloud. */
	public static void paint(Graphics g) {
		g.setColor(0x5B6B82);
		for (int i = 0; i < 3; i++) {
			g.fillArc(x[i] - 60, y[i], 44, 18, 0, 360);
			g.fillArc(x[i] - 48, y[i] - 8, 24, 18, 0, 360);
		}
	}
}
