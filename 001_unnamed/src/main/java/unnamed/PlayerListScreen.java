package unnamed;

import java.util.Vector;

/**
 * A list of players (friends, top, group, trade), each a Character drawn with its set. Mode 2 is
 * the list that Messenger.refreshList reloads; mode 5 is opened over the item detail. In mode 2
 * (friends) fire removes the selected friend.
 */
public class PlayerListScreen extends DetailScreen {

	public static PlayerListScreen instance;

	public byte type;

	public int listMode;

	/** Character. */
	public Vector players = rows;

	String row(int i) {
		Character c = (Character) players.elementAt(i);
		return c.name + "  Lv " + c.exp + "  " + NvMoiFx.tenDs()[c.dir];
	}

	public void setList(int mode, Vector players) {
		listMode = mode;
		setData(this.players = players);
		centerCommand = mode == 2 ? new MenuItem("Xóa", this) : null;
	}

	public void setGroup(Vector players) {
		title = DateUtil.playExtraText();
		setList(3, players);
	}

	public void run() {
		if (listMode == 2 && selected < players.size())
			Messenger.getInstance().removeFriend(((Character) players.elementAt(selected)).index);
	}
}
