/*
 * Zooms drawing by a percentage around an anchor point. enable stores the anchor and switches zoom
 * on only when percent is not 100, and the draw wrappers then pass coordinates through mapX and
 * mapY. Images go through scaledImageAt, which finds or builds a resampled copy in a hash cache
 * kept in parallel arrays and evicts the least recently used entries when the slot or pixel budget
 * is exceeded. tick clears the cache once too many ticks have passed since the last enable, and a
 * percent change also clears it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Zoom by a percentage around an anchor point: wraps Graphics draw calls, mapping coordinates and
 * drawing cached pre-scaled copies of immutable images.
 */
final class PhongTo {
    /**
     * Accepted range is 50 to 300; 100 means drawing is unchanged.
     */
    static int percent = 100;
    static boolean enabled;
    static int anchorX, anchorY;

    /**
     * bucketOf masks with HASH_SIZE - 1, so HASH_SIZE must stay a power of two; MAX_TOTAL caps the
     * summed pixel area (entryCost) of all cached copies.
     */
    static final int HASH_SIZE = 256, MAX_ENTRIES = 900, MAX_TOTAL = 2500000;
    /**
     * bucketHead holds the first entry index of each bucket, or -1 when empty, and nextIndex
     * chains further entries of the same bucket.
     */
    static final int[] bucketHead = new int[HASH_SIZE], nextIndex = new int[MAX_ENTRIES];
    static final Image[] entrySrc = new Image[MAX_ENTRIES], entryDst = new Image[MAX_ENTRIES];
    static final int[] entryXY = new int[MAX_ENTRIES], entryWH = new int[MAX_ENTRIES];
    static final int[] entryUse = new int[MAX_ENTRIES], entryCost = new int[MAX_ENTRIES], entryPct = new int[MAX_ENTRIES];
    /**
     * Entries fill slots 0 to count - 1 with no gaps, total is the sum of their entryCost, and
     * useClock is stamped into entryUse on each hit or insert for LRU eviction.
     */
    static int count, total, useClock;
    /**
     * Java zero-fills arrays and 0 is a valid entry index, so bucketHead must be set to -1 before
     * the first lookup.
     */
    static boolean initialized;

    /**
     * Tick of the last enable, or -1 when the idle check in tick is not armed.
     */
    static int lastFrame = -1;

    private PhongTo() {}

    static void setPercent(int pct) { // out-of-range values fall back to 100; a changed percent clears the cache
        if (pct < 50 || pct > 300) pct = 100;
        if (pct != percent) { clearCache(); percent = pct; }
    }

    /**
     * Refreshing lastFrame here keeps tick from clearing the cache while zoom is in use.
     */
    static void enable(int ax, int ay) { anchorX = ax; anchorY = ay; enabled = percent != 100; if (enabled) lastFrame = selnoVo.Game.tick; }

    /** Turns zoom off; cached images are kept. */
    static void disable() { enabled = false; }

    static int scale(int offset) { return scaleBy(offset, percent); }

    /**
     * Rounds half away from zero, symmetric in sign: 7 at 150% gives (1050 + 50) / 100 = 11, and
     * -7 gives -11.
     */
    static int scaleBy(int v, int pctVal) { return pctVal == 100 ? v : (v >= 0 ? (v * pctVal + 50) / 100 : -((-v * pctVal + 50) / 100)); }

    /**
     * Inverse of scale with truncation: 11 at 150% gives 1100 / 150 = 7.
     */
    static int nguoc(int v) { return percent == 100 ? v : (v * 100) / percent; }

    /**
     * With anchor 100 and 200%, x = 110 maps to 100 + 20 = 120; the anchor itself never moves.
     */
    static int mapX(int x) { return enabled ? anchorX + scale(x - anchorX) : x; }

    static int mapY(int y) { return enabled ? anchorY + scale(y - anchorY) : y; }

    static void drawRegion(Graphics g, Image src, int xSrc, int ySrc, int width, int height, int trans, int xDest, int yDest, int anchor) {
        if (!enabled) { g.drawRegion(src, xSrc, ySrc, width, height, trans, xDest, yDest, anchor); return; }
        // The cached copy holds only the requested region, so it is drawn whole from 0,0 and trans
        // is applied to the scaled pixels.
        Image scaled = scaledImage(src, xSrc, ySrc, width, height);
        if (scaled == null) // not cacheable (mutable or too large): only the position is scaled
            g.drawRegion(src, xSrc, ySrc, width, height, trans, mapX(xDest), mapY(yDest), anchor);
        else g.drawRegion(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), trans, mapX(xDest), mapY(yDest), anchor);
    }

    static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
        if (!enabled) { g.drawImage(img, x, y, anchor); return; }
        Image scaled = scaledImage(img, 0, 0, img.getWidth(), img.getHeight());
        g.drawImage(scaled != null ? scaled : img, mapX(x), mapY(y), anchor);
    }

    static void fillRect(Graphics g, int x, int y, int width, int height) { // bounding box transform, at least 1 pixel
        if (!enabled) { g.fillRect(x, y, width, height); return; }
        int x1 = mapX(x), y1 = mapY(y);
        // Width comes from the mapped far edge, so neighbouring rectangles stay joined: anchor 0,
        // 150%, x = 1, width = 1 gives x1 = 2 and mapX(2) = 3, so width1 = 1.
        int width1 = mapX(x + width) - x1, height1 = mapY(y + height) - y1;
        g.fillRect(x1, y1, width1 > 0 ? width1 : 1, height1 > 0 ? height1 : 1);
    }

    static void drawRect(Graphics g, int x, int y, int width, int height) {
        if (!enabled) { g.drawRect(x, y, width, height); return; }
        int x1 = mapX(x), y1 = mapY(y);
        // The far corner is mapped and the size taken as the difference, as in fillRect.
        g.drawRect(x1, y1, mapX(x + width) - x1, mapY(y + height) - y1);
    }

    static void drawLine(Graphics g, int x1, int y1, int x2, int y2) { if (!enabled) g.drawLine(x1, y1, x2, y2); else g.drawLine(mapX(x1), mapY(y1), mapX(x2), mapY(y2)); }

    static void fillArc(Graphics g, int x, int y, int width, int height, int start, int arcAngle) { // transform the ellipse bounding box
        if (!enabled) { g.fillArc(x, y, width, height, start, arcAngle); return; }
        int x1 = mapX(x), y1 = mapY(y);
        g.fillArc(x1, y1, mapX(x + width) - x1, mapY(y + height) - y1, start, arcAngle);
    }

    static void drawArc(Graphics g, int x, int y, int width, int height, int start, int arcAngle) {
        if (!enabled) { g.drawArc(x, y, width, height, start, arcAngle); return; }
        int x1 = mapX(x), y1 = mapY(y);
        g.drawArc(x1, y1, mapX(x + width) - x1, mapY(y + height) - y1, start, arcAngle);
    }

    /** Cache of pre-scaled copies, keyed by (image object, source region, percentage). */
    static Image scaledImage(Image src, int xSrc, int ySrc, int width, int height) { return scaledImageAt(src, xSrc, ySrc, width, height, percent); }

    /**
     * A null result tells callers to draw the original image with only its position mapped.
     */
    static Image scaledImageAt(Image src, int xSrc, int ySrc, int width, int height, int pct) {
        if (src == null || width <= 0 || height <= 0 || src.isMutable() || pct <= 0) return null; // mutable images are not cached
        if (!initialized) { initialized = true; for (int i = 0; i < HASH_SIZE; i++) bucketHead[i] = -1; }
        // Packs two 16-bit fields so one int comparison checks both; xSrc 3, ySrc 5 gives
        // 0x00030005.
        int xy = (xSrc << 16) | (ySrc & 0xFFFF), wh = (width << 16) | (height & 0xFFFF);
        int b = bucketOf(src, xy, wh);
        useClock++;
        for (int i = bucketHead[b]; i >= 0; i = nextIndex[i])
            if (entrySrc[i] == src && entryXY[i] == xy && entryWH[i] == wh && entryPct[i] == pct) { entryUse[i] = useClock; return entryDst[i]; }
        // For example, a width of 20 at 150% becomes 30.
        int sw = scaleBy(width, pct), sh = scaleBy(height, pct);
        if (sw < 1) sw = 1;
        if (sh < 1) sh = 1;
        int cost = sw * sh;
        // No single copy may exceed half the budget, that is 1,250,000 pixels.
        if (cost > MAX_TOTAL / 2) return null; // too large for the cache
        while ((count >= MAX_ENTRIES || total + cost > MAX_TOTAL) && evictOldest()); // evict least recently used
        if (count >= MAX_ENTRIES) return null;
        Image dst;
        // Any Throwable from resampling empties the whole cache to free memory, and the image is
        // drawn unscaled.
        try { dst = resampleImage(src, xSrc, ySrc, width, height, sw, sh); }
        catch (Throwable t) { clearCache(); return null; }
        int i = count++;
        entrySrc[i] = src; entryDst[i] = dst; entryXY[i] = xy; entryWH[i] = wh; entryPct[i] = pct; entryUse[i] = useClock; entryCost[i] = cost;
        total += cost;
        // New entries are pushed at the head of their bucket chain.
        nextIndex[i] = bucketHead[b];
        bucketHead[b] = i;
        return dst;
    }

    /**
     * The shift-xor folds high bits into the low eight that the mask keeps, so the result is 0 to
     * 255.
     */
    static int bucketOf(Image src, int xy, int wh) { int h = ((Object) src).hashCode() * 31 + xy * 17 + wh; return (h ^ (h >>> 13)) & (HASH_SIZE - 1); }

    /**
     * A linear scan finds the smallest use stamp.
     */
    static boolean evictOldest() {
        if (count <= 0) return false;
        int os = 0;
        for (int i = 1; i < count; i++) if (entryUse[i] < entryUse[os]) os = i;
        removeAt(os);
        return true;
    }

    /**
     * Slot last must be unlinked before its data moves, or its chain would still point at the old
     * slot; moving it keeps entries dense.
     */
    static void removeAt(int i) { // remove entry i: move the last entry into its slot and relink both buckets
        unlink(i);
        total -= entryCost[i];
        int last = count - 1;
        if (i != last) {
            unlink(last);
            entrySrc[i] = entrySrc[last]; entryDst[i] = entryDst[last]; entryXY[i] = entryXY[last]; entryWH[i] = entryWH[last];
            entryPct[i] = entryPct[last]; entryUse[i] = entryUse[last]; entryCost[i] = entryCost[last];
            int bucket = bucketOf(entrySrc[i], entryXY[i], entryWH[i]);
            nextIndex[i] = bucketHead[bucket];
            bucketHead[bucket] = i;
        }
        // Drops the image references so the vacated slot holds no images.
        entrySrc[last] = null; entryDst[last] = null;
        count = last;
    }

    /**
     * Walks the chain for i's predecessor; an index that is not in the chain is left alone.
     */
    static void unlink(int i) {
        int bucket = bucketOf(entrySrc[i], entryXY[i], entryWH[i]);
        if (bucketHead[bucket] == i) { bucketHead[bucket] = nextIndex[i]; return; }
        for (int j = bucketHead[bucket]; j >= 0; j = nextIndex[j])
            if (nextIndex[j] == i) { nextIndex[j] = nextIndex[i]; return; }
    }

    /**
     * initialized is set because bucketHead is now filled with -1.
     */
    static void clearCache() { for (int i = 0; i < count; i++) { entrySrc[i] = null; entryDst[i] = null; } count = 0; total = 0; for (int i = 0; i < HASH_SIZE; i++) bucketHead[i] = -1; initialized = true; }

    /**
     * A negative gap has 10001 added before it is compared with maxGap; setting lastFrame to -1
     * stops repeated clears until the next enable.
     */
    static void tick(int maxGap) { if (count > 0 && lastFrame >= 0) { int d = selnoVo.Game.tick - lastFrame; if (d < 0) d += 10001; if (d > maxGap) { clearCache(); lastFrame = -1; } } }

    /** Bilinear, alpha-weighted resample: src(width,height) -> dst(sw,sh), packed as ARGB for createRGBImage. */
    static Image resampleImage(Image src, int xSrc, int ySrc, int width, int height, int sw, int sh) {
        // Only the requested region is read, so indices are relative to it.
        int[] srcP = new int[width * height];
        src.getRGB(srcP, 0, width, xSrc, ySrc, width, height);
        int[] dst = new int[sw * sh];
        int di = 0;
        for (int y = 0; y < sh; y++) {
            // Source row centre in 1/256 units, (y + 0.5) * height / sh - 0.5; with height 10 and
            // sh 20, y = 1 gives 192 - 128 = 64, so row 0 with fraction 0.25.
            int fy = (2 * y + 1) * height * 128 / sh - 128;
            if (fy < 0) fy = 0;
            int sr = fy >> 8, fracY = fy & 0xFF;
            // At the last row the second sample row would run past the data, so it is clamped and
            // weighted zero.
            if (sr >= height - 1) { sr = height - 1; fracY = 0; }
            int si0 = sr * width, si1 = fracY > 0 ? si0 + width : si0;
            for (int x = 0; x < sw; x++) {
                int fxx = (2 * x + 1) * width * 128 / sw - 128;
                if (fxx < 0) fxx = 0;
                int sc0 = fxx >> 8, fracX = fxx & 0xFF;
                if (sc0 >= width - 1) { sc0 = width - 1; fracX = 0; }
                int sc1 = fracX > 0 ? sc0 + 1 : sc0;
                int p00 = srcP[si0 + sc0], p01 = srcP[si0 + sc1], p10 = srcP[si1 + sc0], p11 = srcP[si1 + sc1];
                // Bilinear weights sum to about 256; at fracX = fracY = 128 each is 64.
                int w00 = ((256 - fracX) * (256 - fracY)) >> 8, w01 = (fracX * (256 - fracY)) >> 8;
                int w10 = ((256 - fracX) * fracY) >> 8, w11 = (fracX * fracY) >> 8;
                int a00 = (p00 >>> 24) * w00, a01 = (p01 >>> 24) * w01, a10 = (p10 >>> 24) * w10, a11 = (p11 >>> 24) * w11;
                int sa = a00 + a01 + a10 + a11, sw2 = w00 + w01 + w10 + w11;
                // This also guarantees sa > 0 for the divisions below.
                if (sa * 2 < sw2) { dst[di++] = 0; continue; } // mostly transparent: fully transparent pixel
                // colour channels averaged with alpha-weighted samples
                int r = ((((p00 >> 16) & 0xFF) * a00 + ((p01 >> 16) & 0xFF) * a01 + ((p10 >> 16) & 0xFF) * a10 + ((p11 >> 16) & 0xFF) * a11) / sa);
                int g = ((((p00 >> 8) & 0xFF) * a00 + ((p01 >> 8) & 0xFF) * a01 + ((p10 >> 8) & 0xFF) * a10 + ((p11 >> 8) & 0xFF) * a11) / sa);
                int b = ((p00 & 0xFF) * a00 + (p01 & 0xFF) * a01 + (p10 & 0xFF) * a10 + (p11 & 0xFF) * a11) / sa;
                // Output alpha is the weighted mean alpha, rounded and capped at 255.
                int ao = (sa + sw2 / 2) / sw2; if (ao > 255) ao = 255;
                dst[di++] = (ao << 24) | (r << 16) | (g << 8) | b;
            }
        }
        return Image.createRGBImage(dst, sw, sh, true);
    }
}
