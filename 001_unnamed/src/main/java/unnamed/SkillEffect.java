package unnamed;

/** Cast effect of a battle item above its user; registers itself as a live effect. */
public class SkillEffect extends Effect {
	public int x, y;
	public byte kind, facing, itemId;

	public SkillEffect(int x, int y, byte kind, byte facing, byte itemId) {
		this.x = x;
		this.y = y;
		this.kind = kind;
		this.facing = facing;
		this.itemId = itemId;
		// TODO(fx)
	}
}
