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
		for (int i = 0; i < rows.length; i++) {
			Item it = NangCapFx.jeB((byte) rows[i][0], (byte) rows[i][1], rows[i][2]);
			if (it == null) {
				it = new Item();
				it.category = (byte) rows[i][0];
				it.type = (byte) rows[i][1];
				it.itemId = rows[i][2];
			}
			items[rows[i][1]] = it;
		}
	}

	/** The layers behind, the body, each item's part, the layers in front; facing is the transform. */
	public void paint(Graphics g, int facing, int stance, int x, int y) {
		try {
			NvMoiFx.datJe(this);
			NangCapFx.back(this, g, facing, stance, x, y);
			CanhHD.than(this, g, facing, stance, x, y);
			for (int i = 0; i < items.length; i++)
				if (items[i] != null && items[i].srcX != null)
					items[i].drawSprite(g, facing, stance, x, y);
			CanhHD.truoc(this, g, facing, stance, x, y);
		} catch (Throwable t) {
		}
	}

	/** Default set of a character class. */
	public static ItemSet lookup(byte cls) {
		if (defaults[cls] != null)
			return defaults[cls];
		short[][] rows = new short[5][];
		for (int i = 0; i < 5; i++)
			rows[i] = new short[] { cls, (short) i, 0 };
		ItemSet s = new ItemSet(rows);
		s.baseDamage = 100;
		return s;
	}

	public static ItemGroupList groupList(byte category) {
		return category >= 0 && category < lists.length ? lists[category] : null;
	}

	/** The catalogue entry (NangCapFx.jeA), or null. */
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
