/*
 * Draws and simulates the visual effects for fighters of character type 12: wing frames with wing
 * sparks, a special projectile and its impact burst, lightning bolts, a pooled particle system, an
 * item carried along an arc, a small crest above the fighter and an aim-preview path. Message
 * readers (msgSet, msgXich, msgHoMenh, msgVatLy) put pending strikes, chain hops, flight data and
 * physics tuning into static fixed-size arrays. An impact (no) matches those records by distance
 * and queues bolts, rings and particles. overlay must run every frame: it ages the pools once per
 * game tick and fires chain hops when they fall due. All state is static and shared, and the
 * random generator is reseeded for a while so that bolt shapes repeat.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ThienThanFx {
    public static final int NV = 12;
    /**
     * Projectile type that taoDan and no accept; both compare against the literal 62.
     */
    public static final byte DAN = 62;
    /**
     * Gravity and wind for the aim preview, in hundredths of a pixel per step and a percentage of
     * the screen wind. msgVatLy overwrites them and accepts gravity only in 10..400 and wind only
     * in 0..100.
     */
    static int trongLuc = 70;
    static int gio = 60;
    static int setNayR = 200;
    /**
     * When false, veThanh draws nothing; msgVatLy sets it.
     */
    static boolean hoMenhBat = true;
    /**
     * State of the linear congruential generator behind rnd. setCanh and overlay save it, reseed
     * it and then restore it, so bolt shapes repeat without disturbing the main sequence.
     */
    static int rnd = 9137;
    static Image canhImg;
    /**
     * Wing table loaded by napCanh: rows of STRIDE (133) shorts, which canhO locates.
     */
    static short[] canhT;
    /**
     * Each Tried flag is set before its load starts, so a failed load is never attempted again.
     */
    static boolean canhTried;
    /**
     * Frame pattern 0, 1, 2, 1 for the four quarter phases of a 16-tick wing cycle.
     */
    static final int[] PHA = {0, 1, 2, 1};
    static final int STRIDE = 133;
    static Image setImg;
    static boolean setTried;
    static final int SC_W = 34;
    static final int SC_H = 30;
    static final int SC_GX = 4;
    static final int SC_GY = 9;
    /**
     * Scratch points for tia. A bolt needs 2^depth + 1 points and there are 33 slots, so depth may
     * be at most 5.
     */
    static final int[] PX = new int[33];
    static final int[] PY = new int[33];
    static Image danImg;
    static boolean danTried;
    static Image tiaNayImg;
    static Image cuongImg;
    static Image noLonImg;
    static boolean anhTried;
    /**
     * Bolt pool holding the endpoints, remaining and total life, kind (0 steady and thick, 1
     * flickering) and a per-bolt seed. A slot is free when sl is 0 or less.
     */
    static final int NS = 24;
    static final int[] sx1 = new int[24];
    static final int[] sy1 = new int[24];
    static final int[] sx2 = new int[24];
    static final int[] sy2 = new int[24];
    static final int[] sl = new int[24];
    static final int[] sk = new int[24];
    static final int[] sm = new int[24];
    static final int[] sseed = new int[24];
    /**
     * Pending strikes from msgSet: the point, the target fighter index and the tick at which the
     * record expires. A cHan at or below the current tick marks a free slot.
     */
    static final int NC = 16;
    static final int[] cx = new int[16];
    static final int[] cy = new int[16];
    static final int[] cMuc = new int[16];
    static final int[] cHan = new int[16];
    /**
     * Particle pool with positions and velocities in 1/16 pixel. qk 0 is a falling spark, 1 an
     * expanding ring (qr is its final radius) and 2 a swaying flake (qr is its sway phase). ql is
     * the remaining life, qm the total life and qc the colour.
     */
    static final int NP = 96;
    static final int[] qx = new int[96];
    static final int[] qy = new int[96];
    static final int[] qvx = new int[96];
    static final int[] qvy = new int[96];
    static final int[] ql = new int[96];
    static final int[] qm = new int[96];
    static final int[] qc = new int[96];
    static final int[] qk = new int[96];
    static final int[] qr = new int[96];
    /**
     * Tick last seen by overlay. It starts at Integer.MIN_VALUE so the first call advances the
     * effects.
     */
    static int qF = Integer.MIN_VALUE;
    /**
     * Indexed by fighter index. Set once msgHoMenh reports that the fighter used its crest;
     * veThanh then hides the crest.
     */
    static final boolean[] daDung = new boolean[32];
    /**
     * Flight animation state: the item set being carried, the start and end points, and the
     * remaining and total ticks. The flight is active while kenL is positive.
     */
    static ItemSet kenJe;
    static int kenFx;
    static int kenFy;
    static int kenTx;
    static int kenTy;
    static int kenL;
    static int kenM;
    /**
     * Chain records from msgXich: the impact point to match, the source point for later hops, the
     * target index, the hop number, the strong flag and the expiry tick.
     */
    static final int NX = 24;
    static final int[] xNo = new int[24];
    static final int[] yNo = new int[24];
    static final int[] xTu = new int[24];
    static final int[] yTu = new int[24];
    static final int[] xMuc = new int[24];
    static final int[] xBuoc = new int[24];
    static final int[] xHan = new int[24];
    static final boolean[] xManh = new boolean[24];
    /**
     * Scheduled chain hops: the due tick (0 means the slot is free), the start point, the target
     * index and the strong flag.
     */
    static final int ND = 24;
    static final int[] dT = new int[24];
    static final int[] dX = new int[24];
    static final int[] dY = new int[24];
    static final int[] dM = new int[24];
    static final boolean[] dManh = new boolean[24];

    private ThienThanFx() {
    }

    public static boolean laTT(Fighter player) {
        // Type 12 matches NV; Minion instances are excluded.
        return player != null && player.charType == 12 && !(player instanceof Minion);
    }

    /**
     * Advances the shared linear congruential generator and takes the bits above the lowest eight,
     * modulo bound. A bound of zero or less gives 0. For example, rnd(11) - 5 yields a value from
     * -5 to 5.
     */
    static int rnd(int bound) {
        rnd = rnd * 1103515245 + 12345;
        int pick = (rnd >>> 8) % (bound <= 0 ? 1 : bound);
        return pick < 0 ? -pick : pick;
    }

    /**
     * Loads the wing table and its sheet once; later calls only report whether both are present.
     * The file begins with the bytes C and N, then a row count. Each row holds an item id, 18
     * frames of six values and 24 signed anchor bytes: 1 + 108 + 24 = 133 shorts. Any exception,
     * such as a missing resource or a short file, leaves canhT null, and then canh returns false.
     */
    static boolean napCanh() {
        if (canhTried) {
            return canhT != null && canhImg != null;
        }
        canhTried = true;
        try {
            DataInputStream stream = new DataInputStream(new ThienThanFx().getClass()
                    .getResourceAsStream("/tt/canh.bin"));
            if (stream.readByte() != 'C' || stream.readByte() != 'N') {
                stream.close();
                return false;
            }
            int rows = stream.readUnsignedShort();
            short[] table = new short[rows * 133];
            int idx = 0;
            for (int row = 0; row < rows; row++) {
                table[idx++] = stream.readShort();
                // 18 frames: x, y, width, height, offsetX, offsetY
                for (int part = 0; part < 18; part++) {
                    table[idx++] = stream.readShort();
                    table[idx++] = stream.readShort();
                    table[idx++] = (short) stream.readUnsignedByte();
                    table[idx++] = (short) stream.readUnsignedByte();
                    table[idx++] = (short) stream.readByte();
                    table[idx++] = (short) stream.readByte();
                }
                // spark anchor points
                for (int part = 0; part < 24; part++) {
                    table[idx++] = (short) stream.readByte();
                }
            }
            stream.close();
            // canhT is assigned only after the whole file has been read, so a read that fails
            // partway never leaves a partial table in place.
            canhImg = DragonFx.img("/tt/canh.png");
            canhT = table;
        } catch (Throwable error) {
            canhT = null;
        }
        return canhT != null && canhImg != null;
    }

    /**
     * Scans rows in order, comparing the item id stored in the first short of each row. It returns
     * the offset of the row start within canhT, not a row number, or -1 if the id is absent. canhT
     * must already be loaded; canh ensures this through napCanh.
     */
    static int canhO(int id) {
        short[] table = ThienThanFx.canhT;
        for (int i = 0; i + 133 <= table.length; i += 133) {
            if (table[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Animation clock for one sprite. The low four bits of the sprite's hash shift it by 0..60
     * ticks in steps of 4, so different sprites flap out of phase. A negative sum is made
     * positive.
     */
    static int tick(ItemSet sprite) {
        int value = selnoVo.Game.tick + ((sprite != null ? sprite.hashCode() : 0) & 0xf) * 4;
        return value < 0 ? -value : value;
    }

    /**
     * Draws the wing frame for outfit at (x, y). During phases 8..13 of the 16-tick cycle it also
     * draws sparks at the two anchors for dir. Returns false when the table or sheet is missing or
     * the outfit has no row, and true otherwise, even if nothing was visible. Only facing 0 and
     * facing 2 draw the wing frame.
     */
    static boolean canh(Item outfit, Graphics graphics, int facing, int dir, int x, int y, int unusedFirst,
            int unusedSecond) {
        if (!napCanh()) {
            return false;
        }
        int row = canhO(outfit.itemId);
        if (row < 0) {
            return false;
        }
        int phase = tick(NvMoiFx.curJe) % 16;
        // Frames come three per direction. For example, dir 2 at phase 9 uses PHA[2] = 2, which
        // gives frame 8 and cell = row + 1 + 48.
        int cell = row + 1 + (dir * 3 + PHA[phase >> 2]) * 6;
        short w = canhT[cell + 2];
        short h = canhT[cell + 3];
        // A zero width or height marks an empty frame; the sparks below are still drawn.
        if (w > 0 && h > 0) {
            short offX = canhT[cell + 4];
            short offY = canhT[cell + 5];
            if (facing == 0) {
                graphics.drawRegion(canhImg, canhT[cell], canhT[cell + 1], w, h, 0, x - 16 + offX, y - 28 + offY, 0);
            } else if (facing == 2) {
                // The frame is mirrored (transform 2) and anchored by its right edge (anchor 24 =
                // TOP | RIGHT). The offset is subtracted so the frame reflects across x.
                graphics.drawRegion(canhImg, canhT[cell], canhT[cell + 1], w, h, 2, x + 16 - offX, y - 28 + offY, 24);
            }
        }
        if (phase >= 8 && phase < 14) {
            // The anchors follow the 108 frame values: four bytes per direction, one x, y pair for
            // each side.
            int sparkBase = row + 1 + 108 + dir * 4;
            for (int side = 1; side >= 0; side--) {
                short offX = canhT[sparkBase + side * 2];
                short offY = canhT[sparkBase + side * 2 + 1];
                // phase - 8 gives spark frame 0..5. The sprite sheet is tried first, and the drawn
                // bolts are used when the sheet is absent.
                if (!setCanhAnh(graphics, facing, x, y, offX, offY, side, phase - 8)) {
                    // Mirrored anchors subtract one extra pixel. The seed changes every 16 ticks,
                    // and the two sides use seeds 7 apart.
                    setCanh(graphics, facing == 2 ? x + 16 - 1 - offX : x - 16 + offX, y - 28 + offY,
                            facing == 2 ? -1 : 1, phase - 8, (tick(NvMoiFx.curJe) >> 4) + side * 7);
                }
            }
        }
        return true;
    }

    /**
     * Draws one 34x30 cell of the spark sheet: column picks the side and frame picks the row. The
     * sheet is loaded on first use. Returns false when the sheet is missing or frame lies outside
     * 0..5. The cell sits SC_GX and SC_GY (4 and 9) pixels before the anchor; when mirrored, the x
     * offset becomes 30, the cell width less 4.
     */
    static boolean setCanhAnh(Graphics graphics, int facing, int x, int y, int offX, int offY, int column,
            int frame) {
        if (!setTried) {
            setTried = true;
            setImg = DragonFx.img("/tt/set_canh.png");
        }
        if (setImg != null && frame >= 0 && frame <= 5) {
            int drawY = y - 28 + offY - 9;
            if (facing == 2) {
                graphics.drawRegion(setImg, column * 34, frame * 30, 34, 30, 2, x + 16 - offX - 30, drawY, 0);
            } else {
                graphics.drawRegion(setImg, column * 34, frame * 30, 34, 30, 0, x - 16 + offX - 4, drawY, 0);
            }
            return true;
        }
        return false;
    }

    /**
     * Draws a fan of up to five short bolts from (x, y) using tia at depth 3. Over frames 0..5 the
     * length runs 7, 11, 15, 19, 17, 15. From frame 4 on, only rays whose index parity differs
     * from the frame's parity are drawn: frame 4 keeps rays 1 and 3, and frame 5 keeps rays 0, 2
     * and 4. The two outer rays are 3 pixels shorter. dirSign mirrors the fan.
     */
    static void setCanh(Graphics graphics, int x, int y, int dirSign, int frame, int seed) {
        int length = frame < 3 ? 7 + frame * 4 : 19 - (frame - 3) * 2;
        int[] angles = {-62, -40, -18, 4, 26};
        // The generator state is put back after drawing, so other users of rnd see an unchanged
        // sequence.
        int savedRnd = ThienThanFx.rnd;
        // deterministic jitter for this spark
        ThienThanFx.rnd = seed * 7919 + 17;
        for (int k = 0; k < angles.length; k++) {
            if (frame < 4 || (k & 1) != (frame & 1)) {
                int angle = angles[k];
                int cos = TrigTable.cos(angle);
                int sin = TrigTable.sin(angle);
                int len = length - (k != 0 && k != 4 ? 0 : 3);
                // The shift by 10 scales the trig table values down. y is subtracted, so positive
                // angles point up the screen.
                tia(graphics, x, y, x + dirSign * (len * cos >> 10), y - (len * sin >> 10), frame < 4 ? 2 : 1, 3);
            }
        }
        ThienThanFx.rnd = savedRnd;
    }

    // midpoint-displacement lightning bolt with 2^depth segments
    static void tia(Graphics graphics, int x1, int y1, int x2, int y2, int thickness, int depth) {
        // PX and PY must hold count + 1 points. The two endpoints are set first, and each pass
        // fills the midpoints of spans half as long as the pass before.
        int count = 1 << depth;
        PX[0] = x1;
        PY[0] = y1;
        PX[count] = x2;
        PY[count] = y2;
        int dx = x2 - x1;
        int dy = y2 - y1;
        int dist = DragonFx.can(dx * dx + dy * dy);
        // Displacement starts at 32% of the bolt length and drops to 62% of its value at each
        // finer level. For a length of 100 the limits are 32, then 19, then 11.
        int amp = dist * 32 / 100;
        for (int span = count; span > 1; span >>= 1) {
            for (int start = 0; start < count; start += span) {
                int mid = start + span / 2;
                int mx = (PX[start] + PX[start + span]) / 2;
                int my = (PY[start] + PY[start + span]) / 2;
                int off = amp > 0 ? rnd(amp * 2 + 1) - amp : 0;
                if (dist > 0) {
                    // The offset is applied along (-dy, dx), perpendicular to the bolt, and
                    // divided by dist. A zero-length bolt gets no offset.
                    mx += -dy * off / dist;
                    my += dx * off / dist;
                }
                PX[mid] = mx;
                PY[mid] = my;
            }
            amp = amp * 62 / 100;
        }
        // Glow pass: copies shifted one pixel left and right, plus up and down when thickness
        // exceeds 1; a thickness of 0 skips the pass. A shadow line one pixel lower is drawn next,
        // and the core line last, on top.
        if (thickness > 0) {
            graphics.setColor(9201910);
            for (int k = 0; k < count; k++) {
                graphics.drawLine(PX[k] - 1, PY[k], PX[k + 1] - 1, PY[k + 1]);
                graphics.drawLine(PX[k] + 1, PY[k], PX[k + 1] + 1, PY[k + 1]);
                if (thickness > 1) {
                    graphics.drawLine(PX[k], PY[k] - 1, PX[k + 1], PY[k + 1] - 1);
                    graphics.drawLine(PX[k], PY[k] + 1, PX[k + 1], PY[k + 1] + 1);
                }
            }
        }
        graphics.setColor(16772236);
        for (int k = 0; k < count; k++) {
            graphics.drawLine(PX[k], PY[k] + 1, PX[k + 1], PY[k + 1] + 1);
        }
        graphics.setColor(16777215);
        for (int k = 0; k < count; k++) {
            graphics.drawLine(PX[k], PY[k], PX[k + 1], PY[k + 1]);
        }
    }

    /**
     * Creates one projectile of type DAN along the shooter's next prepared path and advances
     * pathIndex. Nothing is created when the paths are absent or used up. Returns false only for
     * other types, so true means the type was handled, even if an exception stopped the creation.
     */
    public static boolean taoDan(Shot shooter, byte type) {
        if (type != 62) {
            return false;
        }
        try {
            short[][] pathsX = shooter.pathsX;
            short[][] pathsY = shooter.pathsY;
            int index = shooter.pathIndex;
            if (pathsX != null && index < pathsX.length) {
                Projectile bullet = new Projectile(type, pathsX[index], pathsY[index], shooter.owner);
                bullet.step = 0;
                shooter.projectiles.addElement(bullet);
                shooter.pathIndex = index + 1;
                NoiTaiFx.gioiThieuDan(bullet, shooter.owner);
            }
        } catch (Throwable error) {
        }
        return true;
    }

    /**
     * Loads the three bolt and burst sheets once. A sheet that fails to load stays null, and code
     * that uses it skips it or draws without it.
     */
    static void napAnh() {
        if (!anhTried) {
            anhTried = true;
            tiaNayImg = DragonFx.img("/tt/tia_nay.png");
            cuongImg = DragonFx.img("/tt/loi_am_cuong.png");
            noLonImg = DragonFx.img("/tt/no_set_lon.png");
        }
    }

    /**
     * Draws a DAN projectile. A strong projectile (NoiTaiFx.manh) gets a brighter trail and the
     * 24x24 animated sheet, which cycles four frames every two ticks; if that sheet is missing it
     * falls through to the normal look. The normal look uses a strip of 12-pixel frames or a drawn
     * shape. Both looks emit a particle on even ticks. Exceptions are caught here and go no
     * further.
     */
    public static void ve(Projectile bullet, Graphics graphics) {
        try {
            int x = bullet.x;
            int y = bullet.y;
            short[] trailX = bullet.pathX;
            short[] trailY = bullet.pathY;
            int trailIndex = bullet.step;
            if (NoiTaiFx.manh(bullet)) {
                napAnh();
                if (cuongImg != null) {
                    if (trailX != null && trailIndex > 0 && trailIndex < trailX.length) {
                        int drawn = 0;
                        // Walks back from the point before step, over at most six points. The
                        // first two are the brightest and the first three are larger.
                        for (int k = trailIndex - 1; k >= 0 && drawn < 6; k--, drawn++) {
                            graphics.setColor(drawn < 2 ? 16777215 : drawn < 4 ? 16772236 : 12099839);
                            int size = drawn < 3 ? 3 : 2;
                            graphics.fillRect(trailX[k] - size / 2, trailY[k] - size / 2, size, size);
                        }
                    }
                    int frame = selnoVo.Game.tick;
                    // Anchor 3 is HCENTER | VCENTER, so the frame is centred on the projectile.
                    graphics.drawRegion(cuongImg, 0, (frame >> 1 & 3) * 24, 24, 24, 0, x, y, 3);
                    if ((frame & 1) == 0) {
                        hat(x, y, rnd(11) - 5, rnd(11) - 5, 7 + rnd(6),
                                rnd(3) == 0 ? 16777215 : rnd(2) == 0 ? 16772236 : 12099839);
                    }
                    return;
                }
            }
            if (trailX != null && trailIndex > 0 && trailIndex < trailX.length) {
                int drawn = 0;
                for (int k = trailIndex - 1; k >= 0 && drawn < 6; k--, drawn++) {
                    graphics.setColor(drawn < 2 ? 16774848 : drawn < 4 ? 14205183 : 10124528);
                    int size = drawn < 3 ? 2 : 1;
                    graphics.fillRect(trailX[k] - size / 2, trailY[k] - size / 2, size, size);
                }
            }
            if (!danTried) {
                danTried = true;
                danImg = DragonFx.img("/tt/dan.png");
            }
            int frame = selnoVo.Game.tick;
            if (danImg != null) {
                // The frame count is the sheet height divided by 12. A sheet shorter than 12
                // pixels is treated as one frame.
                int frames = danImg.getHeight() / 12;
                graphics.drawRegion(danImg, 0, (frame >> 1) % (frames <= 0 ? 1 : frames) * 12, 12, 12, 0, x, y, 3);
            } else {
                graphics.setColor(9201910);
                graphics.fillArc(x - 5, y - 4, 9, 9, 0, 360);
                graphics.setColor(16773792);
                graphics.fillArc(x - 3, y - 1, 6, 5, 0, 360);
                graphics.drawLine(x + 2, y + 1, x + 2, y - 6);
                graphics.drawLine(x + 2, y - 6, x + 5, y - 4);
                graphics.setColor(16777215);
                graphics.fillRect(x - 2, y, 2, 2);
            }
            if ((frame & 1) == 0) {
                hat(x, y, rnd(9) - 4, rnd(9) - 4, 6 + rnd(5), rnd(3) == 0 ? 16777215 : 16772236);
            }
        } catch (Throwable error) {
        }
    }

    /**
     * Takes the first free bolt slot; when all 24 are live, the bolt is dropped without notice.
     * Each bolt gets its own seed so overlay can redraw the same shape.
     */
    static void themSet(int x1, int y1, int x2, int y2, int kind, int life) {
        for (int k = 0; k < 24; k++) {
            if (sl[k] <= 0) {
                sx1[k] = x1;
                sy1[k] = y1;
                sx2[k] = x2;
                sy2[k] = y2;
                sk[k] = kind;
                sl[k] = life;
                sm[k] = life;
                sseed[k] = rnd(100000);
                return;
            }
        }
    }

    /**
     * Handles a DAN projectile's impact at its current position: finishes it through NoiTaiFx,
     * applies the hit and spawns the burst. A strong hit adds two tall converging bolts, a large
     * burst, a ring, 24 particles and screen shake. Chain records near the impact are then
     * scheduled (xich), and any pending strike close enough fires a bolt at its target. Returns
     * false on every path.
     */
    public static boolean no(Projectile bullet) {
        if (bullet.type != 62) {
            return false;
        }
        try {
            int x = bullet.x;
            int y = bullet.y;
            boolean strong = NoiTaiFx.manh(bullet);
            NoiTaiFx.xongDan(bullet);
            NoiTaiFx.apDung(bullet.owner, x, y);
            if (strong) {
                napAnh();
                // These bolts start 160..189 pixels above the impact and end six pixels to either
                // side of it.
                themSet(x - 22 + rnd(9), y - 160 - rnd(30), x - 6, y, 0, 12);
                themSet(x + 22 - rnd(9), y - 160 - rnd(30), x + 6, y, 0, 12);
                if (noLonImg != null) {
                    NoiTaiFx.hoatAnh(noLonImg, 48, 48, 7, 2, x, y, selnoVo.Game.tick, 0);
                }
                vong(x, y, 16772236, 8, 34);
                for (int k = 0; k < 24; k++) {
                    hat(x, y, rnd(31) - 15, -rnd(21) - 2, 9 + rnd(9),
                            k % 3 == 0 ? 16777215 : k % 3 == 1 ? 16772236 : 12099839);
                }
                VpFx.shake(5, 12);
            }
            xich(x, y);
            themSet(x + rnd(21) - 10, y - 150 - rnd(30), x, y, strong ? 0 : 0, strong ? 12 : 9);
            vong(x, y, 16772236, 5, 26);
            vong(x, y, 16777215, 3, 12);
            for (int k = 0; k < 14; k++) {
                hat(x, y, rnd(25) - 12, -rnd(16) - 2, 8 + rnd(8),
                        k % 3 == 0 ? 16777215 : k % 3 == 1 ? 16772236 : 11570431);
            }
            int frame = selnoVo.Game.tick;
            // pending strikes within 40 px of the impact hit their target
            for (int k = 0; k < 16; k++) {
                // Only unexpired records with a target are checked. Clearing cHan makes each
                // strike fire once and frees its slot.
                if (cHan[k] > frame && cMuc[k] >= 0) {
                    int dx = cx[k] - x;
                    int dy = cy[k] - y;
                    if (dx * dx + dy * dy <= 1600) {
                        cHan[k] = 0;
                        int target = cMuc[k];
                        // The target is an index into Battlefield.fighters taken from a message
                        // byte, so it is bounds-checked before use.
                        if (target >= 0 && target < Battlefield.fighters.length && Battlefield.fighters[target] != null) {
                            Fighter player = Battlefield.fighters[target];
                            int tx = player.x;
                            int ty = player.y - 12;
                            themSet(x, y - 4, tx, ty, 1, 10);
                            vong(tx, ty, 16777215, 4, 16);
                            for (int n = 0; n < 8; n++) {
                                hat(tx, ty, rnd(19) - 9, rnd(19) - 12, 6 + rnd(6), n % 2 == 0 ? 16772236 : 16777215);
                            }
                        }
                    }
                }
            }
        } catch (Throwable error) {
        }
        return false;
    }

    /**
     * Places a falling spark in the first free particle slot; it is dropped if all 96 are live.
     * Position is stored in 1/16 pixel, and vx and vy are added to it directly, so a velocity of
     * 16 moves one pixel per tick.
     */
    static void hat(int x, int y, int vx, int vy, int life, int color) {
        for (int k = 0; k < 96; k++) {
            if (ql[k] <= 0) {
                qk[k] = 0;
                qx[k] = x << 4;
                qy[k] = y << 4;
                qvx[k] = vx;
                qvy[k] = vy;
                ql[k] = life;
                qm[k] = life;
                qc[k] = color;
                return;
            }
        }
    }

    /**
     * Places a ring whose radius grows to radius over life ticks. The ring does not move.
     */
    static void vong(int x, int y, int color, int life, int radius) {
        for (int k = 0; k < 96; k++) {
            if (ql[k] <= 0) {
                qk[k] = 1;
                qx[k] = x << 4;
                qy[k] = y << 4;
                qvx[k] = 0;
                qvy[k] = 0;
                ql[k] = life;
                qm[k] = life;
                qc[k] = color;
                qr[k] = radius;
                return;
            }
        }
    }

    /**
     * Places a swaying flake with a random starting phase. overlay recomputes its velocity every
     * tick, so vx and vy apply only to the first step.
     */
    static void long_(int x, int y, int vx, int vy, int life) {
        for (int k = 0; k < 96; k++) {
            if (ql[k] <= 0) {
                qk[k] = 2;
                qx[k] = x << 4;
                qy[k] = y << 4;
                qvx[k] = vx;
                qvy[k] = vy;
                ql[k] = life;
                qm[k] = life;
                qc[k] = 16775920;
                qr[k] = rnd(64);
                return;
            }
        }
    }

    /**
     * Runs over all pools each frame: ages and moves bolts and particles, draws them and draws the
     * flight arc. On a new tick it also fires chain hops that are due and emits the aura effects.
     */
    public static void overlay(Graphics graphics) {
        try {
            int frame = selnoVo.Game.tick;
            // simulation only advances once per game tick
            boolean advance = frame != qF;
            qF = frame;
            for (int k = 0; k < 24; k++) {
                if (sl[k] > 0) {
                    if (advance) {
                        sl[k]--;
                        // A bolt that has just expired is skipped this frame, and its slot is free
                        // again for themSet.
                        if (sl[k] <= 0) {
                            continue;
                        }
                    }
                    int savedRnd = ThienThanFx.rnd;
                    // Reseeding from the bolt's seed plus the tick halved keeps its shape stable
                    // for two ticks, after which the shape changes.
                    ThienThanFx.rnd = sseed[k] + (frame >> 1) * 31;
                    // The bolt is thick while more than half its life remains.
                    int thickness = sl[k] * 2 > sm[k] ? 2 : 1;
                    // Kind 0 is drawn every frame at depth 4 (16 segments). Kind 1, at depth 3, is
                    // drawn while fewer than three ticks have passed and after that only on even
                    // remaining life, so it flickers.
                    if (sk[k] == 0 || (sl[k] & 1) == 0 || sl[k] > sm[k] - 3) {
                        tia(graphics, sx1[k], sy1[k], sx2[k], sy2[k], thickness, sk[k] == 0 ? 4 : 3);
                    }
                    ThienThanFx.rnd = savedRnd;
                }
            }
            for (int k = 0; k < 96; k++) {
                if (ql[k] > 0) {
                    if (advance) {
                        ql[k]--;
                        qx[k] += qvx[k];
                        qy[k] += qvy[k];
                        if (qk[k] == 0) {
                            // Sparks gain 2 sixteenths of a pixel of downward speed per tick, then
                            // keep 13/16 of their velocity.
                            qvy[k] += 2;
                            qvx[k] = qvx[k] * 13 >> 4;
                            qvy[k] = qvy[k] * 13 >> 4;
                        } else if (qk[k] == 2) {
                            // Flakes step their phase by 3 and take their horizontal speed from
                            // the cosine of six times the phase. They fall at a constant 5
                            // sixteenths per tick.
                            qr[k] += 3;
                            qvx[k] = TrigTable.cos(qr[k] * 6) * 10 >> 10;
                            qvy[k] = 5;
                        }
                        if (ql[k] <= 0) {
                            continue;
                        }
                    }
                    int px = qx[k] >> 4;
                    int py = qy[k] >> 4;
                    if (qk[k] == 0) {
                        // A spark switches to DragonFx.sang of its colour for the second half of
                        // its life. It shrinks to 1 pixel once a third of its life has passed.
                        graphics.setColor(ql[k] * 2 > qm[k] ? qc[k] : DragonFx.sang(qc[k]));
                        int size = ql[k] * 3 > qm[k] * 2 ? 2 : 1;
                        graphics.fillRect(px, py, size, size);
                    } else if (qk[k] == 1) {
                        // The ring radius grows in step with elapsed ticks. For example, radius 26
                        // over 5 ticks draws 10, 15, 20 and 26 after successive ticks.
                        int radius = qr[k] * (qm[k] - ql[k] + 1) / qm[k];
                        graphics.setColor(qc[k]);
                        graphics.drawArc(px - radius, py - radius, radius * 2, radius * 2, 0, 360);
                    } else {
                        graphics.setColor(6972552);
                        graphics.drawLine(px - 1, py + 1, px + 2, py - 1);
                        graphics.setColor(qc[k]);
                        graphics.drawLine(px - 1, py, px + 1, py - 1);
                    }
                }
            }
            // The flight arc is drawn on every call but ages only when advance is true.
            veKen(graphics, advance);
            if (advance) {
                veXich();
                setDu(frame);
            }
        } catch (Throwable error) {
        }
    }

    /**
     * True while the flight animation is carrying this item set.
     */
    static boolean an(ItemSet sprite) {
        return sprite != null && sprite == kenJe && kenL > 0;
    }

    /**
     * Draws the item moving from (kenFx, kenFy) to a point 14 pixels above (kenTx, kenTy) over
     * kenM ticks. On its last tick it releases flakes, a ring and a spark burst at the destination
     * and clears kenJe.
     */
    static void veKen(Graphics graphics, boolean advance) {
        if (kenL <= 0) {
            return;
        }
        if (advance) {
            kenL--;
            if (kenL == 0) {
                for (int k = 0; k < 10; k++) {
                    long_(kenTx + rnd(17) - 8, kenTy - 14 + rnd(9) - 4, 0, 4, 18 + rnd(10));
                }
                vong(kenTx, kenTy - 12, 16777215, 5, 22);
                setCanhNo(kenTx, kenTy - 14);
                kenJe = null;
                return;
            }
        }
        // Linear interpolation plus a lift of h * 4 * e * (M - e) / M², with h = 60 + |dx| / 6,
        // which peaks at h halfway through. For dx 120, M 26 and e 13, h is 80 and the lift is 80.
        int elapsed = kenM - kenL;
        int px = kenFx + (kenTx - kenFx) * elapsed / kenM;
        // parabolic arc from start to destination
        int py = kenFy + (kenTy - 14 - kenFy) * elapsed / kenM
                - (60 + Math.abs(kenTx - kenFx) / 6) * 4 * elapsed * (kenM - elapsed) / (kenM * kenM);
        graphics.setColor(9201910);
        graphics.drawArc(px - 9, py - 12, 18, 24, 0, 360);
        graphics.setColor(16775920);
        graphics.fillArc(px - 7, py - 10, 14, 20, 0, 360);
        graphics.setColor(14209258);
        graphics.drawLine(px, py - 9, px, py + 9);
        graphics.setColor(16767050);
        graphics.drawArc(px - 7, py - 10, 14, 20, 0, 360);
        graphics.drawArc(px - 5, py - 16, 10, 4, 0, 360);
        if (advance && (elapsed & 1) == 0) {
            // A trail particle falls from the item's base on every other elapsed tick.
            hat(px + rnd(9) - 4, py + 8, rnd(5) - 2, 2, 6 + rnd(4), 16772236);
        }
    }

    /**
     * Bursts eight short flickering bolts, each 22 pixels long, four on each side, fanned across
     * angles -50 to 40.
     */
    static void setCanhNo(int x, int y) {
        for (int side = -1; side <= 1; side += 2) {
            int[] angles = {-50, -20, 10, 40};
            for (int k = 0; k < angles.length; k++) {
                int angle = angles[k];
                themSet(x, y, x + side * (22 * TrigTable.cos(angle) >> 10), y - (22 * TrigTable.sin(angle) >> 10), 1,
                        7);
            }
        }
    }

    /**
     * Draws a small crest above a living type-12 fighter. This needs the feature on, text input
     * present and empty, state other than 5, and a crest this fighter has not used yet. The crest
     * dims when hp is below NoiTaiFx.hmNguong percent of maxHp; otherwise it flashes for 3 of
     * every 16 ticks.
     */
    public static void veThanh(Fighter player, Graphics graphics) {
        try {
            if (!hoMenhBat || !laTT(player) || player.state == 5 || player.hp <= 0 || GameScreen.inputText == null
                    || GameScreen.inputText.length() != 0) {
                return;
            }
            byte slot = player.index;
            if (slot >= 0 && slot < daDung.length && daDung[slot]) {
                return;
            }
            int x = player.x + 13;
            // The crest sits higher for fighters whose HonDonFx.gCao is 10.
            int y = player.y + 5 - (HonDonFx.gCao(player) == 10 ? 46 : 40) + 2;
            // The comparison is done in long so hp * 100 cannot overflow an int. With a threshold
            // of 30 and maxHp 1000, the crest dims below 300 hp.
            int low = NoiTaiFx.hmNguong > 0 && player.maxHp > 0
                    && player.hp * 100L < (long) player.maxHp * NoiTaiFx.hmNguong ? 1 : 0;
            int blink = low == 0 && selnoVo.Game.tick % 16 < 3 ? 1 : 0;
            graphics.setColor(3811856);
            graphics.fillRect(x - 1, y - 1, 9, 5);
            graphics.setColor(low != 0 ? 9079434 : blink != 0 ? 16777215 : 16769658);
            graphics.drawLine(x, y + 2, x + 3, y);
            graphics.drawLine(x + 3, y, x + 3, y + 2);
            graphics.drawLine(x + 4, y, x + 4, y + 2);
            graphics.drawLine(x + 4, y, x + 7, y + 2);
            graphics.setColor(low != 0 ? 11579568 : 16775920);
            graphics.fillRect(x + 1, y + 2, 2, 1);
            graphics.fillRect(x + 5, y + 2, 2, 1);
        } catch (Throwable error) {
        }
    }

    /**
     * Clears per-battle state: crest-used flags, pending strikes, chain records, scheduled hops
     * and the flight. Particles and bolts already on screen are left to expire.
     */
    static void datLaiTran() {
        for (int k = 0; k < daDung.length; k++) {
            daDung[k] = false;
        }
        for (int k = 0; k < 16; k++) {
            cHan[k] = 0;
        }
        for (int k = 0; k < 24; k++) {
            xHan[k] = 0;
        }
        for (int k = 0; k < 24; k++) {
            dT[k] = 0;
        }
        kenJe = null;
        kenL = 0;
    }

    /**
     * Draws the aim preview for a type-12 fighter that is not disabled, in mode 0, and returns
     * true, even when drawing fails. Returns false otherwise. The path steps vx and vy forward
     * using gio and trongLuc.
     */
    public static boolean xem(Fighter player, Graphics graphics, int mode, int x, int y, int vx, int vy,
            int unusedFirst, int unusedSecond, int unusedThird, int color) {
        if (laTT(player) && !player.disabled && mode == 0) {
            try {
                // Screen wind scaled by the gio percentage. For example, windX 40 with gio 60
                // gives 24 hundredths per step.
                int windX = GameScreen.windX * gio / 100;
                int windY = GameScreen.windY * gio / 100;
                graphics.setColor(color);
                int curX = x;
                int curY = y;
                int accX = 0;
                int accY = 0;
                int accG = 0;
                short maxSteps = Fighter.aimSteps;
                // A negative Fighter.aimSteps removes the step limit; the loop then ends only
                // through the exit test below.
                for (int step = 1; maxSteps < 0 || step < maxSteps; step++) {
                    int nextX = curX + vx;
                    int nextY = curY + vy;
                    CostumeFx.aimLine(graphics, curX, curY, nextX, nextY);
                    // Forces build up in hundredths. Once a sum reaches 100 in magnitude, its
                    // whole part moves into the velocity and the remainder stays. With trongLuc
                    // 70, vy grows on steps 2, 3, 5, 6, 8 and so on, about 0.7 per step.
                    accY += windY;
                    accG += trongLuc;
                    accX += windX;
                    if (Math.abs(accX) >= 100) {
                        vx += accX / 100;
                        accX %= 100;
                    }
                    if (Math.abs(accY) >= 100) {
                        vy += accY / 100;
                        accY %= 100;
                    }
                    if (Math.abs(accG) >= 100) {
                        vy += accG / 100;
                        accG %= 100;
                    }
                    // The path stops once it is falling below the level height plus the view
                    // bottom, is more than 100 pixels beyond either side of the level, or exceeds
                    // 2000 steps.
                    if (vy > 0 && nextY > Level.height + selnoVo.Game.viewBottom || nextX < -100
                            || nextX > Level.width + 100 || step > 2000) {
                        return true;
                    }
                    curX = nextX;
                    curY = nextY;
                }
                return true;
            } catch (Throwable error) {
            }
            return true;
        }
        return false;
    }

    /**
     * Reads strike records: a skipped byte, x, y and a target index, each valid for 2000 ticks.
     * Each record goes into the first expired slot; when none is free, slot 0 is overwritten. A
     * truncated stream keeps the records read so far.
     */
    public static void msgSet(DataInputStream stream) {
        try {
            byte count = stream.readByte();
            int expire = selnoVo.Game.tick + 2000;
            for (int n = 0; n < count; n++) {
                stream.readByte();
                short x = stream.readShort();
                short y = stream.readShort();
                byte target = stream.readByte();
                int slot = 0;
                for (int k = 0; k < 16; k++) {
                    if (cHan[k] <= selnoVo.Game.tick) {
                        slot = k;
                        break;
                    }
                }
                cx[slot] = x;
                cy[slot] = y;
                cMuc[slot] = target;
                cHan[slot] = expire;
            }
        } catch (Throwable error) {
        }
    }

    /**
     * Reads chain records: a skipped byte, the impact point, the source point, the target index,
     * the hop number and the strong flag. They are stored as in msgSet, with a 2000-tick expiry
     * and slot 0 reused when all slots are live.
     */
    public static void msgXich(DataInputStream stream) {
        try {
            byte count = stream.readByte();
            int expire = selnoVo.Game.tick + 2000;
            for (int n = 0; n < count; n++) {
                stream.readByte();
                short impactX = stream.readShort();
                short impactY = stream.readShort();
                short fromX = stream.readShort();
                short fromY = stream.readShort();
                byte target = stream.readByte();
                byte hop = stream.readByte();
                boolean strong = stream.readBoolean();
                int slot = 0;
                for (int k = 0; k < 24; k++) {
                    if (xHan[k] <= selnoVo.Game.tick) {
                        slot = k;
                        break;
                    }
                }
                xNo[slot] = impactX;
                yNo[slot] = impactY;
                xTu[slot] = fromX;
                yTu[slot] = fromY;
                xMuc[slot] = target;
                xBuoc[slot] = hop;
                xManh[slot] = strong;
                xHan[slot] = expire;
            }
        } catch (Throwable error) {
        }
    }

    /**
     * Handles unexpired chain records whose impact point lies within 40 pixels of (x, y). Each one
     * is consumed and its hop scheduled 2 + 3 * hop ticks later, so hop 2 fires 8 ticks on. Hop 0
     * starts 4 pixels above the impact; later hops start from the recorded source. A hop is
     * dropped if all 24 schedule slots are busy.
     */
    static void xich(int x, int y) {
        int frame = selnoVo.Game.tick;
        for (int k = 0; k < 24; k++) {
            if (xHan[k] > frame) {
                int dx = xNo[k] - x;
                int dy = yNo[k] - y;
                if (dx * dx + dy * dy <= 1600) {
                    xHan[k] = 0;
                    // schedule the chain hop, delayed by its position in the chain
                    for (int d = 0; d < 24; d++) {
                        if (dT[d] == 0) {
                            dT[d] = frame + 2 + 3 * xBuoc[k];
                            dX[d] = xBuoc[k] == 0 ? x : xTu[k];
                            dY[d] = xBuoc[k] == 0 ? y - 4 : yTu[k];
                            dM[d] = xMuc[k];
                            dManh[d] = xManh[k];
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Fires each hop whose due tick has arrived. It draws two flickering bolts through a point 24
     * pixels above the higher end, plus a straight thick bolt when the hop is strong, then a hit
     * animation, a ring and particles. It then calls takeHit with 2 when the target's mode is
     * non-zero and 0 otherwise, skipping state 5. A hop whose target is gone only frees its slot.
     */
    static void veXich() {
        int frame = selnoVo.Game.tick;
        for (int k = 0; k < 24; k++) {
            if (dT[k] != 0 && frame >= dT[k]) {
                dT[k] = 0;
                int target = dM[k];
                Fighter player = target >= 0 && Battlefield.fighters != null && target < Battlefield.fighters.length
                        ? Battlefield.fighters[target] : null;
                if (player != null) {
                    int tx = player.x;
                    int ty = player.y - 12;
                    int fromX = dX[k];
                    int fromY = dY[k];
                    int midX = (fromX + tx) / 2;
                    int midY = Math.min(fromY, ty) - 24;
                    themSet(fromX, fromY, midX, midY, 1, 12);
                    themSet(midX, midY, tx, ty, 1, 12);
                    if (dManh[k]) {
                        themSet(fromX, fromY, tx, ty, 0, 10);
                    }
                    napAnh();
                    if (tiaNayImg != null) {
                        NoiTaiFx.hoatAnh(tiaNayImg, 24, 24, 5, 2, tx, player.y - 14, frame, 0);
                    }
                    vong(tx, ty, 16777215, 4, dManh[k] ? 22 : 16);
                    for (int n = 0; n < 8; n++) {
                        hat(tx, ty, rnd(19) - 9, rnd(19) - 12, 6 + rnd(6), n % 2 == 0 ? 16772236 : 16777215);
                    }
                    try {
                        if (player.state != 5) {
                            player.takeHit(player.mode != 0 ? 2 : 0);
                        }
                    } catch (Throwable error) {
                    }
                }
            } else if (dT[k] != 0 && dT[k] - frame > 600) {
                dT[k] = 0;
            }
        }
    }

    /**
     * Aura for each of the 32 NoiTaiFx slots that holds a visible type-12 fighter for which
     * NoiTaiFx.day is true. Each such fighter gets a rising particle every second tick and a short
     * vertical bolt every sixth tick.
     */
    static void setDu(int frame) {
        for (int k = 0; k < 32; k++) {
            Fighter player = NoiTaiFx.slotUnits[k];
            if (player != null && player.charType == 12 && NoiTaiFx.day(k) && VpFx.isVisibleFighter(player)) {
                if ((frame & 1) == 0) {
                    hat(player.x + rnd(23) - 11, player.y - rnd(18), rnd(3) - 1, -3 - rnd(3), 7 + rnd(5),
                            rnd(3) == 0 ? 16777215 : rnd(2) == 0 ? 16772236 : 12099839);
                }
                if (frame % 6 == 0) {
                    int sparkX = player.x + rnd(17) - 8;
                    themSet(sparkX, player.y - 28 - rnd(6), sparkX + rnd(9) - 4, player.y - 8 - rnd(6), 1, 3);
                }
            }
        }
    }

    /**
     * Starts the flight. It marks the fighter's crest as used, moves the fighter to the
     * destination at once and stops its movement, while the animation carries its item set there
     * over 26 ticks. The start y is capped at cameraY + 10, so the arc begins no lower than the
     * top of the view. An index out of range still consumes the whole record.
     */
    public static void msgHoMenh(DataInputStream stream) {
        try {
            byte index = stream.readByte();
            short fromX = stream.readShort();
            short fromY = stream.readShort();
            short toX = stream.readShort();
            short toY = stream.readShort();
            if (index >= 0 && index < daDung.length) {
                daDung[index] = true;
            }
            if (index < 0 || index >= Battlefield.fighters.length || Battlefield.fighters[index] == null) {
                return;
            }
            Fighter player = Battlefield.fighters[index];
            int top = Screen.cameraY;
            kenFx = fromX;
            kenFy = Math.min(fromY, top + 10);
            kenTx = toX;
            kenTy = toY;
            kenM = 26;
            kenL = kenM;
            kenJe = player.itemSet;
            player.x = toX;
            player.y = toY;
            player.destX = toX;
            player.destY = toY;
            player.moving = false;
            player.jumping = false;
            player.grounded = true;
            vong(fromX, kenFy - 10, 16777215, 4, 18);
        } catch (Throwable error) {
        }
    }

    /**
     * Reads physics records: kind, a skipped flag, gravity, wind, radius and the crest flag. Only
     * kind 12 is applied. Gravity outside 10..400 or wind outside 0..100 keeps the old value,
     * while radius and the crest flag are always taken.
     */
    public static void msgVatLy(DataInputStream stream) {
        try {
            byte count = stream.readByte();
            for (int n = 0; n < count; n++) {
                byte kind = stream.readByte();
                stream.readBoolean();
                short gravity = stream.readShort();
                byte wind = stream.readByte();
                short radius = stream.readShort();
                boolean crestOn = stream.readBoolean();
                if (kind == 12) {
                    if (gravity >= 10 && gravity <= 400) {
                        trongLuc = gravity;
                    }
                    if (wind >= 0 && wind <= 100) {
                        gio = wind;
                    }
                    setNayR = radius;
                    hoMenhBat = crestOn;
                }
            }
        } catch (Throwable error) {
        }
    }
}
