package unnamed;

/** Left and right command of the main menu: opens the game's web site. */
final class LinkAction implements Callback {
	private final GameMenu menu;

	LinkAction(GameMenu m) {
		menu = m;
	}

	public void run() {
		GameMenu.openLinkA(menu, QuaFx.web());
	}
}
