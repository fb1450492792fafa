package unnamed;

/** Centre command of a submenu or mode list: closes the panel and goes back one level. */
final class SubMenuAction implements Callback {
	private final GameMenu menu;

	SubMenuAction(GameMenu m) {
		menu = m;
	}

	public void run() {
		menu.startClose(false);
	}
}
