package unnamed;

/** Last step of an impact: damage and terrain destruction. */
public final class ImpactHandler {

	public void onImpact(Projectile p, boolean hit, int x, int y, int rx, int ry, int force) {
		// TODO(battle)
	}
}
