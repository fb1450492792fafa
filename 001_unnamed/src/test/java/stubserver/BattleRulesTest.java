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

	@Test
	public void aHiddenFighterIsNotTheBotsTargetAPiercingShotPassesTheRockAndARainGivesThreeImpacts() throws Exception {
		Battle b = new Battle(new Object[] { "A", "B", null, "D" }, 0);
		b.x[3] = 300;
		b.fall(3);
		for (int h = 1; h <= 3; h += 2) {
			b.hidden[h] = true;
			int[] a = b.aim(0), p = b.path(0, a[0], a[1]);
			b.hidden[h] = false;
			int seen = 4 - h, landed = p[p.length - 2];
			assertTrue(Math.abs(landed - b.x[seen]) < Math.abs(landed - b.x[h]));
		}
		b.x[0] = 440;
		b.x[1] = 560;
		b.fall(1);
		int[] wall = b.path(0, 0, 30);
		assertTrue(b.solid(wall[wall.length - 2], wall[wall.length - 1]));
		b.pierce = true;
		int[] through = b.path(0, 0, 30);
		assertTrue(through[0] == 1 && through[through.length - 2] >= b.x[1] - 12);
		assertEquals(0, b.path(0, -90, 5)[0]);
		b.pierce = false;
		b.rain = b.over = true;
		b.fire(0, 60, 20, 30);
		assertEquals(3, b.edits.size());
	}
}
