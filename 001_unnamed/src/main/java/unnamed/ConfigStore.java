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
		case -27: GameConnection.getInstance().sendEnabled = true;
			VpFx.datLai(); DeFx.datLai(); SkinRiengFx.datLai(); LvFx.datLai(); break;
		case 1: {
			Character c = readCharacter(in);
			c.posX = in.readInt();
			c.posY = in.readInt();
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
		case 15: listener.addEntry(new MailEntry()); break;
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
