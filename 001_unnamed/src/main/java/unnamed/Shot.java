package unnamed;

import java.util.Vector;

/** One firing event: one precomputed path per projectile; makes the projectiles. */
public class Shot {
	public short[][] pathsX, pathsY;
	public int pathIndex;
	public int owner;
	public int projectileCount;
	public Vector projectiles = new Vector();
}
