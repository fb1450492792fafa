package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import selnoVo.Game;

/** The battle against the stand-in server's bot, through the client's keys; then the rules under it. */
public class BattleTest {
	/** A battle against the bot has started and it is the own turn. */
	static Fighter myTurn() throws Exception {
		String name = Emu.newPlayer();
		Emu.server.battle(0, name);
		Emu.waitFor(() -> Game.currentScreen == GameScreen.instance && Battlefield.fighters != null);
		try { Emu.waitFor(() -> GameScreen.myTurn()); } catch (AssertionError e) { Fighter s = GameScreen.self(); System.out.println("DBG " + GameScreen.turnIndex + " " + GameScreen.myIndex + " " + s + " " + (s != null ? s.state + " " + s.hp + " " + s.y : "") + " " + GameScreen.world.projectiles.size() + " " + GameScreen.messages.list.size() + " " + Fighter.locked + " " + GameScreen.banner); throw e; }
		return GameScreen.self();
	}

	static int solid() {
		int n = 0;
		for (int i = 0; i < Level.blocks.size(); i++)
			for (int p : ((Block) Level.blocks.elementAt(i)).pixels)
				n += p >>> 24 != 0 ? 1 : 0;
		return n;
	}

	@Test
	public void aBattleStartsMovesAndAShotCarvesAHoleAndTakesHp() throws Exception {
		Fighter me = myTurn();
		assertEquals("Bot", Battlefield.fighters[1 - GameScreen.myIndex].name);
		int x = me.x, ground = solid();
		Emu.key(-4);
		assertEquals(x + 3, me.x);
		Emu.key(-5);
		Emu.frames(4);
		Emu.key(-5);
		Emu.waitFor(() -> GameScreen.world.projectiles.size() > 0);
		Emu.waitFor(() -> GameScreen.world.projectiles.size() == 0);
		assertTrue(solid() < ground);
		assertTrue(me.hp < me.maxHp);
	}
}
