/*
 * Draws one boss fighter and its effects for a MIDP game from a packed sprite sheet, with the
 * shared game tick as the clock. Server messages (msg), attack events (onShot, onBreath) and HP
 * drops or death write tick stamps into static fields. On each draw, frameOf turns those stamps
 * into a sheet frame, and drawEffects layers glow, particles, the frame, eyes, sparkles, breath,
 * ground shocks and rings. Each effect lives in fixed parallel arrays used as a pool: a slot is
 * free when its life is zero or less, spawners take the first free slot, and an effect is dropped
 * when the pool is full. All state is static and belongs to animP, and newAnim wipes it when
 * another fighter shows up.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Every member is static, and the private constructor keeps the class from being instantiated.
 */
public final class LinhMieuFx {
    /** Tên boss Linh Miêu. */
    public static final String BOSS_NAME = "Linh Miêu Tinh Không";

    /**
     * Marker in the LinhMieuData per-frame tables for a frame that has no point of that kind;
     * every reader checks for it before using the value.
     */
    static final int NO_VALUE = -32768;

    // Khung đầu và số khung của từng dòng trong lm/lm_boss.png
    static final int F_IDLE = 0, N_IDLE = 10;   // đứng thở
    static final int F_ROAR = 10, N_ROAR = 6;   // gầm
    static final int F_BREATH = 16, N_BREATH = 4;// phun
    static final int F_SLAM = 20, N_SLAM = 4;   // quét móng
    static final int F_HIT = 24, N_HIT = 2;     // dính đòn
    /**
     * The ranges follow each other with no gap, so each F_ equals the previous F_ plus its N_, and
     * frames 0 to 31 cover the whole sheet.
     */
    static final int F_DIE = 26, N_DIE = 6;     // gục

    static final int HOP_W = 200, HOP_H = 150;

    /** Ảnh dàn nạp từ /lm/lm_boss.png. */
    static Image sheet;
    /**
     * Set before the load, so a failed load is not retried on every frame; release clears it so
     * the next sheet() call loads again.
     */
    static boolean sheetTried;
    static Image glow;        // lm/lm_glow.png — quầng sáng sau đầu
    /**
     * Guards glow and sparkImage the same way sheetTried guards the sheet.
     */
    static boolean fxTried;

    /**
     * The fighter that the static animation fields describe; when draw, msg, onShot or onBreath
     * meets a different fighter, newAnim resets everything first.
     */
    static Fighter animP;
    /**
     * Transform passed to drawRegion; 2 is the value of Sprite.TRANS_MIRROR, which newAnim also
     * sets.
     */
    static int face = 2;

    /**
     * Stamps start far before any real tick, so the elapsed-time tests in frameOf stay false until
     * an event writes a real tick here.
     */
    static int atkStart = -100000; // lúc bắt đầu chiêu
    static int atkKind;            // 0 = gầm, 1 = phun, 2 = quét móng
    /**
     * -1 means no death is in progress; frameOf sets it on the first dead frame and sets it back
     * to -1 on any living frame.
     */
    static int deathStart = -1;
    static int hitStart = -100000; // lúc dính đòn (đo giảm HP)
    /**
     * -1 means no earlier reading; draw compares each new HP with this to notice damage.
     */
    static int lastHP = -1;
    /**
     * Set only by op 3 and cleared only by newAnim; it changes eye colour, glow shake, dust count
     * and star colour.
     */
    static boolean rage;           // nộ (tin op 3)
    static int rageStart = -100000;

    /* phun sao */
    static Fighter fireP;
    static int fireStart = -100000;
    static boolean fireRight;
    static int fireAng;
    /**
     * onBreath replaces any range of 40 or less with this 320.
     */
    static int fireRange = 320;
    /**
     * phun emits breath only while the elapsed ticks are between 5 and 39, and frameOf holds
     * breath frames 4 ticks longer.
     */
    static final int FIRE_TICKS = 40;

    /** Tỉ lệ vẽ hiệu ứng (%) — 100 = thường, 70 ở sảnh. */
    static int scalePct = 100;

    static int scaled(int v) {
        // Integer percent scaling that truncates toward zero; at 70, an offset of -75 becomes
        // -5250 / 100 = -52.
        return scalePct == 100 ? v : v * scalePct / 100;
    }

    /* ====== hạt ====== */
    static final int PARTICLE_COUNT = 110;
    /**
     * Positions are stored in sixteenths of a pixel: spawnParticle shifts left by 4 and
     * drawParticles shifts right by 4, and velocities are added directly, so they use the same
     * unit per tick.
     */
    static final int[] partX = new int[PARTICLE_COUNT], partY = new int[PARTICLE_COUNT];
    static final int[] partVelX = new int[PARTICLE_COUNT], partVelY = new int[PARTICLE_COUNT];
    static final int[] partLife = new int[PARTICLE_COUNT], partMaxLife = new int[PARTICLE_COUNT];
    static final int[] partColor = new int[PARTICLE_COUNT], partKind = new int[PARTICLE_COUNT];
    static final boolean[] partGlow = new boolean[PARTICLE_COUNT];
    /**
     * Last tick on which buoc advanced the particles, so a second draw in the same tick does not
     * move them again.
     */
    static int pFrame = -1;
    /**
     * Fallback colours for dust when sparkImage is missing, indexed by cell / 3, so cells 0 to 14
     * map to the five entries.
     */
    static final int[] MAU_SAO = {0xFFFFFF, 0x9AE8FF, 0xFFA0EC, 0xFFDC7A, 0xC8A8FF};

    /* ====== phun sao ====== */
    static final int FIRE_COUNT = 80;
    /**
     * Breath particles, also in sixteenths of a pixel.
     */
    static final int[] fireX = new int[FIRE_COUNT], fireY = new int[FIRE_COUNT];
    static final int[] fireVelX = new int[FIRE_COUNT], fireVelY = new int[FIRE_COUNT];
    static final int[] fireLife = new int[FIRE_COUNT], fireMaxLife = new int[FIRE_COUNT];
    static int fFrame = -1;

    /* ====== xung gãy đất ====== */
    static final int SHOCK_COUNT = 8;
    /**
     * A shock's life counts down from SHOCK_TICKS plus its delay, so while life is above
     * SHOCK_TICKS the shock is still in its warning phase.
     */
    static final int[] shockX = new int[SHOCK_COUNT], shockY = new int[SHOCK_COUNT];
    static final int[] shockLife = new int[SHOCK_COUNT], shockDelay = new int[SHOCK_COUNT];
    static final int SHOCK_TICKS = 22;
    static int sFrame = -1;

    /* ====== vòng tròn ====== */
    static final int RING_COUNT = 10;
    static final int[] ringX = new int[RING_COUNT], ringY = new int[RING_COUNT];
    static final int[] ringLife = new int[RING_COUNT], ringMaxLife = new int[RING_COUNT];
    static final int[] ringRadius = new int[RING_COUNT], ringColor = new int[RING_COUNT];
    static final int[] ringKind = new int[RING_COUNT];
    /**
     * Rings flagged here are drawn with PhongTo.enabled off.
     */
    static final boolean[] ringNoZoom = new boolean[RING_COUNT];
    static int rFrame = -1;

    /* bảng màu vệt đuôi đạn 37 */
    static final int[] PAL_SAO = {0xFFFFFF, 0x9AE8FF, 0x8A6CFF, 0x3A1460};
    /* bảng màu vệt đuôi đạn 40/41 */
    static final int[] PAL_CAU = {0xFFFFFF, 0xD8A8FF, 0x8A4CFF, 0x2A1050};

    private LinhMieuFx() {
    }

    /**
     * Prefix match, so a name with extra text after BOSS_NAME still counts; null gives false.
     */
    static boolean isName(String name) {
        return name != null && name.startsWith(BOSS_NAME);
    }

    /**
     * @param fighter nhân vật (mob)
     * @return true nếu là mob loại 15 mang tên boss, hoặc mob loại 15 trên map trận
     */
    static boolean isBoss(Fighter fighter) {
        // Requires charType 15; when CamKhuFx.laMapTran() is true, any type 15 mob is treated as
        // this boss whatever its name.
        return fighter != null && fighter.charType == 15
                && (isName(fighter.name) || CamKhuFx.laMapTran());
    }

    /**
     * Loads the sheet at most once per release cycle and returns null while the load has failed;
     * the other bosses' sheets are released first so only one sheet is held at a time.
     */
    static Image sheet() {
        if (!sheetTried) {
            sheetTried = true;
            ThachDauFx.release();
            // Nhả ảnh dàn của các boss khác trước khi nạp để đỡ RAM.
            if (HacLongFx.sheetTried) HacLongFx.release();
            if (HonDonBossFx.sheetTried) HonDonBossFx.release();
            sheet = ThachDauFx.load("/lm/lm_boss.png");
        }
        return sheet;
    }

    static void loadFx() {
        if (fxTried) return;
        fxTried = true;
        glow = ThachDauFx.load("/lm/lm_glow.png");
        sparkImage = ThachDauFx.load("/lm/lm_kt.png");
    }

    /**
     * Clearing animP makes the next draw call newAnim, so a later battle starts from a clean
     * state.
     */
    static void release() {
        sheet = null;
        sheetTried = false;
        glow = null;
        fxTried = false;
        animP = null;
        PhongTo.clearCache();
    }

    /** Ảnh boss ở sảnh — chỉ nạp khi ở sảnh. */
    static Image sanh;
    static boolean sanhTried;

    /** Trả lại RAM ảnh sảnh sau khi rời sảnh. */
    static void releaseSanh() {
        sanh = null;
        sanhTried = false;
    }

    /**
     * Tin hiệu ứng từ server: op 1 = loạt xung gãy đất, op 2 = sóng tinh cầu, op 3 = nộ.
     */
    static void msg(DataInputStream in, int op, int id) {
        // Any read or draw failure is swallowed, so a short or malformed message only cuts that
        // effect short.
        try {
            Fighter boss = ThachDauFx.find(id);
            // Switching to the named boss first gives the new event a clean state instead of the
            // previous fighter's timers.
            if (boss != null && boss != animP) newAnim(boss);
            int now = selnoVo.Game.tick;
            if (op == 1) {
                // readByte is signed, so a count above 127 arrives as a negative value and the
                // loop does not run.
                int n = in.readByte();
                // Each entry is one skipped byte then x and y shorts; delays grow by 3 ticks, so
                // four entries go off at delays 0, 3, 6 and 9. Entries beyond the 8 shock slots
                // are still read, which keeps the stream in step, but set drops them.
                for (int i = 0; i < n; i++) {
                    in.readByte();
                    int x = in.readShort();
                    int y = in.readShort();
                    set(x, y, i * 3);
                }
                atkStart = now;
                atkKind = 0;
            } else if (op == 2) {
                // The three waves come from song with delays 0, 5 and 10, centred 60 scaled units
                // above the boss's feet.
                int radius = in.readShort();
                if (boss != null) {
                    int cx = boss.x, cy = boss.y - PhongTo.scale(60);
                    // 3 vòng lan lệch nhau 5 nhịp
                    for (int i = 0; i < 3; i++) song(cx, cy, radius, i * 5);
                    // Angles i*13 plus a small random offset spread the 28 particles across
                    // roughly 0 to 360; colours cycle white, cyan and violet by i % 3. They are
                    // flagged as glowing so they draw without zoom.
                    for (int i = 0; i < 28; i++) {
                        int ang = i * 13 + ThachDauFx.rnd(10);
                        spawnParticle(1, cx, boss.y - 6,
                                ThachDauFx.cos(ang) * 44 >> 10,
                                -6 - ThachDauFx.rnd(14),
                                18 + ThachDauFx.rnd(12),
                                i % 3 == 0 ? 0xFFFFFF : i % 3 == 1 ? 0x9AE8FF : 0xD08AFF, true);
                    }
                }
                atkStart = now;
                atkKind = 2;
            } else if (op == 3) {
                // Rage also restarts the roar animation and adds two wide rings 90 units above the
                // feet.
                rage = true;
                rageStart = now;
                atkStart = now;
                atkKind = 0;
                if (boss != null) {
                    vong(boss.x, boss.y - 90, 0xFFFFFF, 20, 170);
                    vong(boss.x, boss.y - 90, 0xFF6AD8, 30, 240);
                }
            }
        } catch (Throwable ig) {}
    }

    /** Vẽ boss bằng ảnh dàn; false nếu chưa có ảnh. */
    static boolean boss(Fighter fighter, Graphics g) {
        // Returns false only when the sheet failed to load or TB holds less than one 6-value frame
        // entry; an exception while drawing is swallowed and the method still returns true.
        if (sheet() == null || LinhMieuData.TB.length < 6) return false;
        try {
            draw(fighter, g);
        } catch (Throwable ignore) {
        }
        return true;
    }

    /** Số khung đang ở theo trạng thái và thời điểm. */
    static int frameOf(Fighter fighter, int now, boolean dead) {
        // Branches are checked in priority order: death, breath owned by this fighter, slam, short
        // breath, roar, hit flash, then idle.
        if (dead) {
            if (deathStart < 0) deathStart = now;
            // Death frames advance every 4 ticks and hold on the last one: 10 elapsed ticks gives
            // frame 28, and 40 ticks clamps to frame 31.
            int f = ThachDauFx.ela(deathStart, now) / 4;
            return F_DIE + (f < N_DIE - 1 ? f : N_DIE - 1);
        }
        deathStart = -1;

        // Phun: sạc 16-17, phun 18-19, rồi hạ về 17.
        int fe = ThachDauFx.ela(fireStart, now);
        // With fe = 4 this gives frame 16, with fe = 13 the alternation gives (13 >> 2) & 1 = 1
        // and frame 19, and from fe = 40 to 43 it holds frame 17.
        if (fireP == fighter && fe < FIRE_TICKS + 4) {
            if (fe < 6) return F_BREATH + fe / 3;          // sạc
            if (fe < FIRE_TICKS) return F_BREATH + 2 + ((fe >> 2) & 1);
            return F_BREATH + 1;                          // mỏi
        }

        // Quét móng: khung 20-23 trong 20 nhịp đầu.
        int ae = ThachDauFx.ela(atkStart, now);
        // ae / 4 steps through frames 20 to 23; ae = 17 gives 4, which is clamped to frame 23.
        if (atkKind == 2 && ae < 20) {
            int f = ae / 4;
            return F_SLAM + (f < N_SLAM ? f : N_SLAM - 1);
        }

        // Short breath for shots that did not go through onBreath: frame 16 for 4 ticks, 18 until
        // tick 10, then 17 until tick 14.
        if (atkKind == 1 && ae < 14) {
            return F_BREATH + (ae < 4 ? 0 : ae < 10 ? 2 : 1);
        }

        // Gầm: lên dần, rung giữa khung 3 và 5, rồi hạ về.
        if (atkKind == 0 && ae < 26) {
            int f = ae / 3;
            // From ae = 18, f passes the last roar frame: ticks 18 to 21 give 5, 5, 3, 3 and ticks
            // 22 to 25 give 5, 5, 4, 4, which adds F_ROAR to become frames 15, 15, 13, 13, 15, 15,
            // 14, 14.
            if (f > N_ROAR - 1) f = ae < 22 ? 3 + ((ae >> 1) & 1) * 2 : 5 - (ae - 22) / 2;
            // Guards against a negative elapsed count.
            if (f < 0) f = 0;
            return F_ROAR + (f < N_ROAR ? f : N_ROAR - 1);
        }

        // A hit shows frame 24 for 3 ticks, then 25 for 3 more.
        int he = ThachDauFx.ela(hitStart, now);
        if (he < 6) return F_HIT + (he < 3 ? 0 : 1);

        // The idle loop advances one frame every 4 ticks and repeats every 40.
        return F_IDLE + (now / 4) % N_IDLE;
    }

    /**
     * Vẽ boss từ lm_boss.png cùng hiệu ứng, rồi thanh máu và số bay.
     */
    static void draw(Fighter boss, Graphics g) {
        loadFx();

        int now = selnoVo.Game.tick;
        if (animP != boss) newAnim(boss);

        int f;
        int x = boss.x;
        int y = boss.y;
        // State 5 is treated as dead here and in phun.
        boolean death = boss.state == 5;

        // hitStart is set only when HP falls while alive, and lastHP is updated after the test, so
        // each drop starts one flash. newAnim seeds lastHP, so switching fighters does not flash.
        if (lastHP >= 0 && boss.hp < lastHP && !death) hitStart = now;
        lastHP = boss.hp;
        f = frameOf(boss, now, death);

        // The finally block turns zoom off even if drawing throws, so the HP bar and the numbers
        // below are drawn unzoomed.
        PhongTo.enable(x, y);
        try {
            drawEffects(g, boss, f, face, x, y, now, death);
        } finally {
            PhongTo.disable();
        }

        ThachDauFx.track(boss);
        int hy = y + PhongTo.scale(-275) - 14; // trên đỉnh ảnh boss
        ThachDauFx.hp(boss, g, x, hy);
        ThachDauFx.drawPop(boss, g, x, hy);
    }

    /**
     * Vẽ Linh Miêu ở sảnh từ lm_sanh.png, hiệu ứng thu nhỏ 70%.
     */
    static boolean lobby(Graphics g, int slotX, int slotY) {
        // Loads the lobby image once; returns false when it is missing, so the caller can draw
        // something else.
        if (!sanhTried) {
            sanhTried = true;
            SanhFx.giu(4);
            sanh = ThachDauFx.load("/lm/lm_sanh.png");
        }
        if (sanh == null) return false;
        // Ở sảnh không cần ảnh dàn trận — nhả ra.
        if (sheetTried) release();
        loadFxSanh();
        try {
            // scaled() and frame() read scalePct globally, so it is set only for this draw and
            // restored in finally.
            scalePct = 70;
            int now = selnoVo.Game.tick;
            // A null fighter skips the breath stream, and transform 2 makes the lobby figure face
            // mirrored.
            drawEffects(g, null, F_IDLE + (now / 4) % N_IDLE, 2, slotX, slotY, now, false);
        } catch (Throwable ignore) {
            // Vẽ hỏng thì giữ nền sảnh, đừng tắt.
        } finally {
            scalePct = 100;
        }
        return true;
    }

    /** Nạp ảnh hạt lấp lánh cho lớp sảnh. */
    static void loadFxSanh() {
        if (sparkImage == null) sparkImage = ThachDauFx.load("/lm/lm_kt.png");
    }

    /** Cộng độ lệch kc vào x, lật khi dzen là ảnh gương. */
    static int mirrorX(int x, int kc, int dzen) {
        // Mirrored frames subtract the offset: x = 100 with kc = 30 gives 70 mirrored and 130
        // otherwise.
        return dzen == Sprite.TRANS_MIRROR ? x - kc : x + kc;
    }

    /**
     * Vẽ 1 khung của dàn; dzen = ảnh gương thì lật ngang.
     * Khi độ phóng khác 130% thì lấy bản co giãn của khung từ PhongTo.
     */
    static void frame(Graphics g, int f, int dzen, int x, int y) {
        // Any scale other than 100 means the lobby, so this branch draws from sanh using the STB
        // table; a frame with no entry is skipped.
        if (scalePct != 100) {
            // Ảnh sảnh: mỗi khung 6 số — x, y, w, h, offX, offY.
            int o = (f - F_IDLE) * 6;
            short[] s = LinhMieuData.STB;
            if (o < 0 || o + 6 > s.length) return;

            // Mirroring flips the frame around x: with x = 100, offX = -20 and w = 80, the normal
            // span is 80 to 160 and the mirrored left edge is 100 + 20 - 80 = 40, giving 40 to
            // 120.
            int w = s[o + 2], x0 = dzen == Sprite.TRANS_MIRROR
                    ? x - s[o + 4] - w
                    : x + s[o + 4];
            g.drawRegion(sanh, s[o], s[o + 1], w, s[o + 3],
                    dzen, x0, y + s[o + 5], Graphics.TOP | Graphics.LEFT);
            return;
        }

        short[] off = LinhMieuData.TB;
        int o = f * 6;
        int w = off[o + 2];
        int h = off[o + 3];
        // At 130 the sheet is drawn as stored; otherwise dp rescales it, so zoom 100 gives 10000 /
        // 130 = 76, and the offsets are scaled by the same dp.
        int pct = PhongTo.enabled ? PhongTo.percent : 100;

        if (pct != 130) {
            int dp = pct * 100 / 130; // tỉ lệ so với ảnh gốc (đã là 130%)
            Image pc = PhongTo.scaledImageAt(sheet, off[o], off[o + 1], w, h, dp);
            // If PhongTo returns no scaled copy, drawing falls through to the stored sheet at its
            // own size.
            if (pc != null) {
                int pw = pc.getWidth();
                int px = PhongTo.scaleBy(off[o + 4], dp);
                int px0 = dzen == Sprite.TRANS_MIRROR ? x - px - pw : x + px;
                g.drawRegion(pc, 0, 0, pw, pc.getHeight(), dzen,
                        px0, y + PhongTo.scaleBy(off[o + 5], dp), Graphics.TOP | Graphics.LEFT);
                return;
            }
        }

        int x0 = dzen == Sprite.TRANS_MIRROR
                ? x - off[o + 4] - w
                : x + off[o + 4];
        g.drawRegion(sheet, off[o], off[o + 1], w, h, dzen, x0, y + off[o + 5],
                Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Particles advance before anything is drawn, back particles go under the frame and stars over
     * it, and the eyes and sparkle are skipped on death.
     */
    static void drawEffects(Graphics g, Fighter fighter, int f, int dzen, int x, int y, int now, boolean death) {
        buoc(now, f, dzen, x, y, death, fighter);
        if (glow != null && !death && scalePct == 100) {
            // Quầng sáng nhấp nhô sau đầu; khi nộ thêm quầng rung.
            int bob = ThachDauFx.sin(now * 5) * 3 >> 10;
            // The glow anchor comes from the frame's CHX/CHY point; without one it sits at the
            // body's x offset 0 and y -80, then 20 higher.
            int gx = mirrorX(x, LinhMieuData.CHX[f] != NO_VALUE ? LinhMieuData.CHX[f] : 0, dzen);
            int gy = y + (LinhMieuData.CHY[f] != NO_VALUE ? LinhMieuData.CHY[f] : -80) - 20;
            PhongTo.drawImage(g, glow, gx, gy + bob, Graphics.VCENTER | Graphics.HCENTER);
            // While raging, a second jittered glow is drawn on alternate pairs of ticks.
            if (rage && ((now >> 1) & 1) == 0)
                PhongTo.drawImage(g, glow, gx + ThachDauFx.rnd(5) - 2, gy + bob - 3,
                        Graphics.VCENTER | Graphics.HCENTER);
        }

        drawParticles(g, false);      // lớp sau thân
        frame(g, f, dzen, x, y);
        if (!death) {
            drawEyes(g, f, dzen, x, y, now);
            lapLanh(g, f, dzen, x, y, now);
        }
        drawParticles(g, true);       // lớp trước thân

        if (fighter != null) phun(g, now);
        // Xung gãy đất vẽ theo toạ độ thật, không phóng.
        {
            boolean wasOn = PhongTo.enabled;
            PhongTo.enabled = false;
            veSet(g, now);
            PhongTo.enabled = wasOn;
        }
        veVong(g, now);
    }

    static void drawEyes(Graphics g, int f, int dzen, int x, int y, int now) {
        short[] ex = LinhMieuData.EYX;
        short[] ey = LinhMieuData.EYY;

        // Frames without an eye point draw no eyes; the eye is cyan, or pink while raging.
        if (ex.length <= f || ex[f] == NO_VALUE) return;

        int cx = mirrorX(x, scaled(ex[f]), dzen);
        int cy = y + scaled(ey[f]);
        int eye = rage ? 0xFF7AE8 : 0x7FF0FF;

        g.setColor(eye);
        if (scalePct == 100) {
            PhongTo.fillRect(g, cx - 1, cy - 1, 3, 2);
        } else {
            g.fillRect(cx - 1, cy - 1, 2, 2);
        }
        // Outside rage, the highlight shows when (now >> 3) & 3 is 0, that is 8 ticks out of every
        // 32.
        if (rage || ((now >> 3) & 3) == 0) {
            g.setColor(0xFFFFFF);
            if (scalePct == 100) {
                PhongTo.fillRect(g, cx, cy - 1, 1, 1);

                // Vệt sáng kéo từ mắt, dài hơn khi nộ.
                int len = rage ? 6 + ((now >> 1) & 1) * 2 : 3;
                g.setColor(eye);
                PhongTo.drawLine(g, cx + (dzen == Sprite.TRANS_MIRROR ? -2 : 2), cy,
                        cx + (dzen == Sprite.TRANS_MIRROR ? -2 - len : 2 + len), cy - 1);
            } else {
                g.fillRect(cx, cy - 1, 1, 1);
            }
        }
    }

    static void lapLanh(Graphics g, int f, int dzen, int x, int y, int now) {
        // Nhịp 6, chỉ sáng trong 4 nhịp đầu; điểm của khung f nằm ở CRO[f]..CRO[f+1]-1.
        short[] cv = LinhMieuData.CRO;
        // CRO needs an entry for both f and f + 1; an empty range draws nothing.
        if (cv.length <= f + 1) return;

        int from = cv[f];
        int to = cv[f + 1];
        if (to <= from) return;

        int ph = now % 6;
        if (ph > 3) return;

        // Each 6-tick cycle jumps 7 points through the frame's range: from = 40, to = 45, now =
        // 18, f = 3 gives (3*7 + 3) % 5 = 4, so j = 44.
        int j = from + (now / 6 * 7 + f) % (to - from);
        int lx = mirrorX(x, scaled(LinhMieuData.CRX[j]), dzen);
        int ly = y + scaled(LinhMieuData.CRY[j]);
        // The cross is 3 pixels per arm in the first two ticks, then 2; in the lobby each arm is
        // one pixel shorter.
        int s = ph < 2 ? 3 : 2;

        g.setColor(0xFFFFFF);
        if (scalePct == 100) {
            PhongTo.drawLine(g, lx - s, ly, lx + s, ly);
            PhongTo.drawLine(g, lx, ly - s, lx, ly + s);
        } else {
            g.drawLine(lx - s + 1, ly, lx + s - 1, ly);
            g.drawLine(lx, ly - s + 1, lx, ly + s - 1);
        }
    }

    static void spawnParticle(int kind, int x, int y, int vxPx, int vyPx, int life, int col) {
        spawnParticle(kind, x, y, vxPx, vyPx, life, col, false);
    }

    /**
     * Takes the first free slot; when all PARTICLE_COUNT slots are alive the particle is dropped.
     * Glowing particles are later drawn with zoom off.
     */
    static void spawnParticle(int kind, int x, int y, int vxPx, int vyPx, int life, int col, boolean glowing) {
        for (int i = 0; i < PARTICLE_COUNT; i++) {
            if (partLife[i] > 0) continue;

            partGlow[i] = glowing;
            partKind[i] = kind;
            partX[i] = x << 4;
            partY[i] = y << 4;
            partVelX[i] = vxPx;
            partVelY[i] = vyPx;
            partLife[i] = life;
            partMaxLife[i] = life;
            partColor[i] = col;
            return;
        }
    }

    /**
     * Runs once per tick. Dust per tick is 4 during roar frames, 3 in rage, otherwise 1 and 2 on
     * alternate ticks, and only 1 while dying; dust stops after death frame 28.
     */
    static void buoc(int now, int f, int dzen, int x, int y, boolean death, Fighter fighter) {
        if (now == pFrame) return;

        pFrame = now;

        if (!death || f < F_DIE + 3) {
            int n = 20; // 20 điểm WTX/WTY mỗi khung
            int cnt = f >= F_ROAR && f < F_ROAR + N_ROAR ? 4 : rage ? 3 : 1 + ((now & 1) == 0 ? 1 : 0);

            if (death) cnt = 1; // gục: bụi ít lại
            for (int k = 0; k < cnt; k++) {
                // Each frame owns 20 slots in WTX/WTY; a random slot holding NO_VALUE, or past the
                // table, just skips that dust.
                int j = f * n + ThachDauFx.rnd(n);
                if (j >= LinhMieuData.WTX.length || LinhMieuData.WTX[j] == NO_VALUE) continue;

                int wx = mirrorX(x, scaled(LinhMieuData.WTX[j]), dzen);
                int wy = y + scaled(LinhMieuData.WTY[j]);

                int w = ThachDauFx.rnd(5);
                // Despite its name, kind here picks the image cell (w*3 + kind, so 0 to 14) for a
                // particle whose real kind is 2.
                int kind = ThachDauFx.rnd(10) < 3 ? 2 : ThachDauFx.rnd(10) < 6 ? 1 : 0;
                spawnParticle(2, wx, wy, scaled(ThachDauFx.rnd(9) - 4), scaled(2 + ThachDauFx.rnd(5)), 26 + ThachDauFx.rnd(20), w * 3 + kind);
            }

            // sao bay quanh thân, thêm đốm từ đuôi mỗi 3 nhịp
            if (!death) {
                spawnParticle(3, x + scaled(ThachDauFx.rnd(150) - 75), y - scaled(10 + ThachDauFx.rnd(120)),
                        scaled(ThachDauFx.rnd(9) - 4), scaled(-8 - ThachDauFx.rnd(8)),
                        18 + ThachDauFx.rnd(16), rage ? 0xFF7AE8
                        : ThachDauFx.rnd(2) == 0 ? 0xB89CFF : 0x8AE0FF);
                // Every third tick, when the frame has a tail point, a pink spark rises from it.
                if (now % 3 == 0 && LinhMieuData.TTX[f] != NO_VALUE)
                    spawnParticle(3, mirrorX(x, scaled(LinhMieuData.TTX[f] + ThachDauFx.rnd(11) - 5), dzen), y + scaled(LinhMieuData.TTY[f]),
                            scaled(ThachDauFx.rnd(7) - 3), scaled(-4 - ThachDauFx.rnd(6)), 14 + ThachDauFx.rnd(10), 0xFFA0EC);
            }
        }

        // Each live particle loses one life and moves by its velocity before the velocity changes.
        for (int i = 0; i < PARTICLE_COUNT; i++) {
            if (partLife[i] <= 0) continue;

            partLife[i]--;
            partX[i] += partVelX[i];
            partY[i] += partVelY[i];

            switch (partKind[i]) {
                case 0:                                   // tia bắn, rơi theo trọng lực
                    partVelY[i] += 3;
                    // Kind 0 also slows sideways by 14/16 per tick: vx 32 becomes 28, then 24.
                    partVelX[i] = partVelX[i] * 14 >> 4;
                    break;
                case 1: partVelX[i] = partVelX[i] * 13 >> 4; partVelY[i] += 1; break;
                case 2:                                   // bụi
                    partVelX[i] += ThachDauFx.sin(now * 9 + i * 41) * 2 >> 10;
                    // Dust sways and keeps falling faster by 1 each tick until its speed is 14.
                    if (partVelY[i] < 14) partVelY[i] += 1;
                    break;
                default:                                  // sao trôi tự do
                    partVelX[i] += ThachDauFx.sin(now * 6 + i * 29) * 2 >> 10;
                    break;
            }
        }
    }

    static void drawParticles(Graphics g, boolean above) {
        for (int i = 0; i < PARTICLE_COUNT; i++) {
            if (partLife[i] <= 0) continue;
            // Kind 3 stars are drawn only in the pass over the body; every other kind goes behind
            // it.
            if ((partKind[i] == 3) != above) continue;

            int x = partX[i] >> 4;
            int y = partY[i] >> 4;
            int life = partLife[i], max = partMaxLife[i];

            // Hạt sáng riêng và hạt ở sảnh vẽ không phóng.
            boolean wasOn = PhongTo.enabled;
            // PhongTo.enabled is restored after each particle so the zoom state is unchanged after this
            // call.
            if (partGlow[i] || scalePct != 100) PhongTo.enabled = false;
            drawParticle(g, i, partKind[i], x, y, life, max);
            PhongTo.enabled = wasOn;
        }
    }

    /**
     * Dust uses a 7x7 cell of sparkImage at row sp * 7; other kinds are squares, 2 pixels in the
     * first third of their life and 1 after that.
     */
    static void drawParticle(Graphics g, int i, int kind, int x, int y, int life, int max) {
        if (kind == 2) {

            // Ảnh lm_kt.png: các ô 7x7 xếp dọc.
            if ((life + i) % 6 >= 4 && life * 3 < max * 2) return; // nhấp nháy khi tàn
            int sp = partColor[i];
            // In the final quarter, a cell that is not the first of its group of three steps down
            // one cell.
            if (life * 4 < max && sp % 3 > 0) sp--;                // sắp tắt: ô mờ hơn
            if (sparkImage != null) {
                PhongTo.drawRegion(g, sparkImage, 0, sp * 7, 7, 7, Sprite.TRANS_NONE, x, y,
                        Graphics.VCENTER | Graphics.HCENTER);
            } else {
                g.setColor(MAU_SAO[sp / 3]);
                PhongTo.fillRect(g, x, y, 1, 1);
            }
            return;
        }

        int c = partColor[i];
        // In the second half of life the colour goes through DragonFx.sang; with max 30, life 15
        // is the first changed tick.
        g.setColor(life * 2 > max ? c : DragonFx.sang(c));
        int s = life * 3 > max * 2 ? 2 : 1;
        PhongTo.fillRect(g, x, y, s, s);
    }

    /**
     * Set by both loadFx and loadFxSanh; release does not clear it.
     */
    static Image sparkImage;
    /* -------------------------------------------------------------------- */
    /*  Phun sao (khung 16-19)                                              */
    /* -------------------------------------------------------------------- */

    static void phun(Graphics g, int now) {
        // Advancing happens once per tick; drawing happens every call. New particles come only
        // while the breather is alive and 5 to 39 ticks have passed.
        Fighter fighter = fireP;
        if (now != fFrame) {
            fFrame = now;

            int fe = ThachDauFx.ela(fireStart, now);
            if (fighter != null && fighter.state != 5 && fe >= 5 && fe < FIRE_TICKS) {
                // Điểm phun lấy từ miệng của khung, lật theo hướng phun.
                int f = frameOf(fighter, now, false);
                short[] mx = LinhMieuData.MX, my = LinhMieuData.MY;
                // The mouth point of the current frame is mirrored toward the breath direction;
                // without one it falls back to 92 pixels ahead and 70 up.
                int sx = mx[f] != NO_VALUE ? mirrorX(fighter.x, mx[f], fireRight ? Sprite.TRANS_NONE : Sprite.TRANS_MIRROR)
                        : fighter.x + (fireRight ? 92 : -92);
                int sy = my[f] != NO_VALUE ? fighter.y + my[f] : fighter.y - 70;
                int range = PhongTo.enabled ? PhongTo.nguoc(fireRange) : fireRange;
                for (int k = 0; k < 4; k++) { // 4 hạt mỗi nhịp
                    for (int i = 0; i < FIRE_COUNT; i++) {
                        if (fireLife[i] > 0) continue;
                        int ang = fireAng + ThachDauFx.rnd(15) - 7;
                        // The range lengthens speed: the default 320 adds 320 / 70 = 4.
                        int spd = 12 + ThachDauFx.rnd(5) + range / 70;
                        int dx = ThachDauFx.cos(ang) * spd * 16 >> 10;
                        fireVelX[i] = fireRight ? dx : -dx;
                        fireVelY[i] = -(ThachDauFx.sin(ang) * spd * 16 >> 10);
                        // Each of the 4 particles starts k/4 of a step further along, so one
                        // tick's batch spreads along the stream instead of stacking.
                        fireX[i] = (sx << 4) + fireVelX[i] * k / 4;
                        fireY[i] = (sy << 4) + fireVelY[i] * k / 4;
                        // Life is range over speed, clamped to 14 to 40; range 320 at speed 16
                        // gives 20 plus a little random.
                        int life = range / spd + ThachDauFx.rnd(4);
                        fireLife[i] = life < 14 ? 14 : life > 40 ? 40 : life;
                        fireMaxLife[i] = fireLife[i];
                        break;
                    }
                }
            }
            for (int i = 0; i < FIRE_COUNT; i++) {
                if (fireLife[i] <= 0) continue;
                fireLife[i]--;
                fireX[i] += fireVelX[i];
                fireY[i] += fireVelY[i];
                fireVelY[i] -= 1; // bốc lên
                // Integer division makes small sideways speeds drop to 0, since 31/32 of 1 is 0.
                fireVelX[i] = fireVelX[i] * 31 / 32;
            }
        }
        for (int i = 0; i < FIRE_COUNT; i++) {
            if (fireLife[i] <= 0) continue;
            // t is elapsed life in eighths (0 to 7); max is at least 14, so the division is safe.
            // With max 20 and life 10, t = 4, giving radius 6, violet, and no white core.
            int t = (fireMaxLife[i] - fireLife[i]) * 8 / fireMaxLife[i];
            int r = 2 + t; // trắng → xanh → tím, to dần
            g.setColor(t < 1 ? 0xFFFFFF : t < 3 ? 0xA8F2FF : t < 5 ? 0x8A6CFF : t < 7 ? 0xD85AD8 : 0x3A1450);
            int rx = fireX[i] >> 4, ry = fireY[i] >> 4;
            PhongTo.fillArc(g, rx - r, ry - r, r * 2, r * 2, 0, 360);
            if (t < 4) { // lõi trắng
                g.setColor(0xFFFFFF);
                PhongTo.fillRect(g, rx - 1, ry - 1, 2, 2);
            }
        }
    }

    /* -------------------------------------------------------------------- */
    /*  Xung gãy đất                                                        */
    /* -------------------------------------------------------------------- */

    /** Thêm một xung tại (x, y), nổ sau delay nhịp. */
    static void set(int x, int y, int delay) {
        // First free slot only; when all 8 slots are busy the shock is dropped.
        for (int i = 0; i < SHOCK_COUNT; i++) {
            if (shockLife[i] > 0) continue;
            shockX[i] = x;
            shockY[i] = y;
            shockLife[i] = SHOCK_TICKS + delay;
            shockDelay[i] = delay;
            return;
        }
    }

    /**
     * Vẽ xung: trong lúc chờ là vòng báo dưới đất, sau đó cột sáng từ trên
     * xuống, bụi nổ hình bầu dục và tia hạt bắn ra.
     */
    static void veSet(Graphics g, int now) {
        // Life drops at most once per tick; t is negative during the delay. Columns reach from 10
        // pixels above the camera top down to 8 above the ground point.
        boolean tick = now != sFrame;
        sFrame = now;
        int top = Screen.cameraY;
        for (int i = 0; i < SHOCK_COUNT; i++) {
            if (shockLife[i] <= 0) continue;
            if (tick) shockLife[i]--;
            int t = SHOCK_TICKS - shockLife[i];
            if (t < 0) { // đang chờ: vòng báo
                g.setColor(0xB07CFF);
                g.drawArc(shockX[i] - 14, shockY[i] - 5, 28, 10, 0, 360);
                g.setColor(0x9AE8FF);
                g.drawArc(shockX[i] - 9, shockY[i] - 3, 18, 6, 0, 360);
                continue;
            }
            int x = shockX[i], y = shockY[i] - 8;
            int gy = top - 10;
            // Cột 3 lớp: tím, xanh, lõi trắng; to lên rồi thu lại.
            int w = t < 6 ? 2 + t : t < 14 ? 7 : 7 - (t - 14);
            if (w > 0) {
                // The one-pixel shake alternates per tick and per shock.
                int j = (now + i) & 1; // rung nhẹ
                g.setColor(0x6A3CFF);
                g.fillRect(x - w - 1 + j, gy, w * 2 + 2, y - gy);
                g.setColor(0x9AE8FF);
                int mw = w * 2 - 2;
                g.fillRect(x - w + 1, gy, mw > 0 ? mw : 1, y - gy);
                g.setColor(0xFFFFFF);
                g.fillRect(x - 1, gy, 2, y - gy);
            }
            // Bụi nổ hình bầu dục kèm dấu chữ thập.
            int rw = t < 4 ? 10 + t * 6 : 30 - t;
            if (rw > 0) {
                g.setColor(t < 3 ? 0xFFFFFF : 0xB89CFF);
                g.fillArc(x - (rw >> 1), y + 6 - (rw >> 2), rw, (rw >> 1) + 1, 0, 360);
                int d = (rw >> 1) + 4;
                g.setColor(0xFFFFFF);
                g.drawLine(x - d, y + 6, x + d, y + 6);
                g.drawLine(x, y + 6 - (d >> 1), x, y + 6 + (d >> 1));
            }
            // Life is decremented before t is computed, so t first reads 1 on the first counted
            // tick after the delay, and this burst fires once.
            if (tick && t == 1) { // tia hạt bắn ra lúc chạm đất
                for (int k = 0; k < 14; k++)
                    spawnParticle(0, x, y + 6,
                            ThachDauFx.rnd(61) - 30, -10 - ThachDauFx.rnd(30),
                            8 + ThachDauFx.rnd(8), k % 3 == 0 ? 0xFFFFFF
                            : k % 3 == 1 ? 0x9AE8FF : 0xD08AFF, true);
            }
        }
    }

    /* -------------------------------------------------------------------- */
    /*  Vòng tròn                                                           */
    /* -------------------------------------------------------------------- */

    static void vong(int x, int y, int color, int life, int r) {
        vong(x, y, color, life, r, false);
    }

    /** Thêm vòng lan; fixedSize = vẽ không phóng. */
    static void vong(int x, int y, int color, int life, int r, boolean fixedSize) {
        // First free slot only; ringKind is always 0 for these rings.
        for (int i = 0; i < RING_COUNT; i++) {
            if (ringLife[i] > 0) continue;
            ringNoZoom[i] = fixedSize;
            ringX[i] = x;
            ringY[i] = y;
            ringLife[i] = life;
            ringMaxLife[i] = life;
            ringRadius[i] = r;
            ringColor[i] = color;
            ringKind[i] = 0;
            return;
        }
    }

    /**
     * Sóng lan bán kính radius, bắt đầu sau delay nhịp; màu theo delay.
     */
    static void song(int x, int y, int radius, int delay) {
        for (int i = 0; i < RING_COUNT; i++) {
            if (ringLife[i] > 0) continue;
            ringNoZoom[i] = true;
            ringX[i] = x;
            ringY[i] = y;
            // Only life includes the delay, so t stays negative for delay ticks and the wave
            // waits; msg passes delays 0, 5 and 10, which give white, cyan and violet.
            ringLife[i] = 24 + delay;
            ringMaxLife[i] = 24;
            ringRadius[i] = radius;
            ringColor[i] = delay == 0 ? 0xFFFFFF : delay == 5 ? 0x9AE8FF : 0xB07CFF;
            ringKind[i] = delay;
            return;
        }
    }

    static void veVong(Graphics g, int now) {
        boolean tick = now != rFrame;
        rFrame = now;
        for (int i = 0; i < RING_COUNT; i++) {
            if (ringLife[i] <= 0) continue;
            if (tick) ringLife[i]--;
            // Rings are never drawn while waiting.
            int t = ringMaxLife[i] - ringLife[i]; // âm = còn chờ
            if (t < 0) continue;
            // Radius grows linearly to full size: radius 170 with max 20 gives 8 at t = 0 and 170
            // at t = 19. The vertical radius is half, so rings are flat ellipses.
            int r = ringRadius[i] * (t + 1) / ringMaxLife[i];
            int ry = r / 2;
            boolean wasOn = PhongTo.enabled;
            if (ringNoZoom[i]) PhongTo.enabled = false;
            // Viền ngoài trắng lúc đầu, viền trong theo màu vòng.
            g.setColor(t * 3 < ringMaxLife[i] ? 0xFFFFFF : ringColor[i]);
            PhongTo.drawArc(g, ringX[i] - r, ringY[i] - ry, r * 2, ry * 2, 0, 360);
            // The inner ring sits 2 pixels inside horizontally and 1 vertically, and is skipped
            // once it would collapse.
            if (r > 3) {
                g.setColor(ringColor[i]);
                PhongTo.drawArc(g, ringX[i] - r + 2, ringY[i] - ry + 1, r * 2 - 4, ry * 2 - 2, 0, 360);
            }
            PhongTo.enabled = wasOn;
        }
    }

    /* -------------------------------------------------------------------- */
    /*  Chiêu đánh                                                          */
    /* -------------------------------------------------------------------- */

    /**
     * Boss ra chiêu: 35 = quét móng, 37 = gầm kèm vòng sáng, còn lại = phun;
     * với 40/41 quay mặt theo góc bắn.
     */
    static void onShot(Fighter fighter, int type, int rotate) {
        if (fighter != animP) newAnim(fighter);
        atkStart = selnoVo.Game.tick;
        if (type == 35) {
            atkKind = 2;
        } else if (type == 37) {
            atkKind = 0;
            vong(fighter.x, fighter.y - 100, 0x9AE8FF, 26, 130);
        } else {
            atkKind = 1;
            if (type == 40 || type == 41) {
                // rotate is normalised to 0 to 359, so -90 becomes 270. Angles in 85 to 95 and 265
                // to 275, such as 270, leave the facing as it was.
                int ang = ((rotate % 360) + 360) % 360;
                if (ang > 95 && ang < 265) face = Sprite.TRANS_MIRROR;
                else if (ang < 85 || ang > 275) face = Sprite.TRANS_NONE;
            }
        }
    }

    /**
     * Bắt đầu phun sao về phía right/trái theo góc ang, tầm range (mặc định 320).
     */
    static void onBreath(Fighter fighter, boolean right, int ang, int range) {
        if (fighter != animP) newAnim(fighter);
        fireP = fighter;
        fireRight = right;
        fireAng = ang;
        // fireStart and atkStart share a tick, and frameOf checks the fireP branch before the
        // atkKind 1 branch.
        fireRange = range > 40 ? range : 320;
        face = right ? Sprite.TRANS_NONE : Sprite.TRANS_MIRROR;
        fireStart = selnoVo.Game.tick;
        atkStart = fireStart;
        atkKind = 1;
    }

    static void newAnim(Fighter fighter) {
        // Clears the particle, shock and ring pools; breath particles and fireP are left as they
        // are.
        animP = fighter;
        atkStart = -100000;
        deathStart = -1;
        hitStart = -100000;
        lastHP = fighter != null ? fighter.hp : -1;
        face = Sprite.TRANS_MIRROR;
        fireStart = -100000;
        rage = false;
        rageStart = -100000;
        for (int i = 0; i < PARTICLE_COUNT; i++) partLife[i] = 0;
        for (int i = 0; i < SHOCK_COUNT; i++) shockLife[i] = 0;
        for (int i = 0; i < RING_COUNT; i++) ringLife[i] = 0;
    }

    static boolean shooter(Fighter fighter) {
        return isBoss(fighter);
    }

    /**
     * Vẽ đạn của boss (37, 40, 41) kèm vệt đuôi.
     */
    static void bullet(Projectile p, Graphics g) {
        try {
            short[] px = p.pathX;
            short[] py = p.pathY;
            if (px == null || py == null || px.length == 0) return;

            // The step is clamped to the last path point, then moved back one before being passed
            // to the trail drawer.
            int i = p.step;
            if (i >= px.length) i = px.length - 1;
            if (i > 0) i--;

            int x = p.x, y = p.y;
            if (p.type == 37) {
                // Type 37 clears the projectile's own frames and rotation flag, then draws a
                // layered orb; sparks are added on even ticks.
                p.frames = null;
                p.rotateFrames = false;
                HonDonBossFx.vetDuoi(g, p, i, 96, 9, PAL_SAO);
                g.setColor(0x2A1A5A);
                g.fillArc(x - 6, y - 6, 12, 12, 0, 360);
                g.setColor(0x9AE8FF);
                g.fillArc(x - 4, y - 5, 8, 8, 0, 360);
                g.setColor(0xFFFFFF);
                g.fillRect(x - 1, y - 2, 3, 3);
                if ((selnoVo.Game.tick & 1) == 0) // rắc hạt mỗi 2 nhịp
                    spawnParticle(0, x, y, ThachDauFx.rnd(17) - 8, -ThachDauFx.rnd(10),
                            6 + ThachDauFx.rnd(6), 0x9AE8FF, true);
            } else if (p.type == 41 || p.type == 40) {
                // Only type 41 clears its image; type 40 keeps its image and gets the same trail
                // and orb.
                if (p.type == 41) {
                    p.image = null;
                    p.rotateImage = false;
                }
                HonDonBossFx.vetDuoi(g, p, i, 60, 5, PAL_CAU);
                g.setColor(0x6A3CFF);
                g.fillArc(x - 5, y - 5, 10, 10, 0, 360);
                g.setColor(0xE8D8FF);
                g.fillArc(x - 3, y - 3, 6, 6, 0, 360);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Đạn nổ: hai vòng lan và một chùm hạt tại điểm cuối đường bay.
     */
    static void impact(Projectile p) {
        try {
            short[] px = p.pathX;
            short[] py = p.pathY;
            if (px == null || py == null || px.length == 0) return;

            // The step is clamped to 0 through the last index, so the burst lands on a real path
            // point rather than on p.x and p.y.
            int i = p.step;
            if (i >= px.length) i = px.length - 1;
            if (i < 0) i = 0;

            short x = px[i], y = py[i];
            int col = p.type == 37 ? 0x9AE8FF : 0xB07CFF;
            // Both rings are drawn unzoomed and the 16 particles are glowing, so the burst matches
            // path coordinates; the colour depends on type 37.
            vong(x, y, col, 12, 46, true);
            vong(x, y, 0xFFFFFF, 8, 22, true);
            for (int k = 0; k < 16; k++)
                spawnParticle(0, x, y, ThachDauFx.rnd(61) - 30, -6 - ThachDauFx.rnd(34),
                        8 + ThachDauFx.rnd(10), k % 3 == 0 ? 0xFFFFFF
                        : p.type == 37 ? 0x9AE8FF : 0xD08AFF, true);
        } catch (Throwable ignore) {
        }
    }
}
