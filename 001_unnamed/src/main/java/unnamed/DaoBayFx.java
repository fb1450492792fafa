/*
 * Draws an animated backdrop and foreground for one map, loading its data once from a resource.
 * Both entry points share static state: the layout arrays that load fills, and a particle ring
 * buffer that back and front each add to. Each call to back runs in this order: sky, far decor,
 * trails for type 7 features, sea band, near decor, one particle step, the other feature types,
 * then particles of kinds 2, 4 and 5. Each call to front draws layer 2 decor and the remaining
 * particle kinds. Front never calls load, so it draws nothing until back has loaded the data.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import selnoVo.Game;

public final class DaoBayFx {
    public static final String MAP_FILE = "55_DaoBay.map";

    /**
     * Set on the first load attempt so the resource is read at most once; ok records whether that
     * attempt succeeded.
     */
    private static boolean tried;
    private static boolean ok;
    private static Image[] images;
    /**
     * Defaults that load replaces with the values from the resource header.
     */
    private static int mapWidth = 1700, mapHeight = 830;
    /**
     * Decor layer 0 is drawn in back before the sea with parallax, layer 1 after the sea, and
     * layer 2 in front; decorParallax is a percentage of camera movement.
     */
    private static int decorCount;
    private static byte[] decorLayer;
    private static short[] dImg, decorX, decorY;
    private static byte[] decorParallax;

    private static int featureCount;
    private static byte[] featureType;
    private static short[] featureX, featureY, featureSizeA, featureSizeB, featureSpeed, featureSprite;
    /**
     * Default sea line in world pixels, replaced by the X field of any type 10 feature.
     */
    private static int seaY = 792;

    // Trail of positions used to draw a dragon's body, head last
    private static final int HIS = 56;
    private static final short[] dragonXs = new short[HIS];
    private static final short[] dragonYs = new short[HIS];

    // Particle ring buffer; positions are fixed point with 4 fractional bits
    private static final int NP = 110;
    private static final int[] partX = new int[NP];
    private static final int[] partY = new int[NP];
    private static final int[] partVelX = new int[NP];
    private static final int[] partVelY = new int[NP];
    private static final int[] partLife = new int[NP];
    private static final int[] partMaxLife = new int[NP];
    private static final byte[] partKind = new byte[NP];
    private static int pNext;
    private static int lastF = -1;
    /**
     * Seed shared by every rnd call, so the particle pattern depends on call order across back and
     * front.
     */
    private static int seed = 90917;

    // Sky gradient from top down to the sea line
    private static final int[] SKY = {0x07030A, 0x0C040E, 0x140610, 0x1C0810, 0x260A10,
            0x320C0E, 0x40100C, 0x52160A, 0x681E08, 0x80280A, 0x96340C};

    private DaoBayFx() {
    }

    public static boolean isMap(String name) {
        return MAP_FILE.equals(name);
    }

    // Linear congruential generator, returns a value in [0, m)
    private static int rnd(int m) {
        // Returns 0 for m of 1 or less without advancing the seed, so rnd(featureSizeA * 2) with a
        // zero size is safe; results never exceed 32767 because only 15 bits are kept.
        if (m <= 1) return 0;
        seed = seed * 1103515245 + 12345;
        return (seed >>> 16 & 0x7FFF) % m;
    }

    private static int sineLookup(int i) {
        return NangCapFx.sn(i);
    }

    // Sine interpolated between table entries; the low 7 bits are the fraction
    private static int sineInterp(int a) {
        // For example a = 300 gives i = 2 and f = 44, so the result is entry 2 plus 44/128 of the
        // step to entry 3.
        int i = a >> 7, f = a & 127;
        int s0 = sineLookup(i);
        return s0 + ((sineLookup(i + 1) - s0) * f >> 7);
    }

    private static void load() {
        if (tried) return;
        tried = true;
        // Any exception while reading leaves ok false, so back and front then return without
        // drawing.
        try {
            InputStream in = new DaoBayFx().getClass().getResourceAsStream("/daobay/d.bin");
            if (in == null) return;
            DataInputStream d = new DataInputStream(in);
            mapWidth = d.readShort();
            mapHeight = d.readShort();
            // The stream holds two signed shorts for the map size, the image count and decor
            // count, then 9-byte decor records, a feature count and 13-byte feature records, read
            // in exactly this order.
            int imageCount = d.readUnsignedShort();
            decorCount = d.readUnsignedShort();
            decorLayer = new byte[decorCount];
            dImg = new short[decorCount];
            decorX = new short[decorCount];
            decorY = new short[decorCount];
            decorParallax = new byte[decorCount];
            for (int i = 0; i < decorCount; i++) {
                decorLayer[i] = d.readByte();
                dImg[i] = (short) d.readUnsignedShort();
                decorX[i] = d.readShort();
                decorY[i] = d.readShort();
                decorParallax[i] = (byte) d.readUnsignedByte();
            }
            featureCount = d.readUnsignedShort();
            featureType = new byte[featureCount];
            featureX = new short[featureCount];
            featureY = new short[featureCount];
            featureSizeA = new short[featureCount];
            featureSizeB = new short[featureCount];
            featureSpeed = new short[featureCount];
            featureSprite = new short[featureCount];
            for (int i = 0; i < featureCount; i++) {
                featureType[i] = d.readByte();
                featureX[i] = d.readShort();
                featureY[i] = d.readShort();
                featureSizeA[i] = d.readShort();
                featureSizeB[i] = d.readShort();
                featureSpeed[i] = d.readShort();
                featureSprite[i] = d.readShort();
                // Type 10 marks the sea line
                if (featureType[i] == 10) seaY = featureX[i];
            }
            d.close();
            // Images load after the stream closes; image i comes from a numbered png, and a null
            // entry is skipped when drawing.
            images = new Image[imageCount];
            for (int i = 0; i < imageCount; i++) images[i] = NangCapFx.img("/daobay/d" + i + ".png");
            ok = true;
        } catch (Throwable t) {
            ok = false;
        }
    }

    public static void back(Graphics g) {
        try {
            load();
            if (!ok) return;
            // World coordinates: the camera position is the top left of the view, and f is the
            // frame counter that drives all animation.
            int f = Game.tick, vw = Game.width, vh = Game.height, mx = Screen.cameraX, my = Screen.cameraY;
            int ox = g.getTranslateX(), oy = g.getTranslateY();
            // The translation is removed so the sky fills the screen regardless of camera offset,
            // then restored for world-space drawing.
            g.translate(-ox, -oy);
            sky(g, vw, vh, my);
            g.translate(ox, oy);

            for (int i = 0; i < decorCount; i++) {
                if (decorLayer[i] != 0) continue;
                Image im = images[dImg[i]];
                if (im == null) continue;
                int p = decorParallax[i], x = decorX[i], y = decorY[i];
                // Far layers drift and wrap horizontally
                if (p <= 35) {
                    // Wrap width grows with parallax; with mapWidth 1700 and p 20 it is 160 + 308
                    // + 400 = 868, and x then cycles through [-200, 668) one pixel every 8 frames.
                    int w = 160 + (mapWidth - 160) * p / 100 + 400;
                    x = (((x + f / 8 + 200) % w) + w) % w - 200;
                }
                // Parallax p of 100 keeps the image fixed in the world and 0 moves it with the
                // camera; with mx 400 and p 25 the image shifts 300 pixels.
                int dx = x + mx * (100 - p) / 100, dy = y + my * (100 - p) / 100;
                // Skips images wholly outside the view rectangle in world coordinates.
                if (dx > mx + vw || dx + im.getWidth() < mx || dy > my + vh || dy + im.getHeight() < my) continue;
                g.drawImage(im, dx, dy, 0);
            }
            for (int i = 0; i < featureCount; i++) {
                if (featureType[i] == 7) dragon(g, i, f, mx, my, vw, vh);
            }
            sea(g, f, mx, my, vw, vh);
            for (int i = 0; i < decorCount; i++) {
                if (decorLayer[i] != 1) continue;
                Image im = images[dImg[i]];
                if (im == null) continue;
                int x = decorX[i], y = decorY[i];
                if (x > mx + vw || x + im.getWidth() < mx || y > my + vh || y + im.getHeight() < my) continue;
                g.drawImage(im, x, y, 0);
            }
            // Particles advance before the feature pass adds new ones this frame.
            step(f);
            for (int i = 0; i < featureCount; i++) {
                int type = featureType[i], x = featureX[i], y = featureY[i];
                // Culling uses generous margins because features spawn particles that travel
                // beyond their anchor point.
                if (x < mx - 160 || x > mx + vw + 160 || y < my - 200 || y > my + vh + 260) continue;
                if (type == 2) fall(g, f, x, y, featureSizeA[i], featureSizeB[i], featureSpeed[i], i);
                else if (type == 3) flame(g, f, x, y, featureSizeA[i], featureSizeB[i], i);
                else if (type == 1) crystal(g, f, x, y, featureSizeA[i]);
                else if (type == 9) volcano(f, x, y, i);
                else if (type == 4 && ((f + i * 7) & 7) == 0)
                    spawn(
                            x + rnd(featureSizeA[i] * 2) - featureSizeA[i],
                            y + rnd(featureSizeA[i]) - featureSizeA[i] / 2,
                            rnd(9) - 4,
                            6 + rnd(6),
                            70 + rnd(50),
                            2
                    );
            }
            drawParts(g, 1);
        } catch (Throwable t) {
        }
    }

    public static void front(Graphics g) {
        try {
            // Returns unless the loaded data is valid and the current level's map file name is
            // MAP_FILE.
            if (!ok || !isCurrent()) return;
            int f = Game.tick, vw = Game.width, vh = Game.height, mx = Screen.cameraX, my = Screen.cameraY;
            for (int i = 0; i < decorCount; i++) {
                if (decorLayer[i] != 2) continue;
                Image im = images[dImg[i]];
                if (im == null) continue;
                int x = decorX[i], y = decorY[i];
                if (x > mx + vw || x + im.getWidth() < mx || y > my + vh || y + im.getHeight() < my) continue;
                g.drawImage(im, x, y, 0);
            }
            if ((f & 1) == 0)
                spawn(mx + rnd(vw + 40) - 20, Math.min(seaY + 4, my + vh + 10), rnd(7) - 3, -(10 + rnd(14)), 60 + rnd(70), 0);
            drawParts(g, 0);
        } catch (Throwable t) {
        }
    }

    private static boolean isCurrent() {
        try {
            Level level = GameScreen.level;
            if (level == null || Level.mapFiles == null) return false;
            int n = level.mapIndex;
            // False for a negative or out-of-range map index as well as a different file name.
            return n >= 0 && n < Level.mapFiles.length && isMap(Level.mapFiles[n]);
        } catch (Throwable t) {
            return false;
        }
    }

    private static void sky(Graphics g, int vw, int vh, int my) {
        int n = SKY.length - 1;
        for (int y = 0; y < vh; y += 4) {
            // v is the row's place along the gradient in sixteenths, clamped to 0..160; with my 0,
            // seaY 792 and y 396 it is 80, giving SKY[5] with no blend.
            int v = (my + y) * n * 16 / Math.max(1, seaY);
            if (v < 0) v = 0;
            if (v > n * 16) v = n * 16;
            int i = v >> 4, fr = v & 15;
            int c0 = SKY[i], c1 = SKY[Math.min(n, i + 1)];
            // Each channel is blended linearly between the two neighbouring entries by fr / 16.
            g.setColor(
                    (c0 >> 16 & 255) + (((c1 >> 16 & 255) - (c0 >> 16 & 255)) * fr >> 4),
                    (c0 >> 8 & 255) + (((c1 >> 8 & 255) - (c0 >> 8 & 255)) * fr >> 4),
                    (c0 & 255) + (((c1 & 255) - (c0 & 255)) * fr >> 4)
            );
            g.fillRect(0, y, vw, 4);
        }
        g.setColor(0x6A2A1A);
        for (int i = 0; i < 26; i++) {
            // 26 fixed dots whose positions come from the index alone; they scroll up at one
            // eighth of the camera's vertical speed and are hidden outside the view.
            int x = ((i * 1543 + 97) % (vw + 40)) - 20, y = ((i * 733 + 41) % 300) - my / 8;
            if (y > 0 && y < vh) g.fillRect(x, y, 1, 1);
        }
    }

    private static void sea(Graphics g, int f, int mx, int my, int vw, int vh) {
        // Skips everything when the sea line is more than 40 pixels below the view bottom.
        if (seaY - 40 > my + vh) return;
        // Starting on a multiple of 4 keeps the 4-pixel columns on the same world grid as the
        // camera moves.
        int x0 = (mx - 8) & ~3, x1 = mx + vw + 8;
        g.setColor(0x8A2A0A);
        for (int x = x0; x < x1; x += 4) {
            // Sparse dots above the sea line; the pattern shifts by one column every 8 frames.
            int a = (x >> 2) + (f >> 3);
            if (((a * 7) & 3) == 0) g.fillRect(x, seaY - 14 - ((a * 5) & 7), 1, 1);
        }
        for (int x = x0; x < x1; x += 4) {
            // Column height is the sum of two interpolated sines moving at different spatial and
            // time rates, so the waves do not repeat as one simple pattern.
            int s = (sineInterp(x * 96 + f * 260) * 3 >> 10) + (sineInterp(x * 230 - f * 170) * 2 >> 10);
            // The bands below the wave line are 1, 3, 6, 12, 26 and 240 pixels deep, top to
            // bottom.
            int y = seaY + s;
            g.setColor(0xFFD060);
            g.fillRect(x, y, 4, 1);
            g.setColor(0xFF8A1C);
            g.fillRect(x, y + 1, 4, 3);
            g.setColor(0xE0500E);
            g.fillRect(x, y + 4, 4, 6);
            g.setColor(0xA8280A);
            g.fillRect(x, y + 10, 4, 12);
            g.setColor(0x6A1206);
            g.fillRect(x, y + 22, 4, 26);
            g.setColor(0x3C0804);
            g.fillRect(x, y + 48, 4, 240);
        }
        for (int i = 0; i < 12; i++) {
            int range = mapWidth + 200;
            // Twelve shapes drift across mapWidth + 200 pixels at one step every 2 to 4 frames,
            // wrapping to -100.
            int x = (((i * 211 + f / (2 + i % 3)) % range) + range) % range - 100;
            if (x < mx - 40 || x > mx + vw + 40) continue;
            int y = seaY + 8 + i * 37 % 26, w = 14 + i * 13 % 18;
            g.setColor(0x1E0604);
            g.fillArc(x - w / 2, y - 2, w, 5, 0, 360);
            g.setColor(0xFFB040);
            g.fillRect(x - w / 2 + 2, y - 3, w - 4, 1);
        }
        for (int i = 0; i < 6; i++) {
            // Each of 6 spots runs a 90-frame cycle: a ring growing from radius 1 to 4 for 30
            // frames, a four-particle burst on frame 30, then nothing; its x jumps each 90 frames.
            int p = (f + i * 37) % 90;
            int x = mx + (i * 131 + f / 90 * 57) % (vw + 1), y = seaY + 6 + i * 11 % 14;
            if (p < 30) {
                int r = 1 + p / 8;
                g.setColor(0xFFC050);
                g.drawArc(x - r, y - r, r * 2, r * 2, 0, 360);
            } else if (p == 30)
                for (int k = 0; k < 4; k++) spawn(x, y - 2, rnd(17) - 8, -(14 + rnd(16)), 22 + rnd(12), 0);
        }
    }

    private static void dragon(Graphics g, int i, int f, int mx, int my, int vw, int vh) {
        int x = featureX[i], y = featureY[i], aw = featureSizeA[i], ah = featureSizeB[i];
        int speed = featureSpeed[i];
        short u = featureSprite[i];
        // Nothing is drawn until UMinhFx reports this feature's sprite as loaded.
        if (!UMinhFx.isLoaded(u)) return;
        // Local seed shadows the static one and is only a per-feature phase offset; it does not
        // touch rnd.
        int seed = i * 7919;
        for (int i2 = 0; i2 < HIS; i2++) {
            // Point i2 is sampled (HIS - 1 - i2) * 2 frames in the past, so the last entry is the
            // current position and earlier entries form the trail.
            int a = seed + (f - (HIS - 1 - i2) * 2) * speed;
            int px = x + (aw * sineInterp(a + 8192) >> 10);
            // Vertical motion mixes two sines weighted 6 and 4 tenths of ah, the second at double
            // frequency.
            int py = y + ((ah * 6 * sineInterp(a) + ah * 4 * sineInterp(a * 2 + 5120)) / 10 >> 10);
            dragonXs[i2] = (short) px;
            dragonYs[i2] = (short) py;
        }
        int head = HIS - 1, hx = dragonXs[head], hy = dragonYs[head];
        // Culls on the head only, with a 120-pixel margin.
        if (hx < mx - 120 || hx > mx + vw + 120 || hy < my - 120 || hy > my + vh + 120) return;
        // dragonXs and dragonYs are shared by every type 7 feature and refilled on each call.
        UMinhFx.dragon(g, u, dragonXs, dragonYs, HIS - 1, f);
    }

    private static void fall(Graphics g, int f, int x, int y, int w, int h, int side, int i) {
        for (int i2 = 0; i2 < 5; i2++) {
            // h must be nonzero, since the modulo throws on zero and back's catch then skips the
            // rest of that frame; p cycles 0..h-1 at 3 pixels per frame.
            int p = (f * 3 + i2 * 37 + i * 11) % h;
            // The horizontal offset steps from 0 to side * 8 as p nears h, with a per-dot spread
            // inside width w.
            int px = x + side * (p * 5 / Math.max(1, h)) * 2 + (i2 * 7) % Math.max(1, w) - w / 2;
            int py = y + p;
            g.setColor(i2 % 2 == 0 ? 0xFFE090 : 0xFFB040);
            g.fillRect(px, py, 1, 3 + i2 % 3);
        }
        // One kind 0 particle every 9 frames from near the bottom.
        if ((f + i * 5) % 9 == 0)
            spawn(x + side * 6, y + h - 6, rnd(11) - 5, -(8 + rnd(10)), 18 + rnd(12), 0);
    }

    private static void flame(Graphics g, int f, int x, int y, int col, int hot, int i) {
        int fr = (f + i * 3) & 7;
        // hot equal to 1 selects the second colour pair and kind 3 particles; any other value uses
        // the first pair and kind 0.
        int bright = hot == 1 ? 0x9AD8FF : 0xFFE070;
        int mid = hot == 1 ? 0x2A7CFF : 0xFF7A10;
        // Flame height cycles 2 to 5 pixels as fr runs through its 8 frames.
        int h = 2 + (fr * 5 + i) % 4;
        g.setColor(mid);
        g.fillRect(x - 1 + fr % 3 - 1, y - h - 2, 2, h);
        g.setColor(bright);
        g.fillRect(x + fr % 2, y - h, 1, h - 1);
        if ((f + i * 13) % 11 == 0)
            spawn(x + rnd(5) - 2, y - 4, rnd(7) - 3, -(10 + rnd(8)), 24 + rnd(20), hot == 1 ? 3 : 0);
    }

    private static void crystal(Graphics g, int f, int x, int y, int size) {
        for (int i = 0; i < 5; i++) {
            int a = f * 3 + i * 51;
            int px = x + (size * sineLookup(a) >> 10) * 2 / 3;
            // The y offset reads the table 64 entries further on than x, so the 5 points trace a
            // closed path around the anchor, flattened to two thirds and one half of size.
            int py = y + (size * sineLookup(a + 64) >> 10) / 2 + (i * 9) % 20 - 10;
            // Each point is lit for 4 frames out of 12 on a counter that steps every 3 frames, and
            // draws a small cross on the first.
            int s = (f / 3 + i * 5) % 12;
            if (s < 4) {
                g.setColor(s < 2 ? 0xFFE0C0 : 0xFF6A40);
                g.fillRect(px, py, 1, 1);
                if (s == 0) {
                    g.drawLine(px - 2, py, px + 2, py);
                    g.drawLine(px, py - 2, px, py + 2);
                }
            }
        }
        // Every 96 frames a cross 36 pixels above the anchor grows for 6 frames.
        int s = f % 96;
        if (s < 6) {
            int off = -36;
            g.setColor(0xFFF0E0);
            g.drawLine(x - s * 2, y + off, x + s * 2, y + off);
            g.drawLine(x, y + off - s * 2, x, y + off + s * 2);
        }
    }

    private static void volcano(int f, int x, int y, int i) {
        if ((f + i) % 6 == 0)
            spawn(x + rnd(7) - 3, y - 2, rnd(5) - 2, -(5 + rnd(4)), 70 + rnd(40), 4);
        if ((f + i * 3) % 50 < 4)
            spawn(x + rnd(5) - 2, y - 2, rnd(25) - 12, -(26 + rnd(18)), 30 + rnd(14), 5);
    }

    private static void spawn(int x, int y, int velX, int velY, int life, int kind) {
        // Always overwrites the next slot even if its particle is still alive, so at most NP exist
        // and the oldest is replaced first.
        int i = pNext;
        pNext = (pNext + 1) % NP;
        // Stored in sixteenths of a pixel, so a velocity of -16 moves up one pixel per step.
        partX[i] = x << 4;
        partY[i] = y << 4;
        partVelX[i] = velX;
        partVelY[i] = velY;
        partLife[i] = life;
        partMaxLife[i] = life;
        partKind[i] = (byte) kind;
    }

    // Advances particles at most once per frame
    private static void step(int f) {
        // Guards against advancing twice in one frame if back runs more than once for the same
        // tick.
        if (f == lastF) return;
        lastF = f;
        for (int i = 0; i < NP; i++) {
            if (partLife[i] <= 0) continue;
            partLife[i]--;
            partX[i] += partVelX[i];
            partY[i] += partVelY[i];
            int kind = partKind[i];
            if (kind == 0 || kind == 3) {
                // Kinds 0 and 3 jitter sideways by -2..2 per step, clamped to 10 sixteenths in
                // either direction.
                partVelX[i] += (i * 7 + f) % 5 - 2;
                if (partVelX[i] > 10) partVelX[i] = 10;
                if (partVelX[i] < -10) partVelX[i] = -10;
            } else if (kind == 2) partVelX[i] = sineLookup(f * 4 + i * 30) * 5 >> 10;
            else if (kind == 5) partVelY[i] += 3;
            else if (kind == 4) partVelX[i] = 2 + (sineLookup(f * 2 + i * 20) * 3 >> 10);
        }
    }

    // Kinds 2, 4 and 5 are drawn behind (layer 1), the rest in front (layer 0)
    private static void drawParts(Graphics g, int layer) {
        for (int i = 0; i < NP; i++) {
            if (partLife[i] <= 0) continue;
            int kind = partKind[i];
            if ((kind == 2 || kind == 4 || kind == 5) != (layer == 1)) continue;
            int px = partX[i] >> 4, py = partY[i] >> 4;
            // Remaining life in eighths, 0..8; for example 30 of 60 gives 4.
            int lt = partLife[i] * 8 / Math.max(1, partMaxLife[i]);
            if (kind == 0) {
                g.setColor(lt > 5 ? 0xFFE080 : lt > 2 ? 0xFF8A20 : 0xB02A0A);
                g.fillRect(px, py, 1, lt > 4 ? 2 : 1);
            } else if (kind == 3) {
                g.setColor(lt > 4 ? 0xB8ECFF : 0x2A7CFF);
                g.fillRect(px, py, 1, 2);
            } else if (kind == 2) {
                g.setColor(lt > 5 ? 0xFFB040 : lt > 2 ? 0xE04A10 : 0x701000);
                g.fillRect(px, py, 2, 1);
            } else if (kind == 4) {
                // Radius grows from 2 at birth to 10 as lt falls to 0.
                int r = 2 + (8 - lt);
                g.setColor(lt > 5 ? 0x3A2A2C : lt > 2 ? 0x2C2022 : 0x1E1618);
                g.fillArc(px - r, py - r, r * 2, r * 2, 0, 360);
            } else if (kind == 5) {
                g.setColor(lt > 4 ? 0xFFD060 : 0xFF6A10);
                g.fillRect(px, py, 2, 2);
            }
        }
    }
}
