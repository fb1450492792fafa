package unnamed;

import selnoVo.Game;

/** OK of the xu price question: buys the selected character with xu. */
final class PurchaseXuConfirmHandler implements Callback {
	PurchaseXuConfirmHandler(PurchaseXuHandler h) {
	}

	public void run() {
		send((byte) 0);
	}

	/** currency 0 is xu and 1 is luong; the character is the one centred in the carousel. */
	static void send(byte currency) {
		Game.closeDialog();
		Messenger.getInstance().buyCharacter(currency, (byte) CharacterSelectScreen.selected);
		Game.showWaiting(DateUtil.waitingText());
	}
}
