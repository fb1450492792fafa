package unnamed;

/** Hit feedback (vibration or screen shake) of a given kind. */
public final class Feedback {
	public static void trigger(int kind) {
		VpFx.shake(4 + kind, 10);
	}
}
