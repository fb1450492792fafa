package unnamed;

import static org.junit.Assert.*;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

import selnoVo.Game;
import selnoVo.TerrainMidlet;

/**
 * Equipment, chest, gifts, transfers and the two item shops, from the main menu's rows against the
 * stand-in server (its catalogue.txt), as a user does them.
 */
public class InventoryTest {
	@After
	public void atLoginScreen() throws Exception {
		Game.menu.names = false;
		Game.popup = null;
		Emu.atLoginScreen();
	}

	/** Opens menu rows: each index is a row of the level shown, then fire. */
	static void rows(int... path) throws Exception {
		for (int n : path) {
			Emu.frames(25);
			for (int i = 0; i < n; i++)
				Emu.key('8');
			Emu.key(-5);
		}
	}

	/** The shop (Shop row 1 grid, or Shop row 2 list) with item id selected. */
	static Item buyable(int row, int id) throws Exception {
		rows(1, row);
		Emu.waitFor(() -> Game.currentScreen != null && Game.currentScreen == (row == 1 ? ShopScreen.instance : ItemListScreen.instance));
		return select(row, id);
	}

	static Item select(int row, int id) throws Exception {
		for (int i = 0; i < 30; i++) {
			Item it = row == 1 ? ShopScreen.instance.getSelectedItem() : ItemListScreen.instance.getSelectedItem();
			if (it.itemId == id)
				return it;
			Emu.key('6');
		}
		throw new AssertionError("no item " + id);
	}

	/** Buys equipment id in the equipment shop with xu through the left key (and the currency menu). */
	static void buyEquipment(int id) throws Exception {
		Item it = buyable(1, id);
		drawn(ShopScreen.instance);
		Emu.key(-6);
		if (it.gemPrice != -1)
			Emu.key(-6); // the menu's first line: xu
		told("Đã mua");
	}

	/** The message box that starts with text, then closed (other boxes before it are passed over). */
	static String told(String text) throws Exception {
		Emu.waitFor(() -> Game.currentDialog == Game.dialog && String.join(" ", Game.dialog.lines).startsWith(text));
		return Emu.message();
	}

	/** Logs in again: the main menu at its first level. */
	static void again(String name) throws Exception {
		Emu.atLoginScreen();
		Emu.logInToMenu(name);
	}

	/** The chest (Profile row 2) with item id selected. */
	static GridPanel chest(int id) throws Exception {
		rows(5, 2);
		Emu.waitFor(() -> GridPanel.active != null && Game.currentScreen == GridPanel.active);
		GridPanel p = GridPanel.active;
		while (p.getSelectedItem().itemId != id)
			Emu.key('6');
		return p;
	}

	/** Runs the line of the item menu (left key of the chest) that starts with text. */
	static void itemMenu(String text) throws Exception {
		Emu.key(-6);
		Emu.waitFor(() -> Game.menu.names);
		while (!Game.menu.item(Game.menu.selected).label.startsWith(text))
			Emu.key('8');
		Emu.key(-5);
	}

	/** The screen draws (onto an image as large as the canvas). */
	static void drawn(Overlay screen) {
		screen.paint(Image.createImage(Game.width, Game.height).getGraphics());
	}

	/** The own fighter drawn with its worn set (the main menu's and equipment screen's figure), as pixels. */
	static int[] fighter() {
		Image im = Image.createImage(Game.width, Game.height);
		Fighter.draw(im.getGraphics(), TerrainMidlet.network.dir, 0, 40, 100, 0, TerrainMidlet.network.partsA);
		int[] p = new int[Game.width * Game.height];
		im.getRGB(p, 0, Game.width, 0, 0, Game.width, Game.height);
		return p;
	}

	static int owned(int id) {
		int n = 0;
		for (int i = 0; i < Assets.inventory.size(); i++)
			if (((Item) Assets.inventory.elementAt(i)).itemId == id)
				n += ((Item) Assets.inventory.elementAt(i)).stackCount;
		return n;
	}

	@Test
	public void buyEquipmentWearAndTakeOff() throws Exception {
		String name = Emu.newPlayer();
		int xu = TerrainMidlet.network.posX;
		buyEquipment(1);
		assertEquals(xu - 100, TerrainMidlet.network.posX);
		for (Object o : ShopScreen.instance.visibleItems) // the shop lists only pieces with a price
			assertTrue(((Item) o).name, ((Item) o).goldPrice != -1 || ((Item) o).gemPrice != -1);
		again(name);
		rows(0, 4);
		Emu.waitFor(() -> Game.currentScreen == Assets.instance && Assets.instance.selectedItem() != null);
		Item piece = Assets.instance.selectedItem();
		assertEquals(1, piece.itemId); // the piece bought
		drawn(Assets.instance);
		int hp = Assets.instance.outStats[0], shown = TerrainMidlet.network.counterA[0]; // against the bare slot
		assertTrue(shown > 0);
		int[] bare = fighter();
		Emu.key(-6); // wear
		// the worn set (34), then the chest (30), which compares the piece again: no change left
		Emu.waitFor(() -> TerrainMidlet.network.partsA.items[0].tier == piece.tier && TerrainMidlet.network.counterA[0] == 0);
		assertEquals("Cởi", Assets.instance.leftCommand.label);
		assertEquals(hp + shown, Assets.instance.outStats[0]); // the change shown is the change made
		assertFalse(java.util.Arrays.equals(bare, fighter())); // the worn hat is drawn, not the default one
		Emu.key(-6); // take off
		Emu.waitFor(() -> TerrainMidlet.network.partsA.items[0].tier == 0);
	}

	@Test
	public void specialShopQuantityUseAndRecipe() throws Exception {
		String name = Emu.newPlayer();
		int xu = TerrainMidlet.network.posX, luong = TerrainMidlet.network.posY, had = owned(21);
		buyable(2, 21);
		drawn(ItemListScreen.instance);
		Emu.key(-5); // the quantity: currency menu, then the number
		Emu.key(-6);
		Emu.waitFor(() -> Game.currentDialog == Game.inputDialog);
		Emu.type("3");
		Emu.key(-6);
		Emu.key(-6); // confirm the total
		told("Đã mua");
		assertEquals(had + 3, owned(21));
		assertEquals(xu - 60, TerrainMidlet.network.posX);
		select(2, 23); // the recipe book, for luong only
		Emu.key(-6);
		told("Đã mua");
		assertEquals(luong - 2, TerrainMidlet.network.posY);
		again(name);
		drawn(chest(21));
		itemMenu("Dùng");
		told("Đã dùng 1 Bình máu");
		assertEquals(had + 2, owned(21));
		chest(23);
		itemMenu(ChiTiet.CT);
		Emu.waitFor(() -> Game.currentScreen == FormulaTable.instance);
		assertEquals(2, FormulaTable.instance.entries.size());
		drawn(FormulaTable.instance);
		assertEquals(5, ((FormulaEntry) FormulaTable.instance.entries.elementAt(0)).value);
	}

	/** Gives the selected chest piece to the player through the item menu, with the protection code. */
	static void give(String to, String code) throws Exception {
		itemMenu("Tặng");
		Emu.waitFor(() -> Game.menu.names && Game.menu.items.size() > 0);
		while (!Game.menu.item(Game.menu.selected).label.equals(to))
			Emu.key('8');
		Emu.key(-5);
		Emu.waitFor(() -> Game.currentDialog == Game.inputDialog);
		Emu.type(code);
		Emu.key(-6);
	}

	@Test
	public void protectionCodeGiftAndAccept() throws Exception {
		try (Peer peer = new Peer()) {
			String name = Emu.newPlayer();
			rows(5, 7); // MÃ BẢO VỆ: none yet, so a new one, twice
			for (int i = 0; i < 2; i++) {
				Emu.waitFor(() -> Game.currentDialog == Game.inputDialog);
				Emu.type("abcd");
				Emu.key(-6);
			}
			told("Đã lưu mã bảo vệ");
			assertFalse(GameMenu.instance.busy); // the profile list shows again
			again(name);
			buyEquipment(2);
			again(name);
			chest(2);
			give(peer.name, "wxyz");
			told("Sai mã bảo vệ");
			give(peer.name, "abcd");
			told("Đã gửi lời tặng");
			DataInputStream offer = peer.next111(21);
			assertEquals(2, offer.readByte());
			peer.send(113, (byte) 3, offer.readInt(), (byte) 1);
			told(peer.name + " đã nhận Mũ Cao Thủ");
			Emu.waitFor(() -> owned(2) == 0);
			// The other way: the peer offers it back and the client accepts in the confirm box.
			DataInputStream chest = peer.next(30).data;
			chest.skipBytes(8);
			int key = chest.readInt();
			peer.send(113, (byte) 5, "", "pqrs");
			peer.send(113, (byte) 2, key, TerrainMidlet.network.index, "pqrs");
			Emu.waitFor(() -> Game.currentDialog == Game.dialog && Game.dialog.lines[0].startsWith(peer.name));
			Emu.key(-6);
			Emu.waitFor(() -> owned(2) == 1);
		}
	}

	@Test
	public void transferToAnotherClass() throws Exception {
		String name = Emu.newPlayer();
		MenusTest.opens(CharacterSelectScreen.class, 0, 2);
		while (CharacterSelectScreen.selected != 1)
			Emu.key('4');
		Emu.key(-6); // buy class 1 with xu
		Emu.key(-6);
		Emu.waitFor(() -> CharacterSelectScreen.owned[1] == 1);
		again(name);
		buyEquipment(1);
		again(name);
		chest(1);
		itemMenu("Chuyển nhân vật");
		Emu.waitFor(() -> Game.menu.names);
		assertEquals(1, Game.menu.items.size()); // the owned classes but the piece's, as the character screen names them
		assertTrue(Game.menu.item(0).label.startsWith("Nhân vật 2"));
		Emu.key(-5);
		Emu.waitFor(() -> Game.currentDialog == Game.dialog);
		Emu.key(-6);
		told("Đã chuyển Mũ Da");
		Emu.waitFor(() -> ((Item) Assets.inventory.lastElement()).category == 1); // the chest comes after the message
		assertNotNull(ItemSet.findItem((byte) 1, (byte) 0, (short) 1)); // its look on class 1, to draw it worn there
	}

	@Test
	public void tooLittleMoney() throws Exception {
		Emu.newPlayer();
		int xu = TerrainMidlet.network.posX, had = owned(8);
		buyable(1, 8);
		Emu.key(-6);
		told("Không đủ tiền.");
		assertEquals(xu, TerrainMidlet.network.posX);
		assertEquals(had, owned(8));
	}
}
