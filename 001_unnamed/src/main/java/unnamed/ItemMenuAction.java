package unnamed;

/** Right command of the item list for stackable items: currency choice, then the quantity prompt. */
final class ItemMenuAction implements Callback {
	private final ItemListScreen screen;

	ItemMenuAction(ItemListScreen s, MenuItem buyMenu, MenuItem buyGem, MenuItem buyGold) {
		screen = s;
	}

	public void run() {
		SoLuong.kvChon(screen);
	}
}
