/*
 * Shows a two-row list on top of DetailScreen: the mail box, then friends.
 */
package unnamed;

import java.util.Vector;

import selnoVo.Game;

/** Main menu row 6: the mail box and the friend list. */
public class ExtraScreen extends DetailScreen {

	public static ExtraScreen instance;

	/**
	 * MailScreen.instance must already exist, because its title is read here.
	 */
	public ExtraScreen() {
		title = DateUtil.extraMenuText();
		Vector v = new Vector();
		v.addElement(MailScreen.instance.title);
		v.addElement("BẠN BÈ");
		setData(v);
		centerCommand = new MenuItem(DateUtil.dH(), this);
	}

	public void run() {
		if (selected == 0) {
			MailScreen.instance.enter(this);
		} else {
			// Asks the server for the friend list and shows the waiting box until it answers.
			Messenger.getInstance().requestFriends();
			Game.showWaiting(DateUtil.waitingText());
		}
	}
}
