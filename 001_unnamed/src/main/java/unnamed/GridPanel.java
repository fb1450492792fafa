package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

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

	public Item getSelectedItem() {
		return null; // TODO(menus)
	}

	/** Rebuilds the grid after the items changed. */
	public void refresh() {
		// TODO(menus)
	}

	public void refreshSelection() {
		// TODO(menus)
	}

	public void paintExtras(Graphics g) {
		// TODO(menus)
	}
}
