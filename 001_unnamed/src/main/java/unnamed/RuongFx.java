/*
 * Lays out, paints and handles taps for a grid panel in a compact layout, used only while
 * Game.compact is set. mo sizes the panel and writes cot and O_H into its visibleCols and
 * cellSize. ve and cham accept only panels carrying those values and otherwise return false.
 * Column and row counts live in the shared statics cot and hang, so every panel laid out here
 * shares one geometry. mo also saves the active panel in truoc, and giu takes it once and may make
 * it active again.
 */
package unnamed;

import selnoVo.Game;
import selnoVo.TerrainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RuongFx {


    static final int O_H = 40;


    private RuongFx() {}


    static boolean bat() {
        return Game.compact;
    }


    public static void mo(GridPanel p) {
        // Saved before the compact check, so giu sees the previously active panel even when the
        // layout is not applied.
        truoc = GridPanel.active;
        try {
            if (!bat()) return;
            int sw = Game.width, sh = Game.height;

            // Removes a 24 px margin and seven 8 px gaps, then splits the rest into 32 px slots; a
            // 320 px wide screen gives (320-24-56)/32 = 7 columns.
            int cols = ((sw - 24) - 7 * 8) / 32;
            if (cols > 8) cols = 8;
            if (cols < 4) return;
            int rows = (sh - Overlay.barHeight - 23 - 70 - 30) / O_H;
            if (rows < 3) return;
            p.cols = cols;
            p.relayout();
            // Visible columns come from the width relayout produced, not from cols, and are
            // clamped to 4..8.
            cot = (p.width - O_H) / O_H;
            if (cot > 8) cot = 8;
            if (cot < 4) cot = 4;
            hang = (sh - Overlay.barHeight - 23 - 70 - 30) / O_H;
            if (hang > 6) hang = 6;
            if (hang < 3) hang = 3;
            // The height is the 23 px header, the grid body with 10 px padding, and 62 px for the
            // label and balance lines drawn below it.
            p.height = 23 + hang * O_H + 10 + 62;
            p.x = sw / 2 - p.width / 2;
            p.y = (sh - Overlay.barHeight) / 2 - p.height / 2;
            if (p.y < 2) p.y = 2;
            // ve and cham compare against these two values to know this panel was laid out here.
            p.visibleCols = cot;
            p.cellSize = O_H;
        } catch (Throwable t) {}
    }


    public static void giu() {
        // truoc is cleared before anything else, so a saved panel is considered at most once.
        GridPanel p = truoc;
        truoc = null;
        try {
            if (p == null) return;
            if (p == GridPanel.active) return;
            Overlay om = Game.currentScreen;
            // The panel is made active again only when the screen showing is the panel itself or a
            // FormulaTable it owns.
            if (om == p || FormulaTable.instance != null && om == FormulaTable.instance && FormulaTable.instance.owner == p) {
                GridPanel.active = p;
                p.items = Assets.emptyList;
            }
        } catch (Throwable t) {}
    }


    static int gx(GridPanel p) {
        // Centres the grid body, which is cot cells plus 16 px of padding wide.
        return Game.width / 2 - (cot * O_H + 16) / 2;
    }

    static int gy(GridPanel p) {
        return p.y + 23;
    }


    static GridPanel truoc;

    static int cot = 6;

    static int hang = 5;


    /**
     * Returns true only when it painted the panel. It returns false when compact mode is off, when
     * mo did not set up the panel, or when drawing threw.
     */
    public static boolean ve(GridPanel me, Graphics g) {
        if (!bat()) return false;
        if (me.visibleCols != cot || me.cellSize != O_H) return false;
        try {
            if (me.bubble != null) me.bubble.paint(g);
            g.translate(me.shiftX, 0);
            Overlay.drawPanel(g, me.y, me.cols, me.height, me.style);
            int gw = cot * O_H + 16;
            int gh = hang * O_H + 10;
            int gx = gx(me), gy = gy(me);

            g.setColor(0x3A7AB8);
            g.fillRoundRect(gx, gy, gw, gh, 6, 6);

            // Rows beyond the hang visible ones, in pixels; 8 rows with hang 5 gives 120.
            int maxScroll = me.totalRows * O_H - hang * O_H;
            if (maxScroll < 0) maxScroll = 0;
            if (GridPanel.scrollX > maxScroll) GridPanel.scrollX = maxScroll;
            if (GridPanel.scrollY > maxScroll) GridPanel.scrollY = maxScroll;
            int cx = gx + 8;
            int cy = gy + 6;

            // keep the selected row roughly centred unless the player is navigating
            if (!CostumeFx.navQ()) {
                if (me.selectedIndex >= 0) {
                    // Centres the selected row: index 20 with cot 6 is row 3, and with hang 5, (3
                    // - 2) * 40 gives scrollY 40.
                    GridPanel.scrollY = (me.selectedIndex / cot - (hang - 1) / 2) * O_H;
                    if (GridPanel.scrollY < 0) GridPanel.scrollY = 0;
                    if (GridPanel.scrollY > maxScroll) GridPanel.scrollY = maxScroll;
                }
            }

            int s60 = g.getTranslateX(), s64 = g.getTranslateY();
            g.setClip(cx - 4, cy - 3, gw - 8, gh - 6);
            g.translate(0, -GridPanel.scrollY);
            Vector items = me.items;
            int x = 0, y = 0;
            int i = 0, n = items == null ? 0 : items.size();
            for (; i < n; i++) {
                Item it = (Item) items.elementAt(i);
                int cellX = cx + x * O_H + ShopScreen.cellOffsetX, cellY = cy + y * O_H + ShopScreen.cellOffsetY;
                int sy = cellY - GridPanel.scrollY - gy;
                // Cells lying more than one cell outside the visible body are skipped.
                if (sy > -O_H && sy < gh + O_H) {
                    if (i == me.selectedIndex) {
                        g.setColor(0xFFDB49);
                        g.fillRect(cellX - 12, cellY - 12, 40, 40);
                    }
                    if (it.isHighlighted) {
                        g.setColor(0x55A4F2);
                        g.fillRect(cellX, cellY, 16, 16);
                    }
                    it.drawIcon(g, cellX, cellY);
                    if (!it.hasIcon) {
                        // Draws one 2 px dot for each missing durability point, 4 px apart;
                        // durability 3 draws none.
                        int dur = 3 - it.durability;
                        for (int k = 0; k < dur; k++) {
                            g.setColor(i == me.selectedIndex ? 0 : 0xF9E82D);
                            g.fillRect(cellX + (k << 2), cellY, 2, 2);
                        }
                    }
                }
                if (++x == cot) {
                    x = 0;
                    y++;
                }
            }
            // Moves back to the saved origin, then widens the clip and zeroes the vertical
            // translation while keeping shiftX.
            g.translate(s60 - g.getTranslateX(), s64 - g.getTranslateY());
            g.setClip(0, 0, 1000, 1000);
            g.translate(0, -g.getTranslateY());

            if (maxScroll > 0) {

                int sbx = gx + gw - 5;
                int sby = gy + 5;
                int sbh = gh - 10;
                g.setColor(0x24496D);
                g.fillRect(sbx, sby, 3, sbh);

                // The thumb is the visible share of the track, at least 12 px long. Its position
                // is scrollY / maxScroll, and maxScroll is non-zero in this branch.
                int th = sbh * hang / (me.totalRows > 0 ? me.totalRows : 1);
                if (th < 12) th = 12;
                int ty = sby + (sbh - th) * GridPanel.scrollY / maxScroll;
                g.setColor(0xFFDB49);
                g.fillRect(sbx, ty, 3, th);
            }

            Character b = TerrainMidlet.network;
            int textY = gy + gh;
            if (me.label != null) FontDraw.mainFont.drawString(g, me.label, Game.width / 2, textY + 12, 3);
            if (b != null) {
                String info = new StringBuffer().append(String.valueOf(DateUtil.balanceLabel())).append(": ").append(TienFx.sXu(b.posX)).append(DateUtil.xuUnit()).append("-").append(TienFx.sLuong(b.posY)).append(DateUtil.luongUnit()).toString();
                FontDraw.mainFont.drawString(g, info, Game.width / 2, textY + 30, 3);
            }
            if (me.showDialog) {
                int cy2 = Game.height / 2, cx2 = Game.width / 2;
                Overlay.drawBox(cx2 - 75, cy2 - 30, 150, 60, g);
                FontDraw.mainFont.drawString(g, DateUtil.quantityTitle(), Game.centerX, cy2 - 15, 2);
                FontDraw.mainFont.drawString(g, new StringBuffer().append(String.valueOf(me.quantity)).append(" ").append(DateUtil.quantityUnit()).toString(), cx2, cy2 + 18 - 15, 2);
                g.drawRegion(Fonts.images[3], 0, 0, 13, 11, 4, cx2 - 40 + (Game.tick % 3), cy2 + 20 - 15, 0);
                g.drawRegion(Fonts.images[3], 0, 0, 13, 11, 7, cx2 + 30 - (Game.tick % 3), cy2 + 20 - 15, 0);
            }
            me.paintExtras(g);
        } catch (Throwable t) {
            return false;
        }
        return true;
    }


    /**
     * A short tap selects the cell under it. A tap on the cell that is already selected also runs
     * the left command's action.
     */
    public static boolean cham(GridPanel me) {
        try {
            if (!bat()) return false;
            if (me.visibleCols != cot || me.cellSize != O_H) return false;
            if (me.showDialog || me.items == null || me.items.size() == 0) return false;
            if (!Game.pointerReleased) return false;
            if (!Game.pointerIn(me.x, me.y, me.width, me.height)) return false;
            // The release is consumed once it falls inside the panel, even when it then proves to
            // be a drag.
            Game.pointerReleased = false;
            me.dragged = false;
            int dy = Game.pointerStartY - Game.pointerY;
            if (dy < 0) dy = -dy;
            // Vertical movement of 10 px or more counts as a scroll drag, not a tap.
            if (dy >= 10) return false;
            int gx = gx(me) + 5;
            int gy = gy(me) - 1;
            int tx = Game.pointerX;
            int ty = Game.pointerY;
            if (tx < gx || tx >= gx + cot * O_H || ty < gy(me) + 3 || ty >= gy(me) + 7 + hang * O_H) return false;
            int col = (tx - gx) / O_H;
            // Counts rows from the top of the scrolled content. A tap 50 px below gy with scrollY
            // 40 is row 2, and with col 2 and cot 6 that is index 14.
            int row = (GridPanel.scrollY + ty - gy) / O_H;
            if (row < 0) row = 0;
            int idx = row * cot + col;
            if (idx > me.items.size() - 1) return false;
            if (idx == me.selectedIndex && me.leftCommand != null && me.leftCommand.action != null) me.leftCommand.action.run();
            me.selectedIndex = idx;
            me.refreshSelection();
        } catch (Throwable t) {}
        return false;
    }
}
