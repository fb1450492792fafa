package unnamed;

/** Sine and cosine of whole degrees, scaled by 1024. */
public final class TrigTable {
	private static final int[] SIN = new int[360];

	static {
		for (int i = 0; i < 360; i++) SIN[i] = (int) Math.floor(Math.sin(Math.toRadians(i)) * 1024 + 0.5);
	}

	private TrigTable() {}

	public static int sin(int deg) {
		return SIN[(deg % 360 + 360) % 360];
	}

	public static int cos(int deg) {
		return sin(deg + 90);
	}
}
