package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;

import selnoVo.Game;

/** The extra classes 10-13 firing their shots against the stand-in, and the rules under them. */
public class ExtrasTest {
	@After
	public void atLoginScreen() throws Exception {
		Emu.atLoginScreen();
	}

	/** The stand-in's account state of a player (its "class" is what the character screen sets). */
	static void set(String name, String key, Object v) throws Exception {
		Method m = stubserver.GameServer.class.getDeclaredMethod("state", String.class);
		m.setAccessible(true);
		Object a = m.invoke(Emu.server, name);
		Method s = a.getClass().getDeclaredMethod("set", String.class, Object.class);
		s.setAccessible(true);
		s.invoke(a, key, v);
	}

	/** A new player with the account keys (key, value, ...) in a battle against the bot. */
	static void battle(Object... kv) throws Exception {
		String name = Emu.newPlayer();
		for (int i = 0; i < kv.length; i += 2)
			set(name, (String) kv[i], kv[i + 1]);
		Emu.server.battle(0, name);
		Emu.waitFor(() -> Game.currentScreen == GameScreen.instance && Battlefield.fighters != null && name.equals(GameScreen.self().name));
	}

	/** A battle against the bot as class c; the own turn with 500 HP, the shot fired straight up (it comes down on the shooter when there is no wind). */
	static void fire(int c) throws Exception {
		battle("class", c);
		Emu.waitFor(() -> GameScreen.myTurn());
		Fighter me = GameScreen.self();
		assertEquals(c, me.charType);
		BattleTest.serverHp(me.name)[GameScreen.myIndex] = 500;
		for (int i = 0; i < 60 && me.angle != 90; i++)
			Emu.key(me.angle < 90 == (me.mode == 0) ? -2 : -1);
		Emu.key(-5);
		Emu.frames(20);
		Emu.key(-5);
		Emu.waitFor(() -> GameScreen.world.projectiles.size() > 0);
	}

	/** Each extra class fires its shot; the heal shot (13) falls on its shooter and heals him, taking nothing. */
	@Test
	public void eachExtraClassFiresItsShot() throws Exception {
		System.setProperty("battle.wind", "0");
		try {
			fire(10);
			assertEquals(3, GameScreen.world.projectiles.size());
			assertEquals(60, ((Projectile) GameScreen.world.projectiles.elementAt(0)).type);
			Emu.waitFor(() -> GameScreen.world.projectiles.size() == 0);
			for (int c = 11; c <= 13; c++) {
				Emu.atLoginScreen();
				fire(c);
				assertEquals(50 + c, ((Projectile) GameScreen.world.projectiles.elementAt(0)).type);
			}
			Emu.waitFor(() -> NoiTaiFx.diem(GameScreen.self()) == 1);
			assertEquals(3, HonDonFx.nayMax);
			Emu.waitFor(() -> GameScreen.self().hp == 650); // 500 and the stand-in's heal of 150, nothing taken
		} finally {
			System.clearProperty("battle.wind");
		}
	}

	/** The selected cell of the item bar is drawn above the command bar; 36 hits the bot; 37's bonus waits, through a skipped turn and the bot's shot, for the own next shot. */
	@Test
	public void anExtraItemFromTheBarHitsTheEnemies() throws Exception {
		battle("shops.n36", 1, "shops.n37", 1);
		Emu.waitFor(() -> GameScreen.myTurn());
		Fighter bot = Battlefield.fighters[1 - GameScreen.myIndex];
		int shop = ShopScreen2.itemAt(36).level;
		for (int id = 36; id <= 37; id++) {
			BattleTest.menu(0);
			while (GameScreen.items[GameScreen.itemSel] != id)
				Emu.key(-4);
			int[] frame = new int[1];
			GameScreen.instance.paint(new BossTest.Drawn() {
				public void fillRect(int x, int y, int w, int h) {
					frame[0] = w == 18 && h == 18 ? y + h : frame[0];
				}
			});
			assertTrue(frame[0] > 0 && frame[0] <= Game.height - Overlay.barHeight);
			Emu.key(-5);
		}
		Emu.waitFor(() -> bot.hp == bot.maxHp - 100);
		assertEquals(0, VpFx.values[36]);
		assertEquals(shop - 1, ShopScreen2.itemAt(36).level); // "Đang có" in the item shop
		BattleTest.menu(2);
		Emu.waitFor(() -> GameScreen.world.projectiles.size() > 0 && GameScreen.world.owner == bot.index);
		assertNotEquals(2, VpFx.theme);
		Emu.waitFor(() -> GameScreen.myTurn());
		assertEquals(1, VpFx.cnCon[GameScreen.myIndex]); // the badge of the bonus waiting
		Emu.key(-5);
		Emu.frames(5);
		Emu.key(-5);
		Emu.waitFor(() -> GameScreen.world.projectiles.size() > 0);
		assertTrue(VpFx.theme == 2 || VpFx.comboIdx == GameScreen.myIndex); // its combo, unless 36's duel theme takes the shot
		assertEquals(2, VpFx.comboMult); // labelled "X2", the bonus applied
		assertEquals(0, VpFx.cnCon[GameScreen.myIndex]); // the badge gone with the bonus used
	}

	/** 111/50: ids below 36, 38 and 100 are dropped; the list replaces the earlier one. */
	@Test
	public void idsOutsideTheExtraRangeAreDropped() throws Exception {
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream d = new java.io.DataOutputStream(b);
		d.writeByte(4);
		for (int id : new int[] { 5, 38, 100, 40 }) {
			d.writeByte(id);
			d.writeUTF("x");
			d.writeUTF("y");
			d.writeInt(1);
			d.writeInt(-1);
			d.writeInt(-1);
		}
		VpFx.msgItem(new java.io.DataInputStream(new java.io.ByteArrayInputStream(b.toByteArray())));
		assertFalse(VpFx.la(5) || VpFx.la(38) || VpFx.la(100) || VpFx.la(36));
		assertTrue(VpFx.la(40));
	}

	/** A tier-2 item worn, rank 5 and a pet of level 1, the tiered skin 89 worn: the fighter's tier, pet level and skin in battle. */
	@Test
	public void aTieredItemRankAndPetShowOnTheFighter() throws Exception {
		battle("extras.set", "82,0,0,0,0");
		Emu.waitFor(() -> NangCapFx.tierOf(GameScreen.self().itemSet) == 2);
		Emu.atLoginScreen();
		battle("extras.rank", 5, "extras.pet", 1);
		Emu.waitFor(() -> NangCapFx.tierOf(GameScreen.self().itemSet) == 5 && DeFx.bacKL(GameScreen.self().itemSet) == 1
				&& VpFx.badgeId[GameScreen.myIndex] == 5);
		Emu.atLoginScreen();
		battle("extras.set", "0,89,0,0,0");
		assertEquals(0, SkinTangFx.weaponSkin(GameScreen.self().itemSet));
		assertNotNull(SkinTangFx.loadTable(0));
	}

	/** The hat of the private skin: the pack comes in chunks (113/90, 111/92), is kept in the record store and drawn. */
	@Test
	public void aPrivateSkinIsDownloadedKeptAndShown() throws Exception {
		battle("extras.set", "0,94,0,0,0");
		Emu.waitFor(() -> SkinRiengFx.slotState != null && SkinRiengFx.slotState[1] == 1);
		assertNotNull(SkinRiengFx.rmsDoc(1));
		assertEquals(1, SkinRiengFx.skinOf(GameScreen.self().itemSet));
		assertTrue(SkinRiengFx.loadSkin(1) >= 0);
	}

	/** 111/92: a chunk at another offset than the next expected one is refused. */
	@Test
	public void aSkinChunkOutOfOrderIsRefused() throws Exception {
		Emu.newPlayer();
		SkinRiengFx.downloadSkin = 7;
		SkinRiengFx.taiOff = 0;
		SkinRiengFx.taiBuf = null;
		SkinRiengFx.msg(92, chunk(7, 100, 10, 10));
		assertNull(SkinRiengFx.taiBuf);
		SkinRiengFx.msg(92, chunk(7, 100, 0, 10));
		assertEquals(10, SkinRiengFx.taiOff);
		SkinRiengFx.msg(92, chunk(7, 100, 30, 10));
		assertEquals(10, SkinRiengFx.taiOff);
		SkinRiengFx.downloadSkin = -1;
	}

	static java.io.DataInputStream chunk(int skin, int total, int offset, int len) throws Exception {
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream d = new java.io.DataOutputStream(b);
		d.writeShort(skin);
		d.writeInt(total);
		d.writeInt(offset);
		d.writeShort(len);
		d.write(new byte[len]);
		return new java.io.DataInputStream(new java.io.ByteArrayInputStream(b.toByteArray()));
	}
}
