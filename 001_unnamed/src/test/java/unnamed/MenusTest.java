package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

import selnoVo.Game;
import selnoVo.TerrainMidlet;

/** The main menu and the screens of its rows (characters, mail, lists, profile) against the stand-in. */
public class MenusTest {
	/** Label mode 0 again, and the login screen for the other test classes. */
	@After
	public void modeZero() throws Exception {
		TerrainMidlet.provider = 0;
		Emu.atLoginScreen();
	}

	/** From a fresh main menu (as after log-in): moves down to each row of the path and fires. */
	static void open(int... rows) throws Exception {
		Game.closeDialog();
		(GameMenu.instance = new GameMenu()).onShow();
		for (int row : rows) {
			Emu.frames(8);
			for (int i = 0; i < row; i++)
				Emu.key('8');
			Emu.key(-5);
		}
	}

	static void opens(Class<?> screen, int... rows) throws Exception {
		open(rows);
		Emu.waitFor(() -> screen.isInstance(Game.currentScreen));
	}

	@Test
	public void menuRowsInBothLabelModesReachTheirScreens() throws Exception {
		TerrainMidlet.provider = 1;
		Emu.newPlayer();
		assertEquals("", GameMenu.labels[2]);
		opens(HiddenItemScreen.class, 2);
		Emu.key(-7);
		assertSame(GameMenu.instance, Game.currentScreen);
		TerrainMidlet.provider = 0;
		GameMenu.menuIdxH = 0; // a build has one provider: row 2 of mode 1 is not kept for mode 0
		Emu.newPlayer();
		assertEquals(DateUtil.introMenuText(), GameMenu.labels[2]);
		opens(CharacterSelectScreen.class, 0, 2);
		opens(PlayerListScreen.class, 0, 6);
		assertEquals(3, PlayerListScreen.instance.listMode);
		opens(PlayerListScreen.class, 5, 0, 3);
		assertEquals(1, PlayerListScreen.instance.listMode);
		assertEquals(3, PlayerListScreen.instance.type);
		assertTrue(PlayerListScreen.instance.players.size() > 1);
		opens(DetailScreen.class, 5, 1);
		opens(AchievementScreen.class, 5, 4);
		assertEquals(1000, AchievementScreen.instance.coins);
		assertEquals(10, AchievementScreen.instance.target);
		opens(ProfileExtraScreen.class, 5, 5);
		opens(ExtraScreen.class, 6);
		open(5, 6);
		Emu.waitFor(() -> Game.currentDialog == Game.inputDialog);
	}

	@Test
	public void buyACharacterWithXuAndWithLuongThenPlayIt() throws Exception {
		String me = Emu.newPlayer();
		opens(CharacterSelectScreen.class, 0, 2);
		while (CharacterSelectScreen.selected != 1)
			Emu.key('4');
		Emu.tap(Game.centerX, Game.height - 5); // the class description
		assertTrue(Game.popup instanceof CtPop);
		Emu.key(-7);
		assertNull(Game.popup);
		Emu.key(-6);
		Emu.key(-6);
		Emu.waitFor(() -> CharacterSelectScreen.owned[1] == 1 && TerrainMidlet.network.posX == 500 && Game.currentDialog == null);
		Emu.key('6');
		Emu.key(-6); // the menu: xu, luong
		Emu.key('8');
		Emu.key(-6);
		Emu.key(-6);
		Emu.waitFor(() -> CharacterSelectScreen.owned[2] == 1 && TerrainMidlet.network.posY == 5 && Game.currentDialog == null);
		ExtrasTest.set(me, "inv.chest", "1000:9:2:1;1001:1:0:1;"); // a hat worn by class 2, one by class 0
		ExtrasTest.set(me, "inv.worn.2", "1000,0,0,0,0");
		ExtrasTest.set(me, "inv.worn.0", "1001,0,0,0,0");
		Emu.key(-6); // choose
		assertSame(GameMenu.instance, Game.currentScreen);
		assertEquals(2, TerrainMidlet.network.dir);
		// the class's worn set as after a log-in (its piece key and stats), and the other class's set for the character screen
		Emu.waitFor(() -> TerrainMidlet.network.partsA.items[0].tier == 1000 && TerrainMidlet.network.skillLevels[0][0] == 1);
		assertEquals(9, TerrainMidlet.network.partsA.items[0].itemId);
		InventoryTest.rows(2); // TRANG BỊ: row 4 of the Battle menu that the choice went back to
		Emu.waitFor(() -> Game.currentScreen == Assets.instance && Assets.instance.selectedItem() != null);
		assertEquals("Cởi", Assets.instance.leftCommand.label);
		assertArrayEquals(Assets.instance.statsWith(Assets.instance.selectedItem()), Assets.instance.outStats); // counted in
		Emu.atLoginScreen();
		Emu.logInToMenu(me);
		assertEquals(2, TerrainMidlet.network.dir);
		assertEquals(5, TerrainMidlet.network.posY);
		opens(ShopScreen.class, 1, 1); // the class's equipment shop
		assertEquals(2, ShopScreen.instance.getSelectedItem().category);
	}

	@Test
	public void mailShowsAfterTheFirstLogInAndNewMailIsCounted() throws Exception {
		Emu.atLoginScreen();
		String me = Emu.account();
		Emu.send(me, "pw", -7);
		Emu.answer(true);
		Emu.waitFor(() -> Game.currentScreen == MailScreen.instance);
		assertEquals(1, MailScreen.instance.entries.size());
		Emu.key(-7);
		try (Peer peer = new Peer()) {
			peer.send(40, me);
			peer.next(14);
		}
		Emu.waitFor(() -> Game.mailNotifier.count == 1);
		opens(ExtraScreen.class, 6);
		while (ExtraScreen.instance.selected != 0)
			Emu.key('8');
		Emu.key(-5);
		assertSame(MailScreen.instance, Game.currentScreen);
		assertEquals(2, MailScreen.instance.entries.size());
		assertTrue(((MailEntry) MailScreen.instance.entries.elementAt(0)).text.contains("peer"));
		assertEquals(0, Game.mailNotifier.count);
	}

	@Test
	public void addAFriendByNameThenListAndRemoveIt() throws Exception {
		Emu.newPlayer();
		try (Peer peer = new Peer()) {
			open(5, 6);
			Emu.waitFor(() -> Game.currentDialog == Game.inputDialog);
			Emu.type(peer.name);
			Emu.key(-6);
			assertEquals(DateUtil.successText(), Emu.message());
			opens(ExtraScreen.class, 6);
			while (ExtraScreen.instance.selected != 1)
				Emu.key('8');
			Emu.key(-5);
			Emu.waitFor(() -> Game.currentScreen == PlayerListScreen.instance && PlayerListScreen.instance.listMode == 2);
			assertEquals(peer.name, ((Character) PlayerListScreen.instance.players.elementAt(0)).name);
			Emu.key(-5);
			Emu.waitFor(() -> PlayerListScreen.instance.players.isEmpty());
		}
	}

	@Test
	public void aStatPointSpentIsKeptAndShownInTheProfileData() throws Exception {
		Emu.newPlayer();
		opens(ProfileExtraScreen.class, 5, 5);
		Emu.key('8');
		Emu.key(-6);
		Emu.type("2");
		Emu.key(-6);
		opens(DetailScreen.class, 5, 1);
		Emu.waitFor(() -> DetailScreen.instance.rows.contains("Điểm chưa cộng: 3"));
		// the server answers each point; its rows come after both answers
		assertEquals(3, TerrainMidlet.network.power);
		assertEquals(2, Points.spent[1]);
	}

	@Test
	public void tooLittleMoneyAndAnEmptyOrUnknownNameAreRefused() throws Exception {
		Emu.newPlayer();
		opens(CharacterSelectScreen.class, 0, 2);
		while (CharacterSelectScreen.selected != 3)
			Emu.key('6');
		Emu.key(-6);
		Emu.key(-6);
		Emu.key(-6);
		assertEquals("Không đủ tiền.", Emu.message());
		assertEquals(0, CharacterSelectScreen.owned[3]);
		open(5, 6);
		Emu.waitFor(() -> Game.currentDialog == Game.inputDialog);
		Emu.key(-6);
		assertEquals(DateUtil.emptyNameText(), Emu.message());
		Emu.frames(10);
		assertNull(Game.currentDialog);
		open(5, 6);
		Emu.waitFor(() -> Game.currentDialog == Game.inputDialog);
		Emu.type("nobody");
		Emu.key(-6);
		assertEquals(DateUtil.refusedText(), Emu.message());
	}
}
