package unnamed;

import javax.microedition.lcdui.Graphics;

/** Animated main-menu scenery. */
public final class Scenery {

	public static void tick() {
		// TODO(menus)
	}

	public static void animate() {
		// TODO(menus)
	}

	public static void paint(Graphics g) {
		// TODO(menus)
	}
}
