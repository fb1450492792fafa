package unnamed;

/** Pays the chosen quantity of the selected shop item with the second currency (luong). */
final class BuySecondAction implements Callback {
	private final BuyAction buy;

	BuySecondAction(BuyAction b) {
		buy = b;
	}

	public void run() {
		buy.screen.buy((byte) 1, ShopScreen2.selectedItem().type, (byte) ShopScreen2.quantity);
	}
}
