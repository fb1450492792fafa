package unnamed;

/** Battle explosion effects. */
public final class EffectLayer {

	public void add(int x, int y, int kind) {
		new ImpactEffect(x, y, (byte) kind);
	}

	/** The effects tick with Game.effects; nothing more per frame. */
	public void update() {
	}
}
