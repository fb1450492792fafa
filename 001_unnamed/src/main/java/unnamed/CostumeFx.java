package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import selnoVo.Game;

/** Aim preview buffer (flushed by AimFx.ve), costume layers, and small shared UI helpers. */
final class CostumeFx {
	/** Set whose walk phase is forced to phV. */
	static ItemSet phE;
	static int phV;
	/** Set whose dragon body is not drawn. */
	static ItemSet rongE;
	/** Set whose slots 1 and 2 are swapped for swS during a costume lookup. */
	static ItemSet swE;
	static Item[] swS;

	static short[] lx1 = new short[64], ly1 = new short[64], lx2 = new short[64], ly2 = new short[64];
	static int[] lcolor = new int[64];
	static short[] px = new short[256], py = new short[256];
	static int nLine, nPoint;

	static void aimSeg(int x1, int y1, int x2, int y2, int color) {
		if (nLine == 64)
			return;
		lx1[nLine] = (short) x1;
		ly1[nLine] = (short) y1;
		lx2[nLine] = (short) x2;
		ly2[nLine] = (short) y2;
		lcolor[nLine++] = color;
	}

	static void aimDot(int x, int y) {
		if (nPoint == 256)
			return;
		px[nPoint] = (short) x;
		py[nPoint++] = (short) y;
	}

	/** Draws the queued segments and points once, then empties the queue. */
	static void aimFlush(Graphics g) {
		AimFx.ve(g, lx1, ly1, lx2, ly2, lcolor, nLine, px, py, nPoint);
		nLine = nPoint = 0;
	}

	static void aimLine(Graphics g, int x1, int y1, int x2, int y2) {
		g.setColor(0xFFFFFF);
		g.drawLine(x1, y1, x2, y2);
	}

	static int aimEdge(int color) {
		return (color >> 1) & 0x7F7F7F;
	}

	static int aimCore(int color) {
		return color & 0xFFFFFF;
	}

	/** Loaded atlases and frame tables by resource path; "" = missing. */
	static Hashtable res = new Hashtable();

	/** Costume id of the set (the item id of its costume), &lt;0 = none. */
	static int costume(ItemSet set) {
		for (int i = 0; i < set.items.length; i++)
			if (set.items[i] != null && isX(set.items[i].type, set.items[i].itemId))
				return set.items[i].itemId;
		return -1;
	}

	static Image atlas(int map, int part) {
		return (Image) res(map, part, false);
	}

	static short[] bangLop(int map, int part) {
		return (short[]) res(map, part, true);
	}

	/** /ct/&lt;costume&gt;_&lt;part&gt;.png, or .bin (u16 n, n shorts), loaded once; null when missing. */
	private static Object res(int map, int part, boolean tab) {
		String p = "/ct/" + map + "_" + part + (tab ? ".bin" : ".png");
		Object o = res.get(p);
		if (o == null) {
			try {
				if (tab) {
					DataInputStream d = new DataInputStream(new CostumeFx().getClass().getResourceAsStream(p));
					short[] t = new short[d.readUnsignedShort()];
					for (int i = 0; i < t.length; i++)
						t[i] = d.readShort();
					d.close();
					o = t;
				} else
					o = Image.createImage(p);
			} catch (Throwable e) {
				o = "";
			}
			res.put(p, o);
		}
		return o instanceof String ? null : o;
	}

	/** Frame frameId of the table (6 shorts: source x, y, w, h, anchor x, y) of img, anchored at (x, y); dir 2 mirrors. */
	static void layer(Graphics g, Image img, short[] table, int frameId, int dir, int part, int x, int y) {
		if (img == null || table == null || frameId < 0 || frameId + 5 >= table.length || table[frameId + 2] <= 0 || table[frameId + 3] <= 0)
			return;
		g.drawRegion(img, table[frameId], table[frameId + 1], table[frameId + 2], table[frameId + 3], dir == 2 ? 2 : 0,
				x - table[frameId + 4], y - table[frameId + 5], 0);
	}

	/** The costume's layer of the set's class over the body, one frame of 6 shorts per walk phase. */
	static void front0(ItemSet set, Graphics g, int facing, int stance, int x, int y) {
		int c = CanhHD.costume(set), nv = set.items[0].category;
		if (c >= 0)
			CanhHD.lop0(g, atlas(c, nv), bangLop(c, nv), (Math.max(stance, 0) * 5 + CanhHD.pha(set)) * 6, facing, nv, x, y);
	}

	/** Big damage number; false when not drawn. */
	static boolean bigPop(Graphics g, String text, int x, int y, int age) {
		FontDraw.mainFont.drawString(g, text, x, y - age, 2);
		return true;
	}

	static void impact(Projectile p) {
		p.impactX = p.x;
		p.impactY = p.y;
	}

	/** A costume item's icon: the first frame of its layer, centred on the 16-px cell. */
	static void icon(Item item, Graphics g, int x, int y) {
		short[] t = isX(item.type, item.itemId) ? bangLop(item.itemId, item.category) : null;
		if (t != null)
			layer(g, atlas(item.itemId, item.category), t, 0, 0, item.category, x + 8 + t[4] - t[2] / 2, y + 8 + t[5] - t[3] / 2);
	}

	/** A costume: shared clothes (slot 1 or 2) of id 100 on, as NvMoiFx.laCtChung tells them. */
	static boolean isX(byte type, short itemId) {
		return itemId >= 100 && (type == 1 || type == 2);
	}

	/** A costume item, in no class's catalogue: no parts of its own (its layer is drawn over the body), icon cell = id. */
	static Item mkX(byte category, byte type, short itemId) {
		byte[] b = new byte[6];
		Item it = new Item(itemId, type, new short[6], new short[6], b, b, b, b, itemId, (byte) 0);
		it.category = category;
		return it;
	}

	/** Pointer y at the last frame and its speed, which a released drag keeps for a while. */
	private static int flingY, flingV;

	/** A scroll target that goes on after a drag is let go, slowing by a quarter each frame. */
	static int fling(int target, int pos) {
		if (Game.dragging) {
			flingV = flingY - Game.pointerY;
		} else if (flingV != 0) {
			target += flingV;
			flingV = flingV * 3 / 4;
		}
		flingY = Game.pointerY;
		return target;
	}

	/** Top of the main menu's name line on a touch screen: below the version line. */
	static int menuH(int y) {
		return menuS(y);
	}

	/**
	 * Top of the main menu's panel; on a touch screen wide enough for the portrait and name lines
	 * (GameMenu.paint draws them from 200 px) it leaves room above for them.
	 */
	static int menuS(int y) {
		return Game.touchScreen && Game.width >= 200 ? y + 30 : y;
	}

	/** A drag or its fling is moving the list: the selection does not pull the scroll. */
	static boolean navQ() {
		return Game.dragging || flingV != 0;
	}
}
