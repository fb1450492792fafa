package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

import selnoVo.Game;

/** The battle against the stand-in server's bot or a second player, through the client's keys. */
public class BattleTest {
	/** Other test classes find the login screen. */
	@After
	public void atLoginScreen() throws Exception {
		Emu.atLoginScreen();
	}

	/** A battle (against the bot, or the peers) has started and it is the own turn. */
	static Fighter myTurn(Peer... peers) throws Exception {
		String name = Emu.newPlayer();
		// Seat order of the names: the new player first, then the peers in the order given.
		String[] names = new String[peers.length + 1];
		names[0] = name;
		for (int i = 0; i < peers.length; i++)
			names[i + 1] = peers[i].name;
		Emu.server.battle(0, names);
		Emu.waitFor(() -> Game.currentScreen == GameScreen.instance && Battlefield.fighters != null);
		// Only a bot battle waits for the own turn, with no message showing and moves left; with
		// peers, each test checks whose turn it is itself.
		if (peers.length == 0)
			Emu.waitFor(() -> GameScreen.myTurn() && GameScreen.messages.list.size() == 0 && GameScreen.moveLeft > 0);
		return GameScreen.self();
	}

	/** The stand-in's HP table of the battle the player is in (its classes are package-private). */
	static int[] serverHp(String name) throws Exception {
		java.lang.reflect.Method online = stubserver.GameServer.class.getDeclaredMethod("online", String.class),
				of = Class.forName("stubserver.Battle").getDeclaredMethod("of", online.getReturnType());
		java.lang.reflect.Field hp = of.getReturnType().getDeclaredField("hp");
		online.setAccessible(true);
		of.setAccessible(true);
		hp.setAccessible(true);
		return (int[]) hp.get(of.invoke(null, online.invoke(Emu.server, name)));
	}

	/**
	 * Counts block pixels whose alpha byte is nonzero: 0x80FFFFFF counts and 0x00FFFFFF does not.
	 * A hole lowers the count.
	 */
	static int solid() {
		int n = 0;
		for (int i = 0; i < Level.blocks.size(); i++)
			for (int p : ((Block) Level.blocks.elementAt(i)).pixels)
				n += p >>> 24 != 0 ? 1 : 0;
		return n;
	}

	/** Opens the battle menu, once the start's auto item flag (111/60) has put its row in, and runs its row (0 items, 1 auto item, 2 skip, 3 leave). */
	static void menu(int row) throws Exception {
		// Each -2 press steps one row, so row 3 takes three presses between opening with -6 and
		// running with -5.
		Emu.waitFor(() -> LtFx.trongLt);
		Emu.key(-6);
		for (int i = 0; i < row; i++)
			Emu.key(-2);
		Emu.key(-5);
	}

	@Test
	public void aBattleStartsMovesAndAShotCarvesAHoleAndTakesHp() throws Exception {
		// Sets the wind to 0 only while the battle is set up; the property is cleared once myTurn
		// returns.
		System.setProperty("battle.wind", "0");
		Fighter me = myTurn();
		System.clearProperty("battle.wind");
		assertEquals("Bot", Battlefield.fighters[1 - GameScreen.myIndex].name);
		int x = me.x, ground = solid();
		// One press of -4 moves the fighter 3 px.
		Emu.key(-4);
		assertEquals(x + 3, me.x);
		// Picks -2 when the angle is below 85 in mode 0, or above it in the other mode, and -1 in
		// the other two cases. This walks the angle to 85 within 60 presses.
		for (int i = 0; i < 60 && me.angle != 85; i++)
			Emu.key(me.angle < 85 == (me.mode == 0) ? -2 : -1);
		int hp = me.hp;
		// Holding fire for 15 frames fires nothing; the shot leaves only on release, with power of
		// at least 15.
		Emu.display().keyPressed(-5);
		Emu.frames(15);
		assertEquals(0, GameScreen.world.projectiles.size());
		Emu.display().keyReleased(-5);
		Emu.waitFor(() -> GameScreen.world.projectiles.size() > 0);
		assertTrue(Fighter.power >= 15);
		// The hole and the damage are checked only once every projectile is gone.
		Emu.waitFor(() -> GameScreen.world.projectiles.size() == 0);
		assertTrue(solid() < ground);
		assertTrue(me.hp < hp);
	}

	@Test
	public void anInvitationAcceptedOverTheBattleMenuShowsTheRoomAlone() throws Exception {
		try (Peer p = new Peer()) {
			p.send(13, (byte) 3);
			p.next(61);
			p.send(65, myTurn().name);
			p.next(13);
			Emu.waitFor(() -> LtFx.trongLt);
			Emu.key(-6);
			assertTrue(Game.menu.names);
			p.send(5, selnoVo.TerrainMidlet.network.index);
			Emu.waitFor(() -> Game.currentDialog != null);
			// Accepting the invitation from over the battle menu must show the room screen
			// (Fonts.instance) with the menu's names flag off.
			Emu.key(-6);
			Emu.waitFor(() -> Game.currentScreen == Fonts.instance);
			assertFalse(Game.menu.names);
		}
	}

	@Test
	public void theTimerPassesTheTurnToTheBotWhichFires() throws Exception {
		// With the turn property at 1 the own turn runs out untouched. The finally clears the
		// property even when a wait times out.
		System.setProperty("battle.turn", "1");
		try {
			myTurn();
			Emu.waitFor(() -> GameScreen.turnIndex == 1 - GameScreen.myIndex);
			Emu.waitFor(() -> GameScreen.world.projectiles.size() > 0);
			assertEquals(1 - GameScreen.myIndex, GameScreen.world.owner);
		} finally {
			System.clearProperty("battle.turn");
		}
	}

	/** The stand-in's owned count of a battle item type. */
	static int owned(String name, int type) {
		try {
			// Reads the private state(name) and then getInt("shops.n" + type, 0), so a type never
			// bought reads 0.
			java.lang.reflect.Method m = stubserver.GameServer.class.getDeclaredMethod("state", String.class);
			m.setAccessible(true);
			Object a = m.invoke(Emu.server, name);
			m = a.getClass().getDeclaredMethod("getInt", String.class, int.class);
			m.setAccessible(true);
			return (Integer) m.invoke(a, "shops.n" + type, 0);
		} catch (ReflectiveOperationException e) {
			// Wrapped unchecked so that waitFor lambdas, which cannot throw checked exceptions,
			// can call it.
			throw new RuntimeException(e);
		}
	}

	/** A new player buys count of the battle item type, puts it in the first slot of a quick-play room, seats the bot and starts: the own turn. */
	static String roomBattleWithItem(int type, int count) throws Exception {
		String name = Emu.newPlayer();
		Messenger.getInstance().buyItem((byte) 0, (byte) type, (byte) count);
		// The shop's level of the item must equal count; after buying 2 bombs it is 2.
		Emu.waitFor(() -> ShopScreen2.itemAt(type).level == count);
		RoomsTest.quickPlay();
		RoomsTest.roomMenu("V\u1eadt ph\u1ea9m");
		// Presses -4 once for each step of type: type 6 takes six presses before -6 and -7.
		for (int i = 0; i < type; i++)
			Emu.key(-4);
		Emu.key(-6);
		Emu.key(-7);
		RoomsTest.invite("bot");
		Emu.message();
		// The bot sits as "bot1" once the invite's message box is closed; -5 then starts the
		// battle.
		Emu.waitFor(() -> RoomsTest.seated("bot1"));
		Emu.key(-5);
		Emu.waitFor(() -> Game.currentScreen == GameScreen.instance && GameScreen.myTurn() && GameScreen.messages.list.size() == 0);
		return name;
	}

	@Test
	public void autoItemTheOwnedBombFromTheRoomSlotsAndSkipThroughTheBattleMenu() throws Exception {
		// Buys two items of type 6. Row 1 turns the auto item on, then row 0 opens the items with
		// type 6 in slot 0.
		String name = roomBattleWithItem(6, 2);
		menu(1);
		Emu.waitFor(() -> LtFx.autoBat);
		menu(0);
		assertEquals(6, GameScreen.items[0]);
		Emu.key(-5);
		assertEquals(1, GameScreen.counts[0]);
		Emu.waitFor(() -> owned(name, 6) == 1);
		Emu.key(-5);
		Emu.key(-5);
		Emu.waitFor(() -> GameScreen.world.projectiles.size() > 0);
		// The shot in flight has to be of the used item's type, 6.
		assertEquals(6, ((Projectile) GameScreen.world.projectiles.elementAt(0)).type);
		Emu.waitFor(() -> GameScreen.myTurn());
		// Row 2 skips, so the turn passes.
		menu(2);
		Emu.waitFor(() -> GameScreen.turnIndex != GameScreen.myIndex);
	}

	@Test
	public void anOwnedDoubleShotFiresTwice() throws Exception {
		String name = roomBattleWithItem(3, 1);
		menu(0);
		assertEquals(3, GameScreen.items[0]);
		Emu.key(-5);
		Emu.waitFor(() -> owned(name, 3) == 0);
		Fighter me = GameScreen.self();
		for (int i = 0; i < 60 && me.angle != 85; i++)
			Emu.key(me.angle < 85 == (me.mode == 0) ? -2 : -1);
		Emu.display().keyPressed(-5);
		Emu.frames(15);
		Emu.display().keyReleased(-5);
		// These are one-element arrays because the lambda can only capture effectively final
		// locals. A new first projectile owned by the player counts one shot, until the turn
		// passes.
		Object[] seen = { null };
		int[] shots = { 0 };
		Emu.waitFor(() -> {
			java.util.Vector v = GameScreen.world.projectiles;
			if (v.size() > 0 && v.elementAt(0) != seen[0] && GameScreen.world.owner == GameScreen.myIndex) {
				seen[0] = v.elementAt(0);
				shots[0]++;
			}
			return GameScreen.turnIndex != GameScreen.myIndex;
		});
		assertEquals(2, shots[0]);
	}

	@Test
	public void chatInBattleAWinWhenThePeerLeavesAndALossEachBackToTheMenu() throws Exception {
		Peer peer = new Peer();
		myTurn(peer);
		peer.send(4, "xin chao");
		Emu.waitFor(() -> Game.effects.size() > 0 && Game.effects.elementAt(0) instanceof MessageBubble);
		// If the chat bubble showed during the own turn, that turn is skipped through row 2, so
		// that the peer then gets the turn.
		if (GameScreen.turnIndex == GameScreen.myIndex) {
			Emu.waitFor(GameScreen::myTurn);
			menu(2);
		}
		Emu.waitFor(() -> GameScreen.turnIndex != GameScreen.myIndex && GameScreen.messages.list.size() == 0);
		long end = GameScreen.turnTimer.end;
		peer.send(71, (short) 85, (byte) 25);
		Emu.waitFor(() -> GameScreen.world.projectiles.size() > 0);
		assertEquals(end, GameScreen.turnTimer.end); // the own turn's time starts when the peer's shot is played out
		// The peer leaves, which gives the win banner; -7 then closes it.
		peer.send(74);
		Emu.waitFor(() -> GameScreen.banner != null);
		assertTrue(GameScreen.banner.endsWith("TH\u1eaeNG !"));
		Emu.key(-7);
		assertSame(GameMenu.instance, Game.currentScreen); // a console battle: the player sits in no room
		Peer other = new Peer();
		// A second battle with a new peer. Row 3 leaves it, and the peer has to get a 74 whose
		// first byte is 1.
		myTurn(other);
		menu(3);
		assertSame(GameMenu.instance, Game.currentScreen);
		assertEquals(1, other.next(74).data.readByte());
	}

	@Test
	public void aSpectatorJoinsMidBattleAndSeesTheHolesSoFar() throws Exception {
		String me = Emu.newPlayer();
		// Loads map 0 untouched, so fresh is its solid pixel count before any hole.
		new Level(0);
		int fresh = solid();
		Peer peer = new Peer();
		ExtrasTest.set(peer.name, "extras.set", "0,94,0,0,0");
		Emu.server.battle(0, peer.name);
		// Reads the peer's 71 messages until one begins with 0, before the peer fires.
		while (peer.next(71).data.readByte() != 0)
			;
		peer.send(71, (short) 10, (byte) 5);
		peer.next(22);
		while (peer.next(71).data.readByte() != 0) // the watcher joins in the peer's next turn
			;
		Emu.server.battle(-1, me, peer.name);
		// myIndex -1 marks the spectator, and fewer solid pixels than fresh show the earlier hole
		// was replayed.
		Emu.waitFor(() -> Game.currentScreen == GameScreen.instance && GameScreen.myIndex == -1 && solid() < fresh
				&& Screen.focus == 0 && GameScreen.turnTimer.end > System.currentTimeMillis() + 10000); // camera and time left of the turn
		assertEquals(1, SkinRiengFx.skinOf(Battlefield.fighters[0].itemSet));
		assertTrue(DauGiaiFx.matTen.contains(me));
		// Paints one frame into an image as large as the canvas, so its pixels can be read.
		javax.microedition.lcdui.Image im = javax.microedition.lcdui.Image.createImage(Game.width, Game.height);
		GameScreen.instance.paint(im.getGraphics());
		int[] p = new int[60 * 12];
		im.getRGB(p, 0, 60, Game.width / 2 - 30, 51, 60, 12); // inside the notice's dark pill
		assertTrue(java.util.Arrays.stream(p).anyMatch(c -> (c & 0xFFFFFF) == 0xFFFFFF)); // its text reads
	}

	@Test
	public void theClientDigsOnlyDiggableBlocksAndAFallOutOfTheMapIsDeath() throws Exception {
		Emu.atLoginScreen();
		new Level(0);
		// A dig at (500, 400) leaves the point solid, while one at (100, 460) clears it.
		Level.dig(500, 400, 30);
		assertTrue(Level.isSolid(500, 400));
		Level.dig(100, 460, 30);
		assertFalse(Level.isSolid(100, 460));
		Fighter f = new Fighter();
		// x = -50 lies left of the map, so fall() sets state 5, the state that BossTest also uses
		// for a dead boss.
		f.x = -50;
		f.fall();
		assertEquals(5, f.state);
	}
}
