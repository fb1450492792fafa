package unnamed;

/**
 * Frame tables of the "Linh Miêu Tinh Không" boss sheet (LinhMieuFx): TB/STB 6 shorts a frame
 * (x, y, w, h, offX, offY), the other tables one point a frame (-32768 = none), CRO the start of
 * each frame's points in CRX/CRY.
 */
final class LinhMieuData {
	/** lm_boss.png: 32 frames of 100 x 110, 8 a row; lm_sanh.png: 10 idle frames of 70 x 77 in one row. Feet at the bottom centre. */
	static final short[] TB = new short[32 * 6], STB = new short[10 * 6];
	static final short[] CHX = new short[32], CHY = new short[32], EYX = new short[32], EYY = new short[32], CRO = new short[33], CRX = new short[32], CRY = new short[32];
	static final short[] WTX = {}, WTY = {}, TTX = new short[32], TTY = new short[32], MX = new short[32], MY = new short[32];

	static {
		for (int f = 0; f < 32; f++) {
			short[] r = { (short) (f % 8 * 100), (short) (f / 8 * 110), 100, 110, -50, -110 };
			System.arraycopy(r, 0, TB, f * 6, 6);
			if (f < 10)
				System.arraycopy(new short[] { (short) (f * 70), 0, 70, 77, -35, -77 }, 0, STB, f * 6, 6);
			CHX[f] = EYX[f] = 30;
			CHY[f] = -90;
			EYY[f] = -85;
			CRO[f + 1] = (short) (f + 1);
			CRX[f] = -20;
			CRY[f] = -60;
			TTX[f] = -45;
			TTY[f] = -40;
			MX[f] = 48;
			MY[f] = -75;
		}
	}
}
