/*
 * Static helpers that draw upgrade items and their effects and apply server messages about them.
 * Item images come from atlases, and each atlas is loaded at most once, with a tried flag so a
 * missing resource is never requested again. icon and part try a chain of renderers and stop at
 * the first that accepts the item, then fall back to tier atlases read through the tab() table and
 * finally to the shared icon sheet. back and front pick effects from the tier worked out by
 * tierOf, which combines rank records stored by bacSet with the ids of worn items. msg reads one
 * command byte and either updates this class's static state or passes the stream to another
 * handler.
 */
package unnamed;

import selnoVo.Game;
import selnoVo.TerrainMidlet;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NangCapFx {

    /**
     * Only this class creates instances, and tab() does so just to reach getClass() for the
     * resource lookup.
     */
    private NangCapFx() { }

    /**
     * Any failure, including a missing resource, yields null, so every caller must check for null
     * before drawing.
     */
    static Image img(String r) {
        try { return Image.createImage(r); } catch (Throwable t) { return null; }
    }

    // ===== ĐỒ NÂNG CẤP (DA) =====

    public static final int MSS = 111;
    /**
     * Icon items whose itemId runs from daId to daId+9 map to DA atlases 1..10, and server command
     * 1 can move this base.
     */
    static int daId = 121;
    /**
     * Each DA atlas stacks square frames vertically: CELL gives the side and NFR the frame count.
     * For example index 6 (itemId daId+5) has 21-pixel cells and 8 frames.
     */
    static final int[] CELL = { 12, 13, 14, 15, 16, 21, 22, 24, 26, 30 };
    static final int[] NFR = { 1, 1, 1, 1, 1, 8, 8, 8, 12, 16 };
    /**
     * Cache and tried flags are indexed by DA index minus one.
     */
    static final Image[] daImg = new Image[10];
    static final boolean[] daTried = new boolean[10];

    /**
     * idx is 1-based, 1..10, and icon only calls it with a value in that range.
     */
    static Image da(int idx) {
        if (daImg[idx - 1] == null && !daTried[idx - 1]) {
            daTried[idx - 1] = true;
            daImg[idx - 1] = img("/nc/d" + idx + ".png");
        }
        return daImg[idx - 1];
    }

    // ===== ĐỒ NÂNG CẤP (HOP) =====

    static int hopId = 164;
    /**
     * A value of -1 means no id is assigned to HOP atlas 5; server command 4 sets it only when two
     * more bytes follow.
     */
    static int hopUM   = -1;
    /**
     * HOP atlases 0..4 belong to itemId hopId..hopId+4, atlas 5 to hopUM and atlas 6 to DeFx.ttId;
     * the two arrays give cell side and frame count.
     */
    static final int[] HCELL = { 22, 24, 26, 30, 36, 40, 44 };
    static final int[] HNF = { 8, 8, 12, 16, 24, 32, 32 };
    static final Image[] hopImg = new Image[7];
    static final boolean[] hopTried = new boolean[7];

    /**
     * Unlike da, this index is zero-based, 0..6.
     */
    static Image hop(int idx) {
        if (hopImg[idx] == null && !hopTried[idx]) {
            hopTried[idx] = true;
            hopImg[idx] = img("/nc/h" + idx + ".png");
        }
        return hopImg[idx];
    }

    /** Đọc chỉ số cơ bản và phần trăm của món đồ (4 byte hoặc 2 byte mỗi chỉ số). */
    public static void datCS(Item item, byte[] data) {
        // With 20 or more bytes, each of the 5 stats takes 4 bytes holding two big-endian unsigned
        // 16-bit values, bonus then percent. Otherwise each stat takes 2 single unsigned bytes,
        // and pairs beyond the data end read as 0.
        boolean hasNcb = data.length >= 20;
        Character ss = TerrainMidlet.network;
        for (int i = 0; i < 5; i++) {
            int b;
            int c;
            if (hasNcb) {
                // For example the bytes 0x01, 0x2C, 0x00, 0x0A give b = 300 and c = 10.
                b = ((data[i * 4] & 255) << 8) | (data[i * 4 + 1] & 255);
                c = ((data[i * 4 + 2] & 255) << 8) | (data[i * 4 + 3] & 255);
            } else if (i * 2 + 1 < data.length) {
                b = data[i * 2] & 255;
                c = data[i * 2 + 1] & 255;
            } else {
                b = 0;
                c = 0;
            }
            item.statBonuses[i] = b;
            item.statPercents[i] = c;
            // The current stat is the bonus plus c percent of the player's stat, using integer
            // division, and it is clamped at 32767 so it fits a short. Example: stat 500, c = 10,
            // b = 300 gives 300 + 50 = 350. When there is no network character, only the bonus
            // counts.
            int ce = b + (ss != null ? (ss.stats[i] * c) / 100 : 0);
            item.currentStats[i] = (short) (ce > 32767 ? 32767 : ce);
        }
    }

    /**
     * Compares the selected item with the one worn in the same slot. Per stat it stores the
     * difference in shown stats in counterA and the difference in percent in counterB, with flags
     * of 0 for equal, 1 for higher and 2 for lower.
     */
    public static void soSanh(Assets p) {
        if (p.items.size() == 0) {
            return;
        }
        Item ds = p.selectedItem();
        Character ss = TerrainMidlet.network;
        if (ds == null) {
            return;
        }
        Item hien = ss.partsA.items[ds.type];
        // An item with an icon or with isFlat 1 is compared with itself, so every difference and
        // flag ends up 0.
        if (ds.hasIcon || ds.isFlat == 1) {
            hien = ds;
        }
        // The value difference is that of the shown stats (CaiTrangFx.o) with the item worn instead.
        int[] voi = hien == ds ? p.outStats : p.statsWith(ds);
        for (int i = 0; i < 5; i++) {
            int c = hien != null ? hien.statPercents[i] : 0;
            int mo1 = voi[i] - p.outStats[i];
            int nen = ds.statPercents[i] - c;
            ss.counterA[i] = mo1;
            ss.counterB[i] = nen;
            ss.flagsA[i] = (byte) (mo1 == 0 ? 0 : (mo1 > 0 ? 1 : 2));
            ss.flagsB[i] = (byte) (nen == 0 ? 0 : (nen > 0 ? 1 : 2));
        }
        p.refresh();
        p.cursor.index = -1;
    }

    // ===== HP CHỜ VÀ BẬC NGƯỜI CHƠI =====

    static final int[] hpPend = new int[256];
    static final boolean[] hpOn = new boolean[256];

    /**
     * Gives back a pending value once and then clears it. Example: command 6 for id 3 with a
     * nonzero abs byte and m2 = 900 makes the first hp(3, x) return 900, and later calls return x.
     */
    public static int hp(int id, int d) {
        int slot = id & 0xFF;
        if (hpOn[slot]) {
            hpOn[slot] = false;
            return hpPend[slot];
        }
        return d;
    }

    /**
     * Holds up to 24 pairs of player id and rank. bacN counts the used slots and bacNext is the
     * next slot to overwrite once all 24 are taken.
     */
    static final int[] bacId = new int[24];
    static final byte[] bacV = new byte[24];
    static int bacN;
    static int bacNext;

    /**
     * An existing entry for the player is updated in place; otherwise the pair is appended, or
     * written over the oldest slot in rotation. The rank is stored as a byte, so values above 127
     * come back negative.
     */
    static void bacSet(int player, int bac) {
        for (int i = 0; i < bacN; i++) {
            if (bacId[i] == player) {
                bacV[i] = (byte) bac;
                return;
            }
        }
        int slot;
        if (bacN < bacId.length) {
            slot = bacN++;
        } else {
            // Đầy thì ghi đè vòng tròn
            slot = bacNext;
            // Once 24 players are stored, the 25th goes to slot 0, the 26th to slot 1, and after
            // slot 23 the rotation wraps back to 0.
            bacNext = (bacNext + 1) % bacId.length;
        }
        bacId[slot] = player;
        bacV[slot] = (byte) bac;
    }

    static int bacOf(ItemSet so) {
        // With no rank records there is nothing to find, so the owner search is skipped.
        if (bacN == 0 || so == null) {
            return -1;
        }
        // The owner is found by set identity, searching battle fighters first, then
        // Fonts.instance.players, then PlayerListScreen.instance.players, and the first hit wins. The
        // result is -1 when no owner is found or the owner has no stored rank.
        int owner = 0;
        boolean found = false;
        Fighter[] lds = Battlefield.fighters;
        if (lds != null) {
            for (int i = 0; i < lds.length; i++) {
                Fighter ld = lds[i];
                if (ld != null && ld.itemSet == so) {
                    owner = ld.playerId;
                    found = true;
                    break;
                }
            }
        }
        if (!found && Fonts.instance != null && Fonts.instance.players != null) {
            Vector h = Fonts.instance.players;
            for (int i = 0; i < h.size(); i++) {
                Object o = h.elementAt(i);
                if (o instanceof Character && ((Character) o).partsA == so) {
                    owner = ((Character) o).index;
                    found = true;
                    break;
                }
            }
        }
        if (!found && PlayerListScreen.instance != null && PlayerListScreen.instance.players != null) {
            Vector ps = PlayerListScreen.instance.players;
            for (int i = 0; i < ps.size(); i++) {
                Object o = ps.elementAt(i);
                if (o instanceof Character && ((Character) o).partsA == so) {
                    owner = ((Character) o).index;
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            return -1;
        }
        // This runs as a linear search over the used slots, and the stored byte is sign-extended
        // on return.
        for (int i = 0; i < bacN; i++) {
            if (bacId[i] == owner) {
                return bacV[i];
            }
        }
        return -1;
    }

    static Image badge;
    static boolean badgeTried;
    /**
     * Width of the badge row for each level 1..20; rows are 9 pixels tall, and the badge is
     * right-aligned so it ends at x+22.
     */
    static final int[] BW = {
        9, 11, 11, 11, 11, 11, 11, 11, 11, 15, 13, 15, 15, 15, 15, 15, 15, 15, 15, 17
    };

    static Image badge() {
        if (badge == null && !badgeTried) {
            badgeTried = true;
            badge = img("/nc/b.png");
        }
        return badge;
    }

    /**
     * Lazily loaded images, each paired with a tried flag: the animated level-20 badge, one front
     * image per tier 1..3, and the sheet used by dragon.
     */
    static Image b20;
    static boolean b20Tried;
    static final Image[] sig = new Image[4];
    static final boolean[] sigTried = new boolean[4];
    static Image rong;
    static boolean rongTried;

    // ===== TIER =====

    static final int RW = 16, RH = 24, RT = 60, RRISE = 26;

    /**
     * An item's tier is itemId - TIER0, accepted only in 0..NTIER-1, which means ids 80..87.
     */
    static final int TIER0 = 80;
    static final int NTIER = 8;

    /**
     * T holds six shorts per (category, type, frame) entry. IC holds one icon row per
     * category*5+type, and a negative value means there is no tier icon.
     */
    static short[] T;
    static byte[] IC;
    static boolean tabTried;

    static final Image[] tImg = new Image[NTIER];
    static final Image[] tIcon = new Image[NTIER];
    static final boolean[] tTried = new boolean[NTIER];
    static final boolean[] tIconTried = new boolean[NTIER];

    /**
     * Per-category width (N6) and height (N7), used to place parts and front images around the
     * character's centre.
     */
    static final int[] N6 = { 24, 24, 24, 30, 24, 24, 29, 32, 24, 24, 32, 40, 32, 32 };
    static final int[] N7 = { 24, 24, 24, 32, 24, 24, 24, 32, 24, 24, 32, 32, 28, 28 };

    /**
     * Quarter-wave table with 65 entries, read by sn.
     */
    static final short[] SQ = {
        0, 25, 50, 75, 100, 125, 150, 175, 200, 224, 249, 273, 297, 321, 345, 369, 392, 415,
        438, 460, 483, 505, 526, 548, 569, 590, 610, 630, 650, 669, 688, 706, 724, 742, 759, 775,
        792, 807, 822, 837, 851, 865, 878, 891, 903, 915, 926, 936, 946, 955, 964, 972, 980, 987,
        993, 999, 1004, 1009, 1013, 1016, 1019, 1021, 1023, 1024, 1024
    };

    /**
     * Reads the resource layout: an unsigned short n, then n shorts, then an unsigned short m,
     * then m bytes. IC is assigned before T, so a non-null T means both are loaded. A failed read
     * leaves both null, and tabTried stops any retry.
     */
    static boolean tab() {
        if (T != null) {
            return true;
        }
        if (tabTried) {
            return false;
        }
        tabTried = true;
        try {
            // The instance only serves to get a Class for getResourceAsStream.
            InputStream in = new NangCapFx().getClass().getResourceAsStream("/tier/tab.bin");
            if (in == null) {
                return false;
            }
            DataInputStream d = new DataInputStream(in);
            int n = d.readUnsignedShort();
            short[] table = new short[n];
            for (int i = 0; i < n; i++) {
                table[i] = d.readShort();
            }
            int m = d.readUnsignedShort();
            byte[] icon = new byte[m];
            d.readFully(icon);
            d.close();
            IC = icon;
            T = table;
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    static Image tierAtlas(int ti) {
        if (tImg[ti] == null && !tTried[ti]) {
            tTried[ti] = true;
            tImg[ti] = img("/tier/t" + ti + ".png");
        }
        return tImg[ti];
    }

    static Image tierIcons(int ti) {
        if (tIcon[ti] == null && !tIconTried[ti]) {
            tIconTried[ti] = true;
            tIcon[ti] = img("/tier/i" + ti + ".png");
        }
        return tIcon[ti];
    }

    // ===== CẤP / TIER =====

    static int tier(Item d) {
        if (d == null || d.hasIcon) {
            return -1;
        }
        int t = d.itemId - TIER0;
        if (t < 0 || t >= NTIER || d.category < 0 || d.category > 11 || d.type < 0 || d.type >= 5) {
            return -1;
        }
        return tab() ? t : -1;
    }

    /** Cấp lấy từ đuôi tên dạng " +N" (1..20). */
    static int level(String name) {
        if (name == null) {
            return 0;
        }
        // Reads at most two trailing digits from right to left. "Sword +12" gives 12. "Sword +123"
        // reads 23, then finds '1' instead of '+' and gives 0. "X+5", which has no space, also
        // gives 0.
        int i = name.length() - 1;
        int n = 0;
        int pw = 1;
        int digits = 0;
        while (i >= 0 && digits < 2) {
            char c = name.charAt(i);
            if (c < '0' || c > '9') {
                break;
            }
            n += (c - '0') * pw;
            pw *= 10;
            i--;
            digits++;
        }
        // i < 1 rules out names too short to hold a space before the '+', such as "+5".
        if (digits == 0 || i < 1 || name.charAt(i) != '+' || name.charAt(i - 1) != ' ') {
            return 0;
        }
        return (n >= 1 && n <= 20) ? n : 0;
    }

    /**
     * Level 20 uses the animated sheet, whose 17x16 frames are stacked eight deep. If that sheet
     * is missing, it falls back to row 20 of the static badge. Other levels draw row lv-1 of the
     * static badge.
     */
    static void drawBadge(Graphics g, int lv, int x, int y) {
        if (lv == 20) {
            if (b20 == null && !b20Tried) {
                b20Tried = true;
                b20 = img("/nc/b20.png");
            }
            if (b20 != null) {
                // Masking with 7 keeps the frame in 0..7 and advances it every two ticks, even
                // when the tick is negative.
                int f = (Game.tick / 2) & 7;
                g.drawRegion(b20, 0, f * 16, 17, 16, 0, x + 5, y - 11, 0);
                return;
            }
        }
        Image b = badge();
        if (b == null || lv < 1 || lv > 20) {
            return;
        }
        int wid = BW[lv - 1];
        g.drawRegion(b, 0, (lv - 1) * 9, wid, 9, 0, x + 22 - wid, y - 4, 0);
    }

    // ===== VẼ ICON =====

    public static boolean icon(Item d, Graphics g, int x, int y) {
        if (d == null) {
            return false;
        }
        int clip = g.getClipY();
        // The slot spans y-8 to y+24; rows fully outside the clip are skipped but still count as
        // handled.
        if (y + 24 <= clip || y - 8 >= clip + g.getClipHeight()) {
            return true;
        }
        if (LongMaFx.la(d) && LongMaFx.icon(d, g, x, y)) {
            return true;
        }
        if (SkinTangFx.la(d) && SkinTangFx.icon(d, g, x, y)) {
            return true;
        }
        if (SkinRiengFx.la(d) && SkinRiengFx.icon(d, g, x, y)) {
            return true;
        }
        // Category 10, category 11 and NvMoiFx categories get the name-level badge on top of their
        // own icon.
        if (d.category == 10 && !d.hasIcon && DragonFx.icon(d, g, x, y)) {
            int bV = level(d.name);
            if (bV > 0) {
                drawBadge(g, bV, x, y);
            }
            return true;
        }
        if (NvMoiFx.la(d.category) && !d.hasIcon && NvMoiFx.icon(d, g, x, y)) {
            int bV = level(d.name);
            if (bV > 0) {
                drawBadge(g, bV, x, y);
            }
            return true;
        }
        if (d.category == 11 && !d.hasIcon && HonDonFx.icon(d, g, x, y)) {
            int bV = level(d.name);
            if (bV > 0) {
                drawBadge(g, bV, x, y);
            }
            return true;
        }
        // Its result is not checked, so drawing continues below whatever it drew.
        CostumeFx.icon(d, g, x, y);
        try {
            if (d.hasIcon) {
                if (d.itemId == UMinhFx.iconId && UMinhFx.icon(d, g, x, y)) {
                    return true;
                }
                if (DeFx.ltId == d.itemId && DeFx.iconLT(d, g, x, y)) {
                    return true;
                }
                // Maps the item to a HOP atlas: hopUM gives 5, DeFx.ttId gives 6, hopId..hopId+4
                // give 0..4, and anything else gives -1. Example: hopId 164 and itemId 166 give
                // atlas 2, with 26-pixel cells and 12 frames.
                int hc = d.itemId - hopId;
                if (hopUM >= 0 && d.itemId == hopUM) {
                    hc = 5;
                } else if (DeFx.ttId >= 0 && d.itemId == DeFx.ttId) {
                    hc = 6;
                } else if (hc >= 5) {
                    hc = -1;
                }
                if (hc >= 0 && hc < 7) {
                    Image hAtlas = hop(hc);
                    if (hAtlas == null) {
                        return false;
                    }
                    int cs = HCELL[hc];
                    // With a negative tick the remainder is negative, so it is flipped to positive
                    // to stay within the frame count.
                    int fc = (Game.tick / 2) % HNF[hc];
                    if (fc < 0) {
                        fc = -fc;
                    }
                    // Anchor 3 is HCENTER|VCENTER, which centres the cell at x+8, y+8, the middle
                    // of the 16x16 slot.
                    g.drawRegion(hAtlas, 0, fc * cs, cs, cs, 0, x + 8, y + 8, 3);
                    if (d.stackCount > 1) {
                        FontDraw.mainFont.drawString(g, String.valueOf(d.stackCount), x + 11, y + 11, 0);
                    }
                    // The upgrade number shows when it is above 1, or above 0 when the item is
                    // highlighted.
                    if ((d.upgradeLevel > 1 && !d.isHighlighted) || (d.upgradeLevel > 0 && d.isHighlighted)) {
                        FontDraw.smallFont.drawString(g, String.valueOf(d.upgradeLevel), x + 11, y, 0);
                    }
                    return true;
                }
                // Example: daId 121 and itemId 126 give sel 6, which means 21-pixel cells and 8
                // frames. Icon items outside both ranges return false.
                int sel = d.itemId - daId + 1;
                if (sel < 1 || sel > 10) {
                    return false;
                }
                Image atlas = da(sel);
                if (atlas == null) {
                    return false;
                }
                int cs = CELL[sel - 1];
                int nm = NFR[sel - 1];
                // Single-frame atlases always draw frame 0.
                int fc = nm > 1 ? (Game.tick / 2) % nm : 0;
                if (fc < 0) {
                    fc = -fc;
                }
                g.drawRegion(atlas, 0, fc * cs, cs, cs, 0, x + 8, y + 8, 3);
                if (d.stackCount > 1) {
                    FontDraw.mainFont.drawString(g, String.valueOf(d.stackCount), x + 11, y + 11, 0);
                }
                if ((d.upgradeLevel > 1 && !d.isHighlighted) || (d.upgradeLevel > 0 && d.isHighlighted)) {
                    FontDraw.smallFont.drawString(g, String.valueOf(d.upgradeLevel), x + 11, y, 0);
                }
                return true;
            }
            int t = tier(d);
            int lv = level(d.name);
            if (t < 0 && lv <= 0) {
                return false;
            }
            boolean tV = false;
            // For tier 7, DeFx draws first; if it fails, the tier-6 graphics are used instead.
            if (t == 7) {
                tV = DeFx.icon(d, g, x, y);
                if (!tV) {
                    t = 6;
                }
            }
            if (t >= 0 && !tV) {
                // Categories 10 and above share row 6 of IC, so the index is row*5+type.
                byte cr = IC[(d.category >= 10 ? 6 : d.category) * 5 + d.type];
                // Tiers 4..7 try UMinhDo first, passing t-4, and fall back to the tier icon atlas
                // if it draws nothing.
                if (t >= 4 && cr >= 0 && UMinhDo.veIcon(g, t - 4, cr, x, y)) {
                    tV = true;
                } else {
                    Image ic = cr >= 0 ? tierIcons(t) : null;
                    if (ic != null) {
                        // The tier icon atlas holds 16x16 icons stacked by IC row.
                        g.drawRegion(ic, 0, cr * 16, 16, 16, 0, x, y, 0);
                        tV = true;
                    }
                }
            }
            if (!tV) {
                Image sh = Assets.itemIcons;
                if (sh == null) {
                    return false;
                }
                // Rows of the shared sheet are spaced by the sheet's width, and a 16x16 region is
                // taken from each.
                g.drawRegion(sh, 0, d.iconIndex * sh.getWidth(), 16, 16, 0, x, y, 0);
            }
            if (lv > 0) {
                drawBadge(g, lv, x, y);
            }
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    // ===== VẼ PART NHÂN VẬT =====

    public static boolean part(Item d, Graphics g, int part, int frame, int cx, int fy) {
        // LongMaFx parts are used only for categories up to 9.
        if (LongMaFx.la(d) && d.category <= 9 && LongMaFx.part(d, g, part, frame, cx, fy)) {
            return true;
        }
        if (SkinTangFx.la(d) && SkinTangFx.part(d, g, part, frame, cx, fy)) {
            return true;
        }
        if (SkinRiengFx.la(d) && SkinRiengFx.part(d, g, part, frame, cx, fy)) {
            return true;
        }
        if (NvMoiFx.la(d.category)) {
            return NvMoiFx.part(d, g, part, frame, cx, fy);
        }
        if (d.category == 10) {
            return true;
        }
        if (d.category == 11) {
            return true;
        }
        try {
            int t = tier(d);
            if (t < 0) {
                return false;
            }
            if (t == 7) {
                return DeFx.part(d, g, part, frame, cx, fy);
            }
            Image sheet = tierAtlas(t);
            if (sheet == null) {
                return false;
            }
            // Frames outside 0..5 draw nothing but still count as handled.
            if (frame < 0 || frame >= 6) {
                return true;
            }
            // Mỗi mục trong bảng gồm 6 số: x, y, rộng, cao, lệch x, lệch y
            int o = ((d.category * 5 + d.type) * 6 + frame) * 6;
            short sx = T[o + 2];
            short sy = T[o + 3];
            // An entry with zero width or height means there is nothing to draw for that frame.
            if (sx <= 0 || sy <= 0) {
                return true;
            }
            int W = N6[d.category];
            int H = N7[d.category];
            // Part 0 draws unmirrored and part 2 draws mirrored around cx; any other part value
            // draws nothing but returns true.
            if (t >= 4 && (part == 0 || part == 2)) {
                int ddx = (part == 2) ? (cx + W / 2 - (T[o + 4] + 18)) : (cx - W / 2 + (T[o + 4] + 18));
                // The x position is the same one the plain path computes for each part. The last
                // argument is a value in 0..63 taken from the item's hash.
                UMinhDo.vePart(g, sheet, t - 4, d.type, (d.category * 5 + d.type) * 6 + frame,
                        T[o], T[o + 1], sx, sy, part, ddx,
                        fy - H + (T[o + 5] + 40), d.hashCode() & 63);
                return true;
            }
            if (part == 0) {
                g.drawRegion(sheet, T[o], T[o + 1], sx, sy, 0,
                        cx - W / 2 + (T[o + 4] + 18), fy - H + (T[o + 5] + 40), 0);
            } else if (part == 2) {
                // Transform 2 is TRANS_MIRROR, and anchor 24 is TOP|RIGHT, so the mirrored image
                // ends at the computed x.
                g.drawRegion(sheet, T[o], T[o + 1], sx, sy, 2,
                        cx + W / 2 - (T[o + 4] + 18), fy - H + (T[o + 5] + 40), 24);
            }
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    // ===== BADGE Ô TRANG BỊ =====

    public static void slot(Graphics g, int type, int ux, int sy) {
        try {
            Character ss = TerrainMidlet.network;
            if (ss == null || ss.partsA == null || type < 0 || type >= 5) {
                return;
            }
            Item d = ss.partsA.items[type];
            if (d == null) {
                return;
            }
            int lv = levelOfKey(d.tier);
            if (lv <= 0) {
                return;
            }
            drawBadge(g, lv, ux - 8, sy - 8);
        } catch (Throwable t) {
        }
    }

    /**
     * Uses the first inventory item without an icon whose tier matches. The result is 0 when there
     * is none or its name has no " +N" suffix.
     */
    static int levelOfKey(int key) {
        Vector v = Assets.inventory;
        if (v == null) {
            return 0;
        }
        for (int i = 0; i < v.size(); i++) {
            Item d = (Item) v.elementAt(i);
            if (d != null && !d.hasIcon && d.tier == key) {
                return level(d.name);
            }
        }
        return 0;
    }

    /**
     * Renames every matching item, not just the first.
     */
    static void rename(Vector v, int key, String nv) {
        if (v == null) {
            return;
        }
        for (int i = 0; i < v.size(); i++) {
            Item d = (Item) v.elementAt(i);
            if (d != null && !d.hasIcon && d.tier == key) {
                d.name = nv;
            }
        }
    }

    // ===== HIỆU ỨNG THEO TIER =====

    static int tierOf(ItemSet so) {
        if (so == null || so.items == null) {
            return -1;
        }
        int lon = bacOf(so);
        if (lon < 0) {
            lon = bacMinh(so);
        }
        for (int i = 0; i < so.items.length; i++) {
            Item d = so.items[i];
            if (d != null && !d.hasIcon) {
                int t = d.itemId - TIER0;
                if (t >= 0 && t < NTIER && t > lon) {
                    lon = t;
                }
            }
        }
        return lon;
    }

    /**
     * For the player's own partsB, the index comes from dir. For any other set, nvOf gives the
     * index, and the first five items, of which at least one must be non-null, must all match
     * skillBonus for that index. The result is the highest tier found among the first five
     * skillLevels entries, or -1.
     */
    static int bacMinh(ItemSet so) {
        Character ss = TerrainMidlet.network;
        if (ss == null || so == null || so.items == null) {
            return -1;
        }
        int hE = -1;
        if (so == ss.partsB) {
            hE = ss.dir;
        } else {
            int nv = nvOf(so);
            if (nv >= 0 && nv < TerrainMidlet.flags.length && TerrainMidlet.flags[nv]
                    && ss.skillBonus != null && nv < ss.skillBonus.length && ss.skillBonus[nv] != null) {
                boolean co = false;
                boolean sai = false;
                for (int i = 0; i < 5 && i < so.items.length; i++) {
                    Item d = so.items[i];
                    if (d == null) {
                        continue;
                    }
                    if (d.itemId != ss.skillBonus[nv][i]) {
                        sai = true;
                        break;
                    }
                    co = true;
                }
                if (co && !sai) {
                    hE = nv;
                }
            }
        }
        if (hE < 0 || hE >= TerrainMidlet.flags.length || !TerrainMidlet.flags[hE]
                || ss.skillLevels == null || hE >= ss.skillLevels.length
                || ss.skillLevels[hE] == null) {
            return -1;
        }
        int lon = -1;
        for (int i = 0; i < 5 && i < ss.skillLevels[hE].length; i++) {
            int t = ss.skillLevels[hE][i] - TIER0;
            if (t >= 0 && t < NTIER && t > lon) {
                lon = t;
            }
        }
        return lon;
    }

    /**
     * Callers must ensure items is non-null. Returns the category of the first item whose category
     * is 0..11 or accepted by NvMoiFx, or 0 when none qualifies.
     */
    static int nvOf(ItemSet so) {
        for (int i = 0; i < so.items.length; i++) {
            if (so.items[i] != null && so.items[i].category >= 0
                    && (so.items[i].category <= 11 || NvMoiFx.la(so.items[i].category))) {
                return so.items[i].category;
            }
        }
        return 0;
    }

    /**
     * The three skin renderers always run; the tier then chooses the effect: 3 draws the dragons,
     * 7 uses DeFx, and 4..6 use UMinhFx with tr-4.
     */
    public static void back(ItemSet so, Graphics g, int dir, int xeNV, int cx, int fy) {
        LongMaFx.back(so, g, dir, cx, fy);
        SkinTangFx.back(so, g, dir, xeNV, cx, fy);
        SkinRiengFx.back(so, g, dir, xeNV, cx, fy);
        try {
            int tr = tierOf(so);
            if (tr == 3) {
                dragon(g, so, dir, cx, fy);
            } else if (tr == 7) {
                DeFx.back(so, g, dir, cx, fy);
            } else if (tr >= 4) {
                UMinhFx.back(so, g, tr - 4, dir, cx, fy);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Tier 7 uses DeFx and 4..6 use UMinhFx. Tiers 1..3 draw their own front image, which keeps
     * the index within the four-entry sig array.
     */
    public static void front(ItemSet so, Graphics g, int dir, int xeNV, int cx, int fy) {
        LongMaFx.front(so, g, dir, cx, fy);
        SkinTangFx.front(so, g, dir, xeNV, cx, fy);
        SkinRiengFx.front(so, g, dir, xeNV, cx, fy);
        try {
            int tr = tierOf(so);
            if (tr == 7) {
                DeFx.front(so, g, dir, cx, fy);
                return;
            }
            if (tr >= 4) {
                UMinhFx.front(so, g, tr - 4, dir, cx, fy);
                return;
            }
            if (tr < 1) {
                return;
            }
            if (sig[tr] == null && !sigTried[tr]) {
                sigTried[tr] = true;
                sig[tr] = img("/nc/s" + tr + ".png");
            }
            Image s = sig[tr];
            if (s == null) {
                return;
            }
            int tt = nvOf(so);
            int time = Game.tick;
            // The front image holds 8 frames of 12x16, stacked vertically.
            int f = (time / 2) & 7;
            // Direction 2 places the image on the right side of the character, and any other
            // direction on the left.
            int dx = (dir == 2) ? 1 : -1;
            // Triangle wave over 24 ticks: the rise 0..11 and the fall 12..1, divided by 4 minus
            // 1, give an offset from -1 to 2.
            int bob = ((time % 24) < 12 ? (time % 12) : (12 - time % 12)) / 4 - 1;
            g.drawRegion(s, 0, f * 16, 12, 16, 0,
                    cx + dx * (N6[tt] / 2 + 1) - 6,
                    fy - N7[tt] + 11 + bob - 10, 0);
        } catch (Throwable t) {
        }
    }

    // ===== RỒNG =====

    /** Sin theo bảng, góc 0..255 cho một vòng, kết quả nhân 1024. */
    static int sn(int a) {
        // The quadrants are mirrored from the table. Example: a = 96 gives SQ[32] = 724, and a =
        // 200 gives -SQ[56] = -1004.
        a &= 255;
        if (a < 64) {
            return SQ[a];
        }
        if (a < 128) {
            return SQ[128 - a];
        }
        if (a < 192) {
            return -SQ[a - 128];
        }
        return -SQ[256 - a];
    }

    /**
     * Draws two sprites half a cycle (30 ticks) apart. Each rises RRISE pixels over RT ticks while
     * swaying. Its frame grows 0..3 over the first 18 ticks, holds 3 until tick 36, then shrinks,
     * and it is hidden for ticks 55..59.
     */
    static void dragon(Graphics g, ItemSet so, int dir, int cx, int fy) {
        if (rong == null && !rongTried) {
            rongTried = true;
            rong = img("/nc/rong.png");
        }
        if (rong == null) {
            return;
        }
        int time = Game.tick;
        if (time < 0) {
            time = -time;
        }
        // The set's hash shifts the phase, so different sets do not move in step.
        int seed = so.hashCode() & 31;
        // A sheet at least 128 pixels wide gives each of the two sprites its own four columns; a
        // narrower one makes both share the first four.
        boolean wide = rong.getWidth() >= 128;
        for (int dr = 0; dr < 2; dr++) {
            int t = time + seed + dr * (RT / 2);
            int fm = t % RT;
            // Example: fm 37 gives 23/6-1 = 2, fm 54 gives 0, and fm 55 gives -1, which is
            // skipped.
            int f = (fm < 18) ? fm / 6 : (fm > 36 ? (RT - fm) / 6 - 1 : 3);
            if (f < 0) {
                continue;
            }
            if (f > 3) {
                f = 3;
            }
            int row = (time / 3 + dr * 3) & 7;
            // The side alternates by ±6 each cycle, plus a sine sway of -2..2 whose angle wraps
            // inside sn.
            int dx = (cx - 8) + ((((t / RT) & 1) != 0) ? 1 : -1) * 6
                    + ((sn(fm * 6 + dr * 90) * 2) >> 10);
            // The sprite rises from fy-2; for example fm 30 lifts it 13 pixels.
            int dy = (fy - 2) - (fm * RRISE) / RT;
            int col = (wide ? (dr * 4) : 0) + f;
            g.drawRegion(rong, col * 16, row * RH, 16, RH, (dir == 2) ? 2 : 0, dx, dy - RH, 0);
        }
    }

    // ===== TÌM TRANG BỊ =====

    public static Item jeA(byte category, byte type, short itemId) {
        if (CostumeFx.isX(type, itemId)) {
            return CostumeFx.mkX(category, type, itemId);
        }
        ItemGroupList cc = ItemSet.groupList(category);
        if (cc == null || cc.groups == null) {
            return null;
        }
        for (int i = 0; i < cc.groups.size(); i++) {
            ItemGroup gr = (ItemGroup) cc.groups.elementAt(i);
            if (gr != null && gr.type == type && gr.items != null) {
                for (int j = 0; j < gr.items.size(); j++) {
                    Item d = (Item) gr.items.elementAt(j);
                    if (d != null && d.itemId == itemId) {
                        d.category = category;
                        return d;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Counts printed substitution messages, so no more than 20 are ever logged.
     */
    static int thieuIn;

    /**
     * Returns a copy of the catalogue item, or a substitute when the exact item is not found.
     */
    public static Item jeB(byte category, byte type, short itemId) {
        Item d = jeB0(category, type, itemId);
        return (d != null) ? d : monThay(category, type, itemId);
    }

    /**
     * Only the listed fields are copied into a new Item, so changes to the copy leave those fields
     * of the catalogue item as they are.
     */
    static Item jeB0(byte category, byte type, short itemId) {
        Item o = ItemSet.findItem(category, type, itemId);
        if (o == null) {
            return null;
        }
        Item c = new Item();
        c.category = o.category;
        c.type = o.type;
        c.itemId = o.itemId;
        c.name = o.name;
        c.daysRemaining = o.daysRemaining;
        c.srcX = o.srcX;
        c.srcY = o.srcY;
        c.srcWidth = o.srcWidth;
        c.srcHeight = o.srcHeight;
        c.offsetX = o.offsetX;
        c.offsetY = o.offsetY;
        c.level = o.level;
        c.iconIndex = o.iconIndex;
        c.goldPrice = o.goldPrice;
        c.gemPrice = o.gemPrice;
        c.grade = o.grade;
        c.price = o.price;
        return c;
    }

    /**
     * Substitutes in order: id 87 tries 86, ids 84..87 try 83, and then the first item of the
     * first group of that type is used. Negative ids and any exception give null.
     */
    static Item monThay(byte category, byte type, short itemId) {
        Item sub = null;
        if (itemId < 0) {
            return null;
        }
        try {
            if (itemId == 87) {
                sub = jeB0(category, type, (short) 86);
            }
            if (sub == null && itemId >= 84 && itemId <= 87) {
                sub = jeB0(category, type, (short) 83);
            }
            if (sub == null) {
                ItemGroupList cc = ItemSet.groupList(category);
                if (cc != null && cc.groups != null) {
                    for (int i = 0; i < cc.groups.size() && sub == null; i++) {
                        ItemGroup gr = (ItemGroup) cc.groups.elementAt(i);
                        if (gr != null && gr.type == type && gr.items != null && gr.items.size() > 0) {
                            Item r = (Item) gr.items.elementAt(0);
                            if (r != null) {
                                sub = jeB0(category, type, r.itemId);
                            }
                        }
                    }
                }
            }
            if (sub != null && thieuIn < 20) {
                thieuIn++;
                System.out.println("[trang bi] thieu mon nv " + category + " o " + type + " id " + itemId + " -> thay " + sub.itemId);
            }
        } catch (Throwable t) {
            sub = null;
        }
        return sub;
    }

    // ===== XỬ LÝ MESSAGE SERVER =====

    public static boolean msg(Message m) {
        try {
            java.io.DataInputStream dis = m.reader();
            byte cmd = dis.readByte();
            HoiMaFx.khuay(cmd);
            // Layout: int key, one skipped byte, then a UTF name. It renames both item lists and
            // refreshes whichever of the two screens is current.
            if (cmd == 0) {
                int key = dis.readInt();
                dis.readByte();
                String name = dis.readUTF();
                rename(Assets.inventory, key, name);
                if (Assets.instance != null) {
                    rename(Assets.instance.items, key, name);
                }
                if (GridPanel.active != null && Game.currentScreen == GridPanel.active) {
                    GridPanel.active.refresh();
                }
                if (Assets.instance != null && Game.currentScreen == Assets.instance) {
                    Assets.instance.refresh();
                }
            } else if (cmd == 1) {
                daId = dis.readShort();
            } else if (cmd == 2 || cmd == 3 || cmd == 16) {
                SoLuong.msg(cmd, dis);
            } else if (cmd == 4) {
                hopId = dis.readShort();
                // The hopUM value is an optional trailing short.
                hopUM = dis.available() >= 2 ? dis.readShort() : -1;
            } else if (cmd == 6) {
                // Layout: byte id, int HP, int max HP, byte flag. A zero flag sets HP at once and
                // clears any pending value; a nonzero flag stores it for hp() to return once.
                byte id = dis.readByte();
                int m2 = dis.readInt();
                int m1 = dis.readInt();
                byte abs = dis.readByte();
                Fighter ld = ThachDauFx.find(id);
                if (ld != null) {
                    ld.maxHp = m1;
                    if (abs == 0) {
                        ld.hp = m2;
                        hpOn[id & 0xFF] = false;
                    } else {
                        hpPend[id & 0xFF] = m2;
                        hpOn[id & 0xFF] = true;
                    }
                }
            } else if (cmd == 9) {
                DragonFx.msg(dis);
            } else if (cmd == 10) {
                TienFx.msg(dis);
            } else if (cmd == 11) {
                UMinhFx.msg(dis);
            } else if (cmd == 12) {
                LvFx.msg(dis);
            } else if (cmd == 13) {
                // Layout: int timer value, then int speed.
                int ms = dis.readInt();
                int sp = dis.readInt();
                TerrainMidlet.network.speed = sp;
                if (Game.currentScreen == GameScreen.instance && Battlefield.fighters[GameScreen.myIndex] != null) {
                    Battlefield.fighters[GameScreen.myIndex].setTimer(ms);
                }
            } else if (cmd == 20) {
                HonDonBossFx.msg(dis);
            } else if (cmd == 40 || cmd == 42 || cmd == 43) {
                HoiMaFx.msg(cmd, dis);
            } else if (cmd == 33) {
                CamKhuFx.msg(dis);
            } else if (cmd == 21) {
                TangFx.msg(dis);
            } else if (cmd == 73) {
                ChuyenFx.msg(dis);
            } else if (cmd == 22) {
                TangFx.levelCongThuc(dis);
            } else if (cmd == 23) {
                MaFx.msg(dis);
            } else if (cmd == 24) {
                CaiTrangFx.msg(dis);
            } else if (cmd == 25) {
                PhongTo.setPercent(dis.readShort());
            } else if (cmd == 26) {
                CaiTrangFx.canBang(dis);
            } else if (cmd == 27) {
                ShopFx.anItem(dis);
            } else if (cmd == 15) {
                HonDonFx.msg(dis);
            } else if (cmd == 63) {
                ThienThanFx.msgSet(dis);
            } else if (cmd == 64) {
                ThienThanFx.msgHoMenh(dis);
            } else if (cmd == 65) {
                ThienThanFx.msgVatLy(dis);
            } else if (cmd == 66) {
                ThoNgocFx.msgHoi(dis);
            } else if (cmd == 67) {
                ThoNgocFx.msgTN(dis);
            } else if (cmd == 68) {
                NoiTaiFx.msgNT(dis);
            } else if (cmd == 69) {
                ThienThanFx.msgXich(dis);
            } else if (cmd == 70) {
                ThoNgocFx.msgLan(dis);
            } else if (cmd == 71) {
                GioiThieuFx.msg(dis);
            } else if (cmd == 72) {
                NoiTaiFx.msgCfg(dis);
            } else if (cmd == 14) {
                short v = dis.readShort();
                // Values outside 10..400 are ignored.
                if (v >= 10 && v <= 400) {
                    DragonFx.trongLuc = v;
                }
            } else if (cmd == 50) {
                VpFx.msgItem(dis);
            } else if (cmd == 51) {
                VpFx.msgFx(dis);
            } else if (cmd == 52) {
                VpFx.msgAuto(dis);
            } else if (cmd == 53) {
                VpFx.msgSo(dis);
            } else if (cmd == 60) {
                LtFx.msgAuto(dis);
            } else if (cmd == 61) {
                LtFx.msgKhoa(dis);
            } else if (cmd == 62) {
                LvFx.msgClv(dis);
            } else if (cmd == 30) {
                DeFx.msgKL(dis);
            } else if (cmd == 31) {
                DeFx.msgCfg(dis);
            } else if (cmd == 7) {
                // Layout: an unsigned count, then that many pairs of int player id and byte rank.
                int n = dis.readUnsignedByte();
                for (int i = 0; i < n; i++) {
                    bacSet(dis.readInt(), dis.readByte());
                }
            } else if (cmd >= 90 && cmd <= 94) {
                SkinRiengFx.msg(cmd, dis);
            } else if (cmd >= 80 && cmd <= 87) {
                DauGiaiFx.msg(cmd, dis);
            }
        } catch (Throwable t) {
        }
        return true;
    }
}
