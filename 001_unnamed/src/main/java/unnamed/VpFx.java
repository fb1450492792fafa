/*
 * Keeps a per-id table of extra shop items with ids 36 to 127, fed by server messages, and draws
 * battle effects for fighters. msgItem and msgSo fill the per-id arrays, and apDung copies them
 * into the TileInfo entries of ShopScreen2.items, adding entries so that list positions match ids.
 * msgFx ops set per-slot counters, badges and duel state, and datLaiTran clears all of these
 * between battles. Each frame, shot, bullet, impact, back and overlay read that shared state to
 * draw trails, glows, badges, rings and a banner, while cam applies the camera with shake.
 * Particles live in a fixed pool of 220 slots, with positions stored in sixteenths of a pixel.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import selnoVo.Game;

public final class VpFx {

    /**
     * ID_DT is the lowest id handled here and MAX_ID sizes every per-id array, so valid ids run
     * from 36 to 127.
     */
    static final int ID_DT = 36, ID_CN = 37, MAX_ID = 128;
    /**
     * Becomes true only in msgItem and is cleared by datLai; la reports nothing until a message
     * has arrived.
     */
    static boolean active;
    /**
     * flags[id] is true when the latest msgItem listed id; each message replaces the whole array.
     */
    static final boolean[] flags = new boolean[MAX_ID];
    static final String[] names = new String[MAX_ID];
    static final String[] moTa = new String[MAX_ID];
    static final int[] values = new int[MAX_ID];
    /**
     * A value of -1 means no bound. Both arrays start at -1 for every id, so an() treats
     * never-received ids as having no range.
     */
    static final int[] minRank = new int[MAX_ID];
    static final int[] maxRank = new int[MAX_ID];
    static boolean addingItems;

    /**
     * Number of fighter slots tracked; slot numbers from messages at or above MAXP are ignored.
     */
    final static int MAXP = 40;
    /**
     * cnCon[slot] is the count shown on a badge while positive. cnNo[slot] holds the tick of the
     * last op 1 trigger, and -10000 keeps frame - cnNo far outside the 30-tick window.
     */
    static final int[] cnCon = new int[MAXP];
    static final int[] cnNo = new int[MAXP];
    /**
     * Item id whose icon is drawn above the fighter in this slot; -1 draws none.
     */
    static final int[] badgeId = new int[MAXP];
    /**
     * Written by msgFx op 5 and cleared per slot by datLaiTran.
     */
    static final int[] frameW = new int[MAXP];
    static final int[] frameH = new int[MAXP];
    /**
     * comboIdx is the slot whose next shot gets theme 2, with -1 meaning none. comboMult is
     * printed as "X" plus its value on that shot's impact.
     */
    static int comboIdx = -1, comboMult = 10;
    /**
     * duelWaiting is true from op 0 until the listed player fires or the wait expires.
     */
    static boolean duelWaiting;
    static int duelPlayer = -1;
    static int[] duelList = new int[0];
    /**
     * -10000 marks no duel; overlay tests duelStart > -10000 before drawing rings and the banner.
     */
    static int duelStart = -10000, duelLast = -10000;
    /**
     * 0 means no themed shot, 1 the duel player's shot, 2 the combo slot's shot. shot sets it,
     * bullet and impact read it, and overlay clears it.
     */
    static int theme;
    static int themeStart;
    static boolean hasFrames;
    static boolean autoSmooth;
    static Projectile lastBullet;
    /**
     * bulletFrame is the tick that bulletCount counts for; canShowBulletFx resets the count when
     * the tick changes.
     */
    static int bulletFrame = -1, bulletCount;
    static Image borderTop, borderBottom, borderLeft, borderRight;
    static Image darkImage;
    /**
     * shakeAmp is the peak offset in pixels and shakeLeft the ticks remaining. shakeX and shakeY
     * are the offset chosen for tick shakeFrame.
     */
    static int shakeAmp, shakeLeft, shakeFrame = -1, shakeX, shakeY;

    // ===== Hieu ung hat =====
    static final int P_LUA = 1, P_KHOI = 2, P_TIA = 3, P_MANH = 4, P_VONG = 5;
    static final int P_CHOP = 6, P_CHU = 7;
    /**
     * Size of the particle pool; a slot is free while its life is 0 or less.
     */
    static final int NP = 220;
    /**
     * Fixed point with 4 fraction bits: spawnParticle stores x << 4 and drawing reads >> 4, so a
     * velocity of 16 moves one pixel per tick.
     */
    static final int[] particleX = new int[NP], particleY = new int[NP];
    static final int[] velX = new int[NP], velY = new int[NP];
    static final int[] life = new int[NP], maxLife = new int[NP];
    static final int[] kind = new int[NP], style = new int[NP];
    static final String[] texts = new String[NP];
    static int lastFrame = -1;

    /**
     * Row indices into glowColors and glowImages; glowSizes gives the pixel diameter for sizes 0
     * to 4.
     */
    static final int G_LUA = 0, G_DO = 1, G_TRANG = 2;
    static final int[] glowSizes = {6, 10, 16, 24, 34};
    /**
     * Per type, makeGlow uses the first colour for the outer pixels and the second for the pixels
     * near the centre.
     */
    static final int[][] glowColors = {
        {0xff8a20, 0xfff4b0}, {0xff4a14, 0xffd27a}, {0xffe9a0, 0xffffff}
    };
    /**
     * Cache filled lazily by drawGlow, so each type and size combination is built at most once.
     */
    static final Image[][] glowImages = new Image[3][5];

    /**
     * COS and SIN give 16 directions in 22.5-degree steps, scaled by 64; drawRing multiplies by a
     * length and divides by 64. For example, index 2 gives 45/64, about 0.70.
     */
    static final int[] COS = {
        64, 59, 45, 24, 0, -24, -45, -59, -64, -59, -45, -24, 0, 24, 45, 59
    };
    static final int[] SIN = {
        0, 24, 45, 59, 64, 59, 45, 24, 0, -24, -45, -59, -64, -59, -45, -24
    };
    /**
     * Seed for rnd's linear congruential generator; the fixed start value makes the sequence
     * repeat from launch.
     */
    static int seed = 4242;

    static {
        names[ID_DT] = "Tên Lửa Diệt Thế";
        names[ID_CN] = "Bùa Cuồng Nộ";
        for (int i = 0; i < MAX_ID; i++) { minRank[i] = -1; maxRank[i] = -1; }
    }

    private VpFx() {}

    /**
     * Clears every listing so that la is false for all ids, then resets battle state.
     */
    public static void datLai() {
        active = false;
        for (int i = 0; i < MAX_ID; i++) flags[i] = false;
        datLaiTran();
    }

    /**
     * True only after msgItem has run and listed id. Example: la(37) is false before any message,
     * and also false after a message that omitted 37.
     */
    public static boolean la(int id) {
        return active && id >= ID_DT && id < MAX_ID && flags[id];
    }

    /**
     * Out-of-range ids give false. Otherwise this is true unless the item is active, listed, and
     * has at least one rank bound of 0 or more; for example, min -1 and max 5 give false.
     */
    public static boolean an(int id) {
        if (id < ID_DT || id >= MAX_ID) return false;
        return !active || !flags[id] || (minRank[id] < 0 && maxRank[id] < 0);
    }

    /**
     * True for ids 36 to 127 that la does not report.
     */
    public static boolean anChon(int id) {
        return id >= ID_DT && id < MAX_ID && !la(id);
    }

    /**
     * Returns text only for listed items with a non-empty description, and null otherwise.
     */
    public static String moTa(int id) {
        if (!la(id)) return null;
        return moTa[id] == null || moTa[id].length() <= 0 ? null : moTa[id];
    }

    /**
     * The payload is a count byte, then records of id byte, name, description and three ints. Each
     * record is read in full before the id check, so skipped records leave the stream aligned.
     * readByte is signed, so id bytes above 127 arrive negative and fail the id < ID_DT test.
     */
    static void msgItem(DataInputStream ds) throws IOException {
        int n = ds.readUnsignedByte();
        boolean[] seen = new boolean[MAX_ID];
        for (int i = 0; i < n; i++) {
            int id = ds.readByte();
            String ten = ds.readUTF(), mota = ds.readUTF();
            int so = ds.readInt(), min = ds.readInt(), max = ds.readInt();
            // Besides out-of-range ids, 38 (ID_DT + 2) and 100 (ID_DT + 64) are always skipped.
            if (id < ID_DT || id >= MAX_ID || id == ID_DT + 2 || id == ID_DT + 64) continue;
            seen[id] = true;
            // An empty name keeps the name from the static block or from an earlier message.
            if (ten != null && ten.length() > 0) names[id] = ten;
            moTa[id] = mota;
            values[id] = so;
            minRank[id] = min;
            maxRank[id] = max;
        }
        // An id missing from this message is switched off even if listed before. Its old values
        // stay stored, but apDung masks them with the flag.
        for (int i = 0; i < MAX_ID; i++) flags[i] = seen[i];
        active = true;
        apDung();
    }

    /**
     * The payload is a count byte, then pairs of id byte and int. Each pair updates values and the
     * matching shop entry, which gets 0 when the id is not listed. A failure on one entry is
     * swallowed and the loop goes on.
     */
    static void msgSo(DataInputStream ds) throws IOException {
        int n = ds.readUnsignedByte();
        for (int i = 0; i < n; i++) {
            int id = ds.readByte(), so = ds.readInt();
            if (id < ID_DT || id >= MAX_ID) continue;
            values[id] = so;
            try {
                // The index check keeps elementAt within the list; entries exist only after apDung
                // has extended it.
                if (ShopScreen2.items != null && ShopScreen2.items.size() > id)
                    ((TileInfo) ShopScreen2.items.elementAt(id)).count = flags[id] ? so : 0;
            } catch (Throwable dummy) {}
        }
    }

    /**
     * Re-applies only when the shop list has exactly ID_DT entries, that is, none of the extra
     * entries yet. addingItems stops this from re-entering apDung during its own setItems call.
     */
    public static void moFr() {
        try {
            if (active && ShopScreen2.items != null && ShopScreen2.items.size() == ID_DT && !addingItems) apDung();
        } catch (Throwable dummy) {}
    }

    /**
     * Finds the highest listed id, then walks ids from 36 up to the larger of top + 1 and the list
     * size, capped at 128. Missing positions get new entries so that position equals id. Example:
     * size 36 with ids 37 and 40 listed gives top = 40, end = 41, and five entries appended for 36
     * to 40; ids 36, 38 and 39 get count 0 and ranks -1.
     */
    static void apDung() {
        try {
            Vector v = ShopScreen2.items;
            if (v == null || v.size() < ID_DT) return;
            int top = -1;
            for (int i = MAX_ID - 1; i >= ID_DT; i--) {
                if (flags[i]) { top = i; break; }
            }
            // Nothing listed and no extra entries yet, so the list is left untouched.
            if (v.size() == ID_DT && top < 0) return;
            boolean changed = false;
            int end = top + 1;
            // The list never shrinks: entries above top are still walked so that unlisted ones are
            // zeroed.
            if (end < v.size()) end = v.size();
            if (end > MAX_ID) end = MAX_ID;
            for (int id = ID_DT; id < end; id++) {
                TileInfo g;
                if (v.size() > id) {
                    g = (TileInfo) v.elementAt(id);
                } else {
                    // Fills the shared name slot before the entry is built, using an empty string
                    // when no name is known.
                    if (TileInfo.names[id] == null) TileInfo.names[id] = names[id] != null ? names[id] : "";
                    g = new TileInfo((byte) id, (byte) 0, -1, -1);
                    v.addElement(g);
                    changed = true;
                }
                if (names[id] != null) {
                    g.name = names[id];
                    TileInfo.names[id] = names[id];
                }
                // The count and rank range come from the message only while listed; otherwise they
                // are 0, -1 and -1.
                g.count = flags[id] ? values[id] : 0;
                g.minRank = flags[id] ? minRank[id] : -1;
                g.maxRank = flags[id] ? maxRank[id] : -1;
            }
            // setItems runs only when entries were appended. The finally clears addingItems even
            // if setItems throws; without new entries, ShopFx.moFr runs instead.
            if (changed) {
                addingItems = true;
                try { ShopScreen2.setItems(v); }
                finally { addingItems = false; }
            } else {
                ShopFx.moFr();
            }
        } catch (Throwable dummy) {}
    }

    /**
     * Pads a shorter array to MAX_ID entries with empty strings after the original ones. Example:
     * length 36 becomes 128 with 92 empty strings. Null, or a length of 128 or more, is returned
     * unchanged.
     */
    public static String[] daiS(String[] nguon) {
        if (nguon == null || nguon.length >= MAX_ID) return nguon;
        String[] r = new String[MAX_ID];
        System.arraycopy(nguon, 0, r, 0, nguon.length);
        for (int i = nguon.length; i < MAX_ID; i++) r[i] = "";
        return r;
    }

    /**
     * Same padding as daiS, with 1 as the fill byte.
     */
    public static byte[] daiB(byte[] nguon) {
        if (nguon == null || nguon.length >= MAX_ID) return nguon;
        byte[] r = new byte[MAX_ID];
        System.arraycopy(nguon, 0, r, 0, nguon.length);
        for (int i = nguon.length; i < MAX_ID; i++) r[i] = 1;
        return r;
    }

    /**
     * Resets battle-scoped state here and in the other effect classes; called by datLai and by
     * msgFx op 3.
     */
    static void datLaiTran() {
        hasFrames = false;
        DatFx.datLai();
        ThienThanFx.datLaiTran();
        ThoNgocFx.resetFx();
        NoiTaiFx.datLaiTran();
        for (int i = 0; i < MAXP; i++) {
            cnCon[i] = 0;
            cnNo[i] = -10000;
            badgeId[i] = -1;
            frameW[i] = 0;
            frameH[i] = 0;
        }
        comboIdx = -1;
        duelWaiting = false;
        duelFired = false;
        duelPlayer = -1;
        duelList = new int[0];
        duelStart = -10000;
        duelLast = -10000;
        theme = 0;
        shakeLeft = 0;
        autoSmooth = false;
        // Setting life to 0 frees every particle slot at once.
        for (int i = 0; i < NP; i++) life[i] = 0;
    }

    /**
     * Reads an op byte and then that op's payload. Any recorded frame is the current Game.tick. An
     * unknown op reads nothing more.
     */
    static void msgFx(DataInputStream ds) throws IOException {
        int op = ds.readUnsignedByte();
        int frame = Game.tick;
        if (op == 0) {
            // Op 0 starts a duel: player slot p and n listed slots that get rings.
            int p = ds.readUnsignedByte(), n = ds.readUnsignedByte();
            int[] list = new int[n];
            for (int i = 0; i < n; i++) list[i] = ds.readUnsignedByte();
            duelPlayer = p;
            duelList = list;
            duelWaiting = true;
            duelFired = false;
            duelStart = frame;
        } else if (op == 1) {
            // Op 1: the counter is a signed short. A trigger byte of 1 stamps the tick and spawns
            // the burst.
            int slot = ds.readUnsignedByte(), con = ds.readShort(), no = ds.readByte();
            if (slot < MAXP) {
                cnCon[slot] = con;
                if (no == 1) { cnNo[slot] = frame; noCuongNo(slot); }
            }
        } else if (op == 2) {
            // Op 2: comboMult is read before the slot check so the stream stays aligned even for
            // an out-of-range slot.
            int p = ds.readUnsignedByte(), burst = ds.readShort();
            comboMult = ds.readByte();
            if (p < MAXP) { cnCon[p] = burst; comboIdx = p; }
        } else if (op == 3) {
            datLaiTran();
        } else if (op == 4) {
            // Op 4: the id is a signed byte, and overlay draws only ids from 36 to 127.
            int slot = ds.readUnsignedByte(), id = ds.readByte();
            if (slot < MAXP) badgeId[slot] = id;
        } else if (op == 5) {
            int count = ds.readUnsignedByte();
            for (int i = 0; i < count; i++) {
                int slot = ds.readUnsignedByte();
                int w = ds.readShort(), h = ds.readShort();
                if (slot < MAXP) { frameW[slot] = w; frameH[slot] = h; }
            }
            // Set even when every slot in the payload was out of range.
            hasFrames = true;
            DatFx.session++;
        } else if (op == 6) {
            // Ops 6 and 7 leave the rest of the payload to DatFx.
            DatFx.msgLoc(ds);
        } else if (op == 7) {
            DatFx.msgVoHinh(ds);
        }
    }

    static boolean inBattle() {
        // All battle drawing and camera or turn handling depends on this: the battle screen is
        // shown and the fighter array exists.
        return Game.currentScreen == GameScreen.instance && GameScreen.instance != null
                && Battlefield.fighters != null;
    }

    static Fighter findFighter(int idx) {
        try { return ThachDauFx.find(idx); }
        catch (Throwable dummy) { return null; }
    }

    /**
     * Null, dead, state 5 or hp at or below 0 is not visible. A hidden fighter is visible only to
     * itself or to the own fighter's team, and any exception counts as visible.
     */
    static boolean isVisibleFighter(Fighter a) {
        if (a == null || a.dead || a.state == 5 || a.hp <= 0) return false;
        try {
            if (!a.hidden || a == findSelf()) return true;
            Fighter self = findSelf();
            return self != null && self.team == a.team;
        } catch (Throwable dummy) {
            return true;
        }
    }

    static Fighter findSelf() {
        // An out-of-range myIndex or a null array gives null through the catch.
        try { return Battlefield.fighters[GameScreen.myIndex]; }
        catch (Throwable dummy) { return null; }
    }

    /**
     * Linear search over all MAXP slots via findFighter; -1 when not found.
     */
    static int indexOf(Fighter a) {
        if (a == null) return -1;
        for (int i = 0; i < MAXP; i++)
            if (findFighter(i) == a) return i;
        return -1;
    }

    static void msgAuto(DataInputStream ds) throws IOException {
        autoSmooth = ds.readByte() != 0;
    }

    /**
     * Called with the index of the fighter whose turn it is. The own index clears turnPending;
     * when autoSmooth is on and a battle is shown, it also sends message 113 carrying byte 52.
     * Failures are swallowed.
     */
    public static void luot(byte idx) {
        try {
            if (idx == GameScreen.myIndex) Fighter.turnPending = false;
            if (!autoSmooth || idx != GameScreen.myIndex || !inBattle()) return;
            Message out = new Message((byte) 113);
            out.stream().writeByte(52);
            GameConnection.getInstance().send(out);
            out.close();
        } catch (Throwable dummy) {}
    }

    /**
     * Works in two independent steps. Before confirmation, the own unstunned fighter stores a
     * ranged choice as its skill, except for six choices when Fonts.mode is 5. After confirmation,
     * an item id from 36 to 127, other than 38 and 100, marks the owner as casting and creates a
     * SkillEffect 12 px above it.
     */
    public static void dung(Fighter owner, int choice, boolean confirmed) {
        try {
            if (!confirmed && owner != null && !owner.stunned
                    && owner == findSelf() && isRangedSkill(choice)
                    && !(Fonts.mode == 5 && (choice == 9 || choice == 23 || choice == 26 || choice == 28 || choice == 30 || choice == 31)))
                owner.skill = choice;
            if (!confirmed || owner == null || choice < ID_DT || choice >= MAX_ID
                    || choice == ID_DT + 2 || choice == ID_DT + 64) return;
            owner.casting = true;
            new SkillEffect(owner.x, owner.y - 12, (byte) 5, owner.mode, (byte) choice);
        } catch (Throwable dummy) {}
    }

    /**
     * True for 1, 6 to 9, 11 and 16 to 31.
     */
    static boolean isRangedSkill(int n) {
        return n == 1 || (n >= 6 && n <= 9) || n == 11 || (n >= 16 && n <= 31);
    }

    /**
     * With autoSmooth on during battle, camera moves requested here are dropped.
     */
    public static void camXp(Screen c, int x, int y) {
        if (!autoSmooth || !inBattle()) c.setCamera(x, y);
    }

    /**
     * With autoSmooth on during battle, the next round is not started from here.
     */
    public static void choXp() {
        if (!autoSmooth || !inBattle()) GameScreen.nextRound();
    }

    /**
     * With autoSmooth on the battle screen, each call adds 3 more to animStep, capped at 19.
     * Example: 17 becomes 20, then is clamped to 19.
     */
    public static void tick() {
        try {
            if (!autoSmooth || Game.currentScreen != GameScreen.instance
                    || !Game.animating || Game.animStep >= 19) return;
            int v = Game.animStep + 3;
            Game.animStep = v > 19 ? 19 : v;
        } catch (Throwable dummy) {}
    }

    /**
     * Set when the duel player's shot starts theme 1; overlay keeps the duel visuals while it
     * holds and messages are shown.
     */
    static boolean duelFired;

    /**
     * Every shot first resets theme. The duel wait ends after 600 ticks, or when the difference
     * turns negative.
     */
    public static void shot(Fighter a) {
        theme = 0;
        try {
            int frame = Game.tick;
            // A negative difference covers a tick counter that went back or wrapped.
            if (duelWaiting && (frame - duelStart > 600 || frame - duelStart < 0))
                duelWaiting = false;
            // Returns early when neither a duel nor a combo is pending, skipping the indexOf
            // search.
            if (!duelWaiting && comboIdx < 0) return;
            int idx = indexOf(a);
            if (idx < 0) return;
            // The duel is checked first, so a slot that is both duel player and combo slot gets
            // theme 1 and keeps comboIdx.
            if (duelWaiting && idx == duelPlayer) {
                theme = 1;
                duelWaiting = false;
                duelFired = true;
                duelLast = frame;
                themeStart = frame;
            } else if (comboIdx == idx) { theme = 2; comboIdx = -1; themeStart = frame; }
        } catch (Throwable chuaHop) { theme = 0; }
    }

    /**
     * Draws over a themed projectile each frame. The step is clamped to the last path point; a
     * negative step draws nothing.
     */
    public static void bullet(Projectile b, Graphics g) {
        if (theme == 0) return;
        try {
            short[] xs = b.pathX, ys = b.pathY;
            if (xs == null || ys == null || xs.length == 0) return;
            int i = b.step;
            if (i >= xs.length) i = xs.length - 1;
            if (i < 0) return;
            int fr = Game.tick, tx = xs[i], ty = ys[i];
            // Theme 1 draws 24 px above the path: five glows behind the head, shrinking for the
            // older points, a 5-segment trail, and a head glow whose size alternates with tick
            // parity.
            if (theme == 1) {
                for (int o = 5; o >= 1; o--) {
                    int k = i - o;
                    if (k >= 0)
                        drawGlow(g, G_LUA, o >= 4 ? 2 : 3, xs[k], ys[k] - 24);
                }
                drawTrail(g, xs, ys, i, 5, -24, true);
                drawGlow(g, G_LUA, (fr & 1) == 0 ? 4 : 3, tx, ty - 24);
                drawGlow(g, G_TRANG, (fr & 1) == 0 ? 1 : 0, tx, ty - 22);
                // Particles are spawned only within the per-tick budget, so many projectiles
                // cannot flood the pool.
                if (canShowBulletFx(b)) {
                    spawnParticle(P_KHOI, tx + rnd(9) - 4, ty - 34, rnd(9) - 4, -rnd(6), 20 + rnd(12), 0);
                    spawnParticle(P_KHOI, tx + rnd(9) - 4, ty - 44, rnd(9) - 4, -rnd(6), 16 + rnd(10), 0);
                    spawnParticle(P_LUA, tx + rnd(5) - 2, ty - 26, rnd(13) - 6, -4 - rnd(10), 8 + rnd(6), 0);
                    spawnParticle(P_TIA, tx + rnd(5) - 2, ty - 24, rnd(41) - 20, -rnd(24), 6 + rnd(6), 1);
                }
            } else {
                // Theme 2 draws at path height with a 9-segment trail. Particles get the last step
                // subtracted, scaled, so they fly back against the motion.
                drawTrail(g, xs, ys, i, 9, 0, false);
                drawGlow(g, G_DO, (fr & 1) == 0 ? 4 : 3, tx, ty);
                drawGlow(g, G_LUA, 1, tx, ty);
                if (canShowBulletFx(b)) {
                    int dx = 0, dy = 0;
                    if (i > 0) { dx = xs[i] - xs[i - 1]; dy = ys[i] - ys[i - 1]; }
                    spawnParticle(P_LUA, tx + rnd(5) - 2, ty + rnd(5) - 2, rnd(13) - 6 - dx * 2, rnd(13) - 10 - dy * 2, 7 + rnd(6), 1);
                    spawnParticle(P_TIA, tx, ty, rnd(33) - 16 - dx * 3, rnd(33) - 20 - dy * 3, 5 + rnd(6), 1);
                }
            }
        } catch (Throwable chuaFx) {}
    }

    /**
     * Draws n segments ending at point i, oldest first. Each is a band of parallel lines, offset
     * sideways for mostly vertical segments and vertically otherwise. Half-width is 3 for the
     * newest third, 2 for the middle and 1 for the oldest; with n = 9, o 1 to 3 get 3, 4 to 6 get
     * 2 and 7 to 9 get 1. Callers clamp i below the path length, so k + 1 is in range.
     */
    static void drawTrail(Graphics g, short[] xs, short[] ys, int i, int n, int yOff, boolean blade) {
        for (int o = n; o >= 1; o--) {
            int k = i - o;
            if (k < 0) continue;
            int x1 = xs[k], y1 = ys[k] + yOff, x2 = xs[k + 1], y2 = ys[k + 1] + yOff;
            int vert = Math.abs(y2 - y1) > Math.abs(x2 - x1) ? 1 : 0, horiz = 1 - vert;
            int half = o <= n / 3 ? 3 : o <= n * 2 / 3 ? 2 : 1;
            g.setColor(o <= 2 ? 0xff5a14 : o <= n / 2 ? 0xd8260e : 0x8c1008);
            for (int w = -half; w <= half; w++)
                g.drawLine(x1 + vert * w, y1 + horiz * w, x2 + vert * w, y2 + horiz * w);
            if (half >= 2) {
                g.setColor(o <= 2 ? 0xffb43a : 0xff7a1a);
                for (int w = -(half - 1); w <= half - 1; w++)
                    g.drawLine(x1 + vert * w, y1 + horiz * w, x2 + vert * w, y2 + horiz * w);
            }
            if (half >= 3) {
                g.setColor(0xfff08a);
                g.drawLine(x1, y1, x2, y2);
            }
        }
    }

    /**
     * Allows 25 calls per tick (counts 0 to 24) and refuses the rest until the tick changes.
     */
    static boolean canShowBulletFx(Projectile b) {
        int frame = Game.tick;
        if (frame != bulletFrame) {
            bulletFrame = frame;
            bulletCount = 0;
        }
        if (bulletCount > 24) return false;
        bulletCount++;
        return true;
    }

    /**
     * Runs when a themed projectile hits. Theme 1 shakes 7 px for 16 ticks and throws more
     * particles; theme 2 shakes 3 px for 7 ticks and floats the multiplier text. A negative step
     * is clamped to 0 here rather than skipped.
     */
    public static void impact(Projectile b) {
        if (theme == 0) return;
        try {
            short[] xs = b.pathX, ys = b.pathY;
            if (xs == null || ys == null || xs.length == 0) return;
            int i = b.step;
            if (i >= xs.length) i = xs.length - 1;
            if (i < 0) i = 0;
            int tx = xs[i], ty = ys[i];
            if (theme == 1) {
                shake(7, 16);
                spawnParticle(P_CHOP, tx, ty - 10, 0, 0, 6, 2);
                spawnParticle(P_VONG, tx, ty, 0, 0, 14, 0);
                spawnParticle(P_VONG, tx, ty - 4, 0, 0, 10, 1);
                for (int k = 0; k < 14; k++)
                    spawnParticle(P_LUA, tx + rnd(17) - 8, ty - rnd(10), rnd(49) - 24, -16 - rnd(40), 10 + rnd(10), 1);
                for (int k = 0; k < 10; k++)
                    spawnParticle(P_MANH, tx + rnd(9) - 4, ty - 4, rnd(65) - 32, -24 - rnd(48), 14 + rnd(12), 1);
                for (int k = 0; k < 4; k++)
                    spawnParticle(P_KHOI, tx + rnd(21) - 10, ty - 6 - rnd(10), rnd(13) - 6, -4 - rnd(8), 26 + rnd(12), 0);
            } else {
                shake(3, 7);
                spawnParticle(P_CHOP, tx, ty, 0, 0, 5, 1);
                spawnParticle(P_VONG, tx, ty, 0, 0, 11, 2);
                for (int k = 0; k < 12; k++)
                    spawnParticle(P_TIA, tx, ty - 2, rnd(65) - 32, -10 - rnd(42), 8 + rnd(8), 1);
                for (int k = 0; k < 6; k++)
                    spawnParticle(P_LUA, tx + rnd(11) - 5, ty - rnd(6), rnd(25) - 12, -10 - rnd(22), 9 + rnd(8), 1);
                spawnFloatText("X" + comboMult, tx, ty - 24, 22);
            }
        } catch (Throwable chuaUi) {}
    }

    /**
     * Draws a glow and two ellipses at x, y for the first visible fighter using nhan whose slot
     * counter is positive, then stops.
     */
    public static void back(ItemSet nhan, Graphics g, int x, int y) {
        if (nhan == null || !inBattle()) return;
        try {
            for (int i = 0; i < MAXP; i++) {
                if (cnCon[i] <= 0) continue;
                Fighter fighter = findFighter(i);
                if (fighter == null || fighter.itemSet != nhan || !isVisibleFighter(fighter)) continue;
                int fr = Game.tick;
                // The glow size steps up to 4 for two ticks out of every eight.
                drawGlow(g, G_DO, (fr >> 1 & 3) == 3 ? 4 : 3, x, y - 14);
                g.setColor((fr & 2) == 0 ? 0xff5a1a : 0xffb02a);
                g.drawArc(x - 15, y - 5, 30, 9, 0, 360);
                g.setColor(0xc01810);
                g.drawArc(x - 13, y - 4, 26, 7, 0, 360);
                return;
            }
        } catch (Throwable dummy) {}
    }

    /**
     * Main per-frame battle layer. Particles advance once per tick even when this runs several
     * times in one tick, because lastFrame records the stepped tick.
     */
    public static void overlay(Graphics g) {
        try {
            if (!inBattle()) return;
            int frame = Game.tick;
            boolean tick = frame != lastFrame;
            if (tick) { lastFrame = frame; stepParticles(); }
            for (int i = 0; i < MAXP; i++) {
                // The trigger text shows for 30 ticks after cnNo; the -10000 default keeps it off.
                int sinceNo = frame - cnNo[i];
                boolean justNo = sinceNo >= 0 && sinceNo < 30;
                if (cnCon[i] <= 0 && !justNo) continue;
                Fighter f = findFighter(i);
                if (!isVisibleFighter(f)) continue;
                // Sparks spawn only on a new tick, so redraws within a tick do not double them.
                if (tick && cnCon[i] > 0) {
                    int sparks = (frame & 1) == 0 ? 2 : 1;
                    for (int k = 0; k < sparks; k++) {
                        int dx = rnd(23) - 11, dy = rnd(22);
                        spawnParticle(P_LUA, f.x + dx, f.y - 2 - dy, -dx / 3, -10 - rnd(14), 8 + rnd(8), 0);
                    }
                    if ((frame & 3) == 0)
                        spawnParticle(P_TIA, f.x + rnd(21) - 10, f.y - 6 - rnd(20), rnd(9) - 4, -18 - rnd(16), 8 + rnd(6), 0);
                }
                if (cnCon[i] > 0) {
                    // The badge sits 40 px above the fighter, or 46 when gCao returns 10, and 15
                    // px higher when Fighter.shifted is set.
                    int hh = HonDonFx.gCao(f) == 10 ? 46 : 40;
                    int by = f.y + 5 - hh - 20;
                    if (Fighter.shifted) by -= 15;
                    drawBadge(g, f.x, by, cnCon[i], frame);
                }
                if (justNo) {
                    // The text rises 2 px per tick and jitters for the first 6 ticks. From tick 22
                    // on it shows only on even ticks, so it blinks out.
                    int rise = f.y - 30 - sinceNo * 2;
                    if (sinceNo < 22 || (sinceNo & 1) == 0) {
                        int shk = sinceNo < 6 ? rnd(5) - 2 : 0;
                        FontDraw.titleFont.drawString(g, "CUỒNG NỘ", f.x + shk, rise - 20, 2);
                    }
                }
            }
            // Second pass draws item icons, moved 22 px right when the counter badge also shows.
            for (int i = 0; i < MAXP; i++) {
                int id = badgeId[i];
                if (id < ID_DT || id >= MAX_ID) continue;
                Fighter f = findFighter(i);
                if (!isVisibleFighter(f)) continue;
                int hh = HonDonFx.gCao(f) == 10 ? 46 : 40;
                int base = (Fighter.shifted ? f.y + 5 - hh - 23 - 12 : f.y + 5 - hh - 20);
                // Bobs up 1 px for four ticks out of every eight.
                int by = base - (frame >> 2 & 1) - 6;
                int ix = f.x + (cnCon[i] > 0 ? 22 : 0);
                TileInfo.drawIcon(g, id, ix - 8, by);
            }
            drawParticles(g, frame);
            // A themed shot ends 6 ticks after it fired, once the message list is empty.
            if (theme != 0 && frame - themeStart > 6
                    && (GameScreen.messages == null || GameScreen.messages.list == null
                        || GameScreen.messages.list.size() == 0))
                theme = 0;
            int sd = frame - duelStart;
            // The duel ends 900 ticks after op 0, or if the difference turns negative.
            if (duelStart > -10000 && (sd < 0 || sd > 900)) {
                duelStart = -10000;
                duelWaiting = false;
                duelFired = false;
            }
            if (duelStart > -10000) {
                boolean hasMsg = GameScreen.messages != null && GameScreen.messages.list != null
                        && GameScreen.messages.list.size() > 0;
                // While messages show after the duel shot, duelLast moves forward; the visuals
                // stop 14 ticks after the last message.
                if (duelFired && hasMsg) duelLast = frame;
                boolean active = duelWaiting || (duelFired && frame - duelLast < 14);
                if (active) {
                    for (int i = 0; i < duelList.length; i++) {
                        Fighter f = findFighter(duelList[i]);
                        if (!isVisibleFighter(f)) continue;
                        // Each listed fighter's ring runs 2 ticks ahead of the previous one; the
                        // own fighter's ring is yellow instead of red.
                        drawRing(g, f.x, f.y - 16, sd + i * 2, f == findSelf());
                    }
                    drawAlarm(g, sd, frame);
                } else {
                    duelStart = -10000;
                    duelFired = false;
                }
            }
        } catch (Throwable chuaFx) {}
    }

    /**
     * Width is 12 px plus 6 per digit; con = 25 gives bw = 24, centred at x = cx - 12. The filled
     * rects build a small flame icon left of the number, and the outline colour swaps every four
     * ticks.
     */
    static void drawBadge(Graphics g, int cx, int y, int con, int fr) {
        String s = String.valueOf(con);
        int bw = 12 + s.length() * 6;
        int x = cx - bw / 2;
        g.setColor(0x2a0006);
        g.fillRoundRect(x - 1, y - 1, bw + 2, 11, 6, 6);
        g.setColor((fr & 4) == 0 ? 0xff4a18 : 0xffa020);
        g.drawRoundRect(x - 1, y - 1, bw + 1, 10, 6, 6);
        int ix = x + 3, iy = y + 1;
        g.setColor(0xe8341c);
        g.fillRect(ix, iy + 2, 5, 5);
        g.fillRect(ix + 1, iy + 1, 3, 1);
        g.fillRect(ix + 2, iy, 1, 1);
        g.setColor(0xffb02a);
        g.fillRect(ix + 1, iy + 3, 3, 3);
        g.setColor(0xfff36d);
        g.fillRect(ix + 2, iy + 4, 1, 2);
        FontDraw.smallFont.drawString(g, s, x + 10, y + 1, 0);
    }

    /**
     * The radius shrinks 2 px per tick from 34, down to 11: tick 5 gives 24, and tick 12 gives 10,
     * raised to 11. After tick 14 it pulses by 1 px on alternating pairs of ticks.
     */
    static void drawRing(Graphics g, int x, int y, int tick, boolean self) {
        int r = 34 - tick * 2;
        if (r < 11) r = 11;
        if (tick > 14 && (tick & 2) != 0) r++;
        int col = self ? 0xffd040 : 0xff2020;
        g.setColor(0x400000);
        g.drawArc(x - r - 1, y - r - 1, r * 2 + 2, r * 2 + 2, 0, 360);
        g.setColor(col);
        g.drawArc(x - r, y - r, r * 2, r * 2, 0, 360);
        if (tick > 8) {
            g.drawArc(x - 3, y - 3, 6, 6, 0, 360);
            g.fillRect(x, y, 1, 1);
        }
        // Four tick marks 4 indices apart (90 degrees) rotate 3 directions per tick.
        int start = (tick * 3) & 15;
        for (int k = 0; k < 4; k++) {
            int s = (start + k * 4) & 15;
            int nx = COS[s], ny = SIN[s];
            // y is subtracted because screen y grows downward.
            int x1 = x + nx * (r - 5) / 64, y1 = y - ny * (r - 5) / 64;
            int x2 = x + nx * (r + 5) / 64, y2 = y - ny * (r + 5) / 64;
            g.drawLine(x1, y1, x2, y2);
            g.drawLine(x1 + 1, y1, x2 + 1, y2);
        }
    }

    /**
     * Draws in screen coordinates by undoing the translation and clipping to the full screen; the
     * finally restores both even on an exception.
     */
    static void drawAlarm(Graphics g, int tick, int fr) {
        int tx = g.getTranslateX(), ty = g.getTranslateY();
        int cx = g.getClipX(), cy = g.getClipY();
        int cw = g.getClipWidth(), ch = g.getClipHeight();
        g.translate(-tx, -ty);
        int W = Game.width, H = Game.height;
        g.setClip(0, 0, W, H);
        try {
            // pulse cycles every 9 ticks, and the border is hidden for the 3 ticks where it equals
            // 2.
            int pulse = tick / 3 % 3;
            if (pulse != 2) drawBorder(g, W, H);
            // For the first 70 ticks a dark band and the banner text show; the text jitters before
            // tick 20 and blinks from tick 50.
            if (tick < 70) {
                int bandY = H / 4;
                Image dk = getDarkImage();
                if (dk != null)
                    for (int x = 0; x < W; x += 8)
                        g.drawImage(dk, x, bandY - 4, 20);
                int jx = tick < 20 ? rnd(5) - 2 : 0, jy = tick < 20 ? rnd(3) - 1 : 0;
                if (tick < 50 || (tick & 1) == 0)
                    FontDraw.titleFont.drawString(g, "DIỆT THẾ", W / 2 + jx, bandY + jy, 2);
                g.setColor((fr & 2) == 0 ? 0xff2020 : 0xffd040);
                g.fillRect(W / 2 - 70, bandY + 23, 140, 1);
            }
        } finally {
            g.translate(tx, ty);
            g.setClip(cx, cy, cw, ch);
        }
    }

    /**
     * Builds the four edge tiles on first use, then repeats them every 8 px along each edge.
     */
    static void drawBorder(Graphics g, int W, int H) {
        if (borderTop == null) {
            borderTop = makeBorder(8, 28, true, false);
            borderBottom = makeBorder(8, 28, true, true);
            borderLeft = makeBorder(28, 8, false, false);
            borderRight = makeBorder(28, 8, false, true);
        }
        for (int x = 0; x < W; x += 8) {
            g.drawImage(borderTop, x, 0, 20);
            g.drawImage(borderBottom, x, H - 28, 20);
        }
        for (int y = 0; y < H; y += 8) {
            g.drawImage(borderLeft, 0, y, 20);
            g.drawImage(borderRight, W - 28, y, 20);
        }
    }

    /**
     * Alpha falls off quadratically from the edge: 150 at the edge, and with span 28 at pos 14 it
     * is 14*14*150/784 = 37. inv flips the direction so the bottom and right tiles are brightest
     * at the screen edge.
     */
    static Image makeBorder(int w, int h, boolean horz, boolean inv) {
        int[] px = new int[w * h];
        int span = horz ? h : w;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int pos = horz ? y : x;
                if (inv) pos = span - 1 - pos;
                int fade = span - pos;
                int a = (fade * fade) * 150 / (span * span);
                px[y * w + x] = (a << 24) | 0xe00010;
            }
        }
        return Image.createRGBImage(px, w, h, true);
    }

    /**
     * An 8x30 dark strip, built once, whose alpha ramps from 0 to 120 over 6 rows at the top and
     * bottom. Example: row 0 gives 0, rows 6 to 23 give 120, and row 24 gives 100.
     */
    static Image getDarkImage() {
        if (darkImage == null) {
            int w = 8, h = 30;
            int[] px = new int[w * h];
            for (int y = 0; y < h; y++) {
                int edge = y < 6 ? y : (y > h - 7 ? h - 1 - y : 6);
                int a = edge * 120 / 6;
                for (int x = 0; x < w; x++) px[y * w + x] = a << 24;
            }
            darkImage = Image.createRGBImage(px, w, h, true);
        }
        return darkImage;
    }

    /**
     * An equal or stronger amplitude replaces the current one, and a weaker one applies only when
     * no shake is running. The duration becomes the longer of the two.
     */
    static void shake(int amp, int frames) {
        if (amp >= shakeAmp || shakeLeft <= 0) shakeAmp = amp;
        if (frames > shakeLeft) shakeLeft = frames;
    }

    /**
     * Applies the camera translation plus a shake offset. The offset is picked once per tick, with
     * amplitude shakeAmp * (left + 4) / 20 clamped to 1..shakeAmp. Example: amp 7 with 15 ticks
     * left gives 7, with 0 left gives 1.
     */
    public static void cam(Graphics g) {
        int ox = 0, oy = 0;
        try {
            if (shakeLeft > 0) {
                int fr = Game.tick;
                if (fr != shakeFrame) {
                    shakeFrame = fr;
                    shakeLeft--;
                    int amp = shakeAmp * (shakeLeft + 4) / 20;
                    if (amp < 1) amp = 1;
                    if (amp > shakeAmp) amp = shakeAmp;
                    shakeX = rnd(amp * 2 + 1) - amp;
                    shakeY = rnd(amp * 2 + 1) - amp;
                }
                ox = shakeX;
                oy = shakeY;
            }
        } catch (Throwable dummy) {}
        // Runs outside the try, so the camera is still applied if the shake code throws.
        g.translate(-Screen.cameraX + ox, -Screen.cameraY + oy);
    }

    /**
     * Takes the first free slot and returns its index; when all 220 slots are busy it returns -1
     * and the particle is dropped. ttl is raised to at least 1.
     */
    static int spawnParticle(int k, int x, int y, int vx, int vy, int ttl, int style_) {
        if (ttl < 1) ttl = 1;
        for (int i = 0; i < NP; i++) {
            if (life[i] > 0) continue;
            kind[i] = k;
            particleX[i] = x << 4;
            particleY[i] = y << 4;
            velX[i] = vx;
            velY[i] = vy;
            life[i] = ttl;
            maxLife[i] = ttl;
            style[i] = style_;
            texts[i] = null;
            return i;
        }
        return -1;
    }

    static void spawnFloatText(String txt, int x, int y, int ttl) {
        int i = spawnParticle(P_CHU, x, y, 0, -12, ttl, 0);
        // When the pool is full no text is shown.
        if (i >= 0) texts[i] = txt;
    }

    /**
     * Each tick: decrement life, move by velocity, then damp or accelerate by kind. Integer
     * division truncates toward zero, so small velocities die out. Example: a style 0 P_LUA with
     * vy = -10 gets -10*15/16 = -9, then -1, giving -10; with style 1 it gets -9 + 2 = -7.
     */
    static void stepParticles() {
        for (int i = 0; i < NP; i++) {
            if (life[i] <= 0) continue;
            life[i]--;
            particleX[i] += velX[i];
            particleY[i] += velY[i];
            switch (kind[i]) {
                case P_LUA:
                    velX[i] = velX[i] * 7 / 8;
                    velY[i] = velY[i] * 15 / 16 - (style[i] == 1 ? 0 : 1);
                    if (style[i] == 1) velY[i] += 2;
                    break;
                case P_KHOI:
                    velX[i] = velX[i] * 7 / 8;
                    velY[i] = velY[i] * 7 / 8 - 1;
                    break;
                case P_TIA:
                case P_MANH:
                    velY[i] += style[i] == 1 ? 5 : 1;
                    velX[i] = velX[i] * 15 / 16;
                    break;
                case P_CHU:
                    velY[i] = velY[i] * 7 / 8;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Three passes layer the kinds: P_KHOI behind, then P_LUA, P_TIA and P_MANH, then P_VONG,
     * P_CHOP and P_CHU on top. Colours step with remaining life: above two thirds, above one
     * third, then the rest.
     */
    static void drawParticles(Graphics g, int frame) {
        for (int pass = 0; pass < 3; pass++) {
            for (int i = 0; i < NP; i++) {
                int l = life[i];
                if (l <= 0) continue;
                int k = kind[i];
                int p = k == P_KHOI ? 0 : (k == P_VONG || k == P_CHOP || k == P_CHU ? 2 : 1);
                if (p != pass) continue;
                int x = particleX[i] >> 4, y = particleY[i] >> 4, m = maxLife[i];
                switch (k) {
                    case P_LUA:
                        if (l * 3 > m * 2) {
                            drawGlow(g, style[i] == 1 ? G_LUA : G_DO, 1, x, y);
                            g.setColor(0xfff36d);
                            g.fillRect(x - 1, y - 1, 2, 2);
                        } else if (l * 3 > m) {
                            g.setColor(0xff8a1e);
                            g.fillRect(x - 1, y - 1, 2, 2);
                        } else {
                            g.setColor(0xc8201a);
                            g.fillRect(x, y, 1, 1);
                        }
                        break;
                    case P_KHOI: {
                        // The radius starts at 3 and grows 1 px every three ticks of age.
                        int rad = 3 + (m - l) / 3;
                        g.setColor(l * 3 > m * 2 ? 0x8a807c : (l * 3 > m ? 0x726a66 : 0x5a5450));
                        g.fillArc(x - rad, y - rad, rad * 2, rad * 2, 0, 360);
                        break;
                    }
                    case P_TIA:
                        g.setColor(l * 2 > m ? 0xffffc0 : 0xffb030);
                        int d = l * 3 > m * 2 ? 2 : 1;
                        g.fillRect(x, y, d, d);
                        break;
                    case P_MANH:
                        g.setColor(l * 2 > m ? 0xff7a20 : 0x5a3a2a);
                        g.fillRect(x - 1, y - 1, 3, 2);
                        break;
                    case P_VONG: {
                        // The radius grows 4 px per tick for style 2 and 6 otherwise, starting at
                        // 6; it is drawn as an ellipse one third as tall as it is wide.
                        int s = style[i], r = (m - l) * (s == 2 ? 4 : 6) + 6;
                        g.setColor(s == 0 ? (l * 2 > m ? 0xffffff : 0xffb040)
                                : (s == 1 ? 0xff6a20 : (l * 2 > m ? 0xffd0a0 : 0xff2a10)));
                        g.drawArc(x - r, y - r / 3, r * 2, r * 2 / 3, 0, 360);
                        if (l * 2 > m)
                            g.drawArc(x - r + 1, y - r / 3 + 1, r * 2 - 2, r * 2 / 3 - 2, 0, 360);
                        break;
                    }
                    case P_CHOP:
                        drawGlow(g, style[i] == 2 ? G_TRANG : G_DO,
                                style[i] == 2 ? (l > 3 ? 2 : 1) : (l > 2 ? 4 : 3), x, y);
                        break;
                    case P_CHU:
                        if (texts[i] != null && (l > 6 || (l & 1) == 0))
                            FontDraw.titleFont.drawString(g, texts[i], x, y, 2);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * One burst at the slot's fighter: a glow, two rings and 30 particles; nothing when the slot
     * has no fighter.
     */
    static void noCuongNo(int p) {
        try {
            Fighter f = findFighter(p);
            if (f == null) return;
            int x = f.x, y = f.y;
            spawnParticle(P_CHOP, x, y - 14, 0, 0, 7, 1);
            spawnParticle(P_VONG, x, y - 2, 0, 0, 12, 2);
            spawnParticle(P_VONG, x, y - 2, 0, 0, 16, 1);
            for (int i = 0; i < 20; i++) {
                int dx = rnd(31) - 15;
                spawnParticle(P_LUA, x + dx, y - rnd(10), dx * 2, -18 - rnd(30), 12 + rnd(10), 0);
            }
            for (int i = 0; i < 10; i++)
                spawnParticle(P_TIA, x + rnd(11) - 5, y - 10, rnd(57) - 28, -20 - rnd(40), 9 + rnd(8), 1);
        } catch (Throwable dummy) {}
    }

    /**
     * Clamps size to 0..4, builds and caches the image on first use, and draws it centred (anchor
     * 3 is HCENTER | VCENTER).
     */
    static void drawGlow(Graphics g, int type, int size, int cx, int cy) {
        if (size < 0) size = 0;
        if (size > 4) size = 4;
        Image img = glowImages[type][size];
        if (img == null) {
            img = makeGlow(glowSizes[size], glowColors[type][0], glowColors[type][1]);
            glowImages[type][size] = img;
        }
        g.drawImage(img, cx, cy, 3);
    }

    /**
     * dx and dy are doubled offsets from the centre, so d2 is the squared pixel distance and r2
     * the squared radius. Alpha falls linearly in d2 from 255 to 0 at the rim, then a2 =
     * a(a+255)/510 softens it: a = 128 gives 96. Pixels outside the disc stay 0, which is fully
     * transparent.
     */
    static Image makeGlow(int size, int cIn, int cOut) {
        int[] px = new int[size * size];
        int r2 = size * size >> 2;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int dx = (x << 1) - size + 1, dy = (y << 1) - size + 1;
                int d2 = (dx * dx + dy * dy) >> 2;
                if (d2 >= r2) continue;
                int a = 255 - d2 * 255 / r2;
                int a2 = a * (a + 255) / 510;
                px[y * size + x] = (a2 << 24) | ((a > 150 ? cOut : cIn) & 0x00ffffff);
            }
        }
        return Image.createRGBImage(px, size, size, true);
    }

    /**
     * Returns a value from 0 to clipLen - 1, using 15 bits taken from bit 16 up of the LCG state;
     * int overflow wraps as Java defines. clipLen of 1 or less returns 0 without advancing the
     * seed.
     */
    static int rnd(int clipLen) {
        if (clipLen <= 1) return 0;
        seed = seed * 1103515245 + 12345;
        return ((seed >>> 16) & 0x7fff) % clipLen;
    }
}
