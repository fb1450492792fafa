package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The equipment screen: own character, its five stats and the items to wear. Its statics hold the
 * whole inventory (chest and equipment).
 */
public class Assets extends Overlay {

	public static Assets instance = new Assets();

	/** Every owned Item. */
	public static Vector inventory = new Vector();

	public static Vector emptyList = new Vector();

	/** 16-px item icons. */
	public static Image itemIcons;

	/** Items listed on the screen. */
	public Vector items = new Vector();

	/** The five shown stats. */
	public int[] outStats = new int[5];

	public int width, baseY;

	/** The highlighted row; -1 = none. */
	public final Cursor cursor = new Cursor();

	public static final class Cursor {
		public int index = -1;
	}

	public void prepare() {
		// TODO(menus)
	}

	/** Replaces the inventory (chest reply). */
	public static void setItems(Vector v) {
		// TODO(menus)
	}

	public static void addItem(Item item, boolean sort) {
		// TODO(menus)
	}

	/** Rebuilds the rows after the list changed. */
	public void refresh() {
		// TODO(menus)
	}

	public Item selectedItem() {
		return null; // TODO(menus)
	}

	/** The stat panel when ThanFx does not draw it. */
	public void drawFallback(Graphics g) {
		// TODO(menus)
	}
}
