/*
 * Animated upgrade glow for icons and body-part segments. PNG strips and binary anchor tables are
 * loaded lazily from /um/ resources and cached per slot; for some lookups, group 3 is handed to
 * DeFx instead. The three part renderers (vePart, vePartD, vePartB) each pick an anchor table and
 * block, then draw in a fixed order: orbiting dots behind the segment, the segment itself, a 3 px
 * shine band clipped over it, and an effect chosen by e on top. All timing comes from spd() plus a
 * caller phase. The static pos array is scratch space that every diem call overwrites.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class UMinhDo {
    private UMinhDo() {}
    /**
     * Indexed as group 0..2 by level 0..47 and filled on first request. The matching Tried flag is
     * set before loading, so a slot whose load yields null keeps returning null without reloading
     * every frame.
     */
    static final Image[][] icons = new Image[3][48];
    static final boolean[][] iconsTried = new boolean[3][48];
    static final Image[][] iconsD = new Image[3][5];
    static final boolean[][] iconsDTried = new boolean[3][5];
    static final Image[] sangs = new Image[3];
    static final Image[] fxs = new Image[3];
    static final boolean[] sangsTried = new boolean[3];
    static final boolean[] fxsTried = new boolean[3];
    static final Image[][] sangDs = new Image[5][3];  // [effect 0..4][group 0..2]
    static final boolean[][] sangDsTried = new boolean[5][3];
    /**
     * Icon strips stack 12 frames of 24x24 vertically; each frame shows for 3 ticks, so one loop
     * is 36 ticks.
     */
    static final int FRAME_COUNT = 12;
    /**
     * Each anchor block is 11 points of two signed bytes (22 bytes). neo.bin's 6600 bytes give 300
     * blocks; the 9900-byte tables give 450.
     */
    static byte[] neo, neoD;
    static boolean neoTried, neoDTried;

    static Image icon(int g, int v) {
        if (g < 0 || g > 2 || v < 0 || v >= 48) return null;
        if (icons[g][v] == null && !iconsTried[g][v]) {
            iconsTried[g][v] = true;
            icons[g][v] = NangCapFx.img("/um/i" + g + "_" + v + ".png");
        }
        return icons[g][v];
    }
    static Image iconD(int g, int s) {
        if (g == 3) return DeFx.iconD(s); // nhóm 3 lấy từ DeFx
        if (g < 0 || g > 2 || s < 0 || s > 4) return null;
        if (iconsD[g][s] == null && !iconsDTried[g][s]) {
            iconsDTried[g][s] = true;
            iconsD[g][s] = NangCapFx.img("/um/d" + g + "_" + s + ".png");
        }
        return iconsD[g][s];
    }
    static Image fx(int g) {
        if (g == 3) return DeFx.fx(); // nhóm 3 lấy từ DeFx
        if (fxs[g] == null && !fxsTried[g]) { fxsTried[g] = true; fxs[g] = NangCapFx.img("/um/fx" + g + ".png"); }
        return fxs[g];
    }
    static Image sang(int g) {
        // The file number is shifted by 4, so group 0 reads b4.png and group 2 reads b6.png.
        if (sangs[g] == null && !sangsTried[g]) { sangsTried[g] = true; sangs[g] = NangCapFx.img("/um/b" + (4 + g) + ".png"); }
        return sangs[g];
    }
    static Image sangD(int st, int g) {
        if (g == 3) return DeFx.dgb(st); // nhóm 3 lấy từ DeFx
        if (sangDs[st][g] == null && !sangDsTried[st][g]) { sangDsTried[st][g] = true; sangDs[st][g] = NangCapFx.img("/um/db" + st + "_" + g + ".png"); }
        return sangDs[st][g];
    }
    /**
     * Exactly n bytes are required. A shorter resource makes readFully throw, which is caught, so
     * a truncated table yields null just like a missing one.
     */
    static byte[] doc(String p, int n) {
        try {
            InputStream in = new UMinhDo().getClass().getResourceAsStream(p);
            if (in == null) return null;
            DataInputStream dis = new DataInputStream(in);
            byte[] b = new byte[n];
            dis.readFully(b); dis.close(); return b;
        } catch (Throwable t) { return null; }
    }
    static byte[] neo() { if (neo == null && !neoTried) { neoTried = true; neo = doc("/um/neo.bin", 6600); } return neo; }
    static byte[] neoD() { if (neoD == null && !neoDTried) { neoDTried = true; neoD = doc("/um/neod.bin", 9900); } return neoD; }

    /** Bộ đếm nhịp vẽ (giá trị tuyệt đối). */
    static int spd() { int c = selnoVo.Game.tick; return c < 0 ? -c : c; }
    public static boolean veIcon(Graphics g, int gr, int v, int x, int y) {
        Image im = icon(gr, v); if (im == null) return false;
        // Frame row = spd/3 % 12; at spd 40 that is 13 % 12 = 1, so srcY 24. Drawn 4 px up-left of
        // (x, y); false lets the caller draw its own fallback.
        g.drawRegion(im, 0, (spd() / 3 % FRAME_COUNT) * 24, 24, 24, Sprite.TRANS_NONE, x - 4, y - 4, 0); return true;
    }
    public static boolean veIconD(Graphics g, int gr, int s, int x, int y) {
        Image im = iconD(gr, s); if (im == null) return false;
        g.drawRegion(im, 0, (spd() / 3 % FRAME_COUNT) * 24, 24, 24, Sprite.TRANS_NONE, x - 4, y - 4, 0); return true;
    }
    static final int[] pos = new int[2];
    /** Đọc điểm neo (x, y) thứ e của khối b; (-1,-1) hoặc x = -128 là không có điểm. */
    static boolean diem(byte[] neolist, int b, int e, int[] out) {
        // Block b, point e sits at byte b*22 + e*2; e.g. b=2, e=3 gives offset 50.
        int off = b * 22 + e * 2; if (neolist == null || off + 1 >= neolist.length) return false;
        // out is filled before the validity test, so callers must only read pos after a true
        // result; signed bytes allow offsets -128..127.
        out[0] = neolist[off]; out[1] = neolist[off + 1];
        return !(neolist[off] == (byte) 0xFF && neolist[off + 1] == (byte) 0xFF) && neolist[off] != (byte) 0x80;
    }
    public static void vePart(Graphics g, Image seg, int gr, int e, int b,
                              int cropX, int cropY, int segW, int segH,
                              int outL, int bx, int by, int phase) {
        byte[] neolist = neo();
        int ph = spd() + phase;
        // Drawn before the segment so the dots sit behind it.
        if (neolist != null) drawOrbit(g, gr, neolist, b, outL, bx, by, ph, e);
        // With TOP|RIGHT, bx is the right edge of the mirrored segment, which extends leftwards.
        if (outL == 2) g.drawRegion(seg, cropX, cropY, segW, segH, Sprite.TRANS_MIRROR, bx, by, Graphics.TOP | Graphics.RIGHT);
        else g.drawRegion(seg, cropX, cropY, segW, segH, Sprite.TRANS_NONE, bx, by, 0);
        Image sv = sang(gr);
        // Adding e*11 shifts the sweep's start per effect type so different parts don't flash
        // together.
        if (sv != null) quet(g, sv, cropX, cropY, segW, segH, outL, bx, by, ph + e * 11);
        if (neolist != null) drawEffect(g, gr, e, neolist, b, outL, bx, by, ph);  // vẽ sau cùng, nằm trên part
    }

    /** Toạ độ x theo chiều lật (outL == 2 là lật ngang). */
    static int mirrorX(int outL, int bx, int dx) { return outL == 2 ? bx - 1 - dx : bx + dx; }

    /** Chấm sáng chạy quanh part theo các điểm neo 3..10. */
    static void drawOrbit(Graphics g, int cat, byte[] neolist, int b, int outL, int bx, int by, int spd, int e) {
        Image fxImg = fx(cat); if (fxImg == null) return;
        // L advances every 3 ticks; the four dots sit two slots apart among anchors 3..10 and
        // rotate as L grows.
        int L = spd / 3;
        for (int j = 0; j < 4; j++) {
            // Example: L=5, j=1, e=0 gives anchor 3 + (7 & 7) = 10.
            if (diem(neolist, b, 3 + ((L + j * 2 + e) & 7), pos)) {
                // Mapping 3 to 1 makes the 7x7 sprite frames ping-pong 0,1,2,1.
                int fi = (L + j) & 3; if (fi == 3) fi = 1;
                g.drawRegion(fxImg, fi * 7, 0, 7, 7, Sprite.TRANS_NONE, mirrorX(outL, bx, pos[0]) - 3, by + pos[1] - 3, 0);
            }
        }
    }

    /** Vệt sáng rộng 3px quét ngang part trong 14 nhịp đầu của mỗi chu kỳ 54 nhịp. */
    static void quet(Graphics g, Image sv, int cropX, int cropY, int segW, int segH, int outL, int bx, int by, int spd) {
        // The band moves only during ticks 0..13 of each 54-tick cycle.
        int kx = spd % 54; if (kx >= 14) return;
        // For segW 22: kx 0 gives -3, kx 7 gives 11, kx 13 gives 23, so the band starts just left
        // of the part and exits past its right edge.
        int ox0 = -3 + kx * (segW + 6) / 14;
        // The clip is saved here and restored after drawing; clipRect only narrows it, so skipping
        // the restore would cut all later drawing to the band.
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        // When mirrored, the band is measured from the right edge bx, so it sweeps right-to-left
        // on screen.
        int cl = outL == 2 ? bx - ox0 - 3 : bx + ox0, wl = 3;
        int ox = outL == 2 ? bx - segW : bx;
        g.clipRect(cl, by, wl, segH);
        if (outL == 2) g.drawRegion(sv, cropX, cropY, segW, segH, Sprite.TRANS_MIRROR, bx, by, Graphics.TOP | Graphics.RIGHT);
        else g.drawRegion(sv, cropX, cropY, segW, segH, Sprite.TRANS_NONE, ox, by, 0);
        g.setClip(cx, cy, cw, ch);
    }

    /** Hiệu ứng riêng theo loại e, vẽ tại các điểm neo của khối b. */
    static void drawEffect(Graphics g, int cat, int e, byte[] neolist, int b, int outL, int bx, int by, int spd) {
        Image fx = fx(cat); if (fx == null) return;
        if (e == 0) {
            if (!diem(neolist, b, 2, pos)) return;
            int tx = pos[0], ty = pos[1]; int ax = tx, ay = ty;
            // tx and ty are copied first because this second diem call overwrites pos.
            if (diem(neolist, b, 0, pos)) { ax = pos[0]; ay = pos[1]; } // hướng bay = từ điểm 0 tới điểm 2
            // If point 0 is missing, dx = dy = 0 and len is clamped to 1 to avoid division by
            // zero; particles then only spread and rise.
            int dx = tx - ax, dy = ty - ay; int len = UMinhFx.isqrt(dx * dx + dy * dy); if (len < 1) len = 1;
            int o = mirrorX(outL, bx, tx); int ry = by + ty;
            int odx = outL == 2 ? -dx : dx;
            // Spark at point 2 shows frame 2 one tick-pair in four, otherwise frame 1.
            g.drawRegion(fx, ((spd / 2 & 3) == 0 ? 2 : 1) * 7, 0, 7, 7, Sprite.TRANS_NONE, o - 3, ry - 3, 0);
            // Each particle's age q runs 0..14, the three staggered by 5.
            for (int k = 0; k < 3; k++) { int q = (spd / 2 + k * 5) % 15;  // 3 hạt bay theo hướng, tản ra dần
                // Moves about q/2 px along the point-0-to-point-2 direction (up to 7 px), drifts
                // sideways (k-1)*q/6 and rises q/5.
                int ox = o + odx * q / (len * 2) + (k - 1) * q / 6; int oy = ry + dy * q / (len * 2) - q / 5;
                // Age selects one of four 5x5 frames at y 26; q=14 gives 56/15 = 3, so x 15.
                g.drawRegion(fx, (q * 4 / 15) * 5, 26, 5, 5, Sprite.TRANS_NONE, ox - 2, oy - 2, 0); }
        } else if (e == 1) {
            if (!diem(neolist, b, 1, pos)) return; int abx = mirrorX(outL, bx, pos[0]), aby = by + pos[1];
            for (int t = 0; t < 3; t++) {
                // The three 5x10 frames are offset by 3 mod 4 and placed at x -3, 0, +3, with the
                // middle one 2 px higher; the -9 lifts each frame to sit over the anchor.
                int i = (spd / 3 + t * 3) & 3; int sx = abx + (t - 1) * 3, sy2 = aby + (t == 1 ? -2 : 0);
                g.drawRegion(fx, i * 5, 7, 5, 10, Sprite.TRANS_NONE, sx - 2, sy2 - 9, 0);
            }
        } else if (e == 2) {
            if (!diem(neolist, b, 0, pos)) return; int ax = mirrorX(outL, bx, pos[0]), ay = by + pos[1];
            // Over 16 steps of 3 ticks the frame sequence is 0,0,1,1,2,2,2,1,1,0,0, then hidden
            // for steps 11..15.
            int sf = spd / 3 % 16; int idx = sf < 2 ? 0 : sf < 4 ? 1 : sf < 7 ? 2 : sf < 9 ? 1 : sf < 11 ? 0 : -1;
            if (idx >= 0) g.drawRegion(fx, idx * 9, 17, 9, 9, Sprite.TRANS_NONE, ax - 4, ay - 4, 0);
            // At the peak (steps 5 and 6), the fourth 9x9 cell is overlaid.
            if (sf == 5 || sf == 6) g.drawRegion(fx, 27, 17, 9, 9, Sprite.TRANS_NONE, ax - 4, ay - 4, 0);
        } else if (e == 3) {
            if (!diem(neolist, b, 0, pos)) return; int ax = mirrorX(outL, bx, pos[0]), ay = by + pos[1];
            // A short 0,1,2,1,0 flash over tick-pairs 0..4, then hidden for the other 19 of every
            // 24.
            int sf = spd / 2 % 24; int idx = (sf == 0 || sf == 4) ? 0 : (sf == 1 || sf == 3) ? 1 : sf == 2 ? 2 : -1;
            if (idx >= 0) g.drawRegion(fx, idx * 9, 17, 9, 9, Sprite.TRANS_NONE, ax - 4, ay - 4, 0);
        } else {                                       // 3 hạt bay lên, lượn theo hình sin
            // The three particles start from anchors 1, 10 and 5 (k=1: 3 + (7 & 7); k=2: 3 + (10 &
            // 7)).
            for (int k = 0; k < 3; k++) { if (diem(neolist, b, k == 0 ? 1 : 3 + ((k * 3 + 4) & 7), pos)) {
                // q runs 0..20 and lifts the particle q px; the sn term shifts it sideways, with
                // k*80 separating the three paths.
                int q = (spd / 2 + k * 7) % 21; int ox = mirrorX(outL, bx, pos[0]) + (NangCapFx.sn(q * 24 + k * 80) * 2 >> 10); int oy = by + pos[1] - q;
                // Age picks one of four 5x5 frames: q*4/21 gives 0..3.
                g.drawRegion(fx, (q * 4 / 21) * 5, 26, 5, 5, Sprite.TRANS_NONE, ox - 2, oy - 2, 0); } }
        }
    }

    public static void vePartD(Graphics g, Image seg, int cat, int e, int b,
                               int cropX, int cropY, int segW, int segH,
                               int dx, int dy, int outL, int bx, int by, int phase) {
        byte[] neolist = neoD();
        // khối neo: e*3 + nhóm (nhóm > 2 dùng khối của nhóm 2), mỗi khối 30 mục
        int gEff = e * 3 + (cat > 2 ? 2 : cat);
        // Example: e=2, cat=1 gives group 7; b=4 gives block 214, byte 4708. 15 groups of 30
        // blocks fill the 9900-byte table.
        int b2 = gEff * 30 + b;
        int spd = spd() + phase;
        // Anchor points are relative to an origin 16 px to the side and 32 px above (bx, by), on
        // the side set by the flip.
        int cx = outL == 2 ? bx + 16 : bx - 16, cy = by - 32;
        if (neolist != null) drawOrbit(g, cat, neolist, b2, outL, cx, cy, spd, e);
        // px is always the segment's left edge, so the draw below can use TOP|LEFT in both
        // orientations.
        int px = outL == 2 ? bx + 16 - dx - segW : bx - 16 + dx;
        g.drawRegion(seg, cropX, cropY, segW, segH, outL == 2 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, px, by - 32 + dy, Graphics.TOP | Graphics.LEFT);
        Image sv = sangD(e, cat);
        // quet's mirrored branch treats its x as the right edge, hence px + segW when mirrored.
        if (sv != null) quet(g, sv, cropX, cropY, segW, segH, outL, outL == 2 ? px + segW : px, by - 32 + dy, spd + e * 11);
        if (neolist != null) drawEffect(g, cat, e == 3 ? 3 : e, neolist, b2, outL, cx, cy, spd);
    }

    static final Image[][] sangBs = new Image[5][3];
    static final boolean[][] sangBsTried = new boolean[5][3];
    static byte[] neoB; static boolean neoBTried;
    /**
     * Same layout as neoD: 450 blocks addressed by (e*3 + group)*30 + b.
     */
    static byte[] neoB() { if (neoB == null && !neoBTried) { neoBTried = true; neoB = doc("/um/neob.bin", 9900); }
                           return neoB; }
    static Image sangB(int e, int cat) {
        // Group 3 is taken from DeFx; other groups load hb<e>_<cat>.png.
        if (cat == 3) return DeFx.hdb(e);
        if (sangBs[e][cat] == null && !sangBsTried[e][cat]) { sangBsTried[e][cat] = true;
            sangBs[e][cat] = NangCapFx.img("/um/hb" + e + "_" + cat + ".png"); }
        return sangBs[e][cat];
    }
    static Image iconB(int g, int s) {
        // Same bounds as iconD; group 3 comes from DeFx.iconH.
        if (g == 3) return DeFx.iconH(s);
        if (g < 0 || g > 2 || s < 0 || s > 4) return null;
        if (iconsB[g][s] == null && !iconsBTried[g][s]) { iconsBTried[g][s] = true;
            iconsB[g][s] = NangCapFx.img("/um/h" + g + "_" + s + ".png"); }
        return iconsB[g][s];
    }
    static final Image[][] iconsB = new Image[3][5];
    static final boolean[][] iconsBTried = new boolean[3][5];
    public static boolean veIconB(Graphics g, int gr, int s, int x, int y) {
        Image im = iconB(gr, s); if (im == null) return false;
        g.drawRegion(im, 0, (spd() / 3 % FRAME_COUNT) * 24, 24, 24, Sprite.TRANS_NONE, x - 4, y - 4, 0); return true;
    }
    public static boolean vePartB(Graphics g, Image seg, int cat, int e, int b,
                                  int cropX, int cropY, int segW, int segH,
                                  int dx, int dy, int outL, int bx, int by, int phase) {
        // The fx sprite sheet is loaded separately inside drawOrbit and drawEffect; if it is
        // missing, those layers are silently skipped.
        byte[] neolist = neoB(); Image sv = sangB(e, cat);
        if (neolist == null && sv == null) return false;   // không có dữ liệu hiệu ứng: để nơi gọi tự vẽ
        int gEff = e * 3 + (cat > 2 ? 2 : cat);
        int b2 = gEff * 30 + b;
        int spd = spd() + phase;
        // Same steps as vePartD, but the origin is 20 px to the side instead of 16.
        int cx = outL == 2 ? bx + 20 : bx - 20, cy = by - 32;
        if (neolist != null) drawOrbit(g, cat, neolist, b2, outL, cx, cy, spd, e);
        int px = outL == 2 ? bx + 20 - dx - segW : bx - 20 + dx;
        g.drawRegion(seg, cropX, cropY, segW, segH, outL == 2 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, px, by - 32 + dy, Graphics.TOP | Graphics.LEFT);
        if (sv != null) quet(g, sv, cropX, cropY, segW, segH, outL,
                             outL == 2 ? px + segW : px, by - 32 + dy, spd + e * 11);
        if (neolist != null) drawEffect(g, cat, e == 3 ? 3 : e, neolist, b2, outL, cx, cy, spd);
        return true;
    }
}
