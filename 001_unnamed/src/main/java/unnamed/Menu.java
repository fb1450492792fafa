package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import selnoVo.Game;

/**
 * The pop-up menu (Game.menu): a list of MenuItems. Up/down move, fire or the left soft key
 * run the selected line, a second tap on a line runs it, the right soft key or a tap outside closes.
 */
public class Menu {
	/** Set when the main menu is shown. */
	public static boolean shown;
	/** The menu is open. */
	public boolean names;
	Vector items;
	int selected;
	/** Top of the first line, line height, box height. */
	int top, rowH, boxH;
	final MenuItem ok = new MenuItem("OK", null), cancel = new MenuItem(DateUtil.cancelText(), null);

	/** Opens the menu on items; mode is the caller's style and is not used. */
	public void show(Vector items, int mode) {
		this.items = items;
		selected = 0;
		names = items != null && items.size() > 0;
		rowH = FontDraw.mainFont.lineHeight() + 6;
		boxH = (names ? items.size() : 0) * rowH + 8;
		top = Game.height - Overlay.barHeight - boxH;
	}

	MenuItem item(int i) {
		return (MenuItem) items.elementAt(i);
	}

	public void update() {
		int n = items.size();
		if (Game.keys[2])
			selected = (selected + n - 1) % n;
		if (Game.keys[8])
			selected = (selected + 1) % n;
		int run = -1;
		if (Game.keys[13] || Overlay.isOpen((byte) 1))
			names = false;
		else if (Game.keys[12] || Game.keys[5] || Overlay.isOpen((byte) 0))
			run = selected;
		else if (Game.pointerReleased && Game.pointerY < Game.height - Overlay.barHeight) {
			int row = (Game.pointerY - top) / rowH;
			if (Game.pointerY < top || row >= n)
				names = false;
			else if (row == selected)
				run = row;
			else
				selected = row;
		}
		Overlay.reset();
		Game.pointerReleased = false;
		if (run >= 0) {
			names = false;
			Overlay.run(item(run));
		}
	}

	public void paint(Graphics g) {
		FontDraw f = FontDraw.mainFont;
		int n = items.size();
		int w = 0;
		for (int i = 0; i < n; i++)
			w = Math.max(w, f.stringWidth(item(i).label));
		Overlay.drawBox(4, top - 4, w + 24, boxH, g);
		for (int i = 0; i < n; i++) {
			if (i == selected) {
				g.setColor(0x3A6A9A);
				g.fillRect(7, top + i * rowH, w + 18, rowH);
			}
			f.drawString(g, item(i).label, 14, top + i * rowH + 3, 0);
		}
		Overlay.paintBar(g, ok, null, cancel);
	}
}
