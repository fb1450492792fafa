package unnamed;

/** Closes the quantity spinner of the battle-item shop and keeps the shop open. */
final class SecondTabAction implements Callback {
	private final ShopScreen2 shop;

	SecondTabAction(ShopScreen2 s) {
		shop = s;
	}

	public void run() {
		shop.confirming = false;
	}
}
