package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A fighter's equipment/appearance set: one Item per slot; items[0].category is the class. */
public class ItemSet {
	/** Part sheets by character class, addressed by Item.srcX/srcY/srcWidth/srcHeight. */
	public static Image[] sheets = load("/char/parts", 14);
	public Item[] items;
	public int baseDamage;

	/** rows: 5 × {class, slot, itemId}. */
	public ItemSet(short[][] rows) {
		items = new Item[5];
		// TODO(battle)
	}

	public void paint(Graphics g, int facing, int stance, int x, int y) {
		// TODO(battle)
	}

	/** Default set of a character class. */
	public static ItemSet lookup(byte cls) {
		return null; // TODO(battle)
	}

	public static ItemGroupList groupList(byte category) {
		return null; // TODO(battle)
	}

	public static Item findItem(byte category, byte type, short itemId) {
		return null; // TODO(battle)
	}

	/** prefix + i + ".png" for i in 0..n-1; a missing file gives null. */
	static Image[] load(String prefix, int n) {
		Image[] a = new Image[n];
		for (int i = 0; i < n; i++) a[i] = NangCapFx.img(prefix + i + ".png");
		return a;
	}
}
