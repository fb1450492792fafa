package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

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

	@Test
	public void linhMieuOnCamKhuIsDrawnBreathesAndFiresItsBullet() throws Exception {
		System.setProperty("battle.turn", "1");
		try {
			Fighter boss = boss(11);
			assertEquals(15, boss.charType);
			Emu.waitFor(() -> LinhMieuFx.animP == boss);
			Emu.waitFor(() -> LinhMieuFx.fireP == boss);
			Emu.waitFor(() -> GameScreen.world.projectiles.size() > 0 && GameScreen.world.owner == 1);
			assertEquals(37, ((Projectile) GameScreen.world.projectiles.elementAt(0)).type);
		} finally {
			System.clearProperty("battle.turn");
		}
	}

	@Test
	public void aShortBreathReachesAFullRangeAndMinionsTakeOnlyFreeSlotsFromEight() throws Exception {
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
	}
}
