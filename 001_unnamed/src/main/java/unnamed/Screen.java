package unnamed;

import java.util.Vector;

/** The battle camera: its top-left in world px, and the view it follows. */
public final class Screen {

	public static int cameraX, cameraY;

	/** Parallax offsets. */
	public static int shiftX, shiftY;

	public static int mode;

	public static int frameCount;

	/** Fighter slot the camera follows; the shot in flight comes first. */
	public static int focus;
	/** Panned by hand: the camera stays until the next follow. */
	public static boolean panned;

	/** 0: the fighter of the turn (the shot in flight first). */
	public static void follow(int target) {
		focus = GameScreen.turnIndex + target;
		panned = false;
	}

	public void setCamera(int x, int y) {
		cameraX = Math.max(-100, Math.min(Level.width - selnoVo.Game.width + 100, x));
		cameraY = Math.max(-200, Math.min(Level.height - selnoVo.Game.height + 100, y));
	}

	public void select(int fighter) {
		focus = fighter;
		panned = false;
		Fighter f = ThachDauFx.find(fighter);
		if (f != null)
			setCamera(f.x - selnoVo.Game.width / 2, f.y - selnoVo.Game.height / 2);
	}

	/** Eases toward the shot in flight or the followed fighter. */
	public void update() {
		int tx, ty;
		Vector v = GameScreen.world.projectiles;
		Fighter f = ThachDauFx.find(focus);
		if (v.size() > 0) {
			tx = ((Projectile) v.elementAt(0)).x;
			ty = ((Projectile) v.elementAt(0)).y;
		} else if (f != null && !panned) {
			tx = f.x;
			ty = f.y;
		} else
			return;
		int w = selnoVo.Game.width, h = selnoVo.Game.height;
		VpFx.camXp(this, cameraX + (tx - w / 2 - cameraX) / 3, cameraY + (ty - h / 2 - cameraY) / 3);
	}
}
