package unnamed;

import javax.microedition.lcdui.Image;

/** One flying shot; replays the path the server computed. */
public class Projectile {
	public static int nextId;
	/** Third stat (shot power) by character class. */
	public static byte[] power = { 10, 12, 14, 11, 13, 12, 15, 10, 14, 0, 16, 16, 16, 16 };
	public byte type;
	public short[] pathX, pathY;
	public int step;
	public int owner;
	public int variant;
	public int x, y, vx, vy;
	public int impactX, impactY, radiusX, radiusY, force;
	public int frame;
	public SpriteSheet frames;
	public boolean rotateFrames;
	public Image image;
	public boolean rotateImage;

	public Projectile(byte type, short[] pathX, short[] pathY, int owner) {
		this.type = type;
		this.pathX = pathX;
		this.pathY = pathY;
		this.owner = owner;
	}

	/** The first solid point of the segment, or null. */
	public static int[] collide(int x0, int y0, int x1, int y1) {
		int s = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
		for (int k = 0; k <= s; k++) {
			int px = s == 0 ? x0 : x0 + (x1 - x0) * k / s, py = s == 0 ? y0 : y0 + (y1 - y0) * k / s;
			if (Level.isSolid(px, py))
				return new int[] { px, py };
		}
		return null;
	}

	/** Two path points a frame; true when the path is done (x, y at its end). */
	public boolean update() {
		step = Math.min(step + 2, pathX.length - 1);
		vx = pathX[step] - x;
		vy = pathY[step] - y;
		x = pathX[step];
		y = pathY[step];
		return step == pathX.length - 1;
	}
}
