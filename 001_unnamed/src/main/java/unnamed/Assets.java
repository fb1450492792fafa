/*
 * Holds the player's whole inventory in static lists and runs the equipment screen for the class
 * in me.dir. Server replies 30 to 37 arrive through msg, which reads items with readItem and
 * readItems and updates the chest, catalogue, shops, recipes, icons and worn set. setItems and
 * addItem fill inventory, and refresh filters it into items and sets the soft keys. prepare must
 * run before the screen is shown. After that, handleInput moves the selection and reruns
 * NangCapFx.soSanh, and paint draws the worn slots, the item row and the stats.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import selnoVo.Game;
import selnoVo.TerrainMidlet;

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
	public static Image itemIcons = GameScreen.iconSheet;

	/** Items listed on the screen. */
	public Vector items = new Vector();

	/** The five shown stats. */
	public int[] outStats = new int[5];

	public int width, baseY;

	/** The highlighted row; -1 = none. */
	public final Cursor cursor = new Cursor();

	/** The selected item's place in items. */
	int selected;

	public static final class Cursor {
		public int index = -1;
	}

	public Assets() {
		rightCommand = new MenuItem(DateUtil.cancelText(), new ShopCloseAction(null));
	}

	/**
	 * Resets the selection to the first row, calls resetAll on the own character, and rebuilds the
	 * rows before NangCapFx.soSanh runs, because soSanh relies on the rebuilt list.
	 */
	public void prepare() {
		width = Game.width;
		baseY = 110;
		selected = 0;
		TerrainMidlet.network.resetAll();
		refresh();
		NangCapFx.soSanh(this);
	}

	/** Replaces the inventory (chest reply). */
	public static void setItems(Vector v) {
		// sort is false here, so the reply's order is kept as it is.
		inventory.removeAllElements();
		for (int i = 0; i < v.size(); i++) addItem((Item) v.elementAt(i), false);
	}

	public static void addItem(Item item, boolean sort) {
		// Sorted: consumables after equipment, each kind by id.
		int i = inventory.size();
		// Walks back from the end while the previous entry must come after the new one. For
		// inventory [equip 3, equip 7, cons 2], adding equip 5 gives i=3, then 2 (a consumable
		// comes after equipment), then 1 (7 > 5), and it stops at 3. The result is [3, 5, 7, cons
		// 2]. An equal id is inserted after the existing one.
		while (sort && i > 0 && (((Item) inventory.elementAt(i - 1)).hasIcon && !item.hasIcon
				|| ((Item) inventory.elementAt(i - 1)).hasIcon == item.hasIcon
				&& ((Item) inventory.elementAt(i - 1)).itemId > item.itemId)) i--;
		inventory.insertElementAt(item, i);
	}

	/** Rebuilds the rows after the list changed. */
	public void refresh() {
		Character me = TerrainMidlet.network;
		items.removeAllElements();
		for (int i = 0; i < inventory.size(); i++) {
			Item it = (Item) inventory.elementAt(i);
			// Only equipment (hasIcon false) of the current class is listed, so consumables never
			// appear here.
			if (!it.hasIcon && it.category == me.dir) items.addElement(it);
		}
		// This clamps the selection after the list shrinks. On an empty list selected becomes 0
		// and selectedItem returns null, which removes the left command.
		if (selected >= items.size()) selected = items.size() - 1;
		if (selected < 0) selected = 0;
		Item it = selectedItem();
		leftCommand = it == null ? null : worn(it) ? new MenuItem("Cởi", new ItemAction(ItemAction.TAKE_OFF, it))
				: new MenuItem("Mặc", new ItemAction(ItemAction.WEAR, it));
		centerCommand = ChiTiet.ctKey(it, ChiTiet.TRANG_BI);
		try {
			// This runs after the commands are set, so a throw here still leaves the rows and soft
			// keys usable.
			CaiTrangFx.o(this);
		} catch (Throwable t) {
			// a class without a catalogue has no default set
		}
	}

	/** The shown stats (outStats) with the piece worn in its slot instead; outStats stays as it is. */
	int[] statsWith(Item it) {
		Item[] worn = TerrainMidlet.network.partsA.items;
		Item had = worn[it.type];
		int[] now = new int[5], with = new int[5];
		System.arraycopy(outStats, 0, now, 0, 5);
		// The piece is put in its slot only for the length of one recomputation by CaiTrangFx.o.
		// If that throws, the current stats are returned instead.
		worn[it.type] = it;
		try {
			CaiTrangFx.o(this);
			System.arraycopy(outStats, 0, with, 0, 5);
		} catch (Throwable t) {
			System.arraycopy(now, 0, with, 0, 5);
		}
		// The old piece and the old outStats are both restored, so the worn set and the shown
		// stats stay the same after the call.
		worn[it.type] = had;
		System.arraycopy(now, 0, outStats, 0, 5);
		return with;
	}

	/** The piece is the one worn in its slot. */
	static boolean worn(Item it) {
		Item w = TerrainMidlet.network.partsA.items[it.type];
		// The match is by tier, the piece key that reply 34 sets, and not by object identity. So a
		// separate Item read from the chest can still count as worn.
		return w != null && w.tier == it.tier;
	}

	public Item selectedItem() {
		return selected < items.size() ? (Item) items.elementAt(selected) : null;
	}

	public void handleInput() {
		// Keys 4 and 2 step back, 6 and 8 step forward, and left wins when both are held.
		int step = Game.keys[4] || Game.keys[2] ? -1 : Game.keys[6] || Game.keys[8] ? 1 : 0;
		if (Game.pointerReleased && Game.pointerY >= 60 && Game.pointerY < 84) {
			// Item cells are 20 px wide from x=8, so pointerX 50 gives (50-8)/20 = 2. Java
			// division truncates toward zero, so x 0 to 7 also gives column 0.
			int i = (Game.pointerX - 8) / 20;
			if (i == selected && leftCommand != null) run(leftCommand);
			else if (i >= 0 && i < items.size()) step = i - selected;
			// The release is consumed here so that super.handleInput does not act on the same tap.
			Game.pointerReleased = false;
		}
		if (step != 0 && items.size() > 0) {
			// Adding the size keeps the sum non-negative before the modulo. With 3 items, selected
			// 0 and step -1: (0-1+3)%3 = 2.
			selected = (selected + step + items.size()) % items.size();
			NangCapFx.soSanh(this);
		}
		super.handleInput();
	}

	public void paint(Graphics g) {
		Character me = TerrainMidlet.network;
		g.setColor(0x203850);
		g.fillRect(0, 0, Game.width, Game.height);
		FontDraw.titleFont.drawString(g, DateUtil.assetsText(), Game.centerX, 4, 2);
		// The worn set: one cell per slot, with its level badge.
		for (int s = 0; s < 5; s++) {
			int x = Game.centerX - 50 + s * 20;
			if (me.partsA.items[s] != null) me.partsA.items[s].drawIcon(g, x, 30);
			NangCapFx.slot(g, s, x + 16, 30);
		}
		for (int i = 0; i < items.size(); i++) {
			if (i == selected) {
				g.setColor(0xFFDB49);
				// The highlight is 2 px larger on each side than the 16-px icon drawn at 8 + i*20,
				// 64.
				g.fillRect(6 + i * 20, 62, 20, 20);
			}
			((Item) items.elementAt(i)).drawIcon(g, 8 + i * 20, 64);
		}
		Item it = selectedItem();
		if (it != null) FontDraw.smallFont.drawString(g, it.name, Game.centerX, 88, 2);
		Fighter.draw(g, me.dir, 0, 40, baseY + 60, 0, me.partsA);
		ThanFx.veChiSo(this, g);
		paintCommands(g);
	}

	/** The stat panel when ThanFx does not draw it. */
	public void drawFallback(Graphics g) {
		Character me = TerrainMidlet.network;
		FontDraw.smallFont.drawString(g, "Level: " + me.exp, width / 2 + 24, baseY, 2);
		for (int k = 0; k < 5; k++) {
			int y = baseY + 16 + k * 15;
			FontDraw.smallFont.drawString(g, String.valueOf(outStats[k]), width / 2 + 26, y, 2);
			// Flag 2 uses the bad font, 1 the warning font, and 0 hides the bonus. Only positive
			// values get a "+", because negatives already carry their sign.
			FontDraw f = me.flagsA[k] == 2 ? FontDraw.badFont : me.flagsA[k] == 1 ? FontDraw.warnFont : FontDraw.smallFont;
			if (me.flagsA[k] != 0) f.drawString(g, (me.counterA[k] > 0 ? "+" : "") + me.counterA[k], width / 2 + 60, y, 2);
			f = me.flagsB[k] == 2 ? FontDraw.badFont : me.flagsB[k] == 1 ? FontDraw.warnFont : FontDraw.smallFont;
			if (me.flagsB[k] != 0) f.drawString(g, (me.counterB[k] > 0 ? "+" : "") + me.counterB[k] + "%", width / 2 + 90, y, 2);
		}
	}

	/** Id, class, slot, consumable, key, count, name, text, prices, days, ten stat bytes. */
	static Item readItem(DataInputStream in) throws IOException {
		Item it = new Item();
		short id = in.readShort();
		byte cls = in.readByte(), slot = in.readByte();
		boolean stack = in.readBoolean();
		// Equipment first copies its look from the class catalogue. The fields read after this
		// overwrite the copied ones, so the field order here must stay as it is.
		Item look = stack ? null : NangCapFx.jeA(cls, slot, id);
		if (look != null) it.copyFrom(look);
		it.itemId = id;
		it.iconIndex = id;
		it.category = cls;
		it.type = slot;
		it.hasIcon = it.isSelected = stack;
		it.tier = in.readInt();
		it.stackCount = in.readInt();
		it.name = in.readUTF();
		it.description = in.readUTF();
		it.goldPrice = in.readInt();
		it.gemPrice = in.readInt();
		it.daysRemaining = in.readByte();
		byte[] stats = new byte[10];
		in.readFully(stats);
		it.loadStats(stats);
		it.splitBonusBytes(stats);
		return it;
	}

	static Vector readItems(DataInputStream in, int n) throws IOException {
		Vector v = new Vector();
		// A count of zero or less returns an empty Vector.
		for (; n > 0; n--) v.addElement(readItem(in));
		return v;
	}

	/** The replies of the equipment, chest, shop and recipe screens (ConfigStore 30-37). */
	static void msg(int command, DataInputStream in) throws IOException {
		Character me = TerrainMidlet.network;
		switch (command) {
		case 30: { // the chest; open: show it
			boolean open = in.readBoolean();
			// The chest is rebuilt whether or not it opens. When it is not opening, an open
			// GridPanel is only refreshed.
			CaiTrangFx.ruong(readItems(in, in.readShort()));
			if (open) {
				Game.closeDialog();
				new GridPanel().enter(GameMenu.instance);
			} else if (GridPanel.active != null) GridPanel.active.refresh();
			if (Game.currentScreen == instance) NangCapFx.soSanh(instance);
			break;
		}
		case 31: { // the catalogue of a class: look of each item, and its default set
			byte cls = in.readByte();
			short damage = in.readShort();
			ItemGroupList list = new ItemGroupList();
			list.groups = new Vector();
			// Each catalogue item has six points, each with an x short, a y short and four bytes,
			// followed by a short and a byte that go to the Item constructor, and then its name.
			for (int n = in.readUnsignedByte(); n > 0; n--) {
				short id = in.readShort();
				byte slot = in.readByte();
				short[] sx = new short[6], sy = new short[6];
				byte[][] b = new byte[4][6];
				for (int p = 0; p < 6; p++) {
					sx[p] = in.readShort();
					sy[p] = in.readShort();
					for (int k = 0; k < 4; k++) b[k][p] = in.readByte();
				}
				Item it = new Item(id, slot, sx, sy, b[0], b[1], b[2], b[3], in.readShort(), in.readByte());
				it.category = cls;
				it.name = in.readUTF();
				ItemGroup gr = null;
				// Items are grouped by slot. A group is created the first time a slot appears, so
				// each slot has one group.
				for (int i = 0; i < list.groups.size(); i++)
					if (((ItemGroup) list.groups.elementAt(i)).type == slot) gr = (ItemGroup) list.groups.elementAt(i);
				if (gr == null) {
					list.groups.addElement(gr = new ItemGroup());
					gr.type = slot;
					gr.items = new Vector();
				}
				gr.items.addElement(it);
			}
			ItemSet.lists[cls] = list;
			(ItemSet.defaults[cls] = new ItemSet(new short[][] { { cls, 0, 0 }, { cls, 1, 0 }, { cls, 2, 0 }, { cls, 3, 0 }, { cls, 4, 0 } })).baseDamage = damage;
			break;
		}
		case 32: { // the equipment shop
			Vector v = readItems(in, in.readUnsignedByte());
			if (ShopScreen.instance == null) ShopScreen.instance = new ShopScreen();
			ShopScreen.instance.setItems(v);
			Game.closeDialog();
			GameMenu.instance.openSettings();
			break;
		}
		case 33: { // the special items
			Vector v = readItems(in, in.readUnsignedByte());
			if (ItemListScreen.instance == null) ItemListScreen.instance = new ItemListScreen();
			ItemListScreen.instance.setItems(v);
			Game.closeDialog();
			ItemListScreen.instance.enter(GameMenu.instance);
			break;
		}
		case 34: { // the worn set: (item id, piece key) per slot, base stats, level thresholds
			byte cls = in.readByte();
			int[] keys = new int[5];
			for (int s = 0; s < 5; s++) {
				me.skillLevels[cls][s] = in.readShort();
				keys[s] = in.readInt();
			}
			for (int s = 0; s < 5; s++) me.baseStats[s] = in.readShort();
			// The thresholds are read before findLevel so the level is found against the new
			// table.
			Character.levelThresholds = new int[in.readUnsignedByte()];
			for (int i = 0; i < Character.levelThresholds.length; i++) Character.levelThresholds[i] = in.readInt();
			me.findLevel();
			me.buildPartsA();
			// The piece keys are applied after buildPartsA so they land on the set it has just
			// built.
			for (int s = 0; s < 5; s++) if (me.partsA.items[s] != null) me.partsA.items[s].tier = keys[s];
			break;
		}
		case 35: { // recipes, over the screen that asked
			FormulaTable t = new FormulaTable();
			// The recipe table remembers the screen that asked for it, and any popup is cleared
			// before it shows.
			t.owner = Game.currentScreen;
			FormulaTable.instance = t;
			for (int n = in.readUnsignedByte(); n > 0; n--) {
				FormulaEntry e = new FormulaEntry();
				e.texts = readLines(in);
				e.extraLines = readLines(in);
				// Each entry is 18 px tall for each line of texts.
				e.height = e.texts.length * 18;
				CaiTrangFx.themCT(t, e);
			}
			Game.popup = null;
			t.onShow();
			break;
		}
		case 36: // the item page
			if (io.instance == null) io.instance = new io();
			io.instance.lines = readLines(in);
			Game.closeDialog();
			io.instance.enter(GameMenu.instance);
			break;
		case 37: { // an item's icon
			short id = in.readShort();
			byte[] png = new byte[in.readInt()];
			in.readFully(png);
			Image img = Image.createImage(png, 0, png.length);
			if (ItemListScreen.instance != null) ItemListScreen.instance.setItemImage(id, img);
			// Every inventory item with this id gets the decoded image, not just the first one.
			for (int i = 0; i < inventory.size(); i++)
				if (((Item) inventory.elementAt(i)).itemId == id) ((Item) inventory.elementAt(i)).image = img;
			break;
		}
		}
	}

	static String[] readLines(DataInputStream in) throws IOException {
		// The line count is an unsigned byte, so 0 to 255 lines can be read.
		String[] s = new String[in.readUnsignedByte()];
		for (int i = 0; i < s.length; i++) s[i] = in.readUTF();
		return s;
	}
}
