package unnamed;

import java.util.Vector;

/**
 * A list of players (friends, top, group, trade), each a Character drawn with its set. Mode 2 is
 * the list that Messenger.refreshList reloads; mode 5 is opened over the item detail.
 */
public class PlayerListScreen extends Overlay {

	public static PlayerListScreen instance;

	public String title;

	public byte type;

	public int listMode;

	/** Character. */
	public Vector players = new Vector();

	public void setList(int mode, Vector players) {
		// TODO(menus)
	}

	public void setGroup(Vector players) {
		// TODO(menus)
	}
}
