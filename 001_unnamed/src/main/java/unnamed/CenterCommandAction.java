package unnamed;

/** Centre command of the item list: opens or closes the quantity spinner. */
final class CenterCommandAction implements Callback {
	private final ItemListScreen screen;

	CenterCommandAction(ItemListScreen s) {
		screen = s;
	}

	public void run() {
		screen.choosingQuantity = !screen.choosingQuantity;
	}
}
