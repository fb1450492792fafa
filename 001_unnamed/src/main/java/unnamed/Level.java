package unnamed;

import java.util.Vector;

/** The current map (its index) and the table of maps; the terrain is a list of blocks. */
public final class Level {

	/** Map size in px. */
	public static int width, height;

	public static int count;

	public static String[] mapFiles, names;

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
