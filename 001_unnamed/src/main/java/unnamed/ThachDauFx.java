/*
 * Renders the charType 15 boss family in battle and in the lobby, paints ambient scenery for the
 * boss maps, and reads network messages that drive the boss's breath, attack pose and damage pops.
 * Messages and drawing meet through static state: msg and peekShot record the fighter, its facing
 * and the attack and breath start ticks, and draw3d turns these into a sprite-sheet row. boss()
 * first hands off to LinhMieuFx, HonDonBossFx or HacLongFx, then tries a 3D sheet for the name's
 * variant, then the scaled 2D fallback built by init(). The ember, smoke and fire pools advance at
 * most once per game tick, guarded by the last frame seen, and are drawn on every call. Timing
 * reads selnoVo.Game.tick through ela(), which allows for the tick wrapping at 10001.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static-only holder; the private constructor keeps it from being instantiated.
 */
public final class ThachDauFx {
    private ThachDauFx() {}

    /* Đồ họa riêng cho boss T-Rex ở map Thách đấu / Cao Thủ. */
    public static final String BOSS_NAME = "T-Rex Chiến Thần";
    public static final String BOSS_ICE = "T-Rex Cao Thủ";
    /**
     * Compared by equals against Level.mapFiles entries in lobby() and ambient() to pick the
     * variant and the scenery.
     */
    public static final String MAP_FILE = "51_ThachDau.map";
    public static final String MAP_ICE = "53_CaoThu.map";

    /**
     * init() caches its result here; tried is set only once every source image exists, so a call
     * made before they load is retried later.
     */
    private static boolean tried, ok;
    /**
     * Red-tinted, doubled images for the 2D fallback; jet is also filled by loadFx and used by
     * jets3d for big variants.
     */
    private static Image leg, body, inj, arm, jet, flame, flameBig, dragon, bird, glow;
    /**
     * Sine of 0 to 90 whole degrees scaled by 1024, read by sin() with quadrant folding; for
     * example index 30 holds 512, which is 0.5 times 1024.
     */
    private static final short[] SIN = {0,18,36,54,71,89,107,125,143,160,178,195,213,230,248,265,282,299,316,333,350,367,384,400,416,433,449,465,481,496,512,527,543,558,573,587,602,616,630,644,658,672,685,698,711,724,737,749,761,773,784,796,807,818,828,839,849,859,868,878,887,896,904,912,920,928,935,943,949,956,962,968,974,979,984,989,994,998,1002,1005,1008,1011,1014,1016,1018,1020,1022,1023,1023,1024,1024};
    /* Vết lửa (dx, đáy, to): dấu âm = bên trái. */
    private static final int[] FX = {-50,-30,-14,2,18,32,22,24,30,36,-56,-38,-26,-36,38,0};
    private static final int[] FY = {-52,-84,-94,-98,-101,-104,-78,-60,-40,-22,-40,-62,-26,-6,-6,-10};
    private static final boolean[] BIG = {false,true,true,true,true,true,false,false,false,false,false,false,false,false,false,false};
    /* Tàn lửa bay quanh thân (toạ độ nhân 16) */
    private static final int PARTICLE_COUNT = 28;
    /**
     * Positions are in sixteenths of a pixel (shifted left 4 on spawn, right 4 on draw); a slot
     * with life 0 or less is free. embers and embers3d share these slots.
     */
    private static final int[] particleX = new int[PARTICLE_COUNT], particleY = new int[PARTICLE_COUNT];
    private static final int[] particleVx = new int[PARTICLE_COUNT], particleLife = new int[PARTICLE_COUNT];
    /**
     * Seed of the shared rnd() generator; every particle spawn advances it, so one sequence is
     * shared by all effects.
     */
    private static int seed = 20261017;
    /**
     * Cache for zeros(): divName is compared by reference, so a new String object with the same
     * text is parsed again.
     */
    private static String divName;
    private static int divZeros;
    /**
     * Tick at which the ember pool last advanced; drawing twice in one tick moves particles only
     * once.
     */
    private static int lastFrame = -1;

    /* Snapshot HP của boss; pop sát thương khi HP tụt. */
    public static final int MSS_HP_THAT = 127;        /* byte id + int hp + int maxHp */
    /**
     * Last server HP snapshot; hp() shows these numbers instead of the fighter's own when the
     * fighter matches exFighter.
     */
    private static Fighter exFighter;
    private static int exHp, exMaxHp;
    /**
     * Only one damage pop exists at a time; pop() overwrites it and drawPop clears popFighter when
     * it expires.
     */
    private static Fighter popFighter;
    private static String popTxt;
    private static int popStart;
    /**
     * Fighter and HP seen by track() on its previous call, used to detect HP drops without a
     * snapshot message.
     */
    private static Fighter lastTracked;           /* tự pop khi HP tụt */
    private static int lastHp;
    /**
     * Offsets of the five birds in one flock: a leader at 0,0 and two trailing pairs above and
     * below; birds() multiplies BOX by the flight direction.
     */
    private static final int[] BOX = {0,-11,-11,-22,-22}, BOY = {0,-5,5,-10,10};
    /**
     * Payload read in msg: byte fighter id, byte facing-right flag, short angle, short range.
     */
    public static final int MSS_PHUN_LUA = 114;       /* phun lửa: byte id + byte hướng phải + short góc + short tầm */

    /**
     * Returns true when the message is consumed here; command 22 is only peeked and returns false
     * so normal handling still runs, and command 111 returns whatever NangCapFx.msg returns.
     */
    public static boolean msg(Message m) {
        if (m == null) return false;
        if (m.command == 111) return NangCapFx.msg(m);
        // peekShot rewinds the stream, so the regular handler reads the packet from the start.
        if (m.command == 22) { peekShot(m); return false; }
        if (m.command == MSS_PHUN_LUA) {
            try {
                DataInputStream in = m.reader();
                byte eid = in.readByte();
                boolean right = in.readByte() != 0;
                short ang = in.readShort(), range = in.readShort();
                // A fighter claimed by another boss module gets the breath through that module;
                // otherwise the T-Rex fire state is set.
                Fighter f = find(eid);
                if (f != null && LinhMieuFx.isBoss(f)) LinhMieuFx.onBreath(f, right, ang, range);
                else if (f != null && HonDonBossFx.isBoss(f)) HonDonBossFx.onBreath(f, right, ang, range);
                else if (f != null && HacLongFx.isBoss(f)) HacLongFx.onBreath(f, right, ang, range);
                else if (f != null) {
                    // Must run before the fire fields are set, because newAnim resets fireStart
                    // and clears the fire pool.
                    if (f != animFighter) newAnim(f);
                    fireFighter = f; fireRight = right; fireAng = ang;
                    // A range of 40 or less falls back to 320, which also sets particle speed and
                    // lifetime in fire3d.
                    fireRange = range > 40 ? (int) range : 320;
                    // face is passed as the drawRegion transform: 0 draws the sheet as is, 2 is
                    // the MIDP mirror transform.
                    face = right ? 0 : 2;
                    // Setting atkStart too means that once the breath rows end, the attack window
                    // (18 ticks) has also passed and the idle loop resumes.
                    fireStart = selnoVo.Game.tick;
                    atkStart = fireStart;
                }
            } catch (Throwable e) {}
            // Consumed even when reading fails, since the catch swallows the error.
            return true;
        }
        // Other commands are left for the caller.
        if (m.command != MSS_HP_THAT) return false;
        try {
            DataInputStream in = m.reader();
            byte eid = in.readByte();
            int hp = in.readInt(), maxHp = in.readInt();
            Fighter f = find(eid);
            if (f != null) {
                // A pop is raised only for a second snapshot of the same fighter with lower HP;
                // e.g. 5000 then 4200 pops "- 800". The first snapshot only records.
                if (f == exFighter && hp < exHp) pop(f, exHp - hp);
                exHp = hp; exMaxHp = maxHp; exFighter = f;
            }
        } catch (Throwable e) {}
        return true;
    }

    /**
     * In Fonts.mode 7 the lookup goes through Battlefield.fighterAt; otherwise the id is an index
     * into Battlefield.fighters and out-of-range ids give null.
     */
    static Fighter find(int eid) {
        if (Fonts.mode == 7) return Battlefield.fighterAt(eid);
        if (Battlefield.fighters == null || eid < 0 || eid >= Battlefield.fighters.length) return null;
        return Battlefield.fighters[eid];
    }

    /* Đọc lén gói bắn (0x16) rồi trả stream về chỗ cũ: boss đánh → diễn hoạt + quay mặt. */
    private static void peekShot(Message m) {
        try {
            DataInputStream in = m.reader();
            // Without mark support nothing is read, so the stream stays untouched for the real
            // handler.
            if (in == null || !in.markSupported()) return;
            // Ten bytes are read before reset, well inside the 64-byte read limit.
            in.mark(64);
            // Skips two leading bytes; the fighter id is the third byte and the bullet type the
            // fourth.
            in.readByte(); in.readByte();
            byte eid = in.readByte();
            byte bullet = in.readByte();
            in.readShort(); in.readShort();
            short ang = in.readShort();
            // Rewinds before any decision, so even the early returns below leave the stream at the
            // start.
            in.reset();
            Fighter f = find(eid);
            // Only charType 15 bosses are animated from shots.
            if (f == null || f.charType != 15) return;
            if (LinhMieuFx.isBoss(f)) { LinhMieuFx.onShot(f, bullet, ang); return; }
            if (HonDonBossFx.isBoss(f)) { HonDonBossFx.onShot(f, bullet, ang); return; }
            if (HacLongFx.isBoss(f)) { HacLongFx.onShot(f, bullet, ang); return; }
            if (f != animFighter) newAnim(f);
            // Bullet type 35 does not start the attack rows; every other type restarts the 18-tick
            // attack loop.
            if (bullet != 35) atkStart = selnoVo.Game.tick;
            // Bullets 40 and 41 also turn the boss: ang -30 becomes 330 and faces right (0), ang
            // 180 faces left (2); angles within 5 degrees of straight up or down keep the old
            // facing.
            if (bullet == 40 || bullet == 41) {
                int a = (ang % 360 + 360) % 360;
                if (a > 95 && a < 265) face = 2;
                else if (a < 85 || a > 275) face = 0;
            }
        } catch (Throwable e) {}
    }

    /**
     * Resets timing and facing for a newly drawn fighter and empties the smoke and fire pools; the
     * ember pool is left running.
     */
    private static void newAnim(Fighter f) {
        animFighter = f; atkStart = -100000; deathStart = -1; face = 2;
        fireStart = -100000;
        for (int i = 0; i < SMOKE_COUNT; i++) smokeLife[i] = 0;
        for (int i = 0; i < FIRE_PARTICLES; i++) fireLife[i] = 0;
    }

    /**
     * Formats the text through num, e.g. dmg 12500 gives "- 12.500", and starts the pop clock at
     * the current tick.
     */
    private static void pop(Fighter f, int dmg) {
        StringBuffer popBuf = new StringBuffer();
        popBuf.append("- "); ThachDauFx.num(popBuf, dmg, 0);
        popTxt = popBuf.toString();
        popStart = selnoVo.Game.tick;
        popFighter = f;
    }

    /* FX T-Rex 3D; bản Cao Thủ dùng bộ ảnh băng. */
    private static Image dragon3d, smokeImg, glow3;
    private static boolean fxTried, fxIce;
    /* Trạng thái diễn hoạt theo Fighter đang vẽ. */
    private static Fighter animFighter;
    /**
     * Start ticks of -100000 make ela return a large age, so no attack or breath row is chosen
     * until a message sets them; deathStart -1 means not dying.
     */
    private static int atkStart = -100000, deathStart = -1;
    private static int face = 2;
    /* ===== Khói 3D khi chết ===== */
    private static final int SMOKE_COUNT = 26;
    private static final int[] smokeX = new int[SMOKE_COUNT], smokeY = new int[SMOKE_COUNT];
    private static final int[] smokeLife = new int[SMOKE_COUNT];
    private static final int[] smokeVx = new int[SMOKE_COUNT];
    private static final int[] smokeVariant = new int[SMOKE_COUNT];
    private static int smFrame = -1;
    /**
     * Row 0 holds smoke spawn points for the big frame, row 1 for the small frame; smoke3d indexes
     * them by geometry, not by variant.
     */
    private static final int[][] SMOKE_X = {{-67,-42,-18,6,31,55}, {-33,-21,-9,3,15,27}};
    private static final int[][] SMOKE_Y = {{-14,-25,-29,-30,-32,-18}, {-6,-12,-13,-14,-16,-8}};
    /* ===== Tàn lửa 3D: điểm sinh quanh thân (mặt phải), lật theo hướng mặt. */
    private static final int[] EMBER_X = {-55,-30,-10,10,32,52,66}, EMBER_Y = {-62,-66,-60,-86,-70,-84,-72};
    /* ===== Hơi thở lửa 3D (MSS_PHUN_LUA): hạt lửa bắn từ miệng trong FIRE_TICKS tick. */
    private static final int FIRE_TICKS = 40;
    private static final int MOUTH_X = 64, MOUTH_Y = -77;   /* miệng theo gốc mặt phải */
    private static Image fireImg;
    /**
     * Breath state set by msg; fire3d and draw3d use it only while the fighter being drawn is
     * fireFighter.
     */
    private static Fighter fireFighter;
    private static int fireStart = -100000;
    private static boolean fireRight;
    private static int fireAng, fireRange = 320;
    /**
     * Tick at which the fire pool last advanced.
     */
    private static int fpFrame = -1;
    /**
     * Fire pool in sixteenths of a pixel; fireMaxLife keeps each particle's start life so fire3d
     * can pick a frame by age.
     */
    private static final int FIRE_PARTICLES = 96;
    private static final int[] fireX = new int[FIRE_PARTICLES], fireY = new int[FIRE_PARTICLES];
    private static final int[] fireVx = new int[FIRE_PARTICLES], fireVy = new int[FIRE_PARTICLES];
    private static final int[] fireLife = new int[FIRE_PARTICLES], fireMaxLife = new int[FIRE_PARTICLES];
    private static final int[] fireVariant = new int[FIRE_PARTICLES];

    /**
     * Drops the sheets and 3D effect images and clears their tried flags so the next draw loads
     * them again, then clears the PhongTo cache.
     */
    static void release() {
        for (int i = 0; i < rex.length; i++) { rex[i] = null; rexTried[i] = false; }
        dragon3d = smokeImg = fireImg = glow3 = null; fxTried = false;
        animFighter = null;
        PhongTo.clearCache();
    }

    /**
     * Returns true when it drew the fighter, false to let the caller draw it normally. Another
     * boss module whose sheet was tried but which does not claim this fighter is released first;
     * then the 3D sheet for the name's variant is used, and the 2D fallback only for variant 0.
     */
    public static boolean boss(Fighter f, Graphics g, int bob) {
        if (f.charType != 15) return false;
        SanhFx.boTatCa();
        if (LinhMieuFx.isBoss(f)) return LinhMieuFx.boss(f, g);
        if (LinhMieuFx.sheetTried) LinhMieuFx.release();
        if (HonDonBossFx.isBoss(f)) return HonDonBossFx.boss(f, g);
        if (HonDonBossFx.sheetTried) HonDonBossFx.release();
        if (HacLongFx.isBoss(f)) return HacLongFx.boss(f, g);
        if (HacLongFx.sheetTried) HacLongFx.release();
        int variant = variant(f.name);
        if (sheet(variant) != null) {
            // Drawing errors are swallowed but true is still returned, so the caller does not draw
            // the default sprite over it.
            try { draw3d(f, g, variant); } catch (Throwable e) {}
            return true;
        }
        if (variant == 0 && init()) {
            try { draw(f, g, bob); } catch (Throwable e) {}
            return true;
        }
        return false;
    }

    /* 0 Chiến Thần · 1 thường · 2 Cao Thủ */
    static int variant(String name) {
        if (name != null) {
            if (name.startsWith(BOSS_NAME)) return 0;
            if (name.startsWith(BOSS_ICE)) return 2;
        }
        return 1;
    }

    /* chỉ số khung: 0 = to, 1 = nhỏ */
    static int geo(int variant) { return variant == 1 ? 1 : 0; }

    static boolean isBigName(String name) { return variant(name) != 1; }

    /**
     * Draws the boss preview for the selected map in the lobby; PhongTo.tick and CamKhuFx.raSanh
     * run on every call, even for other types. Map files route to the matching boss module;
     * otherwise 51_ThachDau picks variant 0, 53_CaoThu variant 2, others 1.
     */
    public static boolean lobby(Graphics g, int type, int x, int y, int unused) {
        PhongTo.tick(30);
        CamKhuFx.raSanh();
        if (type != 15) return false;
        try {
            byte idx = Fonts.selectedMap;
            // An index outside Level.mapFiles returns false, so the lobby draws its default.
            if (Level.mapFiles == null || idx < 0 || idx >= Level.mapFiles.length) return false;
            String mapFile = Level.mapFiles[idx];
            if (CamKhuFx.isMap(mapFile)) return LinhMieuFx.lobby(g, x, y);
            if (DaoBayFx.isMap(mapFile)) return HonDonBossFx.lobby(g, x, y);
            if (HacLongFx.isMap(mapFile)) return HacLongFx.lobby(g, x, y, HacLongFx.isIceMap(mapFile));
            if (HacLongFx.sheetTried) HacLongFx.release();
            return lobbyRex(g, x, y, MAP_FILE.equals(mapFile) ? 0 : MAP_ICE.equals(mapFile) ? 2 : 1);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * For big variants SanhFx.rex gets the first chance; otherwise the sheet's idle loop is drawn
     * mirrored with no PhongTo, e.g. tick 50 gives 50/4 = 12, row 12 % 12 = 0.
     */
    private static boolean lobbyRex(Graphics g, int x, int y, int variant) {
        if (variant != 1 && SanhFx.rex(g, x, y, variant == 2)) return true;
        if (sheet(variant) == null) return false;
        boolean big = variant != 1, ice = variant == 2;
        int g2h = geo(variant);
        loadFx(ice);
        int frame = selnoVo.Game.tick;
        int row = 0 + frame / 4 % 12;
        int fw = FW[g2h], fh = FH[g2h];
        if (big) { if (glow3 != null) g.drawImage(glow3, x, y - 62, 3); dragons3d(g, x, y, frame, false); }
        // Sheet cell from the row: column row % 6, line row / 6, so row 7 on the big sheet starts
        // at (174, 145); the mirrored anchor puts AX at x.
        g.drawRegion(rex[variant], row % COLS * fw, row / COLS * fh, fw, fh, 2, x - (fw - AX[g2h]), y - AY[g2h], 20);
        if (big) {
            embers3d(g, x, y, frame, false, 2, ice);
            dragons3d(g, x, y, frame, true);
        }
        return true;
    }

    /**
     * Frame size per geometry; AX, AY is the foot point inside a frame and TOP the blank rows
     * above the head, used to place the HP bar.
     */
    private static final int FW[] = {174, 88}, FH[] = {145, 62};            /* khung: to + nhỏ */
    private static final int AX[] = {89, 45}, AY[] = {119, 49}, TOP[] = {11, 5};
    private static final int COLS = 6;                                      /* lưới khung 6 cột/hàng */
    /**
     * Sheet rows 0 to 11 loop idle, 12 to 17 attack or breath, 18 to 23 death.
     */
    private static final int F_IDLE = 0, N_IDLE = 12;                       /* đứng */
    private static final int F_ATK = 12, N_ATK = 6;                         /* đánh */
    private static final int F_DIE = 18, N_DIE = 6;                         /* chết */
    /**
     * dragon3d holds front frames (78x89) in its top strip and back frames (54x62) below, starting
     * at y = DFH.
     */
    private static final int DFW = 78, DFH = 89, DBW = 54, DBH = 62;        /* dragon3d: khung trước / sau */
    private static final int SMC = 48, FRC = 40;                            /* ô khói / ô lửa */
    /* 0 Chiến Thần · 1 thường · 2 Cao Thủ */
    private static final String[] REX_FILE = {"/td/rex_red.png", "/td/rex_blue.png", "/td/rex_ice.png"};
    private static final Image[] rex = new Image[3];
    private static final boolean[] rexTried = new boolean[3];
    /**
     * Loads each sheet once; a failed load stays null until release() clears rexTried. Loading
     * variant 0 frees 2 and loading 2 frees 0 (2 - v); variant 1 frees nothing.
     */
    private static Image sheet(int v) {
        /* chỉ giữ một trong hai sheet to (0 / 2) cùng lúc */
        if (v != 1 && rexTried[2 - v]) { rex[2 - v] = null; rexTried[2 - v] = false; }
        if (!rexTried[v]) { rexTried[v] = true;
            try { rex[v] = Image.createImage(REX_FILE[v]); } catch (Throwable e) { rex[v] = null; } }
        return rex[v];
    }
    /**
     * Reloads all four effect images only when ice differs from the loaded set; any that fail stay
     * null and their users skip drawing. jet is built once from Fighter.jetImg and shared with the
     * 2D fallback.
     */
    private static void loadFx(boolean ice) {
        if (fxTried && fxIce == ice) return;
        fxTried = true; fxIce = ice; dragon3d = smokeImg = fireImg = glow3 = null;
        dragon3d = load(ice ? "/td/dragon3d_ice.png" : "/td/dragon3d.png");
        smokeImg = load(ice ? "/td/smoke_ice.png" : "/td/smoke.png");
        fireImg = load(ice ? "/td/fire_ice.png" : "/td/fire.png");
        glow3 = load(ice ? "/td/glow_ice.png" : "/td/glow.png");
        if (jet == null && Fighter.jetImg != null) try { jet = scale2(Fighter.jetImg, false); }
            catch (Throwable e) { jet = null; }
    }
    /* số tick đã trôi; đồng hồ quấn ở 10001 */
    static int ela(int t0, int now) { int e = now - t0; return e < 0 ? e + 10001 : e; }

    /**
     * Picks the sheet row: dying advances one row per 4 ticks from deathStart and holds row 23;
     * breath shows rows 12, 13, 14 over ticks 0 to 8, alternates 15 and 16 every 4 ticks until 40,
     * then 17 until 42; otherwise a recent attack plays 12 to 17 over 18 ticks, else the idle
     * loop.
     */
    private static void draw3d(Fighter f, Graphics g, int variant) {
        boolean big = variant != 1, ice = variant == 2;
        int g2h = geo(variant);
        loadFx(ice);
        int frame = selnoVo.Game.tick, px = f.x, py = f.y;
        boolean dying = f.state == 5;
        if (animFighter != f) newAnim(f);
        int row;                                          /* ô trong sheet 6 cột: đứng/đánh/chết */
        if (dying) { if (deathStart < 0) deathStart = frame; int dt = ela(deathStart, frame) / 4; row = F_DIE + (dt < N_DIE ? dt : N_DIE - 1); }
        else {
            // Clearing deathStart while alive lets a later death restart its rows from the
            // beginning.
            deathStart = -1;
            int fe = ela(fireStart, frame);
            if (fireFighter == f && fe < FIRE_TICKS + 3) {       /* phun lửa */
                if (fe < 9) row = F_ATK + fe / 3;
                else if (fe < FIRE_TICKS) row = F_ATK + 3 + (fe >> 2 & 1);
                else row = F_ATK + 5;
            } else {
                int ae = ela(atkStart, frame);
                row = ae < 18 ? F_ATK + ae / 3 : 0 + frame / 4 % 12;
            }
        }
        int fw = FW[g2h], fh = FH[g2h];
        int face2d = face;
        // Big variants draw through PhongTo anchored at the fighter's position; the small variant
        // draws at normal size.
        if (big) {
            PhongTo.enable(px, py);
        }
        try { /* luôn tắt PhongTo dù vẽ lỗi */
        if (big && !dying) { if (glow3 != null) PhongTo.drawImage(g, glow3, px, py - 62, 3); dragons3d(g, px, py, frame, false); }
        // The anchor depends on the flip: for the big frame face 2 gives px - 85 and face 0 gives
        // px - 89, so AX lands on px either way.
        int dx = face2d == 2 ? px - (fw - AX[g2h]) : px - AX[g2h];   /* lật trái/phải */
        PhongTo.drawRegion(g, rex[variant], row % COLS * fw, row / COLS * fh, fw, fh, face2d, dx, py - AY[g2h], 20);
        // Jets are drawn only while flying and alive.
        if (f.flying && !dying) jets3d(g, px, py, frame, big);
        if (big) {
            embers3d(g, px, py, frame, dying, face2d, ice);
            if (!dying) dragons3d(g, px, py, frame, true);
        }
        if (dying) smoke3d(g, px, py, frame, g2h, face2d);
        // fire3d still runs while dying so live particles finish; it spawns none during death.
        if (big) fire3d(g, px, py, frame, f, dying);
        } finally { PhongTo.disable(); }
        // The HP bar sits above the scaled head: py - PhongTo.scale(119 - 11) - 16 for the big
        // frame.
        if (big) {
            track(f);
            int hy = py - PhongTo.scale(AY[g2h] - TOP[g2h]) - 16;
            hp(f, g, px, hy);
            drawPop(f, g, px, hy);
        } else {
            // The small variant gets the plain HP bar, offset 49 - 5 + 8 = 52 above the feet, then
            // the fighter's own extras.
            hpOrig(f, g, AY[g2h] - TOP[g2h] + 8);
            f.paintExtra(g);
        }
    }

    /* Thanh HP kiểu gốc, đặt trên đỉnh sprite. */
    private static void hpOrig(Fighter f, Graphics graphics, int yOffset) {
        if (f.state == 5 || f.hp <= 0) return;
        int boxX = f.x - 15, boxY = f.y + 5 - yOffset;
        int bar = f.hpBar > 25 ? 25 : f.hpBar;
        graphics.setColor(0xffffff); graphics.fillRect(boxX, boxY, 25, 4);
        graphics.setColor(bar > 16 ? 0x00ff00 : (bar > 8 ? 0xff8040 : 0xff0000)); graphics.fillRect(boxX, boxY, bar, 4);
        graphics.setColor(0x000000); graphics.drawRect(boxX, boxY, 25, 4);
        StringBuffer hpBuf = new StringBuffer(); hpBuf.append("HP: ").append(f.hp).append('/').append(f.maxHp);
        FontDraw.smallFont.drawString(graphics, hpBuf.toString(), f.x, boxY - 23, 2);
    }

    /**
     * Flame frame alternates: ticks 6 to 9 of every 10 use the second frame. Big variants draw the
     * doubled jet at plus and minus 16 px, others the original jet at plus and minus 8 px.
     */
    private static void jets3d(Graphics g, int px, int py, int frame, boolean big) {
        int jf = frame % 10 > 5 ? 1 : 0;
        if (big && jet != null) { PhongTo.drawRegion(g, jet, 0, 20 * jf, 10, 20, 0, px - 16, py - 2, 17); PhongTo.drawRegion(g, jet, 0, 20 * jf, 10, 20, 0, px + 16, py - 2, 17); }
        else if (Fighter.jetImg != null) { PhongTo.drawRegion(g, Fighter.jetImg, 0, 10 * jf, 5, 10, 0, px - 8, py - 1, 17); PhongTo.drawRegion(g, Fighter.jetImg, 0, 10 * jf, 5, 10, 0, px + 8, py - 1, 17); }
    }
    /* Rồng 3D: 3 con bay vòng quanh thân, lệch pha 120 độ; front = nửa vòng phía trước. */
    private static void dragons3d(Graphics g, int px, int py, int frame, boolean front) {
        if (dragon3d == null) return;
        for (int i = 0; i < 3; i++) {
            int a = (frame * 2 + i * 120) % 360, sz = sin(a);
            if ((sz > 0) != front) continue;
            int r = 128 + i * 12, amp = 30 + i * 7;
            int ox = px + (cos(a) * r >> 10);
            int oy = py - 64 - i * 12 + (sz * amp >> 10) + (sin(frame * 6 + i * 50) * 4 >> 10);
            // Eight animation frames, each held 2 ticks and offset by 3 per dragon; dragons in the
            // front half are mirrored.
            int anim = (frame >> 1) + i * 3 & 7, face = sz > 0 ? 2 : 0;
            if (front) PhongTo.drawRegion(g, dragon3d, anim * DFW, 0, DFW, DFH, face, ox, oy, 3);
            else PhongTo.drawRegion(g, dragon3d, anim * DBW, DFH, DBW, DBH, face, ox, oy, 3);
        }
    }
    /* Tàn lửa 3D: sinh 2 hạt/tick quanh thân rồi bay lên. */
    private static void embers3d(Graphics g, int px, int py, int frame, boolean dying, int face, boolean ice) {
        if (frame != lastFrame) {
            lastFrame = frame; int spawn = dying ? 0 : 2;     /* chết: không sinh hạt mới */
            for (int i = 0; i < PARTICLE_COUNT; i++) {
                if (particleLife[i] > 0) {
                    particleLife[i]--; particleX[i] += particleVx[i]; particleY[i] -= 18 + (i & 7);
                } else if (spawn > 0) {
                    spawn--; int k = rnd(EMBER_X.length);
                    int dx = (EMBER_X[k] + rnd(13) - 6) * (face == 2 ? -1 : 1);
                    // Addition binds tighter than the shift, so this stores (px + dx) * 16.
                    particleX[i] = px + dx << 4; particleY[i] = py + EMBER_Y[k] - 4 << 4;
                    // Sideways speed -8 to 8 sixteenths per tick, lifetime 16 to 37 ticks.
                    particleVx[i] = rnd(17) - 8; particleLife[i] = 16 + rnd(22);
                }
            }
        }
        for (int i = 0; i < PARTICLE_COUNT; i++) {
            if (particleLife[i] <= 0) continue;
            int l = particleLife[i];
            // Colour steps down with remaining life (above 24, above 12, rest) and the dot shrinks
            // from 2 px to 1 px once life is 18 or less.
            if (ice) g.setColor(l > 24 ? 0xf2ffff : (l > 12 ? 0x92daff : 0x3474c0));
            else g.setColor(l > 24 ? 0xfff0a0 : (l > 12 ? 0xffa030 : 0xc83010));
            int pz = l > 18 ? 2 : 1;
            PhongTo.fillRect(g, particleX[i] >> 4, particleY[i] >> 4, pz, pz);
        }
    }
    /**
     * While this fighter is breathing and alive, from breath tick 7 to 39, three particles a tick
     * take the first free slots; all live particles then move once per tick and are drawn every
     * call with a frame chosen by age.
     */
    private static void fire3d(Graphics g, int px, int py, int frame, Fighter f, boolean dying) {
        if (fireImg == null) return;
        if (frame != fpFrame) {
            fpFrame = frame;
            int fe = ela(fireStart, frame);       /* đang phun: 3 hạt mỗi tick */
            if (fireFighter == f && !dying && fe >= 7 && fe < FIRE_TICKS) {
                int mx = px + (fireRight ? MOUTH_X : -MOUTH_X), my = py + MOUTH_Y;
                // While PhongTo is enabled the range goes through PhongTo.nguoc before it sets
                // speed and lifetime.
                int range = PhongTo.enabled ? PhongTo.nguoc(fireRange) : fireRange;
                // Each of the three passes fills one free slot (cd stops the inner loop) and
                // starts it 0, 1/3 or 2/3 of a step from the mouth, so the three do not overlap.
                for (int ddd = 0; ddd < 3; ddd++)
                for (int i = 0, cd = 0; i < FIRE_PARTICLES && cd < 1; i++) if (fireLife[i] <= 0) {
                    // Spread is plus or minus 8 degrees; with range 320, sp is 14 to 18, so at
                    // angle 0 the X speed is 1024 * 14 * 16 >> 10 = 224 sixteenths, 14 px per
                    // tick.
                    int a = fireAng + rnd(17) - 8, sp = 10 + rnd(5) + range / 70;
                    fireVx[i] = (fireRight ? cos(a) * sp * 16 >> 10 : -(cos(a) * sp * 16 >> 10));
                    fireVy[i] = -(sin(a) * sp * 16 >> 10);       /* y màn hình lật: góc dương hướng lên */
                    fireX[i] = (mx << 4) + fireVx[i] * ddd / 3; fireY[i] = (my << 4) + fireVy[i] * ddd / 3;
                    // E.g. range 320 and sp 14 give 22 plus 0 to 3 ticks; the clamp keeps it
                    // within 16 to 40.
                    int L = range / sp + rnd(4);                /* sống theo tầm bắn */
                    if (L < 16) L = 16; else if (L > 40) L = 40;
                    fireMaxLife[i] = fireLife[i] = L; fireVariant[i] = rnd(2); cd++;
                }
            }
            for (int i = 0; i < FIRE_PARTICLES; i++) if (fireLife[i] > 0) {
                fireLife[i]--; fireX[i] += fireVx[i]; fireY[i] += fireVy[i];
                // Subtracting from Y lifts the particle each tick while X speed decays by 1/32 per
                // tick.
                fireVy[i] -= 3; fireVx[i] = fireVx[i] * 31 / 32;       /* lửa bốc + chậm dần */
            }
        }
        for (int i = 0; i < FIRE_PARTICLES; i++) {
            if (fireLife[i] <= 0) continue;
            // E.g. max life 24 with 12 left gives stage 12 * 8 / 24 = 4 of the 8 columns; the row
            // is the particle's variant.
            int stage = (fireMaxLife[i] - fireLife[i]) * 8 / fireMaxLife[i];   /* khung theo tuổi hạt */
            if (stage > 7) stage = 7;
            PhongTo.drawRegion(g, fireImg, stage * FRC, fireVariant[i] * FRC, FRC, FRC, 0, fireX[i] >> 4, fireY[i] >> 4, 3);
        }
    }
    /**
     * The variant parameter is the geometry index: 0 gives life 60 and 8 frames, 1 gives life 46
     * and 6 frames. At most one puff spawns per eligible tick, every tick for 30 ticks after
     * death, then every 2nd (big) or 3rd tick.
     */
    private static void smoke3d(Graphics g, int px, int py, int frame, int variant, int face) {
        if (smokeImg == null) return;
        boolean big = variant == 0;          /* khung to */
        int life = big ? 60 : 46, S = big ? 8 : 6;
        if (frame != smFrame) {
            smFrame = frame;
            // Before deathStart is set the age counts as 0, so spawning starts at the dense rate.
            int dt = deathStart < 0 ? 0 : ela(deathStart, frame);   /* 30 tick đầu sinh mỗi tick, sau thưa dần */
            int every = dt < 30 ? 1 : (big ? 2 : 3);
            if (frame % every == 0) for (int i = 0; i < SMOKE_COUNT; i++) if (smokeLife[i] <= 0) {
                int k = rnd(SMOKE_X[variant].length);
                int dx = (SMOKE_X[variant][k] + rnd(9) - 4) * (face == 2 ? -1 : 1);
                smokeX[i] = px + dx << 4; smokeY[i] = py + SMOKE_Y[variant][k] << 4;
                smokeLife[i] = life - rnd(10); smokeVx[i] = rnd(9) - 4;
                smokeVariant[i] = rnd(2); break;
            }
            for (int i = 0; i < SMOKE_COUNT; i++) if (smokeLife[i] > 0) {
                smokeLife[i]--;
                // Each tick the puff drifts right 3 sixteenths plus its own speed and a sine sway
                // of up to 6, and rises 15 (big) or 10 sixteenths.
                smokeX[i] += smokeVx[i] + (sin(frame * 3 + i * 40) * 6 >> 10) + 3;   /* lắc ngang + trôi gió */
                smokeY[i] -= big ? 15 : 10;
            }
        }
        for (int i = 0; i < SMOKE_COUNT; i++) {
            if (smokeLife[i] <= 0) continue;
            // E.g. big life 60 with 30 left gives frame 30 * 8 / 60 = 4; puffs start with up to 9
            // ticks already used, so the clamps keep fr within 0 to S - 1.
            int fr = (life - smokeLife[i]) * S / life;
            if (fr >= S) fr = S - 1; if (fr < 0) fr = 0;
            PhongTo.drawRegion(g, smokeImg, fr * SMC, smokeVariant[i] * SMC, SMC, SMC, 0, smokeX[i] >> 4, smokeY[i] >> 4, 3);
        }
    }

    /**
     * Builds the 2D fallback from Fighter's images and arm sheet 15, doubled and tinted red; the
     * jet is doubled without a tint. The flame, dragon and glow files may be missing and are then
     * skipped when drawing. Any exception leaves ok false for good.
     */
    private static boolean init() {
        if (tried) return ok;
        if (Fighter.legImg == null || Fighter.bodyImg == null || Fighter.injImg == null || Fighter.jetImg == null
                || Fighter.armImgs == null || Fighter.armImgs.length <= 15 || Fighter.armImgs[15] == null) return false;
        tried = true;
        try {
            leg = scale2(Fighter.legImg, true); body = scale2(Fighter.bodyImg, true);
            inj = scale2(Fighter.injImg, true); arm = scale2(Fighter.armImgs[15], true);
            jet = scale2(Fighter.jetImg, false);
            flame = load("/td/flame.png"); if (flame != null) flameBig = scale2(flame, false);
            dragon = load("/td/dragon.png");
            glow = load("/td/glow.png");
            ok = true;
        } catch (Throwable e) { leg = body = inj = arm = jet = flameBig = null; ok = false; }
        return ok;
    }

    /**
     * Returns null when the resource cannot be created, so callers test for null.
     */
    static Image load(String path) { try { return Image.createImage(path); } catch (Throwable e) { return null; } }

    /**
     * Nearest-neighbour doubling: each source pixel fills a 2x2 block, e.g. pixel (3, 1) of a
     * 10-wide image writes indices 46, 47, 66 and 67 of the 20-wide result.
     */
    private static Image scale2(Image src, boolean red) {
        int width = src.getWidth(), height = src.getHeight(), base = width * height;
        int[] px = new int[base];
        src.getRGB(px, 0, width, 0, 0, width, height);
        int w2 = width * 2, h2x2base = w2 * height * 2;
        int[] big = new int[h2x2base];
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) {
            int colour = px[y * width + x]; if (red) colour = toRed(colour);
            int dst = y * 2 * w2 + x * 2;
            big[dst] = big[dst + 1] = big[dst + w2] = big[dst + w2 + 1] = colour;
        }
        return Image.createRGBImage(big, w2, height * 2, true);
    }
    /**
     * Luma uses 30/59/11 weights; reddish pixels become bright orange-red, bluish ones dark red,
     * others mid red. E.g. opaque grey 0x808080 gives luma 128 and output 200, 38, 32. Fully
     * transparent pixels become 0.
     */
    private static int toRed(int c) {   /* nhuộm đỏ, giữ độ sáng */
        int a = c >>> 24 & 255; if (a == 0) return 0;
        int R = c >> 16 & 255, G = c >> 8 & 255, B = c & 255;
        int l = (R * 30 + G * 59 + B * 11) / 100, oR, oG, oB;
        if (R > B + 40 && R >= G) { oR = 255; oG = 120 + l / 2; oB = l / 5; }
        else if (B > R + 20) { oR = l * 5 / 4 + 10; oG = l / 5 + 0; oB = l / 6 + 0; }
        else { oR = l * 5 / 4 + 40; oG = l * 3 / 10 + 0; oB = l / 4 + 0; }
        if (oR > 255) oR = 255; if (oG > 255) oG = 255; if (oB > 255) oB = 255;
        return a << 24 | oR << 16 | oG << 8 | oB;
    }

    /**
     * Draws back to front: glow, back dragons, legs or the injured image, rear arm, body, front
     * arm, jets, flames, embers, front dragons, then HP and pop 160 px above the feet. bob is
     * doubled to move the upper body.
     */
    private static void draw(Fighter f, Graphics g, int bob) {
        int x = f.x, y = f.y;
        int frame = selnoVo.Game.tick;
        int by = bob * 2;
        boolean dying = f.state == 5;
        if (!dying && glow != null) g.drawImage(glow, x, y - 52 + by, 3);   /* quầng lót sau */
        if (!dying) dragons(g, x, y, frame, false);                 /* rồng SAU thân */
        if (dying) { g.drawImage(inj, x, y, 33); }
        else {
            // A pose above 3 is written back to the fighter as 1; a negative pose is drawn as 0.
            // Each pose is an 80-px strip of the arm sheet.
            if (f.pose > 3) f.pose = 1; int p = f.pose < 0 ? 0 : f.pose;
            g.drawImage(leg, x, y, 33);
            // Anchors are MIDP constants: 33 is BOTTOM|HCENTER, 3 is VCENTER|HCENTER; the arm
            // offset is doubled because the images are doubled.
            int armLay = p == 3 ? 33 : 3, armOff = p == 2 || p == 3 ? -15 : -20;
            g.drawRegion(arm, 0, p * 80, 70, 80, 0, x + armOff * 2, y - 44 + by, armLay);
            g.drawImage(body, x - 2, y - 20 + by, 33);
            g.drawRegion(arm, 0, p * 80, 70, 80, 0, x, y - 40 + by, armLay);
            if (f.flying) {
                int jf = frame % 10 > 5 ? 1 : 0;
                g.drawRegion(jet, 0, 20 * jf, 10, 20, 0, x - 20, y, 17);
                g.drawRegion(jet, 0, 20 * jf, 10, 20, 0, x + 20, y, 17);
                g.drawRegion(jet, 0, 20 * jf, 10, 20, 0, x - 30, y, 17);
                g.drawRegion(jet, 0, 20 * jf, 10, 20, 0, x + 30, y, 17);
            }
        }
        fire(g, x, y + by, frame, dying);
        embers(g, x, y + by, frame, dying);
        if (!dying) dragons(g, x, y, frame, true);                  /* rồng TRƯỚC thân */
        track(f);
        hp(f, g, x, y - 160);
        drawPop(f, g, x, y - 160);
    }

    /* HP tụt mà không do gói MSS_HP_THAT báo → tự hiện pop sát thương. */
    static void track(Fighter f) {
        if (lastTracked != f) { lastTracked = f; lastHp = f.hp; return; }
        if (f.hp != lastHp) {
            if (f != exFighter && f.hp < lastHp) {
                int dmg = lastHp - f.hp;
                for (int z = zeros(f); z > 0; z--) dmg *= 10;
                pop(f, dmg);
            }
            lastHp = f.hp;
        }
    }

    /**
     * When CostumeFx.bigPop draws it, the pop lasts 80 ticks; otherwise the text rises one pixel
     * per tick for 28 ticks, e.g. age 10 sits at headY - 48.
     */
    static void drawPop(Fighter f, Graphics g, int headX, int headY) {
        String txt = popTxt; if (popFighter != f || txt == null) return;
        int age = selnoVo.Game.tick - popStart; if (age < 0) age += 10001;   /* đồng hồ quấn ở 10001 */
        if (CostumeFx.bigPop(g, txt, headX, headY - 22, age)) {
            if (age >= 80) popFighter = null; return;
        }
        /* pop thường: bay lên 28px rồi đứng, tắt sau 40 tick */
        if (age > 40) { popFighter = null; return; }
        FontDraw.pop.drawString(g, txt, headX, headY - 38 - (age < 28 ? age : 28), 2);
    }

    /**
     * Six frames per flame, each held 2 ticks, offset by 3 per flame; flames marked in BIG use the
     * doubled 32x48 image while alive, the rest the 16x24 one. Dying skips odd-numbered flames.
     */
    private static void fire(Graphics g, int x, int y, int frame, boolean dying) {
        if (flame == null) return;
        for (int i = 0; i < FX.length; i++) {
            if (dying && (i & 1) == 1) continue;        /* chết: tắt nửa số ngọn */
            int anim = (frame / 2 + i * 3) % 6;   /* 6 khung, lệch pha theo ngọn */
            if (BIG[i] && !dying && flameBig != null)
                g.drawRegion(flameBig, 0, anim * 48, 32, 48, 0, x + FX[i], y + FY[i] + 4, Graphics.BOTTOM | Graphics.HCENTER);
            else g.drawRegion(flame, 0, anim * 24, 16, 24, 0, x + FX[i], y + FY[i] + 2, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    /**
     * Linear congruential step with the C library constants; returns bits 16 to 30 modulo mod, so
     * the result is 0 to mod - 1 and mod must be positive.
     */
    static int rnd(int mod) { seed = seed * 1103515245 + 12345; return (seed >>> 16 & 32767) % mod; }

    /**
     * 2D counterpart of embers3d: same pool, clock and motion, but spawning at flame anchors FX,
     * FY and drawing with no PhongTo.
     */
    private static void embers(Graphics g, int x, int y, int frame, boolean dying) {
        if (frame != lastFrame) {
            lastFrame = frame; int spawn = dying ? 0 : 2;
            for (int i = 0; i < PARTICLE_COUNT; i++) {
                if (particleLife[i] > 0) {
                    particleLife[i]--; particleX[i] += particleVx[i]; particleY[i] -= 18 + (i & 7);
                } else if (spawn > 0) {
                    spawn--; int k = rnd(FX.length);
                    particleX[i] = x + FX[k] + rnd(13) - 6 << 4; particleY[i] = y + FY[k] - 8 << 4;
                    particleVx[i] = rnd(17) - 8; particleLife[i] = 16 + rnd(22);
                }
            }
        }
        for (int i = 0; i < PARTICLE_COUNT; i++) {
            if (particleLife[i] <= 0) continue;
            int l = particleLife[i];
            g.setColor(l > 24 ? 0xfff0a0 : (l > 12 ? 0xffa030 : 0xc83010));
            int pz = l > 18 ? 2 : 1;
            g.fillRect(particleX[i] >> 4, particleY[i] >> 4, pz, pz);
        }
    }

    /* sin theo độ, nhân 1024 */
    static int sin(int deg) {
        int a = deg % 360; if (a < 0) a += 360;
        if (a < 90) return SIN[a];
        if (a < 180) return SIN[180 - a];
        if (a < 270) return -SIN[a - 180];
        return -SIN[360 - a];
    }

    /**
     * E.g. cos(0) is sin(90), the table's last entry, 1024.
     */
    static int cos(int deg) { return sin(deg + 90); }

    /**
     * Same orbit as dragons3d with radius 125 + 10i; the sheet has four 48x40 frames stacked
     * vertically, held 2 ticks each.
     */
    private static void dragons(Graphics g, int x, int y, int frame, boolean front) {
        if (dragon == null) return;
        for (int i = 0; i < 3; i++) {
            int a = (frame * 2 + i * 120) % 360, sz = sin(a);
            if ((sz > 0) != front) continue;
            int r = 125 + i * 10, amp = 34 + i * 6;
            int ox = x + (cos(a) * r >> 10);
            int oy = y - 58 - i * 12 + (sz * amp >> 10) + (sin(frame * 6 + i * 50) * 4 >> 10);
            g.drawRegion(dragon, 0, ((frame >> 1) + i & 3) * 40, 48, 40, sz > 0 ? 2 : 0, ox, oy, 3);
        }
    }

    /**
     * Draws a 64-px bar scaled from hpBar 0 to 25 (12 gives 30 px) and an HP label 16 px above it,
     * using the snapshot numbers for exFighter and the fighter's own numbers with the name's extra
     * zeros otherwise.
     */
    static void hp(Fighter f, Graphics g, int x, int y) {
        if (f.state == 5 || f.hp <= 0) return;
        int w = 64;
        // Kept on the screen (the label is up to 90 px wide), below the battle's top line.
        int sx = x + g.getTranslateX(), sy = y + g.getTranslateY();
        // E.g. with a 240-px screen and sx = 10 the bar moves 35 px right to sx = 45; a boss more
        // than 45 px off screen is not moved.
        if (sx > -45 && sx < selnoVo.Game.width + 45) // the boss on the screen or at its edge
            x += Math.max(45, Math.min(selnoVo.Game.width - 45, sx)) - sx;
        y += Math.max(GameScreen.TOP + 16, sy) - sy;
        int bar = f.hpBar; if (bar > 25) bar = 25; if (bar < 0) bar = 0;
        g.setColor(0x401010); g.fillRect(x - w / 2, y, w, 6);
        g.setColor(bar > 16 ? 0x30e030 : (bar > 8 ? 0xff9030 : 0xff2020)); g.fillRect(x - w / 2, y, bar * w / 25, 6);
        g.setColor(0xffe080); g.fillRect(x - w / 2, y, bar * w / 25, 1);
        g.setColor(0x000000); g.drawRect(x - w / 2 - 1, y - 1, w + 1, 7);
        StringBuffer hpBuf = new StringBuffer(); hpBuf.append("HP: ");
        if (f == exFighter && exMaxHp > 0) {
            num(hpBuf, exHp, 0); hpBuf.append('/'); num(hpBuf, exMaxHp, 0);
        } else {
            int z = zeros(f);
            num(hpBuf, f.hp, z); hpBuf.append('/'); num(hpBuf, f.maxHp, z);
        }
        FontDraw.smallFont.drawString(g, hpBuf.toString(), x, y - 16, 2);
    }

    /* Số 0 thêm vào HP: tên "...#1000" → 3 (nhớ theo tham chiếu tên). */
    private static int zeros(Fighter f) {
        String name = f.name;
        if (divName != name) {
            int z = 0;
            int hash = name == null ? -1 : name.indexOf('#');
            if (hash > 0) {
                try {
                    int div = Integer.parseInt(name.substring(hash + 1));
                    while (div >= 10) { div /= 10; z++; }
                } catch (Throwable e) { z = 0; }
            }
            divZeros = z; divName = name;
        }
        return divZeros;
    }

    /* Ghi số kèm số 0 thêm, ngăn cách hàng nghìn bằng dấu chấm. */
    private static void num(StringBuffer out, int value, int zeros) {
        StringBuffer digits = new StringBuffer();
        digits.append(value);
        if (value != 0) for (int i = 0; i < zeros; i++) digits.append('0');
        for (int i = digits.length() - 3; i > 0; i -= 3) digits.insert(i, '.');
        out.append(digits.toString());
    }

    /**
     * Ambient scenery drawn per map: two map types hand off to their own modules; the two T-Rex
     * maps and HacLong maps get clouds; Cao Thủ adds snow and stops, while the others add birds,
     * and HacLong maps also call HacLongFx.ambient. PhongTo.tick runs on every call.
     */
    public static void ambient(Graphics graphics) {
        PhongTo.tick(900);
        try {
            Level level = GameScreen.level;
            if (level == null || Level.mapFiles == null) return;
            int mapIndex = level.mapIndex;
            if (mapIndex < 0 || mapIndex >= Level.mapFiles.length) return;
            String mapFile = Level.mapFiles[mapIndex];
            if (CamKhuFx.isMap(mapFile)) { CamKhuFx.back(graphics); return; }
            if (DaoBayFx.isMap(mapFile)) { DaoBayFx.back(graphics); return; }
            boolean hacLong = HacLongFx.isMap(mapFile);
            boolean caoThu = "53_CaoThu.map".equals(mapFile);
            if (!hacLong && !caoThu && !"51_ThachDau.map".equals(mapFile)) return;
            int frame = selnoVo.Game.tick;
            // A map width of zero or less falls back to 1500 for the cloud and bird wrap.
            int mapW = Level.width > 0 ? Level.width : 1500;
            clouds(graphics, frame, mapW);
            if (caoThu) {
                /* tuyết vẽ theo toạ độ màn hình: bỏ translate rồi trả lại */
                int preX = graphics.getTranslateX(), preY = graphics.getTranslateY();
                graphics.translate(-preX, -preY);
                snow(graphics, frame, selnoVo.Game.width, selnoVo.Game.height, 40);
                // translate is relative, so moving by the saved offset minus the current one
                // restores the world translation.
                graphics.translate(preX - graphics.getTranslateX(), preY - graphics.getTranslateY());
                return;
            }
            if (bird == null) bird = load("/td/bird.png");
            birds(graphics, frame, mapW);
            if (hacLong) HacLongFx.ambient(graphics, frame, mapW, HacLongFx.isIceMap(mapFile));
        } catch (Throwable e) {}
    }
    /**
     * Six clouds: the 3rd and 6th use Fonts.cloudImg, the rest cloudImgs[i % 3] when present.
     * Speed is (1 + i % 3) / 6 px per tick, wrapping over mapW + 320 from -160; e.g. cloud 4 sits
     * at y 30 + 228 % 210 = 48.
     */
    private static void clouds(Graphics g, int frame, int mapW) {
        for (int i = 0; i < 6; i++) {
            Image m = (i == 2 || i == 5) ? Fonts.cloudImg
                : (Fonts.cloudImgs != null && Fonts.cloudImgs.length > i % 3 ? Fonts.cloudImgs[i % 3] : null);
            if (m == null) continue;
            int cx = (frame * (1 + i % 3) / 6 + i * 431) % (mapW + 320) - 160, cy = 30 + i * 57 % 210;
            g.drawImage(m, cx, cy, 0);
        }
    }
    /* Tuyết 3 lớp, vị trí tính từ frame; lớp xa trôi chậm theo độ lệch màn hình. */
    static void snow(Graphics g, int frame, int cam, int rezW, int view) {
        int w = cam + 24, h = rezW + 24;
        for (int i = 0; i < view; i++) {
            int layer = i % 3, step = 4 + layer * 3 + (i & 3);
            int y = (i * 613 + 57 + frame * step / 8 - (Screen.shiftY >> 2 - layer / 2)) % h;
            if (y < 0) y += h;
            int x = (i * 977 + 131 + (sin(frame * (2 + layer) + i * 37) * (3 + layer * 2) >> 10) - (Screen.shiftX >> 2 - layer / 2)) % w;
            if (x < 0) x += w;
            // The field starts 12 px off each edge so flakes wrap in from outside the screen.
            x -= 12; y -= 12;
            if (layer == 2) { g.setColor(0xffffff); g.fillRect(x, y, 2, 2); g.setColor(0xcff0ff); g.fillRect(x - 1, y, 1, 1); }
            else if (layer == 1) { g.setColor(0xe8f8ff); g.fillRect(x, y, 2, 1); }
            else { g.setColor(0x9fc8e8); g.fillRect(x, y, 1, 1); }
        }
    }
    /* 3 đàn chim, mỗi đàn 5 con, bay ngang lệch tốc độ. */
    private static void birds(Graphics graphics, int frame, int mapW) {
        if (bird == null) return;
        for (int k = 0; k < 3; k++) {
            int dir = k == 1 ? -1 : 1;   /* đàn giữa bay ngược chiều */
            int x = (frame * (2 + k) / 2 + k * 577) % (mapW + 400);
            if (dir > 0) x -= 200; else x = mapW + 200 - x;
            int y = 60 + k * 55 + (sin(frame * 3 + k * 90) * 10 >> 10);
            for (int f = 0; f < 5; f++)
                graphics.drawRegion(bird, 0, ((frame >> 2) + f & 1) * 6, 9, 6, dir > 0 ? 0 : 2, x + BOX[f] * dir, y + BOY[f], 3);
        }
    }
}
