package unnamed;

import selnoVo.Game;

/** OK of a server yes/no question: answers it with its kind and source. */
final class ConfirmOkAction implements Callback {
	private final byte kind;
	private final String source;

	ConfirmOkAction(NetworkCallbacks owner, byte k, String src) {
		kind = k;
		source = src;
	}

	public void run() {
		Game.closeDialog();
		Messenger.getInstance().answerConfirm(kind, source);
	}
}
