/*
 * Drives the logged-in client through the battle-item shop, the category shop, the gift-code and
 * intro rows, and server-pushed prompts. Emu supplies frames, keys, taps and typed text, and
 * Emu.server acts as the server. Most tests begin with Emu.newPlayer, so the money checks read a
 * fresh account's balances from TerrainMidlet.network: posX for xu and posY for the other
 * currency. Other results are read from the client's static state, such as the current screen,
 * dialog or popup. backToLogin leaves the shared client at the login screen for the next class.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.Test;

import selnoVo.Game;
import selnoVo.TerrainMidlet;
import stubserver.Shops;

/** The battle-item shop, gift codes, server prompts and music, against the stand-in server. */
public class ShopsTest {
	/** Runs main-menu or submenu row n once the panel stands still. */
	static void row(int n) throws Exception {
		// Eight frames let the panel stop moving before keys arrive; eight more after fire let the
		// next screen come up.
		Emu.frames(8);
		for (int i = 0; i < n; i++)
			Emu.key(-2);
		Emu.key(-5);
		Emu.frames(8);
	}

	@AfterClass
	public static void backToLogin() throws Exception {
		// The client is shared by all classes, so this one hands it back at the login screen.
		Emu.atLoginScreen();
	}

	@Test
	public void buyBattleItemsCountUpMoneyDownAndKept() throws Exception {
		String name = Emu.newPlayer();
		Emu.server.battle(0, name); // the battle lists the extra items 36 and 37 again: the shop keeps them
		Emu.waitFor(() -> Game.currentScreen == GameScreen.instance);
		// Leaves the battle through its menu so that the game menu returns.
		BattleTest.menu(3);
		Emu.waitFor(() -> Game.currentScreen == GameMenu.instance);
		// Shop row, then its first row: the battle-item shop.
		row(1);
		row(0);
		assertSame(ShopScreen2.instance, Game.currentScreen);
		// A press dragged 40 px upward; after ten frames the grid's scroll position has moved.
		Emu.display().pointerPressed(40, 120);
		Emu.display().pointerDragged(40, 80);
		Emu.frames(10);
		assertTrue(ItemGrid.scrollPos > 0); // the rows follow the finger up
		Emu.display().pointerReleased(40, 80);
		for (int type = 37; type >= 36; type--) { // left from the first cell: 37, then 36 (for lượng)
			Emu.key(-3);
			assertEquals(type, ShopScreen2.selectedItem().type);
			// Opens the buy prompt for the selected item, types a count of 1 and confirms.
			Emu.key(-6);
			Emu.type("1");
			Emu.key(-6);
			// Item 36 takes one more step (-2, then the left soft key) before the purchase goes
			// through.
			if (type == 36) {
				Emu.key(-2);
				Emu.key(-6);
			}
			// Copied into an effectively final local so the lambda can capture it.
			int t = type;
			Emu.waitFor(() -> ShopScreen2.itemAt(t).level == 1);
		}
		// Together the two purchases took 8 from posY, which started at 20.
		assertEquals(20 - 8, TerrainMidlet.network.posY);
		// Four steps right from 36 reach item type 2.
		for (int i = 0; i < 4; i++)
			Emu.key(-4);
		assertEquals(2, ShopScreen2.selectedItem().type);
		Emu.key(-6);
		Emu.type("3");
		Emu.key(-6);
		Emu.waitFor(() -> ShopScreen2.itemAt(2).level == 3);
		// 1000 − 420 − 3 × 70 = 370. The failed 99-item purchase below must leave this same 370.
		assertEquals(1000 - 420 - 3 * 70, TerrainMidlet.network.posX);
		Emu.key(-6);
		Emu.type("99");
		Emu.key(-6);
		assertEquals(DateUtil.notEnoughText(), Emu.message());
		assertEquals(370, TerrainMidlet.network.posX);
		// Keeps the old list so the wait after logging in can tell a freshly loaded list from it.
		java.util.Vector before = ShopScreen2.items;
		Emu.atLoginScreen();
		Emu.logInToMenu(name);
		Emu.waitFor(() -> ShopScreen2.items != before && ShopScreen2.itemAt(2).level == 3);
		Emu.server.battle(0, name); // the item bar shows the bought 36 and 37
		Emu.waitFor(() -> Game.currentScreen == GameScreen.instance && GameScreen.myTurn());
		BattleTest.menu(0);
		String bar = java.util.Arrays.toString(GameScreen.items) + java.util.Arrays.toString(GameScreen.counts);
		// The bar lists 36 and 37 last, with counts ending in 1 and 1, one of each bought.
		assertTrue(bar, bar.contains("36, 37]") && bar.endsWith("1, 1]"));
	}

	@Test
	public void categoryShopShowsTheServersList() throws Exception {
		Emu.newPlayer();
		row(1);
		row(3);
		Emu.waitFor(() -> Game.currentScreen == ItemListScreen.instance && Game.currentDialog == null);
		assertEquals(3, ItemListScreen.instance.itemList.size());
		assertEquals("Mũ Sắt", ItemListScreen.instance.nameText);
		int xu = TerrainMidlet.network.posX;
		Emu.key(-6); // buy with xu (the menu's first line)
		Emu.key(-6);
		InventoryTest.told("Đã mua 1 Mũ Sắt");
		// The amount deducted equals the selected item's goldPrice.
		assertEquals(xu - ItemListScreen.instance.getSelectedItem().goldPrice, TerrainMidlet.network.posX);
		assertEquals(1, InventoryTest.owned(11));
		Emu.key(-7); // the item menu: its last row goes back
		Emu.key(-1);
		Emu.key(-5);
		assertSame(GameMenu.instance, Game.currentScreen);
	}

	@Test
	public void giftCodeFromTheMenuGivesItsRewardOnce() throws Exception {
		Emu.newPlayer();
		row(3);
		assertSame(Game.inputDialog, Game.currentDialog);
		// The same code is entered twice; only the first use pays out.
		Emu.type("tanthu");
		Emu.key(-6);
		assertTrue(Emu.message().startsWith("Nhận quà"));
		// busy is cleared once the reply has been handled.
		assertFalse(GameMenu.instance.busy);
		assertEquals(1200, TerrainMidlet.network.posX);
		row(0); // the gift code row again
		Emu.type("tanthu");
		Emu.key(-6);
		assertEquals("Mã quà tặng đã được dùng.", Emu.message());
		assertEquals(1200, TerrainMidlet.network.posX);
	}

	@Test
	public void introRowShowsTheIntroduction() throws Exception {
		Emu.newPlayer();
		row(2);
		// The popup's first line is the start of the introduction text.
		assertTrue(DateUtil.introText().startsWith(((CtPop) Game.popup).lines[0]));
		Emu.key(-5);
		assertNull(Game.popup);
	}

	@Test
	public void eachServerPromptKindReachesTheClient() throws Exception {
		String name = Emu.newPlayer();
		// Each Shops.line pushes one server command line: status, message, confirm, download, sms,
		// expire.
		Shops.line(Emu.server, "status Xin chào");
		Emu.waitFor(() -> "Xin chào".equals(Game.statusBar.text));
		Shops.line(Emu.server, "message Tin");
		assertEquals("Tin", Emu.message());
		Shops.line(Emu.server, "confirm Đồng ý?");
		Emu.waitFor(() -> Game.currentDialog == Game.dialog);
		Emu.key(-6);
		// Accepting the confirm sends an answer back, which the server echoes with the player's
		// name.
		assertEquals("Đã nhận trả lời: " + name, Emu.message());
		Shops.line(Emu.server, "download http://127.0.0.1/x.jad");
		Emu.waitFor(() -> Game.currentDialog == Game.dialog);
		// -7 dismisses the download prompt and leaves no dialog open.
		Emu.key(-7);
		assertNull(Game.currentDialog);
		Shops.line(Emu.server, "sms 8088 MW NAP");
		assertEquals(DateUtil.successText(), Emu.message());
		Shops.line(Emu.server, "expire");
		assertEquals(DateUtil.sessionText(), Emu.message());
		// expire ends the session, and the client falls back to the login screen.
		Emu.waitFor(() -> Game.currentScreen == LoginScreen.instance);
	}

	@Test
	public void musicStartsWithoutASoundDevice() throws Exception {
		Emu.start();
		// The private static player field is read by reflection; it must be set even without a
		// sound device.
		java.lang.reflect.Field player = TerrainMidlet.class.getDeclaredField("player");
		player.setAccessible(true);
		assertNotNull(player.get(null));
	}
}
