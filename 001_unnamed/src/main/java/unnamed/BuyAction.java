/*
 * Runs the shop's buy command in two passes keyed on screen.confirming. A first press on an item
 * that isn't blocking opens quantity selection, and a later press buys. The buy call passes 0 when
 * only the posX price exists and 1 when only the posY price exists, and a two-entry menu chooses
 * when both exist.
 */
package unnamed;

import java.util.Vector;

import selnoVo.Game;

final class BuyAction implements Callback {
	final ShopScreen2 screen;

	BuyAction(ShopScreen2 scr) {
		screen = scr;
	}

	public final void run() {
		if (SoLuong.frMua(screen)) {
			return;
		}

		// Item types 36 and 37 ask for confirmation first
		if (!screen.confirming
				&& (ShopScreen2.selectedItem().type == 36
						|| ShopScreen2.selectedItem().type == 37)) {
			Game.showConfirm(DateUtil.specialItemPrompt(), new ConfirmAction(this), new CancelAction(this));
		}

		if (!screen.confirming) {
			if (!screen.confirming && !ShopScreen2.selectedItem().isBlocking) {
				ShopScreen2.selectedItem();
				if (ShopScreen2.selectedItem().level < 99) {
					screen.confirming = true;
					// The starting quantity is the smaller of one category step and the room left
					// below 99. For example, level 95 with category 10 gives 4.
					if (99 - ShopScreen2.selectedItem().level < ShopScreen2.selectedItem().category) {
						ShopScreen2.quantity = 99 - ShopScreen2.selectedItem().level;
					} else {
						ShopScreen2.quantity = ShopScreen2.selectedItem().category;
					}
					return;
				} else {
					Game.showMessage(DateUtil.quantityFull());
					return;
				}
			}
		} else if (ShopScreen2.selectedItem().posX != -1 && ShopScreen2.selectedItem().posY != -1) {
			Vector items = new Vector();
			items.addElement(new MenuItem(DateUtil.buyGoldLabel(), new BuyFirstAction(this)));
			items.addElement(new MenuItem(DateUtil.buyGemLabel(), new BuySecondAction(this)));
			Game.menu.show(items, 2);
		} else if (ShopScreen2.selectedItem().posX != -1) {
			screen.buy((byte) 0, ShopScreen2.selectedItem().type, (byte) ShopScreen2.quantity);
		} else if (ShopScreen2.selectedItem().posY != -1) {
			screen.buy((byte) 1, ShopScreen2.selectedItem().type, (byte) ShopScreen2.quantity);
		}
	}
}
