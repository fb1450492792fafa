package unnamed;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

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
		Emu.waitFor(() -> Game.menu.names);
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
			Emu.key(-5);
			d = p.next(24).data;
			assertEquals(TerrainMidlet.network.index, d.readInt());
			assertEquals(1, d.readByte());
			p.send(62);
			Emu.waitFor(() -> Game.currentScreen == GameScreen.instance && Battlefield.fighters != null);
			p.send(74); // the owner leaves the battle and the room: the other wins, then is back in the room, its owner now
			Emu.waitFor(() -> GameScreen.banner != null);
			assertSame(GameScreen.instance, Game.currentScreen);
			Emu.key(-7);
			assertSame(Fonts.instance, Game.currentScreen);
			Emu.waitFor(() -> Fonts.instance.hostId == TerrainMidlet.network.index);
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
			for (int i = 0; i < 2; i++) // the grid opens on the room's map, 0; a tap on the right half of map 1 selects it, a second confirms it
				Emu.tap(110, 117);
			inRoom();
			assertEquals(1, Fonts.selectedMap);
			assertEquals(1, p.next(62).data.readByte());
		}
	}

	/** The name typed in the invite box: a Peer gets the invitation and joins; "bot" seats the server's fighter. */
	static void invite(String name) throws Exception {
		roomMenu("M\u1eddi");
		Emu.type(name);
		Emu.key(-6);
	}

	@Test
	public void anInvitedPeerJoinsAndABotTakesASeat() throws Exception {
		Emu.newPlayer();
		quickPlay();
		invite("nobody99");
		assertEquals(DateUtil.noResultText(), Emu.message());
		try (Peer p = new Peer()) {
			invite(p.name);
			assertTrue(Emu.message().contains(p.name));
			DataInputStream d = p.next(21).data;
			d.readUTF();
			String source = d.readUTF();
			p.send(10, d.readByte(), source);
			p.next(61);
			Emu.waitFor(() -> seated(p.name));
			invite(p.name); // a second invitation, accepted: he stays in his seat
			Emu.message();
			p.next(21);
			p.send(10, (byte) 60, source);
			invite("bot");
			Emu.message();
			Emu.waitFor(() -> seated("bot1"));
			assertEquals(1, Fonts.instance.seatOf(p.id));
		}
	}

	@Test
	public void chatReachesTheOtherClientAndAnEmptyOneIsNotSent() throws Exception {
		Emu.newPlayer();
		quickPlay();
		try (Peer p = new Peer()) {
			peerJoins(p);
			for (String text : new String[] { "   ", "xin chao" }) {
				roomMenu("Chat");
				Emu.type(text);
				Emu.key(-6);
				Emu.frames(3);
			}
			assertEquals("xin chao", p.next(5).data.readUTF());
			p.send(4, "hello");
			Emu.waitFor(() -> ChatLog.ND[(ChatLog.dau + ChatLog.so - 1) % ChatLog.MAX].equals("hello"));
			assertEquals(p.name, ChatLog.TEN[(ChatLog.dau + ChatLog.so - 1) % ChatLog.MAX]);
			assertTrue(Game.effects.size() > 0);
		}
	}

	/** A new account of that group, logged in, in its group room (the main menu's join row). */
	static String groupRoom(int frame) throws Exception {
		Emu.atLoginScreen();
		String name = Emu.account();
		Files.write(Paths.get(Emu.ACCOUNTS.getPath() + ".d", name + ".properties"), ("frame=" + frame + "\n").getBytes());
		Emu.logInToMenu(name);
		menu(4);
		inRoom();
		return name;
	}

	@Test
	public void theOwnerKicksAndLeavingAGroupRoomShowsTheList() throws Exception {
		groupRoom(5);
		assertEquals(5, TerrainMidlet.network.frame);
		assertEquals(7, Fonts.mode);
		try (Peer p = new Peer()) {
			peerJoins(p);
			Emu.key('8');
			roomMenu("M\u1eddi ra");
			assertEquals(p.id, p.next(7).data.readInt());
			Emu.waitFor(() -> !seated(p.name));
		}
		Emu.key(-7);
		Emu.waitFor(() -> LobbyScreen.instance.isShowing());
	}

	@Test
	public void aBattleInTheGroupRoomFindsItsFightersBySlot() throws Exception {
		String name = groupRoom(6);
		invite("bot");
		Emu.message();
		Emu.waitFor(() -> seated("bot1"));
		Emu.key(-5);
		Emu.waitFor(() -> Game.currentScreen == GameScreen.instance && Battlefield.fighters != null);
		assertEquals(name, ThachDauFx.find(GameScreen.myIndex).name);
		assertEquals("bot1", ThachDauFx.find(1 - GameScreen.myIndex).name);
	}

	@Test
	public void aPlayerOfAChosenModeBecomesReferee() throws Exception {
		String me = Emu.newPlayer();
		menu(0, 0, 3);
		inRoom();
		assertEquals(2, Fonts.mode);
		assertFalse(DauGiaiFx.minhGkPhong());
		Emu.tap(DauGiaiFx.xPhong() + 10, 10);
		Emu.key(-5);
		Emu.waitFor(() -> DauGiaiFx.minhGkPhong());
		try (Peer p = new Peer()) { // a referee owner with one fighter is refused; with two teams he watches, with no fighter of his own
			peerJoins(p);
			p.send(61, (byte) 1);
			Emu.waitFor(() -> Fonts.instance.states[Fonts.instance.seatOf(p.id)] == 1);
			Emu.key(-5);
			assertEquals("C\u1ea7n th\u00eam ng\u01b0\u1eddi ch\u01a1i.", Emu.message());
			invite("bot");
			Emu.message();
			Emu.waitFor(() -> seated("bot1"));
			Emu.key(-5);
			Emu.waitFor(() -> Game.currentScreen == GameScreen.instance && Battlefield.fighters != null && GameScreen.myIndex == 0 && DauGiaiFx.matTong == 1);
			assertNull(Battlefield.fighters[0]);
			assertTrue(DauGiaiFx.laMinh()); // "BẠN LÀ GIÁM KHẢO"
			p.send(74);
			Emu.waitFor(() -> GameScreen.banner != null);
		}
		Emu.server.battle(0, me); // the next battle counts its own watchers: none
		Emu.waitFor(() -> GameScreen.self() != null && DauGiaiFx.matTong == 0);
	}

	/** A "1 VS 1" room: every screen counts who sits from seat 2 on as they come (111/86). */
	@Test
	public void theWatchersOfAOneVsOneRoomAreCountedOnEveryScreen() throws Exception {
		Emu.newPlayer();
		menu(0, 0, 2);
		inRoom();
		assertEquals(1, Fonts.mode);
		for (int b = 1; b <= 2; b++) {
			invite("bot");
			Emu.message();
		}
		Emu.waitFor(() -> DauGiaiFx.matTong == 1);
		try (Peer p = new Peer()) {
			peerJoins(p);
			Emu.waitFor(() -> DauGiaiFx.matTong == 2);
		}
	}

	@Test
	public void startWaitsUntilEveryoneIsReady() throws Exception {
		Emu.newPlayer();
		menu(0, 0, 3);
		inRoom();
		try (Peer p = new Peer()) {
			peerJoins(p);
			Emu.key(-5);
			assertTrue(Emu.message().contains("ch\u01b0a s\u1eb5n s\u00e0ng"));
			p.send(61, (byte) 1);
			Emu.waitFor(() -> Fonts.instance.states[Fonts.instance.seatOf(p.id)] == 1);
			for (int b = 1; b <= 2; b++) {
				invite("bot");
				Emu.message();
				String bot = "bot" + b;
				Emu.waitFor(() -> seated(bot));
			}
			Emu.key(-5);
			Emu.waitFor(() -> Game.currentScreen == GameScreen.instance);
			BattleTest.menu(3);
			assertEquals("B\u1ea1n \u0111\u00e3 r\u1eddi ph\u00f2ng.", Emu.message());
		}
	}
}
