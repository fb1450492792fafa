package unnamed;

import selnoVo.Game;

/** Runs when an SMS asked for by the server could not be sent: tells the player. */
final class SendSmsErrorAction implements Callback {
	SendSmsErrorAction(NetworkCallbacks owner) {
	}

	public void run() {
		Game.showMessage(DateUtil.failedText());
	}
}
