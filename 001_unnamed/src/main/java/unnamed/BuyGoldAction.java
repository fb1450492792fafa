package unnamed;

import selnoVo.Game;

/** Buy command of the item list or the shop grid, paying gold (xu) for the selected item. */
final class BuyGoldAction implements Callback {
	private final BaseScreen screen;

	BuyGoldAction(BaseScreen s) {
		screen = s;
	}

	public void run() {
		buy(screen, 0);
	}

	/**
	 * vpos 0 is gold and 1 is gems. The item list buys the spinner quantity (1 unless changed) and
	 * closes the spinner; the shop grid buys one.
	 */
	static void buy(BaseScreen s, int vpos) {
		if (s instanceof ItemListScreen) {
			ItemListScreen list = (ItemListScreen) s;
			list.choosingQuantity = false;
			SoLuong.kvGui(list, vpos, list.quantity);
			return;
		}
		Game.showMessage(DateUtil.sendingText());
		Messenger.getInstance().send((byte) 1, (byte) vpos, (byte) ((ShopScreen) s).getSelectedItem().itemId, (byte) 1);
	}
}
