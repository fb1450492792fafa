/*
 * Draws effects for item id 88 from /lmh/ resources, loading the frame table and each image lazily
 * and trying each only once, so a missing resource keeps returning null or false. part cuts gear
 * sprites out of the atlas using table offsets, and icon draws one fixed image. back and front
 * move a pet around the character on an ellipse and split it by the sign of the sine, so any one
 * angle is drawn by only one of them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LongMaFx {
    private LongMaFx() {}

    public static final int ID = 88; // id vật phẩm Long Mã

    static final int PW = 31, PH = 30;   // ô pet lớn
    static final int PW2 = 18, PH2 = 17; // ô pet nhỏ
    static final int RX = 14, RY = 3, CY = 29; // quỹ đạo pet lớn
    static final int RX2 = 5, RY2 = 2, CY2 = 15, DX2 = 5;

    static short[] table; // {u,v,w,h,px,py} × 6 frame × 5 type × 10 category
    /**
     * Set on the first call to tab, so the resource is read at most once and a failed or short
     * read leaves table null for good.
     */
    static boolean tTried;

    static Image atlas, petImage, petsIm, iconIm, ttImage, tnImage;
    static boolean atlasTried, petTried, petsT, iconT, ttTried, tnTried;

    static Image img(String s) { return NangCapFx.img(s); }

    public static boolean la(Item item) {
        return item != null && !item.hasIcon && item.itemId == ID && item.category >= 0;
    }

    // ===== Data =====
    static boolean tab() {
        if (table != null) return true;
        if (tTried) return false;
        tTried = true;
        try {
            InputStream is = new LongMaFx().getClass().getResourceAsStream("/lmh/tab.bin");
            if (is == null) return false;
            DataInputStream d = new DataInputStream(is);
            int n = d.readUnsignedShort();
            short[] t = new short[n];
            for (int i = 0; i < n; i++) t[i] = d.readShort();
            d.close();
            // Needs 10*5*6*6 = 1800 values, enough for the largest offset part computes:
            // ((9*5+4)*6+5)*6+5 = 1799.
            if (n < 10 * 5 * 6 * 6) return false;
            table = t; return true;
        } catch (Throwable e) { return false; }
    }

    static Image atlas() {
        if (atlas == null && !atlasTried) { atlasTried = true; atlas = img("/lmh/t.png"); }
        return atlas;
    }

    static final Image[] dgImages = new Image[5];
    static final Image[] hdImages = new Image[5];
    static final boolean[] dgTried = new boolean[5], hdTried = new boolean[5];

    static Image loadFrame(Image[] arr, boolean[] tried, String prefix, int f) {
        if (f < 0 || f > 4) return null;
        if (arr[f] == null && !tried[f]) { tried[f] = true; arr[f] = img("/lmh/" + prefix + f + ".png"); }
        return arr[f];
    }

    public static Image dg(int i) { return loadFrame(dgImages, dgTried, "dg", i); }
    public static Image hd(int i) { return loadFrame(hdImages, hdTried, "hd", i); }

    public static Image anhNv(int type) {
        if (type == 12) { if (ttImage == null && !ttTried) { ttTried = true; ttImage = img("/lmh/tt.png"); } return ttImage; }
        if (type == 13) { if (tnImage == null && !tnTried) { tnTried = true; tnImage = img("/lmh/tn.png"); } return tnImage; }
        return null;
    }

    /** small=true → ảnh pet nhỏ. */
    static Image getPetImage(boolean small) {
        if (small) { if (petsIm == null && !petsT) { petsT = true; petsIm = img("/lmh/pets.png"); } return petsIm; }
        if (petImage == null && !petTried) { petTried = true; petImage = img("/lmh/pet.png"); }
        return petImage;
    }

    public static boolean part(Item it, Graphics g, int part, int frame, int zx, int zy) {
        // False means nothing was handled: the category or type is out of range, or there is no
        // table. A missing atlas below does the same.
        if (it.category < 0 || it.category > 9 || it.type < 0 || it.type > 4 || !tab()) return false;
        Image atl = atlas();
        if (atl == null) return false;
        // Frames outside 0..5 and parts other than 0 and 2 still return true, but nothing is
        // drawn.
        if (frame < 0 || frame >= 6) return true;
        if (part != 0 && part != 2) return true;
        try {
            // Six shorts per frame, six frames per type, five types per category. For example,
            // category 2, type 1, frame 3 gives ((2*5+1)*6+3)*6 = 414.
            int o = ((it.category * 5 + it.type) * 6 + frame) * 6;
            int sw = table[o + 2], sh = table[o + 3];
            if (sw <= 0 || sh <= 0) return true;
            int cw = NangCapFx.N6[it.category], chh = NangCapFx.N7[it.category];
            int dy = zy - chh + (table[o + 5] + 40);
            // Part 2 is mirrored (transform 2) and anchored TOP|RIGHT (24) at the right edge. Part
            // 0 is unmirrored at the left edge. In both cases the table's x offset moves the
            // sprite inward from its edge.
            if (part == 2) g.drawRegion(atl, table[o], table[o + 1], sw, sh, 2, zx + cw / 2 - (table[o + 4] + 18), dy, 24);
            else g.drawRegion(atl, table[o], table[o + 1], sw, sh, 0, zx - cw / 2 + (table[o + 4] + 18), dy, 0);
        } catch (Throwable e) {}
        return true;
    }

    public static boolean icon(Item it, Graphics g, int x, int y) {
        try {
            if (iconIm == null && !iconT) { iconT = true; iconIm = img("/lmh/i.png"); }
            if (iconIm == null) return false;
            g.drawImage(iconIm, x, y, 0);
            return true;
        } catch (Throwable e) { return false; }
    }

    // ===== Pet Long Mã =====
    static boolean mac(ItemSet n) { return n != null && n.items != null && n.items.length >= 2 && n.items[1] != null && n.items[1].itemId == ID && !n.items[1].hasIcon; }

    static int getAngle(ItemSet n, int tick) {
        int ang = DeFx.goc(n, tick);
        // Adds a half turn of the 256-step angle when bacKL is non-negative, and the mask keeps
        // the result in 0..255.
        if (DeFx.bacKL(n) >= 0) ang += 128;
        return ang & 0xFF;
    }

    static void drawPet(Graphics g, int x, int y, boolean back, int tk, ItemSet n, boolean small) {
        Image img = getPetImage(small);
        if (img == null) return;
        // Addition binds before &, so this is ((tk>>1) + a 0..7 offset taken from the set's hash)
        // & 7. For example, tk 10 with offset 3 gives 8&7 = 0.
        int frame = (tk >> 1) + ((n.hashCode() >> 5) & 7) & 7;
        int dw = small ? PW2 : PW, dh = small ? PH2 : PH;
        // The sheet is a strip of eight dw-by-dh cells. The cell is centred on x,y and mirrored
        // when drawn behind.
        g.drawRegion(img, frame * dw, 0, dw, dh, back ? 2 : 0, x - dw / 2, y - dh / 2, 0);
    }

    /** Vẽ pet phía sau nhân vật (nửa quỹ đạo có sin <= 0). */
    public static void back(ItemSet n, Graphics g, int baseline, int roleX, int roleY) {
        try {
            if (!mac(n)) return;
            int tk = UMinhDo.spd();
            int a = getAngle(n, tk);
            int s = NangCapFx.sn(a);
            // A sine above zero belongs to front, so for one angle only one of the pair draws the
            // pet.
            if (s > 0) return;
            int small = DeFx.cheDoNho();
            // Small mode uses radii 5 and 2 around a point 15 above roleY, shifted 5 right when
            // the mode is 1. The large orbit uses RX, RY and CY, and >>10 divides each product by
            // 1024.
            if (small > 0) drawPet(g, roleX + (small == 1 ? 5 : 0) + (NangCapFx.sn(a + 64) * 5 >> 10), roleY - 15 + ((s * 2) >> 10), true, tk, n, true);
            else drawPet(g, roleX + ((NangCapFx.sn(a + 64) * RX) >> 10), roleY - CY + ((s * RY) >> 10), true, tk, n, false);
        } catch (Throwable e) {}
    }

    /** Vẽ pet phía trước nhân vật (nửa quỹ đạo có sin > 0). */
    public static void front(ItemSet n, Graphics g, int baseline, int roleX, int roleY) {
        try {
            if (!mac(n)) return;
            int tk = UMinhDo.spd();
            int a = getAngle(n, tk);
            int s = NangCapFx.sn(a);
            if (s <= 0) return;
            int small = DeFx.cheDoNho();
            if (small > 0) drawPet(g, roleX + (small == 1 ? 5 : 0) + (NangCapFx.sn(a + 64) * 5 >> 10), roleY - 15 + ((s * 2) >> 10), false, tk, n, true);
            else drawPet(g, roleX + ((NangCapFx.sn(a + 64) * RX) >> 10), roleY - CY + ((s * RY) >> 10), false, tk, n, false);
        } catch (Throwable e) {}
    }
}
