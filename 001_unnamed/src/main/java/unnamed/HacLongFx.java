/*
 * Draws one boss fighter, in a fire theme and an ice theme, from static state only. Battle drawing
 * enters through boss(), lobby previews through lobby(), and the background through ambient().
 * Each draw picks a body frame from attack, breath and death timers, then layers pools, aura
 * smoke, orbiting sprites, wing flames, drips, sparks, rings and breath flames around it. Every
 * particle kind lives in a fixed-size array pool that advances at most once per selnoVo.Game.tick,
 * because each pool has its own *Frame guard. onShot and onBreath stamp the timers that draw
 * reads. setIce swaps the theme by releasing images so the lazy loaders reload them from the other
 * directory.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A static-only holder with no instances. Every field is process-wide state, so battle drawing,
 * lobby drawing and projectile effects all share the same particle pools and timers.
 */
public final class HacLongFx {

	/**
	 * The boss names are matched with startsWith in isBossName, so a fighter name that only begins
	 * with one of these still counts as the boss.
	 */
	public static final String BOSS_NAME = "Bạo Chúa Âm Minh";
	static final String BOSS_OLD = "Bạo Chúa Hắc Long";
	public static final String BOSS_ICE = "T-Rex Thách Đấu";
	/**
	 * isMap accepts either map file, and isIceMap accepts only the second; ambient's theme comes
	 * from whichever its caller passes.
	 */
	public static final String MAP_FILE = "52_HacLong.map";
	public static final String MAP_ICE = "54_BangLong.map";
	/**
	 * Theme of the fighter and lobby images, changed only through setIce; the background keeps its
	 * own flag, bgIce, and the two can differ.
	 */
	static boolean ice;
	static boolean bgIce;
	static Image sheet;
	/**
	 * Set before the first load attempt, so a missing or failing sheet is tried once and stays
	 * null until release() clears the flag.
	 */
	static boolean sheetTried;
	static Image orbit;
	static Image smoke;
	static Image fire;
	static Image glow;
	static Image orb;
	static Image orb8;
	static Image wfire;
	static Image hill1;
	static Image hill2;
	static boolean bgTried;
	static SpriteSheet orbLe;
	static boolean fxTried;
	static boolean active;
	static Fighter animFighter;
	/**
	 * A start tick far in the past, so the elapsed-time checks in draw and breath read as long
	 * finished until onShot or onBreath stamps the current tick.
	 */
	static int atkStart = -100000;
	/**
	 * Negative means the death animation has not begun; draw stores the tick of the first dead
	 * frame here and resets it to -1 while the fighter lives.
	 */
	static int deathStart = -1;
	/**
	 * Facing shared by every layer: 2 negates the x offsets of body, flames and particles and is
	 * passed as the draw transform, while 0 keeps them as stored.
	 */
	static int face = 2;
	// returns the ice-theme value when the ice variant is active
	static int pick(int a, int b) {
		return ice ? b : a;
	}
	/**
	 * Only this fighter plays breath frames and emits breath flames, even if animFighter is
	 * another fighter.
	 */
	static Fighter breathFighter;
	static int fireStart = -100000;
	static boolean fireRight;
	static int fireAng;
	/**
	 * Breath reach in pixels, used to size flame speed and lifetime; onBreath falls back to 320
	 * when given 40 or less.
	 */
	static int fireRange = 320;
	static int shotStart = -100000;
	/**
	 * Direction in degrees for the short burst from the mouth that breath emits after a shot.
	 */
	static int shotAng = 0;

	private HacLongFx() {
	}
	static boolean isBoss(Fighter f) {
		// Both a character type of 15 and a boss name prefix are needed; a null fighter is
		// rejected before either is read.
		return f != null && f.charType == 15 && isBossName(f.name);
	}
	static boolean isBossName(String s) {
		return s != null && (s.startsWith(BOSS_NAME) || s.startsWith(BOSS_ICE) || s.startsWith(BOSS_OLD));
	}

	static boolean iceName(String s) {
		return s != null && s.startsWith(BOSS_ICE);
	}
	/**
	 * Releasing only on a real change keeps repeated calls with the same theme from discarding
	 * loaded images every frame.
	 */
	static void setIce(boolean i) {
		if (i != ice) {
			release();
			ice = i;
		}
	}
	/**
	 * Drops every battle image and clears both tried flags, so the next sheet() or loadFx() loads
	 * again from the current theme's directory. Nulling animFighter makes the next draw run
	 * newAnim, which restarts the timers and empties the particle pools.
	 */
	static void release() {
		sheet = null;
		sheetTried = false;
		orbit = null;
		smoke = null;
		fire = null;
		glow = null;
		orb = null;
		orb8 = null;
		wfire = null;
		orbLe = null;
		fxTried = false;
		animFighter = null;
		PhongTo.clearCache();
	}
	/**
	 * Lazily loads the body sheet from the theme directory. ThachDauFx.release() runs just before
	 * the first attempt, and any Throwable, such as a missing resource, leaves the sheet null so
	 * boss() returns false.
	 */
	private static Image sheet() {
		if (!sheetTried) {
			sheetTried = true;
			ThachDauFx.release();
			try { sheet = Image.createImage(ice ? "/hlb/hl_boss.png" : "/hl/hl_boss.png"); }
			catch (Throwable e) { sheet = null; }

		}
		return sheet;
	}
	/**
	 * Loads the seven effect images once per theme; each may come back null and every drawing
	 * routine checks for that. orbLe slices orb8 into 24 by 24 cells, and stays null when orb8 is
	 * missing or slicing throws, so bullet keeps the projectile's own frames.
	 */
	private static void loadFx() {
		if (!fxTried) {
			fxTried = true;
			String d = ice ? "/hlb/" : "/hl/";
			orbit = ThachDauFx.load(new StringBuffer().append(d).append("hl_orbit.png").toString());
			smoke = ThachDauFx.load(new StringBuffer().append(d).append("hl_smoke.png").toString());
			fire = ThachDauFx.load(new StringBuffer().append(d).append("hl_fire.png").toString());
			glow = ThachDauFx.load(new StringBuffer().append(d).append("hl_glow.png").toString());
			orb = ThachDauFx.load(new StringBuffer().append(d).append("hl_orb.png").toString());
			orb8 = ThachDauFx.load(new StringBuffer().append(d).append("hl_orb8.png").toString());
			wfire = ThachDauFx.load(new StringBuffer().append(d).append("hl_wfire.png").toString());
			orbLe = null;
			if (orb8 != null) {
				try { orbLe = new SpriteSheet(orb8, 24, 24); }
				catch (Throwable e) { orbLe = null; }
			}
		}
	}
	// drawing scale in percent; 100 is the in-battle size, the lobby uses a smaller one
	static int LK = 100;
	/**
	 * Lobby counterparts of the battle images, loaded by sanhAnh and read whenever LK is not 100.
	 */
	static Image sheetL;
	static Image glowL;
	static Image orbitL;
	static Image smokeL;
	static Image wfireL;
	/**
	 * -1 means no lobby set is loaded; otherwise 0 or 1 records which theme the loaded set belongs
	 * to, so a theme switch forces a reload.
	 */
	static int lobbyIce = -1;


	/**
	 * Integer scaling that truncates toward zero: with LK 70, 168 becomes 117 and -7 becomes -4.
	 * At LK 100 the value passes through without the multiply.
	 */
	static int scaleByLobby(int v) {
		return LK == 100 ? v : v * LK / 100;
	}


	/**
	 * Loads the lobby image set when the loaded theme differs from the current one, after calling
	 * SanhFx.giu(2) and dropping the old set. The four extra images load only when the main lobby
	 * sheet did. The local int named ice shadows the field, which is why the field is read as
	 * HacLongFx.ice. Returns whether a lobby sheet is available.
	 */
	static boolean sanhAnh() {
		int ice = (HacLongFx.ice) ? 1 : 0;
		if (lobbyIce != ice) {
			SanhFx.giu(2);
			releaseSanh();
			lobbyIce = ice;
			String p = HacLongFx.ice ? "/lob/hlb" : "/lob/hl";
			sheetL = ThachDauFx.load(new StringBuffer().append(p).append(".png").toString());
			if (sheetL != null) {
				glowL = ThachDauFx.load(HacLongFx.ice ? "/lob/glow_hlb.png" : "/lob/glow_hl.png");
				orbitL = ThachDauFx.load(HacLongFx.ice ? "/lob/orb_hlb.png" : "/lob/orb_hl.png");
				smokeL = ThachDauFx.load(HacLongFx.ice ? "/lob/smk_hlb.png" : "/lob/smk_hl.png");
				wfireL = ThachDauFx.load(HacLongFx.ice ? "/lob/wf_hlb.png" : "/lob/wf_hl.png");
			}
		}
		return sheetL != null;
	}
	/**
	 * Resetting lobbyIce to -1 makes the next sanhAnh call reload, whatever the theme.
	 */
	static void releaseSanh() {
		sheetL = null;
		glowL = null;
		orbitL = null;
		smokeL = null;
		wfireL = null;
		lobbyIce = -1;
	}
	static Image imSmoke() {
		// The smoke image and smokeCellSize must agree, since cells are cut at index times cell
		// size: 34 pixel cells in the lobby image, 48 in the battle one.
		return LK != 100 ? smokeL : smoke;
	}
	static int smokeCellSize() {
		return LK != 100 ? 34 : 48;
	}
	/**
	 * Starts a shot animation. A different fighter first gets a full reset through newAnim. Both
	 * atkStart and shotStart become the current tick, so draw shows attack frames and breath emits
	 * a mouth burst. For types 40 and 41 the aim angle also sets facing: -30 normalizes to 330,
	 * which is above 275, so face becomes 0 and shotAng 330. Other types aim at 200 or 340 by the
	 * current facing.
	 */
	static void onShot(Fighter f, int shotType, int angDeg) {
		if (f != animFighter) {
			newAnim(f);
		}
		atkStart = selnoVo.Game.tick;
		shotStart = atkStart;
		if (shotType == 40 || shotType == 41) {

			// Java's % keeps the sign of the dividend, so a lies between -359 and 359. Adding 360
			// and taking % again brings it into 0 to 359: -90 gives 270.
			int a = angDeg % 360;
			int dy = (a + 360) % 360;
			// Near-vertical aims, 85 to 95 and 265 to 275 degrees, change neither branch, so the
			// previous facing is kept. An angle of 90 leaves face as it was.
			if (dy > 95 && dy < 265) {
				face = 2;
			} else if (dy < 85 || dy > 275) {
				face = 0;
			}
			shotAng = dy;
		} else {
			shotAng = (face == 2) ? 200 : 340;
		}
	}
	/**
	 * Starts a breath attack for f. Facing follows the breath side, and fireStart and atkStart
	 * share the current tick, so draw's breath frame branch and breath's emitter both time from
	 * the same moment.
	 */
	static void onBreath(Fighter f, boolean right, int ang, int range) {
		if (f != animFighter) {
			newAnim(f);
		}
		breathFighter = f;
		fireRight = right;
		fireAng = ang;
		fireRange = range > 40 ? range : 320;
		face = right ? 0 : 2;
		fireStart = selnoVo.Game.tick;
		atkStart = fireStart;
	}
	/**
	 * Binds the animation state to f (null in the lobby): clears the attack, shot, breath and
	 * death timers, faces 2, and sets life to 0 in every particle pool except the impact rings. A
	 * life of 0 or less marks a slot free, so positions are left as they are.
	 */
	private static void newAnim(Fighter f) {
		animFighter = f;
		atkStart = -100000;
		shotStart = -100000;
		deathStart = -1;
		face = 2;
		fireStart = -100000;
		for (int i = 0; i < smokeLife.length; i++) {
			smokeLife[i] = 0;
		}
		for (int i = 0; i < flameLife.length; i++) {
			flameLife[i] = 0;
		}
		for (int i = 0; i < auraLife.length; i++) {
			auraLife[i] = 0;
		}
		for (int i = 0; i < trailLife.length; i++) {
			trailLife[i] = 0;
		}
		for (int i = 0; i < sparkLife.length; i++) {
			sparkLife[i] = 0;
		}
		for (int i = 0; i < dripLife.length; i++) {
			dripLife[i] = 0;
		}
		for (int i = 0; i < poolLife.length; i++) {
			poolLife[i] = 0;
		}
		for (int i = 0; i < emberLife.length; i++) {
			emberLife[i] = 0;
		}
	}
	/**
	 * Picks the theme from the fighter's name, then draws. false means the body sheet could not be
	 * loaded. Any Throwable thrown while drawing is swallowed and still reports true.
	 */
	static boolean boss(Fighter f, Graphics g) {
		setIce(iceName(f.name));
		if (sheet() == null) {
			return false;
		}
		try { draw(f, g); }
		catch (Throwable e) {}
		return true;
	}
	/**
	 * Draws the boss preview at (cx, baseY). When the lobby set loads, any battle images already
	 * tried are dropped and drawing runs at LK 70. Otherwise the battle sheet and effects are used
	 * at full size, and false is returned if the sheet is missing. The finally block puts LK back
	 * to 100, so later battle drawing is never scaled, even after an exception.
	 */
	static boolean lobby(Graphics g, int cx, int baseY, boolean iceMode) {
		setIce(iceMode);
		boolean sanh = sanhAnh();
		if (sanh) {
			if (sheetTried) {
				release();
			}
		} else {
			if (sheet() == null) {
				return false;
			}
		}
		try {
			if (!sanh) {
				loadFx();
			} else {
				LK = 70;
			}
			// Clears particle state left from a battle fighter once, so lobby particles start
			// fresh. After that animFighter stays null and this no longer runs.
			if (animFighter != null) {
				newAnim(null);
			}
			int time = selnoVo.Game.tick;
			// The idle cycle advances one frame every 4 ticks across frames 0 to 11: tick 50 gives
			// 50 / 4 = 12, and 12 % 12 = 0.
			int frame = 0 + time / 4 % 12;
			// The preview always faces 2; this local shadows the static face, which the lobby
			// leaves untouched.
			int face = 2;
			Image im = LK != 100 ? glowL : glow;
			if (im != null) {
				// The vertical bob is the sine of time * 4 times 3, shifted right by 10. Anchor 3
				// is HCENTER | VCENTER, so the glow is centered on that point.
				int bob = ThachDauFx.sin(time * 4) * 3 >> 10;
				g.drawImage(im, cx + scaleByLobby(7), baseY - scaleByLobby(76) + bob, 3);
			}
			// Drips advance and spawn before anything is drawn; pools, drips and sparks are then
			// painted at the layer where each belongs.
			drips(cx, baseY, time, frame, face, true);
			pools(g);
			aura(g, cx, baseY, time, face, false);
			dragons(g, cx, baseY, time, false);
			trails(g, false);
			// Back-layer wing flames (layer 1) go under the body and front-layer ones (layer 0)
			// over it. Orbiters and trails are split the same way into behind and in-front passes.
			wingFire(g, cx, baseY, time, frame, face, 1);
			frame(g, frame, face, cx, baseY);
			wingFire(g, cx, baseY, time, frame, face, 0);
			wingEmbers(g, cx, baseY, time, frame, face);
			drawDrips(g);
			dragons(g, cx, baseY, time, true);
			trails(g, true);
			sparks(g, cx, baseY, time, false, face);
		}
		catch (Throwable e) {
			return true;
		}
		finally {
			LK = 100;
		}
		return true;
	}
	/**
	 * In the lobby the body comes from SanhFx.khung with the theme's table. In battle, TB holds
	 * six shorts per frame. With face 2 the left edge becomes cx minus the x offset minus the
	 * width, which mirrors the box around cx. For example, width 200 and x offset -100 give left
	 * cx - 100 at face 0 and cx - 100 at face 2; width 200 and x offset -150 give cx - 150 and cx
	 * - 50. Anchor 20 is TOP | LEFT.
	 */
	private static void frame(Graphics g, int frame, int face, int cx, int baseY) {
		if (LK != 100) {
			SanhFx.khung(g, sheetL, ice ? SanhData.TB_HLB : SanhData.TB_HL, frame - 0, face, cx, baseY);
			return;
		}
		int o = frame * 6;
		short w = TB[o + 2];
		int left = face == 2 ? cx - TB[o + 4] - w : cx + TB[o + 4];
		PhongTo.drawRegion(g, sheet, TB[o], TB[o + 1], w, TB[o + 3], face, left, baseY + TB[o + 5], 20);
	}
	/**
	 * Loads the effects, sets active, picks the body frame, then draws every layer around the
	 * fighter's feet at (f.x, f.y) and finishes with the HP bar. A state of 5 counts as dead: that
	 * stops aura and orbiters, halts drip spawning and switches sparks to their sparse death mode.
	 */
	private static void draw(Fighter f, Graphics g) {
		loadFx();
		active = true;
		int time = selnoVo.Game.tick;
		int cx = f.x;
		int baseY = f.y;
		boolean dead = f.state == 5;
		if (animFighter != f) {
			newAnim(f);
		}
		int frame;
		if (dead) {
			if (deathStart < 0) {
				deathStart = time;
			}
			// Death frames 18 to 23 advance every 4 ticks and hold on 23: 13 ticks after death
			// gives 13 / 4 = 3, which is frame 21.
			int e = ThachDauFx.ela(deathStart, time) / 4;
			if (e >= 5) {
				e = 5;
			}
			frame = 18 + e;
		} else {
			deathStart = -1;
			int e2 = ThachDauFx.ela(fireStart, time);
			// Breath frames play only for breathFighter within 43 ticks of fireStart. Ticks 0 to 8
			// step through frames 12, 13 and 14. Ticks 9 to 39 alternate 15 and 16 every 4 ticks
			// (bit 2 of the elapsed count). Ticks 40 to 42 hold 17.
			if (breathFighter == f && e2 < 43) {
				if (e2 < 9) {
					frame = 12 + e2 / 3;
				} else if (e2 < 40) {
					frame = 15 + (e2 >> 2 & 1);
				} else {
					frame = 17;
				}
			} else {
				// An ordinary attack lasts 13 ticks. Elapsed 0 to 2 shows 15, 3 to 5 shows 16, 6
				// to 8 shows 15 again, and 9 to 12 shows 17; after that the idle cycle resumes.
				e2 = ThachDauFx.ela(atkStart, time);
				if (e2 < 9) {
					frame = 15 + (e2 / 3 & 1);
				} else if (e2 < 13) {
					frame = 17;
				} else {
					frame = 0 + time / 4 % 12;
				}
			}
		}
		// Read after the frame is chosen, so a facing change from onShot or onBreath shows on the
		// same draw.
		int face = HacLongFx.face;
		int headY = baseY - 76;
		// Living frames spawn drips; a dead boss only lets existing drips finish falling.
		drips(cx, baseY, time, frame, face, !dead);
		// PhongTo.enable brackets every drawing call around the fighter's feet. The finally block
		// disables it even if a layer throws, so it cannot stay on for unrelated drawing.
		PhongTo.enable(cx, baseY);
		try {
			pools(g);
			if (!dead) {
				if (glow != null) {
					int bob = ThachDauFx.sin(time * 4) * 3 >> 10;
					PhongTo.drawImage(g, glow, cx + (face == 2 ? 7 : -7), headY + bob, 3);
				}
				aura(g, cx, baseY, time, face, false);
				dragons(g, cx, baseY, time, false);
			}
			trails(g, false);
			wingFire(g, cx, baseY, time, frame, face, 1);
			frame(g, frame, face, cx, baseY);
			wingFire(g, cx, baseY, time, frame, face, 0);
			wingEmbers(g, cx, baseY, time, frame, face);
			drawDrips(g);
			if (!dead) {
				dragons(g, cx, baseY, time, true);
			}
			trails(g, true);
			PhongTo.disable();
			// rings() draws with g.drawArc directly, and is called between a disable and a
			// re-enable of PhongTo.
			rings(g);
			PhongTo.enable(cx, baseY);
			sparks(g, cx, baseY, time, dead, face);
			if (dead) {
				deathSmoke(g, cx, baseY, time, face);
			}
			breath(g, cx, baseY, time, f, dead, frame, face);
		}
		finally {
			PhongTo.disable();
		}
		ThachDauFx.track(f);
		// The bar sits 16 pixels above the point PhongTo.scale gives for -184, the same value as
		// TOP.
		int barY = baseY + PhongTo.scale(-184) - 16;
		ThachDauFx.hp(f, g, cx, barY);
		ThachDauFx.drawPop(f, g, cx, barY);
	}

	/**
	 * Sixteen anchor points shared by aura and sparks, as x and y offsets from the feet, written
	 * for face 0; face 2 negates the x values.
	 */
	static final short[] AURA_X = new short[] { 81, 68, 49, 27, 5, -12, -4, -37, -42, -62, -26, -20, 5, 17, 27, 37 };
	static final short[] AURA_Y = new short[] { -69, -96, -114, -123, -107, -111, -78, -87, -69, -41, -38, -9, -7, -41, -48, -57 };
	/**
	 * Aura slots; aura() adds at most one every third tick.
	 */
	static final int NA = 30;
	// particle positions are kept in 1/16 pixel units
	static final int[] auraX = new int[NA];
	static final int[] auraY = new int[NA];
	static final int[] auraVx = new int[NA];
	static final int[] auraLife = new int[NA];
	static final int[] auraMax = new int[NA];
	static final int[] auraKind = new int[NA];
	/**
	 * Last tick the aura was advanced, so several draws in one tick move the particles only once.
	 */
	static int auraFrame = -1;
	/**
	 * Spawns one puff every third tick at a random anchor with a few pixels of jitter. Its x speed
	 * is random, biased 3 sixteenths per tick outward on the anchor's side, and it lives 24 to 37
	 * ticks. Each tick a puff moves by its speed plus a sine wobble and rises 9 to 12 sixteenths,
	 * depending on its slot index.
	 */
	private static void aura(Graphics g, int wx, int wy, int time, int face, boolean ember) {
		Image im = imSmoke();
		if (im == null) {
			return;
		}
		int cell = smokeCellSize();
		if (time != auraFrame) {
			auraFrame = time;
			int spawn = (time % 3 == 0) ? 1 : 0;
			for (int i = 0; i < NA && spawn > 0; i++) {
				if (auraLife[i] <= 0) {
					spawn--;
					int s = ThachDauFx.rnd(AURA_X.length);
					int ox = scaleByLobby(AURA_X[s] + ThachDauFx.rnd(15) - 7);
					auraX[i] = (wx + (face == 2 ? -ox : ox)) << 4;
					auraY[i] = (wy + scaleByLobby(AURA_Y[s] + ThachDauFx.rnd(11) - 5)) << 4;
					auraVx[i] = scaleByLobby(ThachDauFx.rnd(13) - 6 + (ox > 0 ? 3 : -3) * (face == 2 ? -1 : 1));
					int life = 24 + ThachDauFx.rnd(14);
					auraLife[i] = life;
					auraMax[i] = life;
					auraKind[i] = ThachDauFx.rnd(2);
				}
			}
			for (int i = 0; i < NA; i++) {
				if (auraLife[i] > 0) {
					auraLife[i]--;
					auraX[i] += auraVx[i] + scaleByLobby(ThachDauFx.sin(time * 5 + i * 37) * 5 >> 10);
					auraY[i] -= scaleByLobby(9 + (i & 3));
				}
			}
		}
		for (int i = 0; i < NA; i++) {
			if (auraLife[i] <= 0) {
				continue;
			}
			// The smoke cell column follows the share of life used: a puff with max 32 and 8 left
			// shows 24 * 8 / 32 = 6. The clamp keeps the last tick on 7.
			int fr = (auraMax[i] - auraLife[i]) * 8 / auraMax[i];
			if (fr > 7) {
				fr = 7;
			}
			// The row is the puff's kind (0 or 1), and the position drops from sixteenths to
			// pixels; anchor 3 centers the cell.
			PhongTo.drawRegion(g, im, fr * cell, auraKind[i] * cell, cell, cell, 0, auraX[i] >> 4, auraY[i] >> 4, 3);
		}
	}
	/**
	 * Three sprites circle the feet 120 degrees apart, advancing 2 degrees per tick on ellipses
	 * with x radius 168, 184 and 200 and y radius 30, 38 and 46, centered 92, 108 and 124 pixels
	 * up, with a small bob. Where the sine is positive the sprite sits lower on screen and is
	 * drawn in the front pass, large and mirrored. Elsewhere it goes in the back pass with the
	 * smaller cells from the row below. Lobby sizes are roughly 70 percent.
	 */
	private static void dragons(Graphics g, int wx, int wy, int time, boolean front) {
		Image im = LK != 100 ? orbitL : orbit;
		if (im == null) {
			return;
		}
		boolean sl = LK != 100;
		int w = sl ? 73 : 104;
		int h = sl ? 26 : 37;
		int bw = sl ? 50 : 72;
		int bh = sl ? 18 : 26;
		int bsy = sl ? 26 : 37;
		for (int b = 0; b < 3; b++) {
			int ang = (time * 2 + b * 120) % 360;
			int s = ThachDauFx.sin(ang);
			boolean forward = s > 0;
			int rx = scaleByLobby(168 + b * 16);
			int ry = scaleByLobby(30 + b * 8);
			int x = wx + (ThachDauFx.cos(ang) * rx >> 10);
			int y = wy - scaleByLobby(92 + b * 16) + (s * ry >> 10) + scaleByLobby(ThachDauFx.sin(time * 6 + b * 50) * 5 >> 10);
			int af = s > 0 ? 2 : 0;
			if (!front) {
				// Trails are spawned only from the back pass, so each sprite emits at most once
				// per pair of calls, on alternate ticks offset by its index; the puff goes near
				// one end of the sprite, on the side chosen by af.
				if ((time + b & 1) == 0) {
					int half = forward ? w : bw;
					trail(x + (af == 2 ? half / 2 - scaleByLobby(8) : -half / 2 + scaleByLobby(8)), y + scaleByLobby(2), forward);
				}
			}
			// Each sprite is drawn in exactly one of the two passes, the one matching its side of
			// the ellipse.
			if (forward != front) {
				continue;
			}
			// Addition binds tighter than &, so this is ((time >> 1) + b * 3) & 7: an 8-frame
			// cycle that changes every 2 ticks, staggered by 3 frames per sprite.
			int fr = (time >> 1) + b * 3 & 7;
			if (front) {
				PhongTo.drawRegion(g, im, fr * w, 0, w, h, af, x, y, 3);
			} else {
				PhongTo.drawRegion(g, im, fr * bw, bsy, bw, bh, af, x, y, 3);
			}
		}
	}
	/**
	 * One pool for orbit trails and bullet smoke; trailFront picks the pass that draws a puff, and
	 * trailNoBlend is set only by spawnSmoke.
	 */
	static final int NT = 36;
	static final int[] trailX = new int[NT];
	static final int[] trailY = new int[NT];
	static final int[] trailLife = new int[NT];
	static final boolean[] trailFront = new boolean[NT];
	static final boolean[] trailNoBlend = new boolean[NT];
	static final int[] trailKind = new int[NT];
	/**
	 * Takes the first free slot; when all 36 are busy the puff is dropped.
	 */
	private static void trail(int x, int y, boolean front) {
		for (int i = 0; i < NT; i++) {
			if (trailLife[i] <= 0) {
				trailX[i] = x << 4;
				trailY[i] = y << 4;
				trailLife[i] = 14 + ThachDauFx.rnd(6);
				trailFront[i] = front;
				trailNoBlend[i] = false;
				trailKind[i] = ThachDauFx.rnd(2);
				return;
			}
		}
	}
	static int trailFrame = -1;
	/**
	 * Advances and ages puffs only during the back pass, once per tick, so calling trails(false)
	 * then trails(true) moves them just once. Each tick a puff rises 6 sixteenths, scaled. The
	 * frame is (20 - life) * 4 / 20: life 5 gives 3, which the back pass caps at 2 and the front
	 * pass shows as 3.
	 */
	private static void trails(Graphics g, boolean front) {
		Image im = imSmoke();
		if (im == null) {
			return;
		}
		int cell = smokeCellSize();
		if (!front && trailFrame != selnoVo.Game.tick) {
			trailFrame = selnoVo.Game.tick;
			for (int i = 0; i < NT; i++) {
				if (trailLife[i] > 0) {
					trailLife[i]--;
					trailY[i] -= scaleByLobby(6);
				}
			}
		}
		for (int i = 0; i < NT; i++) {
			if (trailLife[i] <= 0 || trailFront[i] != front) {
				continue;
			}
			int fr = (20 - trailLife[i]) * 4 / 20;
			if (fr < 0) {
				fr = 0;
			}
			if (fr > (front ? 3 : 2)) {
				fr = front ? 3 : 2;
			}
			// Bullet smoke is drawn with PhongTo.enabled off, and the flag is restored after each puff.
			boolean saved = PhongTo.enabled;
			if (trailNoBlend[i]) {
				PhongTo.enabled = false;
			}
			PhongTo.drawRegion(g, im, fr * cell, trailKind[i] * cell, cell, cell, 0, trailX[i] >> 4, trailY[i] >> 4, 3);
			PhongTo.enabled = saved;
		}
	}
	/**
	 * Spark slots, shared between the aura sparks and the short embers from ember().
	 */
	static final int NS = 34;
	static final int[] sparkX = new int[NS];
	static final int[] sparkY = new int[NS];
	static final int[] sparkVx = new int[NS];
	static final int[] sparkLife = new int[NS];
	static final boolean[] sparkNoBlend = new boolean[NS];
	static int sparkFrame = -1;
	/**
	 * Aging and spawning share one loop. Live slots age, drift and rise 14 to 21 sixteenths; free
	 * slots take spawns while the budget lasts, so a fresh spark first moves on the next tick. The
	 * budget is 2 per tick, or 1 every fourth tick during death. Death sparks start 70 pixels
	 * lower than the aura anchors.
	 */
	private static void sparks(Graphics g, int wx, int wy, int time, boolean death, int face) {
		if (time != sparkFrame) {
			sparkFrame = time;
			int spawn = death ? ((time & 3) == 0 ? 1 : 0) : 2;
			for (int i = 0; i < NS; i++) {
				if (sparkLife[i] > 0) {
					sparkLife[i]--;
					sparkX[i] += sparkVx[i];
					sparkY[i] -= scaleByLobby(14 + (i & 7));
				} else if (spawn > 0) {
					spawn--;
					int s = ThachDauFx.rnd(AURA_X.length);
					int ox = scaleByLobby(AURA_X[s] + ThachDauFx.rnd(21) - 10);
					sparkX[i] = (wx + (face == 2 ? -ox : ox)) << 4;
					sparkY[i] = (wy + scaleByLobby(AURA_Y[s] + (death ? 70 : 0))) << 4;
					sparkVx[i] = scaleByLobby(ThachDauFx.rnd(17) - 8);
					sparkLife[i] = 14 + ThachDauFx.rnd(20);
					sparkNoBlend[i] = false;
				}
			}
		}
		for (int i = 0; i < NS; i++) {
			if (sparkLife[i] <= 0) {
				continue;
			}
			int l = sparkLife[i];
			if (ice) {
				// Three shades by remaining life, brightest above 24 and darkest at 12 or less.
				// Sparks above 18 life are 2 pixels square; embers from ember(), with at most 15
				// life, always show as 1 pixel in the two dimmer shades.
				g.setColor(l > 24 ? 15925247 : (l > 12 ? 9099519 : 3042488));
			} else {
				g.setColor(l > 24 ? 16770976 : (l > 12 ? 16747040 : 11546636));
			}
			int sz = l > 18 ? 2 : 1;
			boolean saved = PhongTo.enabled;
			if (sparkNoBlend[i]) {
				PhongTo.enabled = false;
			}
			PhongTo.fillRect(g, sparkX[i] >> 4, sparkY[i] >> 4, sz, sz);
			PhongTo.enabled = saved;
		}
	}
	private static void ember(int x, int y) {
		ember(x, y, false);
	}
	/**
	 * A short spark of 6 to 15 ticks at a point. Opaque ones are drawn with PhongTo.enabled off. The
	 * velocity is not lobby-scaled.
	 */
	private static void ember(int x, int y, boolean opaque) {
		// Takes the first free spark slot. Positions are kept in sixteenths and the x speed lies
		// between -6 and 6 sixteenths per tick; with every slot live the ember is dropped.
		for (int i = 0; i < NS; i++) {
			if (sparkLife[i] <= 0) {
				sparkX[i] = x << 4;
				sparkY[i] = y << 4;
				sparkVx[i] = ThachDauFx.rnd(13) - 6;
				sparkLife[i] = 6 + ThachDauFx.rnd(10);
				sparkNoBlend[i] = opaque;
				return;
			}
		}
	}
	/**
	 * Expanding rings started by impact(), each living 12 ticks.
	 */
	static final int NR = 6;
	static final int[] ringX = new int[NR];
	static final int[] ringY = new int[NR];
	static final int[] ringLife = new int[NR];
	static int ringFrame = -1;
	/**
	 * Ages rings once per tick and draws each as two nested ellipses for a 2 pixel outline. The
	 * radius grows from 8 at life 12 to 63 at life 1 (8 + 11 * 5); the height is two thirds of the
	 * width. The color steps darker past life 8 and life 4.
	 */
	private static void rings(Graphics g) {
		if (ringFrame != selnoVo.Game.tick) {
			ringFrame = selnoVo.Game.tick;
			for (int i = 0; i < NR; i++) {
				if (ringLife[i] > 0) {
					ringLife[i]--;
				}
			}
		}
		for (int i = 0; i < NR; i++) {
			if (ringLife[i] <= 0) {
				continue;
			}
			int r = 8 + (12 - ringLife[i]) * 5;
			g.setColor(ice ? (ringLife[i] > 8 ? 15794175 : ringLife[i] > 4 ? 8835839 : 2779304) : (ringLife[i] > 8 ? 16769184 : ringLife[i] > 4 ? 16742944 : 10493960));
			g.drawArc(ringX[i] - r, ringY[i] - r * 2 / 3, r * 2, r * 4 / 3, 0, 360);
			g.drawArc(ringX[i] - r + 1, ringY[i] - r * 2 / 3 + 1, r * 2 - 2, r * 4 / 3 - 2, 0, 360);
		}
	}
	/**
	 * Draws the flames on the wing points of the current frame for one layer (1 behind the body, 0
	 * in front). Each point's code picks a set and cell, and slot = set * WNA + cell indexes the
	 * six region tables. Three passes draw codes in pass order, and low graphics mode skips pass
	 * 0. The cell's anchor is subtracted from the point, and with face 2 the x is mirrored around
	 * wx using the cell width.
	 */
	private static void wingFire(Graphics g, int wx, int wy, int time, int frame, int face, int layer) {
		Image im = LK != 100 ? wfireL : wfire;
		if (im == null) {
			return;
		}
		short[] CX = WRX;
		short[] CY = WRY;
		short[] CW = WRW;
		short[] CH = WRH;
		short[] CAX = WRAX;
		short[] CAY = WRAY;
		if (LK != 100) {
			CX = ice ? SanhData.WRX_LB : SanhData.WRX_L;
			CY = ice ? SanhData.WRY_LB : SanhData.WRY_L;
			CW = ice ? SanhData.WRW_LB : SanhData.WRW_L;
			CH = ice ? SanhData.WRH_LB : SanhData.WRH_L;
			CAX = ice ? SanhData.WRAX_LB : SanhData.WRAX_L;
			CAY = ice ? SanhData.WRAY_LB : SanhData.WRAY_L;
		}
		// Death frame 18 keeps its flames, frame 19 downgrades mode 2 to 1, and frames 20 to 23
		// return without drawing.
		int st = 0;
		if (frame >= 18) {
			st = frame - 18;
			if (st > 1) {
				return;
			}
		}
		boolean quarter = GameScreen.gfxMode == 2;
		int base = frame * WN;
		int fl = face == 2 ? 2 : 0;
		// each flame code packs: bits 0-1 pass, bit 2 set, bit 3 layer, bits 4-6 cell
		for (int pass = 0; pass < 3; pass++) {
			if (quarter && pass == 0) {
				continue;
			}
			for (int i = 0; i < WN; i++) {
				if (WFY[base + i] == NO) {
					continue;
				}
				byte c = WFC[base + i];
				if ((c >> 3 & 1) != layer) {
					continue;
				}
				if ((c & 3) != pass) {
					continue;
				}
				int mode = c & 3;
				if (st > 0 && mode == 2) {
					mode = 1;
				}
				// A hypothetical code with pass 1, the set bit clear and cell 6 gives set 1 and
				// slot 1 * 8 + 6 = 14.
				int set = (c >> 2 & 1) * 3 + mode;
				int slot = set * WNA + (c >> 4 & 7);
				// Each point cycles through WNF columns every 2 ticks, offset by twice its index,
				// so neighboring flames flicker out of step.
				int fr = ((time >> 1) + i * 2) % WNF;
				short w = CW[slot];
				int dx = scaleByLobby(WFX[base + i]);
				int lft = face == 2 ? wx - dx - (w - CAX[slot]) : wx + dx - CAX[slot];
				PhongTo.drawRegion(g, im, CX[slot] + fr * w, CY[slot], w, CH[slot], fl, lft, wy + scaleByLobby(WFY[base + i]) - CAY[slot], 20);
			}
		}
	}
	/**
	 * Wing ember slots; spawned and drawn only by wingEmbers.
	 */
	static final int NWE = 44;
	static final int[] emberX = new int[NWE];
	static final int[] emberY = new int[NWE];
	static final int[] emberVx = new int[NWE];
	static final int[] emberLife = new int[NWE];
	static final boolean[] emberBlue = new boolean[NWE];
	static int emberFrame = -1;
	/**
	 * Once per tick, and only on frames below 19, two random points of the frame are tried. A
	 * valid point spawns an ember at its flame tip (WRTX and WRTY of its slot, with jitter) in the
	 * first free slot. The slot here uses the raw low code bits, without wingFire's death remap.
	 * Embers rise 18 to 32 sixteenths per tick with a sine sway. Ones from the set bit use their
	 * own colors, and others follow the theme.
	 */
	private static void wingEmbers(Graphics g, int wx, int wy, int time, int frame, int face) {
		if (time != emberFrame) {
			emberFrame = time;
			if (frame < 19) {
				int base = frame * WN;
				for (int n = 0; n < 2; n++) {
					int k = ThachDauFx.rnd(WN);
					short fy = WFY[base + k];
					if (fy != NO) {
						byte c = WFC[base + k];
						int slot = ((c >> 2 & 1) * 3 + (c & 3)) * WNA + (c >> 4 & 7);
						for (int i = 0; i < NWE; i++) {
							if (emberLife[i] <= 0) {
								int ox = scaleByLobby(WFX[base + k] + WRTX[slot] + ThachDauFx.rnd(7) - 3);
								emberX[i] = (wx + (face == 2 ? -ox : ox)) << 4;
								emberY[i] = (wy + scaleByLobby(fy + WRTY[slot] - ThachDauFx.rnd(6))) << 4;
								emberVx[i] = scaleByLobby(ThachDauFx.rnd(13) - 6 + (face == 2 ? 5 : -5));
								emberLife[i] = 12 + ThachDauFx.rnd(14);
								emberBlue[i] = (c >> 2 & 1) == 1;
								break;
							}
						}
					}
				}
			}
			for (int i = 0; i < NWE; i++) {
				if (emberLife[i] > 0) {
					emberLife[i]--;
					emberX[i] += emberVx[i] + scaleByLobby(ThachDauFx.sin(time * 9 + i * 41) * 6 >> 10);
					emberY[i] -= scaleByLobby(18 + (i & 7) * 2);
				}
			}
		}
		for (int i = 0; i < NWE; i++) {
			int life = emberLife[i];
			if (life <= 0) {
				continue;
			}
			if (emberBlue[i]) {
				g.setColor(life > 16 ? 14743295 : (life > 8 ? 5941503 : 4862128));
			} else if (ice) {
				g.setColor(life > 16 ? 16056319 : (life > 8 ? 10152703 : 2783412));
			} else {
				g.setColor(life > 16 ? 16769162 : (life > 8 ? 16742938 : 10103306));
			}
			int sz = life > 18 ? 2 : 1;
			PhongTo.fillRect(g, emberX[i] >> 4, emberY[i] >> 4, sz, sz);
		}
	}
	/**
	 * X offsets of the flame points from the feet, WN per frame, indexed as frame * WN + point and
	 * scaled in the lobby.
	 */
	static final short[] WFX = new short[] { -38, -47, -56, -65, -39, -50, -62, -73, -38, -49, -60, -71, -35, -43, -51, -59, -31,
			-35, -39, -43, -51, -64, -52, -66, -48, -60, -40, -48, -28, -33, -9, -15, -21, -26, -7, -12, -18, -23, -5,
			-8, -10, -13, -1, -1, -1, 0, 2, 4, 6, 9, -15, -22, -11, -16, -4, -6, 2, 4, -2, -7, -38, -47, -56, -66, -39,
			-50, -62, -73, -38, -49, -59, -69, -35, -42, -49, -56, -30, -33, -36, -39, -51, -64, -52, -66, -47, -58,
			-39, -45, -28, -33, -9, -15, -20, -26, -7, -12, -17, -22, -4, -7, -9, -11, 0, 1, 2, 3, 2, 5, 9, 12, -14,
			-21, -10, -15, -3, -4, 3, 6, -3, -7, -39, -48, -57, -66, -40, -50, -61, -72, -38, -48, -58, -68, -34, -41,
			-47, -53, -30, -32, -34, -36, -51, -64, -51, -65, -46, -57, -37, -43, -28, -33, -9, -15, -20, -26, -7, -12,
			-16, -21, -4, -6, -7, -9, 0, 2, 3, 5, 3, 6, 10, 14, -14, -21, -9, -13, -2, -2, 5, 8, -3, -7, -39, -48, -57,
			-66, -40, -50, -61, -72, -38, -48, -58, -68, -34, -40, -46, -53, -29, -31, -33, -35, -51, -64, -51, -65,
			-46, -56, -37, -42, -28, -33, -9, -15, -20, -26, -7, -11, -16, -20, -4, -5, -7, -8, 0, 2, 4, 6, 3, 7, 11,
			14, -14, -21, -9, -13, -2, -1, 5, 9, -3, -7, -39, -48, -57, -66, -40, -50, -61, -72, -38, -48, -58, -68,
			-34, -41, -47, -53, -30, -32, -34, -36, -51, -64, -51, -65, -46, -57, -37, -43, -28, -33, -9, -15, -20, -26,
			-7, -12, -16, -21, -4, -6, -7, -9, 0, 2, 3, 5, 3, 6, 10, 14, -14, -21, -9, -13, -2, -2, 5, 8, -3, -7, -38,
			-47, -56, -66, -39, -50, -62, -73, -38, -49, -59, -69, -35, -42, -49, -56, -30, -33, -36, -39, -51, -64,
			-52, -66, -47, -58, -39, -45, -28, -33, -9, -15, -20, -26, -7, -12, -17, -22, -4, -7, -9, -11, 0, 1, 2, 3,
			2, 5, 9, 12, -14, -21, -10, -15, -3, -4, 3, 6, -3, -7, -38, -47, -56, -65, -39, -50, -62, -73, -38, -49,
			-60, -71, -35, -43, -51, -59, -31, -35, -39, -43, -51, -64, -52, -66, -48, -60, -40, -48, -28, -33, -9, -15,
			-21, -26, -7, -12, -18, -23, -5, -8, -10, -13, -1, -1, -1, 0, 2, 4, 6, 9, -15, -22, -11, -16, -4, -6, 2, 4,
			-2, -7, -38, -47, -55, -64, -39, -50, -61, -73, -39, -50, -61, -72, -36, -44, -53, -61, -32, -37, -42, -46,
			-50, -64, -52, -67, -49, -62, -42, -51, -27, -33, -9, -15, -21, -26, -7, -13, -18, -24, -5, -9, -12, -16,
			-2, -2, -3, -4, 1, 3, 4, 6, -15, -23, -12, -18, -6, -9, 0, 1, -2, -6, -37, -46, -55, -64, -39, -50, -61,
			-73, -39, -50, -61, -73, -36, -45, -54, -63, -33, -38, -44, -49, -50, -63, -52, -67, -50, -63, -43, -53,
			-27, -33, -9, -15, -21, -27, -7, -13, -19, -25, -5, -9, -13, -17, -2, -3, -5, -6, 1, 2, 3, 4, -15, -23, -12,
			-19, -7, -10, -1, -1, -2, -6, -37, -46, -55, -64, -39, -50, -61, -73, -39, -50, -62, -73, -36, -46, -55,
			-64, -33, -39, -44, -50, -50, -63, -52, -67, -50, -63, -44, -53, -27, -32, -9, -15, -21, -27, -7, -13, -19,
			-25, -6, -10, -14, -18, -2, -4, -5, -7, 0, 1, 2, 3, -15, -23, -13, -19, -7, -11, -1, -2, -2, -6, -37, -46,
			-55, -64, -39, -50, -61, -73, -39, -50, -61, -73, -36, -45, -54, -63, -33, -38, -44, -49, -50, -63, -52,
			-67, -50, -63, -43, -53, -27, -33, -9, -15, -21, -27, -7, -13, -19, -25, -5, -9, -13, -17, -2, -3, -5, -6,
			1, 2, 3, 4, -15, -23, -12, -19, -7, -10, -1, -1, -2, -6, -38, -47, -55, -64, -39, -50, -61, -73, -39, -50,
			-61, -72, -36, -44, -53, -61, -32, -37, -42, -46, -50, -64, -52, -67, -49, -62, -42, -51, -27, -33, -9, -15,
			-21, -26, -7, -13, -18, -24, -5, -9, -12, -16, -2, -2, -3, -4, 1, 3, 4, 6, -15, -23, -12, -18, -6, -9, 0, 1,
			-2, -6, -39, -48, -57, -66, -40, -51, -62, -73, -38, -48, -58, -68, -34, -41, -47, -53, -30, -31, -33, -35,
			-52, -65, -52, -65, -46, -57, -37, -42, -29, -34, -10, -16, -21, -27, -8, -12, -17, -21, -5, -6, -8, -9, 0,
			2, 3, 5, 2, 6, 10, 14, -15, -22, -10, -14, -2, -2, 4, 8, -4, -8, -40, -49, -59, -68, -41, -52, -63, -73,
			-39, -48, -57, -66, -34, -39, -44, -48, -29, -29, -29, -29, -53, -66, -52, -65, -45, -54, -34, -38, -30,
			-35, -12, -17, -23, -28, -9, -13, -17, -21, -5, -6, -7, -7, -1, 2, 5, 8, 2, 7, 12, 17, -16, -23, -10, -13,
			-2, 0, 5, 11, -6, -9, -41, -50, -59, -68, -42, -52, -63, -74, -39, -48, -57, -66, -34, -38, -43, -47, -29,
			-28, -28, -27, -53, -66, -52, -65, -45, -53, -34, -36, -30, -36, -13, -18, -24, -29, -10, -14, -18, -22, -6,
			-6, -7, -7, -1, 2, 6, 9, 2, 7, 12, 17, -17, -23, -10, -13, -2, 0, 5, 11, -6, -10, -36, -45, -55, -64, -37,
			-47, -58, -69, -35, -44, -53, -62, -30, -36, -41, -46, -26, -26, -27, -28, -48, -61, -48, -61, -41, -51,
			-32, -35, -25, -31, -5, -10, -15, -20, -3, -6, -10, -14, 1, 0, 0, -1, 5, 8, 10, 13, 7, 12, 16, 21, -9, -15,
			-3, -6, 4, 6, 10, 15, 1, -4, -36, -45, -54, -63, -37, -47, -58, -69, -35, -45, -54, -64, -31, -37, -43, -49,
			-27, -28, -30, -32, -48, -61, -48, -62, -42, -53, -33, -39, -25, -31, -5, -10, -16, -21, -3, -7, -11, -15,
			0, -1, -2, -3, 4, 6, 8, 10, 7, 11, 15, 18, -10, -16, -4, -8, 3, 3, 9, 13, 1, -4, -37, -46, -55, -64, -38,
			-49, -61, -72, -37, -48, -58, -69, -34, -42, -49, -56, -30, -33, -37, -40, -50, -63, -51, -65, -47, -58,
			-38, -46, -27, -32, -8, -13, -19, -25, -6, -11, -16, -20, -3, -6, -8, -10, 1, 1, 2, 3, 3, 6, 9, 12, -13,
			-20, -9, -14, -2, -3, 4, 6, -1, -5, -40, -49, -58, -67, -41, -52, -62, -73, -39, -48, -57, -66, -34, -38,
			-43, -48, -28, -28, -28, -28, -52, -65, -52, -65, -44, -53, -34, -37, -30, -35, -11, -17, -22, -28, -9, -13,
			-17, -21, -5, -5, -6, -6, 0, 3, 6, 9, 2, 7, 12, 17, -16, -22, -9, -12, -1, 1, 6, 11, -5, -9, -35, -44, -52,
			-61, -37, -48, -60, -71, -37, -49, -60, -72, -35, -44, -54, -63, -31, -37, -43, -48, -48, -61, -51, -66,
			-49, -62, -42, -52, -25, -31, -7, -13, -19, -25, -5, -12, -18, -24, -3, -8, -12, -17, 0, -2, -3, -5, 3, 4,
			4, 5, -13, -22, -11, -18, -5, -9, 1, 1, 1, -4, -32, -39, -47, -54, -34, -45, -55, -66, -35, -47, -59, -72,
			-35, -45, -56, -67, -32, -40, -48, -56, -44, -56, -48, -63, -49, -64, -45, -57, -23, -29, -4, -11, -17, -24,
			-4, -11, -19, -26, -3, -10, -16, -23, 0, -5, -9, -13, 2, 0, -1, -3, -13, -22, -12, -21, -8, -15, -3, -7, 4,
			-1, -29, -35, -42, -48, -31, -41, -51, -60, -33, -45, -56, -68, -33, -44, -55, -67, -32, -41, -50, -59, -40,
			-50, -45, -59, -47, -62, -45, -58, -21, -27, -2, -9, -15, -22, -2, -10, -18, -26, -2, -10, -18, -25, 0, -6,
			-12, -18, 2, -2, -5, -9, -11, -21, -12, -22, -9, -18, -5, -11, 6, 2, -28, -34, -40, -47, -31, -40, -49, -59,
			-33, -44, -55, -66, -33, -44, -55, -66, -32, -41, -50, -59, -39, -49, -44, -58, -46, -61, -45, -58, -21,
			-27, -2, -9, -15, -22, -3, -11, -19, -27, -2, -11, -19, -27, -1, -7, -14, -20, 1, -3, -7, -11, -11, -21,
			-12, -23, -10, -20, -6, -13, 6, 2, -28, -34, -40, -47, -31, -40, -49, -59, -33, -44, -55, -66, -33, -44,
			-55, -66, -32, -41, -50, -59, -39, -49, -44, -58, -46, -61, -45, -58, -21, -27, -2, -9, -15, -22, -3, -11,
			-19, -27, -2, -11, -19, -27, -1, -7, -14, -20, 1, -3, -7, -11, -11, -21, -12, -23, -10, -20, -6, -13, 6, 2 };
	// flame points per animation frame
	static final int WN = 60;
	/**
	 * Y offsets of the same points; NO marks a point the frame does not use.
	 */
	static final short[] WFY = new short[] { -71, -68, -66, -64, -75, -76, -77, -79, -79, -84, -90, -95, -82, -90, -98, -106, -84,
			-92, -100, -109, -72, -72, -81, -85, -89, -97, -93, -104, -75, -72, -99, -104, -110, -116, -102, -111, -120,
			-129, -103, -114, -125, -135, -102, -112, -122, -132, -100, -106, -113, -120, -109, -119, -114, -127, -115,
			-129, -111, -122, -93, -91, -70, -69, -67, -65, -75, -77, -79, -81, -79, -85, -92, -98, -82, -91, -100,
			-109, -84, -92, -101, -110, -73, -73, -82, -87, -90, -100, -94, -105, -75, -71, -98, -105, -111, -117, -102,
			-111, -120, -130, -103, -114, -124, -135, -102, -111, -121, -130, -99, -105, -111, -117, -109, -119, -114,
			-128, -114, -128, -109, -120, -93, -90, -70, -69, -68, -66, -75, -77, -80, -82, -80, -86, -93, -100, -83,
			-92, -101, -110, -83, -92, -101, -110, -73, -74, -83, -89, -91, -101, -94, -106, -75, -71, -98, -105, -111,
			-117, -102, -111, -121, -130, -103, -113, -124, -135, -101, -110, -119, -128, -98, -103, -109, -115, -109,
			-120, -114, -128, -114, -127, -108, -118, -93, -90, -70, -69, -68, -66, -75, -78, -80, -83, -80, -87, -94,
			-100, -83, -92, -102, -111, -83, -92, -102, -111, -73, -74, -83, -89, -91, -102, -94, -106, -74, -71, -98,
			-105, -111, -117, -102, -111, -121, -130, -102, -113, -124, -135, -101, -110, -119, -128, -97, -103, -108,
			-114, -109, -120, -114, -127, -113, -126, -108, -117, -93, -90, -70, -69, -68, -66, -75, -77, -80, -82, -80,
			-86, -93, -100, -83, -92, -101, -110, -83, -92, -101, -110, -73, -74, -83, -89, -91, -101, -94, -106, -75,
			-71, -98, -105, -111, -117, -102, -111, -121, -130, -103, -113, -124, -135, -101, -110, -119, -128, -98,
			-103, -109, -115, -109, -120, -114, -128, -114, -127, -108, -118, -93, -90, -70, -69, -67, -65, -75, -77,
			-79, -81, -79, -85, -92, -98, -82, -91, -100, -109, -84, -92, -101, -110, -73, -73, -82, -87, -90, -100,
			-94, -105, -75, -71, -98, -105, -111, -117, -102, -111, -120, -130, -103, -114, -124, -135, -102, -111,
			-121, -130, -99, -105, -111, -117, -109, -119, -114, -128, -114, -128, -109, -120, -93, -90, -71, -68, -66,
			-64, -75, -76, -77, -79, -79, -84, -90, -95, -82, -90, -98, -106, -84, -92, -100, -109, -72, -72, -81, -85,
			-89, -97, -93, -104, -75, -72, -99, -104, -110, -116, -102, -111, -120, -129, -103, -114, -125, -135, -102,
			-112, -122, -132, -100, -106, -113, -120, -109, -119, -114, -127, -115, -129, -111, -122, -93, -91, -71,
			-68, -66, -64, -74, -75, -76, -76, -78, -83, -88, -92, -82, -89, -96, -104, -83, -91, -99, -107, -71, -70,
			-80, -83, -87, -95, -92, -102, -76, -73, -99, -104, -110, -115, -102, -111, -119, -128, -103, -114, -125,
			-135, -103, -113, -123, -133, -101, -108, -115, -122, -109, -118, -114, -127, -115, -129, -112, -123, -94,
			-91, -71, -68, -65, -63, -74, -74, -75, -75, -78, -82, -86, -90, -81, -88, -95, -102, -83, -91, -98, -106,
			-71, -69, -79, -81, -86, -93, -91, -100, -76, -73, -99, -104, -109, -115, -102, -110, -119, -128, -103,
			-114, -124, -135, -103, -113, -123, -133, -101, -109, -116, -124, -109, -118, -114, -127, -116, -129, -113,
			-124, -94, -91, -71, -68, -65, -63, -74, -74, -74, -74, -78, -82, -85, -89, -81, -88, -94, -101, -83, -90,
			-98, -105, -71, -69, -78, -81, -86, -93, -91, -100, -76, -73, -99, -104, -109, -115, -102, -110, -119, -127,
			-103, -114, -124, -135, -103, -114, -124, -134, -102, -109, -117, -124, -108, -118, -114, -127, -116, -129,
			-113, -125, -94, -92, -71, -68, -65, -63, -74, -74, -75, -75, -78, -82, -86, -90, -81, -88, -95, -102, -83,
			-91, -98, -106, -71, -69, -79, -81, -86, -93, -91, -100, -76, -73, -99, -104, -109, -115, -102, -110, -119,
			-128, -103, -114, -124, -135, -103, -113, -123, -133, -101, -109, -116, -124, -109, -118, -114, -127, -116,
			-129, -113, -124, -94, -91, -71, -68, -66, -64, -74, -75, -76, -76, -78, -83, -88, -92, -82, -89, -96, -104,
			-83, -91, -99, -107, -71, -70, -80, -83, -87, -95, -92, -102, -76, -73, -99, -104, -110, -115, -102, -111,
			-119, -128, -103, -114, -125, -135, -103, -113, -123, -133, -101, -108, -115, -122, -109, -118, -114, -127,
			-115, -129, -112, -123, -94, -91, -71, -70, -68, -67, -76, -78, -81, -83, -81, -88, -95, -101, -84, -93,
			-103, -112, -85, -94, -103, -112, -74, -75, -84, -90, -92, -103, -95, -108, -76, -72, -100, -106, -112,
			-118, -103, -112, -122, -131, -104, -114, -125, -136, -102, -111, -120, -129, -99, -104, -109, -114, -111,
			-121, -115, -129, -115, -128, -109, -118, -94, -91, -72, -70, -69, -68, -77, -80, -83, -86, -82, -90, -98,
			-106, -85, -95, -105, -116, -85, -94, -104, -113, -75, -76, -86, -93, -94, -106, -97, -110, -76, -72, -101,
			-107, -113, -119, -104, -113, -123, -133, -104, -115, -125, -136, -102, -110, -118, -127, -98, -102, -106,
			-110, -112, -122, -116, -129, -114, -127, -107, -115, -95, -92, -72, -70, -69, -68, -77, -81, -84, -87, -82,
			-91, -99, -107, -85, -96, -106, -117, -85, -94, -104, -113, -76, -77, -87, -94, -95, -107, -97, -110, -76,
			-72, -101, -107, -113, -119, -104, -114, -123, -133, -105, -115, -125, -136, -102, -110, -118, -126, -97,
			-101, -105, -108, -112, -122, -116, -130, -114, -126, -107, -114, -95, -92, -72, -71, -70, -69, -76, -80,
			-83, -86, -81, -89, -96, -104, -84, -94, -104, -114, -84, -93, -102, -112, -76, -77, -85, -93, -93, -105,
			-95, -108, -75, -72, -98, -105, -111, -118, -101, -111, -121, -130, -102, -112, -123, -134, -100, -108,
			-117, -125, -96, -100, -105, -110, -109, -120, -114, -127, -112, -125, -106, -115, -92, -90, -71, -70, -69,
			-68, -76, -78, -81, -84, -80, -87, -94, -101, -83, -93, -102, -111, -84, -93, -102, -111, -74, -76, -84,
			-90, -92, -103, -95, -107, -75, -72, -98, -104, -110, -117, -101, -110, -120, -130, -101, -112, -123, -134,
			-100, -109, -118, -127, -96, -102, -107, -113, -109, -119, -113, -127, -113, -126, -107, -117, -92, -90,
			-71, -69, -67, -65, -75, -77, -78, -80, -79, -85, -91, -97, -82, -91, -99, -108, -84, -92, -101, -109, -73,
			-73, -82, -87, -89, -99, -93, -105, -75, -72, -98, -104, -110, -116, -101, -111, -120, -129, -103, -113,
			-124, -135, -102, -111, -121, -131, -99, -105, -112, -118, -109, -119, -114, -127, -114, -128, -110, -121,
			-93, -90, -72, -70, -69, -68, -77, -80, -83, -87, -82, -90, -98, -106, -85, -95, -105, -116, -85, -94, -103,
			-113, -75, -77, -86, -93, -94, -106, -97, -110, -76, -72, -100, -107, -113, -119, -104, -113, -123, -132,
			-104, -115, -125, -136, -102, -110, -118, -126, -97, -101, -105, -109, -112, -122, -116, -129, -114, -126,
			-107, -115, -94, -92, -60, -57, -53, -50, -64, -63, -62, -62, -68, -71, -74, -77, -71, -78, -84, -90, -74,
			-81, -88, -95, -60, -57, -67, -69, -75, -81, -81, -89, -67, -64, -88, -92, -97, -102, -91, -99, -108, -116,
			-93, -103, -114, -124, -93, -103, -113, -123, -91, -99, -107, -114, -97, -106, -103, -116, -105, -119, -103,
			-115, -84, -82, -48, -43, -37, -32, -51, -47, -43, -39, -54, -54, -53, -52, -58, -60, -63, -65, -61, -65,
			-70, -74, -44, -38, -50, -47, -57, -58, -63, -68, -57, -55, -74, -78, -81, -84, -78, -84, -90, -97, -81,
			-89, -98, -107, -82, -91, -101, -111, -81, -89, -98, -106, -82, -88, -88, -98, -92, -104, -92, -104, -73,
			-71, -39, -32, -25, -19, -40, -34, -28, -23, -43, -39, -36, -32, -46, -45, -45, -44, -49, -51, -52, -54,
			-32, -24, -36, -30, -42, -39, -48, -49, -49, -47, -63, -65, -67, -68, -66, -71, -75, -80, -69, -76, -83,
			-90, -71, -79, -87, -96, -71, -79, -86, -94, -69, -73, -75, -82, -79, -89, -80, -91, -64, -62, -38, -31,
			-24, -17, -39, -33, -26, -20, -42, -37, -33, -28, -45, -43, -41, -40, -48, -48, -49, -50, -31, -22, -34,
			-27, -40, -36, -46, -45, -49, -47, -63, -64, -65, -66, -66, -69, -73, -77, -68, -74, -81, -87, -70, -78,
			-85, -93, -71, -78, -85, -92, -67, -70, -73, -80, -77, -87, -79, -89, -64, -62, -38, -31, -24, -17, -39,
			-33, -26, -20, -42, -37, -33, -28, -45, -43, -41, -40, -48, -48, -49, -50, -31, -22, -34, -27, -40, -36,
			-46, -45, -49, -47, -63, -64, -65, -66, -66, -69, -73, -77, -68, -74, -81, -87, -70, -78, -85, -93, -71,
			-78, -85, -92, -67, -70, -73, -80, -77, -87, -79, -89, -64, -62 };
	/**
	 * Per-point codes packed as in wingFire's bit layout.
	 */
	static final byte[] WFC = new byte[] { 97, 97, 98, 98, 85, 85, 86, 86, 65, 65, 66, 66, 69, 69, 70, 70, 49, 49, 50, 50, 100, 100,
			80, 80, 68, 68, 48, 48, 53, 69, 77, 77, 78, 78, 57, 57, 58, 58, 61, 61, 62, 62, 41, 41, 42, 42, 29, 29, 30,
			30, 56, 56, 60, 60, 40, 40, 44, 44, 61, 77, 97, 97, 98, 98, 85, 85, 86, 86, 65, 65, 66, 66, 53, 53, 54, 54,
			49, 49, 50, 50, 84, 84, 80, 80, 68, 68, 48, 48, 53, 69, 77, 77, 78, 78, 57, 57, 58, 58, 45, 45, 46, 46, 41,
			41, 42, 42, 29, 29, 30, 30, 56, 56, 60, 60, 40, 40, 28, 28, 61, 77, 97, 97, 98, 98, 85, 85, 86, 86, 65, 65,
			66, 66, 53, 53, 54, 54, 33, 33, 34, 34, 84, 84, 80, 80, 68, 68, 48, 48, 53, 69, 77, 77, 78, 78, 57, 57, 58,
			58, 45, 45, 46, 46, 41, 41, 42, 42, 29, 29, 30, 30, 56, 56, 60, 60, 40, 40, 28, 28, 61, 77, 97, 97, 98, 98,
			85, 85, 86, 86, 65, 65, 66, 66, 53, 53, 54, 54, 33, 33, 34, 34, 84, 84, 64, 64, 68, 68, 48, 48, 53, 69, 77,
			77, 78, 78, 57, 57, 58, 58, 45, 45, 46, 46, 41, 41, 42, 42, 29, 29, 30, 30, 56, 56, 60, 60, 40, 40, 28, 28,
			61, 77, 97, 97, 98, 98, 85, 85, 86, 86, 65, 65, 66, 66, 53, 53, 54, 54, 33, 33, 34, 34, 84, 84, 80, 80, 68,
			68, 48, 48, 53, 69, 77, 77, 78, 78, 57, 57, 58, 58, 45, 45, 46, 46, 41, 41, 42, 42, 29, 29, 30, 30, 56, 56,
			60, 60, 40, 40, 28, 28, 61, 77, 97, 97, 98, 98, 85, 85, 86, 86, 65, 65, 66, 66, 53, 53, 54, 54, 49, 49, 50,
			50, 84, 84, 80, 80, 68, 68, 48, 48, 53, 69, 77, 77, 78, 78, 57, 57, 58, 58, 45, 45, 46, 46, 41, 41, 42, 42,
			29, 29, 30, 30, 56, 56, 60, 60, 40, 40, 28, 28, 61, 77, 97, 97, 98, 98, 85, 85, 86, 86, 65, 65, 66, 66, 69,
			69, 70, 70, 49, 49, 50, 50, 100, 100, 80, 80, 68, 68, 48, 48, 53, 69, 77, 77, 78, 78, 57, 57, 58, 58, 61,
			61, 62, 62, 41, 41, 42, 42, 29, 29, 30, 30, 56, 56, 60, 60, 40, 40, 44, 44, 61, 77, 97, 97, 98, 98, 85, 85,
			86, 86, 81, 81, 82, 82, 69, 69, 70, 70, 49, 49, 50, 50, 100, 100, 80, 80, 68, 68, 64, 64, 53, 69, 77, 77,
			78, 78, 57, 57, 58, 58, 61, 61, 62, 62, 41, 41, 42, 42, 45, 45, 46, 46, 56, 56, 60, 60, 40, 40, 44, 44, 61,
			77, 97, 97, 98, 98, 85, 85, 86, 86, 81, 81, 82, 82, 69, 69, 70, 70, 49, 49, 50, 50, 100, 100, 80, 80, 68,
			68, 64, 64, 53, 69, 77, 77, 78, 78, 57, 57, 58, 58, 61, 61, 62, 62, 41, 41, 42, 42, 45, 45, 46, 46, 72, 72,
			60, 60, 56, 56, 44, 44, 61, 61, 97, 97, 98, 98, 85, 85, 86, 86, 81, 81, 82, 82, 69, 69, 70, 70, 49, 49, 50,
			50, 100, 100, 80, 80, 68, 68, 64, 64, 53, 69, 77, 77, 78, 78, 57, 57, 58, 58, 61, 61, 62, 62, 41, 41, 42,
			42, 45, 45, 46, 46, 72, 72, 60, 60, 56, 56, 44, 44, 61, 61, 97, 97, 98, 98, 85, 85, 86, 86, 81, 81, 82, 82,
			69, 69, 70, 70, 49, 49, 50, 50, 100, 100, 80, 80, 68, 68, 64, 64, 53, 69, 77, 77, 78, 78, 57, 57, 58, 58,
			61, 61, 62, 62, 41, 41, 42, 42, 45, 45, 46, 46, 72, 72, 60, 60, 56, 56, 44, 44, 61, 61, 97, 97, 98, 98, 85,
			85, 86, 86, 81, 81, 82, 82, 69, 69, 70, 70, 49, 49, 50, 50, 100, 100, 80, 80, 68, 68, 64, 64, 53, 69, 77,
			77, 78, 78, 57, 57, 58, 58, 61, 61, 62, 62, 41, 41, 42, 42, 45, 45, 46, 46, 56, 56, 60, 60, 40, 40, 44, 44,
			61, 77, 97, 97, 98, 98, 85, 85, 86, 86, 65, 65, 66, 66, 53, 53, 54, 54, 33, 33, 34, 34, 84, 84, 80, 80, 68,
			68, 48, 48, 53, 69, 77, 77, 78, 78, 57, 57, 58, 58, 45, 45, 46, 46, 41, 41, 42, 42, 29, 29, 30, 30, 56, 56,
			60, 60, 40, 40, 28, 28, 61, 77, 97, 97, 98, 98, 85, 85, 86, 86, 65, 65, 66, 66, 53, 53, 54, 54, 33, 33, 34,
			34, 84, 84, 64, 64, 52, 52, 32, 32, 53, 69, 77, 77, 78, 78, 57, 57, 58, 58, 45, 45, 46, 46, 25, 25, 26, 26,
			13, 13, 14, 14, 56, 56, 60, 60, 40, 40, 28, 28, 61, 77, 97, 97, 98, 98, 85, 85, 86, 86, 65, 65, 66, 66, 53,
			53, 54, 54, 33, 33, 34, 34, 84, 84, 64, 64, 52, 52, 32, 32, 53, 69, 77, 77, 78, 78, 57, 57, 58, 58, 45, 45,
			46, 46, 25, 25, 26, 26, 13, 13, 14, 14, 56, 56, 44, 44, 40, 40, 28, 28, 61, 77, 97, 97, 98, 98, 85, 85, 86,
			86, 65, 65, 66, 66, 53, 53, 54, 54, 33, 33, 34, 34, 84, 84, 64, 64, 52, 52, 48, 48, 53, 69, 61, 61, 62, 62,
			57, 57, 58, 58, 45, 45, 46, 46, 25, 25, 26, 26, 13, 13, 14, 14, 56, 56, 44, 44, 40, 40, 28, 28, 61, 61, 97,
			97, 98, 98, 85, 85, 86, 86, 65, 65, 66, 66, 53, 53, 54, 54, 33, 33, 34, 34, 84, 84, 64, 64, 68, 68, 48, 48,
			53, 69, 61, 61, 62, 62, 57, 57, 58, 58, 45, 45, 46, 46, 41, 41, 42, 42, 29, 29, 30, 30, 56, 56, 60, 60, 40,
			40, 28, 28, 61, 61, 97, 97, 98, 98, 85, 85, 86, 86, 65, 65, 66, 66, 69, 69, 70, 70, 49, 49, 50, 50, 84, 84,
			80, 80, 68, 68, 48, 48, 53, 69, 77, 77, 78, 78, 57, 57, 58, 58, 45, 45, 46, 46, 41, 41, 42, 42, 29, 29, 30,
			30, 56, 56, 60, 60, 40, 40, 44, 44, 61, 61, 97, 97, 98, 98, 85, 85, 86, 86, 65, 65, 66, 66, 53, 53, 54, 54,
			33, 33, 34, 34, 84, 84, 64, 64, 52, 52, 32, 32, 53, 69, 77, 77, 78, 78, 57, 57, 58, 58, 45, 45, 46, 46, 25,
			25, 26, 26, 13, 13, 14, 14, 56, 56, 44, 44, 40, 40, 28, 28, 61, 77, 97, 97, 98, 98, 101, 101, 102, 102, 81,
			81, 82, 82, 69, 69, 70, 70, 49, 49, 50, 50, 100, 100, 80, 80, 68, 68, 64, 64, 53, 69, 77, 77, 78, 78, 57,
			57, 58, 58, 61, 61, 62, 62, 41, 41, 42, 42, 45, 45, 46, 46, 72, 72, 60, 60, 56, 56, 44, 44, 61, 61, 113,
			113, 114, 114, 101, 101, 102, 102, 97, 97, 98, 98, 85, 85, 86, 86, 65, 65, 66, 66, 100, 100, 96, 96, 84, 84,
			80, 80, 37, 53, 77, 77, 78, 78, 73, 73, 74, 74, 61, 61, 62, 62, 57, 57, 58, 58, 45, 45, 46, 46, 72, 72, 76,
			76, 56, 56, 60, 60, 45, 61, 113, 113, 114, 114, 117, 117, 118, 118, 97, 97, 98, 98, 101, 101, 102, 102, 81,
			81, 82, 82, 116, 116, 96, 96, 100, 100, 80, 80, 37, 53, 93, 93, 94, 94, 73, 73, 74, 74, 77, 77, 78, 78, 57,
			57, 58, 58, 61, 61, 62, 62, 88, 88, 76, 76, 72, 72, 60, 60, 45, 61, 113, 113, 114, 114, 117, 117, 118, 118,
			97, 97, 98, 98, 101, 101, 102, 102, 81, 81, 82, 82, 116, 116, 96, 96, 100, 100, 80, 80, 37, 53, 93, 93, 94,
			94, 73, 73, 74, 74, 77, 77, 78, 78, 73, 73, 74, 74, 61, 61, 62, 62, 88, 88, 76, 76, 72, 72, 60, 60, 45, 61,
			113, 113, 114, 114, 117, 117, 118, 118, 97, 97, 98, 98, 101, 101, 102, 102, 81, 81, 82, 82, 116, 116, 96,
			96, 100, 100, 80, 80, 37, 53, 93, 93, 94, 94, 73, 73, 74, 74, 77, 77, 78, 78, 73, 73, 74, 74, 61, 61, 62,
			62, 88, 88, 76, 76, 72, 72, 60, 60, 45, 61 };
	/**
	 * Cells per set; with six sets the region tables hold 48 slots each.
	 */
	static final int WNA = 8;
	/**
	 * Animation columns per slot, laid side by side in the sheet starting at the slot's x.
	 */
	static final int WNF = 6;
	/**
	 * X and y in the sheet of each slot's first column, for battle drawing; the lobby uses
	 * SanhData's tables instead.
	 */
	static final short[] WRX = new short[] { 774, 199, 290, 369, 471, 423, 562, 0, 645, 537, 676, 259, 0, 472, 604, 554, 199, 0, 187,
			0, 0, 181, 0, 0, 0, 677, 765, 844, 338, 284, 701, 139, 832, 271, 791, 404, 470, 0, 809, 127, 440, 338, 537,
			688, 687, 416, 277, 693 };
	static final short[] WRY = new short[] { 228, 228, 228, 228, 253, 276, 276, 276, 170, 95, 95, 95, 170, 228, 253, 202, 49, 0, 0,
			49, 95, 170, 202, 136, 253, 228, 202, 202, 253, 276, 276, 276, 170, 136, 95, 95, 170, 228, 253, 253, 49, 0,
			0, 0, 49, 136, 202, 136 };
	/**
	 * Width and height of each slot's cell; the width also steps between columns.
	 */
	static final short[] WRW = new short[] { 20, 15, 13, 17, 22, 23, 23, 23, 31, 23, 19, 24, 30, 34, 34, 35, 40, 31, 25, 33, 43, 48,
			46, 45, 21, 16, 13, 17, 22, 23, 24, 24, 31, 24, 19, 22, 29, 33, 34, 35, 41, 33, 25, 32, 41, 46, 46, 46 };
	static final short[] WRH = new short[] { 22, 23, 23, 23, 20, 15, 13, 17, 30, 34, 34, 35, 31, 23, 19, 24, 43, 48, 46, 45, 40, 31,
			25, 33, 22, 23, 24, 24, 21, 16, 13, 17, 29, 33, 34, 35, 31, 24, 19, 22, 41, 46, 46, 46, 41, 33, 25, 32 };
	/**
	 * Anchor inside each cell that is placed on the flame point, mirrored through the cell width
	 * when facing 2.
	 */
	static final short[] WRAX = new short[] { 3, 5, 6, 11, 18, 22, 23, 22, 5, 7, 9, 16, 25, 32, 34, 33, 6, 10, 12, 22, 36, 45, 46,
			43, 3, 5, 6, 11, 18, 22, 24, 23, 5, 7, 9, 14, 24, 31, 34, 33, 6, 10, 12, 21, 34, 43, 46, 44 };
	static final short[] WRAY = new short[] { 18, 22, 23, 22, 17, 10, 7, 6, 25, 32, 34, 33, 26, 16, 10, 8, 36, 45, 46, 43, 34, 21,
			13, 11, 18, 22, 24, 23, 18, 11, 7, 6, 24, 31, 34, 33, 26, 17, 10, 8, 34, 43, 46, 44, 35, 23, 13, 11 };
	/**
	 * Tip offsets for each slot, used only by wingEmbers; the lobby uses these same tables,
	 * scaled.
	 */
	static final short[] WRTX = new short[] { 14, 7, 0, -7, -14, -18, -19, -18, 19, 10, 0, -10, -19, -25, -27, -25, 26, 14, 0, -14,
			-26, -34, -37, -34, 14, 7, 0, -7, -14, -18, -19, -18, 19, 10, 0, -10, -19, -25, -27, -25, 26, 14, 0, -14,
			-26, -34, -37, -34 };
	static final short[] WRTY = new short[] { -14, -18, -19, -18, -14, -7, 0, 7, -19, -25, -27, -25, -19, -10, 0, 10, -26, -34, -37,
			-34, -26, -14, 0, 14, -14, -18, -19, -18, -14, -7, 0, 7, -19, -25, -27, -25, -19, -10, 0, 10, -26, -34, -37,
			-34, -26, -14, 0, 14 };
	// marks an unused point in the per-frame tables
	static final short NO = -32768;
	/**
	 * Death smoke draws from the battle smoke image with 48 pixel cells. For the first 30 ticks
	 * after death one puff spawns each tick, then one every other tick, at one of seven points
	 * across the body. Each lives 51 to 60 ticks, drifts 3 sixteenths per tick plus a random speed
	 * and sine sway, and rises 15. Frames use the fixed 60 rather than each puff's own life, so a
	 * puff starting at 55 begins on frame 0, since 5 * 8 / 60 = 0.
	 */
	private static void deathSmoke(Graphics g, int wx, int wy, int time, int face) {
		if (smoke == null) {
			return;
		}
		int life = 60;
		if (time != smokeFrame) {
			smokeFrame = time;
			int s = deathStart >= 0 ? ThachDauFx.ela(deathStart, time) : 0;
			int rate = s < 30 ? 1 : 2;
			if (time % rate == 0) {
				for (int i = 0; i < NSM; i++) {
					if (smokeLife[i] <= 0) {
						int k = ThachDauFx.rnd(DSX.length);
						int ox = DSX[k] + ThachDauFx.rnd(13) - 6;
						smokeX[i] = (wx + (face == 2 ? -ox : ox)) << 4;
						smokeY[i] = (wy + DSY[k]) << 4;
						smokeLife[i] = life - ThachDauFx.rnd(10);
						smokeVx[i] = ThachDauFx.rnd(9) - 4;
						smokeKind[i] = ThachDauFx.rnd(2);
						break;
					}
				}
			}
			for (int i = 0; i < NSM; i++) {
				if (smokeLife[i] > 0) {
					smokeLife[i]--;
					smokeX[i] += smokeVx[i] + (ThachDauFx.sin(time * 3 + i * 40) * 6 >> 10) + 3;
					smokeY[i] -= 15;
				}
			}
		}
		for (int i = 0; i < NSM; i++) {
			if (smokeLife[i] <= 0) {
				continue;
			}
			int f = (life - smokeLife[i]) * 8 / life;
			if (f > 7) {
				f = 7;
			}
			if (f < 0) {
				f = 0;
			}
			PhongTo.drawRegion(g, smoke, f * 48, smokeKind[i] * 48, 48, 48, 0, smokeX[i] >> 4, smokeY[i] >> 4, 3);
		}
	}
	/**
	 * Death smoke slots, also emptied by newAnim.
	 */
	static final int NSM = 26;
	static final int[] smokeX = new int[NSM];
	static final int[] smokeY = new int[NSM];
	static final int[] smokeLife = new int[NSM];
	static final int[] smokeVx = new int[NSM];
	static final int[] smokeKind = new int[NSM];
	static int smokeFrame = -1;
	/**
	 * Seven spawn points across the body width, relative to the feet and written for face 0.
	 */
	static final int[] DSX = new int[] { -100, -66, -30, 6, 42, 78, 104 };
	static final int[] DSY = new int[] { -22, -32, -40, -42, -36, -26, -14 };
	// drip spawn points per animation frame
	static final int ND = 14;
	/**
	 * Drip x offsets, ND per frame, indexed as frame * ND + point.
	 */
	static final short[] DRX = new short[] { -9, 10, -29, -11, 5, 18, -59, -81, 40, 76, 71, 34, 72, 65, -9, 10, -29, -10, 5, 18, -59,
			-81, 40, 76, 71, 33, 72, 64, -9, 10, -29, -10, 6, 18, -59, -82, 40, 77, 72, 33, 73, 64, -9, 10, -29, -10, 6,
			18, -59, -82, 40, 78, 73, 33, 74, 65, -9, 10, -29, -10, 6, 18, -59, -82, 40, 79, 74, 34, 75, 65, -9, 11,
			-29, -10, 5, 18, -59, -82, 40, 81, 74, 34, 76, 66, -9, 11, -29, -11, 5, 18, -59, -81, 40, 82, 75, 34, 76,
			66, -9, 11, -29, -11, 5, 18, -58, -81, 41, 82, 75, 35, 75, 66, -9, 11, -30, -11, 5, 18, -58, -80, 41, 81,
			74, 35, 75, 66, -9, 10, -30, -11, 5, 18, -58, -79, 40, 80, 73, 35, 74, 66, -9, 10, -30, -11, 5, 18, -58,
			-79, 40, 78, 72, 34, 73, 66, -9, 10, -29, -11, 5, 18, -58, -80, 40, 76, 71, 34, 72, 65, -9, 10, -28, -10, 6,
			18, -58, -80, 38, 75, 68, 31, 65, 57, -8, 10, -28, -9, 6, 18, -58, -81, 36, 67, 62, 27, 52, 44, -8, 11, -27,
			-9, 6, 18, -58, -81, 34, 63, 57, 24, 43, 36, -10, 10, -31, -12, 5, 18, -60, -82, 42, 77, 72, 37, 75, 66,
			-10, 10, -31, -12, 5, 18, -59, -81, 42, 76, 71, 37, 74, 66, -9, 10, -30, -11, 5, 18, -58, -79, 41, 79, 73,
			36, 75, 68, -8, 10, -28, -10, 6, 18, -57, -79, 36, 68, 61, 27, 50, 43, -11, 9, -31, -12, 5, 18, -60, -82,
			41, 75, 72, 39, 75, 70, -32, -13, 4, 18, -60, -83, 39, 78, 41, 90, 79, 0, 0, 0, -34, -14, 3, 17, -59, -81,
			33, 33, 0, 0, 0, 0, 0, 0, -34, -14, 3, 17, -59, -81, 33, 33, 0, 0, 0, 0, 0, 0, -34, -14, 3, 17, -59, -81,
			33, 33, 0, 0, 0, 0, 0, 0 };
	/**
	 * Drip y offsets; NO entries mark points a frame does not use, and the late death frames have
	 * fewer valid points.
	 */
	static final short[] DRY = new short[] { -30, -35, -31, -35, -40, -46, -35, -37, -67, -47, -58, -89, -85, -92, -29, -35, -30,
			-35, -40, -46, -35, -38, -68, -50, -60, -89, -87, -93, -29, -35, -30, -34, -40, -46, -34, -39, -69, -53,
			-63, -89, -88, -94, -29, -35, -29, -34, -40, -46, -35, -40, -69, -56, -65, -89, -88, -93, -29, -35, -30,
			-34, -40, -46, -35, -41, -69, -59, -67, -89, -86, -91, -29, -35, -30, -35, -40, -46, -35, -42, -69, -59,
			-67, -88, -84, -89, -30, -35, -31, -35, -40, -46, -36, -42, -68, -58, -66, -88, -81, -87, -30, -35, -31,
			-35, -40, -46, -36, -41, -67, -55, -64, -88, -79, -86, -30, -35, -32, -36, -40, -46, -37, -41, -67, -52,
			-61, -88, -78, -86, -30, -35, -32, -36, -40, -46, -37, -39, -66, -49, -58, -88, -78, -86, -30, -35, -32,
			-36, -40, -46, -36, -38, -66, -46, -57, -88, -80, -88, -30, -35, -31, -35, -40, -46, -36, -38, -67, -46,
			-57, -89, -82, -90, -30, -36, -30, -36, -41, -48, -34, -35, -75, -70, -77, -95, -104, -107, -31, -38, -30,
			-36, -43, -50, -33, -36, -82, -85, -91, -100, -121, -121, -32, -39, -30, -37, -43, -51, -33, -37, -85, -93,
			-98, -102, -129, -127, -29, -33, -31, -34, -38, -43, -39, -47, -64, -47, -59, -85, -81, -89, -28, -32, -31,
			-34, -37, -42, -38, -44, -63, -45, -57, -85, -82, -90, -29, -34, -31, -35, -39, -45, -36, -38, -65, -48,
			-59, -85, -75, -83, -31, -38, -30, -36, -42, -50, -33, -33, -81, -82, -89, -99, -123, -122, -20, -24, -23,
			-26, -29, -34, -30, -33, -47, -16, -29, -67, -41, -53, -15, -16, -18, -22, -23, -28, -25, -9, -44, -24, -33,
			-32768, -32768, -32768, -8, -8, -8, -11, -16, -18, -6, -21, -32768, -32768, -32768, -32768, -32768, -32768,
			-8, -8, -8, -11, -16, -17, -6, -21, -32768, -32768, -32768, -32768, -32768, -32768, -8, -8, -8, -11, -16,
			-17, -6, -21, -32768, -32768, -32768, -32768, -32768, -32768 };
	/**
	 * Falling drip slots; splashes from them fill the pool slots.
	 */
	static final int NDP = 28;
	static final int[] dripX = new int[NDP];
	static final int[] dripY = new int[NDP];
	static final int[] dripVx = new int[NDP];
	static final int[] dripVy = new int[NDP];
	static final int[] dripLife = new int[NDP];
	static final int[] dripHold = new int[NDP];
	static final int[] dripGroundY = new int[NDP];
	/**
	 * Last tick drips and pools were advanced, so they age once per tick even when both battle and
	 * lobby call drips.
	 */
	static int dripFrame = -1;
	/**
	 * Simulates drips and pools; drawing happens in drawDrips and pools. Every third tick, when
	 * spawning is allowed, one valid point of the frame is chosen uniformly: count the non-NO
	 * points, draw a random index, then walk to it. With 11 valid points and a pick of 3, the
	 * fourth valid point is used. Pools age here too.
	 */
	private static void drips(int wx, int wy, int time, int frame, int face, boolean spawn) {
		if (time == dripFrame) {
			return;
		}
		dripFrame = time;
		if (spawn && time % 3 == 0) {
			int base = frame * ND;
			int valid = 0;
			for (int i = 0; i < ND; i++) {
				if (DRY[base + i] != NO) {
					valid++;
				}
			}
			if (valid > 0) {
				int pick = ThachDauFx.rnd(valid);
				for (int i = 0; i < ND; i++) {
					if (DRY[base + i] == NO) {
						continue;
					}
					if (pick == 0) {
						int ox = scaleByLobby(DRX[base + i]);
						spawnDrip(wx + (face == 2 ? -ox : ox), wy + scaleByLobby(DRY[base + i]), wy);
						break;
					}
					pick--;
				}
			}
		}
		for (int i = 0; i < NDP; i++) {
			if (dripLife[i] <= 0) {
				continue;
			}
			dripLife[i]--;
			// A drip hangs for its hold time, then falls with gravity of 6 sixteenths per tick per
			// tick. A drip 30 pixels up (480 sixteenths) falls 3n(n+1) sixteenths in n ticks, so
			// it lands on the 13th tick, because 3 * 13 * 14 = 546 while 3 * 12 * 13 = 468.
			if (dripHold[i] > 0) {
				dripHold[i]--;
			} else {
				dripVy[i] += 6;
				dripX[i] += dripVx[i];
				dripY[i] += dripVy[i];
				// Landing at or below the ground line, the feet y stored at spawn, turns the drip
				// into a pool and frees its slot at once.
				if (dripY[i] >> 4 >= dripGroundY[i]) {
					splash(dripX[i] >> 4, dripGroundY[i]);
					dripLife[i] = 0;
				}
			}
		}
		for (int i = 0; i < NPL; i++) {
			if (poolLife[i] > 0) {
				poolLife[i]--;
			}
		}
	}
	/**
	 * Takes the first free slot, or drops the drip when all 28 are live. Life 90 outlasts the
	 * longest hold plus fall, so drips normally end by splashing.
	 */
	private static void spawnDrip(int x, int y, int groundY) {
		for (int i = 0; i < NDP; i++) {
			if (dripLife[i] <= 0) {
				dripX[i] = x << 4;
				dripY[i] = y << 4;
				dripVx[i] = ThachDauFx.rnd(5) - 2;
				dripVy[i] = 0;
				dripHold[i] = 4 + ThachDauFx.rnd(7);
				dripGroundY[i] = groundY;
				dripLife[i] = 90;
				return;
			}
		}
	}
	private static void splash(int x, int y) {
		// take a free pool slot, else the one closest to fading out
		int slot = 0;
		for (int i = 0; i < NPL; i++) {
			if (poolLife[i] <= 0) {
				slot = i;
				break;
			}
			if (poolLife[i] < poolLife[slot]) {
				slot = i;
			}
		}
		// The pool is centered on the splash x at the ground line. Its width is 6 to 13 pixels,
		// scaled, and it also throws one or two blended embers into the spark pool.
		poolX[slot] = x;
		poolY[slot] = y;
		poolWidth[slot] = scaleByLobby(6 + ThachDauFx.rnd(8));
		poolLife[slot] = PL_LIFE;
		ember(x, y - 2);
		if (ThachDauFx.rnd(2) == 0) {
			ember(x + ThachDauFx.rnd(5) - 2, y - 1);
		}
	}
	/**
	 * Pool slots; PL_LIFE is the ticks a pool lasts, counted down in drips.
	 */
	static final int NPL = 12;
	static final int[] poolX = new int[NPL];
	static final int[] poolY = new int[NPL];
	static final int[] poolLife = new int[NPL];
	static final int[] poolWidth = new int[NPL];
	static final int PL_LIFE = 46;
	/**
	 * Draws each pool as a 4 pixel high ellipse. It widens over its first 6 ticks, w * (age + 2) /
	 * 8, with at least 2 pixels: width 12 gives 3 at age 0 and 10 at age 5. Its color darkens past
	 * life 32, 20 and 9. While life is above 22 a bright line a third of the width, at least 1
	 * pixel, shows on top.
	 */
	private static void pools(Graphics g) {
		for (int i = 0; i < NPL; i++) {
			int life = poolLife[i];
			if (life <= 0) {
				continue;
			}
			int w = poolWidth[i];
			int age = PL_LIFE - life;
			if (age < 6) {
				w = w * (age + 2) / 8;
			}
			if (w < 2) {
				w = 2;
			}
			int cx = poolX[i];
			int cy = poolY[i];
			if (ice) {
				g.setColor(life > 32 ? 12578815 : (life > 20 ? 8373486 : (life > 9 ? 4093862 : 1848656)));
			} else {
				g.setColor(life > 32 ? 16747040 : (life > 20 ? 13647884 : (life > 9 ? 7215624 : 3018248)));
			}
			PhongTo.fillArc(g, cx - w / 2, cy - 2, w, 4, 0, 360);
			if (life > 22) {
				g.setColor(ice ? (life > 36 ? 16777215 : 14219007) : (life > 36 ? 16773296 : 16756800));
				int bw = w / 3 > 1 ? w / 3 : 1;
				PhongTo.fillRect(g, cx - bw / 2, cy - 1, bw, 1);
			}
		}
	}
	/**
	 * A hanging drip is a 2 pixel wide blob that grows from 1 to 2 pixels tall once its hold drops
	 * to 6 or less. A falling drip gets a streak above it whose length follows its speed in whole
	 * pixels: a speed of 48 sixteenths gives 3, so the streak is 3 pixels. Colors come from pick,
	 * by theme.
	 */
	private static void drawDrips(Graphics g) {
		for (int i = 0; i < NDP; i++) {
			if (dripLife[i] <= 0) {
				continue;
			}
			int cx = dripX[i] >> 4;
			int cy = dripY[i] >> 4;
			if (dripHold[i] > 0) {
				int hh = dripHold[i] > 6 ? 1 : 2;
				g.setColor(pick(16747040, 9426687));
				PhongTo.fillRect(g, cx - 1, cy, 2, hh);
				g.setColor(pick(16770976, 16056319));
				PhongTo.fillRect(g, cx, cy, 1, 1);
			} else {
				int vy = dripVy[i] >> 4;
				int len = vy > 3 ? 4 : (vy > 1 ? 3 : 2);
				g.setColor(pick(11020298, 3042472));
				PhongTo.fillRect(g, cx, cy - len - 1, 1, len);
				g.setColor(pick(16751146, 10149119));
				PhongTo.fillRect(g, cx - 1, cy - 1, 2, 3);
				g.setColor(pick(16773296, 16777215));
				PhongTo.fillRect(g, cx - 1, cy - 1, 1, 1);
			}
		}
	}
	/**
	 * Flame slots shared by the breath stream and the mouth burst, so a long breath can use up the
	 * slots a burst would take.
	 */
	static final int NFP = 96;
	static final int[] flameX = new int[NFP];
	static final int[] flameY = new int[NFP];
	static final int[] flameVx = new int[NFP];
	static final int[] flameVy = new int[NFP];
	static final int[] flameLife = new int[NFP];
	static final int[] flameMax = new int[NFP];
	static final int[] flameKind = new int[NFP];
	static int flameFrame = -1;
	/**
	 * Advances breath flames once per tick and draws them from the battle fire image in 40 pixel
	 * cells. Between ticks 7 and 39 after fireStart, the breath fighter emits three flames per
	 * tick from 94 pixels ahead and 62 up, within 8 degrees of fireAng. Just after a shot, on
	 * attack frames 12 to 17, two slower flames per tick leave the mouth point of that frame.
	 * Every flame slows in x by 31/32 per tick and gains 3 sixteenths of upward speed.
	 */
	private static void breath(Graphics g, int wx, int wy, int time, Fighter f, boolean death, int frame, int face) {
		if (fire == null) {
			return;
		}
		if (time != flameFrame) {
			flameFrame = time;
			int ela = ThachDauFx.ela(fireStart, time);
			if (breathFighter == f && !death && ela >= 7 && ela < 40) {
				int ex = wx + (fireRight ? 94 : -94);
				int ey = wy - 62;
				// While PhongTo.enabled, the range first goes through PhongTo.nguoc.
				int range = PhongTo.enabled ? PhongTo.nguoc(fireRange) : fireRange;
				for (int k = 0; k < 3; k++) {
					for (int i = 0; i < NFP; i++) {
						if (flameLife[i] > 0) {
							continue;
						}
						int ang = fireAng + ThachDauFx.rnd(17) - 8;
						// Longer ranges fire faster flames. The lifetime is range / speed, kept
						// between 16 and 40: range 320 gives a speed of 14 to 18, and 320 / 16 =
						// 20 plus up to 3.
						int speed = 10 + ThachDauFx.rnd(5) + range / 70;
						int vx = ThachDauFx.cos(ang) * speed * 16 >> 10;
						flameVx[i] = fireRight ? vx : -vx;
						flameVy[i] = -(ThachDauFx.sin(ang) * speed * 16 >> 10);
						// The three flames of one tick start a third and two thirds of a step
						// apart, so the stream has no gaps between ticks.
						flameX[i] = (ex << 4) + flameVx[i] * k / 3;
						flameY[i] = (ey << 4) + flameVy[i] * k / 3;
						int life = range / speed + ThachDauFx.rnd(4);
						if (life < 16) {
							life = 16;
						}
						if (life > 40) {
							life = 40;
						}
						flameLife[i] = life;
						flameMax[i] = life;
						flameKind[i] = ThachDauFx.rnd(2);
						break;
					}
				}
			}
			ela = ThachDauFx.ela(shotStart, time);
			if (animFighter == f && !death && ela < 6 && frame >= 12 && frame < 18) {
				// MBX and MBY give the mouth position for each body frame; x is mirrored for face
				// 2.
				short mx = MBX[frame];
				int mouthX = wx + (face == 2 ? -mx : mx);
				int mouthY = wy + MBY[frame];
				for (int k = 0; k < 2; k++) {
					for (int i = 0; i < NFP; i++) {
						if (flameLife[i] > 0) {
							continue;
						}
						int ang = shotAng + ThachDauFx.rnd(31) - 15;
						int speed = 5 + ThachDauFx.rnd(4);
						flameVx[i] = ThachDauFx.cos(ang) * speed * 16 >> 10;
						flameVy[i] = -(ThachDauFx.sin(ang) * speed * 16 >> 10);
						flameX[i] = mouthX << 4;
						flameY[i] = mouthY << 4;
						int life = 9 + ThachDauFx.rnd(5);
						flameLife[i] = life;
						flameMax[i] = life;
						flameKind[i] = ThachDauFx.rnd(2);
						break;
					}
				}
			}
			for (int i = 0; i < NFP; i++) {
				if (flameLife[i] <= 0) {
					continue;
				}
				flameLife[i]--;
				flameX[i] += flameVx[i];
				flameY[i] += flameVy[i];
				flameVy[i] -= 3;
				flameVx[i] = flameVx[i] * 31 / 32;
			}
		}
		for (int i = 0; i < NFP; i++) {
			if (flameLife[i] <= 0) {
				continue;
			}
			// Frame index from the share of life used, as in aura: max 20 with 5 left gives 6.
			int fr = (flameMax[i] - flameLife[i]) * 8 / flameMax[i];
			if (fr > 7) {
				fr = 7;
			}
			PhongTo.drawRegion(g, fire, fr * 40, flameKind[i] * 40, 40, 40, 0, flameX[i] >> 4, flameY[i] >> 4, 3);
		}
	}
	/**
	 * Whether a fighter's shots get this class's projectile effects; it is the same test as
	 * isBoss.
	 */
	static boolean shooter(Fighter f) {
		return isBoss(f);
	}
	/**
	 * Paints an eight-point fading tail behind the projectile's current path step, with radius 1
	 * for the oldest point up to 3 for the newest. Type 37 animates with orbLe's eight frames,
	 * changing every 2 ticks. Type 41 gets the orb image once; the check against shot.image stops
	 * it being set again. On even ticks one unblended smoke puff goes at the previous point.
	 * loadFx is called because projectiles can be drawn before the boss.
	 */
	static void bullet(Projectile shot, Graphics g) {
		short[] xs = shot.pathX;
		short[] ys = shot.pathY;
		if (xs == null || ys == null || xs.length == 0) {
			return;
		}
		int step = shot.step;
		// Steps beyond the path end clamp to the last point; a negative step draws nothing.
		if (step >= xs.length) {
			step = xs.length - 1;
		}
		if (step < 0) {
			return;
		}
		loadFx();
		int time = selnoVo.Game.tick;
		// fading tail over the last eight path points
		for (int i = 8; i >= 1; i--) {
			int p = step - i;
			if (p >= 0) {
				int r = 1 + (8 - i) / 3;
				g.setColor(ice ? (i > 5 ? 928330 : i > 2 ? 3836616 : 13169407) : (i > 5 ? 4853253 : i > 2 ? 12595210 : 16751146));
				g.fillArc(xs[p] - r, ys[p] - r, r * 2 + 1, r * 2 + 1, 0, 360);
			}
		}
		if (shot.type == 37) {
			if (orbLe != null) {
				shot.frames = orbLe;
				shot.rotateFrames = false;
				shot.frame = time >> 1 & 7;
			}
		} else if (shot.type == 41 && orb != null && shot.image != orb) {
			shot.image = orb;
			shot.rotateImage = false;
		}
		if ((time & 1) == 0 && step > 0) {
			int p = step - 1;
			spawnSmoke(xs[p], ys[p]);
		}
	}
	/**
	 * Marks the hit at the clamped path step: six smoke puffs up to 20 pixels to either side and
	 * between 18 above and 6 below, one ring in the first free ring slot (dropped if all six are
	 * live), and three unblended embers.
	 */
	static void impact(Projectile shot) {
		short[] xs = shot.pathX;
		short[] ys = shot.pathY;
		if (xs == null || ys == null || xs.length == 0) {
			return;
		}
		int step = shot.step;
		if (step >= xs.length) {
			step = xs.length - 1;
		}
		// Unlike bullet, a negative step clamps to the first point, so an impact is still shown.
		if (step < 0) {
			step = 0;
		}
		for (int i = 0; i < 6; i++) {
			spawnSmoke(xs[step] + ThachDauFx.rnd(41) - 20, ys[step] + ThachDauFx.rnd(25) - 18);
		}
		for (int i = 0; i < NR; i++) {
			if (ringLife[i] <= 0) {
				ringX[i] = xs[step];
				ringY[i] = ys[step];
				ringLife[i] = 12;
				break;
			}
		}
		for (int i = 0; i < 3; i++) {
			ember(xs[step] + ThachDauFx.rnd(21) - 10, ys[step] - ThachDauFx.rnd(8), true);
		}
	}
	/**
	 * Bullet smoke shares the trail pool but is always front and unblended, living 12 to 19 ticks;
	 * with no free slot it is dropped.
	 */
	private static void spawnSmoke(int x, int y) {
		for (int i = 0; i < NT; i++) {
			if (trailLife[i] <= 0) {
				trailX[i] = x << 4;
				trailY[i] = y << 4;
				trailLife[i] = 12 + ThachDauFx.rnd(8);
				trailFront[i] = true;
				trailNoBlend[i] = true;
				trailKind[i] = ThachDauFx.rnd(2);
				return;
			}
		}
	}
	static boolean isMap(String mapFile) {
		return MAP_FILE.equals(mapFile) || MAP_ICE.equals(mapFile);
	}

	static boolean isIceMap(String mapFile) {
		return MAP_ICE.equals(mapFile);
	}

	/**
	 * Paints the map backdrop in screen space, then the fire theme's rising embers in world space.
	 * Hills reload when the theme changes. The translation is undone to (0, 1) and then restored
	 * by translating by the difference from the saved values, which works whatever translation is
	 * current on each return path.
	 */
	static void ambient(Graphics g, int time, int worldW, boolean ice) {
		if (bgIce != ice) {
			bgIce = ice;
			bgTried = false;
			hill1 = null;
			hill2 = null;
		}
		if (!bgTried) {
			bgTried = true;
			String d = ice ? "/hlb/" : "/hl/";
			hill1 = ThachDauFx.load(new StringBuffer().append(d).append("hl_hill1.png").toString());
			hill2 = ThachDauFx.load(new StringBuffer().append(d).append("hl_hill2.png").toString());
		}
		int[] SK = ice ? SKY_ICE : SKY;
		int keepX = g.getTranslateX();
		int keepY = g.getTranslateY();
		g.translate(-keepX, -keepY + 1);
		int w = selnoVo.Game.width;
		int h = selnoVo.Game.height;
		// gy is the ground line, GROUND 563, in screen coordinates. With h 320 and cameraY 300, gy
		// is 263, hill1Y is (263 + 960) / 4 - 36 = 269, and hill2Y is (263 + 320) / 2 = 291.
		int gy = 563 - Screen.cameraY;
		int hill1Y = (gy + 3 * h) / 4 - 36;
		int hill2Y = (gy + h) / 2;
		// Low graphics mode draws just two flat fills and returns.
		if (GameScreen.gfxMode == 2) {
			g.setColor(ice ? 1518152 : 2886663);
			g.fillRect(0, 0, w, h);
			g.setColor(ice ? 792616 : 1510408);
			g.fillRect(0, hill2Y - 40, w, h);
			g.translate(keepX - g.getTranslateX(), keepY - g.getTranslateY());
			return;
		}
		int boundary = hill1Y - 20;
		if (boundary > h) {
			boundary = h;
		}
		// The sky gradient splits the area above boundary into one band per color, each
		// overlapping the next by a pixel: with boundary 249 and 14 colors, the first band ends at
		// 17. The last color fills down from the boundary.
		int nb = SK.length;
		if (boundary > 0) {
			int prev = 0;
			for (int i = 0; i < nb; i++) {
				int yy = boundary * (i + 1) / nb;
				g.setColor(SK[i]);
				g.fillRect(0, prev, w, yy - prev + 1);
				prev = yy;
			}
		}
		if (boundary < h) {
			g.setColor(SK[nb - 1]);
			g.fillRect(0, boundary < 0 ? 0 : boundary, w, h);
		}
		// Hills tile across the screen with parallax, the far row scrolling at an eighth of camera
		// x and the near row at a quarter. Anchor 36 is BOTTOM | LEFT, so each row sits on its
		// line, and solid color fills beneath it.
		int camX = Screen.cameraX > 0 ? Screen.cameraX : 0;
		if (hill1 != null && hill1Y > 0) {
			int iw = hill1.getWidth();
			for (int i = -((camX >> 3) % iw); i < w; i += iw) {
				g.drawImage(hill1, i, hill1Y, 36);
			}
		}
		if (hill1Y < h) {
			g.setColor(ice ? 1056826 : 1771526);
			g.fillRect(0, hill1Y, w, h - hill1Y);
		}
		if (hill2 != null && hill2Y > 0) {
			int iw2 = hill2.getWidth();
			for (int i = -((camX >> 2) % iw2); i < w; i += iw2) {
				g.drawImage(hill2, i, hill2Y, 36);
			}
		}
		if (hill2Y < h) {
			g.setColor(ice ? 792616 : 1510408);
			g.fillRect(0, hill2Y, w, h - hill2Y);
		}
		// Ice maps draw snow instead of embers and restore the translation before returning.
		if (ice) {
			ThachDauFx.snow(g, time, w, h, 46);
			g.translate(keepX - g.getTranslateX(), keepY - g.getTranslateY());
			return;
		}
		g.translate(keepX - g.getTranslateX(), keepY - g.getTranslateY());
		// rising embers in world coordinates
		for (int i = 0; i < 18; i++) {
			int dy = (time * (1 + i % 3) + i * 97) % 420;
			int x = (i * 211 + 37) % (worldW > 0 ? worldW : 1500) + (ThachDauFx.sin(time * 2 + i * 40) * 9 >> 10);
			int y = 559 - dy;
			if ((i & 3) == 3) {
				g.setColor(dy < 200 ? 4864566 : 3023906);
				g.fillRect(x, y, 2, 1);
			} else {
				g.setColor(dy < 90 ? 16765040 : (dy < 220 ? 16742938 : 9052680));
				g.fillRect(x, y, i % 5 == 0 && dy < 160 ? 2 : 1, 1);
			}
		}
	}
	/**
	 * TOP equals the -184 used for the HP bar height in draw.
	 */
	static final int TOP = -184;
	static final int TOP_ = -144;
	/**
	 * These four match the front and back orbiter cell sizes written as literals in dragons.
	 */
	static final int OFW = 104;
	static final int OFH = 37;
	static final int OBW = 72;
	static final int OBH = 26;
	/**
	 * Equal to the 94 and -62 that breath uses as the breath origin.
	 */
	static final int MOUTH_X = 94;
	static final int MOUTH_Y = -62;
	/**
	 * Mouth offsets from the feet for each of the 24 body frames; breath reads them only on frames
	 * 12 to 17.
	 */
	static final short[] MBX = new short[] { 88, 88, 88, 89, 90, 91, 92, 92, 92, 91, 90, 89, 77, 55, 41, 91, 89, 93, 50, 94, 106, 101, 101, 101 };
	static final short[] MBY = new short[] { -103, -105, -106, -106, -103, -100, -96, -94, -93, -94, -96, -100, -129, -152, -160, -103, -106, -90, -154, -50, -38, -15, -15, -15 };
	// per body frame: sheet x, sheet y, width, height, x offset, y offset
	static final short[] TB = new short[] { 0, 184, 238, 156, -137, -146, 239, 184, 239, 156, -138, -146, 479, 184, 240, 156, -139,
			-146, 239, 498, 240, 155, -138, -145, 720, 184, 240, 156, -137, -146, 0, 341, 240, 156, -136, -146, 241,
			341, 240, 156, -136, -146, 482, 341, 239, 156, -135, -146, 480, 498, 239, 155, -135, -145, 720, 498, 238,
			155, -135, -145, 0, 655, 237, 155, -135, -145, 722, 341, 237, 156, -136, -146, 665, 0, 232, 157, -137, -147,
			441, 0, 223, 177, -138, -167, 0, 0, 218, 183, -138, -173, 238, 655, 239, 155, -134, -145, 478, 655, 239,
			155, -134, -145, 0, 498, 238, 156, -135, -146, 219, 0, 221, 179, -136, -169, 718, 655, 246, 143, -140, -134,
			0, 811, 253, 129, -140, -120, 254, 811, 248, 114, -140, -104, 503, 811, 247, 111, -139, -101, 751, 811, 240,
			110, -134, -101 };
	/**
	 * The frame ranges draw uses: idle 0 to 11, attack 12 to 17, death 18 to 23.
	 */
	static final int F_IDLE = 0;
	static final int N_IDLE = 12;
	static final int F_ATK = 12;
	static final int N_ATK = 6;
	static final int F_DIE = 18;
	static final int N_DIE = 6;
	/**
	 * Cell sizes of the battle smoke and fire sheets and the tick at which breath emission stops,
	 * matching the literals in deathSmoke, breath and draw.
	 */
	static final int SMC = 48;
	static final int FRC = 40;
	static final int FIRE_TICKS = 40;

	/**
	 * Fourteen sky bands from top to horizon; the ice list has the same count, and the last color
	 * also fills the area below the gradient.
	 */
	static final int[] SKY = new int[] { 656645, 919045, 1246982, 1574918, 1968390, 2427399, 2886663, 3411207, 3936007, 4526343,
			5182215, 5903879, 6691336, 7479306 };
	static final int[] SKY_ICE = new int[] { 264210, 396056, 528159, 660262, 858158, 1056054, 1254207, 1518152, 1847890, 2243421,
			2704744, 3231859, 3824767, 4483467 };
	/**
	 * World y of the ground line, matching the 563 in ambient.
	 */
	static final int GROUND = 563;

}
