package unnamed;

import java.util.Vector;

/** The current map (its index) and the table of maps; the terrain is a list of blocks. */
public final class Level {

	/** Map size in px. */
	public static int width, height;

	public static int count = 12;

	public static String[] mapFiles, names = { "\u0110\u1ed3i c\u1ecf", "Sa m\u1ea1c", "N\u00fai tuy\u1ebft", "R\u1eebng", "Hang \u0111\u00e1", "Th\u00e0nh c\u1ed5",
			"Th\u00e1ch \u0110\u1ea5u", "H\u1eafc Long", "Cao Th\u1ee7", "B\u0103ng Long", "\u0110\u1ea3o Bay", "C\u1ea5m Khu" };

	public static Vector blocks;

	public int mapIndex;

	public static boolean isSolid(int x, int y) {
		return false; // TODO(battle)
	}

	public static void add(Block b) {
		// TODO(battle)
	}

	public static void rebuild() {
		// TODO(battle)
	}
}
