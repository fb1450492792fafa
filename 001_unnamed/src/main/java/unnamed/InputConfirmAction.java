package unnamed;

import selnoVo.Game;

/** OK of the profile input dialog opened from the main menu: adds the named friend (an empty name is refused here), then reopens the menu. */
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
		text = text == null ? "" : text.trim();
		if (text.length() == 0) {
			Game.showMessage(DateUtil.emptyNameText(), new NoticeAction(menu));
			return;
		}
		Game.closeDialog();
		Messenger.getInstance().addFriend(text);
		menu.resetOpening();
	}
}
