/*
 * Plays a battle against the bot with the battle.turn property set to 1, so that auto play takes
 * over the player's turn. A move key then has to end auto play. The auto item, picked from the
 * battle menu, has to lock the fighter, and the player must come back to his turn with more than
 * 400 HP.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** The fighter lock while the server uses the auto item (111/61), and auto play after a turn's time ran out (111/52, 113/52). */
public class BattleAutoTest {
	@After
	public void atLoginScreen() throws Exception {
		Emu.atLoginScreen();
	}

	@Test
	public void aTimedOutPlayerIsPlayedUntilHeMovesAndTheAutoItemLocksHimWhileUsed() throws Exception {
		System.setProperty("battle.turn", "1");
		try {
			BattleTest.myTurn();
			Emu.waitFor(() -> VpFx.autoSmooth);
		} finally {
			System.clearProperty("battle.turn");
		}
		Emu.waitFor(() -> GameScreen.world.projectiles.size() > 0 && GameScreen.world.owner == GameScreen.myIndex);
		Emu.waitFor(() -> GameScreen.turnIndex != GameScreen.myIndex);
		Emu.waitFor(() -> GameScreen.myTurn() && GameScreen.messages.list.size() == 0);
		// -4 moves the fighter, as BattleTest shows, and the move is what ends auto play.
		Emu.key(-4);
		Emu.waitFor(() -> !VpFx.autoSmooth);
		BattleTest.menu(1);
		Emu.waitFor(() -> LtFx.autoBat);
		BattleTest.serverHp(GameScreen.self().name)[GameScreen.myIndex] = GameScreen.self().hp = 400;
		BattleTest.menu(2);
		Emu.waitFor(() -> Fighter.locked);
		Emu.waitFor(() -> GameScreen.myTurn());
		assertTrue(GameScreen.self().hp > 400);
	}
}
