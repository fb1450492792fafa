/*
 * Shows a shop-style grid of items with a scrolling window, a detail panel for the selected item
 * and a quantity picker, and turns key and pointer input into selection, scrolling and buy
 * commands. setItems copies the list in and sizes the grid; each selection change then goes
 * through refreshSelection, which rebuilds the price text and the soft-key commands through
 * buildMenu. paint sets scrollTarget so the selected row stays visible, and updateScroll eases
 * scrollPos toward it and clamps it. Layout and scroll values are static, so every instance shares
 * them.
 */
package unnamed;

import selnoVo.TerrainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemListScreen extends BaseScreen {

	public static ItemListScreen instance;

	public Vector itemList = new Vector();

	public int selectedIndex;

	private static Vector sharedItems = new Vector();

	private int itemCount = GameScreen.iconSheet.getHeight() / 16;

	private int screenWidth = selnoVo.Game.width;

	public static int columnCount = 8;

	private static int rowCount;

	public ScrollState nameScroller = new ScrollState(0, 1);

	Item selectedItem;

	public String descriptionText;

	public String nameText;

	public String infoText;

	public static int cellSize;

	private static int cellOffsetX;

	private static int cellOffsetY;

	MenuItem actionMenu;

	public static int scrollTarget;

	public static int scrollPos;

	private static int scrollVelocity;

	private static int scrollDelta;

	public static int maxScroll;

	int quantity = 1;

	boolean choosingQuantity;

	private String descriptionLines;

	private static int savedScroll = 0;

	public static boolean scrollSaved = false;

	/**
	 * The grid is 160 px wide in both modes: 4 columns of 40 px in high quality, or 8 columns of
	 * 20 px otherwise. These static fields are written here, so building a new screen changes the
	 * layout for all instances.
	 */
	public ItemListScreen() {
		descriptionText = "";
		nameText = "";
		infoText = "";
		x = selnoVo.Game.width / 2 - 85;
		y = (selnoVo.Game.height - Overlay.barHeight) / 2 - 85;
		height = 180;
		style = 4;
		title = DateUtil.itemsTitle();
		relayout();
		if (selnoVo.Game.highQuality) {
			columnCount = 4;
			cellOffsetX = 9;
			cellOffsetY = 5;
			cellSize = 40;
			ShopFx.moKv(this);
		} else {
			columnCount = 8;
			cellOffsetX = 0;
			cellOffsetY = 0;
			cellSize = 20;
			ShopFx.moKv(this);
		}
	}

	/**
	 * Chooses the left soft key from the prices, where -1 means the item has no price in that
	 * currency. If both prices are set, it offers a submenu. If only the gem price is set, it
	 * offers a gem buy. Any other case falls back to a gold buy. With no selected item, only the
	 * left key is assigned, and the center and right keys keep their old values.
	 */
	private void buildMenu() {
		final MenuItem buyGold = new MenuItem(DateUtil.buyGoldLabel(), new BuyGoldAction(this));
		final MenuItem buyGem = new MenuItem(DateUtil.buyGemLabel(), new BuyGemAction(this));
		MenuItem buyMenu = new MenuItem("Menu", new BuyMenuAction(this, buyGold, buyGem));
		if (selectedItem == null) {
			leftCommand = buyGold;
			return;
		}
		if (selectedItem.gemPrice != -1
				&& selectedItem.goldPrice != -1) {
			leftCommand = buyMenu;
		} else if (selectedItem.goldPrice == -1
				&& selectedItem.gemPrice != -1) {
			leftCommand = buyGem;
		} else {
			leftCommand = buyGold;
		}
		centerCommand = new MenuItem(DateUtil.centerCommandText(), new CenterCommandAction(this));
		actionMenu = new MenuItem(DateUtil.itemMenuText(), new ItemMenuAction(this, buyMenu, buyGem,
				buyGold));
		// The item menu appears on the right key only for items flagged isSelected. Any other item
		// clears that key.
		if (getSelectedItem().isSelected) {
			rightCommand = actionMenu;
		} else {
			rightCommand = null;
		}
	}

	public final Item getSelectedItem() {
		return (Item) itemList.elementAt(selectedIndex);
	}

	/**
	 * The new list must hold at least one item, because element 0 is read at once as the
	 * selection. The list resets the selection to the first cell.
	 */
	public final void setItems(final Vector items) {
		selectedIndex = 0;
		sharedItems.removeAllElements();
		sharedItems = items;
		itemList.removeAllElements();
		for (int n = 0; n < sharedItems.size(); ++n) {
			final Item item = (Item) sharedItems.elementAt(n);
			itemList.addElement(item);
		}
		itemCount = itemList.size();
		// Row count is rounded up. For example, 10 items in 8 columns gives 10 / 8 = 1, and the
		// remainder of 2 adds a row, for 2 rows. maxScroll is then 2 * 20 - 70 = -30, and
		// updateScroll clamps that to 0, so no scrolling happens.
		rowCount = itemList.size() / columnCount;
		if (itemCount % columnCount != 0) {
			++rowCount;
		}
		maxScroll = rowCount * cellSize - 70;
		selectedItem = (Item) itemList.elementAt(selectedIndex);
		descriptionText = ChiTiet.line3s(selectedItem.description);
		nameText = selectedItem.name;
		// Gives a first gold-only price line. refreshSelection replaces it with the full gold and
		// gem form.
		infoText = new StringBuffer(String.valueOf(DateUtil.priceLabel())).append(":")
				.append(" ").append(selectedItem.goldPrice)
				.append(DateUtil.xuUnit()).append("(").append(
						selectedItem.daysRemaining).append(DateUtil.dayUnit()).append(
						")").toString();
	}

	/**
	 * Sets the image on every item whose id matches, so duplicate ids all get it.
	 */
	public final void setItemImage(final int n, final Image image) {
		for (int i = 0; i < itemList.size(); ++i) {
			final Item item;
			if ((item = (Item) itemList.elementAt(i)).itemId == n) {
				item.image = image;
			}
		}
	}

	public final void paint(final Graphics g) {
		// When ShopFx.veKv returns true, it has drawn the screen and the default drawing is
		// skipped.
		if (ShopFx.veKv(this, g)) {
			return;
		}
		super.paint(g);
		final int width = screenWidth;
		g.setColor(3832504);
		g.fillRoundRect(selnoVo.Game.width / 2 - 85, y + 23, 170, 78, 6,
				6);
		final int selected = selectedIndex;
		final int gridTop = y + 29;
		final int gridLeft = width / 2 - 78;
		int column = 0;
		int row = 0;
		// Clips to the grid window and shifts by scrollPos, so rows scrolled past are cut off.
		g.setClip(gridLeft - 2, gridTop - 2, 170, 72);
		g.translate(0, -scrollPos);
		g.setColor(16767817);
		for (int i = 0; i < itemList.size(); ++i) {
			final Item item = (Item) itemList.elementAt(i);
			final int cellX = gridLeft + (column * cellSize + cellOffsetX);
			final int cellY = gridTop + (row * cellSize + cellOffsetY);
			if (i == selected) {
				g.fillRect(cellX - (selnoVo.Game.highQuality ? 12 : 2),
						cellY - (selnoVo.Game.highQuality ? 12 : 2),
						selnoVo.Game.highQuality ? 40 : 20, selnoVo.Game.highQuality ? 40 : 20);
				if (!CostumeFx.navQ()) {
					// Keeps the selected row about 20 px below the grid top. For example, row 3 in
					// low quality has cellY = gridTop + 60, so the target becomes 40. This is
					// skipped while CostumeFx.navQ() returns true.
					scrollTarget = cellY - (gridTop + 20);
				}
			}
			// Items picked in the quantity chooser get a 16x16 backdrop. The colour is then set
			// back so the next selection rectangle uses the highlight colour.
			if (item.isHighlighted) {
				g.setColor(5612786);
				g.fillRect(cellX, cellY, 16, 16);
				g.setColor(16767817);
			}
			item.drawIcon(g, cellX, cellY);
			++column;
			if (column == columnCount) {
				column = 0;
				++row;
			}
		}
		// Undoes whatever translation is in effect, not just the scroll shift, so the info panel
		// is drawn in screen space.
		g.translate(0, -g.getTranslateY());
		g.setClip(0, 0, 1000, 1000);
		final int infoTop = y + 103;
		final int infoLeft = width / 2 - 85;
		final Character player = TerrainMidlet.network;
		final String moneyText = TienFx.aLuong(TienFx.aXu(new StringBuffer(
				String.valueOf(DateUtil.balanceLabel())).append(": "), player.posX).append(
				DateUtil.xuUnit()).append("-"), player.posY).append(DateUtil.luongUnit())
				.toString();
		final int textWidth;
		// A description wider than 155 px is scrolled by nameScroller over a range of textWidth -
		// 150. The offset is added to the text's x position below.
		if ((textWidth = FontDraw.mainFont.stringWidth(descriptionText)) > 155) {
			Scroller.advance(this.nameScroller, textWidth - 150);
		}
		final int textOffset = this.nameScroller.offset;
		FontDraw.mainFont.drawString(g, moneyText, width / 2, infoTop - 1, 3);
		g.setColor(2378093);
		g.fillRoundRect(infoLeft, infoTop + 14, 170, 16, 6, 6);
		g.fillRoundRect(infoLeft, infoTop + 34, 170, 16, 6, 6);
		g.fillRoundRect(infoLeft, infoTop + 54, 170, 16, 6, 6);
		FontDraw.nameFont.drawString(g, nameText, infoLeft + 6, infoTop + 15, 0);
		FontDraw.smallFont.drawString(g, infoText, infoLeft + 6, infoTop + 35, 0);
		// Clips the description to the panel so scrolled text does not spill past its left edge.
		g.setClip(infoLeft, infoTop, 170, height);
		FontDraw.smallFont.drawString(g, descriptionText, infoLeft + 6 + textOffset, infoTop + 55, 0);
		paintCommands(g);
		if (choosingQuantity) {
			final int centerY = selnoVo.Game.height / 2;
			final int centerX = selnoVo.Game.width / 2;
			Overlay.drawBox(centerX - 75, centerY - 30, 150, 60, g);
			FontDraw.mainFont.drawString(g, DateUtil.quantityTitle(), selnoVo.Game.centerX, centerY - 15, 2);
			FontDraw.mainFont.drawString(g, new StringBuffer(String.valueOf(quantity)).append(" ")
					.append(DateUtil.quantityUnit()).toString(), centerX,
					(centerY + 18) - 15, 2);
			// The two arrows move with Game.tick % 3 to hint that left and right change the
			// quantity.
			g.drawRegion(Fonts.images[3], 0, 0, 13, 11, 4, (centerX - 40)
					+ (selnoVo.Game.tick % 3), (centerY + 20) - 15, 0);
			g.drawRegion(Fonts.images[3], 0, 0, 13, 11, 7, (centerX + 30)
					- (selnoVo.Game.tick % 3), (centerY + 20) - 15, 0);
		}
	}

	public final void updateScroll() {
		scrollTarget = CostumeFx.fling(scrollTarget, scrollPos);
		super.updateScroll();
		// ease the scroll position toward the target
		if (scrollPos != scrollTarget) {
			// The shift binds after the subtraction, so the step is (target - pos) * 4 in
			// sixteenths of a pixel. Masking the velocity keeps the low 4 bits as a sub-pixel
			// carry. For example, with target 10 and pos 0, the velocity becomes 40, pos moves by
			// 40 >> 4 = 2, and 40 & 15 = 8 is carried into the next frame.
			scrollDelta = scrollTarget - scrollPos << 2;
			scrollVelocity += scrollDelta;
			scrollPos += scrollVelocity >> 4;
			scrollVelocity &= 0xF;
		}
		if (scrollPos > maxScroll) {
			scrollPos = maxScroll;
		}
		if (scrollPos < 0) {
			scrollPos = 0;
		}
	}

	/**
	 * Any change of selection clears every item's picked quantity and highlight, so picks never
	 * carry over from the previous item.
	 */
	public void refreshSelection() {
		quantity = 1;
		for (int i = 0; i < itemList.size(); ++i) {
			final Item item;
			(item = (Item) itemList.elementAt(i)).upgradeLevel = 0;
			item.isHighlighted = false;
		}
		selectedItem = (Item) itemList.elementAt(selectedIndex);
		descriptionText = ChiTiet.line3s(selectedItem.description);
		nameText = selectedItem.name;
		// A "-" separator goes before the gem price only when a gold price precedes it. For
		// example, gold 100 and gem 5 give "100<xu>-5<luong>", while gold -1 and gem 5 give just
		// "5<luong>".
		String gemText = new StringBuffer(String.valueOf((selectedItem.goldPrice == -1) ? ""
				: "-")).append(selectedItem.gemPrice)
				.append(DateUtil.luongUnit()).toString();
		if (selectedItem.gemPrice == -1) {
			gemText = "";
		}
		String goldText = new StringBuffer(String.valueOf(
				selectedItem.goldPrice)).append(DateUtil.xuUnit()).toString();
		if (selectedItem.goldPrice == -1) {
			goldText = "";
		}
		// A remaining-days suffix is added only for positive day counts.
		descriptionLines = (selectedItem.daysRemaining <= 0) ? "" : new StringBuffer(
				"(").append(selectedItem.daysRemaining).append(
				DateUtil.dayUnit()).append(")")
				.toString();
		infoText = new StringBuffer(String.valueOf(DateUtil.priceLabel())).append(":")
				.append(" ").append(goldText).append(gemText).append(
						descriptionLines).toString();
		// The menu is rebuilt after selectedItem is updated, so the commands match the new item's
		// prices.
		buildMenu();
		nameScroller.offset = 0;
		ChiTiet.keysKv(this);
	}

	public final void handleInput() {
		ShopFx.chamKv(this);
		super.handleInput();
		// While the quantity picker is open, left and right change the amount rather than the
		// selection. A pointer release in the left or right half of a 200 px box around the centre
		// works like those keys. Key flags are cleared so one press counts once.
		if (choosingQuantity) {
			final Item item = getSelectedItem();
			if (selnoVo.Game.keys[4]
					|| (selnoVo.Game.pointerReleased && selnoVo.Game.pointerIn(
							selnoVo.Game.width / 2 - 100,
							selnoVo.Game.height / 2 - 100, 100, 200))) {
				selnoVo.Game.keys[4] = false;
				--quantity;
				// The quantity stops at 0 and removes the item's highlight, which marks it as not
				// picked.
				if (quantity <= 0) {
					item.isHighlighted = false;
					quantity = 0;
				}
				item.upgradeLevel = quantity;
			}
			if (selnoVo.Game.keys[6]
					|| (selnoVo.Game.pointerReleased && selnoVo.Game.pointerIn(selnoVo.Game.width / 2,
							selnoVo.Game.height / 2 - 100, 100, 200))) {
				selnoVo.Game.keys[6] = false;
				// For items with stackCount of 5 or less, a quantity already above 100 is set to
				// 100. Every other press adds one.
				if (item.stackCount <= 5 && quantity > 100) {
					quantity = 100;
				} else {
					++quantity;
				}
				item.upgradeLevel = quantity;
				item.isHighlighted = true;
			}
		} else {
			// Left and right wrap around the ends of the list. Up and down move one row and stop
			// at the first or last item.
			if (selnoVo.Game.keys[4]) {
				selnoVo.Game.keys[4] = false;
				--selectedIndex;
				if (selectedIndex < 0) {
					selectedIndex = itemCount - 1;
				}
				refreshSelection();
			}
			if (selnoVo.Game.keys[6]) {
				selnoVo.Game.keys[6] = false;
				++selectedIndex;
				if (selectedIndex > itemCount - 1) {
					selectedIndex = 0;
				}
				refreshSelection();
			}
			if (selnoVo.Game.keys[8]) {
				selnoVo.Game.keys[8] = false;
				selectedIndex += columnCount;
				if (selectedIndex > itemCount - 1) {
					selectedIndex = itemCount - 1;
				}
				refreshSelection();
			}
			if (selnoVo.Game.keys[2]) {
				selnoVo.Game.keys[2] = false;
				selectedIndex -= columnCount;
				if (selectedIndex < 0) {
					selectedIndex = 0;
				}
				refreshSelection();
			}
			if (selnoVo.Game.dragging) {
				final int rows = rowCount;
				// The scroll position at the start of a drag is saved once, and the target follows
				// the finger from there. Dragging upward scrolls further down the list. The limit
				// here uses 40 px per row.
				if (!scrollSaved) {
					savedScroll = scrollPos;
					scrollSaved = true;
				}
				scrollTarget = savedScroll
						+ (selnoVo.Game.pointerStartY - selnoVo.Game.pointerY);
				if (scrollTarget < 0) {
					scrollTarget = 0;
				}
				if (scrollTarget > rows * 40 - 40) {
					scrollTarget = rows * 40 - 40;
				}
			}
			if (selnoVo.Game.pointerReleased) {
				final int areaTop = y;
				final int areaLeft = x;
				scrollSaved = false;
				// map a short tap inside the grid to the index of the tapped cell
				final int tapped = (Math.abs(selnoVo.Game.pointerStartY - selnoVo.Game.pointerY) < 10 && selnoVo.Game
						.pointerIn(areaLeft, areaTop + 20, 160, 80)) ? ((scrollPos
						+ selnoVo.Game.pointerY - areaTop - 20)
						/ cellSize * columnCount + (selnoVo.Game.pointerX
						- areaLeft - 8)
						/ cellSize) : -1;
				if (tapped == -1) {
					return;
				}
				// Tapping the cell that is already selected runs the left command, such as a buy,
				// before the selection is reassigned.
				if (tapped == selectedIndex && leftCommand != null) {
					leftCommand.action.run();
				}
				selectedIndex = tapped;
				if (selectedIndex < 0) {
					selectedIndex = 0;
				}
				if (selectedIndex > sharedItems.size() - 1) {
					selectedIndex = sharedItems.size() - 1;
				}
				refreshSelection();
			}
		}
	}

	/**
	 * Scrolls back to the top and rebuilds the commands and detail text each time the screen is
	 * entered.
	 */
	public final void enter(final Overlay previous) {
		super.enter(previous);
		scrollTarget = 0;
		buildMenu();
		refreshSelection();
	}
}
