/*
 * Supplies drawing and table data for the two character codes 12 and 13. Body sheets load lazily
 * once per code and are cached, while parts and icons come from a LongMaFx sheet or
 * ItemSet.sheets. veThan and part return true on every path so the caller treats drawing as
 * handled, but icon returns false for shared equipment. part reads curJe, so datJe must run before
 * parts of a set are drawn. The remaining methods adjust codes, name lists, stat tables and
 * vertical offsets of UI rows.
 */
package unnamed;

import selnoVo.Game;
import selnoVo.TerrainMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Hai nhân vật mới: TT (12) và NV14 (13) — ảnh thân, bộ phận, icon, tên và lề bảng.
 */
public final class NvMoiFx {
    /** Mã nhân vật */
    public static final int TT = 12, NV14 = 13;
    /**
     * Index 0 serves code 12 and index 1 serves code 13; than() gets the index by subtracting TT.
     */
    static final String[] sectionFolders = {"/tt/", "/nv14/"};
    public static final int W = 32, H = 28;

    static final Image[] than = new Image[2];
    /**
     * Records a load attempt so that a missing file is looked up only once, not on every frame.
     */
    static final boolean[] thanTried = new boolean[2];

    static ItemSet curJe;
    static String[] tenDs;
    static final String[] names = {"THI\u00caN TH\u1ea6N", "TH\u1ece NG\u1eccC"};
    static final boolean DEBUG = false; static int debugCount;

    public static void loi(Throwable e) {
        System.out.println("[nvmoi] LOI NUOT: " + e);
        e.printStackTrace();
    }

    /**
     * Has an empty body, so the debug calls in veThan and part only build their message strings.
     */
    static void debugLog(String s, Throwable e) {}

    private NvMoiFx() {}

    public static boolean la(int value) {
        return value == TT || value == NV14;
    }

    /** Người chơi TT/NV14, không tính quái. */
    public static boolean laNguoi(Fighter f) {
        return f != null && la(f.charType) && !(f instanceof Minion);
    }

    static Image than(int G) {
        // Any code other than 12 or 13 falls outside 0..1 and returns null; for example, 13 gives
        // index 1 and loads "/nv14/than.png".
        int index = G - TT;
        if (index < 0 || index > 1) return null;
        if (than[index] == null && !thanTried[index]) {
            thanTried[index] = true;
            than[index] = DragonFx.img(sectionFolders[index] + "than.png");
        }
        return than[index];
    }

    /**
     * A LongMaFx sheet takes precedence, with ItemSet.sheets by category as the fallback.
     */
    static Image spriteImage(Item item) {
        if (LongMaFx.la(item)) {
            Image image = LongMaFx.anhNv(item.category);
            if (image != null) return image;
        }
        return ItemSet.sheets[item.category];
    }

    static boolean laCtChung(Item item) {
        // Items with id 100 or more and type 1 or 2 count as shared, so icon hands them back to
        // the caller's own drawing.
        return item != null && item.itemId >= 100 && (item.type == 1 || item.type == 2);
    }

    public static void datJe(ItemSet je) { curJe = je; }

    /** Vẽ thân từ ảnh than.png, mỗi khung cao H. */
    public static boolean veThan(ItemSet j, Graphics g, int y, int m, int pq, int qr) {
        try {
            if (ThienThanFx.an(j)) return true;
            Image img = than(j.items[0].category);
            debugLog("veThan k=" + j.items[0].category + " fr=" + m
                + " im=" + (img != null), null);
            if (img == null) return true;
            // Rows is the number of H-pixel frames; m outside 0..9 becomes 0 and is then capped at
            // the last row, so a 56-pixel sheet with m=5 draws row 1.
            int rows = img.getHeight() / H;
            if (m < 0 || m > 9) m = 0;
            if (m >= rows) m = rows - 1;
            // The y parameter is passed as the drawRegion transform, not as a coordinate.
            g.drawRegion(img, 0, m * H, W, H, y, pq, qr, Graphics.BOTTOM | Graphics.HCENTER);
        } catch (Throwable t) { debugLog("veThan", t); }
        return true;
    }

    /** Vẽ một bộ phận k (0..5) của item. */
    public static boolean part(Item item, Graphics g, int y, int k, int pq, int qr) {
        try {
            if (k < 0 || k >= 6) return true;
            if (ThienThanFx.an(curJe)) return true;
            int w = item.srcWidth[k], h = item.srcHeight[k];
            if (w <= 0 || h <= 0) return true;

            Image img = spriteImage(item);
            if (img == null) return true;

            // Part offsets are shifted by 18 and 40 and then drawn relative to (pq-16, qr-28). In
            // the mirrored case the part is RIGHT-anchored at pq+16-offX, so offsetX 2 puts the
            // left edge at pq+4 normally and the right edge at pq-4 mirrored.
            int offX = item.offsetX[k] + 18, offY = item.offsetY[k] + 40;
            // For code 12 items of type 4, ThienThanFx.canh takes over when it returns true.
            if (item.category == TT && item.type == 4
                    && ThienThanFx.canh(item, g, y, k, pq, qr, offX, offY)) return true;
            debugLog("part j=" + item.type + " id=" + item.itemId
                + " fr=" + k + " im=" + img.getWidth() + "x" + img.getHeight(), null);
            // Transforms other than none and mirror draw nothing.
            if (y == Sprite.TRANS_NONE) {
                g.drawRegion(img, item.srcX[k], item.srcY[k], w, h,
                    Sprite.TRANS_NONE, pq - 16 + offX, qr - 28 + offY, 0);
            } else if (y == Sprite.TRANS_MIRROR) {
                g.drawRegion(img, item.srcX[k], item.srcY[k], w, h,
                    Sprite.TRANS_MIRROR, pq + 16 - offX, qr - 28 + offY,
                    Graphics.RIGHT | Graphics.TOP);
            }
        } catch (Throwable t) { debugLog("part", t); }
        return true;
    }

    /** Vẽ icon 16x16; trả false để trang bị chung dùng cách vẽ gốc. */
    public static boolean icon(Item item, Graphics g, int qr, int pq) {
        if (laCtChung(item)) return false;
        try {
            Image img = spriteImage(item);
            if (img == null) return true;
            // Icons sit in a 16-pixel grid, so index 7 on a 64-pixel-wide sheet is column 3, row
            // 1, read from (48, 16); a row below the sheet's height skips drawing.
            int columns = img.getWidth() / 16;
            int index = item.iconIndex;
            if (columns <= 0 || index < 0 || (index / columns + 1) * 16 > img.getHeight()) return true;
            g.drawRegion(img, (index % columns) * 16, (index / columns) * 16, 16, 16,
                0, qr, pq, 0);
        } catch (Throwable ignore) {}
        return true;
    }

    public static int gLim(Fighter f) {
        try {
            // Gives 0 for a player of these codes whose code lies beyond charLimits; otherwise the
            // code is kept.
            if (laNguoi(f) && Fighter.charLimits != null && f.charType >= Fighter.charLimits.length) return 0;
        } catch (Throwable ignore) {}
        return f.charType;
    }

    /** NV14 mặc bộ NV14 → -1, còn lại giữ nguyên. */
    public static int nTinh(int nv, ItemSet j) {
        try {
            // Gives -1 only when nv is 13 and the set's first item is also category 13.
            if (nv != NV14 || j == null || j.items == null || j.items.length <= 0
                || j.items[0] == null || j.items[0].category != NV14) return nv;
            return -1;
        } catch (Throwable ignore) {
            return nv;
        }
    }

    public static int gBoss(Fighter f) {
        if (f != null && laNguoi(f)) return -1;
        return f.charType;
    }

    /** Danh sách tên nhân vật, bổ sung 12 và 13 nếu thiếu. */
    public static String[] tenDs() {
        String[] k = Fonts.charNames;
        // Lists with 14 or more entries are returned as they are. A shorter list is copied once
        // into a cached 14-entry array, which later calls return unchanged; slots 12 and 13 take
        // names and any other gap gets "?".
        if (k == null || k.length >= 14) return k;
        if (tenDs == null) {
            tenDs = new String[14];
            System.arraycopy(k, 0, tenDs, 0, k.length);
            for (int i = k.length; i < 14; i++) tenDs[i] = i >= 12 ? names[i - 12] : "?";
        }
        return tenDs;
    }

    public static int lastNv = -1;

    /**
     * Gives 12 in high quality, 7 otherwise, and 0 when lastNv is neither code.
     */
    static int dyPhong() { return la(lastNv) ? (Game.highQuality ? 7 + 5 : 7) : 0; }

    public static void hangPhong(Graphics g, int qr, int pq, int ch, int dm) {
        Fonts.drawRow(g, qr, pq, ch - dyPhong(), dm);
    }

    public static void chuPhong(FontDraw T, Graphics g, String s, int qr, int pq, int dm) {
        T.drawString(g, s, qr, pq - dyPhong(), dm);
    }

    public static void hangSanh(Graphics g, int qr, int pq, int ch, int dm) {
        int dy = 0;
        try {
            Character m = TerrainMidlet.network;
            // Raises the row by 6 when the network character's dir holds one of the two codes.
            if (m != null && la(m.dir)) dy = 5 + 1;
        } catch (Throwable ignore) {}
        Fonts.drawRow(g, qr, pq, ch - dy, dm);
    }

    /** Điền chỉ số cho nhân vật 12 và 13 ở màn chọn nhân vật. */
    public static void knC() {
        try {
            for (int k = TT; k <= NV14; k++) {
                // Skips a code whose tables are too short; otherwise it stores statsA, statsB and
                // the power value, or 0 when power lacks that entry.
                if (CharacterSelectScreen.stats.length <= k || CharacterSelectScreen.statsA == null
                    || CharacterSelectScreen.statsA.length <= k || CharacterSelectScreen.statsB == null
                    || CharacterSelectScreen.statsB.length <= k) continue;
                byte z = (Projectile.power != null && Projectile.power.length > k)
                    ? Projectile.power[k] : (byte) 0;
                CharacterSelectScreen.stats[k] = new int[] {
                    CharacterSelectScreen.statsA[k], CharacterSelectScreen.statsB[k], z
                };
            }
        } catch (Throwable ignore) {}
    }
}
