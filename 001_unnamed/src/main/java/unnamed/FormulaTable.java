/*
 * Shows one recipe at a time over the screen it was opened from. Left and right keys cycle the
 * entry and reset its scroll; up and down scroll within the limit CaiTrangFx.soDongCT gives.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import selnoVo.Game;

/** The recipe list, opened over the chest or from an item's details. */
public class FormulaTable extends Overlay {

	public static FormulaTable instance;

	/** The screen it was opened from. */
	public Overlay owner;

	/** FormulaEntry. */
	public Vector entries = new Vector();

	public int selected;

	/** Scroll of the selected entry, in 30-px steps. */
	int scroll;

	public void onShow() {
		// The command is built here from owner, so owner must be set before onShow.
		rightCommand = new MenuItem(DateUtil.cancelText(), new ItemAction(ItemAction.BACK, owner));
		super.onShow();
	}

	public void addEntry(FormulaEntry entry) {
		entries.addElement(entry);
	}

	public void handleInput() {
		int n = entries.size();
		if ((Game.keys[4] || Game.keys[6]) && n > 0) {
			// Adding n - 1 steps back one without a negative remainder: selected 0 of 3 becomes 2.
			selected = (selected + (Game.keys[4] ? n - 1 : 1)) % n;
			scroll = 0;
		}
		int max = CaiTrangFx.soDongCT(this);
		if (Game.keys[8] && scroll < max) scroll++;
		if (Game.keys[2] && scroll > 0) scroll--;
		super.handleInput();
	}

	public void paint(Graphics g) {
		if (owner != null) owner.paint(g);
		drawBox(4, 4, Game.width - 8, Game.height - barHeight - 8, g);
		// Guards an empty list, where selected 0 is not below size 0.
		if (selected < entries.size()) {
			FormulaEntry e = (FormulaEntry) entries.elementAt(selected);
			FontDraw.titleFont.drawString(g, DateUtil.recipePrefix() + " " + (selected + 1) + "/" + entries.size(), Game.centerX, 10, 2);
			FontDraw.smallFont.drawString(g, "Level: " + e.value, Game.centerX, 30, 2);
			// Text starts at y 84 and each scroll step lifts it 30 px; the warning lines continue
			// below it.
			int y = 84 - scroll * 30;
			for (int i = 0; i < e.texts.length; i++, y += 18) FontDraw.smallFont.drawString(g, e.texts[i], 10, y, 0);
			for (int i = 0; e.extraLines != null && i < e.extraLines.length; i++, y += 18) FontDraw.warnFont.drawString(g, e.extraLines[i], 10, y, 0);
		}
		paintCommands(g);
	}
}
