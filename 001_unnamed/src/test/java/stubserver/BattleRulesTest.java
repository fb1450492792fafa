package stubserver;

import static org.junit.Assert.*;

import org.junit.Test;

/** The stand-in's battle rules on the client's first map (blocks from y 450 down, a rock at 470..530 x 390..450). */
public class BattleRulesTest {
	@Test
	public void thePathStopsAtTerrainAndAtAFighterAndPowerAndAngleAreClamped() throws Exception {
		Battle b = new Battle(new Object[] { "A", "B" }, 0);
		int[] down = b.path(0, -90, 5);
		assertEquals(1, down[0]);
		assertTrue(b.solid(down[down.length - 2], down[down.length - 1]));
		b.x[1] = b.x[0] + 40;
		b.y[1] = b.y[0];
		int[] flat = b.path(0, 0, 10);
		assertEquals(1, flat[0]);
		assertEquals(b.x[1] - 12, flat[flat.length - 2]);
		b.x[1] = 900;
		b.fall(1);
		int[] up = b.path(0, 90, 30);
		assertTrue(up[0] == 1 && up[up.length - 1] >= b.y[0] - 24);
		assertArrayEquals(b.path(0, 270, 30), b.path(0, 400, 99));
		int[] far = b.path(0, 45, 30);
		assertEquals(0, far[0]);
	}

	@Test
	public void holesOnlyInDiggableGroundAndAFighterFallingOutOfTheMapDies() throws Exception {
		Battle b = new Battle(new Object[] { "A", "B" }, 0);
		b.dig(500, 400, 30);
		assertTrue(b.solid(500, 400));
		b.dig(100, 460, 30);
		assertFalse(b.solid(100, 460));
		for (int y = 0; y < b.height; y++)
			for (int x = 90; x < 110; x++)
				b.ground[y * b.width + x] = 0;
		b.x[0] = 100;
		b.fall(0);
		assertEquals(0, b.hp[0]);
	}
}
