package unnamed;

/** Buy command of the item list or the shop grid, paying gems (luong) for the selected item. */
final class BuyGemAction implements Callback {
	private final BaseScreen screen;

	BuyGemAction(BaseScreen s) {
		screen = s;
	}

	public void run() {
		BuyGoldAction.buy(screen, 1);
	}
}
