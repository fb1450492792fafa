/*
 * Lays out and draws compact, grid-style versions of three popup screens: the shop (ShopScreen),
 * the bank/auction list (ItemListScreen) and the bag/token shop (ShopScreen2). Each screen has an
 * open hook (moBn, moKv, moFr/khungFr) that sizes a grid from the screen size, a taoXx check that
 * reports whether that layout is in force, a veXx painter and, for two of them, a chamXx tap
 * handler. The static fields cot/hang describe the grid shared by the shop and list screens, and
 * cotFr/hangFr describe the bag grid. The anItem stream reader fills the per-item hidden flags and
 * prices, and both feed the bag filtering.
 */
package unnamed;

import selnoVo.Game;
import selnoVo.TerrainMidlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ShopFx {

    private ShopFx() {
    }

    /* ---- Compact shared state ---- */

    /** True when the Compact feature should drive the shop popups. */
    static boolean bat() {
        return Game.compact;
    }

    /** Grid columns for a compact panel on the current screen width, or 0 if the grid would be unusable. */
    static int rong() {
        // 24 + 56 px are reserved beside the panel and each column is 32 px: for width 240, (240 -
        // 80) / 32 = 5 columns; for width 176 the result is 3, which returns 0; for width 400 it
        // is 10, capped to 8.
        int cols = (Game.width - 24 - 56) / 32;
        if (cols > 8) {
            cols = 8;
        }
        return cols < 4 ? 0 : cols;
    }

    /* ============ Compact shop ============ */

    static final int O_H = 40;
    static final int O_FQ = 41;
    static final int DUOI = 80;
    static int cot = 6;
    static int hang = 5;
    static int cotFr = 6;
    static int hangFr = 4;

    /** Computes width + centered popup position for a shop screen. Returns false if it must fall back to the original. */
    static boolean khung(BaseScreen item) {
        int panelCols = rong();
        if (panelCols == 0) {
            return false;
        }
        int gridCols = ((panelCols << 5) + 56 - 40) / 40;
        if (gridCols > 8) {
            gridCols = 8;
        }
        if (gridCols < 4) {
            gridCols = 4;
        }
        int gridRows;
        int available = Game.height - Overlay.barHeight - 23 - 10 - DUOI - 16;
        gridRows = available / 40;
        if (gridRows < 2) {
            return false;
        }
        if (gridRows > 6) {
            gridRows = 6;
        }
        // cols must be set and relayout() called before width is read below, because the
        // horizontal centring uses item.width.
        item.cols = panelCols;
        item.relayout();
        // cot and hang are shared by every screen laid out here, so a later khung call for another
        // screen changes the grid that an earlier screen's taoXx check compares against.
        cot = gridCols;
        hang = gridRows;
        // Height sums the header, the grid rows, the padding and the DUOI info area: with hang 4
        // it is 23 + 160 + 10 + 80 = 273.
        item.height = 23 + hang * 40 + 10 + DUOI;
        item.x = Game.width / 2 - item.width / 2;
        // Centres the popup in the space above Overlay.barHeight, but never lets it start closer
        // than 2 px to the top.
        item.y = (Game.height - Overlay.barHeight) / 2 - item.height / 2;
        if (item.y < 2) {
            item.y = 2;
        }
        return true;
    }

    static int gx() {
        // Left edge of the grid panel, which is cot * 40 + 16 wide, centred on the screen: with
        // cot 4 on width 240 this is 120 - 88 = 32.
        return Game.width / 2 - (cot * 40 + 16) / 2;
    }

    static int maxCuon(int size) {
        // Total content height in whole rows minus the visible window: 25 items in 6 columns give
        // 5 rows, so 200 - 4 * 40 = 40 px of scroll when hang is 4. It is never negative.
        int max = (size + cot - 1) / cot * 40 - hang * 40;
        return max < 0 ? 0 : max;
    }

    /** Scroll target that keeps the selected row in the middle of the visible window. */
    static int theo(int selected, int maxScr) {
        // Scrolls so the selected row sits (hang - 1) / 2 rows from the top. Selected 20 with cot
        // 6 and hang 4 gives (3 - 1) * 40 = 80, which is then clamped to maxScr (40 in the maxCuon
        // example).
        int value = (selected / cot - (hang - 1) / 2) * 40;
        if (value < 0) {
            value = 0;
        }
        return value > maxScr ? maxScr : value;
    }

    /** Draws the item grid panel with continuous scrolling and a scrollbar. */
    static void luoi(Graphics g, Vector itemList, int visibleCount, int selected, int scrollY, int gx, int gy, int maxScr) {
        int panelW = cot * 40 + 16;
        int panelH = hang * 40 + 10;
        g.setColor(3832504);
        g.fillRoundRect(gx, gy, panelW, panelH, 6, 6);
        int gridY = gy + 6;
        int innerX = gx + 8;
        int tx = g.getTranslateX();
        int ty = g.getTranslateY();
        // The clip keeps scrolled cells inside the panel. The translation shifts every cell up by
        // scrollY, so cell coordinates stay unscrolled.
        g.setClip(innerX - 4, gridY - 3, panelW - 8, panelH - 6);
        g.translate(0, -scrollY);
        int column = 0;
        int row = 0;
        for (int index = 0; index < visibleCount; index++) {
            Item current = (Item) itemList.elementAt(index);
            int cellX = innerX + column * 40 + 9;
            int cellY = gridY + row * 40 + 5;
            // screenY is the cell's position relative to the panel top after scrolling. Cells more
            // than one row outside the window are skipped, but column and row still advance so
            // later cells land in place.
            int screenY = cellY - scrollY - gy;
            if (screenY > -40 && screenY < panelH + 40) {
                if (index == selected) {
                    g.setColor(16767817);
                    // The 40x40 selection square starts 12 px up and left of the icon origin,
                    // covering the whole cell.
                    g.fillRect(cellX - 12, cellY - 12, 40, 40);
                }
                if (current.isHighlighted) {
                    g.setColor(5612786);
                    g.fillRect(cellX, cellY, 16, 16);
                }
                current.drawIcon(g, cellX, cellY);
            }
            if (++column == cot) {
                column = 0;
                row++;
            }
        }
        // Undoes the scroll translation by moving back to the saved translation. It then opens the
        // clip and zeroes the vertical translation, so the scrollbar is drawn in unscrolled
        // coordinates with the horizontal shift kept.
        g.translate(tx - g.getTranslateX(), ty - g.getTranslateY());
        g.setClip(0, 0, 1000, 1000);
        g.translate(0, -g.getTranslateY());
        // The maxScr > 0 guard also keeps the thumb position division below from dividing by zero.
        if (maxScr > 0) {
            int rowCount = (visibleCount + cot - 1) / cot;
            int barX = gx + panelW - 5;
            int barY = gy + 5;
            int barH = panelH - 10;
            g.setColor(2378093);
            g.fillRect(barX, barY, 3, barH);
            // Thumb length is the visible fraction of the rows, at least 12 px. With panelH 170,
            // barH is 160; 5 rows with hang 4 give 128 px, and scrollY 40 of maxScr 40 puts the
            // thumb at offset (160 - 128) * 40 / 40 = 32.
            int thumb = barH * hang / (rowCount > 0 ? rowCount : 1);
            if (thumb < 12) {
                thumb = 12;
            }
            int clamped = scrollY < 0 ? 0 : (scrollY > maxScr ? maxScr : scrollY);
            g.setColor(16767817);
            g.fillRect(barX, barY + (barH - thumb) * clamped / maxScr, 3, thumb);
        }
    }

    /** Draws the player's xu - luong line centered at the given height. */
    static void tien(Graphics g, int y) {
        // The balance is read from TerrainMidlet.network, with posX as the xu amount and posY as
        // the luong amount. Nothing is drawn when it is null.
        Character me = TerrainMidlet.network;
        if (me == null) {
            return;
        }
        String line = DateUtil.balanceLabel() + ": " + TienFx.sXu(me.posX) + DateUtil.xuUnit() + "-" + TienFx.sLuong(me.posY) + DateUtil.luongUnit();
        FontDraw.mainFont.drawString(g, line, Game.width / 2, y, 3);
    }

    /**
     * Draws the info area under the grid. The balance line sits at infoY + 1, followed by three 16
     * px bars on a 20 px pitch for the title, price and detail text.
     */
    static void thongTin(Graphics g, int gx, int infoY, int popupHeight, String title, String priceLine, ScrollState priceScroll, String detail, ScrollState detailScroll) {
        int panelW = cot * 40 + 16;
        tien(g, infoY + 1);
        g.setColor(2378093);
        g.fillRoundRect(gx, infoY + 16, panelW, 16, 6, 6);
        g.fillRoundRect(gx, infoY + 36, panelW, 16, 6, 6);
        g.fillRoundRect(gx, infoY + 56, panelW, 16, 6, 6);
        // Text wider than panelW - 15 is marquee-scrolled. Its ScrollState is advanced over a
        // range of the text width minus panelW - 20 and the text is drawn shifted by its offset. A
        // null ScrollState leaves the line static, and the title never scrolls.
        int textMax = panelW - 15;
        int priceW = priceLine == null ? 0 : FontDraw.mainFont.stringWidth(priceLine);
        int detailW = detail == null ? 0 : FontDraw.mainFont.stringWidth(detail);
        if (priceScroll != null && priceW > textMax) {
            Scroller.advance(priceScroll, priceW - (panelW - 20));
        }
        if (detailScroll != null && detailW > textMax) {
            Scroller.advance(detailScroll, detailW - (panelW - 20));
        }
        // The clip keeps scrolled text inside the panel width. It is reset to a large area
        // afterwards so later drawing is not clipped.
        g.setClip(gx, infoY, panelW, popupHeight);
        if (title != null) {
            FontDraw.nameFont.drawString(g, title, gx + 6, infoY + 17, 0);
        }
        if (priceLine != null) {
            FontDraw.smallFont.drawString(g, priceLine, gx + 6 + ((priceScroll != null && priceW > textMax) ? priceScroll.offset : 0), infoY + 37, 0);
        }
        if (detail != null) {
            FontDraw.smallFont.drawString(g, detail, gx + 6 + ((detailScroll != null && detailW > textMax) ? detailScroll.offset : 0), infoY + 57, 0);
        }
        g.setClip(0, 0, 1000, 1000);
    }

    /** Index of the grid icon tapped, or -1; ignores drags and taps off any icon. */
    static int oCham(int panelY, int scrollY, int visibleCount) {
        // A release more than 9 px vertically away from the press point counts as a drag, so a
        // flick scroll of the grid never selects an item.
        int dy = Game.pointerStartY - Game.pointerY;
        if (dy < 0) {
            dy = -dy;
        }
        if (dy >= 10) {
            return -1;
        }
        // The hit area is offset 5 px right and 22 px down from the painted panel and grid.
        int gx = gx() + 5;
        int gy = panelY + 22;
        int px = Game.pointerX;
        int py = Game.pointerY;
        if (px < gx || px >= gx + cot * 40 || py < gy + 4 || py >= gy + 8 + hang * 40) {
            return -1;
        }
        int column = (px - gx) / 40;
        // The row adds scrollY so taps map to scrolled content. For example, a tap 85 px right and
        // 50 px down with scrollY 40 gives column 2 and row 2, so index 2 * cot + 2 = 14 when cot
        // is 6.
        int row = (scrollY + py - gy) / 40;
        if (row < 0) {
            row = 0;
        }
        int index = row * cot + column;
        // Taps on the empty cells of a partly filled last row map past the list end and return -1.
        return index > visibleCount - 1 ? -1 : index;
    }

    /* ---- ShopScreen entry points ---- */

    public static void moBn(ShopScreen tiendaGUI) {
        // Any exception leaves the screen with its normal layout; the compact fields are only
        // written after khung succeeds.
        try {
            if (!bat() || !khung(tiendaGUI)) {
                return;
            }
            // These static ShopScreen fields are what taoBn compares against cot and O_H to decide
            // whether the compact painter and tap handler apply.
            ShopScreen.columns = cot;
            ShopScreen.cellSize = O_H;
            ShopScreen.cellOffsetX = 9;
            ShopScreen.cellOffsetY = 5;
        } catch (Throwable t) {
        }
    }

    /** True when moBn laid the shop out for the current compact grid. */
    static boolean taoBn() {
        return bat() && ShopScreen.columns == cot && ShopScreen.cellSize == O_H;
    }

    /**
     * Returns true only after the whole compact view has been drawn. It returns false when the
     * compact layout is not in force or any step throws.
     */
    public static boolean veBn(ShopScreen screen, Graphics g) {
        if (!taoBn()) {
            return false;
        }
        try {
            if (screen.bubble != null) {
                screen.bubble.paint(g);
            }
            g.translate(screen.shiftX, 0);
            Overlay.drawPanel(g, screen.y, screen.cols, screen.height, screen.style);
            Vector items = screen.visibleItems;
            int visibleCount = items == null ? 0 : items.size();
            int maxPos = maxCuon(visibleCount);
            // maxScroll is published on ShopScreen so its own scrolling code is limited to the
            // same range as this grid.
            ShopScreen.maxScroll = maxPos;
            // Unless CostumeFx.navQ() reports otherwise, the scroll target follows the selection
            // on every paint. Both scroll values are then clamped to the current maximum, because
            // the item list may have shrunk.
            if (!CostumeFx.navQ() && screen.selectedIndex >= 0 && screen.selectedIndex < visibleCount) {
                ShopScreen.selectionOffset = theo(screen.selectedIndex, maxPos);
            }
            if (ShopScreen.selectionOffset > maxPos) {
                ShopScreen.selectionOffset = maxPos;
            }
            if (ShopScreen.selectionOffset < 0) {
                ShopScreen.selectionOffset = 0;
            }
            if (ShopScreen.scrollY > maxPos) {
                ShopScreen.scrollY = maxPos;
            }
            int gx = gx();
            int gy = screen.y + 23;
            luoi(g, items, visibleCount, screen.selectedIndex, ShopScreen.scrollY, gx, gy, maxPos);
            // The info area starts just below the grid panel, at hang rows of 40 px plus its 10 px
            // padding.
            thongTin(g, gx, gy + hang * 40 + 10, screen.height, screen.nameLine, screen.priceLine, screen.priceScroll, screen.detailLine, screen.firstLineScroll);
            screen.paintCommands(g);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Self-contained tap handler; selects the tapped item and always returns false. */
    public static boolean chamBn(ShopScreen item) {
        try {
            // Only a pending pointer release on a non-empty compact shop is handled. Presses and
            // moves are left alone.
            if (!taoBn() || item.visibleItems == null || item.visibleItems.size() == 0 || !Game.pointerReleased) {
                return false;
            }
            if (!Game.pointerIn(item.x, item.y, item.width, item.height)) {
                return false;
            }
            // The release is consumed only when it lands inside the popup, so taps outside stay
            // available to other handlers.
            Game.pointerReleased = false;
            ShopScreen.wasDragging = false;
            int index = oCham(item.y, ShopScreen.scrollY, item.visibleItems.size());
            if (index < 0) {
                return false;
            }
            // Tapping the already-selected item runs the left command's action before the
            // selection is refreshed. A first tap selects and a second tap on the same item acts.
            if (index == item.selectedIndex && item.leftCommand != null && item.leftCommand.action != null) {
                item.leftCommand.action.run();
            }
            item.selectedIndex = index;
            item.refreshSelection();
            return false;
        } catch (Throwable t) {
            return false;
        }
    }

    /* ---- ItemListScreen entry points (bank / auction) ---- */

    public static void moKv(ItemListScreen banco) {
        // Same as moBn but for the bank/auction list. ItemListScreen.columnCount and cellSize
        // become the marker that taoKv checks.
        try {
            if (!bat() || !khung(banco)) {
                return;
            }
            ItemListScreen.columnCount = cot;
            ItemListScreen.cellSize = O_H;
        } catch (Throwable t) {
        }
    }

    /** True when moKv laid the list out for the current compact grid. */
    static boolean taoKv() {
        return bat() && ItemListScreen.columnCount == cot && ItemListScreen.cellSize == O_H;
    }

    /**
     * Mirrors veBn for the bank/auction list. The differences are that the scroll target is frozen
     * while a quantity is being chosen and a quantity dialog is drawn on top.
     */
    public static boolean veKv(ItemListScreen screen, Graphics g) {
        if (!taoKv()) {
            return false;
        }
        try {
            if (screen.bubble != null) {
                screen.bubble.paint(g);
            }
            g.translate(screen.shiftX, 0);
            Overlay.drawPanel(g, screen.y, screen.cols, screen.height, screen.style);
            Vector items = screen.itemList;
            int visibleCount = items == null ? 0 : items.size();
            int maxPos = maxCuon(visibleCount);
            ItemListScreen.maxScroll = maxPos;
            if (!CostumeFx.navQ() && screen.selectedIndex >= 0 && screen.selectedIndex < visibleCount && !screen.choosingQuantity) {
                ItemListScreen.scrollTarget = theo(screen.selectedIndex, maxPos);
            }
            if (ItemListScreen.scrollTarget > maxPos) {
                ItemListScreen.scrollTarget = maxPos;
            }
            if (ItemListScreen.scrollTarget < 0) {
                ItemListScreen.scrollTarget = 0;
            }
            if (ItemListScreen.scrollPos > maxPos) {
                ItemListScreen.scrollPos = maxPos;
            }
            int gx = gx();
            int gy = screen.y + 23;
            luoi(g, items, visibleCount, screen.selectedIndex, ItemListScreen.scrollPos, gx, gy, maxPos);
            // The info text gets no ScrollState here, so it never scrolls; only the description
            // uses nameScroller.
            thongTin(g, gx, gy + hang * 40 + 10, screen.height, screen.nameText, screen.infoText, null, screen.descriptionText, screen.nameScroller);
            screen.paintCommands(g);
            if (screen.choosingQuantity) {
                int panelY = Game.height / 2;
                int panelX = Game.width / 2;
                // A 150x60 box centred on screen shows the title and current quantity. The two
                // arrows beside it jitter by Game.tick % 3 px in opposite directions.
                Overlay.drawBox(panelX - 75, panelY - 30, 150, 60, g);
                FontDraw.mainFont.drawString(g, DateUtil.quantityTitle(), Game.centerX, panelY - 15, 2);
                FontDraw.mainFont.drawString(g, screen.quantity + " " + DateUtil.quantityUnit(), panelX, panelY + 18 - 15, 2);
                g.drawRegion(Fonts.images[3], 0, 0, 13, 11, 4, panelX - 40 + (Game.tick % 3), panelY + 20 - 15, 0);
                g.drawRegion(Fonts.images[3], 0, 0, 13, 11, 7, panelX + 30 - (Game.tick % 3), panelY + 20 - 15, 0);
            }
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Self-contained tap handler; selects the tapped item and always returns false. */
    public static boolean chamKv(ItemListScreen screen) {
        try {
            // Taps are ignored while the quantity dialog is open, so the selection cannot change
            // under it.
            if (!taoKv() || screen.choosingQuantity || screen.itemList == null || screen.itemList.size() == 0 || !Game.pointerReleased) {
                return false;
            }
            if (!Game.pointerIn(screen.x, screen.y, screen.width, screen.height)) {
                return false;
            }
            Game.pointerReleased = false;
            // Clearing scrollSaved makes the list treat the tap as a fresh tap, not as the end of
            // a drag.
            ItemListScreen.scrollSaved = false;
            int index = oCham(screen.y, ItemListScreen.scrollPos, screen.itemList.size());
            if (index < 0) {
                return false;
            }
            if (index == screen.selectedIndex && screen.leftCommand != null && screen.leftCommand.action != null) {
                screen.leftCommand.action.run();
            }
            screen.selectedIndex = index;
            screen.refreshSelection();
            return false;
        } catch (Throwable t) {
            return false;
        }
    }

    /* ============ Compact bag ============ */

    static boolean[] anIt = new boolean[0];

    /**
     * Drops all hidden flags and rebuilds the bag grids, if a catalog is loaded, so every item
     * shows again.
     */
    static void datLaiAn() {
        anIt = new boolean[0];
        try {
            if (ShopScreen2.items != null && ShopScreen2.items.size() > 0) {
                moFr();
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Reads an unsigned-byte count, then for each entry one flag byte and two ints: the xu price
     * and the luong price. The prices overwrite posX/posY of the matching catalog item.
     */
    static void anItem(DataInputStream in) throws IOException {
        int count = in.readUnsignedByte();
        boolean[] flags = new boolean[count];
        for (int i = 0; i < count; i++) {
            // All three fields are read for every entry, even when no catalog item exists at that
            // index, so the stream stays aligned for the next entry.
            flags[i] = in.readByte() != 0;
            int xu = in.readInt();
            int lg = in.readInt();
            try {
                if (ShopScreen2.items != null && i < ShopScreen2.items.size()) {
                    TileInfo item = ShopScreen2.itemAt(i);
                    item.posX = xu;
                    item.posY = lg;
                }
            } catch (Throwable t) {
            }
        }
        // The flags replace the old array only after the whole list is read. The grids are then
        // rebuilt so hidden items disappear at once.
        anIt = flags;
        try {
            if (ShopScreen2.items != null && ShopScreen2.items.size() > 0) {
                moFr();
            }
        } catch (Throwable t) {
        }
    }

    static boolean biAn(int index) {
        // Indices of 36 and above are decided by VpFx.an, so flags read for those positions are
        // never consulted.
        if (index >= 36) {
            return VpFx.an(index);
        }
        boolean[] flags = anIt;
        return index >= 0 && index < flags.length && flags[index];
    }

    static int itemO(ItemGrid grid, int cursor) {
        int[] icons = grid.icons;
        // Returns 0 for a null icon array or an out-of-range cursor, including a selection of -1.
        return icons != null && cursor >= 0 && cursor < icons.length ? icons[cursor] : 0;
    }

    /** Catalog offset of the highlighted bag cell. */
    public static int chonFr(ItemGrid grid) {
        return itemO(grid, grid.selected);
    }

    /** Item states reordered to match the bag grid's slots. */
    public static int[] demFr() {
        // Each grid slot's icons value is used as an index into getItemStates(), giving a state
        // per visible slot. Values out of range and slots past the icon array stay 0, and without
        // a grid the states are returned unchanged.
        int[] states = ShopScreen2.getItemStates();
        ItemGrid grid = ShopScreen2.grid;
        int[] icons = grid != null ? grid.icons : null;
        if (icons == null) {
            return states;
        }
        int[] ids = new int[states.length];
        for (int i = 0; i < ids.length && i < icons.length; i++) {
            ids[i] = icons[i] >= 0 && icons[i] < states.length ? states[icons[i]] : 0;
        }
        return ids;
    }

    /**
     * Two passes: the first counts items not hidden by biAn, and the second collects their catalog
     * indices. With 40 items and 3 hidden, the result holds 37 indices in catalog order.
     */
    static int[] locItem(int total) {
        int kept = 0;
        for (int i = 0; i < total; i++) {
            if (!biAn(i)) {
                kept++;
            }
        }
        // null means no filtering: either nothing is hidden or everything is, and callers then use
        // every index.
        if (kept == total || kept == 0) {
            return null;
        }
        int[] indices = new int[kept];
        int cursor = 0;
        for (int i = 0; i < total; i++) {
            if (!biAn(i)) {
                indices[cursor++] = i;
            }
        }
        return indices;
    }

    public static void moFr() {
        // The token-shop bag grid in Fonts.bagGrid is refreshed first by locChon, independently of
        // the layout below.
        VpFx.moFr();
        locChon();
        try {
            if (ShopScreen2.items == null) {
                return;
            }
            int total = ShopScreen2.items.size();
            if (total == 0) {
                return;
            }
            int[] visible = locItem(total);
            int count = visible != null ? visible.length : total;
            int[] states = new int[count];
            for (int i = 0; i < count; i++) {
                states[i] = ShopScreen2.itemAt(visible != null ? visible[i] : i).type;
            }
            // The previously selected value is remembered so the same item stays selected in the
            // rebuilt grid. If it has been filtered out, slot 0 is used.
            int sel = ShopScreen2.grid != null ? chonFr(ShopScreen2.grid) : -1;
            int selectedSlot = 0;
            for (int i = 0; i < count; i++) {
                if (states[i] == sel) {
                    selectedSlot = i;
                    break;
                }
            }
            int panelCols = bat() ? rong() : 0;
            // Bag cells are 41 px (O_FQ): panelCols 8 gives (256 + 22) / 41 = 6 columns, while
            // panelCols 5 gives 4, which falls back below.
            int gridCols = ((panelCols << 5) + 56 - 34) / 41;
            if (gridCols > 8) {
                gridCols = 8;
            }
            // Rows use the height left after the bar, the header, the info box, padding and the
            // optional description row. They are capped at 6 and at the number of rows the items
            // fill.
            int gridRows = (Game.height - Overlay.barHeight - 25 - 97 - 10 - moTaH()) / O_FQ;
            if (gridRows > 6) {
                gridRows = 6;
            }
            // With no usable columns the plain fallback grid below is used
            int usedRows = gridCols > 0 ? (count + gridCols - 1) / gridCols : 0;
            if (gridRows > usedRows) {
                gridRows = usedRows;
            }
            if (panelCols == 0 || gridCols <= 4 || gridRows < 2) {
                // A fallback grid has at most 4 columns in compact mode, and compact mode is off
                // otherwise, so it never passes taoFr and the screen keeps its normal painting.
                ItemGrid fallback = !Game.compact ? new ItemGrid(states, 6, 3) : new ItemGrid(states, 4, 2);
                fallback.selected = selectedSlot;
                ShopScreen2.grid = fallback;
                return;
            }
            ItemGrid grid = new ItemGrid(states, gridCols, gridRows);
            // Scrolling may advance until the last row reaches the top row of the window.
            grid.scrollLimit = (gridRows - 1) * O_FQ;
            grid.selected = selectedSlot;
            cotFr = gridCols;
            hangFr = gridRows;
            ShopScreen2.grid = grid;
            // The static scroll values survive rebuilds, so they are clamped to the new content
            // height (rows * 41 minus the window height) before the next paint.
            int maxPos = grid.rows * O_FQ - grid.gridHeight;
            if (maxPos < 0) {
                maxPos = 0;
            }
            ItemGrid.scrollTarget = ItemGrid.scrollTarget < 0 ? 0 : (ItemGrid.scrollTarget > maxPos ? maxPos : ItemGrid.scrollTarget);
            ItemGrid.scrollPos = ItemGrid.scrollPos < 0 ? 0 : (ItemGrid.scrollPos > maxPos ? maxPos : ItemGrid.scrollPos);
            // An already open bag screen is re-sized at once to fit the new grid.
            if (ShopScreen2.instance != null) {
                khungFr(ShopScreen2.instance);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Rebuilds Fonts.bagGrid without the types VpFx.anChon excludes. The rebuild is skipped when
     * nothing is excluded and the current grid already shows every item. The selection is kept by
     * matching its value.
     */
    static void locChon() {
        try {
            if (ShopScreen2.items == null || Fonts.bagGrid == null) {
                return;
            }
            int total = ShopScreen2.items.size();
            int kept = 0;
            for (int i = 0; i < total; i++) {
                if (!VpFx.anChon(ShopScreen2.itemAt(i).type)) {
                    kept++;
                }
            }
            if (kept == total && Fonts.bagGrid.icons != null && Fonts.bagGrid.icons.length == total) {
                return;
            }
            int[] states = new int[kept];
            int cursor = 0;
            for (int i = 0; i < total; i++) {
                int state = ShopScreen2.itemAt(i).type;
                if (!VpFx.anChon(state)) {
                    states[cursor++] = state;
                }
            }
            int sel = Fonts.bagGrid != null ? chonFr(Fonts.bagGrid) : 0;
            ItemGrid grid = !Game.compact ? new ItemGrid(states, 5, 3) : new ItemGrid(states, 4, 2);
            for (int i = 0; i < states.length; i++) {
                if (states[i] == sel) {
                    grid.selected = i;
                    break;
                }
            }
            Fonts.bagGrid = grid;
        } catch (Throwable t) {
        }
    }

    /**
     * Like demFr, but for Fonts.bagGrid. The result is as long as the larger of the two arrays,
     * and slots past the icon array stay 0.
     */
    public static int[] demG() {
        int[] states = ShopScreen2.getItemStates();
        ItemGrid grid = Fonts.bagGrid;
        int[] icons = grid != null ? grid.icons : null;
        if (icons == null) {
            return states;
        }
        int[] ids = new int[icons.length > states.length ? icons.length : states.length];
        for (int i = 0; i < ids.length && i < icons.length; i++) {
            ids[i] = icons[i] >= 0 && icons[i] < states.length ? states[icons[i]] : 0;
        }
        return ids;
    }

    /* ---- ShopScreen2 entry points (bag / token shops) ---- */

    /** True when moFr built the compact bag grid (more than 4 columns). */
    static boolean taoFr() {
        return bat() && ShopScreen2.grid != null
                && ShopScreen2.grid.columns == cotFr && cotFr > 4;
    }

    /** Extra panel height for the description row when VpFx.active is set. */
    static int moTaH() {
        return VpFx.active ? 14 : 0;
    }

    /** Left-aligned caption that scrolls with a 40px gap when wider than maxWidth. */
    static void moTaVe(Graphics g, String text, int x, int y, int maxWidth) {
        int textWidth = FontDraw.nameFont.stringWidth(text);
        if (textWidth <= maxWidth) {
            FontDraw.nameFont.drawString(g, text, x, y, 0);
            return;
        }
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        // clipRect intersects with the caller's clip, which is saved above and restored after
        // drawing.
        g.clipRect(x, y, maxWidth, 14);
        // Marquee: the shift cycles over the text width plus a 40 px gap, and a second copy
        // follows one cycle behind. For a 100 px text, at tick 60 the shift is 120, so copies are
        // drawn at x - 120 and x + 20.
        int cycle = textWidth + 40;
        int shift = (Game.tick * 2) % cycle;
        FontDraw.nameFont.drawString(g, text, x - shift, y, 0);
        FontDraw.nameFont.drawString(g, text, (x - shift) + cycle, y, 0);
        g.setClip(cx, cy, cw, ch);
    }

    public static void khungFr(ShopScreen2 tienda) {
        try {
            if (!taoFr()) {
                return;
            }
            int panelCols = rong();
            if (panelCols == 0) {
                return;
            }
            // Height stacks the 25 px header, the grid window, the 72 px info block and the
            // optional description row. x centres the grid's own width, not the panel's.
            tienda.cols = panelCols;
            tienda.relayout();
            tienda.height = 25 + ShopScreen2.grid.gridHeight + 72 + moTaH();
            tienda.x = (Game.width - ShopScreen2.grid.gridWidth) >> 1;
            int maxPos = ShopScreen2.grid.rows * O_FQ - ShopScreen2.grid.gridHeight;
            if (maxPos < 0) {
                maxPos = 0;
            }
            // Clamped again here because this can be called on its own, after the grid or its
            // window size changed.
            ItemGrid.scrollTarget = ItemGrid.scrollTarget < 0 ? 0 : (ItemGrid.scrollTarget > maxPos ? maxPos : ItemGrid.scrollTarget);
            ItemGrid.scrollPos = ItemGrid.scrollPos < 0 ? 0 : (ItemGrid.scrollPos > maxPos ? maxPos : ItemGrid.scrollPos);
            tienda.y = (Game.height - Overlay.barHeight) / 2 - tienda.height / 2;
            if (tienda.y < 2) {
                tienda.y = 2;
            }
        } catch (Throwable t) {
        }
    }

    public static boolean veFr(ShopScreen2 screen, Graphics g) {
        // Also requires at least 5 panel columns on the screen itself, so a screen not sized by
        // khungFr keeps its normal painting.
        if (!taoFr() || screen.cols < 5) {
            return false;
        }
        try {
            if (screen.bubble != null) {
                screen.bubble.paint(g);
            }
            g.translate(screen.shiftX, 0);
            Overlay.drawPanel(g, screen.y, screen.cols, screen.height, screen.style);
            ItemGrid grid = ShopScreen2.grid;
            int gx = screen.x;
            int gy = screen.y + 25;
            // demFr() supplies the states in slot order, matching the filtered grid.
            grid.paint(gx, gy, g, demFr());
            int maxPos = grid.rows * O_FQ - grid.gridHeight;
            // The 2 px scrollbar appears only when there are more rows than the window shows. Its
            // thumb follows the same fraction and clamping as in luoi.
            if (grid.rows > hangFr && maxPos > 0) {
                int barX = gx + grid.gridWidth;
                int barY = gy;
                int barH = grid.gridHeight;
                g.setColor(2378093);
                g.fillRect(barX, barY, 2, barH);
                int thumb = barH * hangFr / (grid.rows > 0 ? grid.rows : 1);
                if (thumb < 12) {
                    thumb = 12;
                }
                int clamped = ItemGrid.scrollPos < 0 ? 0 : (ItemGrid.scrollPos > maxPos ? maxPos : ItemGrid.scrollPos);
                g.setColor(16767817);
                g.fillRect(barX, barY + (barH - thumb) * clamped / maxPos, 2, thumb);
            }
            TileInfo item = ShopScreen2.selectedItem();
            StringBuffer cost = new StringBuffer();
            if (item.isBlocking) {
                cost.append(DateUtil.blockedLabel()).append(": ").append(DateUtil.blockedText());
            } else {
                // A price of -1 means the item has no price in that currency, and the dash appears
                // only when both are present. For example, posX 100 and posY 5 give the xu part
                // for 100, then "-5 " and the luong unit.
                cost.append(item.posX == -1 ? "" : item.posX + DateUtil.xuUnit()).append(item.posY == -1 ? "" : (item.posX == -1 ? "" : "-") + item.posY + " " + DateUtil.luongUnit());
            }
            int rowY = gy + grid.gridHeight;
            tien(g, rowY + 5);
            g.setColor(2509680);
            g.fillRoundRect(gx - 2, rowY + 20, grid.gridWidth + 4, 46 + moTaH(), 6, 7);
            // The name is taken from the catalog entry at the selected slot's grid value. The
            // price and owned lines come from selectedItem().
            FontDraw.smallFont.drawString(g, ShopScreen2.itemAt(chonFr(grid)).name, gx + 5, rowY + 22, 0);
            FontDraw.smallFont.drawString(g, cost.toString(), gx + 4, rowY + 36, 0);
            // The owned line is left blank when the level is 0 or below.
            FontDraw.smallFont.drawString(g, item.level <= 0 ? "" : DateUtil.ownedLabel() + ": " + item.level + " " + DateUtil.quantityUnit(), gx + 4, rowY + 50, 0);
            String info = VpFx.moTa(item.type);
            if (info != null) {
                moTaVe(g, info, gx + 4, rowY + 64, grid.gridWidth - 4);
            }
            // The quantity dialog appears only while confirming, and only for item types below 36
            // or those VpFx.la accepts.
            if (screen.confirming && (VpFx.la(item.type) || item.type < 36)) {
                int dy = (Game.height - 80) >> 1;
                int dx = (Game.width - 140) >> 1;
                int id = chonFr(grid);
                Overlay.drawBox(dx - 5, dy, 150, 75, g);
                FontDraw.mainFont.drawString(g, DateUtil.quantityTitle(), Game.centerX, dy + 7, 2);
                ShopScreen2.itemAt(id).drawAt(g, dx + 20, dy + 25);
                FontDraw.mainFont.drawString(g, ShopScreen2.quantity + " " + DateUtil.quantityUnit(), dx + 70, dy + 25, 0);
                TileInfo purchase = ShopScreen2.itemAt(id);
                // Totals multiply the quantity by each unit price, skipping currencies priced -1:
                // quantity 3 with posX 100 and posY -1 shows only the xu total for 300.
                String total = (purchase.posX == -1 ? "" : (ShopScreen2.quantity * purchase.posX) + DateUtil.xuUnit())
                        + (purchase.posY == -1 ? "" : (purchase.posX == -1 ? "" : "/") + (ShopScreen2.quantity * purchase.posY) + " luong");
                FontDraw.mainFont.drawString(g, total, Game.centerX, dy + 52, 2);
                g.drawRegion(Fonts.images[3], 0, 0, 13, 11, 4, dx + 45 + (Game.tick % 3), dy + 27, 0);
                g.drawRegion(Fonts.images[3], 0, 0, 13, 11, 7, dx + 115 - (Game.tick % 3), dy + 27, 0);
            }
            // Commands are painted last so they sit above the grid, the info box and any dialog.
            screen.paintCommands(g);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
