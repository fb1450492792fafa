package unnamed;

import selnoVo.Game;

/** No of the special-item question: closes it and leaves the spinner mode that the same key press opened. */
final class CancelAction implements Callback {
	private final BuyAction buy;

	CancelAction(BuyAction b) {
		buy = b;
	}

	public void run() {
		Game.closeDialog();
		buy.screen.confirming = false;
	}
}
