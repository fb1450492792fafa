package unnamed;

import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Test;

import selnoVo.Game;
import selnoVo.TerrainMidlet;

/** The lobby and room jobs through the menus and the room's keys, with a Peer as the other player. */
public class RoomsTest {
	/** Rows of the main menu, each after the panel has opened: '8' moves down, fire acts. */
	static void menu(int... rows) throws Exception {
		for (int r : rows) {
			Emu.frames(25);
			for (int i = 0; i < r; i++)
				Emu.key('8');
			Emu.key(-5);
		}
	}

	static void inRoom() throws Exception {
		Emu.waitFor(() -> Fonts.instance.isShowing() && Game.currentDialog == null);
	}

	/** A row of the room's menu (left soft key), by its label. */
	static void roomMenu(String label) throws Exception {
		Emu.key(-6);
		int row = 0;
		while (!((MenuItem) Game.menu.items.elementAt(row)).label.equals(label))
			row++;
		for (int i = 0; i < row; i++)
			Emu.key('8');
		Emu.key(-5);
	}

	/** Quick play from the battle menu: the player's own room or a free seat. */
	static void quickPlay() throws Exception {
		menu(0, 1);
		inRoom();
	}

	static boolean seated(String name) {
		for (int i = 0; i < Fonts.instance.players.size(); i++)
			if (name.equals(((Character) Fonts.instance.players.elementAt(i)).name))
				return true;
		return false;
	}

	static void peerJoins(Peer p) throws Exception {
		p.send(60, Fonts.instance.roomId);
		p.next(61);
		Emu.waitFor(() -> seated(p.name));
	}

	@Test
	public void theRoomListEntersAPeersRoom() throws Exception {
		try (Peer p = new Peer()) {
			p.send(13, (byte) 3);
			int room = p.next(61).data.readInt();
			Emu.newPlayer();
			menu(0, 3);
			Emu.waitFor(() -> LobbyScreen.instance.isShowing());
			int row = 0;
			while (LobbyScreen.instance.rooms[row][0] != room)
				row++;
			for (int i = 0; i < row; i++)
				Emu.key('8');
			Emu.key(-5);
			inRoom();
			assertTrue(seated(p.name));
			DataInputStream d = p.next(63).data;
			d.skipBytes(5);
			assertEquals(TerrainMidlet.network.name, d.readUTF());
		}
	}

	@Test
	public void quickPlayThenTheOwnersMapIsSeenByEverySeat() throws Exception {
		Emu.newPlayer();
		quickPlay();
		try (Peer p = new Peer()) {
			peerJoins(p);
			roomMenu("B\u1ea3n \u0111\u1ed3");
			Emu.waitFor(() -> LevelSelectScreen.instance.isShowing());
			Emu.key(-5);
			inRoom();
			assertEquals(3, Fonts.selectedMap);
			assertEquals(3, p.next(62).data.readByte());
		}
	}
}
