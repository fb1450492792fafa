/*
 * Checks that Emu.start brings the client to its login screen, pointed at the local server's
 * address and port.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import selnoVo.Game;
import selnoVo.TerrainMidlet;

public class StartTest {
	@Test
	public void startReachesLoginScreenPointedAtThisMachine() throws Exception {
		Emu.start();
		assertSame(LoginScreen.instance, Game.currentScreen);
		assertEquals("127.0.0.1", TerrainMidlet.server);
		assertEquals(Emu.server.port(), TerrainMidlet.port);
	}
}
