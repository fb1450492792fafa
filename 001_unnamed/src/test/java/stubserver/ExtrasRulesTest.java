package stubserver;

import static org.junit.Assert.*;

import org.junit.Test;

/** The stand-in's rules under the extra classes' shots. */
public class ExtrasRulesTest {
	/** Shot 61 bounces off the terrain at most Extras.BOUNCES times; other shots stop at the first hit. */
	@Test
	public void bouncesStopAtTheLimit() throws Exception {
		Battle b = new Battle(new Object[] { "A", "B" }, 0);
		int most = 0;
		for (int a = 10; a <= 170; a += 20) {
			int[] p = Extras.bounce(b, 0, a, 30), q = b.path(0, a, 30);
			int n = 0, m = 0;
			for (int k = 2; k < p.length - 2; k += 2)
				n += b.solid(p[k], p[k + 1]) ? 1 : 0;
			for (int k = 2; k < q.length - 2; k += 2)
				m += b.solid(q[k], q[k + 1]) ? 1 : 0;
			assertTrue(n <= Extras.BOUNCES);
			assertEquals(0, m);
			most = Math.max(most, n);
		}
		assertTrue(most > 0);
	}

	@Test
	public void aHealNeverGoesAboveMaxHp() {
		assertEquals(1000, Extras.heal(900, 1000));
		assertEquals(500 + Extras.HEAL, Extras.heal(500, 1000));
	}
}
