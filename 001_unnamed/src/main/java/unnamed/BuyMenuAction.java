package unnamed;

import selnoVo.Game;
import java.util.Vector;

/** Opens the pop-up menu with the two given purchase choices (gold or gems, xu or luong). */
final class BuyMenuAction implements Callback {
	/** The screen that built the menu; RecipeAction reads it on the item list. */
	final Overlay screen;
	private final MenuItem first;
	private final MenuItem second;

	BuyMenuAction(Overlay s, MenuItem a, MenuItem b) {
		screen = s;
		first = a;
		second = b;
	}

	public void run() {
		Vector items = new Vector();
		items.addElement(first);
		items.addElement(second);
		Game.menu.show(items, 0);
	}
}
