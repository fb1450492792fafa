package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/** Boss renderer of map 55_DaoBay ("Hỗn Độn" boss); same API as LinhMieuFx and HacLongFx. */
final class HonDonBossFx {
	static boolean sheetTried;

	static boolean isBoss(Fighter f) {
		return false; // TODO(fx)
	}

	static boolean boss(Fighter f, Graphics g) {
		return false; // TODO(fx)
	}

	static boolean lobby(Graphics g, int x, int y) {
		return false; // TODO(fx)
	}

	static void onShot(Fighter f, int type, int ang) {
		// TODO(fx)
	}

	static void onBreath(Fighter f, boolean right, int ang, int range) {
		// TODO(fx)
	}

	static void release() {
		// TODO(fx)
	}

	static void releaseSanh() {
		// TODO(fx)
	}

	/** Server 111/20. */
	static void msg(DataInputStream in) {
		// TODO(fx)
	}

	/** Trail of p back from path point idx: len points, width px, colours from palette. */
	static void vetDuoi(Graphics g, Projectile p, int idx, int len, int width, int[] palette) {
		// TODO(fx)
	}
}
