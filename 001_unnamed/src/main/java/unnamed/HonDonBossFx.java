package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Boss renderer of map 55_DaoBay ("Hỗn Độn" boss); same API as LinhMieuFx and HacLongFx. */
final class HonDonBossFx {
	static boolean sheetTried;
	/** /daobay/boss.png: one row of 12 frames FW x FH, feet at the bottom centre: idle 0-5, attack 6-8, death 9-11. */
	static Image sheet, sanh;
	static boolean sanhTried, rage;
	static final int FW = 96, FH = 96;
	static Fighter animP;
	static int atkStart = -100000, fireStart = -100000, deathStart = -1, face = 2, fireAng, fireRange = 320;
	static boolean fireRight;

	/** A class-15 fighter on map 55. */
	static boolean isBoss(Fighter f) {
		try {
			return f != null && f.charType == 15 && DaoBayFx.isMap(Level.mapFiles[GameScreen.level.mapIndex]);
		} catch (Throwable t) {
			return false;
		}
	}

	static Image sheet() {
		if (!sheetTried) {
			sheetTried = true;
			ThachDauFx.release();
			if (HacLongFx.sheetTried) HacLongFx.release();
			if (LinhMieuFx.sheetTried) LinhMieuFx.release();
			sheet = ThachDauFx.load("/daobay/boss.png");
		}
		return sheet;
	}

	static void newAnim(Fighter f) {
		animP = f;
		atkStart = fireStart = -100000;
		deathStart = -1;
		face = 2;
		rage = false;
	}

	/** The body (zoomed by PhongTo), the breath, the HP bar and the damage pop; false without the sheet. */
	static boolean boss(Fighter f, Graphics g) {
		if (sheet() == null) return false;
		if (animP != f) newAnim(f);
		int now = selnoVo.Game.tick, fr, fe = ThachDauFx.ela(fireStart, now), ae = ThachDauFx.ela(atkStart, now);
		if (f.state == 5) {
			if (deathStart < 0) deathStart = now;
			fr = 9 + Math.min(2, ThachDauFx.ela(deathStart, now) / 4);
		} else fr = fe < 40 || ae < 18 ? 6 + (fe < 40 ? fe : ae) / 6 % 3 : (now / 4) % 6;
		try {
			PhongTo.enable(f.x, f.y);
			if (rage) {
				g.setColor((now & 2) == 0 ? 0xFF4020 : 0xFFC040);
				PhongTo.drawArc(g, f.x - FW / 2, f.y - FH, FW, FH, 0, 360);
			}
			PhongTo.drawRegion(g, sheet, fr * FW, 0, FW, FH, face, f.x, f.y, Graphics.HCENTER | Graphics.BOTTOM);
			if (fe < 40 && f.state != 5) {
				int r = PhongTo.enabled ? PhongTo.nguoc(fireRange) : fireRange, d = fe * r / 40, mx = f.x + (fireRight ? 30 : -30), my = f.y - 60;
				g.setColor(fe % 4 < 2 ? 0xFF8020 : 0xFFE060);
				for (int k = -1; k <= 1; k++) {
					int a = fireAng + k * 8, dx = ThachDauFx.cos(a) * d >> 10;
					PhongTo.drawLine(g, mx, my, fireRight ? mx + dx : mx - dx, my - (ThachDauFx.sin(a) * d >> 10));
				}
			}
		} catch (Throwable t) {
		} finally {
			PhongTo.disable();
		}
		ThachDauFx.track(f);
		int hy = f.y + PhongTo.scale(-FH) - 14;
		ThachDauFx.hp(f, g, f.x, hy);
		ThachDauFx.drawPop(f, g, f.x, hy);
		return true;
	}

	/** The idle boss in the room's map preview: /lob/hd.png, frames SanhData.TB_HD. */
	static boolean lobby(Graphics g, int x, int y) {
		if (!sanhTried) {
			sanhTried = true;
			SanhFx.giu(3);
			sanh = ThachDauFx.load("/lob/hd.png");
		}
		if (sanh == null) return false;
		if (sheetTried) release();
		SanhFx.khung(g, sanh, SanhData.TB_HD, selnoVo.Game.tick / 4 % SanhData.N_HD, 2, x, y);
		return true;
	}

	/** An attack; 40/41 turn to the angle. */
	static void onShot(Fighter f, int type, int ang) {
		if (f != animP) newAnim(f);
		atkStart = selnoVo.Game.tick;
		int a = (ang % 360 + 360) % 360;
		if (type == 40 || type == 41) {
			if (a > 95 && a < 265) face = 2;
			else if (a < 85 || a > 275) face = 0;
		}
	}

	static void onBreath(Fighter f, boolean right, int ang, int range) {
		if (f != animP) newAnim(f);
		fireRight = right;
		fireAng = ang;
		fireRange = range > 40 ? range : 320;
		face = right ? 0 : 2;
		fireStart = selnoVo.Game.tick;
	}

	static void release() {
		sheet = null;
		sheetTried = false;
		animP = null;
		PhongTo.clearCache();
	}

	static void releaseSanh() {
		sanh = null;
		sanhTried = false;
	}

	/** Server 111/20: byte op (1 ground shocks, 2 star wave, 3 rage), byte boss slot, then the op's fields; Linh Miêu's go to LinhMieuFx.msg. */
	static void msg(DataInputStream in) {
		try {
			int op = in.readByte(), id = in.readByte();
			Fighter f = ThachDauFx.find(id);
			if (!isBoss(f)) {
				LinhMieuFx.msg(in, op, id);
				return;
			}
			if (f != animP) newAnim(f);
			atkStart = selnoVo.Game.tick;
			if (op == 3) rage = true;
		} catch (Throwable t) {
		}
	}

	/** Trail of p back from path point idx: len points, width px, colours from palette. */
	static void vetDuoi(Graphics g, Projectile p, int idx, int len, int width, int[] palette) {
		for (int k = len - 1; k >= 0; k -= 3) {
			int j = idx - k;
			if (j < 0) continue;
			int r = 1 + (width - 1) * (len - k) / len;
			g.setColor(palette[k * palette.length / len]);
			g.fillArc(p.pathX[j] - r / 2, p.pathY[j] - r / 2, r, r, 0, 360);
		}
	}
}
