package unnamed;

/** Explosion sprite at an impact point; registers itself as a live effect. */
public class ImpactEffect extends Effect {
	public int x, y;
	public byte kind;

	public ImpactEffect(int x, int y, byte kind) {
		this.x = x;
		this.y = y;
		this.kind = kind;
		// TODO(fx)
	}
}
