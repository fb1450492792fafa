package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import selnoVo.Game;

/**
 * The chest: owned items in a scrolling grid, with a quantity box and an item menu. RuongFx lays
 * it out, paints it and takes its taps; TangFx, ChuyenFx and SoLuong add the item commands.
 */
public class GridPanel extends BaseScreen {

	public static GridPanel active;

	/** Scroll target and drawn offset of the grid. */
	public static int scrollX, scrollY;

	/** Items shown, Item. */
	public Vector items;

	public int selectedIndex;

	public boolean closed, sent, showDialog, dragged;

	/** Marked count, items waiting for the server, quantity in the box. */
	public int count, pending, quantity;

	public int visibleCols, cellSize, totalRows;

	public String label;

	/** The chest over the whole inventory; the reply to requestItemList. */
	public GridPanel() {
		items = Assets.inventory;
		title = DateUtil.itemListText();
		cols = Math.min(5, (Game.width - 16) / 40);
		relayout();
		x = (Game.width - width) / 2;
		y = 4;
		height = Game.height - Overlay.barHeight - 8;
		RuongFx.mo(this);
		active = this;
		leftCommand = new MenuItem("Menu", new ItemAction(ItemAction.MENU, this));
		rightCommand = new MenuItem(DateUtil.cancelText(), new ShopCloseAction(null));
		refresh();
	}

	public Item getSelectedItem() {
		return selectedIndex >= 0 && selectedIndex < items.size() ? (Item) items.elementAt(selectedIndex) : null;
	}

	/** Rebuilds the grid after the items changed. */
	public void refresh() {
		int c = visibleCols > 0 ? visibleCols : cols;
		totalRows = (items.size() + c - 1) / c;
		if (selectedIndex >= items.size()) selectedIndex = items.size() - 1;
		if (selectedIndex < 0) selectedIndex = 0;
		refreshSelection();
	}

	public void refreshSelection() {
		Item it = getSelectedItem();
		label = it == null ? "" : it.hasIcon ? it.name + " x" + it.stackCount : it.name;
	}

	public void handleInput() {
		RuongFx.cham(this);
		int c = visibleCols > 0 ? visibleCols : cols;
		int step = Game.keys[4] ? -1 : Game.keys[6] ? 1 : Game.keys[2] ? -c : Game.keys[8] ? c : 0;
		if (step != 0 && items.size() > 0) {
			selectedIndex = Math.max(0, Math.min(items.size() - 1, selectedIndex + step));
			refreshSelection();
		}
		super.handleInput();
	}

	public void paint(Graphics g) {
		if (!RuongFx.ve(this, g)) {
			// The plain layout: the rows from the one that keeps the selection in view.
			super.paint(g);
			int rows = (height - 90) / 40, first = Math.max(0, selectedIndex / cols - rows + 1) * cols;
			for (int i = first; i < items.size() && i < first + rows * cols; i++) {
				int cx = x + 20 + i % cols * 40, cy = y + 36 + (i - first) / cols * 40;
				if (i == selectedIndex) {
					g.setColor(0xFFDB49);
					g.fillRect(cx - 12, cy - 12, 40, 40);
				}
				((Item) items.elementAt(i)).drawIcon(g, cx, cy);
			}
			FontDraw.mainFont.drawString(g, label, Game.centerX, y + height - 50, 2);
			paintExtras(g);
		}
		paintCommands(g);
	}

	/** The selected item's text under the money line. */
	public void paintExtras(Graphics g) {
		Item it = getSelectedItem();
		if (it != null) FontDraw.smallFont.drawString(g, ChiTiet.line3s(it.hasIcon ? it.description : it.getStatText()), Game.centerX, y + height - 16, 2);
	}
}
