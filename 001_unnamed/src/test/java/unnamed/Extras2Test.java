package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

import javax.microedition.lcdui.Image;

import selnoVo.Game;
import selnoVo.TerrainMidlet;

/** Tiers 4-7 (icons, the parts on the fighter, aura) and the relic (its stat panel) on the equipment screen, the level fields, the aim assist's 111/51 ops 6-7 and the crest hop (111/64). */
public class Extras2Test {
	@After
	public void atLoginScreen() throws Exception {
		Emu.atLoginScreen();
	}

	@Test
	public void tierItemsAndTheRelicWornAreDrawnWithTheirArtAndStats() throws Exception {
		String name = Emu.newPlayer();
		assertTrue(LvFx.lv4 && LvFx.clv4);
		ExtrasTest.set(name, "inv.chest", "1000:84:0:1;1001:85:0:1;1002:86:0:1;1003:87:0:1;");
		ExtrasTest.set(name, "inv.worn.0", "1000,1001,1002,1003,0");
		InventoryTest.again(name);
		InventoryTest.rows(0, 4);
		Emu.waitFor(() -> Game.currentScreen == Assets.instance);
		// the screen's own paint (the game thread) loads the tier tables and art first: they load once, unguarded
		Emu.waitFor(() -> UMinhFx.bodyImgs[3] != null && ThanFx.csImg != null);
		Emu.frames(4);
		// the worn set on a fighter at (40, 40): the hat (84) and glasses (87) over the body, tier 7's ring on its left
		java.util.function.Consumer<Image> worn = im -> Fighter.draw(im.getGraphics(), (byte) 0, 0, 40, 40, 0, TerrainMidlet.network.partsA);
		assertEquals(0x9B30FF, CostumeTest.pixel(worn, 40, 12));
		assertEquals(0xFFB000, CostumeTest.pixel(worn, 40, 30));
		assertEquals(0xFFB000, CostumeTest.pixel(worn, 24, 26));
		// each worn piece's icon: its tier's mark (84-86, UMinhDo), the relic's (87, DeFx)
		int[] colour = { 0x9B30FF, 0x1E50FF, 0x20E0A0, 0xFFB000 };
		for (int i = 0; i < 4; i++) {
			Item it = TerrainMidlet.network.partsA.items[i];
			assertEquals(colour[i], CostumeTest.pixel(im -> it.drawIcon(im.getGraphics(), 20, 20), 28, 19));
		}
		assertTrue(ThanFx.hutMinh() > 0);
	}

	/** Classes 10 and 11 draw their worn hat, shirt and glasses from their gear tables (/dragon, /hondon tb.bin): a band of the slot's colour on the body. */
	@Test
	public void wornPiecesOfClasses10And11AreDrawnFromTheirGearTables() throws Exception {
		for (int c = 10; c <= 11; c++) {
			String name = Emu.newPlayer(), k = ":" + c + ":1;";
			int[] id = c == 10 ? new int[] { 51, 49, 53 } : new int[] { 56, 54, 57 };
			ExtrasTest.set(name, "class", c);
			ExtrasTest.set(name, "inv.chest", "1000:" + id[0] + k + "1001:" + id[1] + k + "1002:" + id[2] + k);
			ExtrasTest.set(name, "inv.worn." + c, "1000,1001,0,1002,0");
			InventoryTest.again(name);
			java.util.function.Consumer<Image> worn = im -> Fighter.draw(im.getGraphics(), TerrainMidlet.network.dir, 0, 40, 40, 0, TerrainMidlet.network.partsA);
			// the menu header's paint (the game thread) may still be loading the tables and art: they load once, unguarded
			Emu.waitFor(() -> CostumeTest.pixel(worn, 40, 12) == 0xFFFFFF && CostumeTest.pixel(worn, 40, 18) == 0xFFEB00
					&& CostumeTest.pixel(worn, 40, 30) == 0x00F0FF);
		}
	}

	/** Slot 2 (own team) leaves; the enemy uses the bomb (assisted) and fires; the own Thiên Thần, low on HP, hops. */
	@Test
	public void anAssistedItemHidesTheSlotThatLeftAndALowThienThanHops() throws Exception {
		try (Peer p1 = new Peer(); Peer p2 = new Peer()) {
			String me = Emu.newPlayer();
			ExtrasTest.set(me, "class", 12);
			ExtrasTest.set(p1.name, "shops.n6", 1);
			Emu.server.battle(0, me, p1.name, p2.name);
			Emu.waitFor(() -> Game.currentScreen == GameScreen.instance && Battlefield.fighters != null && me.equals(GameScreen.self().name));
			p2.send(74);
			Emu.waitFor(() -> Battlefield.fighters[2].seat < 0); // gone before the enemy's item, whoever's turn it is
			BattleTest.serverHp(me)[0] = 100;
			Emu.waitFor(() -> GameScreen.turnIndex == 1 || GameScreen.myTurn());
			if (GameScreen.turnIndex != 1)
				BattleTest.menu(2);
			Emu.waitFor(() -> GameScreen.turnIndex == 1);
			p1.send(73, (byte) 6);
			p1.send(71, (short) 10, (byte) 5);
			Emu.waitFor(() -> DatFx.hidden[2] && ThienThanFx.daDung[0]);
			assertEquals(0, DatFx.locCount);
		}
	}
}
