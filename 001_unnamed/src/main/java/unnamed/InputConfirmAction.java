package unnamed;

import selnoVo.Game;

/** OK of the profile input dialog opened from the main menu: sends the entered text, then reopens the menu. */
final class InputConfirmAction implements Callback {
	private final GameMenu menu;
	/** {title, label, hint} of the dialog; the title names the request. */
	private final String[] values;

	InputConfirmAction(GameMenu m, String[] widgets, String[] v) {
		menu = m;
		values = v;
	}

	public void run() {
		String text = Game.inputDialog.textField.getText();
		Game.closeDialog();
		Messenger.getInstance().sendRequest(values[0], text == null ? "" : text.trim(), "");
		menu.resetOpening();
	}
}
