/*
 * Renders one fighter type's body sheet, equipment overlays and item icons, previews its
 * three-lane aim, spawns its three projectiles, draws their flight and impact sparks, and shows a
 * per-fighter charge bar fed by network messages. Projectile types 61, 62 and those ThoNgocFx
 * accepts are handed to other classes in taoDan and no, and xem and gXem first test a fighter
 * against ThienThanFx, ThoNgocFx and HonDonFx. Images and the binary frame table load lazily, each
 * paired with a tried flag so a failed load is not repeated. The aim preview keeps its shot state
 * in static fields shared by xem, nay, lech and trungNguoi. Each caller must read lx/ly or
 * hitX/hitY right after the call that writes them. Particles live in a fixed pool of parallel
 * arrays that overlay advances once per game tick.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import selnoVo.Game;

/**
 * Holds only static state and helpers; tbBang still builds a throwaway instance through the
 * private constructor just to reach getClass() for resource loading.
 */
public final class DragonFx {
    private DragonFx() {
    }

    /**
     * Any load failure becomes null, so callers test for null instead of catching; each lazy
     * loader pairs this with a tried flag so a missing resource is requested only once.
     */
    static Image img(String s) {
        try { return Image.createImage(s); } catch (Throwable t) { return null; }
    }

    /**
     * NV is both the fighter charType handled here and the first stats row index knC fills (rows
     * NV and NV+1).
     */
    public static final int NV = 10;
    public static final int MAU = 6;
    public static final byte DAN = (byte) 60;
    /**
     * Caps the stored charge points and sets how many bar segments veThanh draws.
     */
    public static final int NOI_MAX = 5;
    /**
     * Indexed by phaseOf, it walks the three frames of a row forward and back: 0, 1, 2, 1, 0, ...
     */
    static final int[] PHA = {0, 1, 2, 1};
    static Image than, bong;
    static boolean thanTried, bongTried;

    // Charge points per fighter, keyed by the low five bits of the fighter id
    static final Fighter[] ntP = new Fighter[32];
    /**
     * ntD holds the points for the fighter in the same ntP slot; ids 3 and 35 share slot 3, so
     * diem compares the stored Fighter by identity and reports 0 for the other one.
     */
    static final byte[] ntD = new byte[32];

    public static int soNV = NV;

    /**
     * Keeps counts from 11 to 14 (anything above 14 becomes 14) and maps everything below 11 to
     * NV; 12 gives 12, 20 gives 14, 7 gives 10.
     */
    public static void datSoNV(int numPlayers) {
        soNV = numPlayers >= 14 ? 14 : numPlayers >= 13 ? 13 : numPlayers >= 12 ? 12
                : numPlayers >= 11 ? 11 : NV;
    }

    /**
     * Converts a one-based selection to a zero-based index, wrapping 0 or less to the last index
     * NV - 1; 3 gives 2, 0 gives 9.
     */
    public static int bigCuoi() {
        int selected = Game.selectedIndex;
        return selected > 0 ? selected - 1 : NV - 1;
    }

    /**
     * Each stats row is written only when all its source arrays reach it; a missing power gives
     * 0. Exceptions here are swallowed, but ones from NvMoiFx.knC are not.
     */
    public static void knC() {
        // Runs outside the try, so an exception here leaves both rows below unwritten.
        NvMoiFx.knC();

        try {
            if (CharacterSelectScreen.stats.length > NV
                    && CharacterSelectScreen.statsA != null
                    && CharacterSelectScreen.statsA.length > NV
                    && CharacterSelectScreen.statsB != null
                    && CharacterSelectScreen.statsB.length > NV) {
                byte d = Projectile.power != null && Projectile.power.length > NV ? Projectile.power[NV] : (byte) 0;
                // Each row becomes a fresh three-element array {statsA value, statsB value,
                // power}; row NV + 1 below is filled the same way.
                CharacterSelectScreen.stats[NV] = new int[]{
                        CharacterSelectScreen.statsA[NV],
                        CharacterSelectScreen.statsB[NV], d};
            }
            if (CharacterSelectScreen.stats.length > NV + 1
                    && CharacterSelectScreen.statsA != null
                    && CharacterSelectScreen.statsA.length > NV + 1
                    && CharacterSelectScreen.statsB != null
                    && CharacterSelectScreen.statsB.length > NV + 1) {
                byte d = Projectile.power != null && Projectile.power.length > NV + 1 ? Projectile.power[NV + 1] : (byte) 0;
                CharacterSelectScreen.stats[NV + 1] = new int[]{
                        CharacterSelectScreen.statsA[NV + 1],
                        CharacterSelectScreen.statsB[NV + 1], d};
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Lazily loads the sheet veRong cuts its 32×32 frames from; null after a failed first attempt
     * stays null.
     */
    static Image than() {
        if (than == null && !thanTried) {
            thanTried = true;
            than = img("/dragon/than.png");
        }
        return than;
    }

    /**
     * Picks a renderer by the category of the set's first item: 10 tries veRong, 11 tries
     * HonDonFx, and types NvMoiFx.la accepts try NvMoiFx. Each reports success, and a false falls
     * through to the generic sheet, which is split into ten equal rows selected by kol and drawn
     * bottom-centred; a 400 px tall sheet gives 40 px rows, so kol 3 starts at y 120.
     */
    public static void veThan(ItemSet set, Graphics g, int transform, int kol, int x, int y) {
        byte type = set.items[0].category;
        if (type == 10 && veRong(set, g, transform, kol, x, y)) return;
        if (type == 11 && HonDonFx.veThan(set, g, transform, kol, x, y)) return;
        if (NvMoiFx.la(type) && NvMoiFx.veThan(set, g, transform, kol, x, y)) {
            return;
        }
        Image image = Fighter.bodyImages[type];
        int width = image.getWidth();
        int height = image.getHeight() / 10;
        g.drawRegion(image, 0, kol * height, width, height, transform, x, y, Graphics.HCENTER | Graphics.BOTTOM);
    }

    /**
     * Advances one phase every third tick, offset by the low three bits of the set's hash so
     * different sets animate out of step; tick 30 with hash bits 5 gives r = 15, r & 3 = 3, PHA[3]
     * = 1.
     */
    static int phaseOf(ItemSet set) {
        int r = Game.tick / 3 + (set.hashCode() & 0x7);
        if (r < 0) r = -r;
        return PHA[r & 3];
    }

    /**
     * Returning true without drawing when the set is CostumeFx.rongE also suppresses the generic
     * fallback. Frames are 32×32 stacked vertically, three per kol row; kol outside 0..9 uses row
     * 0, and the phase comes from CostumeFx.phV for the set in CostumeFx.phE or from phaseOf
     * otherwise. kol 2 at phase 1 gives frame 7, source y 224, clamped to the sheet's last frame.
     * Any exception returns false so veThan draws the generic body.
     */
    static boolean veRong(ItemSet set, Graphics g, int transform, int kol, int x, int y) {
        try {
            if (CostumeFx.rongE == set) return true;
            Image img = than();
            if (img == null) return false;
            int frames = img.getHeight() / 32;
            int k = kol >= 0 && kol <= 9 ? kol : 0;
            int frame = k * 3
                    + (CostumeFx.phE == set ? CostumeFx.phV : phaseOf(set));
            if (frame >= frames) frame = frames - 1;
            g.drawRegion(img, 0, frame * 32, 32, 32, transform, x, y, Graphics.HCENTER | Graphics.BOTTOM);
            // Overlays use the same frame index as the body so equipment stays aligned with each
            // pose.
            drawTableEffects(set, g, transform, frame, x, y);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * One distance unit shared by lechO, as the length of a wobble segment, and xem, as the
     * spacing of aim dots.
     */
    public static final int NUT = 104;

    /**
     * Six shorts per (kind, slot, frame) record: source x, source y, width, height, then the cx,
     * cy offsets; 5 kinds × 16 slots × 30 frames × 6 = 14400 shorts, followed by per-(kind, slot)
     * icon row numbers read by icon.
     */
    static short[] tableData;
    static boolean tbTried;

    /**
     * Indexed kind * 16 + slot, matching the record layout; each entry is tried once through
     * getTileImage.
     */
    static final Image[] tbImg = new Image[5 * 16];
    static final boolean[] tbImgTried = new boolean[5 * 16];
    static Image tbIcon;
    static boolean tbIconTried;

    /**
     * tbTried is set before reading, so a missing or bad file is not retried. The file is an
     * unsigned 16-bit count followed by that many big-endian shorts, and a table shorter than
     * 14400 shorts is rejected, leaving tableData null.
     */
    static boolean tbBang() {
        if (tableData != null) {
            return true;
        }
        if (tbTried) {
            return false;
        }
        tbTried = true;
        try {
            InputStream is = new DragonFx().getClass().getResourceAsStream("/dragon/tb.bin");
            if (is == null) {
                return false;
            }
            DataInputStream dis = new DataInputStream(is);
            int n = dis.readUnsignedShort();
            short[] tmp = new short[n];
            for (int i = 0; i < n; i++) {
                tmp[i] = dis.readShort();
            }
            dis.close();
            if (n < 5 * 16 * 30 * 6) {
                return false;
            }
            tableData = tmp;
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    static Image getTileImage(int slot) {
        if (tbImg[slot] == null && !tbImgTried[slot]) {
            tbImgTried[slot] = true;

            // The file name comes from the slot's kind and position; slot 35 loads
            // "/dragon/t2_3.png".
            tbImg[slot] = img("/dragon/t" + (slot / 16) + '_' + (slot % 16) + ".png");
        }
        return tbImg[slot];
    }

    /**
     * Row index is the item type and position within a row is the slot. Rows 0–2 hold 16 ids and
     * rows 3–4 hold 15, so ids 80–86 land at slots 9–15 in the first three rows and 8–14 in the
     * last two.
     */
    static final short[][] tableIds = {

            { 2, 5, 8, 11, 15, 38, 43, 51, 56,
              80, 81, 82, 83, 84, 85, 86 },
            { 0, 3, 6, 9, 13, 36, 41, 49, 54,
              80, 81, 82, 83, 84, 85, 86 },
            { 1, 4, 7, 10, 14, 37, 42, 50, 55,
              80, 81, 82, 83, 84, 85, 86 },
            { 25, 27, 28, 29, 40, 45, 53, 57,
              80, 81, 82, 83, 84, 85, 86 },
            { 24, 26, 12, 16, 39, 44, 52, 58,
              80, 81, 82, 83, 84, 85, 86 },
    };
    /**
     * Order in which drawTableEffects visits item types, so later entries draw on top: type 2
     * first, type 0 last.
     */
    static final int[] tableKinds = {2, 4, 3, 1, 0};
    static final int itemsPerKind = 16;

    static final int framesPerItem = 30;

    /**
     * Ids 87, 88 and SkinRiengFx.id all take the slot just past each row's last listed id, 15 for
     * kinds 0–2 and 14 for kinds 3–4. Other ids are found by linear search, e.g. kind 1 with id 9
     * gives slot 3, and an unknown id or kind gives -1.
     */
    static int findTableSlot(int kind, int itemId) {
        if (kind < 0 || kind >= 5) return -1;
        if (itemId == 87 || itemId == 88 || itemId == SkinRiengFx.id) return kind <= 2 ? 15 : 14;

        short[] ds = tableIds[kind];
        for (int r = 0; r < ds.length; r++) {
            if (ds[r] == itemId) {
                return r;
            }
        }
        return -1;
    }

    static void drawTableEffects(ItemSet set, Graphics g, int transform, int frame, int x, int y) {
        // Records exist only for frames 0–29, so a frame beyond that draws the body with no
        // overlays.
        if (set.items == null || !tbBang() || frame < 0 || frame >= framesPerItem) {
            return;
        }
        short[] tbT = tableData;
        for (int kh0 = 0; kh0 < 5; kh0++) {
            int k = tableKinds[kh0];
            Item hit = null;
            // Only the first item of each type in the set is used, and only if its category is 10.
            for (int j = 0; j < set.items.length; j++) {
                Item it = set.items[j];
                if (it != null && it.type == k) {
                    hit = it;
                    break;
                }
            }
            if (hit == null || hit.category != 10) {
                continue;
            }
            // SkinTangFx and SkinRiengFx get the first chance; an item they report as drawn skips
            // the table path.
            if (SkinTangFx.la(hit) && SkinTangFx.veRong(hit, g, k, frame, transform, x, y)) {
                continue;
            }
            if (SkinRiengFx.la(hit) && SkinRiengFx.veRong(set, hit, g, k, frame, transform, x, y)) {
                continue;
            }
            int slot = findTableSlot(k, hit.itemId);
            if (slot < 0) {
                continue;
            }
            int nf = framesPerItem;
            // Kind 2, slot 4, frame 7 gives ((2*16 + 4)*30 + 7)*6 = 6522, the record's first
            // short.
            int idx = ((k * itemsPerKind + slot) * nf + frame) * 6;
            short sw = tbT[idx + 2];
            short sh = tbT[idx + 3];
            // A zero or negative size marks a frame with nothing to draw for that item.
            if (sw <= 0 || sh <= 0) {
                continue;
            }
            boolean useGray = hit.itemId == 87;
            boolean colored = hit.itemId == 88;
            // Id 87 takes its image from DeFx.dg and id 88 from LongMaFx.dg when that returns one;
            // all other ids, and 88 on a null result, use the slot's tile sheet.
            Image source = useGray ? DeFx.dg(k) : getTileImage(k * itemsPerKind + slot);
            if (colored) {
                Image cImg = LongMaFx.dg(k);
                if (cImg != null) source = cImg;
            }
            if (source == null) {
                continue;
            }
            short cx = tbT[idx + 4];
            short cy = tbT[idx + 5];

            // Id 87 gives 3, id 88 gives -1, and other ids give the slot minus 13 for kinds 0–2 or
            // minus 12 for kinds 3–4, so kind 0 slot 14 gives 1. Values 0–3 draw through
            // UMinhDo.vePartD with a per-item seed from the low six hash bits; any other value
            // uses the plain drawRegion below.
            int noiScale = useGray ? 3 : colored ? -1 : slot - (k <= 2 ? 13 : 12);
            if (noiScale >= 0 && noiScale < 4) {
                UMinhDo.vePartD(
                        g,
                        source,
                        noiScale,
                        k,
                        frame,
                        tbT[idx + 0],
                        tbT[idx + 1],
                        sw,
                        sh,
                        cx,
                        cy,
                        transform,
                        x,
                        y,
                        hit.hashCode() & 0x3f);
                continue;
            }
            // cx and cy are offsets inside a 32×32 cell whose bottom centre is (x, y). The
            // mirrored case reflects the rectangle about x, so with x 100, cx 5 and sw 10 the
            // normal left edge is 89 and the mirrored one is 101. Anchor 20 is TOP | LEFT.
            switch (transform) {
                case Sprite.TRANS_MIRROR:
                    g.drawRegion(source, tbT[idx + 0], tbT[idx + 1], sw, sh,
                            Sprite.TRANS_MIRROR, x + 16 - cx - sw, y - 32 + cy, 20);
                    break;
                default:
                    g.drawRegion(source, tbT[idx + 0], tbT[idx + 1], sw, sh,
                            Sprite.TRANS_NONE, x - 16 + cx, y - 32 + cy, 20);
            }
        }
    }

    /**
     * Only category-10 items without their own icon and with a loaded table are drawn. The icon
     * row is read from just past the 14400 frame shorts, and a negative row means no icon. Values
     * 0–3 of the same score as drawTableEffects try UMinhDo.veIconD first, otherwise a 16×16 cell
     * is cut from icon.png at row v; any failure returns false so the caller draws its own icon.
     */
    public static boolean icon(Item item, Graphics g, int x, int y) {
        try {
            if (item == null || item.category != 10 || item.hasIcon || !tbBang()) {
                return false;
            }
            int slot = findTableSlot(item.type, item.itemId);
            if (slot < 0) {
                return false;
            }
            int v = tableData[14400 + item.type * itemsPerKind + slot];
            if (v < 0) {
                return false;
            }
            int noiScale = item.itemId == 87 ? 3 : item.itemId == 88 ? -1 : slot - (item.type <= 2 ? 13 : 12);
            if (noiScale >= 0 && noiScale < 4
                    && UMinhDo.veIconD(g, noiScale, item.type, x, y)) {
                return true;
            }
            if (tbIcon == null && !tbIconTried) {
                tbIconTried = true;

                tbIcon = img("/dragon/icon.png");
            }
            if (tbIcon == null) {
                return false;
            }
            g.drawRegion(tbIcon, 0, v * 16, 16, 16, Sprite.TRANS_NONE, x, y, 0);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Checks run in order and the first match wins: ThienThanFx and ThoNgocFx fighters give 0,
     * HonDonFx ones give 1, an NV fighter gives 0, anything else its own charType.
     */
    public static int gXem(Fighter fighter) {
        if (ThienThanFx.laTT(fighter)) {
            return 0;
        }

        if (ThoNgocFx.laTN(fighter)) {
            return 0;
        }

        if (HonDonFx.laThu(fighter)) {
            return 1;
        }

        return fighter.charType == NV ? 0 : fighter.charType;
    }

    /**
     * Floor square root: the UMinhFx.isqrt estimate is nudged down, then up, until z² ≤ x < (z +
     * 1)², so 50 gives 7; zero or negative input gives 0.
     */
    static int can(int x) {
        if (x <= 0) return 0;
        int z = UMinhFx.isqrt(x);
        while (z * z > x) z--;
        while ((z + 1) * (z + 1) <= x) z++;
        return z;
    }

    // Division rounded to the nearest integer
    static int tronChia(int num, int den) {
        // Rounds half up, which needs a positive divisor (callers pass 1024 or a length of at
        // least 1). Negative sums take the floor by negating a ceiling, so 7/2 gives 4 and -7/2
        // gives -3.
        int t = num + (den >> 1);
        return t >= 0 ? t / den : -((-t + den - 1) / den);
    }

    // Integer hash of two values
    static int bam(int a, int b) {
        // Deterministic mixing, so the same segment and lane always produce the same wobble on
        // every redraw.
        int h = (a * 3 + b) * -1640531527 + 2135587861;
        h = h ^ h << 13;
        h = h ^ h >>> 17;
        return h ^ h << 5;
    }

    /**
     * Written by each lech call and read right after it; the next lech call overwrites them.
     */
    static int lx, ly;
    /**
     * Six rows of three, each a different ordering of 0, 1, 2, so within one segment the three
     * lanes always take three different sideways directions.
     */
    static final int[] HV = {0, 1, 2, 0, 2, 1, 1, 0, 2, 1, 2, 0, 2, 0, 1, 2, 1, 0};

    // Sideways offset (scaled by 1024) of a trail lane at the given travelled distance
    static int lechO(int lane, int dist) {
        if (dist <= 0) {
            return 0;
        }
        // From each segment's hash: left amplitude 11–18, right amplitude 11–18, middle amplitude
        // -3..4 and one of six HV patterns. The peak falls 320–680 thousandths into the segment.
        // The value passed to NangCapFx.sn climbs from 0 to 64 as t reaches the peak, then from 64
        // to 128 by the segment's end, and negative results clamp to 0. dist 250 gives segment 2,
        // offset 42, t = 403.
        int seg = dist / NUT;
        int off = dist - seg * NUT;
        int h = bam(seg, 3);
        int left = 11 + (h >>> 8 & 7);
        int right = 11 + (h >>> 11 & 7);
        int mid = (h >>> 14 & 7) - 3;
        int pattern = (h >>> 3) % 6;
        if (pattern < 0) {
            pattern = -pattern;
        }
        int dir = HV[pattern * 3 + lane];
        int amp = dir == 0 ? -left : dir == 2 ? right : mid;
        int h2 = bam(seg, lane);
        int peak = 320 + (h2 >>> 4 & 0xff) * 360 / 255;
        int t = off * 1000 / NUT;
        int env = NangCapFx.sn(t < peak ? 64 * t / peak : 64 + 64 * (t - peak) / (1000 - peak));
        if (env < 0) {
            env = 0;
        }
        return env * amp + env * (NangCapFx.sn(off * 512 / NUT + (h2 & 0xff)) * 2) / 1024;
    }

    // Shifts a point perpendicular to the velocity; result goes to lx, ly
    static void lech(int lane, int x, int y, int vx, int vy, int dist) {
        int len = can(vx * vx + vy * vy);
        if (len > 0 && dist > 0) {
            int off = lechO(lane, dist);
            lx = x + -vy * off / (len * 1024);
            ly = y + vx * off / (len * 1024);
            return;
        }
        lx = x;
        ly = y;
    }

    /**
     * Fixed value per kind; 25 and 26 share one, 17 gives 0, and any unlisted kind (23 included)
     * gets the default.
     */
    static int rongCao(int kind) {
        switch (kind) {
            case 11:
                return 1179666;
            case 12:
                return 1835036;
            case 13:
                return 2752554;
            case 14:
                return 1572889;
            case 15:
                return 2949170;
            case 16:
                return 3342382;
            case 17:
                return 0;
            case 18:
                return 1376276;
            case 19:
                return 2293799;
            case 20:
                return 655379;
            case 21:
                return 851982;
            case 22:
                return 2949168;
            case 24:
                return 1966110;
            case 25:
            case 26:
                return 2293791;
            default:
                return 1572888;
        }
    }

    // Walks the line from (x0, y0) to (x1, y1) and stores the first point inside a living fighter in hitX, hitY
    static boolean trungNguoi(int x0, int y0, int x1, int y1) {
        // Bresenham walk over both endpoints: the longer axis advances every step and the other
        // follows when the error reaches the longer length. (0,0) to (5,2) visits (0,0), (1,0),
        // (2,1), (3,1), (4,2), (5,2). At each point fighters are tested in array order, skipping
        // dead ones and those in state 5.
        Fighter[] fighters = Battlefield.fighters;
        if (fighters == null) {
            return false;
        }
        int dx = x1 - x0;
        int dy = y1 - y0;
        int diagX = dx < 0 ? -1 : dx > 0 ? 1 : 0;
        int diagY = dy < 0 ? -1 : dy > 0 ? 1 : 0;
        int straightX = diagX;
        int straightY = diagY;
        int longer = dx < 0 ? -dx : dx;
        int shorter = dy < 0 ? -dy : dy;
        if (longer > shorter) {
            straightY = 0;
        } else {
            int tmp = longer;
            longer = shorter;
            shorter = tmp;
            straightX = 0;
        }
        int err = longer >> 1;
        int px = x0;
        int py = y0;
        for (int step = 0; step <= longer; step++) {
            for (int i = 0; i < fighters.length; i++) {
                Fighter f = fighters[i];
                if (f != null && f.hp > 0 && f.state != 5) {
                    // The size is unpacked as width in the high 16 bits and height in the low 16;
                    // the box is centred on f.x and ends at f.y, so it spans f.y - h up to just
                    // above f.y.
                    int box = HonDonFx.hitboxSize(f);
                    int w = box >> 16;
                    int h = box & 0xffff;
                    if (w > 0 && h > 0 && px >= f.x - w / 2 && px < f.x - w / 2 + w
                            && py >= f.y - h && py < f.y) {
                        hitX = px;
                        hitY = py;
                        return true;
                    }
                }
            }
            err += shorter;
            if (err >= longer) {
                err -= longer;
                px += diagX;
                py += diagY;
            } else {
                px += straightX;
                py += straightY;
            }
        }
        return false;
    }

    /**
     * Added to accumG every simulated step; each whole 100 becomes one unit of downward velocity,
     * so the default adds 1 per step.
     */
    public static int trongLuc = 100;
    static int hitX, hitY;
    /**
     * Simulated shot shared by xem and nay; the accum fields hold hundredths of velocity not yet
     * applied.
     */
    static int shotX, shotY, shotVX, shotVY;
    static int accumX, accumY, accumG;
    /**
     * Distance since launch or the last bounce; nay resets it, so the lane wobble restarts after
     * each bounce.
     */
    static int shotDist;
    static int bounceCount;
    static final int NAY_MAX = 12;
    static final int BUOC_MAX = 420;
    /**
     * Divided by 1024: BOUNCE_SPEED keeps about 0.72 of the reversed velocity, FRICTION about 0.9
     * of the tangential part.
     */
    static final int BOUNCE_SPEED = 737;
    static final int FRICTION = 922;
    static boolean DEBUG = false;
    static String lastDbg;

    // Bounces the simulated shot off the terrain at (px, py)
    static boolean nay(int px, int py) {
        // Returning false ends the preview, after NAY_MAX bounces or when the shot is too slow.
        if (bounceCount >= NAY_MAX) {
            return false;
        }
        int nx = 0;
        int ny = 0;
        // Sums the negated offsets of solid pixels in the 9×9 block around the contact, so the
        // normal points away from terrain; solid rows 1–4 below give (0, -90), straight up. With
        // no solid neighbour it defaults to straight up.
        for (int oy = -4; oy <= 4; oy++) {
            for (int ox = -4; ox <= 4; ox++) {
                if ((ox != 0 || oy != 0) && Level.isSolid(px + ox, py + oy)) {
                    nx -= ox;
                    ny -= oy;
                }
            }
        }
        if (nx == 0 && ny == 0) {
            ny = -1;
        }
        int len2 = nx * nx + ny * ny;
        int len = can(len2);
        if (len <= 0) {
            len = 1;
        }
        int dot = shotVX * nx + shotVY * ny;
        int vx;
        int vy;
        // A non-negative dot means the shot already moves along the normal, so it is simply
        // reversed and scaled by 737/1024.
        if (dot >= 0) {
            vx = tronChia(-shotVX * BOUNCE_SPEED, 1024);
            vy = tronChia(-shotVY * BOUNCE_SPEED, 1024);
        } else {
            // Since 922 - 1659 = -737, this keeps 922/1024 of the tangential velocity and reverses
            // the normal part at 737/1024, matching BOUNCE_SPEED. Velocity (10, 10) onto a flat
            // floor becomes (9, -7).
            int projX = (int) ((long) dot * nx * 1024L / len2);
            int projY = (int) ((long) dot * ny * 1024L / len2);
            vx = tronChia(FRICTION * shotVX - 1659 * projX / 1024, 1024);
            vy = tronChia(FRICTION * shotVY - 1659 * projY / 1024, 1024);
        }
        // A speed below 3 per step ends the simulation.
        if (vx * vx + vy * vy < 9) {
            return false;
        }
        shotVX = (short) vx;
        shotVY = (short) vy;
        // Restarts two pixels out along the normal, then takes up to eight steps out of solid
        // ground. The step follows the normal only when it points clearly upward (ny/len below
        // -0.3); otherwise it rises one pixel per step.
        shotX = (short) (px + tronChia(nx * 2, len));
        shotY = (short) (py + tronChia(ny * 2, len));
        int stepX = tronChia(nx, len);
        int stepY = ny * 10 < -3 * len ? tronChia(ny, len) : -1;
        for (int i = 0; i < 8 && Level.isSolid(shotX, shotY); i++) {
            shotX = (short) (shotX + stepX);
            shotY = (short) (shotY + stepY);
        }
        // Clears leftover wind and gravity fractions and the wobble distance for the new leg.
        accumX = 0;
        accumY = 0;
        accumG = 0;
        bounceCount++;
        shotDist = 0;
        return true;
    }

    static void dbg(StringBuffer buffer, String s) {
        if (DEBUG) {
            buffer.append(s);
        }
    }

    /**
     * Returns true whenever this class handles the fighter, even if the simulation threw, and
     * false for other fighters, other aim kinds or a disabled fighter. Drawing goes through
     * CostumeFx.aimSeg and aimDot.
     */
    public static boolean xem(Fighter fighter, Graphics g, int aimKind, int sx, int sy, int svx, int svy, int windX,
            int windY, int force, int angle) {
        if (ThienThanFx.laTT(fighter)) {
            return ThienThanFx.xem(fighter, g, aimKind, sx, sy, svx, svy, windX, windY, force, angle);
        }
        if (ThoNgocFx.laTN(fighter)) {
            return ThoNgocFx.xem(fighter, g, aimKind, sx, sy, svx, svy, windX, windY, force, angle);
        }
        if (HonDonFx.laThu(fighter)) {
            return HonDonFx.xem(fighter, g, aimKind, sx, sy, svx, svy, windX, windY, force, angle);
        }
        if (fighter.charType != NV || aimKind != 0 || fighter.disabled) {
            return false;
        }
        StringBuffer buffer = DEBUG
                ? new StringBuffer("[xem] ").append(sx).append(',').append(sy).append(" v ").append(svx).append(',')
                .append(svy).append(" gio ").append(windX).append(',').append(windY) : null;
        try {
            shotX = sx;
            shotY = sy;
            shotVX = svx;
            shotVY = svy;
            accumX = 0;
            accumY = 0;
            accumG = 0;
            shotDist = 0;
            bounceCount = 0;
            int[] trailX = new int[3];
            int[] trailY = new int[3];
            boolean[] alive = {true, true, true};
            boolean[] started = new boolean[3];
            // A negative Fighter.aimSteps leaves only the BUOC_MAX cap; otherwise steps stop just
            // before the limit.
            short limit = Fighter.aimSteps;
            int mapW = Level.width;
            int mapH = Level.height;
            for (int step = 1; step <= BUOC_MAX && (limit < 0 || step < limit); step++) {
                // The shot is dropped 200 px past the left, right or bottom edge; there is no
                // limit above the map.
                if (shotX < -200 || shotX > mapW + 200 || shotY > mapH + 200) {
                    if (DEBUG) {
                        buffer.append(" | ra ngoai ").append(shotX).append(',').append(shotY)
                                .append(" buoc ").append(step);
                    }
                    break;
                }
                if (!alive[0] && !alive[1] && !alive[2]) {
                    break;
                }
                // Squared distance to any terrain contact on this step, or Integer.MAX_VALUE when
                // there is none; lane hits are compared against it.
                int len = can(shotVX * shotVX + shotVY * shotVY);
                int nextX = shotX + shotVX;
                int nextY = shotY + shotVY;
                int[] wall = Projectile.collide(shotX, shotY, nextX, nextY);
                int wallD2 = wall == null ? Integer.MAX_VALUE
                        : (wall[0] - shotX) * (wall[0] - shotX) + (wall[1] - shotY) * (wall[1] - shotY);
                for (int lane = 0; lane < 3; lane++) {
                    if (!alive[lane]) {
                        continue;
                    }
                    lech(lane, shotX, shotY, shotVX, shotVY, shotDist);
                    int fromX = lx;
                    int fromY = ly;
                    // Each lane's start and end points are displaced by its own wobble at the
                    // distances travelled before and after the step.
                    lech(lane, nextX, nextY, shotVX, shotVY, shotDist + len);
                    int toX = lx;
                    int toY = ly;
                    if (!started[lane]) {
                        trailX[lane] = fromX;
                        trailY[lane] = fromY;
                        started[lane] = true;
                    }
                    // A lane counts a fighter hit only if the hit is no farther from the segment
                    // start than the terrain contact.
                    boolean hit = trungNguoi(fromX, fromY, toX, toY)
                            && (wall == null
                            || (hitX - fromX) * (hitX - fromX) + (hitY - fromY) * (hitY - fromY) <= wallD2);
                    // Each step is drawn as four sub-segments so the wobble curves within a step.
                    // The lane stops at the hit point once a sub-point passes it, or before the
                    // terrain contact when there is no hit.
                    for (int part = 1; part <= 4; part++) {
                        lech(lane, shotX + shotVX * part / 4, shotY + shotVY * part / 4,
                                shotVX, shotVY, shotDist + len * part / 4);
                        if (hit && (lx - fromX) * (lx - fromX) + (ly - fromY) * (ly - fromY)
                                >= (hitX - fromX) * (hitX - fromX) + (hitY - fromY) * (hitY - fromY)) {
                            CostumeFx.aimSeg(trailX[lane], trailY[lane], hitX, hitY, trailColors[lane]);
                            break;
                        }
                        int partLen = part * len / 4;
                        if (wall != null && partLen * partLen > wallD2 && !hit) {
                            break;
                        }
                        CostumeFx.aimSeg(trailX[lane], trailY[lane], lx, ly, trailColors[lane]);
                        trailX[lane] = lx;
                        trailY[lane] = ly;
                    }
                    // A lane that hit stops; once all three have stopped the loop ends at its next
                    // check.
                    if (hit) {
                        alive[lane] = false;
                        if (DEBUG) {
                            buffer.append(" | bong ").append(lane).append(" trung ").append(hitX).append(',')
                                    .append(hitY).append(" buoc ").append(step);
                        }
                    }
                }
                if (wall != null) {
                    if (DEBUG) {
                        buffer.append(" | cham ").append(wall[0]).append(',').append(wall[1]);
                    }
                    // A failed bounce joins every surviving lane to the contact point and ends the
                    // preview.
                    if (!nay(wall[0], wall[1])) {
                        if (DEBUG) {
                            buffer.append(" het da buoc ").append(step);
                        }
                        for (int lane = 0; lane < 3; lane++) {
                            if (alive[lane]) {
                                CostumeFx.aimSeg(trailX[lane], trailY[lane], wall[0], wall[1], trailColors[lane]);
                            }
                        }
                        break;
                    }
                    if (DEBUG) {
                        buffer.append(" nay -> v ").append(shotVX).append(',').append(shotVY)
                                .append(" tai ").append(shotX).append(',').append(shotY);
                    }
                    // After a bounce the lanes join at the new position, so every leg starts from
                    // a shared point.
                    for (int lane = 0; lane < 3; lane++) {
                        if (alive[lane]) {
                            CostumeFx.aimSeg(trailX[lane], trailY[lane], shotX, shotY, trailColors[lane]);
                            trailX[lane] = shotX;
                            trailY[lane] = shotY;
                        }
                    }
                    if (alive[0] && alive[1] && alive[2]) {
                        CostumeFx.aimDot(shotX, shotY);
                    }
                } else {
                    // A dot marks each NUT of distance crossed while all lanes live; shotDist 200
                    // and len 20 give mark 208, placed 8/20 of the way along this step.
                    if (len > 0 && alive[0] && alive[1] && alive[2]) {
                        int mark = (shotDist / NUT + 1) * NUT;
                        if (mark <= shotDist + len) {
                            CostumeFx.aimDot(shotX + shotVX * (mark - shotDist) / len,
                                    shotY + shotVY * (mark - shotDist) / len);
                        }
                    }
                    shotX = nextX;
                    shotY = nextY;
                    shotDist += len;
                }
                // Wind magnitudes accumulate, and each whole 100 is applied in the wind's sign
                // with the remainder kept; windX -250 takes 2 from shotVX and leaves 50. Gravity
                // always adds downward.
                accumX += Math.abs(windX);
                accumY += Math.abs(windY);
                accumG += trongLuc;
                if (Math.abs(accumX) >= 100) {
                    if (windX > 0) {
                        shotVX += accumX / 100;
                    } else {
                        shotVX -= accumX / 100;
                    }
                    accumX %= 100;
                }
                if (Math.abs(accumY) >= 100) {
                    if (windY > 0) {
                        shotVY += accumY / 100;
                    } else {
                        shotVY -= accumY / 100;
                    }
                    accumY %= 100;
                }
                if (Math.abs(accumG) >= 100) {
                    shotVY += accumG / 100;
                    accumG %= 100;
                }
            }
        } catch (Throwable ignored) {
        }
        // Printed only when the text changes, so a preview redrawn every frame is not logged
        // repeatedly.
        if (DEBUG) {
            String s = buffer.toString();
            if (!s.equals(lastDbg)) {
                lastDbg = s;
                System.out.println(s);
            }
        }
        return true;
    }

    static int diem(Fighter fighter) {
        int idx = fighter.id & 0x1f;
        return ntP[idx] == fighter ? ntD[idx] : 0;
    }

    /**
     * Reads a fighter id byte and a points byte, ignores unknown fighters, and clamps points to
     * 0..NOI_MAX, so 9 stores 5 and -2 stores 0.
     */
    public static void msg(DataInputStream dis) {
        try {
            byte id = dis.readByte();
            byte points = dis.readByte();
            Fighter fighter = ThachDauFx.find(id);
            if (fighter != null) {
                ntP[id & 0x1f] = fighter;
                ntD[id & 0x1f] = (byte) (points < 0 ? 0 : points > NOI_MAX ? NOI_MAX : points);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * ThienThanFx and NoiTaiFx draw first for every fighter. The bar appears only for a living NV
     * fighter not in state 5 while GameScreen.inputText is non-null and empty.
     */
    public static void veThanh(Fighter fighter, Graphics g) {
        ThienThanFx.veThanh(fighter, g);
        NoiTaiFx.veThanh(fighter, g);
        try {
            if (fighter.charType != NV || fighter.state == 5 || fighter.hp <= 0
                    || GameScreen.inputText == null || GameScreen.inputText.length() != 0) {
                return;
            }
            // The bar sits 15 px left of the fighter and 36 px above its y: five 4 px segments
            // with 1 px black dividers inside a 25 px outline. A full bar alternates colours every
            // 4 ticks.
            int points = diem(fighter);
            int x = fighter.x - 15;
            int y = fighter.y + 5 - 46 + 5;
            boolean full = points >= NOI_MAX;
            boolean blink = full && Game.tick % 8 < 4;
            g.setColor(0);
            g.drawRect(x, y - 1, 25, 3);
            for (int i = 0; i < NOI_MAX; i++) {
                int cx = x + 1 + i * 5;
                if (i < points) {
                    g.setColor(full ? blink ? 0xd8fbff : 0x52d2ff : 0x2c8cff);
                    g.fillRect(cx, y, 4, 2);
                    g.setColor(full ? 0xffffff : 0x8fd0ff);
                    g.fillRect(cx, y, 4, 1);
                } else {
                    g.setColor(0x15233c);
                    g.fillRect(cx, y, 4, 2);
                }
                if (i > 0) {
                    g.setColor(0);
                    g.fillRect(cx - 1, y, 1, 2);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Types 61, 62 and those ThoNgocFx.la accepts are delegated; any other non-DAN type returns
     * false.
     */
    public static boolean taoDan(Shot shot, byte type) {
        if (type == 61) return HonDonFx.taoDan(shot, type);
        if (type == 62) return ThienThanFx.taoDan(shot, type);
        if (ThoNgocFx.la(type)) return ThoNgocFx.taoDan(shot, type);
        if (type != DAN) return false;
        try {
            // Creates up to three projectiles, one per lane, each taking the next path from
            // pathsX/pathsY starting at pathIndex; fewer are made when paths run out. The lane
            // stored in variant selects colours later. Returns true even if this throws.
            short[][] xs = shot.pathsX;
            short[][] ys = shot.pathsY;
            int index = shot.pathIndex;
            int count = 0;
            for (int lane = 0; lane < 3 && xs != null && index < xs.length; lane++) {
                Projectile p = new Projectile(type, xs[index], ys[index], shot.owner);
                p.variant = lane;
                shot.projectiles.addElement(p);
                index++;
                count++;
            }
            shot.pathIndex = index;
            shot.projectileCount = count;
        } catch (Throwable ignored) {
        }
        return true;
    }

    /**
     * Colours per lane 0–2: COLORS_A bright, COLORS_B dark trail, trailColors for the aim preview.
     */
    static final int[] COLORS_A = {0xff5a2a, 0xb070ff, 0xffd040};
    static final int[] COLORS_B = {0x8a1a0a, 0x4a2088, 0x8a5a08};
    static final int[] trailColors = {0xff2a01, 0xa040fe, 0xffc001};
    /**
     * Parallel arrays form the pool; a slot is free when its life is 0 or less, and positions are
     * stored in sixteenths of a pixel.
     */
    static final int PARTICLE_MAX = 96;
    static final int[] particleX = new int[PARTICLE_MAX];
    static final int[] particleY = new int[PARTICLE_MAX];
    static final int[] particleVX = new int[PARTICLE_MAX];
    static final int[] particleVY = new int[PARTICLE_MAX];
    static final int[] particleLife = new int[PARTICLE_MAX];
    static final int[] particleMaxLife = new int[PARTICLE_MAX];
    static final int[] particleColor = new int[PARTICLE_MAX];
    static final int[] particleKind = new int[PARTICLE_MAX];
    /**
     * Lets overlay advance particles once per game tick even if it is drawn several times in that
     * tick.
     */
    static int lastFrameTick = Integer.MIN_VALUE;
    static int rnd = 0x3039;

    /**
     * Linear congruential step on the shared seed; the bits above the low eight give a result in
     * 0..n-1, so n must be positive.
     */
    static int rnd(int n) {
        rnd = rnd * 1103515245 + 12345;
        int r = (rnd >>> 8) % n;
        return r < 0 ? -r : r;
    }

    /**
     * Takes the first free slot; when all PARTICLE_MAX slots are busy the particle is dropped.
     */
    static void spawnParticle(int type, int x, int y, int sxv, int syv, int life, int color) {
        for (int i = 0; i < PARTICLE_MAX; i++) {
            if (particleLife[i] <= 0) {
                particleKind[i] = type;
                particleX[i] = x << 4;
                particleY[i] = y << 4;
                particleVX[i] = sxv;
                particleVY[i] = syv;
                particleLife[i] = life;
                particleMaxLife[i] = life;
                particleColor[i] = color;
                return;
            }
        }
    }

    /**
     * A lane outside 0..2 uses colour 1. Speeds are in sixteenths of a pixel: with v 40, x speed
     * is -40..40 and y speed -60..20, biased upward. Life is 6–13 ticks, and every third spark is
     * white.
     */
    static void spawnSparks(int x, int y, int coit, int count, int v) {
        int color = COLORS_A[coit >= 0 && coit <= 2 ? coit : 1];
        for (int i = 0; i < count; i++) {
            spawnParticle(0, x, y, rnd(v * 2 + 1) - v, rnd(v * 2 + 1) - v - v / 2, 6 + rnd(8),
                    i % 3 == 0 ? 0xffffff : color);
        }
    }

    /**
     * Types 61, 62 and ThoNgocFx ones are delegated; other non-DAN types return false.
     */
    public static boolean no(Projectile arrow) {
        if (arrow.type == 61) return HonDonFx.no(arrow);
        if (arrow.type == 62) return ThienThanFx.no(arrow);
        if (ThoNgocFx.la(arrow.type)) return ThoNgocFx.no(arrow);
        if (arrow.type != DAN) return false;
        try {
            int px = arrow.impactX, py = arrow.impactY;
            int coit = (arrow.variant & 0xff);
            if (coit > 2) coit = 1;
            Fighter[] fighters = Battlefield.fighters;
            // Only the first fighter whose 34×34 box, starting 17 px left and 29 px above it,
            // holds the impact takes a hit, with argument 2 when its mode is non-zero, else 0.
            for (int i = 0; fighters != null && i < fighters.length; i++) {
                Fighter f = fighters[i];
                if (f == null) continue;
                if (MathUtil.inRect(px, py, f.x - 12 - 5, f.y - 24 - 5, 34, 34)) {
                    f.takeHit(f.mode != 0 ? 2 : 0);
                    break;
                }
            }
            spawnSparks(px, py, coit, 14, 40);
            spawnParticle(1, px, py, 0, 0, 9, COLORS_A[coit]);
            // Only lane 1 adds an ImpactEffect and triggers Feedback.
            if (coit == 1) {
                new ImpactEffect(px, py, (byte) 0);
                Feedback.trigger(0);
            }
        } catch (Throwable ignored) {
        }

        // Runs after the try, so damage handling and refresh happen even if the spark effects
        // threw.
        UMinhFx.impact(arrow);
        GameScreen.impactHandler.onImpact(arrow, true, arrow.impactX, arrow.impactY, arrow.radiusX, arrow.radiusY,
                arrow.force);
        if (Fighter.needsRefresh) {
            Battlefield.refresh();
            Fighter.needsRefresh = false;
        }
        return true;
    }

    /**
     * On a new tick each live particle moves, gains 3 downward speed and keeps 14/16 of both
     * speeds. One that expires on that step is not drawn.
     */
    public static void overlay(Graphics g) {
        try {
            int tick = Game.tick;
            boolean step = tick != lastFrameTick;
            lastFrameTick = tick;
            for (int i = 0; i < PARTICLE_MAX; i++) {
                if (particleLife[i] <= 0) continue;
                if (step) {
                    particleLife[i]--;
                    particleX[i] += particleVX[i];
                    particleY[i] += particleVY[i];
                    particleVY[i] += 3;
                    particleVX[i] = particleVX[i] * 14 >> 4;
                    particleVY[i] = particleVY[i] * 14 >> 4;
                    if (particleLife[i] <= 0) continue;
                }
                int x = particleX[i] >> 4, y = particleY[i] >> 4;
                // Sparks are 2 px while over two thirds of life remains, then 1 px, and switch to
                // the lighter sang colour after half their life.
                if (particleKind[i] == 0) {
                    g.setColor(particleLife[i] * 2 > particleMaxLife[i]
                            ? particleColor[i] : sang(particleColor[i]));
                    int size = particleLife[i] * 3 > particleMaxLife[i] * 2 ? 2 : 1;
                    g.fillRect(x, y, size, size);
                } else {
                    // Rings grow 3 px per elapsed tick from 4; a life-9 ring has radius 7 after
                    // its first step. The outer ring is white for the first half.
                    int r = (particleMaxLife[i] - particleLife[i]) * 3 + 4;
                    g.setColor(particleLife[i] * 2 > particleMaxLife[i] ? 0xffffff : particleColor[i]);
                    g.drawArc(x - r, y - r, r * 2, r * 2, 0, 360);
                    g.setColor(particleColor[i]);
                    g.drawArc(x - r + 1, y - r + 1, r * 2 - 2, r * 2 - 2, 0, 360);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Moves each channel halfway to 255; 0xff5a2a becomes 0xffac94.
     */
    static int sang(int color) {
        return ((((color >> 16) & 0xff) + 255) >> 1) << 16
                | ((((color >> 8) & 0xff) + 255) >> 1) << 8
                | (((color & 0xff) + 255) >> 1);
    }

    /**
     * Lazily loads the projectile sheet; bongVe draws a filled circle instead while it is null.
     */
    static Image bong() {
        if (bong == null && !bongTried) {
            bongTried = true;

            bong = img("/dragon/bong.png");
        }
        return bong;
    }

    public static void bongVe(Projectile arrow, Graphics g) {
        try {
            short[] xs = arrow.pathX;
            short[] ys = arrow.pathY;
            if (xs == null || ys == null || xs.length == 0) {
                return;
            }
            // Draws one path step behind arrow.step, clamped to the path.
            int i = arrow.step;
            if (i >= xs.length) i = xs.length - 1;
            if (i > 0) i--;
            int coit = (arrow.variant & 0xff);
            if (coit > 2) coit = 1;

            // variant keeps the lane in its low byte and, in higher bits, the path index where
            // sparks last fired, so a turn sparks only once. Chords two steps either side must
            // have squared lengths between 16 and 20000. A turn counts when the dot product is not
            // positive or dot²/(a²b²) is under about 0.3, a bend of more than about 57 degrees.
            if (i >= 2 && i + 2 < xs.length && arrow.variant >> 8 != i) {
                int ax = xs[i] - xs[i - 2], ay = ys[i] - ys[i - 2];
                int bx = xs[i + 2] - xs[i], by = ys[i + 2] - ys[i];
                int dot = ax * bx + ay * by;
                int al2 = ax * ax + ay * ay, bl2 = bx * bx + by * by;
                if (al2 > 16 && bl2 > 16 && al2 < 20000 && bl2 < 20000
                        && (dot <= 0 || dot * 10 / al2 * dot < bl2 * 3)) {
                    arrow.variant = (i << 8) | coit;
                    spawnSparks(xs[i], ys[i], coit, 5, 24);
                }
            }

            // Four dots at 8, 6, 4 and 2 steps back, drawn farthest first; the nearer two are 3 px
            // and bright, the farther two 2 px and dark.
            for (int back = 4; back >= 1; back--) {
                int bi = i - back * 2;
                if (bi < 0) continue;
                int size = back <= 2 ? 3 : 2;
                g.setColor(back <= 2 ? COLORS_A[coit] : COLORS_B[coit]);
                g.fillRect(xs[bi] - size / 2, ys[bi] - size / 2, size, size);
            }

            Image img = bong();
            int x = xs[i], y = ys[i];
            if (img != null) {
                // 12×12 cells, one sheet row per lane and eight frames per row; the frame changes
                // every 2 ticks, offset by lane so lanes differ. Anchor 3 is HCENTER | VCENTER.
                int frame = ((Game.tick >> 1) + coit * 3) & 7;
                g.drawRegion(img, frame * 12, coit * 12, 12, 12,
                        Sprite.TRANS_NONE, x, y, 3);
            } else {
                g.setColor(COLORS_A[coit]);
                g.fillArc(x - 5, y - 5, 10, 10, 0, 360);
            }
        } catch (Throwable ignored) {
        }
    }
}
