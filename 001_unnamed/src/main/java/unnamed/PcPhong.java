package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * PC-only screen scaling: the game is drawn into an offscreen buffer at a reduced logical size,
 * which is then scaled up nearest-neighbour to fit the display, centred with black borders.
 */
public final class PcPhong {
    static Graphics savedGraphics;
    static Image buffer;
    static Graphics bufferGraphics;
    static int srcWidth, srcHeight;
    static int dstWidth, dstHeight;
    static int offsetX, offsetY, scaledWidth, scaledHeight;
    static int[] srcPixels, dstPixels;
    static int[] colMap;
    static boolean active;

    static final int SHORT_SIDE_TARGET = 480;
    static final int LONG_SIDE_TARGET = 960;
    static final int SHORT_SIDE_MIN = 240;

    private PcPhong() {}

    /**
     * Shrinks the logical screen size by an integer factor: the larger of ceil(short/480) and
     * ceil(long/960), limited so the short side stays at least 240.
     */
    public static void co() {
        if (!PcNhap.pc) return;
        int disp = selnoVo.Game.width, dispH = selnoVo.Game.height;
        if (disp <= 0 || dispH <= 0) return;
        int shortSide = disp < dispH ? disp : dispH, longSide = disp < dispH ? dispH : disp;
        int scale = (shortSide + SHORT_SIDE_TARGET - 1) / SHORT_SIDE_TARGET;
        int scaleL = (longSide + LONG_SIDE_TARGET - 1) / LONG_SIDE_TARGET;
        if (scaleL > scale) scale = scaleL;
        if (scale > 1 && shortSide / scale < SHORT_SIDE_MIN) scale = shortSide / SHORT_SIDE_MIN;
        if (scale <= 1) return;
        selnoVo.Game.width = disp / scale;
        selnoVo.Game.height = dispH / scale;
        selnoVo.Game.centerX = selnoVo.Game.width / 2;
        selnoVo.Game.halfHeight = selnoVo.Game.height / 2;
    }

    /** On PC, returns the offscreen buffer's graphics when the display differs from the logical size; otherwise the given graphics. */
    public static Graphics vao(Graphics gr) {
        savedGraphics = null;
        if (!PcNhap.pc) return gr;
        try {
            selnoVo.Game g = selnoVo.Game.instance;
            int viewW = selnoVo.Game.width, viewH = selnoVo.Game.height;
            if (g == null || viewW <= 0 || viewH <= 0) return gr;
            int dispW = g.getWidth(), dispH = g.getHeight(); // real display size
            if (dispW <= 0 || dispH <= 0 || (dispW == viewW && dispH == viewH)) { active = false; return gr; }
            if (buffer == null || srcWidth != viewW || srcHeight != viewH) {
                buffer = null; srcPixels = null; // reallocated only when the logical size changes
                srcWidth = viewW; srcHeight = viewH;
                buffer = Image.createImage(srcWidth, srcHeight);
                bufferGraphics = buffer.getGraphics();
                srcPixels = new int[srcWidth * srcHeight];
                dstWidth = 0; dstHeight = 0;
            }
            if (dispW != dstWidth || dispH != dstHeight) computeLayout(dispW, dispH);
            bufferGraphics.translate(-bufferGraphics.getTranslateX(), -bufferGraphics.getTranslateY());
            bufferGraphics.setClip(0, 0, srcWidth, srcHeight);
            savedGraphics = gr;
            active = true;
            return bufferGraphics;
        } catch (Throwable t) { active = false; savedGraphics = null; return gr; }
    }

    /** Computes the fitted, centred target size and the column lookup table for the given display size. */
    static void computeLayout(int dispW, int dispH) {
        dstPixels = null; colMap = null;
        dstWidth = dispW; dstHeight = dispH;
        if (dstWidth * srcHeight <= dstHeight * srcWidth) { // fit to width, else fit to height
            scaledWidth = dstWidth;
            scaledHeight = srcHeight * dstWidth / srcWidth;
        } else {
            scaledHeight = dstHeight;
            scaledWidth = srcWidth * dstHeight / srcHeight;
        }
        if (scaledWidth < 1) scaledWidth = 1;
        if (scaledHeight < 1) scaledHeight = 1;
        if (scaledWidth > dstWidth) scaledWidth = dstWidth;
        if (scaledHeight > dstHeight) scaledHeight = dstHeight;
        offsetX = (dstWidth - scaledWidth) / 2;
        offsetY = (dstHeight - scaledHeight) / 2;
        dstPixels = new int[scaledWidth * scaledHeight];
        colMap = new int[scaledWidth]; // target column -> source column
        for (int i = 0; i < scaledWidth; i++) colMap[i] = i * srcWidth / scaledWidth;
    }

    /** Scales the offscreen buffer onto the saved display graphics and fills the borders black. */
    public static void ra() {
        Graphics out = savedGraphics;
        if (out == null) return;
        savedGraphics = null;
        try {
            buffer.getRGB(srcPixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);
            int[] dst = dstPixels, colMap = PcPhong.colMap, src = srcPixels;
            int di = 0, prevSr = -1;
            for (int row = 0; row < scaledHeight; row++) {
                int sr = row * srcHeight / scaledHeight; // source row
                if (sr == prevSr) System.arraycopy(dst, di - scaledWidth, dst, di, scaledWidth); // same source row: copy the previous target row
                else {
                    prevSr = sr;
                    int si = sr * srcWidth;
                    for (int col = 0; col < scaledWidth; col++) dst[di + col] = src[si + colMap[col]] | 0xFF000000;
                }
                di += scaledWidth;
            }
            out.translate(-out.getTranslateX(), -out.getTranslateY());
            out.setClip(0, 0, dstWidth, dstHeight);
            out.setColor(0);
            if (offsetY > 0) out.fillRect(0, 0, dstWidth, offsetY);
            if (offsetY + scaledHeight < dstHeight) out.fillRect(0, offsetY + scaledHeight, dstWidth, dstHeight - offsetY - scaledHeight);
            if (offsetX > 0) out.fillRect(0, 0, offsetX, dstHeight);
            if (offsetX + scaledWidth < dstWidth) out.fillRect(offsetX + scaledWidth, 0, dstWidth - offsetX - scaledWidth, dstHeight);
            out.drawRGB(dst, 0, scaledWidth, offsetX, offsetY, scaledWidth, scaledHeight, true);
        } catch (Throwable ignored) {}
    }

    /** Maps display coordinates back to logical game coordinates, clamped to the logical screen. */
    public static int x(int x) {
        if (!active || scaledWidth <= 0) return x;
        int v = (x - offsetX) * srcWidth / scaledWidth;
        return v < 0 ? 0 : (v >= srcWidth ? srcWidth - 1 : v);
    }

    public static int y(int y) {
        if (!active || scaledHeight <= 0) return y;
        int v = (y - offsetY) * srcHeight / scaledHeight;
        return v < 0 ? 0 : (v >= srcHeight ? srcHeight - 1 : v);
    }
}
