package unnamed;

/** Right command of the battle-item shop: cancels the quantity spinner, or leaves the shop for the main menu. */
final class FirstTabAction implements Callback {
	private final ShopScreen2 shop;

	FirstTabAction(ShopScreen2 s) {
		shop = s;
	}

	public void run() {
		if (shop.confirming) {
			shop.confirming = false;
		} else {
			GameMenu.instance.onShow();
		}
	}
}
