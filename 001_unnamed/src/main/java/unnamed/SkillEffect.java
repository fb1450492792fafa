package unnamed;

/** Cast effect of a battle item above its user; registers itself as a live effect. */
public class SkillEffect extends ImpactEffect {
	public byte facing, itemId;

	public SkillEffect(int x, int y, byte kind, byte facing, byte itemId) {
		super(x, y, kind);
		this.facing = facing;
		this.itemId = itemId;
	}
}
