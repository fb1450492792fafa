package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import selnoVo.TerrainMidlet;

/**
 * The message dispatcher (despite its name): it hears the connection's results and turns each
 * incoming Message into ServerListener calls, after ThachDauFx.msg has had its look. The case
 * numbers are the server's commands; stubs/server answers with the same numbers.
 */
public final class ConfigStore {
	private static ConfigStore instance;
	private ServerListener listener;

	public static ConfigStore getInstance() {
		if (instance == null) instance = new ConfigStore();
		return instance;
	}

	public void setListener(ServerListener listener) {
		this.listener = listener;
	}

	/** The -27 frame is out; sending starts when the server answers it (onMessage). */
	public void onConnectOK() {
	}

	/** Ends in the listener's onConnectionError. */
	public void onConnectionFail() {
		listener.onConnectionError();
	}

	/** The server closed the connection or it broke. */
	public void onConnectionLost() {
		listener.onConnectionError();
	}

	/** Every message goes to ThachDauFx.msg first; only when it returns false is it handled here. */
	public void onMessage(Message m) throws IOException {
		if (ThachDauFx.msg(m)) return;
		DataInputStream in = m.reader();
		switch (m.command) {
		case -27: GameConnection.getInstance().sendEnabled = true; MailScreen.instance.entries.removeAllElements();
			VpFx.datLai(); DeFx.datLai(); SkinRiengFx.datLai(); LvFx.datLai(); break;
		case 1: {
			Character c = readCharacter(in);
			c.posX = in.readInt();
			c.posY = in.readInt();
			c.frame = in.readShort();
			TerrainMidlet.network = c;
			listener.onSaveProgress();
			break;
		}
		case 2: listener.onMessage(in.readUTF()); break;
		case 3: listener.onRetry(); break;
		case 4: listener.onSessionRefresh(); break;
		case 5: listener.onChat(in.readUTF(), in.readInt()); break;
		case 6: listener.setVisible(in.readInt(), in.readBoolean()); break;
		case 7: listener.onPlayerEvent(in.readInt(), in.readUTF()); break;
		case 8: listener.showLobby(in.readByte(), in.readByte(), readPlayers(in), in.readUTF()); break;
		case 9: listener.confirmSms(in.readUTF(), in.readBoolean(), in.readUTF()); break;
		case 10: listener.sendSms(in.readUTF(), in.readUTF()); break;
		case 11: listener.showList(readPlayers(in)); break;
		case 12: NetworkCallbacks.showGroup(readPlayers(in)); break;
		case 13: listener.onInviteList(readPlayers(in)); break;
		case 14: listener.onResult(in.readByte()); break;
		case 15: listener.addEntry(new MailEntry(in.readUTF(), in.readUTF())); break;
		case 16: {
			Vector lines = new Vector();
			for (int n = in.readUnsignedByte(); n > 0; n--) lines.addElement(in.readUTF());
			listener.showDetails(lines);
			break;
		}
		case 18: listener.showStatus(in.readUTF()); break;
		case 19: listener.showMessage(in.readUTF()); break;
		case 20: listener.showDownload(in.readUTF(), in.readUTF()); break;
		case 21: listener.showConfirm(in.readUTF(), in.readUTF(), in.readByte()); break;
		case 23: listener.showError(in.readUTF()); break;
		case 24: listener.refreshGroup(in.readInt(), in.readByte()); break;
		case 25: listener.showTrade(in.readByte(), readPlayers(in)); break;
		case 26: {
			short id = in.readShort();
			byte[] png = new byte[in.readInt()];
			in.readFully(png);
			NetworkCallbacks.setIcon(id, Image.createImage(png, 0, png.length));
			break;
		}
		case 22: case 70: case 71: case 72: case 74: case 75: GameScreen.msg(m); break;
		case 27: // the account's money now: xu, luong
			TerrainMidlet.network.posX = in.readInt();
			TerrainMidlet.network.posY = in.readInt();
			break;
		case 60: { // the room list: n x (int id, byte mode, byte seated, byte seats, byte map)
			int[][] rooms = new int[in.readUnsignedByte()][];
			for (int i = 0; i < rooms.length; i++)
				rooms[i] = new int[] { in.readInt(), in.readByte(), in.readByte(), in.readByte(), in.readByte() };
			LobbyScreen.instance.setRooms(rooms);
			break;
		}
		case 61: { // the room entered: int id, byte mode, byte map, int owner, n x (character, byte ready)
			int id = in.readInt(), mode = in.readByte();
			byte map = in.readByte();
			int host = in.readInt();
			Vector seats = new Vector();
			byte[] states = new byte[in.readUnsignedByte()];
			for (int i = 0; i < states.length; i++) {
				seats.addElement(readCharacter(in));
				states[i] = in.readByte();
			}
			Fonts.instance.open(id, mode, map, host, seats, states);
			break;
		}
		case 62: // the room's map
			Fonts.selectedMap = in.readByte();
			if (LevelSelectScreen.instance != null && LevelSelectScreen.instance.isShowing()) {
				selnoVo.Game.closeDialog();
				Fonts.instance.onShow();
			}
			break;
		case 63: // a seat taken: byte seat, character, byte ready
			Fonts.instance.seat(in.readByte(), readCharacter(in), in.readByte());
			break;
		case 50: { // the battle items' types; their prices come with 111/27
			Vector items = new Vector();
			for (int n = in.readUnsignedByte(); n > 0; n--)
				items.addElement(new TileInfo(in.readByte(), (byte) 0, -1, -1));
			ShopFx.datLaiAn();
			ShopScreen2.setItems(items);
			break;
		}
		case 51: { // owned counts of the battle items, then xu and luong
			byte n = in.readByte();
			byte[] types = new byte[n], counts = new byte[n];
			in.readFully(types);
			in.readFully(counts);
			ShopScreen2.loadState(n, types, counts, in.readInt(), in.readInt());
			break;
		}
		case 52: { // the category shop: id, name, description, xu, luong, days
			Vector items = new Vector();
			for (int n = in.readUnsignedByte(); n > 0; n--) {
				Item item = new Item();
				item.itemId = item.iconIndex = in.readShort();
				item.name = in.readUTF();
				item.description = in.readUTF();
				item.goldPrice = in.readInt();
				item.gemPrice = in.readInt();
				item.daysRemaining = in.readByte();
				items.addElement(item);
			}
			if (ItemListScreen.instance == null) ItemListScreen.instance = new ItemListScreen();
			selnoVo.Game.closeDialog();
			ItemListScreen.instance.setItems(items);
			ItemListScreen.instance.enter(GameMenu.instance);
			break;
		}
		case 30: case 31: case 32: case 33: case 34: case 35: case 36: case 37: // equipment, chest, shops, recipes
			Assets.msg(m.command, in);
			break;
		case 40: CharacterSelectScreen.load(in); break;
		case 41: AchievementScreen.load(in); break;
		case 42: // unspent points, then the points spent on each of the five stats
			TerrainMidlet.network.power = in.readShort();
			for (int i = 0; i < 5; i++) Points.spent[i] = in.readShort();
			break;
		}
	}

	/** id, name, class (dir), level (exp). */
	private static Character readCharacter(DataInputStream in) throws IOException {
		Character c = new Character();
		c.index = in.readInt();
		c.name = in.readUTF();
		c.dir = in.readByte();
		c.exp = in.readInt();
		return c;
	}

	private static Vector readPlayers(DataInputStream in) throws IOException {
		Vector v = new Vector();
		for (int n = in.readUnsignedByte(); n > 0; n--) v.addElement(readCharacter(in));
		return v;
	}
}
