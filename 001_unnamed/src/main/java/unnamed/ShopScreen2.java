package unnamed;

import selnoVo.Game;
import selnoVo.TerrainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shop screen. The item list and the grid are static and are replaced together by setItems.
 */
public final class ShopScreen2 extends BaseScreen {

	public static ShopScreen2 instance;

	public static ItemGrid grid;
	public static Vector items = new Vector();
	boolean confirming;
	static int quantity;
	private static int totalCost;
	private MenuItem firstTabItem;
	private String priceText;

	public final void enter(Overlay host) {
		super.enter(host);
		// `>>` binds looser than `-`, so this is (screenWidth - gridWidth) / 2.
		x = Game.width - grid.gridWidth >> 1; // X position: center the grid horizontally
		y = (Game.height - Overlay.barHeight) / 2 - 80; // Y position: center vertically, shifted 80px above true center
		if (!Game.highQuality) {
			width = 157;
			panelRows = 3;
		} else {
			panelRows = 4;
			width = 177;
		}
		title = DateUtil.shopTitle();
		ShopFx.khungFr(this);
	}

	public ShopScreen2() {
		// leftCommand = "Buy" command
		leftCommand = new MenuItem(DateUtil.buyLabel(), new BuyAction(this));
		firstTabItem = new MenuItem(DateUtil.dK(), new FirstTabAction(this));
		rightCommand = firstTabItem;
		// Created but not stored
		new MenuItem(DateUtil.cancelText(), new SecondTabAction(this));
	}

	/**
	 * Builds both grids from the same type list. In low quality the shop uses 6 columns and
	 * Fonts.bagGrid uses 5, so the same index lands in different cells.
	 */
	public static void setItems(Vector v) {
		items = v;
		// Build the ItemGrid for this screen
		int sz = v.size();
		int[] types = new int[sz]; // Extract each item's type ID for rendering
		for (int i = 0; i < sz; i++) {
			types[i] = itemAt(i).type;
		}
		if (!Game.highQuality) {
			// Visible height is 3 rows of 20px, so gridHeight is 60.
			grid = new ItemGrid(types, 6, 3); // 6 cols, 3 rows
		} else {
			grid = new ItemGrid(types, 4, 2); // 4 cols, 2 rows
		}

		// Build the second ItemGrid, held by Fonts
		int[] sbType = new int[sz];
		for (int i = 0; i < sz; i++) {
			sbType[i] = itemAt(i).type;
		}
		if (!Game.highQuality) {
			Fonts.bagGrid = new ItemGrid(sbType, 5, 3); // 5 cols, 3 rows
			ShopFx.moFr();
		} else {
			Fonts.bagGrid = new ItemGrid(sbType, 4, 2); // 4 cols, 2 rows
			ShopFx.moFr();
		}
	}

	public static TileInfo itemAt(int i) {
		return (TileInfo) items.elementAt(i);
	}

	public static TileInfo selectedItem() {
		return (TileInfo) items.elementAt(ShopFx.chonFr(grid));
	}

	/**
	 * Result holds each item's level, except entries 0 and 1, which are always -1. Needs at least
	 * 2 items, or the array index throws.
	 */
	public static int[] getItemStates() {
		int[] states = new int[items.size()];
		for (int i = 0; i < items.size(); i++) {
			states[i] = itemAt(i).level;
			states[0] = -1;
			states[1] = -1;
		}
		return states;
	}

	public static void resetCounts() {
		int sz = items.size();
		for (int i = 0; i < sz; i++) {
			itemAt(i).state2 = 0;
		}
		totalCost = 0;
	}

	public final void update() {
		// If not in quantity-confirm mode, delegate to the grid
		if (!confirming) {
			grid.update();
		} else {
			if (Game.keys[4]) {

				// Quantity moves in steps of `category` and never goes below one step. The upper
				// bound is 99 minus the owned level: with level 90 the cap is 9.
				quantity -= selectedItem().category;
				if (quantity < selectedItem().category) {
					quantity = selectedItem().category;
				}
				updateTotal(ShopFx.chonFr(grid), quantity);
			}
			if (Game.keys[6]) {
				quantity += selectedItem().category;
				if (quantity > 99 - selectedItem().level) {
					quantity = 99 - selectedItem().level;
				}
				updateTotal(ShopFx.chonFr(grid), quantity);
			}

			// Touch input for quantity spinner buttons
			if (Game.pointerReleased) {
				// Same dialog position as computed in paint()
				int sC = Game.width - 140 >> 1;
				// Same expressions as the dialog in paint(), so the hit boxes stay over the drawn
				// arrows.
				int rY = Game.height - 80 >> 1;
				// Touch the "MINUS" spinner button at its draw position (sC+45, rY+27), 40×40
				if (Game.pointerIn(sC + 45, rY + 27, 40, 40)) {

					quantity -= selectedItem().category;
					if (quantity < selectedItem().category) {
						quantity = selectedItem().category;
					}
					updateTotal(ShopFx.chonFr(grid), quantity);
				}
				// Touch the "PLUS" spinner button at its draw position (sC+115, rY+27)
				if (Game.pointerIn(sC + 115, rY + 27, 40, 40)) {

					quantity += selectedItem().category;
					if (quantity > 99 - selectedItem().level) {
						quantity = 99 - selectedItem().level;
					}
					updateTotal(ShopFx.chonFr(grid), quantity);
				}
			}
		}
		super.update();

		Overlay.reset();
	}

	public final void animate() {
		super.animate();
		grid.animateScroll();
	}

	public final void buy(byte convert, byte type, byte crystals) {
		updateTotal(type, crystals);
		// A price of -1 gives a negative product, so a currency the item isn't sold in never fails
		// this check while the balance is non-negative.
		if ((itemAt(type).posX * crystals) > TerrainMidlet.network.posX
				|| (itemAt(type).posY * crystals) > TerrainMidlet.network.posY) {
			// Can't afford: show the error message
			Game.showMessage(DateUtil.notEnoughText());
		} else {
			// else proceed with the purchase
			selectedItem().state2 += crystals;

			// The request is sent only for a positive total. resetCounts then clears every pending
			// state2.
			if (totalCost > 0 && panelRows > 0) {
				Messenger.getInstance().buyItem(convert, type, crystals);
				resetCounts();
				Game.closeDialog();
			}

			if (this.confirming) {
				// Exit spinner mode after purchase attempt
				this.confirming = false;
			}
		}
	}

	/**
	 * Total of the quantity at `index` plus the pending state2 of every other item. A price of 100
	 * xu times 3 gives 300. With no xu price (-1) and a 5 luong price, 3 gives 15.
	 */
	private static void updateTotal(int index, int quantity2) {
		totalCost = 0;
		int sz = items.size();
		for (int i = 0; i < sz; i++) {
			if (i == index) {
				int price = quantity2 * itemAt(i).posX;
				// Items without a xu price are charged in luong
				if (itemAt(i).posX == -1) {
					price = quantity2 * itemAt(i).posY;
				}
				totalCost += price;
			} else if (itemAt(i).state2 > 0) {
				int price = itemAt(i).state2 * itemAt(i).posX;
				if (itemAt(i).posX == -1) {
					price = itemAt(i).state2 * itemAt(i).posY;
				}
				totalCost += price;
			}
		}
	}

	/**
	 * state1 counts how many entries reference each item: [2, 2, -1] gives item 2 a count of 2.
	 * Negative entries are skipped.
	 */
	public static void countOwned(int[] ownedState) {
		for (int i = 0; i < items.size(); i++) {
			itemAt(i).state1 = 0;
		}
		for (int i = 0; i < ownedState.length; i++) {
			if (ownedState[i] >= 0) {
				itemAt(ownedState[i]).state1++;
			}
		}
	}

	/**
	 * Needs at least 16 items and at least 4 slots. Any other slot that points at an item with
	 * level <= 0 becomes -2.
	 */
	public static int[] markUnavailable(int[] slots) {
		// The last 4 slots follow items 12–15: -2 if the item's level > 0, else -1
		if (itemAt(12).level > 0) {
			slots[slots.length - 4] = -2;
		} else {
			slots[slots.length - 4] = -1;
		}
		if (itemAt(13).level > 0) {
			slots[slots.length - 3] = -2;
		} else {
			slots[slots.length - 3] = -1;
		}
		if (itemAt(14).level > 0) {
			slots[slots.length - 2] = -2;
		} else {
			slots[slots.length - 2] = -1;
		}
		if (itemAt(15).level > 0) {
			slots[slots.length - 1] = -2;
		} else {
			slots[slots.length - 1] = -1;
		}

		// Loop through all slots to apply lock rules
		for (int j = 0; j < slots.length; j++) {
			// Rule 1: Any slot holding an item index becomes -2 if that item's level <= 0
			if (slots[j] >= 0 && itemAt(slots[j]).level <= 0) {
				slots[j] = -2;
			}

			// Rule 2: Handle specific last 4 slots by overwriting the previous logic
			if (j == slots.length - 1 && itemAt(15).level <= 0) {
				slots[j] = -1;
			} else if (j == slots.length - 2 && itemAt(14).level <= 0) {
				slots[j] = -1;
			} else if (j == slots.length - 3 && itemAt(13).level <= 0) {
				slots[j] = -1;
			} else if (j == slots.length - 4 && itemAt(12).level <= 0) {
				slots[j] = -1;
			}
		}
		return slots;
	}

	/**
	 * Note the order: y is stored as xu and x as luong.
	 */
	public static void loadState(byte count, byte[] itemCode, byte[] lv, int y, int x) {
		for (int i = 0; i < count; i++) {
			itemAt(itemCode[i]).level = lv[i];
		}
		TerrainMidlet.network.posX = y;
		TerrainMidlet.network.posY = x;
	}

	public final void paint(Graphics g) {

		// When veFr reports it has drawn the screen, nothing else is drawn.
		if (ShopFx.veFr(this, g)) {
			return;
		}
		super.paint(g);
		// Draw the item grid below the standard header
		int lp = y; // Panel Y position
		int topSX = x;
		grid.paint(topSX, lp + 25, g, ShopFx.demFr());

		// Price line of the selected item
		StringBuffer buffer = null;

		if (selectedItem().isBlocking) {
			buffer = new StringBuffer(String.valueOf(DateUtil.blockedLabel())).append(": ");
			buffer.append(DateUtil.blockedText());
		} else {
			buffer = new StringBuffer(String.valueOf(""));
			// The "-" separator appears only when both an xu and a luong price exist.
			buffer.append(selectedItem().posX == -1 ? "" : selectedItem().posX + DateUtil.xuUnit());
			buffer.append(selectedItem().posY == -1 ? ""
					: (selectedItem().posX == -1 ? "" : "-") + selectedItem().posY + " " + DateUtil.luongUnit());
		}
		this.priceText = buffer.toString();
		g.setColor(0x264b70);
		int m = Game.highQuality ? 20 : 0;

		// High quality moves every text row below the grid 20px lower.
		int bS = y + 88 + m; // Money text row
		Character player = TerrainMidlet.network;

		String string = TienFx.aLuong(
				new StringBuffer(TienFx.sXu(player.posX)).append(DateUtil.xuUnit()).append("-"), player.posY)
				.append(DateUtil.luongUnit()).toString();
		FontDraw.mainFont.drawString(g, string, Game.width / 2, bS + 2, 3);

		if (!Game.highQuality) {
			g.fillRoundRect(x - 2, y + 105 + m, 124, 46, 6, 7);
		} else {
			g.fillRoundRect(x - 2, y + 105 + m, 120 + 44, 46, 6, 7);
		}
		FontDraw.smallFont.drawString(g, selectedItem().name, x + 5, y + 107 + m, 0);
		FontDraw.smallFont.drawString(g, this.priceText, x + 4, y + 121 + m, 0);

		FontDraw.smallFont.drawString(g,
				selectedItem().level <= 0 ? ""
						: new StringBuffer(String.valueOf(DateUtil.ownedLabel())).append(": ").append(selectedItem().level)
								.append(" ").append(DateUtil.quantityUnit()).toString(),
				x + 4, y + 135 + m, 0);

		// If in spinner mode, draw the quantity dialog box
		if (this.confirming
				&& (selectedItem().type != 36
						&& selectedItem().type != 37)) {
			// Types 36 and 37 use the confirm dialog instead, so no spinner is drawn for them.
			// Positions here must match the touch boxes in update().
			int rY = Game.height - 80 >> 1; // Spinner box Y
			int sC = Game.width - 140 >> 1;
			int pS = ShopFx.chonFr(grid);
			Overlay.drawBox(sC - 5, rY, 150, 75, g);
			FontDraw.mainFont.drawString(g, DateUtil.quantityTitle(), Game.centerX, rY + 7, 2);
			itemAt(pS).drawAt(g, sC + 20, rY + 25);

			// Quantity label at (sC+70, rY+25)
			FontDraw.mainFont.drawString(g, new StringBuffer(String.valueOf(quantity)).append(" ").append(DateUtil.quantityUnit())
					.toString(), sC + 70, rY + 25, 0);
			// Total cost label: xu cost and luong cost
			FontDraw.mainFont.drawString(g,
					new StringBuffer(
							String.valueOf(itemAt(pS).posX == -1 ? ""
									: new StringBuffer(String.valueOf(quantity * itemAt(pS).posX))
											.append(DateUtil.xuUnit()).toString()))
							.append(itemAt(pS).posY == -1 ? ""
									:
									new StringBuffer(String.valueOf(
											itemAt(pS).posX == -1 ? "" : "/"))
											.append(quantity * itemAt(pS).posY).append(" luong")
											.toString())
							.toString(),
					Game.centerX, rY + 52, 2);

			// tick % 3 nudges each arrow 0..2px toward the centre.
			Image arrows = Fonts.images[3];
			// Draw the "MINUS" spinner button (13×11px region, transform 4)
			g.drawRegion(arrows, 0, 0, 13, 11, 4, sC + 45 + Game.tick % 3, rY + 27, 0);
			// Draw the "PLUS" spinner button (13×11px region, transform 7)
			g.drawRegion(arrows, 0, 0, 13, 11, 7, sC + 115 - Game.tick % 3, rY + 27, 0);
		}

		// Draw the screen's commands
		paintCommands(g);
	}
}
