/*
 * Runs one command of the room or the room list, chosen by op, with arg as its extra value. MENU
 * builds the pop-up menu from further PhongAct instances, so picking a line re-enters run with
 * another op. The map and kick lines appear only when the local player's index equals the room's
 * hostId. INVITE opens the input dialog, whose OK runs FIND, and FIND reads that dialog's text.
 */
package unnamed;

import java.util.Vector;

import selnoVo.Game;
import selnoVo.TerrainMidlet;

/** The commands of the room (Fonts) and of the room list (LobbyScreen); arg is a room id or a map set. */
final class PhongAct implements Callback {
	static final int MENU = 0, READY = 1, LEAVE = 2, CHAT = 3, INVITE = 4, FIND = 5, MAP = 6, KICK = 7, BAG = 8, PICK = 9, HISTORY = 10, JOIN = 11, BACK = 12;
	final int op, arg;

	PhongAct(int op, int arg) {
		this.op = op;
		this.arg = arg;
	}

	public void run() {
		Fonts room = Fonts.instance;
		Messenger m = Messenger.getInstance();
		// Decides what READY does: the host starts the battle, while anyone else toggles their own
		// ready state.
		boolean owner = room.hostId == TerrainMidlet.network.index;
		switch (op) {
		case MENU: {
			Vector v = new Vector();
			v.addElement(new MenuItem("Chat", new PhongAct(CHAT, 0)));
			v.addElement(new MenuItem("L\u1ecbch s\u1eed chat", new PhongAct(HISTORY, 0)));
			v.addElement(new MenuItem("M\u1eddi", new PhongAct(INVITE, 0)));
			if (Fonts.bagGrid != null)
				v.addElement(new MenuItem("V\u1eadt ph\u1ea9m", new PhongAct(BAG, 0)));
			if (owner) {
				v.addElement(new MenuItem("B\u1ea3n \u0111\u1ed3", new PhongAct(MAP, 0)));
				v.addElement(new MenuItem("B\u1ea3n \u0111\u1ed3 boss", new PhongAct(MAP, 1)));
				v.addElement(new MenuItem("M\u1eddi ra", new PhongAct(KICK, 0)));
			}
			Game.menu.show(v, 0);
			break;
		}
		case READY:
			if (owner)
				m.startBattle();
			else
				m.setReady((byte) (room.states[room.seatOf(TerrainMidlet.network.index)] == 1 ? 0 : 1));
			break;
		case LEAVE: m.leaveRoom(); break;
		case CHAT:
			if (PcNhap.pc)
				PcNhap.chat(room.chatField);
			else
				ChatNhap.mo();
			break;
		case HISTORY: ChatLog.mo(); break;
		case INVITE: Game.inputDialog.show("T\u00ean ng\u01b0\u1eddi ch\u01a1i:", new PhongAct(FIND, 0), null, 0); break;
		case FIND: m.findPlayer(Game.inputDialog.textField.getText().trim()); break;
		case MAP:
			if (LevelSelectScreen.instance == null)
				LevelSelectScreen.instance = new LevelSelectScreen();
			// arg 1 comes from the boss-map line.
			LevelSelectScreen.instance.useSecondSet = arg == 1;
			LevelSelectScreen.instance.onShow();
			break;
		case KICK: {
			Character c = (Character) room.players.elementAt(room.seat);
			// Skips an empty seat (index -1) and the host.
			if (c.index != -1 && c.index != room.hostId)
				m.kick(c.index);
			break;
		}
		case BAG:
			room.bag = !room.bag;
			room.commands();
			break;
		case PICK: {
			int item = Fonts.bagGrid.selected;
			// Fills only the first empty slot (-1) and then sends every slot narrowed to a byte.
			// When no slot is free, nothing is sent.
			for (int i = 0; i < room.slots.length; i++)
				if (room.slots[i] == -1) {
					room.slots[i] = item;
					ShopScreen2.countOwned(ShopScreen2.markUnavailable(room.slots));
					byte[] b = new byte[room.slots.length];
					for (int j = 0; j < b.length; j++)
						b[j] = (byte) room.slots[j];
					m.setItems(b);
					break;
				}
			break;
		}
		case JOIN: m.joinRoom(arg); Game.showWaiting(DateUtil.waitingText()); break;
		case BACK: GameMenu.instance.onShow(); break;
		}
	}
}
