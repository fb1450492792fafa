package unnamed;

/** Last step of an impact: damage and terrain destruction. */
public final class ImpactHandler {

	/** The hole (shot kind p.type) at (x, y) when it hit, the HP the server sent (111/6) shown, fighters knocked and fallen. */
	public void onImpact(Projectile p, boolean hit, int x, int y, int rx, int ry, int force) {
		if (hit)
			Level.dig(x, y, p.type);
		Fighter[] fs = Battlefield.fighters;
		for (int i = 0; i < fs.length; i++) {
			Fighter f = fs[i];
			if (f == null)
				continue;
			int v = NangCapFx.hp(i, f.hp);
			if (v < f.hp)
				f.takeHit(f.mode != 0 ? 2 : 0);
			f.hp = v;
			if (v <= 0) {
				f.state = 5;
				f.anim = 7;
			}
		}
		Fighter.needsRefresh = true;
	}
}
