package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

import selnoVo.Game;
import selnoVo.TerrainMidlet;

/** The costume of the stand-in's catalogue (item 100) bought, worn and drawn. */
public class CostumeTest {
	@After
	public void atLoginScreen() throws Exception {
		Emu.atLoginScreen();
	}

	/** The colour at (x, y) of an image as large as the canvas, after draw. */
	static int pixel(java.util.function.Consumer<Image> draw, int x, int y) {
		Image im = Image.createImage(Game.width, Game.height);
		draw.accept(im);
		int[] p = new int[1];
		im.getRGB(p, 0, 1, x, y, 1, 1);
		return p[0] & 0xFFFFFF;
	}

	/** Bought in the equipment shop, worn on the equipment screen: its icon in the worn row, its layer on the fighter in battle. */
	@Test
	public void aCostumeBoughtAndWornIsDrawn() throws Exception {
		String name = Emu.newPlayer();
		InventoryTest.buyEquipment(100);
		InventoryTest.again(name);
		InventoryTest.rows(0, 4);
		Emu.waitFor(() -> Game.currentScreen == Assets.instance);
		while (Assets.instance.selectedItem().itemId != 100)
			Emu.key('6');
		Emu.key(-6); // wear
		Emu.waitFor(() -> CanhHD.costume(TerrainMidlet.network.partsA) == 100);
		assertEquals(0xC03080, pixel(im -> TerrainMidlet.network.partsA.items[1].drawIcon(im.getGraphics(), 0, 0), 8, 8));
		Emu.server.battle(0, name);
		Emu.waitFor(() -> Game.currentScreen == GameScreen.instance && Battlefield.fighters != null && name.equals(GameScreen.self().name));
		assertEquals(0xC03080, pixel(im -> Fighter.draw(im.getGraphics(), (byte) 0, 0, 20, 40, 0, GameScreen.self().itemSet), 20, 25));
	}
}
