package unnamed;

/** Integer geometry helpers. */
public final class MathUtil {
	private MathUtil() {}

	/** Whether point (px, py) lies inside the rectangle (x, y, w, h). */
	public static boolean inRect(int px, int py, int x, int y, int w, int h) {
		return px >= x && px < x + w && py >= y && py < y + h;
	}
}
