/*
 * Draws an animated lobby figure from sprite sheets, with orbiting sprites and rising sparks,
 * scaled to 70% by k. Sheets load lazily whenever the ice flag changes and are held in statics.
 * dang records which of four holders owns the loaded resources, and giu releases the previous
 * holder's before switching. khung cuts frames from flat tables, rong places the orbiters in front
 * of or behind the body by the sign of their sine, and tan runs a fixed pool of sparks.
 */
package unnamed;

import selnoVo.Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SanhFx {

    private SanhFx() {}

    static int k(int v) { return v * 70 / 100; }
    static int dang;
    /**
     * Switching owner releases what the old owner held: 1 clears this class's images, and 2 to 4
     * call the other classes' releaseSanh. Passing the current owner does nothing.
     */
    static void giu(int m) { if (dang == m) return; int o = dang; dang = m; if (o == 1) boRex(); else if (o == 2) HacLongFx.releaseSanh(); else if (o == 3) HonDonBossFx.releaseSanh(); else if (o == 4) LinhMieuFx.releaseSanh(); }
    static void boTatCa() { if (dang != 0) giu(0); }
    // table entries are groups of six: srcX, srcY, width, height, offsetX, offsetY
    static void khung(Graphics g, Image sh, short[] tb, int idx, int my, int px, int py) { int o = idx * 6; if (o < 0 || o + 6 > tb.length) return; int tw = tb[o+2], xx = my == 2 ? px - tb[o+4] - tw : px + tb[o+4]; g.drawRegion(sh, tb[o], tb[o+1], tw, tb[o+3], my, xx, py + tb[o+5], 20); }

    static Image rexL, glowL, d3L; static int rexV = -1;
    static void boRex() { rexL = null; glowL = null; d3L = null; rexV = -1; }
    static boolean rex(Graphics g, int cx, int footY, boolean ice) {
        // Reloads only when the variant changes; rexV starting at -1 forces the first load.
        int v = ice ? 1 : 0; if (rexV != v) { giu(1); boRex(); rexV = v; rexL = ThachDauFx.load(ice ? "/lob/rex_ice.png" : "/lob/rex_red.png");
            if (rexL != null) { ThachDauFx.release(); glowL = ThachDauFx.load(ice ? "/lob/glow_td_ice.png" : "/lob/glow_td.png"); d3L = ThachDauFx.load(ice ? "/lob/d3_td_ice.png" : "/lob/d3_td.png"); } }
        if (rexL == null) return false;
        // The body advances one frame every 4 ticks through 12 frames. Drawing back orbiters, then
        // the body, sparks and front orbiters gives the layering.
        try { int frame = Game.tick, fi = (frame / 4) % 12;
            if (glowL != null) g.drawImage(glowL, cx, footY - k(62), 3);
            rong(g, cx, footY, frame, false);
            khung(g, rexL, ice ? SanhData.TB_REX_ICE : SanhData.TB_REX_RED, fi, 2, cx, footY);
            tan(g, cx, footY, frame, ice);
            rong(g, cx, footY, frame, true); } catch (Throwable t) {}
        return true;
    }

    static void rong(Graphics g, int cx, int footY, int frame, boolean front) {
        if (d3L == null) return;
        for (int c = 0; c < 3; c++) {
            // Three orbiters 120 degrees apart; sin and cos results are shifted right by 10 as
            // fixed-point values.
            int a = (frame * 2 + c * 120) % 360, s = ThachDauFx.sin(a);
            if (s > 0 != front) continue;
            int r = k(128 + c * 12), rh = k(30 + c * 7);
            int x = cx + ((ThachDauFx.cos(a) * r) >> 10), y = footY - k(64 + c * 12) + ((s * rh) >> 10) + k((ThachDauFx.sin(frame * 6 + c * 50) * 4) >> 10);
            int fr = ((frame >> 1) + c * 3) & 7, my = s > 0 ? 2 : 0;
            if (front) g.drawRegion(d3L, fr * SanhData.D3_FW, 0, SanhData.D3_FW, SanhData.D3_FH, my, x, y, 3);
            else g.drawRegion(d3L, fr * SanhData.D3_BW, SanhData.D3_BY, SanhData.D3_BW, SanhData.D3_BH, my, x, y, 3);
        }
    }

    static final int NE = 40;
    static final int[] ex = new int[NE], ey = new int[NE], evx = new int[NE], el = new int[NE];
    static int eFrame = -1;
    static final int[] EX3 = {-55, -30, -10, 10, 32, 52, 66}, EY3 = {-62, -66, -60, -86, -70, -84, -72};
    static void tan(Graphics g, int cx, int footY, int frame, boolean ice) {
        // Steps once for each new tick value and fills at most two free slots per step.
        if (frame != eFrame) { eFrame = frame; int spawn = 2; for (int i = 0; i < NE; i++) {
            // Positions are in sixteenths of a pixel: shifted left by 4 on spawn and right by 4
            // when drawn.
            if (el[i] > 0) { el[i]--; ex[i] += evx[i]; ey[i] -= k(18 + (i & 7)); }
            else if (spawn > 0) { spawn--; int a = ThachDauFx.rnd(EX3.length); int dx = k(EX3[a] + ThachDauFx.rnd(13) - 6); ex[i] = (cx - dx) << 4; ey[i] = (footY + k(EY3[a] - 4)) << 4; evx[i] = k(ThachDauFx.rnd(17) - 8); el[i] = 16 + ThachDauFx.rnd(22); }
        } }
        for (int i = 0; i < NE; i++) { int l = el[i]; if (l <= 0) continue;
            if (ice) g.setColor(l > 24 ? 0xF2FFFF : l > 12 ? 0x92DAFF : 0x3474C0);
            else g.setColor(l > 24 ? 0xFFF0A0 : l > 12 ? 0xFFA030 : 0xC83010);
            // Each spark fades through three shades as its life runs down and is 2 px wide while
            // life exceeds 22.
            int s = l > 22 ? 2 : 1; g.fillRect(ex[i] >> 4, ey[i] >> 4, s, s); }
    }
}
