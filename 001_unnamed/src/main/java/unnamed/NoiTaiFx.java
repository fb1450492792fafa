package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import selnoVo.Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Vạch điểm nội tại của TT/TN: nhận điểm từ server, áp điểm khi đạn tới,
 * vẽ vạch trên đầu, hào quang khi đầy và tia bay về vạch.
 */
public final class NoiTaiFx {

    /**
     * Slot count. indexOf only scans the first 32 entries of Battlefield.fighters, so a fighter
     * beyond index 31 gets no bar.
     */
    static final int MAXP = 32;

    /** Mã nhân vật TT và TN. */
    static final int TT = 12, TN = 13;

    static final Fighter[] slotUnits   = new Fighter[MAXP];
    static final byte[]    diem        = new byte[MAXP];   // điểm đang vẽ
    static final byte[]    toiDa       = new byte[MAXP];   // trần vạch (5..20)
    static final byte[]    choDiem     = new byte[MAXP];   // điểm chờ áp khi đạn tới
    /**
     * 0 means nothing is pending, so a stored tick is never 0. msgNT writes 1 when Game.tick is 0.
     */
    static final int[]     choTick     = new int[MAXP];    // !=0 = đang chờ áp, 0 = không
    static final int[]     manhTick    = new int[MAXP];
    static final boolean[] dangBan     = new boolean[MAXP]; // đang bắn
    static final int[]     loeTick     = new int[MAXP];     // lúc vạch vừa tăng → nháy vạch điểm mới

    // Đạn mạnh đang bay
    static final Projectile[] manhDan = new Projectile[8];

    // ===== BẬT/TẮT + GIỚI HẠN MỖI HỆ (server gửi qua msgCfg) =====
    static boolean ttBat = true, tnBat = true;
    static int ttMax = 5, tnMax = 5;
    static int ttXBot = 5, ttXNguoi = 2;
    static int tnXBot = 10, tnXNguoi = 3;
    static int lanPt = 10, setLan = 5;
    static int hmNguong = 30;

    private NoiTaiFx() {}

    /**
     * Any type other than TN falls back to the TT ceiling.
     */
    static int max(int g) { return g == TN ? tnMax : ttMax; }

    static boolean isFighter(Fighter f) {
        return f != null && (f.charType == TT || f.charType == TN) && !(f instanceof Minion);
    }

    /**
     * A slot is the fighter's position in Battlefield.fighters. Returns -1 if the array is null,
     * the fighter is absent, or the scan throws.
     */
    static int indexOf(Fighter f) {
        try {
            Fighter[] ds = Battlefield.fighters;
            if (ds == null) return -1;
            for (int i = 0; i < ds.length && i < MAXP; i++) if (ds[i] == f) return i;
        } catch (Throwable ignore) {}
        return -1;
    }

    /** Điểm đang có của nhân vật, 0 nếu chưa có slot. */
    static int diem(Fighter f) {
        int i = indexOf(f);
        // The slot may still hold an earlier fighter at that index. In that case this reports 0,
        // not that fighter's points.
        return (i >= 0 && slotUnits[i] == f) ? diem[i] : 0;
    }

    /**
     * Full means a ceiling is set, it has been reached, and the slot is not marked as firing.
     */
    static boolean day(int i) {
        return i >= 0 && i < MAXP && slotUnits[i] != null
            && toiDa[i] > 0 && diem[i] >= toiDa[i] && !dangBan[i];
    }

    // ======================================================================
    // MẠNG:
    //   byte n, n x [byte slot, byte diem, byte toiDa, bool bắn]
    // Điểm mới chỉ được giữ ở choDiem, áp vào diem khi đạn tới (apDung).
    // ======================================================================
    public static void msgNT(DataInputStream dis) {
        try {
            // readByte is signed, so a count above 127 arrives negative and the loop reads
            // nothing.
            int n = dis.readByte(), now = Game.tick;
            for (int k = 0; k < n; k++) {
                byte slot = dis.readByte();
                int dT   = dis.readByte();
                int td   = dis.readByte();
                boolean ban = dis.readBoolean();
                // All four fields are read before any skip, so the stream stays aligned when an
                // entry is dropped.
                if (slot < 0 || slot >= MAXP) continue;
                Fighter f = ThachDauFx.find(slot);
                if (f == null) continue;
                if (slotUnits[slot] != f) {
                    // nhân vật khác vào slot → xóa điểm cũ
                    slotUnits[slot] = f; diem[slot] = 0; choTick[slot] = 0;
                    dangBan[slot] = false;
                }
                // điểm chờ trước đó chưa áp thì áp ngay
                if (choTick[slot] != 0) apDung(slot, Integer.MIN_VALUE, 0);
                // Ceiling is clamped to 1..20, with 0 or less becoming 5. For example, 25 becomes
                // 20 and -3 becomes 5.
                toiDa[slot] = (byte) (td <= 0 ? 5 : td > 20 ? 20 : td);
                // Points are clamped to 0..20 but not to the ceiling. 12 points with a ceiling of
                // 5 just draws a full bar.
                choDiem[slot] = (byte) (dT < 0 ? 0 : dT > 20 ? 20 : dT);
                choTick[slot] = now == 0 ? 1 : now;
                // This only sets the firing mark. It is cleared by apDung, a new fighter in the
                // slot, or datLaiTran.
                if (ban) {
                    manhTick[slot] = now == 0 ? 1 : now;
                    dangBan[slot] = true;
                }
            }
        } catch (Throwable ignore) {}
    }

    /** byte n, n x [byte nv, bool bat, byte max, byte xBot, byte xNguoi], rồi byte lanPt, setLan, hmNguong. */
    public static void msgCfg(DataInputStream dis) {
        try {
            // Every entry is read in full even for unknown types, keeping the trailing three bytes
            // aligned. Values are stored unclamped.
            int n = dis.readByte();
            for (int k = 0; k < n; k++) {
                int j = dis.readByte();
                boolean bat = dis.readBoolean();
                int deTR = dis.readByte(), ngLen = dis.readByte(), chTrot = dis.readByte();
                if (j == TT) { ttBat = bat; ttMax = deTR; ttXBot = ngLen; ttXNguoi = chTrot; }
                else if (j == TN) { tnBat = bat; tnMax = deTR; tnXBot = ngLen; tnXNguoi = chTrot; }
            }
            // If the stream ends early, the settings read before the failure stay applied.
            lanPt = dis.readByte(); setLan = dis.readByte(); hmNguong = dis.readByte();
        } catch (Throwable ignore) {}
    }

    static final int NB = 8;
    static final int[] boltIds  = new int[NB];
    static final int[] boltX    = new int[NB], boltY = new int[NB]; // điểm xuất phát của tia
    static final int[] boltTick = new int[NB];

    /** Ghi tia vào ô rỗi hoặc đã quá 30 nhịp, không đè tia còn bay. */
    static void khungAnh(int slot, int x, int y) {
        // When all 8 cells hold bolts younger than 30 ticks, the new bolt is silently dropped. 30
        // exceeds the 19-tick lifetime in overlay.
        for (int i = 0; i < NB; i++)
            if (boltTick[i] == 0 || Game.tick - boltTick[i] > 30) {
                boltIds[i] = slot; boltX[i] = x; boltY[i] = y; boltTick[i] = Game.tick;
                return;
            }
    }

    /** Áp điểm chờ vào vạch; nếu điểm tăng (hoặc trước đó đã đầy) thì nháy và bắn tia từ (x, y). */
    static void apDung(int slot, int x, int y) {
        // No-op unless a value is pending, so repeat calls are harmless.
        if (slot < 0 || slot >= MAXP || choTick[slot] == 0) return;
        byte cu = diem[slot];
        diem[slot] = choDiem[slot];
        choTick[slot] = 0;
        dangBan[slot] = false;
        manhTick[slot] = 0;
        // Flashes when the value rose, or when the bar was full before the update, so a refill
        // after firing flashes even at the same count.
        if (diem[slot] > 0 && (diem[slot] > cu || cu >= toiDa[slot])) {
            loeTick[slot] = Game.tick;
            // MIN_VALUE as x means apply without a bolt.
            if (x != Integer.MIN_VALUE) khungAnh(slot, x, y);
        }
    }

    // ======================================================================
    // ẢNH HIỆU ỨNG
    // ======================================================================
    static Image haoTN, haoTT; static boolean haoTried;
    static final int NA = MAXP;
    static final Image[] aImg = new Image[NA];
    static final int[] effectX = new int[NA], effectY = new int[NA];
    static final int[] effectTick  = new int[NA], effectW = new int[NA], effectH = new int[NA];
    static final int[] effectFrames = new int[NA], effectSpeed = new int[NA], effectTransform = new int[NA];

    static void hoatAnh(Image im, int w, int h, int frames, int speed, int x, int y, int now, int transform) {
        if (im == null || frames <= 0) return;
        int i = -1;
        for (int k = 0; k < NA; k++) if (aImg[k] == null) { i = k; break; }
        // Slot 0 is overwritten when every effect cell is busy.
        if (i < 0) i = 0;   // hết chỗ → đè ô đầu
        aImg[i] = im; effectW[i] = w; effectH[i] = h;
        // A speed of 0 or less becomes 1, because overlay divides by it.
        effectFrames[i] = frames; effectSpeed[i] = speed <= 0 ? 1 : speed;
        effectX[i] = x; effectY[i] = y; effectTick[i] = now; effectTransform[i] = transform;
    }

    /** Vẽ hào quang sau nhân vật khi vạch đầy. */
    public static void back(ItemSet j, Graphics g, int x, int y) {
        try {
            if (j == null || !VpFx.inBattle()) return;
            for (int i = 0; i < MAXP; i++) {
                Fighter f = slotUnits[i];
                if (f == null || f.itemSet != j) continue;
                // This is a return, not a continue: only the first slot whose set matches is
                // considered.
                if (!day(i) || !isFighter(f) || !VpFx.isVisibleFighter(f)) return;
                // Loading is tried once per run. datLaiTran does not reset this, so a missing
                // image stays missing.
                if (!haoTried) {
                    haoTried = true; // khỏi dò lại .png mỗi khung nếu không có
                    haoTN = DragonFx.img("/nv14/hao_quang.png");
                    haoTT = DragonFx.img("/tt/nap_set.png");
                }
                int m = Game.tick;
                if (f.charType == TN) {
                    if (haoTN != null) {
                        int w = 44, h = 50, frames = haoTN.getHeight() / h;
                        // The frame count comes from the sheet height / 50 and advances every 2
                        // ticks. For example, a height of 400 gives 8 frames, and tick 10 gives
                        // frame 5 at source y 250. The image bottom sits 3 px below y.
                        g.drawRegion(haoTN, 0, ((m >> 1) % (frames > 0 ? frames : 1)) * h, w, h, 0, x - w/2, y - h + 3, 0x14);
                    } else {
                        // Without the image, an arc is drawn whose colour alternates every 2
                        // ticks.
                        g.setColor((m & 2) == 0 ? 0x40d092 : 0x7ff0c0);
                        g.drawArc(x - 16, y - 40, 32, 42, 0, 360);
                    }
                } else {
                    if (haoTT != null) {
                        int w = 44, h = 46, frames = haoTT.getHeight() / h;
                        g.drawRegion(haoTT, 0, ((m >> 1) % (frames > 0 ? frames : 1)) * h, w, h, 0, x - w/2, y - h + 3, 0x14);
                    } else {
                        g.setColor((m & 2) == 0 ? 0x8c68f6 : 0xffec8c);
                        g.drawArc(x - 16, y - 38, 32, 40, 0, 360);
                    }
                }
                return;
            }
        } catch (Throwable ignore) {}
    }

    static int thanhX(Fighter f) { return f.x - 15; }
    /**
     * The bar top is f.y + 10 - h. For example, f.y 100 gives 54 when gCao is 10, otherwise 60.
     */
    static int thanhY(Fighter f) { int h = HonDonFx.gCao(f) == 10 ? 46 : 40; return f.y + 5 - h + 5; }

    public static void veThanh(Fighter f, Graphics g) {
        try {
            // Hidden while inputText is null or non-empty, and for dead or state-5 fighters.
            if (!isFighter(f) || f.state == 5 || f.hp <= 0 || GameScreen.inputText == null || GameScreen.inputText.length() != 0) return;
            int i = indexOf(f); if (i < 0) return;
            boolean tn = f.charType == TN;
            if (tn ? !tnBat : !ttBat) return;

            // The server ceiling is used only if this slot belongs to this fighter. Otherwise the
            // configured ceiling for the type is used.
            int max = toiDa[i] > 0 && slotUnits[i] == f ? toiDa[i] : max(f.charType);
            if (max <= 0) return;
            int d = slotUnits[i] == f ? diem[i] : 0;
            boolean day = d >= max;
            int m = Game.tick;
            // While full, the bar blinks 4 ticks on and 4 off.
            boolean nhay = day && (m & 7) < 4;
            int x = thanhX(f), y = thanhY(f);
            // Segment width. It is 5 px up to 5 segments, otherwise max(2, 25/max). For example, 8
            // segments gives 3 px (24 wide), 10 gives 2 (20), and 20 gives 2 (40).
            int d12 = max <= 5 ? 5 : Math.max(2, (5 * 5) / max);
            int w = d12 * max;

            g.setColor(0); g.drawRect(x, y - 1, w, 3);

            // Vạch mới dài thêm 1 vừa đạn tới — nháy một nhịp để thấy
            boolean vuaLoe = loeTick[i] != 0 && m - loeTick[i] >= 0 && m - loeTick[i] < 6;

            for (int k = 0; k < max; k++) {
                int ox = x + 1 + k * d12, w2 = d12 - 1;
                if (k < d) {
                    // Only the newest filled segment lights up.
                    boolean sang = vuaLoe && k == d - 1;
                    if (tn) {
                        g.setColor(sang ? 0xffffff : (!day ? 0x22b07a : (nhay ? 0xe8fff4 : 0x7ff0c0)));
                        g.fillRect(ox, y, w2, 2);
                        g.setColor((sang || day) ? 0xffffff : 0x7ff0c0);
                        g.fillRect(ox, y, w2, 1);
                    } else {
                        g.setColor(sang ? 0xffffff : (!day ? 0xe0b030 : (nhay ? 0xffffff : 0xffec8c)));
                        g.fillRect(ox, y, w2, 2);
                        g.setColor((sang || day) ? 0xffffff : 0xfff2a0);
                        g.fillRect(ox, y, w2, 1);
                    }
                } else {
                    g.setColor(tn ? 0x10281f : 0x2a1f40);
                    g.fillRect(ox, y, w2, 2);
                }
                // A 1 px black divider between segments.
                if (k > 0) { g.setColor(0); g.fillRect(ox - 1, y, 1, 2); }
            }
        } catch (Throwable ignore) {}
    }

    /** Vẽ ảnh hiệu ứng, tia bay về vạch; áp điểm chờ đã hết hạn hoặc không còn đạn. */
    public static void overlay(Graphics g) {
        try {
            int m = Game.tick;
            for (int i = 0; i < NA; i++) {
                if (aImg[i] == null) continue;
                int dt = m - effectTick[i];
                if (dt < 0) {
                    // An effect stamped in the future is kept unless it is more than 600 ticks
                    // ahead.
                    if (dt < -600) aImg[i] = null;
                } else {
                    // One frame per speed ticks. Past the last frame the cell is freed.
                    int frame = dt / effectSpeed[i];
                    if (frame >= effectFrames[i]) aImg[i] = null;
                    else g.drawRegion(aImg[i], 0, frame * effectH[i], effectW[i], effectH[i],
                            effectTransform[i], effectX[i], effectY[i], Graphics.VCENTER | Graphics.HCENTER);
                }
            }
            for (int i = 0; i < NB; i++) {
                if (boltTick[i] == 0) continue;
                // The bolt waits 4 ticks, then flies for 15. Outside -10..15 the cell is freed.
                int dt = m - boltTick[i] - 4;
                if (dt > 15 || dt < -10) { boltTick[i] = 0; continue; }
                if (dt < 0) continue;
                Fighter f = slotUnits[boltIds[i]];
                if (f == null) { boltTick[i] = 0; continue; }
                // The target is the last filled segment on a 5 px step. For example, 3 points
                // gives thanhX + 12.
                int tx = thanhX(f) + 2 + Math.max(0, diem[boltIds[i]] - 1) * 5;
                int ty = thanhY(f);
                // bay theo đường vòng cung lên vạch trong 15 nhịp
                int bx = boltX[i] + (tx - boltX[i]) * dt / 15;
                // The lift 160*dt*(15-dt)/225 is 0 at both ends and peaks at dt 7 or 8 with about
                // 39 px.
                int by = boltY[i] + (ty - boltY[i]) * dt / 15 - 160 * dt * (15 - dt) / 225;
                boolean tn = f.charType == TN;
                g.setColor(tn ? 0x0c3d2b : 0x2a1f50);
                g.fillRect(bx - 2, by - 1, 5, 3);
                g.fillRect(bx - 1, by - 2, 3, 5);
                g.setColor(tn ? 0x7ff0c0 : 0xffec8c);
                g.fillRect(bx - 1, by - 1, 3, 3);
                g.setColor(0xffffff);
                g.fillRect(bx, by, 1, 1);
            }
            for (int i = 0; i < MAXP; i++) {
                if (choTick[i] == 0) continue;
                int dt = m - choTick[i];
                // && binds tighter than ||. A pending value applies after 900 ticks, if the tick
                // went backwards, or after 20 ticks with no bullet of the slot in flight.
                if (dt > 900 || dt < 0 || dt > 20 && !conDan(i)) apDung(i, Integer.MIN_VALUE, 0);
            }
            // Drops strong bullets that have left the world's bullet list.
            for (int i = 0; i < manhDan.length; i++)
                if (manhDan[i] != null && !dangBay(manhDan[i])) manhDan[i] = null;
        } catch (Throwable ignore) {}
    }

    /** Đạn còn trong danh sách đạn đang bay không. */
    static boolean dangBay(Projectile p) {
        try {
            return GameScreen.world != null && GameScreen.world.projectiles != null
                && GameScreen.world.projectiles.contains(p);
        } catch (Throwable ignore) {
            return false;
        }
    }

    /** Còn đạn nào của slot này đang bay không. */
    static boolean conDan(int slot) {
        try {
            Vector vb = GameScreen.world != null ? GameScreen.world.projectiles : null;
            if (vb == null) return false;
            for (int i = 0; i < vb.size(); i++) {
                Object o = vb.elementAt(i);
                // A bullet belongs to a slot by ownerSlot equal to the slot index.
                if (o instanceof Projectile && ((Projectile) o).owner == slot) return true;
            }
            return false;
        } catch (Throwable ignore) {
            return false;
        }
    }

    /**
     * toiDa and choDiem are left as they are. choTick = 0 makes the stale choDiem inert.
     */
    static void datLaiTran() {
        for (int i = 0; i < MAXP; i++) {
            slotUnits[i] = null; diem[i] = 0; choTick[i] = 0;
            manhTick[i] = 0; dangBan[i] = false; loeTick[i] = 0;
        }
        for (int i = 0; i < manhDan.length; i++) manhDan[i] = null;
        for (int i = 0; i < NA; i++) aImg[i] = null;
        for (int i = 0; i < NB; i++) boltTick[i] = 0;
    }

    /** Ghi đạn mạnh của slot nếu slot vừa bắn trong 900 nhịp, không thì bỏ dấu bắn. */
    static void gioiThieuDan(Projectile p, int dich) {
        try {
            if (p == null || dich < 0 || dich >= MAXP) return;
            // A bullet is registered only within 900 ticks after a firing message. Otherwise the
            // firing mark is cleared.
            if (manhTick[dich] == 0 || Game.tick - manhTick[dich] > 900 || Game.tick < manhTick[dich]) {
                manhTick[dich] = 0; return;
            }
            for (int i = 0; i < manhDan.length; i++) if (manhDan[i] == null) { manhDan[i] = p; return; }
            // When all 8 cells are taken, the newest bullet replaces cell 0.
            manhDan[0] = p; // hết chỗ → đè ô đầu
        } catch (Throwable ignore) {}
    }

    /** Đạn này có trong danh sách đạn mạnh không. */
    public static boolean manh(Projectile p) {
        if (p == null) return false;
        // Matching is by reference.
        for (int i = 0; i < manhDan.length; i++) if (manhDan[i] == p) return true;
        return false;
    }

    /** Đạn đã xong → nhả ô. */
    static void xongDan(Projectile p) {
        for (int i = 0; i < manhDan.length; i++) if (manhDan[i] == p) manhDan[i] = null;
    }
}
