package unnamed;

import java.util.Vector;

import selnoVo.Game;

/** The mail box; rows are 40 px high. Showing it clears the unread count. */
public class MailScreen extends DetailScreen {

	public static MailScreen instance = new MailScreen();

	/** MailEntry, newest first. */
	public Vector entries = rows;

	MailScreen() {
		title = "HỘP THƯ";
		rowH = 40;
	}

	String row(int i) {
		MailEntry e = (MailEntry) entries.elementAt(i);
		return e.from + "\n" + e.text;
	}

	public void onShow() {
		Game.mailNotifier.count = 0;
		super.onShow();
	}
}
