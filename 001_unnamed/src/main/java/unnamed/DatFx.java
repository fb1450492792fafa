package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DatFx {

	private DatFx() {}

	public static boolean ve(Fighter minh, Graphics g) {
		try {
			if (minh == null) return false;
			if (!minh.active || !Fighter.canAim || !VpFx.hasFrames) return false;
			int kind = minh.itemType;
			if (kind != BOM && kind != XUYEN && kind != KHOAN && kind != KHOAN2) return false;
			if (minh != VpFx.findSelf()) return false;
			int aim = minh.angle;
			int windX = GameScreen.windX, windY = GameScreen.windY;
			int powerPct = Fighter.power;
			// Power is clamped to 0..30 before it is cached and simulated, so any value above 30
			// reuses the same path as 30.
			if (powerPct > 30) powerPct = 30;
			if (powerPct < 0)  powerPct = 0;
			int fr = selnoVo.Game.tick;
			// The path is recomputed only when item kind, angle, clamped power, wind, position or
			// session changes, after more than 60 frames, or when the frame counter goes
			// backwards.
			boolean same = kind == lastKind && aim == lastAngle && powerPct == lastPower
				&& windX == lastWindX && windY == lastWindY
				&& minh.x == lastX && minh.y == lastY
				&& (fr - lastFrame) <= 60 && fr >= lastFrame
				&& session == lastSession;
			if (!same) {
				lastKind = kind;
				lastAngle = aim;
				lastPower = powerPct;
				lastWindX = windX; lastWindY = windY;
				lastX = minh.x; lastY = minh.y;
				lastFrame = fr;    lastSession = session;
				tinh(minh, kind, aim, powerPct, windX, windY);
			}
			int cOn  = greenAim ? XANH : DO;
			int cOff = greenAim ? 0x06300F : 0x3C0606;
			for (int i = 1; i < dotCount; i++) {
				int x0 = dotX[i - 1], y0 = dotY[i - 1], x1 = dotX[i], y1 = dotY[i];
				int px = 0, py = 1;
				int dx = x1 - x0, dy = y1 - y0;
				// Steep segments are offset in x and flat ones in y. The bright lines at offsets 0
				// and +1 then get dark edges at -1 and +2.
				if ((dy < 0 ? -dy : dy) > (dx < 0 ? -dx : dx)) { px = 1; py = 0; }
				g.setColor(cOff);
				g.drawLine(x0 - px, y0 - py, x1 - px, y1 - py);
				g.drawLine(x0 + 2 * px, y0 + 2 * py, x1 + 2 * px, y1 + 2 * py);
				g.setColor(cOn);
				g.drawLine(x0, y0, x1, y1);
				g.drawLine(x0 + px, y0 + py, x1 + px, y1 + py);
			}
			// The last recorded near hit gets no small ring.
			for (int k = 0; k + 1 < nearCount; k++) {
				g.setColor(cOff);
				g.drawArc(nearX[k] - 4, nearY[k] - 4, 8, 8, 0, 360);
				g.setColor(cOn);
				g.drawArc(nearX[k] - 3, nearY[k] - 3, 6, 6, 0, 360);
			}
			if (dotCount > 0) {
				int bx = dotX[dotCount - 1], by = dotY[dotCount - 1];
				g.setColor(cOff);
				g.drawArc(bx - 6, by - 6, 12, 12, 0, 360);
				g.setColor(cOn);
				g.drawArc(bx - 5, by - 5, 10, 10, 0, 360);
				g.drawArc(bx - 4, by - 4, 8, 8, 0, 360);
			}
			// This alternates between 0 and 3 every 4 frames.
			int bob = ((fr >> 2) & 1) * 3;
			for (int i = 0; i < 40; i++) {
				if (!inRange[i] || fighters[i] == null) continue;
				Fighter f = fighters[i];
				int fx = f.x, fy = f.y - 78 + bob;
				g.setColor(0x06300F);
				g.fillTriangle(fx - 9, fy - 2, fx + 9, fy - 2, fx, fy + 11);
				g.setColor(XANH);
				g.fillTriangle(fx - 7, fy, fx + 7, fy, fx, fy + 8);
				g.fillRect(fx - 2, fy - 8, 5, 8);
			}
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	static final int XANH = 0x22E04A;
	static final int DO = 0xFF2424;

	static final boolean DEBUG = false;

	static final int BOM = 6;
	static final int XUYEN = 20;
	static final int KHOAN = 23;
	static final int KHOAN2 = 26;

	static final int MAX_DIEM = 16000;
	static final int MAX_HO = 4000;

	static final int NGAN_SACH = 4000000;

	static final int NP = 40;
	static final int NL = 60;

	static int locCount = 0;
	static final int[] locX = new int[NL];
	static final int[] locY = new int[NL];
	static final boolean[] hidden = new boolean[NP];
	static int session = 0;

	static void datLai() {
		locCount = 0;
		for (int i = 0; i < NP; i++) hidden[i] = false;
		// Bumping the session forces ve to recompute on its next call.
		session++;
	}

	static void msgLoc(DataInputStream dis) throws IOException {
		int n = dis.readUnsignedByte();
		int c = 0;
		for (int i = 0; i < n; i++) {
			short x = dis.readShort();
			short y = dis.readShort();
			// Entries past NL are still read, so the stream stays aligned, but they are dropped.
			if (c < NL) { locX[c] = x; locY[c] = y; c++; }
		}
		locCount = c;
		session++;
	}

	static void msgVoHinh(DataInputStream dis) throws IOException {
		int id = dis.readUnsignedByte();
		boolean on = dis.readByte() != 0;
		// Ids of NP or more are ignored. Their byte is still consumed.
		if (id < NP) hidden[id] = on;
		session++;
	}

	static final String[] TEN_HO = {
		"h32x26.png", "smallhole.png", "smallhole.png", "h36x30.png", "rocket.png",
		"rangehole.png", "hrangcua.png", "hgrenade.png", "h14x12.png", "h55x50.png"
	};

	// Maps an effect id to an index into TEN_HO.
	static int hoCua(int diem) {
		switch (diem) {
			case 6: return 6;
			case 25: return 8;
			case 30: return 0;
			case 52: return 3;
		}
		return 0;
	}

	static int[][] holePixels = new int[TEN_HO.length][];
	static int[] holeW = new int[TEN_HO.length];
	static int[] holeH = new int[TEN_HO.length];
	static boolean napHo(int kieu) {
		// Only successful loads are cached, so a failed kind is retried on the next call.
		if (holePixels[kieu] != null) return true;
		try {
			ImageLoader loader = new ImageLoader("/effect/Hole");
			Image im = loader.load(TEN_HO[kieu]);
			int w = im.getWidth(), h = im.getHeight();
			int[] px = new int[w * h];
			im.getRGB(px, 0, w, 0, 0, w, h);
			holeW[kieu] = w; holeH[kieu] = h; holePixels[kieu] = px;
			return true;
		} catch (Throwable e) { return false; }
	}

	static int[] holeX;
	static int[] holeY;

	static int[] holeKind;
	static int holeCount = 0;

	static void khoet(int tx, int ty, int kieu) {
		// Holes are silently dropped once MAX_HO is reached or the image fails to load. The arrays
		// must already be allocated by tinh.
		if (holeCount < MAX_HO && napHo(kieu)) {
			holeX[holeCount] = tx; holeY[holeCount] = ty; holeKind[holeCount] = kieu;
			holeCount++;
		}
	}

	static boolean trongHo(int px, int py) {
		for (int i = 0; i < holeCount; i++) if (trongHo1(i, px, py)) return true;
		return false;
	}

	static boolean trongHo1(int i, int px, int py) {
		int k = holeKind[i], w = holeW[k], h = holeH[k];
		int x0 = holeX[i] - w / 2, y0 = holeY[i] - h / 2;
		if (px < x0 || px >= x0 + w || py < y0 || py >= y0 + h) return false;
		// Only fully opaque black pixels count as hole. The rest of the bounding box stays solid.
		return holePixels[k][(py - y0) * w + (px - x0)] == 0xFF000000;
	}

	static boolean dat(int x, int y) {
		Vector bs = Level.blocks;
		if (bs == null) return false;
		boolean tay = false, tayCo = false;
		for (int i = 0; i < bs.size(); i++) {
			Block b = (Block) bs.elementAt(i);
			if (b == null || b.pixels == null) continue;
			if (x >= b.x && x < b.x + b.width && y >= b.y && y < b.y + b.height
				&& NumberFormat.isSolid(b.pixels[(y - b.y) * b.width + (x - b.x)])) {
				// A solid pixel that is not diggable always blocks, even inside a hole.
				if (!b.diggable) return true;
				// The hole test depends only on x and y, so it runs at most once per call.
				if (!tayCo) { tay = trongHo(x, y); tayCo = true; }
				if (!tay) return true;
			}
		}
		return false;
	}

	static final int[] fighterX = new int[NP];
	static final int[] fighterY = new int[NP];
	static final int[] fighterW = new int[NP];
	static final int[] fighterH = new int[NP];
	static final boolean[] fighterCheck = new boolean[NP];
	static final boolean[] fighterOn = new boolean[NP];
	static final Fighter[] fighters = new Fighter[NP];

	static void napNguoi() {
		for (int i = 0; i < NP; i++) {
			fighterCheck[i] = false; fighterOn[i] = false; fighters[i] = null;
			Fighter f = VpFx.findFighter(i);
			if (f == null || !f.inGame || f.state == 5) continue;
			if (f.hp <= 0) continue;
			if (!VpFx.isVisibleFighter(f)) continue;
			fighters[i] = f; fighterOn[i] = true;
			fighterX[i] = f.x; fighterY[i] = f.y;
			int kw = VpFx.frameW[i], kh = VpFx.frameH[i];
			fighterW[i] = kw > 0 ? kw : 24;
			fighterH[i] = kh > 0 ? kh : 24;
			fighterCheck[i] = !hidden[i];
		}
	}

	static boolean chamNguoi(int x, int y) {
		for (int i = 0; i < NP; i++) {
			if (!fighterCheck[i]) continue;
			int x0 = fighterX[i] - fighterW[i] / 2;
			// The box is centred on posX and spans upward from posY. Row posY itself is excluded.
			if (x >= x0 && x < x0 + fighterW[i]
				&& y >= fighterY[i] - fighterH[i] && y < fighterY[i])
				return true;
		}
		return false;
	}

	static int[] dotX;
	static int[] dotY;
	static int dotCount = 0;
	static void them(int x, int y) {
		if (dotCount < MAX_DIEM) { dotX[dotCount] = x; dotY[dotCount] = y; dotCount++; }
	}

	static int stepBudget = 0;
	static boolean outOfSteps = false;
	static int hitX = 0, hitY = 0;
	static final int[] nearX = new int[3], nearY = new int[3];
	static int nearCount = 0;

	// Walks the segment pixel by pixel (Bresenham) and stops at the first terrain or fighter hit.
	static boolean diDoan(int tx1, int ty1, int tx2, int ty2, boolean mocThu) {
		int ddx = tx2 - tx1, ddy = ty2 - ty1;
		int sx = ddx < 0 ? -1 : (ddx > 0 ? 1 : 0);
		int sy = ddy < 0 ? -1 : (ddy > 0 ? 1 : 0);
		int ax = sx, ay = sy;
		int chinh = 0, phu = 0;
		int adx = ddx < 0 ? -ddx : ddx, ady = ddy < 0 ? -ddy : ddy;
		if (adx > ady) { chinh = adx; phu = ady; ay = 0; }
		else           { chinh = ady; phu = adx; ax = 0; }
		int sai = chinh >> 1;
		int x = tx1, y = ty1;
		// The whole segment is charged up front. Once the budget goes negative the segment is not
		// walked, and outOfSteps stays set until tinh resets it.
		stepBudget -= chinh + 1;
		if (stepBudget < 0) { outOfSteps = true; return false; }
		for (int s = 0; s <= chinh; s++) {
			// With mocThu, terrain is ignored and only fighters stop the walk.
			if (!mocThu && dat(x, y)) { hitX = x; hitY = y; return true; }
			if (chamNguoi(x, y)) { hitX = x; hitY = y; return true; }
			sai += phu;
			// Take a segment from (0,0) to (4,2). The error starts at 2, and the pixels checked
			// are (0,0),(1,1),(2,1),(3,2),(4,2), endpoint included.
			if (sai >= chinh) { sai -= chinh; x += sx; y += sy; }
			else              { x += ax; y += ay; }
		}
		return false;
	}

	static void voiRong(int x) {
		for (int i = 0; i < locCount; i++) {
			if (x >= locX[i] - 5 && x <= locX[i] + 10) {
				shotVx -= 2; shotVy -= 2; return;
			}
		}
	}

	static boolean mot(int x, int y, int vxT, int vyT, int windX, int windY, boolean mocThu) {
		dotCount = 0;
		final int W = Level.width, H = Level.height;
		int hs = mocThu ? 10 : 70;
		int grav = mocThu ? 100 : 90;
		// Wind and gravity build up in hundredths of a pixel per step. With windX 50 and hs 70 the
		// term is 35, so vx changes by 1 about every third step. Gravity 90 raises vy on 9 of
		// every 10 steps.
		int windTermX = windX * hs / 100;
		int windTermY = windY * hs / 100;
		int px = x, py = y;
		shotVx = vxT; shotVy = vyT;
		int windAccX = 0, windAccY = 0, gravAcc = 0;
		int kieu = mocThu ? 52 : 6;
		for (int t = 0; t < MAX_DIEM; t++) {
			// Holes carved here are seen by later dat and roi calls in the same computation.
			if (mocThu && dat(px, py)) khoet(px, py, hoCua(52));
			them(px, py);
			// There is no upper bound, so the shot may rise any height.
			if (px < -200 || px > W + 200 || py > H + 200) return false;
			int ox = px, oy = py;
			// The short cast wraps coordinates to 16 bits.
			px = (short) (px + shotVx); py = (short) (py + shotVy);
			if (diDoan(ox, oy, px, py, mocThu)) {
				them(hitX, hitY);
				khoet(hitX, hitY, hoCua(kieu));
				return true;
			}
			if (outOfSteps) return false;
			windAccX += windTermX < 0 ? -windTermX : windTermX;
			windAccY += windTermY < 0 ? -windTermY : windTermY;
			gravAcc += grav;
			if (windAccX >= 100) { shotVx += windTermX > 0 ? windAccX / 100 : -(windAccX / 100); windAccX = windAccX % 100; }
			if (windAccY >= 100) { shotVy += windTermY > 0 ? windAccY / 100 : -(windAccY / 100); windAccY = windAccY % 100; }
			if (gravAcc >= 100) { shotVy += gravAcc / 100; gravAcc = gravAcc % 100; }
			voiRong(px);
		}
		return false;
	}

	static void moPhong(int kieu, int x, int y, int sx, int sy,
								int vx, int vy, int luc, int mx, int my) {
		dotCount = 0;
		// Holes are reset per simulation, so roi only sees holes carved by this path.
		holeCount = 0;
		nearCount = 0;
		final int W = Level.width, H = Level.height;
		if (kieu == KHOAN) {
			int px = sx, py = sy;
			them(px, py);
			int len = luc * 2;
			if (len < 1) len = 1;
			// The path goes straight down 2 px per step for luc*2 steps, at least 1.
			for (int i = 1; i <= len && i < MAX_DIEM; i++) {
				py += 2;
				them(px, py);
				if (dat(px, py + 2)) khoet(px, py - 3, hoCua(30));
			}
			return;
		}
		if (kieu == XUYEN) {
			int so_vong = luc / 2;
			int px = x, py = y;
			shotVx = vx; shotVy = vy;
			int spiral = 0;
			them(px, py);
			for (int i = 1; i < MAX_DIEM; i++) {
				int ox = px, oy = py;
				px = (short) (px + shotVx); py = (short) (py + shotVy);
				if (diDoan(ox, oy, px, py, true)) {
					them(hitX, hitY);
					khoet(hitX, hitY, hoCua(25));
					return;
				}
				if (outOfSteps) return;
				them(px, py);
				if (dat(px, py)) {
					khoet(px, py, hoCua(25));
				}
				if (px < 0 || px > W || py > H || py < 100) {
					khoet(px, py, hoCua(25));
					return;
				}
				if (px < -100 || px > W + 100 || py > H + 200) return;
				// The path ends after luc/2 steps. With luc 30 it stops at i 14.
				if (i >= so_vong - 1) { khoet(px, py, hoCua(25)); return; }
				spiral += 50;
				// Spiral only grows, so vy drops by 1 every second step.
				if (spiral >= 100 || spiral <= -100) {
					shotVy -= spiral / 100; spiral = spiral % 100;
				}
				voiRong(px);
			}
			return;
		}
		if (kieu == KHOAN2) { mot(x, y, vx, vy, mx, my, true); return; }
		// Holes carved by earlier runs persist into later ones. The dots hold only the last run,
		// and each hit adds one of at most 3 near points.
		for (int k = 0; k < 3; k++) {
			if (mot(x, y, vx, vy, mx, my, false)) {
				nearX[nearCount] = hitX; nearY[nearCount] = hitY; nearCount++;
			}
		}
	}

	static int[] holeCol;
	static boolean roi(int tx, int ty) {
		Vector bs = Level.blocks;
		if (bs == null) return false;
		int col = 0;
		for (int i = 0; i < holeCount; i++) {
			int w = holeW[holeKind[i]];
			int x0 = holeX[i] - w / 2;
			// This holds at most holeCount entries, which never exceeds MAX_HO.
			if (tx >= x0 && tx < x0 + w) holeCol[col++] = i;
		}
		int yLim = Level.height + 200;
		for (int i = 0; i < bs.size(); i++) {
			Block b = (Block) bs.elementAt(i);
			if (b == null || b.pixels == null) continue;
			if (tx < b.x || tx >= b.x + b.width) continue;
			// This is true only if every solid pixel from ty down to the block bottom, capped at
			// level height plus 200, is diggable and inside a carved hole.
			int ylo = ty > b.y ? ty : b.y;
			int yhi = b.y + b.height; if (yhi > yLim) yhi = yLim;
			for (int py = ylo; py < yhi; py++) {
				if (!NumberFormat.isSolid(b.pixels[(py - b.y) * b.width + (tx - b.x)])) continue;
				if (!b.diggable) return false;
				boolean trong = false;
				for (int k = 0; k < col; k++) if (trongHo1(holeCol[k], tx, py)) { trong = true; break; }
				if (!trong) return false;
			}
		}
		return true;
	}

	static int shotVx = 0, shotVy = 0;

	static int lastKind = -1, lastAngle = 0, lastPower = 0;
	static int lastWindX = 0, lastWindY = 0, lastX = 0, lastY = 0, lastFrame = -1, lastSession = 0;
	static boolean greenAim = false;
	static final boolean[] inRange = new boolean[NP];

	static void tinh(Fighter minh, int kind, int aim, int powerPct, int windX, int windY) {
		// These arrays are allocated lazily, so them, khoet and roi must not run before the first
		// tinh.
		if (dotX == null) {
			dotX = new int[MAX_DIEM]; dotY = new int[MAX_DIEM];
			holeX = new int[MAX_HO]; holeY = new int[MAX_HO]; holeKind = new int[MAX_HO];
			holeCol = new int[MAX_HO];
		}
		stepBudget = NGAN_SACH;
		outOfSteps = false;
		napNguoi();
		int cosA = TrigTable.cos(aim), sinA = TrigTable.sin(aim);
		// Trig results are shifted right by 10, so they are treated as scaled by 1024. Example:
		// power 30 at cos 1024 gives vx 30.
		int sx = minh.x + (20 * cosA >> 10);
		int sy = minh.y - 12 - (20 * sinA >> 10);
		if (minh.charType == 13 && minh instanceof Minion) sy -= 25;
		int vx = powerPct * cosA >> 10, vy = -(powerPct * sinA >> 10);
		if (kind == XUYEN) vy = powerPct * TrigTable.sin(-aim) >> 10;
		moPhong(kind, sx, sy, minh.x, minh.y, vx, vy, powerPct, windX, windY);
		greenAim = false;
		// If the step budget ran out, no fighter is marked. Only indices 0..7 on other teams are
		// tested.
		int tong = outOfSteps ? 0 : NP;
		for (int i = 0; i < NP; i++) {
			inRange[i] = false;
			if (i >= 8 || i >= tong || !fighterOn[i]) continue;
			Fighter t = fighters[i];
			if (t == null || t == minh || t.team == minh.team) continue;
			if (roi(t.x, t.y)) { inRange[i] = true; greenAim = true; }
		}
	}
}
