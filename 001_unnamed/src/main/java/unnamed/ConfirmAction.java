package unnamed;

import selnoVo.Game;

/** Yes of the special-item question: the spinner is already open, so the buy key's action now buys. */
final class ConfirmAction implements Callback {
	private final BuyAction buy;

	ConfirmAction(BuyAction b) {
		buy = b;
	}

	public void run() {
		Game.closeDialog();
		// Blocked or full items never enter the spinner; for them Yes only closes the question.
		if (buy.screen.confirming) {
			buy.run();
		}
	}
}
