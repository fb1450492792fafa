package unnamed;

/** Pays the chosen quantity of the selected shop item with the first currency (xu). */
final class BuyFirstAction implements Callback {
	private final BuyAction buy;

	BuyFirstAction(BuyAction b) {
		buy = b;
	}

	public void run() {
		buy.screen.buy((byte) 0, ShopScreen2.selectedItem().type, (byte) ShopScreen2.quantity);
	}
}
