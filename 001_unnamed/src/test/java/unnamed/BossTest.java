package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Image;

import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDisplayGraphics;

import selnoVo.Game;

/** A boss battle on a special map against the stand-in server, and the rules of the boss messages. */
public class BossTest {
	@After
	public void atLoginScreen() throws Exception {
		Emu.atLoginScreen();
	}

	/** A battle on map index (Level.mapFiles) against its boss, seat 1. */
	static Fighter boss(int map) throws Exception {
		String name = Emu.newPlayer();
		Emu.server.battle(map, name);
		Emu.waitFor(() -> Game.currentScreen == GameScreen.instance && Battlefield.fighters != null);
		return Battlefield.fighters[1];
	}

	static void send(int cmd, int... bytes) throws Exception {
		byte[] b = new byte[bytes.length];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) bytes[i];
		new ConfigStore().onMessage(new Message((byte) cmd, b));
	}

	/** Counts what is drawn and keeps the last string, and where each string is (x, y). */
	static class Drawn extends J2SEDisplayGraphics {
		int n;
		String text;
		java.util.Map<String, int[]> at = new java.util.HashMap<>();

		Drawn() {
			super(awt(), (MutableImage) Image.createImage(Game.width, Game.height));
		}

		static Graphics2D awt() {
			Graphics2D g = new BufferedImage(Game.width, Game.height, BufferedImage.TYPE_INT_ARGB).createGraphics();
			g.setClip(0, 0, Game.width, Game.height);
			return g;
		}

		public void drawImage(Image im, int x, int y, int a) { n++; }
		public void drawRegion(Image im, int sx, int sy, int w, int h, int t, int x, int y, int a) { n++; }
		public void fillRect(int x, int y, int w, int h) { n++; }
		public void drawString(String s, int x, int y, int a) { at.put(text = s, new int[] { x, y }); }
	}

	/** Each special map picked alone in a room (the boss is the opponent): the room shows its name and the grid opens on it again; its layer draws, the boss fires its first bullet, and the turn's line is clear of the room's buttons. */
	@Test
	public void eachBossMapFromARoomDrawsItsLayerAndTheBossFires() throws Exception {
		System.setProperty("battle.turn", "1");
		try {
			for (int map = 6; map <= 11; map++) {
				Emu.newPlayer();
				RoomsTest.quickPlay();
				RoomsTest.roomMenu("B\u1ea3n \u0111\u1ed3 boss");
				Emu.waitFor(() -> LevelSelectScreen.instance.isShowing());
				for (int i = 3; i != map - 6; i += i < map - 6 ? 1 : -1)
					Emu.key(i < map - 6 ? '6' : '4');
				Emu.key(-5);
				RoomsTest.inRoom();
				Drawn r = new Drawn();
				Fonts.instance.paint(r);
				assertTrue(r.at.containsKey(Level.names[map]));
				RoomsTest.roomMenu("B\u1ea3n \u0111\u1ed3 boss");
				Emu.waitFor(() -> LevelSelectScreen.instance.isShowing());
				LevelSelectScreen.instance.paint(r);
				assertTrue(r.at.containsKey(map - 5 + ". " + Level.names[map]));
				Emu.key(-7);
				RoomsTest.inRoom();
				Emu.key(-5);
				Emu.waitFor(() -> Game.currentScreen == GameScreen.instance && Battlefield.fighters != null);
				assertEquals(map, GameScreen.level.mapIndex);
				assertEquals(15, Battlefield.fighters[1].charType);
				Emu.waitFor(() -> GameScreen.world.projectiles.size() > 0 && GameScreen.world.owner == 1);
				assertEquals(37, ((Projectile) GameScreen.world.projectiles.elementAt(0)).type);
				Drawn g = new Drawn();
				ThachDauFx.ambient(g);
				assertTrue("map " + map, g.n > 0);
				GameScreen.instance.paint(g);
				assertTrue(g.at.entrySet().stream().anyMatch(e -> e.getKey().contains(" gi\u00f3 ") && e.getValue()[1] > 4 + DauGiaiFx.NH)); // below the referee button (111/81 came with the start)
			}
		} finally {
			System.clearProperty("battle.turn");
		}
	}

	@Test
	public void aShortBreathReachesAFullRangeMinionsTakeOnlyFreeSlotsFromEightHpIsThe127sAndDeathIsDrawn() throws Exception {
		Fighter boss = boss(10);
		Emu.waitFor(() -> HonDonBossFx.animP == boss && GameScreen.myTurn());
		send(114, 1, 1, 0, 30, 0, 40);
		assertEquals(320, HonDonBossFx.fireRange);
		send(114, 1, 1, 0, 30, 0, 41);
		assertEquals(41, HonDonBossFx.fireRange);
		send(111, 23, 3, 0, 1, 'm', 0, 0, 0, 100, 1, 0, 100, 0, 100);
		send(111, 23, 8, 0, 1, 'm', 0, 0, 0, 100, 1, 0, 100, 0, 100);
		assertNull(Battlefield.fighters[3]);
		assertEquals("m", Battlefield.fighters[8].name);
		send(127, 1, 0, 0, 4, 0xd2, 0, 0, 11, 0xb8);
		send(111, 6, 1, 0, 0, 7, 0xd0, 0, 0, 11, 0xb8, 1);
		Drawn g = new Drawn();
		GameScreen.instance.paint(g);
		assertFalse(g.at.containsKey(boss.name)); // its renderer's HP label only, no name beside the minion's
		ThachDauFx.hp(boss, g, 0, 0); // at the screen's top left corner
		assertEquals("HP: 1.234/3.000", g.text);
		int[] at = g.at.get(g.text);
		assertTrue(at[0] >= FontDraw.smallFont.stringWidth(g.text) / 2 && at[1] >= GameScreen.TOP); // kept on the screen, below the turn's line
		boss.hp = 0;
		boss.state = 5;
		GameScreen.instance.paint(g);
		assertTrue(HonDonBossFx.deathStart >= 0);
	}
}
