/*
 * Asks the server for a recipe for the item selected in the item screen held by the buy menu
 * action, unless ChiTiet.kvRecipe returns true. The item id is narrowed to a byte.
 */
package unnamed;

final class RecipeAction implements Callback {

	private BuyMenuAction menuAction;

	RecipeAction(final BuyMenuAction menuAction) {
		this.menuAction = menuAction;
	}

	public final void run() {
		if (ChiTiet.kvRecipe((ItemListScreen) this.menuAction.screen)) {
			return;
		}
		final BuyMenuAction menuAction = this.menuAction;
		Messenger.getInstance().requestRecipe((byte) ((ItemListScreen) menuAction.screen).getSelectedItem().itemId,
				(byte) 1, (byte) -1);
	}
}
