package unnamed;

import selnoVo.Game;

/** Dismisses a message or input box opened from the main menu, then reopens the menu panel. */
final class NoticeAction implements Callback {
	private final GameMenu menu;

	NoticeAction(GameMenu m) {
		menu = m;
	}

	public void run() {
		Game.closeDialog();
		menu.resetOpening();
	}
}
