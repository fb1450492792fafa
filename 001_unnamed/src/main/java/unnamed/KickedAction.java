package unnamed;

import selnoVo.Game;

/** OK of the notice that the player was removed from the room: back to the main menu. */
final class KickedAction implements Callback {
	KickedAction(NetworkCallbacks owner) {
	}

	public void run() {
		Game.closeDialog();
		GameMenu.instance.onShow();
	}
}
