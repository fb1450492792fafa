/*
 * Draws glowing line segments and round dot markers into one ARGB pixel buffer, then draws that
 * buffer onto the Graphics in a single call. ve works out the box that holds every segment and
 * point, grows it by the glow margin and cuts it to the clip. It then clears the shared static
 * buffer, runs doan for each segment and diem for each point, and hands the buffer to
 * PcNhap.veRGB. Every pixel keeps only the highest alpha written to it, so overlapping shapes take
 * the strongest value instead of blending.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AimFx {
    private AimFx() {
    }

    /**
     * Index is squared distance times 64, so 330 covers a distance just over 2.25 px, where the
     * outer alpha falls to zero (2.25² × 64 = 324).
     */
    static final int DMAX = 330;
    static final int[] edgeAlpha = new int[DMAX];
    static final int[] edgeMix = new int[DMAX];

    // Falloff tables indexed by squared distance * 64; d is the distance in thousandths of a pixel.
    static {
        for (int i = 0; i < DMAX; i++) {
            // d is sqrt(i/64) × 1000; for example i = 64 gives isq(1000000) = 1000, one pixel.
            int d = isq(i * 1000000 / 64);
            int a;
            int m;
            if (d <= 550) {
                a = 255;
                m = 0;
            } else if (d <= 1250) {
                // Between 0.55 and 1.25 px alpha falls linearly from 255 to 200 and the mix weight
                // climbs from 0 to 256; d = 900 gives a = 228, m = 128.
                a = 255 - ((d - 550) * 55 / 700);
                m = ((d - 550) * 256 / 700);
            } else if (d <= 2250) {
                int f = 2250 - d;
                // Quadratic fade from 200 down to 0 over the last pixel; d = 1750 gives f = 500
                // and a = 50.
                a = 200 * f / 1000 * f / 1000;
                m = 256;
            } else {
                a = 0;
                m = 256;
            }
            edgeAlpha[i] = a;
            edgeMix[i] = m;
        }
    }

    /**
     * Floor square root by binary search; hi starts at 46341 because 46340² still fits in an int,
     * so m*m never overflows.
     */
    static int isq(int v) {
        if (v <= 0) return 0;
        int lo = 0, hi = 46341;
        while (hi - lo > 1) {
            int m = (lo + hi) >>> 1;
            if (m * m <= v) lo = m;
            else hi = m;
        }
        return lo;
    }

    /**
     * Per-channel linear blend with weight w out of 256: w = 0 returns eg, w = 256 returns core;
     * the alpha byte is dropped.
     */
    static int tron(int eg, int core, int w) {
        int r = ((eg >> 16) & 255) + ((((core >> 16) & 255) - ((eg >> 16) & 255)) * w >> 8);
        int g = ((eg >> 8) & 255) + ((((core >> 8) & 255) - ((eg >> 8) & 255)) * w >> 8);
        int b = (eg & 255) + (((core & 255) - (eg & 255)) * w >> 8);
        return (r << 16) | (g << 8) | b;
    }

    public static void ve(Graphics g, short[] lx1, short[] ly1,
                          short[] lx2, short[] ly2, int[] lcolor,
                          int nLine, short[] px, short[] py, int nPoint) {
        if (nLine <= 0 && nPoint <= 0) return;
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (int i = 0; i < nLine; i++) {
            short ax = lx1[i] < lx2[i] ? lx1[i] : lx2[i], bx = lx1[i] < lx2[i] ? lx2[i] : lx1[i];
            short ay = ly1[i] < ly2[i] ? ly1[i] : ly2[i], by2 = ly1[i] < ly2[i] ? ly2[i] : ly1[i];
            if (ax < minX) minX = ax;
            if (bx > maxX) maxX = bx;
            if (ay < minY) minY = ay;
            if (by2 > maxY) maxY = by2;
        }
        for (int i = 0; i < nPoint; i++) {
            if (px[i] < minX) minX = px[i];
            if (px[i] > maxX) maxX = px[i];
            if (py[i] < minY) minY = py[i];
            if (py[i] > maxY) maxY = py[i];
        }
        // The margin covers the 3 px segment glow and the 4 px dot radius; max gets one more
        // because the box width is maxX - minX, which excludes maxX.
        minX -= 4;
        minY -= 4;
        maxX += 5;
        maxY += 5;
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        if (minX < cx) minX = cx;
        if (minY < cy) minY = cy;
        if (maxX > cx + cw) maxX = cx + cw;
        if (maxY > cy + ch) maxY = cy + ch;
        int bw = maxX - minX, bh = maxY - minY;
        if (bw <= 0 || bh <= 0 || bw > 2048 || bh > 2048) return;

        int area = bw * bh;
        if (buf.length < area) buf = new int[area];
        int[] buff = buf;
        // Clearing to zero alpha is required, because the max-alpha test in doan and diem would
        // otherwise keep pixels from the previous call.
        for (int i = 0; i < area; i++) buff[i] = 0;

        for (int i = 0; i < nLine; i++)
            doan(buff, bw, bh, minX, minY, lx1[i], ly1[i], lx2[i], ly2[i],
                    CostumeFx.aimEdge(lcolor[i]), CostumeFx.aimCore(lcolor[i]));
        for (int i = 0; i < nPoint; i++) diem(buff, bw, bh, minX, minY, px[i], py[i]);

        PcNhap.veRGB(g, buff, 0, bw, minX, minY, bw, bh, true);
    }

    /**
     * Shared across calls and only ever grown, never shrunk.
     */
    static int[] buf = new int[0];

    static void doan(int[] buff, int bw, int bh, int ox, int oy,
                     int x1, int y1, int x2, int y2, int eg, int core) {
        int minx = (x1 < x2 ? x1 : x2) - 3, maxx = (x1 < x2 ? x2 : x1) + 3;
        int miny = (y1 < y2 ? y1 : y2) - 3, maxy = (y1 < y2 ? y2 : y1) + 3;
        if (minx < ox) minx = ox;
        if (miny < oy) miny = oy;
        if (maxx >= ox + bw) maxx = ox + bw - 1;
        if (maxy >= oy + bh) maxy = oy + bh - 1;
        int dx = x2 - x1, dy = y2 - y1, l2 = dx * dx + dy * dy;
        for (int py = miny; py <= maxy; py++) {
            // Holds the row offset minus ox, so row + px indexes the buffer directly.
            int row = (py - oy) * bw - ox;
            int wy = py - y1;
            for (int px = minx; px <= maxx; px++) {
                int wx = px - x1;
                int dot = wx * dx + wy * dy, d2;
                // Before the start point, or on a zero-length segment, the distance is measured to
                // the start point, inside a ±3 box.
                if (l2 == 0 || dot <= 0) {
                    if (wx > 3 || wx < -3 || wy > 3 || wy < -3) continue;
                    d2 = (wx * wx + wy * wy) * 64;
                } else if (dot >= l2) {
                    int ex = px - x2, ey = py - y2;
                    if (ex > 3 || ex < -3 || ey > 3 || ey < -3) continue;
                    d2 = (ex * ex + ey * ey) * 64;
                } else {
                    // Cross product squared over length squared is the squared perpendicular
                    // distance; for (0,0)-(10,0) and pixel (5,1), cr = -10 and d2 = 64, one pixel.
                    int cr = wx * dy - wy * dx;
                    // Past |cr| = 5000, cr*cr*64 would overflow an int, so the value is computed
                    // in long and capped at DMAX.
                    d2 = (cr > 5000 || cr < -5000) ? (int) Math.min(DMAX, (long) cr * cr * 64 / l2)
                            : cr * cr * 64 / l2;
                }
                if (d2 >= DMAX) continue;
                int a = edgeAlpha[d2];
                if (a <= 0) continue;
                int idx = row + px;
                if (a > (buff[idx] >>> 24)) buff[idx] = (a << 24) | tron(eg, core, edgeMix[d2]);
            }
        }
    }

    static void diem(int[] buff, int bw, int bh, int ox, int oy, int cxp, int cyp) {
        // Rings by squared distance out to radius 4, with alpha falling from 255 to 90; the
        // corners of the 9×9 square are skipped.
        for (int py = cyp - 4; py <= cyp + 4; py++) {
            if (py < oy || py >= oy + bh) continue;
            for (int px = cxp - 4; px <= cxp + 4; px++) {
                if (px < ox || px >= ox + bw) continue;
                int dx = px - cxp, dy = py - cyp, d2 = dx * dx + dy * dy, a, col;
                if (d2 <= 1) {
                    a = 255;
                    col = 0xFFFFFF;
                } else if (d2 <= 4) {
                    a = 250;
                    col = 0xFFF0A0;
                } else if (d2 <= 9) {
                    a = 200;
                    col = 0xFFB43C;
                } else if (d2 <= 16) {
                    a = 90;
                    col = 0xFF7A1E;
                } else continue;
                int idx = (py - oy) * bw + (px - ox);
                if (a > (buff[idx] >>> 24)) buff[idx] = (a << 24) | col;
            }
        }
    }
}
