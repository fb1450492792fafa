/*
 * Draws one fighter kind's body with gear from a table, previews its bouncing shot, and renders
 * the live shot with its trail and hit particles. veThan picks a sprite row from the stance and
 * walk phase, and veTB overlays gear using frames read once from tb.bin. xem steps the shot with
 * gravity. It tests terrain through Projectile.collide and fighters through the hitboxes cached by
 * napHop and tested by trungNguoi, then bends the path in reflectShot and draws coloured pieces.
 * For a live shot, ve and no call scanHits to count the bounces kept in the projectile's variant,
 * which picks a colour tier. ve and no also spawn particles into a shared static pool, and overlay
 * advances that pool once per tick and draws it; msg and macDinh set the tuning values that every
 * part reads.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * "Hỗn Độn Thú" beast (kind NV = 11): body and table-driven gear sprites, the aim preview of
 * its bouncing shot (bullet kind DAN = 61), the shot's glowing trail and hit/bounce particles.
 * The shot bounces up to nayMax times; its multiplier (percent) grows with the bounce count
 * by heSo. Defaults: x1 before a bounce and after one, x2 after two, x2.5 from three.
 * Tier colors: 0 violet, 1 blue, 2 orange, 3 red.
 * msg(...) reads gravity, max bounces and the multiplier table from a packet; macDinh()
 * restores the defaults.
 */
public final class HonDonFx {

    /**
     * Fighter kind that laThu treats as the beast; hitboxSize tests the same value as the literal
     * 11.
     */
    public static final int NV = 11;
    public static final int MAU = 6;
    /**
     * Bullet kind for this shot; taoDan and no test the literal 61 instead of this constant.
     */
    public static final byte DAN = 61;

    /**
     * Body sprite cells are 40x32 and each gear slot holds 30 frames, so 5 types * 16 slots * 30
     * frames * 6 values = 14400 shorts of frame data.
     */
    static final int tileWidth = 40, tileHeight = 32, frameCount = 30;

    /* ---- configuration + defaults ----
     * trongLuc: gravity added to the vertical speed, in 1/100 px per step.
     * nayMax: maximum number of bounces.
     * heSo: multiplier in percent by bounce count, index clamped to the table. */
    public static int trongLuc = 50;
    /**
     * xem stops previewing once the bounce count n reaches this value; msg accepts 0..20 and
     * ignores anything else.
     */
    public static int nayMax = 3;
    /**
     * Indexed by bounce count through multiplierAt. With the defaults, 2 bounces give 200 (x2),
     * and 5 bounces clamp to the last entry, 250.
     */
    public static int[] heSo = { 100, 100, 200, 250 };

    /**
     * In a head-on bounce the velocity is reversed and scaled by 768/1024, so a speed of 20 comes
     * back as 15.
     */
    static final int DAN_HOI = 768;          // restitution 0.75 (x1024)
    /**
     * In a glancing bounce the velocity is first scaled by 922/1024 before the normal part is
     * reflected.
     */
    static final int MA_SAT = 922;           // friction 0.90 (x1024)
    /**
     * Hard cap on preview steps, so a shot that never hits anything still ends.
     */
    static final int BUOC_MAX = 480;

    /**
     * Loaded on the first call to than(); thanTried keeps a missing file from being looked up
     * again.
     */
    static Image than;
    static boolean thanTried;
    static final short[][] TB_ID = DragonFx.tableIds;
    // item types drawn from the table, in drawing order
    static final int[] TB_THU = { 4, 2, 3, 1, 0 };
    /**
     * Slots per gear type; it is also the stride of the sheet index type*16+slot and of the icon
     * rows.
     */
    static final int TB_NP = 16;             // slots per item type
    /**
     * Frame entry at ((type*16+slot)*30+frame)*6 holds source x, source y, width, height, x offset
     * and y offset; the icon row for a type and slot is at 14400+type*16+slot.
     */
    static short[] tbTable;                  // 80 sheets * 30 frames * 6 values, then 80 icon rows (-1 = none)
    static boolean tbTried;
    /**
     * One sheet per type*16+slot; 80 covers the 5 types times 16 slots, and each sheet is looked
     * up only once.
     */
    static final Image[] tbImg = new Image[80];
    static final boolean[] tbImgTried = new boolean[80];
    static Image tbIcon;                     // one sheet of 16x16 gear icons
    static boolean tbIconTried;

    public static final String BOSS = "Hỗn Độn Thú";
    /**
     * Written by trungNguoi just before it returns true; xem reads these right after the call.
     */
    static int hitX, hitY;                   // first hitbox point found by trungNguoi

    /**
     * Never used from outside, but tbBang builds an instance only to reach getClass for resource
     * loading.
     */
    private HonDonFx() {}

    /**
     * Any failure, including a missing file, comes back as null, and callers treat null as "no
     * image".
     */
    static Image img(String s) {
        try {
            return Image.createImage(s);
        } catch (Throwable e) { return null; }
    }

    /**
     * Minions of kind 11 are excluded, so only a player-side fighter of this kind counts.
     */
    public static boolean laThu(Fighter f) {
        return f != null && f.charType == NV && !(f instanceof Minion);
    }

    /* ============ CONFIG ============ */

    public static void macDinh() {
        // A fresh array is assigned, so a table that msg installed is replaced rather than written
        // into.
        trongLuc = 50;
        nayMax = 3;
        heSo = new int[] { 100, 100, 200, 250 };
    }

    // multiplier at a given bounce count, clamped into the table; 100 if the table is empty
    static int multiplierAt(int phase) {
        int[] te = heSo;
        if (te == null || te.length == 0) return 100;
        if (phase < 0) phase = 0;
        return te[phase < te.length ? phase : te.length - 1];
    }

    // Q limit: 11 for minions or when Fighter.qTable is short, else its length
    public static int gioiHanQ(Fighter f) {
        try {
            if (f instanceof Minion) return 11;
            if (Fighter.qTable == null || Fighter.qTable.length <= 11) return 11;
            return Fighter.qTable.length;
        } catch (Throwable e) { return 11; }
    }

    /**
     * Returns 10 for the beast or when NvMoiFx.laNguoi accepts the actor, otherwise the fighter's
     * kind; gCao computes exactly the same value.
     */
    public static int gBui(Fighter actor) { return laThu(actor) || NvMoiFx.laNguoi(actor) ? 10 : (int) actor.charType; }
    public static int gCao(Fighter actor) { return laThu(actor) || NvMoiFx.laNguoi(actor) ? 10 : (int) actor.charType; }

    /* ============ BODY SPRITE ============ */

    static Image than() {
        // After one attempt the cached result is returned, even when that result is null.
        if (than != null || thanTried) return than;
        thanTried = true;
        than = img("/hondon/than.png");
        return than;
    }

    // sprite row = stance (0..9) * 3 + walk phase
    public static boolean veThan(ItemSet caster, Graphics g,
                                 int mX, int tierPart, int toaDoY, int pointer) {
        try {
            // When CostumeFx.rongE is this caster, the body counts as handled and nothing is
            // drawn.
            if (CostumeFx.rongE == caster) return true;
            Image im = than();
            // Returning false lets the caller draw the body some other way.
            if (im == null) return false;
            int rows = im.getHeight() / tileHeight;
            // Row example: stance 4 with walk phase 1 gives row 13. A stance outside 0..9 uses 0,
            // and the walk phase comes from CostumeFx.phV when the caster is CostumeFx.phE,
            // otherwise from DragonFx.phaseOf.
            int phase = (tierPart >= 0 && tierPart <= 9 ? tierPart : 0) * 3 + (CostumeFx.phE == caster ? CostumeFx.phV : DragonFx.phaseOf(caster));
            // A sheet with fewer rows than the computed index shows its last row instead of
            // reading past the image.
            if (phase >= rows) phase = rows - 1;
            // In this drawRegion call mX is the transform, toaDoY the x and pointer the y of the
            // bottom-centre anchor.
            g.drawRegion(im, 0, phase * tileHeight, tileWidth, tileHeight, mX, toaDoY, pointer, Graphics.BOTTOM | Graphics.HCENTER);
            // Gear is drawn after the body, using the same row index as its frame.
            veTB(caster, g, mX, phase, toaDoY, pointer);
            return true;
        } catch (Throwable e) { return false; }
    }

    /* ============ GEAR TABLE (tb.bin) ============ */

    static boolean tbBang() {
        // A table that loaded successfully is reused by every later call.
        if (tbTable != null) return true;
        if (tbTried) return false;
        // Set before reading, so a missing or short file is never read twice.
        tbTried = true;
        try {
            InputStream is = new HonDonFx().getClass().getResourceAsStream("/hondon/tb.bin");
            if (is == null) return false;
            DataInputStream ds = new DataInputStream(is);
            // The file starts with an unsigned count, followed by that many big-endian signed
            // shorts.
            int n = ds.readUnsignedShort();
            short[] t = new short[n];
            for (int i = 0; i < n; i++) t[i] = ds.readShort();
            ds.close();
            // A table below 14400 values lacks frames for some slots, so it is discarded and
            // tbTable stays null.
            if (n < 14400) return false;     // frame data must be complete
            tbTable = t;
            return true;
        } catch (Throwable e) { return false; }
    }

    // sheet index = type * 16 + slot, loaded once
    static Image tbAnh(int bank) {
        if (tbImg[bank] != null || tbImgTried[bank]) return tbImg[bank];
        tbImgTried[bank] = true;
        // Name example: sheet 35 is type 2, slot 3, giving "/hondon/t2_3.png".
        tbImg[bank] = img("/hondon/t" + (bank / TB_NP) + "_" + (bank % TB_NP) + ".png");
        return tbImg[bank];
    }

    // table slot of an item for a type (DragonFx mapping)
    static int tbViTri(int type, int itemId) {
        // A negative result means the item has no slot in the table.
        return DragonFx.findTableSlot(type, itemId);
    }

    // draw table-driven gear: skins first, then UMinhDo part B, else a plain region of the sheet
    static void veTB(ItemSet caster, Graphics g,
                     int mX, int phase, int toaDoY, int pointer) {
        Item[] had = caster.items;
        // Frames exist only for phases 0..29, so any other phase draws no gear.
        if (had == null || !tbBang() || phase < 0 || phase >= frameCount) return;
        short[] t = tbTable;
        for (int s = 0; s < 5; s++) {
            // Types are drawn in the order 4, 2, 3, 1, 0, so later types cover earlier ones.
            int thu = TB_THU[s];
            Item o = null;
            for (int i = 0; i < had.length; i++) {
                Item x = had[i];
                // Only the first item of each type in the list is drawn.
                if (x != null && x.type == thu) { o = x; break; }
            }
            // Only category 11 items take their frames from this table.
            if (o == null || o.category != 11) continue;
            // Each skin handler gets the first chance, and a true result means it already drew the
            // item.
            if (SkinTangFx.la(o) && SkinTangFx.veRong(o, g, thu, phase, mX, toaDoY, pointer))
                continue;
            if (SkinRiengFx.la(o) && SkinRiengFx.veRong(caster, o, g, thu, phase, mX, toaDoY, pointer))
                continue;
            int bank = tbViTri(thu, o.itemId);
            if (bank < 0) continue;
            // Offset example: type 2, slot 5, phase 7 gives ((32+5)*30+7)*6 = 6702.
            int ro = ((thu * TB_NP + bank) * frameCount + phase) * 6;
            short skW = t[ro + 2], skH = t[ro + 3];
            // A zero width or height marks a frame with nothing to draw.
            if (skW <= 0 || skH <= 0) continue;
            boolean dau = o.itemId == 87;           // item 87: DeFx sheet, part 3
            boolean y = o.itemId == 88;             // item 88: LongMaFx sheet if present
            // Item 87 always uses the DeFx sheet; other items use this class's own sheet.
            Image im = dau ? DeFx.hd(thu) : tbAnh(thu * TB_NP + bank);
            if (y) {
                Image imx = LongMaFx.hd(thu);
                if (imx != null) im = imx;
            }
            if (im == null) continue;
            short toaDoX = t[ro + 4], toaDoYy = t[ro + 5];
            // Part for UMinhDo: 87 uses 3 and 88 uses -1 (no part). Other items use the slot minus
            // 13 for types 0..2 or minus 12 for types 3..4, so type 1 slot 14 is part 1 and type 4
            // slot 12 is part 0.
            int doan = dau ? 3 : (y ? -1 : bank - (thu <= 2 ? 13 : 12));
            // The last argument, hashCode & 0x3f, gives UMinhDo a value from 0 to 63 that differs
            // per item object.
            if (doan >= 0 && doan < 4 && UMinhDo.vePartB(g, im, doan, thu, phase,
                    t[ro], t[ro + 1], skW, skH, toaDoX, toaDoYy, mX, toaDoY, pointer,
                    o.hashCode() & 0x3f))
                continue;
            // Transform 2 mirrors the region, so the x offset is applied from the other side. With
            // toaDoY 100, offset 5 and width 10, the normal draw covers 85..95 and the mirrored
            // one 105..115. The y value pointer-32 is the top of the 32-pixel body cell drawn
            // bottom-anchored at pointer.
            if (mX == 2)
                g.drawRegion(im, t[ro], t[ro + 1], skW, skH, 2,
                        toaDoY + 20 - toaDoX - skW, pointer - 32 + toaDoYy, Graphics.TOP | Graphics.LEFT);
            else
                g.drawRegion(im, t[ro], t[ro + 1], skW, skH, 0,
                        toaDoY - 20 + toaDoX, pointer - 32 + toaDoYy, Graphics.TOP | Graphics.LEFT);
        }
    }

    // gear icon from the table: UMinhDo part B first, else icon.png; false if neither applies
    public static boolean icon(Item o, Graphics g, int toaDoY, int pointer) {
        try {
            // Items that have hasIcon set, or that are outside category 11, are left to the
            // caller's usual icon.
            if (o == null || o.category != 11 || o.hasIcon || !tbBang()) return false;
            int bank = tbViTri(o.type, o.itemId);
            if (bank < 0) return false;
            // Icon rows follow the 14400 frame values; -1 means the slot has no icon.
            short iy = tbTable[14400 + o.type * TB_NP + bank];
            if (iy < 0) return false;
            boolean dau = o.itemId == 87;
            // The same part rule as veTB.
            int doan = dau ? 3 : o.itemId == 88 ? -1 : bank - (o.type <= 2 ? 13 : 12);
            if (doan >= 0 && doan < 4 && UMinhDo.veIconB(g, doan, o.type, toaDoY, pointer))
                return true;
            // icon.png is looked up once; a missing file makes every later call return false.
            if (tbIcon == null && !tbIconTried) {
                tbIconTried = true;
                tbIcon = img("/hondon/icon.png");
            }
            if (tbIcon == null) return false;
            // Row iy of a 16-pixel-wide column is drawn untransformed with its top-left corner at
            // (toaDoY, pointer).
            g.drawRegion(tbIcon, 0, iy * 16, 16, 16, 0, toaDoY, pointer, 0);
            return true;
        } catch (Throwable e) { return false; }
    }

    // hitbox packed as (width << 16) | height
    static int hitboxSize(Fighter actor) {
        // Named minions of kind 15 get fixed boxes by name; unnamed or unmatched ones get 45x50.
        if (actor.charType == 15 && actor instanceof Minion) {
            String m = actor.name;
            if (m != null) {
                if (LinhMieuFx.isName(m)) return (200 << 16) | 150;
                if (m.startsWith(BOSS)) return (210 << 16) | 150;
                if (HacLongFx.isBossName(m)) return (135 << 16) | 150;
                if (ThachDauFx.isBigName(m)) return (90 << 16) | 100;
            }
            return (45 << 16) | 50;
        }
        if (actor.charType == 11 && !(actor instanceof Minion)) {
            // Box example: 24 << 16 | 24 splits back into width 24 and height 24 in napHop.
            return (24 << 16) | 24;
        }
        return DragonFx.rongCao(NvMoiFx.gBoss(actor));
    }

    static final int[] hopX = new int[40], hopY = new int[40], hopW = new int[40], hopH = new int[40];
    static int nHop;

    // cache the hitboxes of living fighters once per preview
    static void napHop() {
        // The count is reset first, so boxes from the previous preview are never tested.
        nHop = 0;
        Fighter[] list = Battlefield.fighters;
        if (list == null) return;
        for (int i = 0; i < list.length && nHop < hopX.length; i++) {
            Fighter x = list[i];
            // Dead fighters and those in state 5 cannot stop the preview.
            if (x == null || x.hp <= 0 || x.state == 5) continue;
            int sz = hitboxSize(x);
            int w = sz >> 16, h = sz & 0xFFFF;
            if (w <= 0 || h <= 0) continue;
            // The box is centred on x and rises from y: x 100, y 200 with a 24x24 box covers
            // 88..111 by 176..199.
            hopX[nHop] = x.x - (w >> 1); hopY[nHop] = x.y - h; hopW[nHop] = w; hopH[nHop] = h;
            nHop++;
        }
    }

    // Bresenham walk from (x1, y1) to (x2, y2); true at the first point inside a cached
    // hitbox, which is stored in hitX/hitY
    static boolean trungNguoi(int x1, int y1, int x2, int y2) {
        // Walks nhanh+1 points, both ends included, testing each point before stepping. nhanh is
        // the major-axis length and phu the minor; for dx 10, dy 4 the error starts at 5, the
        // first step moves only along x (9 < 10), and the second moves diagonally and leaves 3.
        int n = nHop;
        if (n == 0) return false;
        int dx = x2 - x1, dy = y2 - y1;
        int sx = dx < 0 ? -1 : dx > 0 ? 1 : 0, sy = dy < 0 ? -1 : dy > 0 ? 1 : 0, sx2 = sx, sy2 = sy;
        int adx = dx < 0 ? -dx : dx, ady = dy < 0 ? -dy : dy, nhanh, phu;
        if (adx > ady) { nhanh = adx; phu = ady; sy2 = 0; } else { nhanh = ady; phu = adx; sx2 = 0; }
        int thua = nhanh >> 1;
        int px = x1, py = y1;
        for (int i = 0; i <= nhanh; i++) {
            for (int k = 0; k < n; k++) {
                // Boxes are half-open, so a point at x+width or y+height is outside.
                if (px >= hopX[k] && px < hopX[k] + hopW[k] && py >= hopY[k] && py < hopY[k] + hopH[k]) {
                    hitX = px; hitY = py; return true;
                }
            }
            thua += phu;
            if (thua >= nhanh) { thua -= nhanh; px += sx; py += sy; }
            else { px += sx2; py += sy2; }
        }
        return false;
    }

    /* ============ AIM PREVIEW + BOUNCE ============ */

    static int tronChia(int x, int y) { return DragonFx.tronChia(x, y); }

    // current position and speed of the previewed shot
    static int shotX, shotY, shotVx, shotVy;

    // bounce at surface point (r, z): normal from the solid tiles around it; false when the
    // shot is too slow to go on
    static boolean reflectShot(int r, int z) {
        // Each solid tile in the 9x9 square around the point pushes the normal away from itself;
        // for a floor, the tiles below have i > 0 and make ny negative, so the normal points up.
        int nx = 0, ny = 0;
        for (int i = -4; i <= 4; i++) {
            for (int j = -4; j <= 4; j++) {
                if ((i != 0 || j != 0) && Level.isSolid((short) (r + j), (short) (z + i))) { nx -= j; ny -= i; }
            }
        }
        if (nx == 0 && ny == 0) ny = -1;          // no solid neighbour: assume an upward normal
        // d is DragonFx.can of the squared length, and it is used as the normal's length in the
        // divisions below.
        int d2 = nx * nx + ny * ny, d = DragonFx.can(d2);
        if (d <= 0) d = 1;
        int dp = shotVx * nx + shotVy * ny;       // >= 0: moving along the normal -> reverse and damp
        int vxr, vyr;
        if (dp >= 0) {
            // Example: a velocity of (20, -8) becomes (-15, 6).
            vxr = tronChia(-shotVx * DAN_HOI, 1024);
            vyr = tronChia(-shotVy * DAN_HOI, 1024);
        } else {
            // The velocity's projection on the normal, times 1024, in 64-bit arithmetic so the
            // product cannot overflow int.
            int px = (int) ((long) dp * nx * 1024 / d2), py = (int) ((long) dp * ny * 1024 / d2);
            // Since 0.9*v - 1.65*(v.n)n = 0.9*tangent - 0.75*normal, the glancing bounce keeps 90%
            // of the sliding part and reflects 75% of the normal part.
            vxr = tronChia(MA_SAT * shotVx - (MA_SAT + DAN_HOI) * px / 1024, 1024);
            vyr = tronChia(MA_SAT * shotVy - (MA_SAT + DAN_HOI) * py / 1024, 1024);
        }
        // A result slower than 3 px per step (squared speed below 9) ends the bounce.
        if (vxr * vxr + vyr * vyr < 9) return false;
        shotVx = (short) vxr; shotVy = (short) vyr;
        // The restart point sits about 2 px off the surface along the normal.
        shotX = (short) (r + tronChia(nx * 2, d)); shotY = (short) (z + tronChia(ny * 2, d));
        // step out of solid tiles along the normal (upward unless the normal points well up), at most 8 steps
        int px = tronChia(nx, d), py = ny * 10 < -3 * d ? tronChia(ny, d) : -1;
        // After 8 steps the shot is left where it is, even if still inside a solid tile.
        for (int i = 0; i < 8 && Level.isSolid(shotX, shotY); i++) {
            shotX = (short) (shotX + px); shotY = (short) (shotY + py);
        }
        return true;
    }

    // preview color by bounce count
    static final int[] MAU_NGAM = { 0xB04CFF, 0x2FC8FF, 0xFFB21E, 0xFF3C28 };

    static int mauNgam(int n) {
        // Uses the same thresholds as tierOf. With the defaults, 1 bounce (100) gives blue, 2
        // (200) orange and 3 (250) red.
        int te = multiplierAt(n);
        if (n <= 0) return MAU_NGAM[0];
        if (te <= 100) return MAU_NGAM[1];
        return te < 250 ? MAU_NGAM[2] : MAU_NGAM[3];
    }

    // aim preview of the beast's shot: gravity, bounces and fighter hits; true if drawn by this class
    public static boolean xem(Fighter caster, Graphics g,
                              int mX, int boxX, int boxY, int speed, int goc,
                              int pointer, int smallMapState, int rowSpec, int rangeFx) {
        // Returning false for other fighters or a hidden caster lets the caller draw its usual
        // preview.
        if (!laThu(caster) || caster.hidden) return false;
        try {
            shotX = (short) boxX; shotY = (short) boxY;
            shotVx = (short) speed; shotVy = (short) goc;
            // tich collects gravity in 1/100 px until a whole pixel of vertical speed can be
            // added; n counts bounces; lx, ly mark where the next drawn piece starts.
            int tich = 0, n = 0, lx = shotX, ly = shotY;
            napHop();                         // cache hitboxes once per preview
            int phongXa = Fighter.aimSteps;   // < 0: no step limit besides BUOC_MAX
            int maxX = Level.width, maxY = Level.height;
            // The loop also stops 200 px past either side or past the bottom of the map; there is
            // no top limit, so a high arc can come back down.
            for (int i = 1; i <= BUOC_MAX && (phongXa < 0 || i < phongXa)
                    && shotX >= -200 && shotX <= maxX + 200 && shotY <= maxY + 200; i++) {
                short txm = (short) (shotX + shotVx), tym = (short) (shotY + shotVy);
                int[] dc = Projectile.collide(shotX, shotY, txm, tym);     // terrain hit point or null
                boolean nguoi = trungNguoi(shotX, shotY, txm, tym);         // fighter hit
                int mau = mauNgam(n);
                // a fighter hit no farther than the terrain hit ends the preview
                if (nguoi && (dc == null || (hitX - shotX) * (hitX - shotX) + (hitY - shotY) * (hitY - shotY)
                        <= (dc[0] - shotX) * (dc[0] - shotX) + (dc[1] - shotY) * (dc[1] - shotY))) {
                    drawSegment(lx, ly, hitX, hitY, mau);
                    return true;
                }
                if (dc != null) {
                    drawSegment(lx, ly, dc[0], dc[1], mau);
                    // The preview ends once the bounce budget is used up or the shot is too slow
                    // to go on.
                    if (n >= nayMax || !reflectShot(dc[0], dc[1])) return true;
                    n++;
                    CostumeFx.aimDot(dc[0], dc[1]);            // mark the bounce point
                    // The short hop from the hit point to the pushed-out position is drawn in the
                    // colour of the new bounce count.
                    drawSegment(dc[0], dc[1], shotX, shotY, mauNgam(n));
                    // Gravity carry is reset, so each bounce starts with a fresh remainder.
                    lx = shotX; ly = shotY; tich = 0;
                } else {
                    drawSegment(lx, ly, txm, tym, mau);
                    lx = txm; ly = tym;
                    shotX = txm; shotY = tym;
                }
                tich += trongLuc;                              // apply gravity after the step
                // With trongLuc 50, vy grows by 1 every second step. With 150, the first step adds
                // 1 and keeps 50, and the next step adds 2 and keeps 0.
                if (tich >= 100 || tich <= -100) { shotVy = (short) (shotVy + tich / 100); tich %= 100; }
            }
        } catch (Throwable e) {}
        // True is returned whenever the caster passed laThu, even after an exception, so callers
        // skip their own preview.
        return true;
    }

    // draw a segment as up to 4 aim pieces (one per ~12px)
    static void drawSegment(int x1, int z1, int x2, int y2, int mau) {
        int dx = x2 - x1, dy = y2 - z1;
        int adx = dx < 0 ? -dx : dx, ady = dy < 0 ? -dy : dy;
        // Example: dx 30 and dy 10 give 40/12+1 = 4 pieces; a 5-pixel segment is one piece; never
        // more than 4.
        int step = (adx + ady) / 12 + 1;
        if (step > 4) step = 4;
        int ax = x1, ay = z1;
        for (int i = 1; i <= step; i++) {
            // For i = step the point is exactly (x2, y2), so the pieces meet the endpoint without
            // rounding drift.
            int bx = x1 + dx * i / step, by = z1 + dy * i / step;
            CostumeFx.aimSeg(ax, ay, bx, by, mau);
            ax = bx; ay = by;
        }
    }

    // bullet kind 61: spawn the weapon's next queued path as a projectile; true for that kind
    public static boolean taoDan(Shot sv, byte o) {
        // Any other kind returns false and is left to the caller.
        if (o != 61) return false;
        try {
            short[][] ht = sv.pathsX, hme = sv.pathsY;
            int gc = sv.pathIndex;
            // When every path is used, nothing is spawned, but the kind still counts as handled.
            if (ht != null && gc < ht.length) {
                Projectile vp = new Projectile(o, ht[gc], hme[gc], sv.owner);
                // Zero means scan index 0 with no bounces, so scanHits starts from the beginning
                // of the path.
                vp.variant = 0;
                sv.projectiles.addElement(vp);
                sv.pathIndex = gc + 1;
            }
        } catch (Throwable e) {}
        return true;
    }

    /* ============ PROJECTILE TRAIL ============ */

    // palette (core, body, edge, outer glow) per tier
    static final int[][] palette = {
        { 0xFFF4FF, 0xE08CFF, 0xA236FF, 0x3A0A78 },   // 0 no bounce: violet
        { 0xF0FFFF, 0x7FF0FF, 0x1F9CFF, 0x0A2E78 },   // 1 blue
        { 0xFFFFF0, 0xFFE066, 0xFF9A10, 0x6A2600 },   // 2 orange
        { 0xFFFFFF, 0xFFB070, 0xFF3030, 0x5A0018 }    // 3 red
    };
    static int tierOf(int bos) {
        // With no bounce the tier is always 0 (violet), whatever heSo holds.
        if (bos <= 0) return 0;
        int te = multiplierAt(bos);
        if (te <= 100) return 1;
        return te < 250 ? 2 : 3;
    }

    // count bounces along the path up to index toi; state packs (scan index << 8) | bounces
    static void scanHits(Projectile vp, int toi, boolean phaQuang) {
        short[] xs = vp.pathX, ys = vp.pathY;
        // variant keeps the bounce count in its low 8 bits and the next index to scan above them;
        // 0x0A02 means resume at index 10 with 2 bounces.
        int g = vp.variant, b = g & 0xFF, i = (g >> 8) & 0xFFFF;
        int gioiHan = xs.length - 1;
        // The last path point is never scanned, and index 0 is skipped.
        for (; i <= toi && i < gioiHan; i++) {
            if (i <= 0) continue;
            // Every path point that lies in a solid tile counts as one bounce.
            if (Level.isSolid(xs[i], ys[i])) {
                b++;
                // The effects appear only when phaQuang is set, so the final count in no adds no
                // bounce effects.
                if (phaQuang) {
                    int[] co = palette[tierOf(b)];
                    spawnRing(xs[i], ys[i], co[1], 3, 26);
                    spawnRing(xs[i], ys[i], co[0], 2, 14);
                    spawnBurst(xs[i], ys[i], co, 14, 36);
                }
            }
        }
        // The next call starts after toi, so a bounce is counted and shown only once.
        if (toi + 1 > i) i = toi + 1;
        vp.variant = (b & 0xFF) | ((i & 0xFFFF) << 8);
    }

    /**
     * Trail points from the head backwards, with the distance of each from the head.
     */
    static final int[] trailX = new int[24], trailY = new int[24], trailD = new int[24];
    /**
     * Grown by fillStrip when needed and shared by every projectile drawn.
     */
    static int[] buf = new int[4096];     // scratch ARGB strip (see fillStrip)
    static int lastTick = Integer.MIN_VALUE;

    /**
     * Renders a live shot: counts new bounces, then draws the trail strip, the head and, once per
     * tick, sparks.
     */
    public static void ve(Projectile vp, Graphics g) {
        try {
            short[] xs = vp.pathX, ys = vp.pathY;
            if (xs == null || ys == null || xs.length == 0) return;
            // toi is one before vp.step, clamped to the last index; the bounce scan and the
            // backward trail walk both start there.
            int toi = vp.step; if (toi >= xs.length) toi = xs.length - 1;
            if (toi > 0) toi--;
            scanHits(vp, toi, true);

            int b = vp.variant & 0xFF;
            // Example: tier 2 gives a trail of 84 + 28 = 112 px.
            int tier = tierOf(b), g0 = 84 + tier * 14;   // trail length grows with the tier
            int[] co = palette[tier];
            int X = vp.x, Y = vp.y;

            // 1) trail points from the head back along the path, with their distance, up to g0 px
            int[] txx = trailX, tyy = trailY, tdd = trailD;
            txx[0] = X; tyy[0] = Y; tdd[0] = 0;
            int n = 1, R = 0, px = X, py = Y;
            // Points at the same spot as the previous one are skipped. When the next point would
            // pass g0, the last point is cut short: with R 80, g0 84 and a 10-pixel segment, it is
            // placed 4/10 of the way.
            for (int i = toi; i >= 0 && n < trailX.length; i--) {
                int sx = xs[i], sy = ys[i];
                int dx2 = sx - px, dy2 = sy - py;
                int sl = DragonFx.can(dx2 * dx2 + dy2 * dy2);
                if (sl == 0) continue;
                if (R + sl >= g0) {
                    int can = g0 - R;
                    txx[n] = px + dx2 * can / sl; tyy[n] = py + dy2 * can / sl; tdd[n] = g0; n++;
                    R = g0; break;
                }
                R += sl; txx[n] = sx; tyy[n] = sy; tdd[n] = R; n++; px = sx; py = sy;
            }
            // Keeps R at least 1, since fillStrip divides by it.
            if (R <= 0) R = 1;

            // 2) glowing strip
            fillStrip(g, txx, tyy, tdd, n, R, 6 + tier, co);

            // 3) head: glow sprite and cross
            drawCross(g, X, Y, tier, co);

            // 4) sparks behind the head, once per tick
            int tick = selnoVo.Game.tick;
            // The spark spawn is skipped when ve runs more than once in a tick.
            if (tick != lastTick) {
                lastTick = tick;
                // The direction from the second trail point to the head is reversed so sparks fly
                // backwards. Pool positions are stored times 16, so the speed of 10 moves about
                // 0.6 px per tick.
                int ddx = n > 1 ? txx[0] - txx[1] : 0, ddy = n > 1 ? tyy[0] - tyy[1] : 0;
                int ddl = DragonFx.can(ddx * ddx + ddy * ddy);
                // 1 + tier sparks; every third one uses the core colour.
                for (int t = 0; t < 1 + tier; t++) {
                    int bx2 = ddl > 0 ? -ddx * 10 / ddl : 0, by2 = ddl > 0 ? -ddy * 10 / ddl : 0;
                    spawnSpark(0, X, Y, bx2 + rnd(17) - 8, by2 + rnd(17) - 8, 7 + rnd(7),
                            t % 3 == 0 ? co[0] : co[1]);
                }
            }
        } catch (Throwable e) {}
    }

    // render the trail strip into buf with per-pixel alpha, clipped to the camera view plus 8px,
    // then draw it once with PcNhap.veRGB
    static void fillStrip(Graphics g,
                          int[] txx, int[] tyy, int[] tdd, int n, int R, int w, int[] co) {
        // A single point has no segment to draw.
        if (n < 2) return;
        int xMin = txx[0], yMin = tyy[0], xMax = xMin, yMax = yMin;
        for (int i = 1; i < n; i++) {
            if (txx[i] < xMin) xMin = txx[i]; if (txx[i] > xMax) xMax = txx[i];
            if (tyy[i] < yMin) yMin = tyy[i]; if (tyy[i] > yMax) yMax = tyy[i];
        }
        // The points' bounding box is widened by the strip width, then clipped to the camera view
        // plus 8 px.
        int x0 = xMin - (w + 1), y0 = yMin - (w + 1),
            x1 = xMax + (w + 2), y1 = yMax + (w + 2);
        int cx0 = Screen.cameraX - 8, cy0 = Screen.cameraY - 8,
            cx1 = Screen.cameraX + selnoVo.Game.width + 8, cy1 = Screen.cameraY + selnoVo.Game.height + 8;
        if (x0 < cx0) x0 = cx0; if (y0 < cy0) y0 = cy0;
        if (x1 > cx1) x1 = cx1; if (y1 > cy1) y1 = cy1;
        int W = x1 - x0, H = y1 - y0;
        // Areas larger than 400x400 are not drawn, which keeps buf at most 160000 ints.
        if (W <= 0 || H <= 0 || W > 400 || H > 400) return;
        int len = W * H;
        // buf only grows; a smaller strip reuses the leading part.
        if (buf.length < len) buf = new int[len];
        int[] bm = buf;
        // Cleared so pixels from the previous strip do not show through.
        for (int i = 0; i < len; i++) bm[i] = 0;

        int cLoi = co[0], cThan = co[1], cMongVien = co[2], cMen = co[3];
        int tick = selnoVo.Game.tick;
        for (int s = 0; s + 1 < n; s++) {
            int ax = txx[s], ay = tyy[s], bx = txx[s + 1], by = tyy[s + 1];
            int ddx = bx - ax, ddy = by - ay, d2 = ddx * ddx + ddy * ddy;
            // k, k2: trail distance at the segment ends (0..1024 of R); the strip narrows toward the tail
            int k = tdd[s] * 1024 / R, k2 = tdd[s + 1] * 1024 / R;
            // wL is the head radius in 1/16 px; the clipping box per segment is padded by rO.
            int wL = w * 16, rO = w + 1;
            int gMin = (ax < bx ? ax : bx) - rO - 1, gMax = (ax > bx ? ax : bx) + rO + 1;
            int gy0 = (ay < by ? ay : by) - rO - 1, gy1 = (ay > by ? ay : by) + rO + 1;
            if (gMin < x0) gMin = x0; if (gy0 < y0) gy0 = y0;
            if (gMax > x1 - 1) gMax = x1 - 1; if (gy1 > y1 - 1) gy1 = y1 - 1;
            for (int yy = gy0; yy <= gy1; yy++) {
                // row already subtracts x0, so row + xx is the buffer index of a world pixel.
                int row = (yy - y0) * W - x0;
                for (int xx = gMin; xx <= gMax; xx++) {
                    int vx = xx - ax, vy = yy - ay;
                    int num = d2 > 0 ? (vx * ddx + vy * ddy) : 0;
                    // ti, clamped to 0..1024, is the fraction along the segment of the nearest
                    // point, so the distance is measured to the segment and not to the infinite
                    // line.
                    int ti = d2 > 0 ? (num * 1024) / d2 : 0;
                    if (ti < 0) ti = 0; else if (ti > 1024) ti = 1024;
                    int px = vx - ddx * ti / 1024, py = vy - ddy * ti / 1024;
                    int pd2 = px * px + py * py;
                    int kk = k + ((k2 - k) * ti / 1024);    // trail distance at this pixel
                    // Radius in 1/16 px: w*16 at the head, 10 at the tail. For w 6 halfway along,
                    // 10 + (86*256 >> 10) = 31, about 1.9 px.
                    int r = 1024 - kk, hL = 10 + (((wL - 10) * ((r * r) >> 10)) >> 10), rr = hL * hL;
                    if (pd2 * 256 >= rr) continue;           // outside the strip radius
                    int f2 = (pd2 * 65536) / rr;             // squared distance relative to the radius
                    // Full alpha over the first 410/1024 of the trail, then falling linearly to 0
                    // at the tail.
                    int m = kk < 410 ? 255 : 255 * (1024 - kk) / 614;      // alpha fades toward the tail
                    int mau;
                    if (f2 < 34 && kk < 760) {                          // bright core
                        mau = kk < 300 ? 0xFFFFFF : cLoi;
                    } else if (f2 < 104) {                         // body
                        mau = cThan; m = m * 240 / 255;
                    } else if (f2 < 190) {                         // edge
                        mau = cMongVien; m = m * 215 / 255;
                    } else {                                        // outer glow
                        mau = cMen; m = m * 170 / 255;
                    }
                    // The pattern moves with the tick, so the dimmed pixels near the tail shift
                    // each frame.
                    if (kk > 600 && ((xx * 7 + yy * 13 + tick) & 7) == 0) m = m * 3 / 5;   // sparse dimmed pixels near the tail
                    if (m <= 10) continue;
                    int ch = row + xx;
                    // Only a higher alpha replaces a pixel, so overlapping segments do not build
                    // up brighter spots.
                    if (m > (bm[ch] >>> 24)) bm[ch] = (m << 24) | (mau & 0xFFFFFF);
                }
            }
        }
        PcNhap.veRGB(g, bm, 0, W, x0, y0, W, H, true);
    }

    // interpolate two colors, way in 0..256
    static int blendColor(int x, int y, int way) {
        // Example: way 128 between 0x000000 and 0xFF0000 gives 0x7F0000.
        if (way <= 0) return x; if (way >= 256) return y;
        int xr = (x >> 16) & 255, xg = (x >> 8) & 255, xb = x & 255;
        return (xr + (((y >> 16) & 255) - xr) * way / 256) << 16
             | (xg + (((y >> 8) & 255) - xg) * way / 256) << 8
             | (xb + ((y & 255) - xb) * way / 256);
    }

    /* ---- head glow sprite per tier, built once per tier ---- */
    static final int[][] dauCache = new int[4][];
    /**
     * Sprite radius; the sprite is 25x25.
     */
    static final int dphatTh = 12;

    static int[] buildDauSprite(int tier) {
        // Built once per tier and reused; palettes never change, so the cache stays valid.
        if (dauCache[tier] != null) return dauCache[tier];
        int lon = 2 * dphatTh + 1;
        int[] spr = new int[lon * lon];
        int[] co = palette[tier];
        for (int j = 0; j < lon; j++) {
            for (int i = 0; i < lon; i++) {
                int dx = i - dphatTh, dyy = j - dphatTh, c = dx * dx + dyy * dyy;
                int gi2 = c * 4;       // radius^2 x4
                int mau, mm;
                if (gi2 <= 25)    { mau = 0xFFFFFF; mm = 255; }       // radius <= 2.5
                else if (gi2 <= 64)  { mau = co[0]; mm = 255; }           // radius <= 4
                else if (gi2 <= 144) { mau = co[1]; mm = 245; }           // radius <= 6
                else if (gi2 <= 196) { mau = co[2]; mm = 225; }           // radius <= 7
                else if (gi2 <  576) { mau = co[2]; mm = 150 * (576 - gi2) / 380; } // fading edge 7..12
                else continue;                                               // transparent outside radius 12
                // Pixels outside radius 12 keep the array's zero value.
                spr[j * lon + i] = (mm << 24) | mau;
            }
        }
        dauCache[tier] = spr;
        return spr;
    }

    // head: glow sprite plus a cross that pulses and turns between + and x with the tick
    static void drawCross(Graphics g, int x, int y, int tier, int[] co) {
        int[] spr = buildDauSprite(tier);
        int lon = 2 * dphatTh + 1;
        // Drawn so that its centre pixel lands on (x, y).
        PcNhap.veRGB(g, spr, 0, lon, x - dphatTh, y - dphatTh, lon, lon, true);

        int tick = selnoVo.Game.tick;
        // Example: tier 1 on an odd half-tick gives 6 + 2 + 2 = 10.
        int w = 6 + tier * 2 + (((tick >> 1) & 1) == 1 ? 2 : 0);  // arm length pulses with the tick
        // The cross switches between + and x every 3 ticks.
        int dau = ((tick / 3) & 1) == 1 ? 1 : 0;                  // 1: diagonal cross
        // Diagonal arms are about 2/3 as long, so a w of 9 gives 6.
        int w60 = w * 2 / 3;
        g.setColor(co[1]);     // outer cross
        if (dau == 1) { g.drawLine(x - w60, y - w60, x + w60, y + w60);
                        g.drawLine(x - w60, y + w60, x + w60, y - w60); }
        else { g.drawLine(x - w, y, x + w, y); g.drawLine(x, y - w, x, y + w); }
        g.setColor(0xFFFFFF);  // inner white cross
        if (dau == 1) { g.drawLine(x - w60 / 2, y - w60 / 2, x + w60 / 2, y + w60 / 2);
                        g.drawLine(x - w60 / 2, y + w60 / 2, x + w60 / 2, y - w60 / 2); }
        else { g.drawLine(x - w / 2, y, x + w / 2, y); g.drawLine(x, y - w / 2, x, y + w / 2); }
    }

    // impact of bullet kind 61: rings, burst and the multiplier text; always false
    public static boolean no(Projectile vp) {
        // Other kinds return false without effects.
        if (vp.type != 61) return false;
        try {
            short[] xs = vp.pathX;
            // Counts any bounces ve has not yet scanned, up to the end of the path, without
            // spawning their effects.
            if (xs != null && xs.length > 0) scanHits(vp, xs.length - 1, false);
            int b = vp.variant & 0xFF;
            int tier = tierOf(b);
            int[] co = palette[tier];
            int X = vp.x, Y = vp.y;
            spawnRing(X, Y, co[1], 4, 34 + tier * 6);
            spawnRing(X, Y, co[0], 3, 20 + tier * 4);
            spawnRing(X, Y, 0xFFFFFF, 2, 10);
            spawnBurst(X, Y, co, 22 + tier * 8, 52 + tier * 8);
            int te = multiplierAt(b);
            // Text appears only above x1, e.g. after 2 bounces with the default table.
            if (te > 100) spawnText(X, Y - 26, te, co);
        } catch (Throwable e) {}
        // False even for kind 61, so the caller still handles the impact its usual way.
        return false;
    }

    /* ------- particle pool (spark / ring / multiplier text) -------- */

    static final int particleCount = 120;
    /**
     * Positions are in 1/16 px; a slot is free when its life is 0 or less.
     */
    static final int[] particleX = new int[particleCount], particleY = new int[particleCount], particleVx = new int[particleCount], particleVy = new int[particleCount], particleLife = new int[particleCount], particleMaxLife = new int[particleCount], particleColor = new int[particleCount];
    static final int[] particleKind = new int[particleCount];   // 0 spark, 1 ring, 2 multiplier text
    static final int[] particleRadius = new int[particleCount]; // ring radius, or the multiplier for text
    static int lastOverlayTick = Integer.MIN_VALUE;
    static int rnd = 7331;

    /**
     * A linear congruential step; the shifted value is never negative, so the result is in
     * 0..mod-1.
     */
    static int rnd(int mod) { rnd = rnd * 1103515245 + 12345; int v = (rnd >>> 8) % mod; return v < 0 ? -v : v; }

    static void spawnSpark(int kind, int tx, int ty, int vx, int vy, int life, int color) {
        // Takes the first free slot; when all 120 are in use, the particle is silently dropped.
        for (int i = 0; i < particleCount; i++) {
            if (particleLife[i] <= 0) {
                particleKind[i] = kind; particleX[i] = tx << 4; particleY[i] = ty << 4;
                particleVx[i] = vx; particleVy[i] = vy;
                particleLife[i] = life; particleMaxLife[i] = life; particleColor[i] = color;
                particleRadius[i] = 0;
                return;
            }
        }
    }

    // ring (kind 1): radius grows to terminus over term*3 ticks
    static void spawnRing(int tx, int ty, int color, int term, int terminus) {
        for (int i = 0; i < particleCount; i++) {
            if (particleLife[i] <= 0) {
                particleKind[i] = 1; particleX[i] = tx << 4; particleY[i] = ty << 4;
                particleVx[i] = 0; particleVy[i] = 0;
                // Life is term*3 ticks; the terminus radius is stored in particleRadius.
                particleLife[i] = term * 3; particleMaxLife[i] = term * 3; particleColor[i] = color;
                particleRadius[i] = terminus;
                return;
            }
        }
    }

    // burst of count sparks with speed up to spray, biased upward
    static void spawnBurst(int tx, int ty, int[] co, int count, int spray) {
        for (int i = 0; i < count; i++) {
            // Every fourth spark is white. The vertical speed is shifted up by spray/3, so spray
            // 36 gives vx in -36..36 and vy in -48..24.
            int mau = i % 4 == 0 ? 0xFFFFFF : (i % 2 == 0 ? co[0] : co[1]);
            spawnSpark(0, tx, ty, rnd(spray * 2 + 1) - spray,
                    rnd(spray * 2 + 1) - spray - spray / 3, 8 + rnd(10), mau);
        }
    }

    // floating multiplier xN (kind 2)
    static void spawnText(int tx, int ty, int listMax, int[] co) {
        for (int i = 0; i < particleCount; i++) {
            if (particleLife[i] <= 0) {
                particleKind[i] = 2; particleX[i] = tx << 4; particleY[i] = ty << 4;
                particleVx[i] = 0; particleVy[i] = -10;
                // Rises 10/16 px on the first tick, slowing each tick, and lives 34 ticks.
                particleLife[i] = 34; particleMaxLife[i] = 34; particleColor[i] = co[1];
                particleRadius[i] = listMax;
                return;
            }
        }
    }

    // percent -> "x2", "x2.5", "x2.05"
    static String formatMultiplier(int listMax) {
        // Examples: 200 gives "x2", 250 "x2.5", 205 "x2.05".
        int nguyen = listMax / 100, t = listMax % 100;
        StringBuffer sb = new StringBuffer("x").append(nguyen);
        if (t != 0) { sb.append('.'); if (t % 10 == 0) sb.append(t / 10);
            else { if (t < 10) sb.append('0'); sb.append(t); } }
        return sb.toString();
    }

    /* ---- particles advance once per tick and are drawn every call ---- */
    public static void overlay(Graphics g) {
        try {
            int up = selnoVo.Game.tick;
            // Drawing can happen many times per tick, but movement and ageing happen once.
            boolean hayUp = up != lastOverlayTick;   // advance only on a new tick
            lastOverlayTick = up;
            for (int i = 0; i < particleCount; i++) {
                if (particleLife[i] <= 0) continue;
                if (hayUp) {
                    // Ageing comes before drawing, so a particle that expires this tick is not
                    // drawn.
                    particleLife[i]--;
                    particleX[i] += particleVx[i]; particleY[i] += particleVy[i];
                    // Sparks fall by 2 each tick and keep 13/16 of their speed; text keeps 12/16
                    // of its rise.
                    if (particleKind[i] == 0) { particleVy[i] += 2; particleVx[i] = particleVx[i] * 13 >> 4; particleVy[i] = particleVy[i] * 13 >> 4; }   // spark: gravity and drag
                    else if (particleKind[i] == 2) particleVy[i] = particleVy[i] * 12 >> 4;               // text: slows down
                    if (particleLife[i] <= 0) continue;
                }
                int ex = particleX[i] >> 4, ey = particleY[i] >> 4;
                if (particleKind[i] == 0) {      // spark: dimmer and smaller in the second half of its life
                    g.setColor(particleLife[i] * 2 > particleMaxLife[i] ? particleColor[i] : DragonFx.sang(particleColor[i]));
                    // 2-pixel square for the first third of its life, then 1 pixel.
                    int bs = particleLife[i] * 3 > particleMaxLife[i] * 2 ? 2 : 1;
                    g.fillRect(ex, ey, bs, bs);
                } else if (particleKind[i] == 1) {
                    // ring: white at first, then its color; a second inner circle once large enough
                    int progress = particleMaxLife[i] - particleLife[i] + 1;
                    int daRing = particleRadius[i] * progress / particleMaxLife[i];
                    g.setColor(particleLife[i] * 3 > particleMaxLife[i] * 2 ? 0xFFFFFF : particleColor[i]);
                    g.drawArc(ex - daRing, ey - daRing, 2 * daRing, 2 * daRing, 0, 360);
                    if (daRing > 2) { g.setColor(particleColor[i]);
                        g.drawArc(ex - daRing + 1, ey - daRing + 1, 2 * daRing - 2, 2 * daRing - 2, 0, 360); }
                } else {
                    // multiplier text with a dark outline; the fill blinks between white and its color
                    String s = formatMultiplier(particleRadius[i]);
                    // The caller's font is saved and set back after the text.
                    Font cu = g.getFont();
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
                    // The fill alternates colour every 2 ticks of remaining life.
                    int td = (particleLife[i] & 2) == 0 ? 0xFFFFFF : particleColor[i];
                    g.setColor(0x1A0420);   // outline
                    for (int a = -1; a <= 1; a++)
                        for (int b = -1; b <= 1; b++)
                            if (a != 0 || b != 0) g.drawString(s, ex + a, ey + b, Graphics.BOTTOM | Graphics.HCENTER);
                    int time = particleLife[i] > particleMaxLife[i] - 6 ? 0xFFFFFF : td;   // white for the first 6 ticks
                    g.setColor(time);
                    g.drawString(s, ex, ey, Graphics.BOTTOM | Graphics.HCENTER);
                    g.setFont(cu);
                }
            }
        } catch (Throwable e) {}
    }

    /**
     * Packet layout: short gravity, byte max bounces, byte table length k, then k shorts. Nothing
     * is assigned until everything is read, so a short packet leaves all values unchanged.
     */
    public static void msg(DataInputStream ds) {
        try {
            short gravity = ds.readShort();
            byte nt = ds.readByte();
            byte k = ds.readByte();
            // A k of 0 or less gives the one-entry table {100}.
            int[] listMax = new int[k > 0 ? k : (byte) 1];
            listMax[0] = 100;
            for (int i = 0; i < k; i++) listMax[i] = ds.readShort();
            // A gravity outside 10..400 or a bounce count outside 0..20 keeps the previous value,
            // but the table is always replaced.
            if (gravity >= 10 && gravity <= 400) trongLuc = gravity;
            if (nt >= 0 && nt <= 20)   nayMax = nt;
            heSo = listMax;
        } catch (Throwable e) {}
    }
}
