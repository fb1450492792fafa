package unnamed;

import selnoVo.Game;

/** Cancel or Later of a server dialog: closes it. */
final class ConfirmCancelAction implements Callback {
	ConfirmCancelAction(NetworkCallbacks owner) {
	}

	public void run() {
		Game.closeDialog();
	}
}
