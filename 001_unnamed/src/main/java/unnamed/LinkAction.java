package unnamed;

/** Left (kind 0) and right (kind 1) command of the main menu: opens the game's web site. */
final class LinkAction implements Callback {
	private final GameMenu menu;
	private final int kind;

	LinkAction(GameMenu m, int k) {
		menu = m;
		kind = k;
	}

	public void run() {
		if (kind == 1)
			GameMenu.openLinkB(menu, QuaFx.web());
		else
			GameMenu.openLinkA(menu, QuaFx.web());
	}
}
