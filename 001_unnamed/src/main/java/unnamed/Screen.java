package unnamed;

/** The battle camera: its top-left in world px, and the view it follows. */
public final class Screen {

	public static int cameraX, cameraY;

	/** Parallax offsets. */
	public static int shiftX, shiftY;

	public static int mode;

	public static int frameCount;

	public static void follow(int target) {
		// TODO(battle)
	}

	public void setCamera(int x, int y) {
		// TODO(battle)
	}

	public void select(int fighter) {
		// TODO(battle)
	}
}
