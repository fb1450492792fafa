package unnamed;

/** Battle explosion effects. */
public final class EffectLayer {

	public void add(int x, int y, int kind) {
		// TODO(fx)
	}

	public void update() {
		// TODO(fx)
	}
}
