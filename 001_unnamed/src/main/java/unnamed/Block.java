package unnamed;

/** One destructible terrain piece of the map. */
public class Block {
	public static int defaultKind;
	public int id;
	public int x, y, width, height;
	public int[] pixels;
	public boolean diggable;
	public boolean solid;
	public Object body;

	public Block(int id, int x, int y, int kind, boolean solid) {
		this.id = id;
		this.x = x;
		this.y = y;
		// TODO(battle)
	}

	public void place(int sx, int sy, int kind) {
		// TODO(battle)
	}

	public static int tileWidth(int kind) {
		return 0; // TODO(battle)
	}

	public static int tileHeight(int kind) {
		return 0; // TODO(battle)
	}
}
