package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A fighter's equipment/appearance set: one Item per slot; items[0].category is the class. */
public class ItemSet {
	/** Part sheets by character class, addressed by Item.srcX/srcY/srcWidth/srcHeight. */
	public static Image[] sheets = load("/char/parts", 14);
	public Item[] items;
	public int baseDamage;
	/** The catalogue and the default set of each class, from the server. */
	static ItemGroupList[] lists = new ItemGroupList[16];
	static ItemSet[] defaults = new ItemSet[16];

	/** rows: 5 × {class, slot, itemId}. */
	public ItemSet(short[][] rows) {
		items = new Item[5];
		for (int i = 0; i < rows.length; i++) items[rows[i][1]] = NangCapFx.jeB((byte) rows[i][0], (byte) rows[i][1], rows[i][2]);
	}

	public void paint(Graphics g, int facing, int stance, int x, int y) {
		// TODO(battle)
	}

	/** Default set of a character class. */
	public static ItemSet lookup(byte cls) {
		return defaults[cls];
	}

	public static ItemGroupList groupList(byte category) {
		return lists[category];
	}

	public static Item findItem(byte category, byte type, short itemId) {
		return NangCapFx.jeA(category, type, itemId);
	}

	/** prefix + i + ".png" for i in 0..n-1; a missing file gives null. */
	static Image[] load(String prefix, int n) {
		Image[] a = new Image[n];
		for (int i = 0; i < n; i++) a[i] = NangCapFx.img(prefix + i + ".png");
		return a;
	}
}
