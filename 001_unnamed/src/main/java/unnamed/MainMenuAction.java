package unnamed;

/** Centre command of the main list: closes the panel and then runs the selected row. */
final class MainMenuAction implements Callback {
	private final GameMenu menu;

	MainMenuAction(GameMenu m) {
		menu = m;
	}

	public void run() {
		menu.startClose(true);
	}
}
