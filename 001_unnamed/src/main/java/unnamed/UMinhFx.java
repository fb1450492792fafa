/*
 * Draws tiered animated effects into a MIDP Graphics context, with all state held in static
 * fields. shot turns a buff set into a band from 0 to 3, or -1 for none, and stores it in
 * currentTier; bullet and impact read that band later. bullet draws a wavering sampled body along
 * a projectile's path, or passes band 3 to DeFx.dan, and impact sprays particles along the path
 * just travelled. overlay moves and draws the shared 120-entry particle ring at most once per
 * Game.tick. back and front each draw half of an orbiting sprite chain through orbit, and back
 * also keeps a per-owner movement trail; icon draws an animated item icon and msg reads two
 * shorts.
 */
package unnamed;

import java.io.DataInputStream;

import selnoVo.Game;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UMinhFx {

    /**
     * Every per-band image array and loadTried has this many entries, so any band index must lie
     * in 0..3.
     */
    static final int BAND_COUNT = 4;

    static final Image[] headImgs = new Image[BAND_COUNT];
    static final Image[] headGlowImgs = new Image[BAND_COUNT];
    static final Image[] bodyImgs = new Image[BAND_COUNT];
    static final Image[] particleImgs = new Image[BAND_COUNT];
    static final Image[] burstImgs = new Image[BAND_COUNT];
    static final Image[] ringImgs = new Image[BAND_COUNT];
    static final Image[] trailImgs = new Image[BAND_COUNT];
    /**
     * Set for a band before its images are requested, so each band is attempted once and images
     * that fail stay null for good.
     */
    static final boolean[] loadTried = new boolean[BAND_COUNT];

    private UMinhFx() {
    }

    /**
     * The caller must pass 0..3, since this does no range check; isLoaded checks first. Each path
     * is a prefix plus the band digit, so band 2 asks for "/um/than2.png" as the body sheet.
     */
    static void load(int band) {
        if (loadTried[band]) {
            return;
        }
        loadTried[band] = true;
        headImgs[band] = NangCapFx.img(new StringBuffer("/um/dau").append(band).append(".png").toString());
        headGlowImgs[band] = NangCapFx.img(new StringBuffer("/um/daun").append(band).append(".png").toString());
        bodyImgs[band] = NangCapFx.img(new StringBuffer("/um/than").append(band).append(".png").toString());
        particleImgs[band] = NangCapFx.img(new StringBuffer("/um/hat").append(band).append(".png").toString());
        burstImgs[band] = NangCapFx.img(new StringBuffer("/um/no").append(band).append(".png").toString());
        ringImgs[band] = NangCapFx.img(new StringBuffer("/um/cau").append(band).append(".png").toString());
        trailImgs[band] = NangCapFx.img(new StringBuffer("/um/sen").append(band).append(".png").toString());
    }

    /**
     * Reports false for a band outside 0..3. Body and particle sheets are required for every band,
     * but the head sheet only for bands 0 to 2, because band 3 never reaches dragon or the orbit
     * head. Glow, burst, ring and trail sheets are optional and are checked for null where used.
     */
    static boolean isLoaded(int band) {
        if (band < 0 || band >= BAND_COUNT) {
            return false;
        }
        load(band);
        boolean headOk = (band == 3) || headImgs[band] != null;
        return headOk && bodyImgs[band] != null && particleImgs[band] != null;
    }

    /**
     * Read in groups of four per direction: dragon reads entries dir*4 and dir*4+1, for 16
     * directions and 64 entries, and subtracts them from the head position.
     */
    static final byte[] effectBytes = {
            9, 5, -8, 3, 7, 8, -9, -1,
            3, 10, -8, -4, -1, 10, -6, -7,
            -5, 9, -3, -8, 1, 10, 6, -7,
            -3, 10, 8, -4, -7, 8, 9, -1,
            -9, 5, 8, 3, -10, 1, 7, 6,
            -10, -3, 4, 8, -8, -7, 1, 9,
            5, -9, 3, 8, 8, -7, -1, 9,
            10, -3, -4, 8, 10, 1, -7, 6
    };
    /**
     * Uses the same four-per-direction layout; orbit reads entries d*4+2 and d*4+3 and subtracts
     * them from the glow sprite position.
     */
    static final byte[] neonBytes = {
            5, 3, -5, 2, 4, 5, -5, 0,
            2, 6, -5, -2, -1, 6, -3, -4,
            -3, 5, -2, -5, 1, 6, 3, -4,
            -2, 6, 5, -2, -4, 5, 5, 0,
            -5, 3, 5, 2, -6, 1, 4, 3,
            -6, -2, 2, 5, -5, -4, 0, 5,
            3, -5, 2, 5, 5, -4, 0, 5,
            6, -2, -2, 5, 6, 1, -4, 3
    };
    /**
     * Indexed by the 16-way direction. It gives the distance from the head to the first body
     * sample in 1/16 pixel units, so 274 is about 17 pixels back along the path.
     */
    static final short[] neckOffsets = {
            274, 294, 285, 284, 274, 284, 285, 294,
            274, 284, 285, 294, 274, 294, 285, 284
    };

    /**
     * Distances are in 1/16 pixels, so 32 places segments 2 pixels apart. SEGMENT_COUNT must not
     * exceed MAX_SAMPLES or the 24-entry frameIndex and amplitude16 tables.
     */
    static final int SEGMENT_COUNT = 24;
    static final int SPACING = 32;
    static final int TRAIL_COUNT = 10;

// Body sprite column for each segment, from the head back.
    static final byte[] frameIndex = {
            7, 6, 6, 6, 6, 5, 5, 5, 5, 5, 4, 4, 4, 4, 3, 3, 3, 2, 2, 2, 1, 1, 1, 0
    };
    /**
     * Sideways wave amplitude per segment in 1/16 pixels. It climbs from 0 at the neck to 48,
     * which is 3 pixels, by segment 10, so the front of the body stays steadier than the tail.
     */
    static final byte[] amplitude16 = {
            0, 5, 10, 14, 19, 24, 29, 34, 38, 43, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48
    };
    /**
     * Indexed by a frameIndex value from 0 to 7. It gives the peak sideways reach, in 1/16 pixels,
     * of the paired nodes beside a segment.
     */
    static final byte[] radii16 = {42, 50, 58, 66, 74, 86, 99, 115};
    /**
     * orbit reads it for i from 14 down to 1 to choose each chain sprite's column in the body
     * sheet.
     */
    static final byte[] orbitFrame = {0, 4, 4, 3, 3, 3, 2, 2, 2, 2, 1, 1, 1, 0, 0};

    /**
     * Holds -1 when no effect applies. bullet and impact return early on a negative value, so shot
     * must run before them for anything to draw.
     */
    static int currentTier = -1;
    static int randomSeed = 7771;
    /**
     * Shared scratch for samp. sampleDist is filled in ascending order by the caller, and the
     * other arrays receive the results; dragon and impact overwrite them on every call.
     */
    static final int MAX_SAMPLES = 24;
    static final int[] sampleDist = new int[MAX_SAMPLES];
    static final int[] sampleX = new int[MAX_SAMPLES];
    static final int[] sampleY = new int[MAX_SAMPLES];
    static final int[] sampleTanX = new int[MAX_SAMPLES];
    static final int[] sampleTanY = new int[MAX_SAMPLES];
    static final int[] wispX = new int[MAX_SAMPLES];
    static final int[] wispY = new int[MAX_SAMPLES];
    static final int[] wispTanX = new int[MAX_SAMPLES];
    static final int[] wispTanY = new int[MAX_SAMPLES];

    /**
     * Particle positions are stored in 1/64 pixel units and velocities in 1/64 pixels per tick. A
     * slot whose partLife is zero or less is inactive.
     */
    static final int MAX_PARTICLES = 120;
    static final int[] partX = new int[MAX_PARTICLES];
    static final int[] partY = new int[MAX_PARTICLES];
    static final int[] partVelX = new int[MAX_PARTICLES];
    static final int[] partVelY = new int[MAX_PARTICLES];
    static final int[] partLife = new int[MAX_PARTICLES];
    static final int[] partMaxLife = new int[MAX_PARTICLES];
    static final byte[] partType = new byte[MAX_PARTICLES];
    /**
     * The next slot spawn writes to. Once all 120 slots are in use, each new particle replaces the
     * oldest one.
     */
    static int nextParticle;
    /**
     * These hold the last Game.tick at which something ran, so particle motion, the burst sprite
     * and the head spark each happen at most once per tick.
     */
    static int lastFrame = -1;
    static int burstFrame = -100;
    static int sparkFrame = -100;
    static int countFrame = -100;
    /**
     * Number of bullets drawn during countFrame; bullet stops drawing after three per tick.
     */
    static int count;

    /**
     * Up to eight owners are tracked by identity. Each slot s keeps a last position, an
     * accumulated horizontal distance, the last tick it was seen, and a ring of six trail stamps
     * at s*6 to s*6+5, with trailNext as the ring cursor.
     */
    static final int MAX_SLOTS = 8;
    static final int TRAIL_LENGTH = 6;
    static final Object[] slotOwners = new Object[MAX_SLOTS];
    static final int[] slotX = new int[MAX_SLOTS];
    static final int[] slotY = new int[MAX_SLOTS];
    static final int[] slotAccum = new int[MAX_SLOTS];
    static final int[] slotSeen = new int[MAX_SLOTS];
    static final int[] trailX = new int[MAX_SLOTS * TRAIL_LENGTH];
    static final int[] trailY = new int[MAX_SLOTS * TRAIL_LENGTH];
    static final int[] trailFrame = new int[MAX_SLOTS * TRAIL_LENGTH];
    static final int[] trailNext = new int[MAX_SLOTS];

    static int sine(int a) {
        return NangCapFx.sn(a);
    }

    /**
     * Shifting by 64 turns sine into cosine, giving a 256-unit turn, which dir16 steps through in
     * units of 16. Callers shift results right by 10, treating them as scaled by 1024.
     */
    static int cosine(int a) {
        return NangCapFx.sn(a + 64);
    }

    /**
     * Computes a floor integer square root bit by bit. For 100, bit drops to 64, then the steps
     * give results 64, 32, 20 and finally 10.
     */
    static int isqrt(int value) {
        if (value <= 0) {
            return 0;
        }
        int result = 0;
        // 1 << 30 is the highest power of four an int can hold, and the loop below lowers it to
        // the top one not above value.
        int bit = 1 << 30;
        while (bit > value) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (value >= result + bit) {
                value -= result + bit;
                result = (result >> 1) + bit;
            } else {
                result >>= 1;
            }
            bit >>= 2;
        }
        return result;
    }

    /**
     * Picks the one of 16 directions, k*16 angle units apart, whose unit vector has the largest
     * dot product with (dx, dy). The strict > keeps the lower k on a tie, and the zero vector
     * gives 0.
     */
    static int dir16(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return 0;
        }
        int best = 0;
        int bestDot = Integer.MIN_VALUE;
        for (int k = 0; k < 16; k++) {
            int angle = k * 16;
            int dot = cosine(angle) * dx + sine(angle) * dy;
            if (dot > bestDot) {
                bestDot = dot;
                best = k;
            }
        }
        return best;
    }

    /**
     * Runs a linear congruential step with int overflow wrapping, takes bits 16 to 30 and reduces
     * them modulo n. When n is 1 or less it returns 0 and leaves the seed unchanged.
     */
    static int rnd(int n) {
        if (n <= 1) {
            return 0;
        }
        randomSeed = randomSeed * 1103515245 + 12345;
        return (randomSeed >>> 16 & 0x7fff) % n;
    }

    /**
     * Both ends are inclusive: (-51, 51) calls rnd(103) and yields -51 to 51.
     */
    static int randomInRange(int min, int max) {
        return min + rnd(max - min + 1);
    }

    /**
     * Walks the path back from step and samples points at the distances in sampleDist
     * (1/16 pixel units), with tangents scaled by 1024.
     */
    static int samp(short[] xs, short[] ys, int step, int count, int[] outX, int[] outY, int[] outTanX, int[] outTanY) {
        // i walks from step toward index 0. consumed is the path length already passed, in 1/16
        // pixels.
        int i = step;
        int consumed = 0;
        int result = 0;

        // Caps the walk at 600 path steps, however long the arrays are.
        int guard = 0;
        while (result < count && i > 0 && guard < 600) {
            guard++;

            int dx = xs[i - 1] - xs[i];

            int dy = ys[i - 1] - ys[i];

            // Shifting left by 8 before the root gives the segment length in 1/16 pixels. For dx 3
            // and dy 4 this is isqrt(6400), which is 80, or 5 pixels.
            int isqrt = isqrt((dx * dx + dy * dy) << 8);

            // A zero-length segment is stepped over, which also keeps isqrt out of the divisions
            // below.
            if (isqrt <= 0) {
                i--;

                continue;
            }

            // One long segment can hold several sample distances; each is emitted before moving
            // on. This relies on sampleDist being ascending.
            while (result < count && sampleDist[result] <= consumed + isqrt) {
                int offset = sampleDist[result] - consumed;

                // Interpolates from point i toward the older point i-1. With xs[i] 100, dx 3,
                // isqrt 80 and offset 40, this gives 1600 + 24 = 1624, or 101.5 pixels.
                outX[result] = (xs[i] << 4) + ((dx << 4) * offset) / isqrt;

                outY[result] = (ys[i] << 4) + ((dy << 4) * offset) / isqrt;

                // The negation points the tangent forward, toward the head, with length near 1024;
                // dx 3 over isqrt 80 gives -614.
                outTanX[result] = -(dx << 14) / isqrt;

                outTanY[result] = -(dy << 14) / isqrt;

                result++;

            }

            consumed += isqrt;

            i--;

        }
        // Returns how many samples were written, which is fewer than count when the path runs out
        // first.
        return result;

    }

    /**
     * x and y arrive in 1/16 pixels and are stored shifted left by 2, in 1/64 pixels. band selects
     * the particle sheet used when drawing.
     */
    static void spawn(int x, int y, int vx, int vy, int life, int maxLife, int band) {
        int i = nextParticle;

        nextParticle = (nextParticle + 1) % MAX_PARTICLES;

        partX[i] = x << 2;

        partY[i] = y << 2;

        partVelX[i] = vx;

        partVelY[i] = vy;

        partLife[i] = life;

        partMaxLife[i] = maxLife;

        partType[i] = (byte) band;

    }

    public static void overlay(Graphics g) {

        try {

            int frame = Game.tick;

            // overlay may run more than once per game frame. Particles only move and age when
            // Game.tick has changed, so extra passes just redraw them.
            boolean tick = frame != lastFrame;

            lastFrame = frame;

            for (int i = 0; i < MAX_PARTICLES; i++) {

                if (partLife[i] <= 0) {
                    continue;

                }

                if (tick) {
                    partX[i] += partVelX[i];

                    partY[i] += partVelY[i];

                    // Each tick adds 2 to the downward velocity and damps the horizontal velocity
                    // by 15/16.
                    partVelY[i] += 2;

                    partVelX[i] = partVelX[i] * 15 / 16;

                    partLife[i]--;

                    // A particle whose life runs out on this tick is not drawn.
                    if (partLife[i] <= 0) {
                        continue;

                    }

                }
                byte band = partType[i];

                Image img = (band >= 0 && band < BAND_COUNT) ? particleImgs[band] : null;

                if (img == null) {
                    continue;

                }

                // The share of life left picks the cell. Life 7 of 14 gives fade 70, which is
                // below 84 but above 42, so column 1; it is also above 56, so row 1.
                int fade = partLife[i] * 10;

                int srcX = (fade > partMaxLife[i] * 6 ? 2 : fade > partMaxLife[i] * 3 ? 1 : 0) * 9;

                int row = fade > partMaxLife[i] * 6 ? 0
                        : fade > partMaxLife[i] * 4 ? 1
                        : fade > partMaxLife[i] * 2 ? 2 : 3;

                // Shifting right by 6 turns 1/64 pixels into pixels, and subtracting 4 centres the
                // 9-pixel cell.
                g.drawRegion(img, srcX, row * 9, 9, 9, 0, (partX[i] >> 6) - 4, (partY[i] >> 6) - 4, 0);

            }

        } catch (Throwable t) {
        }

    }

    /**
     * Must run before bullet and impact because it sets the band they use.
     */
    public static void shot(ItemSet buffs) {

        int tier;

        try {

            // tierOf 6 gives band 2, and any result of 7 or more is clamped to band 3. Results
            // below 4 stay negative, which turns the effects off.
            tier = NangCapFx.tierOf(buffs) - 4;

            if (tier >= BAND_COUNT) {
                tier = BAND_COUNT - 1;

            }

            if (tier == 3) {
                DeFx.ban(buffs);

            }

        } catch (Throwable t) {
            // A failure here disables the effects until the next shot.
            tier = -1;
        }

        currentTier = tier;

    }

    public static void bullet(Projectile bullet, Graphics g) {
        int band = currentTier;

        if (band < 0) {
            return;

        }

        try {

            if (bullet.type == 31) {
                return;

            }

            if (!isLoaded(band)) {
                return;

            }

            // Counts the low byte of variant above 2 as 1, so a type 60 bullet with variant 0 or 2
            // draws nothing, while variant 1 or 5 goes on.
            if (bullet.type == 60 && ((bullet.variant & 255) > 2 ? 1 : bullet.variant & 255) != 1) {
                return;

            }

            short[] xs = bullet.pathX;

            short[] ys = bullet.pathY;

            // ys must be at least as long as xs, because every index is taken from xs.
            if (xs == null || ys == null || xs.length == 0 || ys.length < xs.length) {
                return;

            }

            int headStep = bullet.step;

            // The head index is clamped to the last point and then moved one step back. Step 10 on
            // a 30-point path gives 9, and step 40 gives 28.
            int endStep = headStep >= xs.length ? xs.length - 1 : headStep;

            if (endStep > 0) {
                endStep--;

            }

            int frame = Game.tick;

            // The bullet counter resets on each new tick.
            if (frame != countFrame) {
                countFrame = frame;

                count = 0;

            }

            if (count >= 3) {
                return;

            }
            count++;

            // For the first eight steps, a 48x32 burst cell chosen by step-1 is drawn at the
            // path's first point. Only one burst is drawn per tick across all bullets.
            int burst = headStep - 1;

            if (burst < 0) {
                burst = 0;

            }

            if (burst < 8 && burstImgs[band] != null && burstFrame != frame) {
                burstFrame = frame;

                g.drawRegion(burstImgs[band], 0, burst * 32, 48, 32, 0, xs[0] - 24, ys[0] - 23, 0);

            }
            if (band == 3) {
                DeFx.dan(g, xs, ys, endStep, frame);

            } else {
                dragon(g, band, xs, ys, endStep, frame);

            }

        } catch (Throwable t) {
        }

    }

    /**
     * Draws a dragon along the bullet path: a wavering body sampled by distance,
     * wisps behind it, paired nodes on both sides and a head facing the direction of travel.
     */
    static void dragon(Graphics g, int band, short[] xs, short[] ys, int head, int frame) {
        // The head sits at path index head. The facing is measured from the point two steps back,
        // or from further back when the bullet has not moved.
        int headX = xs[head];

        int headY = ys[head];

        int prev = head - 2;

        if (prev < 0) {
            prev = 0;

        }

        int dx = headX - xs[prev];

        int dy = headY - ys[prev];

        while (dx == 0 && dy == 0 && prev > 0) {
            prev--;

            dx = headX - xs[prev];

            dy = headY - ys[prev];

        }
        // Falling back to dx 1 keeps dir16 away from the zero vector when the whole path is one
        // point.
        if (dx == 0 && dy == 0) {
            dx = 1;

        }

        int dir = dir16(dx, dy);

        byte facingX = effectBytes[dir * 4];

        byte facingY = effectBytes[dir * 4 + 1];

        short neck = neckOffsets[dir];

        // With neck 274, samples fall at 274, 306 and so on up to 1010 in 1/16 pixels.
        for (int i = 0; i < SEGMENT_COUNT; i++) {
            sampleDist[i] = neck + i * SPACING;

        }

        int count = samp(xs, ys, head, SEGMENT_COUNT, sampleX, sampleY, sampleTanX, sampleTanY);

        // The phase grows 18 per tick and each segment lags 20 more, so a wave runs down the body.
        // The offset is laid along the normal (-tanY, tanX); amplitude 48 at full sine gives 48,
        // or 3 pixels.
        int phase = frame * 18;

        for (int i = 0; i < count; i++) {
            int offset = (amplitude16[i] * sine(phase - i * 20)) >> 10;

            sampleX[i] += (((-sampleTanY[i]) * offset) >> 10);

            sampleY[i] += ((sampleTanX[i] * offset) >> 10);

        }

        Image body = bodyImgs[band];

        Image nodes = particleImgs[band];

        // Segments are drawn from tail to head, so the ones nearer the head land on top. Row 16 of
        // the body sheet goes down first, under the wisps.
        for (int i = count - 1; i >= 0; i--) {
            g.drawRegion(body, frameIndex[i] * 16, 16, 16, 16, 0, (sampleX[i] >> 4) - 8, (sampleY[i] >> 4) - 8, 0);

        }

        // Wisps are drawn only when all 24 segments fitted on the path. They start just past the
        // last segment and sit 48 units, or 3 pixels, apart.
        if (count == SEGMENT_COUNT) {
            int wispNeck = neck + SEGMENT_COUNT * SPACING;

            for (int i = 0; i < TRAIL_COUNT; i++) {
                sampleDist[i] = wispNeck + i * 48;

            }

            int wisps = samp(xs, ys, head, TRAIL_COUNT, wispX, wispY, wispTanX, wispTanY);

            for (int i = 0; i < wisps; i++) {
                int strip = i / 3;

                if (strip > 3) {
                    strip = 3;

                }
                g.drawRegion(nodes, i < 5 ? 9 : 0, strip * 9, 9, 9, 0, (wispX[i] >> 4) - 4, (wispY[i] >> 4) - 4, 0);

            }

        }

        // Row 0 of the body sheet is drawn last, over row 16 and the wisps.
        for (int i = count - 1; i >= 0; i--) {
            g.drawRegion(body, frameIndex[i] * 16, 0, 16, 16, 0, (sampleX[i] >> 4) - 8, (sampleY[i] >> 4) - 8, 0);

        }

        phase = frame * 24;

        // Odd segments get a pair of nodes mirrored across the path. Their reach is set by the
        // segment's sprite column and swings with a phase of 24 per tick.
        for (int i = 1; i < count; i += 2) {
            int radius = (radii16[frameIndex[i]] * sine(phase + i * 28)) >> 10;

            int ox = ((-sampleTanY[i]) * radius) >> 10;

            int oy = (sampleTanX[i] * radius) >> 10;

            g.drawRegion(nodes, 0, 0, 9, 9, 0, (sampleX[i] + ox >> 4) - 4, (sampleY[i] + oy >> 4) - 4, 0);

            g.drawRegion(nodes, 0, 0, 9, 9, 0, (sampleX[i] - ox >> 4) - 4, (sampleY[i] - oy >> 4) - 4, 0);

        }

        // The head cell is 28 pixels wide at column dir*28. It is shifted by the direction's table
        // pair and centred by 14.
        g.drawRegion(headImgs[band], dir * 28, 0, 28, 28, 0, headX - facingX - 14, headY - facingY - 14, 0);

        if (sparkFrame != frame) {
            sparkFrame = frame;

            // One spark per tick leaves the head. The position is shifted left by 4 to match
            // spawn's 1/16-pixel input, and the spark lives 14 ticks.
            spawn(headX << 4, headY << 4, randomInRange(-51, 51), randomInRange(-58, 32), 14, 14, band);

        }

    }

    /**
     * Applies the same band and type filters as bullet before spraying particles.
     */
    public static void impact(Projectile bullet) {
        int band = currentTier;

        if (band < 0) {
            return;

        }

        try {

            if (bullet.type == 31) {
                return;

            }

            if (!isLoaded(band)) {
                return;

            }

            if (bullet.type == 60 && ((bullet.variant & 255) > 2 ? 1 : bullet.variant & 255) != 1) {
                return;

            }

            short[] xs = bullet.pathX;

            short[] ys = bullet.pathY;

            if (xs == null || ys == null || xs.length == 0 || ys.length < xs.length) {
                return;

            }

            // The step is clamped into the path's index range.
            int step = bullet.step;

            if (step >= xs.length) {
                step = xs.length - 1;

            }

            if (step < 0) {
                step = 0;

            }

            // Places 20 sample points from 8 pixels behind the step, 38 units apart. Each sample
            // spawns two particles, so up to 40 of the 120 ring slots are replaced.
            for (int i = 0; i < 20; i++) {
                sampleDist[i] = 128 + i * 38;

            }

            int count = samp(xs, ys, step, 20, wispX, wispY, wispTanX, wispTanY);

            for (int i = 0; i < count; i++) {
                for (int j = 0; j < 2; j++) {
                    int life = randomInRange(16, 28);

                    spawn(wispX[i], wispY[i],
                            randomInRange(-64, 64),
                            randomInRange(-83, 19),
                            life, 28, band);

                }
            }

            // When the path is too short for any sample, 16 particles burst from the step point
            // instead.
            if (count == 0) {
                for (int i = 0; i < 16; i++) {
                    spawn(xs[step] << 4, ys[step] << 4,
                            randomInRange(-80, 80),
                            randomInRange(-100, 20),
                            randomInRange(16, 28), 28, band);

                }
            }

        } catch (Throwable t) {
        }

    }

    /**
     * An owner already tracked, matched by identity, keeps its slot. Otherwise the first empty
     * slot is taken, or the slot with the oldest slotSeen is evicted. Its trail stamps are then
     * set far in the past so none of them draw.
     */
    static int slot(Object obj, int x, int y, int frame) {
        int best = -1;

        for (int i = 0; i < MAX_SLOTS; i++) {
            if (slotOwners[i] == obj) {
                return i;

            }

        }

        int score = Integer.MAX_VALUE;

        for (int i = 0; i < MAX_SLOTS; i++) {
            if (slotOwners[i] == null) {
                best = i;

                break;

            }

            if (slotSeen[i] < score) {
                score = slotSeen[i];

                best = i;

            }
        }

        slotOwners[best] = obj;

        slotX[best] = x;

        slotY[best] = y;

        slotAccum[best] = 0;

        slotSeen[best] = frame;

        for (int i = 0; i < TRAIL_LENGTH; i++) {
            trailFrame[best * TRAIL_LENGTH + i] = -100000;

        }

        return best;

    }

    static int abs(int v) {
        return v < 0 ? -v : v;
    }

    /**
     * frame is used here as the band index for isLoaded and the image arrays.
     */
    public static void back(ItemSet buffs, Graphics g, int frame, int blinkOffset, int x, int y) {

        try {

            if (!isLoaded(frame)) {
                return;

            }

            int game = Game.tick;

            int s = slot(buffs, x, y, game);

            int dx = x - slotX[s];

            int dy = y - slotY[s];

            // The accumulated movement resets after more than 4 unseen ticks or a jump of more
            // than 12 pixels on either axis. Horizontal motion with at most 3 pixels of vertical
            // change adds up. At 4 pixels per tick, the third tick reaches 12, records a stamp and
            // drops the remainder.
            if (game - slotSeen[s] > 4 || abs(dx) > 12 || abs(dy) > 12) {
                slotAccum[s] = 0;

            } else if (dx != 0 && abs(dy) <= 3) {
                slotAccum[s] += abs(dx);

                if (slotAccum[s] >= 10) {
                    slotAccum[s] = 0;

                    int j = s * TRAIL_LENGTH + trailNext[s];

                    trailNext[s] = (trailNext[s] + 1) % TRAIL_LENGTH;

                    trailX[j] = x;

                    trailY[j] = y;

                    trailFrame[j] = game;

                }
            }

            slotX[s] = x;

            slotY[s] = y;

            slotSeen[s] = game;

            Image trail = trailImgs[frame];

            if (trail != null) {
                for (int j = s * TRAIL_LENGTH; j < s * TRAIL_LENGTH + TRAIL_LENGTH; j++) {
                    // A stamp shows for 36 ticks and advances one 22-pixel column every 3 ticks,
                    // giving columns 0 to 11.
                    int age = game - trailFrame[j];

                    if (age < 0 || age >= TRAIL_LENGTH * 6) {
                        continue;

                    }

                    g.drawRegion(trail, (age / 3) * 22, 0, 22, 14, 0, trailX[j] - 11, trailY[j] - 12, 0);

                }
            }

            // false draws the orbit points on the sine-negative half of the circle.
            orbit(g, buffs, frame, x, y, game, false);

        } catch (Throwable t) {
        }

    }

    public static void front(ItemSet buffs, Graphics g, int frame, int blinkOffset, int x, int y) {

        try {

            if (!isLoaded(frame)) {
                return;

            }

            int game = Game.tick;

            // true draws the orbit points on the sine-positive half, which back skips.
            orbit(g, buffs, frame, x, y, game, true);

            Image ring = ringImgs[frame];

            if (ring == null) {
                return;

            }

            // n is clamped into the range of N6 before indexing both N6 and N7.
            int n = NangCapFx.nvOf(buffs);

            if (n < 0 || n >= NangCapFx.N6.length) {
                n = 0;

            }

            int t = game < 0 ? -game : game;

            // The ring cycles through 8 rows of 20 pixels, two ticks per row. blinkOffset 2 puts
            // it on the positive x side, and any other value puts it on the negative side.
            int row = (t >> 1) & 7;

            int side = blinkOffset == 2 ? 1 : -1;

            // Makes a triangle wave over 24 ticks. The vertical bob runs from -1 to 2: t of 5
            // gives 0, and t%24 of 12 gives 2.
            int bob = ((t % 24) < 12 ? t % 12 : 12 - t % 12) / 4 - 1;

            g.drawRegion(ring, 0, row * 20, 18, 20, 0,
                    x + side * ((NangCapFx.N6[n] / 2) + 4) - 9,
                    y - NangCapFx.N7[n] + 9 + bob - 10, 0);

        } catch (Throwable t) {
        }

    }

    /**
     * band 3 draws no orbit. The 14 trailing sprites lag the lead by 7 angle units each and are
     * drawn farthest first. Each point draws only in the pass whose flag matches the sign of its
     * sine, so the chain passes through both passes as it circles.
     */
    static void orbit(Graphics g, ItemSet buffs, int frame, int x, int y, int game, boolean front) {

        if (frame == 3) {
            return;

        }

        Image energy = bodyImgs[frame];

        int n = NangCapFx.nvOf(buffs);

        if (n < 0 || n >= NangCapFx.N6.length) {
            n = 0;

        }

        int spread = NangCapFx.N6[n] / 2 + 5;

        int ty = y - (NangCapFx.N7[n] + 2) / 2;

        // Adding bits of the owner's hash code starts different owners at different angles.
        int phase = game * 11 / 3 + ((buffs.hashCode() >> 3) & 255);

        for (int i = 14; i >= 1; i--) {
            int a = phase - i * 7;

            int s = sine(a);

            if (s > 0 == front) {
                // The horizontal radius is half N6 plus 5 pixels. The vertical sway stays small:
                // six times the sine plus a double-speed term, shifted right by 10.
                int ox = (cosine(a) * spread) >> 10;

                int oy = (s * 6 + sine((a * 2) + i * 12) * 6 / 5) >> 10;

                g.drawRegion(energy, orbitFrame[i] * 16, 0, 16, 16, 0,
                        x + ox - 8, ty + oy - 8, 0);

            }

        }

        int a = phase;

        int s = sine(a);

        if (s > 0 == front && headGlowImgs[frame] != null) {
            int c = cosine(a);

            int ox = (c * spread) >> 10;

            int oy = (s * 6 + sine(a * 2) * 6 / 5) >> 10;

            // (-s*spread, c*6) is the derivative of the orbit position, so the glow sprite's
            // column follows the direction of travel.
            int d = dir16((-s) * spread, c * 6);

            byte cx = neonBytes[d * 4 + 2];

            byte cy = neonBytes[d * 4 + 3];

            g.drawRegion(headGlowImgs[frame], d * 16, 0, 16, 16, 0,
                    x + ox - 8 - cx, ty + oy - 8 - cy, 0);

        }

    }

    /**
     * Defaults that msg overwrites with values read from the stream.
     */
    static int iconId = 185;
    static int altIconId = 184;

    static Image iconImage;
    static boolean iconTried;

    /**
     * Loads the sheet once. It returns false when the sheet is missing or drawing throws, and true
     * after drawing.
     */
    public static boolean icon(Item item, Graphics g, int x, int y) {

        try {

            if (iconImage == null && !iconTried) {
                iconTried = true;

                iconImage = NangCapFx.img("/um/um.png");

            }

            if (iconImage == null) {
                return false;

            }

            int frame = Game.tick;

            // Game.tick is made non-negative so the row index stays in range.
            if (frame < 0) {
                frame = -frame;

            }

            // Cycles 12 rows of 24 pixels, two ticks per row. Anchor 3 is HCENTER | VCENTER, so
            // the cell is centred on (x+8, y+8).
            int row = (frame >> 1) % 12;

            g.drawRegion(iconImage, 0, row * 24, 24, 24, 0, x + 8, y + 8, 3);

            if (item.stackCount > 1) {
                FontDraw.mainFont.drawString(g, String.valueOf(item.stackCount), x + 11, y + 11, 0);

            }

            // The level shows when above 1, or above 0 for a highlighted item.
            if (item.upgradeLevel > 1 && !item.isHighlighted || item.upgradeLevel > 0 && item.isHighlighted) {
                FontDraw.smallFont.drawString(g, String.valueOf(item.upgradeLevel), x + 11, y, 0);

            }
            return true;

        } catch (Throwable t) {
            return false;

        }

    }

    /**
     * Reads two big-endian shorts in order. If the second read fails, iconId keeps its new value
     * and altIconId keeps its old one.
     */
    static void msg(DataInputStream in) {

        try {

            iconId = in.readShort();

            altIconId = in.readShort();

        } catch (Throwable t) {
        }

    }
}
