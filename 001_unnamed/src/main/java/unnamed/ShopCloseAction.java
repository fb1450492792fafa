package unnamed;

/** Close command of the shop grid: returns to the main menu that opened it. */
final class ShopCloseAction implements Callback {
	ShopCloseAction(ShopScreen s) {
	}

	public void run() {
		GameMenu.instance.onShow();
	}
}
