package unnamed;

import selnoVo.Game;

/** Runs when an SMS asked for by the server has been sent: tells the player. */
final class SendSmsDoneAction implements Callback {
	SendSmsDoneAction(NetworkCallbacks owner) {
	}

	public void run() {
		Game.showMessage(DateUtil.successText());
	}
}
