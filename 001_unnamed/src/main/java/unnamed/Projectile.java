package unnamed;

import javax.microedition.lcdui.Image;

/** One flying shot; replays the path the server computed. */
public class Projectile {
	public static int nextId;
	/** Third stat (shot power) by character class. */
	public static byte[] power = new byte[14]; // TODO(battle)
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

	public static int[] collide(int x0, int y0, int x1, int y1) {
		return null; // TODO(battle)
	}
}
