/*
 * Draws the special backdrop and effects for one map: a night-sky gradient with twinkling stars,
 * parallax and drifting decorations, an animated centrepiece, chains hung from quest bricks,
 * decorations attached to those bricks, and falling particles in front. load reads the layout from
 * /ck/ck.bin once and then loads the images. back draws every layer behind the scene in a fixed
 * order and advances any glide, and front draws the particles. msg takes new brick and fighter
 * positions from a stream, and tick eases them there over GLIDE_TIME frames. All state is static
 * and shared, and release drops the images so the next back call loads everything again.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CamKhuFx {
    public static final String MAP_FILE = "56_CamKhu.map"; // bản đồ được bật hiệu ứng

    /**
     * tried is set before loading starts, so a failed load is not retried until release clears it;
     * ok becomes true only after every read and image load has finished.
     */
    private static boolean tried;
    private static boolean ok;
    private static Image[] images;
    /**
     * Defaults used until ck.bin is read; mapHeight scales the sky gradient and mapWidth sets the
     * wrap span of drifting decorations.
     */
    private static int mapWidth = 1800;
    private static int mapHeight = 960;

    /**
     * Parallel arrays with one entry per decoration: its layer (only 0, 1, 3 and 4 are drawn), an
     * index into images, a position, and a parameter whose meaning depends on the layer.
     */
    private static int decoCount;
    private static byte[] decoLayer;
    private static short[] decoImg;
    private static short[] decoX;
    private static short[] decoY;
    private static int[] decoParam;

    /**
     * questBrickId maps a quest index to a brick id; chains and layer 3 decorations reach their
     * bricks through this index.
     */
    private static int questCount;
    private static byte[] questBrickId;

    /**
     * Per chain: the quest index of the brick it starts at, the start offset from that brick, and
     * a fixed end point in map coordinates.
     */
    private static int xichCount;
    private static byte[] xichDao;
    private static short[] xichOffX;
    private static short[] xichOffY;
    private static short[] xichTargetX;
    private static short[] xichTargetY;

    private static int animX = 900;
    private static int animY = 470;
    private static int animCount = 6;

    private static Image xich;
    private static Image animSprite;
    private static Image[] animFrames;

    private static final int GLIDE_TIME = 12;
    /**
     * Frame when the current glide began; -100000 marks that no glide is running.
     */
    private static int gStart = -100000;
    private static final int MAX_GLIDE = 12;
    /**
     * Bricks gliding to new positions, with the position each had when msg arrived and its target;
     * bricks beyond MAX_GLIDE jump straight to the target instead.
     */
    private static final Block[] glideBricks = new Block[MAX_GLIDE];
    private static final int[] glideStartX = new int[MAX_GLIDE];
    private static final int[] glideStartY = new int[MAX_GLIDE];
    private static final int[] glideTargetX = new int[MAX_GLIDE];
    private static final int[] glideTargetY = new int[MAX_GLIDE];
    private static int glideCount;
    private static final int MAX_MOVERS = 16;
    /**
     * Fighters move by delta rather than by absolute position: moverApplied holds how much of the
     * delta has already been added, so other changes to a fighter's position during the glide are
     * kept.
     */
    private static final Fighter[] movers = new Fighter[MAX_MOVERS];
    private static final int[] moverDeltaX = new int[MAX_MOVERS];
    private static final int[] moverDeltaY = new int[MAX_MOVERS];
    private static final int[] moverAppliedX = new int[MAX_MOVERS];
    private static final int[] moverAppliedY = new int[MAX_MOVERS];
    private static int moverCount;

    private static final int[] SKY = {
            0x04020C, 0x0A0418, 0x140824, 0x1C0A2C // dải màu bầu trời, từ trên xuống dưới
    };
    /**
     * State of the rnd generator, shared by every caller.
     */
    private static int seed = 77117;
    /**
     * Built on the first chain draw from ThachDauFx.cos and sin; tablesReady guards the build.
     */
    private static final int[] cosTable = new int[16];
    private static final int[] sinTable = new int[16];
    private static boolean tablesReady;
    private static final int PARTICLE_COUNT = 40;
    /**
     * Particle positions are fixed point with 4 fractional bits; a slot whose life is 0 or less is
     * free.
     */
    private static final int[] particleX = new int[PARTICLE_COUNT];
    private static final int[] particleY = new int[PARTICLE_COUNT];
    private static final int[] particleVelY = new int[PARTICLE_COUNT];
    private static final int[] particleLife = new int[PARTICLE_COUNT];
    private static final int[] particleColor = new int[PARTICLE_COUNT];
    /**
     * Last frame the particles were updated, so several front calls in one frame move them only
     * once.
     */
    private static int lastF = -1;

    private CamKhuFx() {
    }

    public static boolean isMap(String name) { // bản đồ có hiệu ứng riêng
        return MAP_FILE.equals(name);
    }

    static boolean laMapTran() { // nhân vật đang ở bản đồ có hiệu ứng không
        try {
            Level g = GameScreen.level;
            // Any missing state or out-of-range map index counts as not being on the map.
            if (g == null || Level.mapFiles == null || g.mapIndex < 0 || g.mapIndex >= Level.mapFiles.length)
                return false;
            return isMap(Level.mapFiles[g.mapIndex]);
        } catch (Throwable t) {
            return false;
        }
    }

    private static void load() { // đọc ck.bin và các tệp hình hiệu ứng
        if (tried)
            return;
        tried = true;
        try {
            InputStream in = new CamKhuFx().getClass().getResourceAsStream("/ck/ck.bin");
            if (in == null)
                return;
            DataInputStream d = new DataInputStream(in);
            // Record layout: map size, image count, decoration count, then per decoration a byte
            // layer, unsigned short image index, short x, short y and int parameter.
            mapWidth = d.readShort();
            mapHeight = d.readShort();
            int imageCount = d.readUnsignedShort();
            decoCount = d.readUnsignedShort();
            decoLayer = new byte[decoCount];
            decoImg = new short[decoCount];
            decoX = new short[decoCount];
            decoY = new short[decoCount];
            decoParam = new int[decoCount];
            for (int i = 0; i < decoCount; i++) {
                decoLayer[i] = d.readByte();
                decoImg[i] = (short) d.readUnsignedShort();
                decoX[i] = d.readShort();
                decoY[i] = d.readShort();
                decoParam[i] = d.readInt();
            }
            // Each quest record keeps only its brick id; the five shorts and the byte after it are
            // read and discarded so the stream stays aligned.
            questCount = d.readUnsignedByte();
            questBrickId = new byte[questCount];
            for (int i = 0; i < questCount; i++) {
                questBrickId[i] = d.readByte();
                for (int j = 0; j < 5; j++) d.readShort();
                d.readByte();
            }
            xichCount = d.readUnsignedByte();
            xichDao = new byte[xichCount];
            xichOffX = new short[xichCount];
            xichOffY = new short[xichCount];
            xichTargetX = new short[xichCount];
            xichTargetY = new short[xichCount];
            for (int i = 0; i < xichCount; i++) {
                xichDao[i] = d.readByte();
                xichOffX[i] = d.readShort();
                xichOffY[i] = d.readShort();
                xichTargetX[i] = d.readShort();
                xichTargetY[i] = d.readShort();
            }
            // The centrepiece position and its frame count end the stream.
            animX = d.readShort();
            animY = d.readShort();
            animCount = d.readByte();
            d.close();

            // Images load only after the stream is closed, named k0.png upward, one per index that
            // decorations use.
            images = new Image[imageCount];
            for (int i = 0; i < imageCount; i++) images[i] = NangCapFx.img("/ck/k" + i + ".png");
            xich = NangCapFx.img("/ck/xich.png");
            animSprite = NangCapFx.img("/ck/an.png");
            animFrames = new Image[animCount];
            for (int i = 0; i < animCount; i++) animFrames[i] = NangCapFx.img("/ck/an" + i + ".png");
            // Set last, so a throw anywhere above leaves the effect disabled.
            ok = true;
        } catch (Throwable t) {
            ok = false;
        }
    }

    static void release() { // giải phóng hình hiệu ứng và cho phép nạp lại
        images = null;
        animFrames = null;
        xich = null;
        animSprite = null;
        // The layout arrays stay in memory, but tried being false makes the next back call read
        // ck.bin again.
        tried = false;
        ok = false;
        gStart = -100000;
    }

    static Block brick(int id) { // tìm viên gạch theo id
        try {
            // Linear search of Level.blocks; gives null when no brick has the id or the list
            // access throws.
            for (int i = 0; i < Level.blocks.size(); i++) {
                Block b = (Block) Level.blocks.elementAt(i);
                if (b != null && b.id == id) return b;
            }
        } catch (Throwable t) {
        }
        return null;
    }

    static void msg(DataInputStream d) { // đọc vị trí mới của gạch và nhân vật rồi cho trượt tới
        try {
            // Any glide still running snaps to its targets first, so the start positions captured
            // below come from settled bricks and fighters.
            resetGlide();
            // The leading byte is read and ignored.
            d.readByte();
            int bc = d.readUnsignedByte();
            glideCount = 0;
            // Each brick entry is byte id, short x, short y; the fields are read even when the id
            // is unknown, so later entries stay aligned.
            for (int i = 0; i < bc; i++) {
                byte id = d.readByte();
                short x = d.readShort();
                short y = d.readShort();
                Block b = brick(id);
                if (b == null) continue;
                if (glideCount < MAX_GLIDE) {
                    glideBricks[glideCount] = b;
                    glideStartX[glideCount] = b.x;
                    glideStartY[glideCount] = b.y;
                    glideTargetX[glideCount] = x;
                    glideTargetY[glideCount] = y;
                    glideCount++;
                } else {
                    b.x = x;
                    b.y = y;
                }
            }
            // Fighter entries use the same layout, with a role id looked up through
            // ThachDauFx.find.
            int mc = d.readUnsignedByte();
            moverCount = 0;
            for (int i = 0; i < mc; i++) {
                byte roleId = d.readByte();
                short x = d.readShort();
                short y = d.readShort();
                Fighter f = ThachDauFx.find(roleId);
                if (f == null) continue;
                if (moverCount < MAX_MOVERS) {
                    movers[moverCount] = f;
                    moverDeltaX[moverCount] = x - f.x;
                    moverDeltaY[moverCount] = y - f.y;
                    moverAppliedX[moverCount] = 0;
                    moverAppliedY[moverCount] = 0;
                    moverCount++;
                } else {
                    f.x = x;
                    f.y = y;
                }
            }
            // Timing starts at the current frame; tick measures from it through ThachDauFx.ela.
            gStart = selnoVo.Game.tick;
        } catch (Throwable t) {
        }
    }

    private static void resetGlide() { // kết thúc trượt ngay ở vị trí đích
        for (int i = 0; i < glideCount; i++) {
            if (glideBricks[i] != null) {
                glideBricks[i].x = glideTargetX[i];
                glideBricks[i].y = glideTargetY[i];
                glideBricks[i] = null;
            }
        }
        glideCount = 0;
        for (int i = 0; i < moverCount; i++) {
            if (movers[i] != null) {
                // Adds whatever part of the delta tick has not yet applied, so the fighter ends
                // exactly the delta away from where the glide began.
                movers[i].x += moverDeltaX[i] - moverAppliedX[i];
                movers[i].y += moverDeltaY[i] - moverAppliedY[i];
                movers[i] = null;
            }
        }
        moverCount = 0;
        gStart = -100000;
    }

    private static void tick(int f) { // tính vị trí gạch và nhân vật đang trượt
        // Returns at once when nothing is gliding, since back calls this every frame.
        if (glideCount == 0 && moverCount == 0) return;
        int elapsed = ThachDauFx.ela(gStart, f);
        // At GLIDE_TIME frames or later everything snaps to its target and the glide ends.
        if (elapsed >= GLIDE_TIME) {
            resetGlide();
            return;
        }
        // p is progress in 1024ths, counted from elapsed+1 so the first frame already moves; e
        // eases it as 3p²-2p³ on the same scale. For elapsed 5, p = 512 and e = 512, half way; for
        // elapsed 11, p = 1024 and e = 1024, the target.
        int p = (elapsed + 1) * 1024 / GLIDE_TIME;
        int e = p * p / 1024 * (3072 - 2 * p) / 1024;
        for (int i = 0; i < glideCount; i++) {
            Block b = glideBricks[i];
            if (b == null) continue;
            // Bricks are set absolutely from start and target, while fighters below only receive
            // the change since the last frame.
            b.x = glideStartX[i] + ((glideTargetX[i] - glideStartX[i]) * e / 1024);
            b.y = glideStartY[i] + ((glideTargetY[i] - glideStartY[i]) * e / 1024);
        }
        for (int i = 0; i < moverCount; i++) {
            Fighter fighter = movers[i];
            if (fighter == null) continue;
            int dx = moverDeltaX[i] * e / 1024;
            int dy = moverDeltaY[i] * e / 1024;
            fighter.x += dx - moverAppliedX[i];
            fighter.y += dy - moverAppliedY[i];
            moverAppliedX[i] = dx;
            moverAppliedY[i] = dy;
        }
    }

    private static int rnd(int b) { // lấy số ngẫu nhiên trong phạm vi
        // Bounds of 1 or less give 0 without advancing the seed.
        if (b <= 1) return 0;
        seed = seed * 1103515245 + 12345;
        // A linear congruential step; 15 bits of the seed are used, so results lie in 0 to b-1 and
        // bounds above 32768 never reach their top values.
        return ((seed >>> 16) & 0x7FFF) % b;
    }

    /**
     * Draws everything behind the scene in a fixed order, each layer over the earlier ones: sky,
     * layers 0 and 4, the animated centrepiece, layer 1, chains, then layer 3. It loads on first
     * use, advances the glide once per call, and swallows any exception, so a failing frame just
     * stops drawing where it failed.
     */
    public static void back(Graphics g) {
        try {
            load();
            if (!ok) return;
            int f = selnoVo.Game.tick;
            tick(f);
            int width = selnoVo.Game.width;
            int height = selnoVo.Game.height;
            int camera_x = Screen.cameraX;
            int camera_y = Screen.cameraY;
            // The current translation is undone for the sky so it is drawn in screen coordinates,
            // then restored for the map-space layers.
            int saveX = g.getTranslateX();
            int saveY = g.getTranslateY();
            g.translate(-saveX, -saveY);
            sky(g, width, height, camera_x, camera_y, f);
            g.translate(saveX, saveY);

            // lớp nền thị sai (0) và lớp trôi ngang (4)
            for (int i = 0; i < decoCount; i++) {
                byte layer = decoLayer[i];
                if (layer != 0 && layer != 4) continue;
                Image img = images[decoImg[i]];
                if (img == null) continue;
                int x;
                int y;
                // Layer 0: decoParam is a parallax percentage; at 100 the item stays at its map
                // position, at 0 it moves fully with the camera, at 50 it moves half as far.
                if (layer == 0) {
                    int factor = decoParam[i];
                    x = decoX[i] + camera_x * (100 - factor) / 100;
                    y = decoY[i] + camera_y * (100 - factor) / 100;
                } else {
                    // Layer 4: decoParam packs factor*1000 plus speed+100, so 50120 gives parallax
                    // 50 and speed 20, that is 20/16 pixels per frame; x wraps over mapWidth+300
                    // with 150 pixels of margin each side, and y bobs with ThachDauFx.sin.
                    int factor = decoParam[i] / 1000;
                    int speed = (decoParam[i] % 1000) - 100;
                    int span = mapWidth + 300;
                    int base = ((decoX[i] + f * speed / 16 + 150) % span + span) % span;
                    x = base - 150 + camera_x * (100 - factor) / 100;
                    y = decoY[i] + camera_y * (100 - factor) / 100 + ((ThachDauFx.sin(f * 2 + i * 40) * 4) >> 10);
                }
                // Skips anything wholly outside the camera rectangle.
                if (x > camera_x + width || x + img.getWidth() < camera_x
                        || y > camera_y + height || y + img.getHeight() < camera_y) continue;
                g.drawImage(img, x, y, 0);
            }

            if (animFrames != null && animFrames.length > 0) {
                // A new frame every 5 game frames, looping over animFrames; the image is centred
                // on animX, animY and bobs vertically.
                Image frame = animFrames[(f / 5) % animFrames.length];
                if (frame != null) {
                    int w = frame.getWidth();
                    int h = frame.getHeight();
                    int x = animX - w / 2;
                    int y = animY - h / 2 + ((ThachDauFx.sin(f * 3) * 3) >> 10);
                    if (x <= camera_x + width && x + w >= camera_x
                            && y <= camera_y + height && y + h >= camera_y)
                        g.drawImage(frame, x, y, 0);
                }
            }

            // lớp 1 vẽ tại vị trí cố định trên bản đồ
            for (int i = 0; i < decoCount; i++) {
                if (decoLayer[i] != 1) continue;
                Image img = images[decoImg[i]];
                if (img == null) continue;
                short x = decoX[i];
                short y = decoY[i];
                if (x > camera_x + width || x + img.getWidth() < camera_x
                        || y > camera_y + height || y + img.getHeight() < camera_y) continue;
                g.drawImage(img, x, y, 0);
            }

            for (int i = 0; i < xichCount; i++) {
                int dao = xichDao[i];
                // Chains whose quest index is out of range or whose brick is absent are skipped;
                // the start follows the brick, so it moves during a glide while the end stays
                // fixed.
                if (dao < 0 || dao >= questCount) continue;
                Block b = brick(questBrickId[dao]);
                if (b == null) continue;
                xich(g, b.x + xichOffX[i], b.y + xichOffY[i], xichTargetX[i], xichTargetY[i],
                        f, camera_x, camera_y, width, height);
            }

            // lớp 3 gắn theo vị trí viên gạch
            for (int i = 0; i < decoCount; i++) {
                if (decoLayer[i] != 3) continue;
                Image img = images[decoImg[i]];
                // For layer 3, decoParam is a quest index and decoX, decoY are offsets from that
                // brick's position, so the item follows the brick's glide.
                int dao = decoParam[i];
                if (img == null || dao < 0 || dao >= questCount) continue;
                Block b = brick(questBrickId[dao]);
                if (b == null) continue;
                int x = b.x + decoX[i];
                int y = b.y + decoY[i];
                if (x > camera_x + width || x + img.getWidth() < camera_x
                        || y > camera_y + height || y + img.getHeight() < camera_y) continue;
                g.drawImage(img, x, y, 0);
            }
        } catch (Throwable t) {
        }
    }

    private static void sky(Graphics g, int w, int h, int cx, int cy, int f) { // vẽ dải màu bầu trời và sao lấp lánh
        int last = SKY.length - 1;
        for (int sy = 0; sy < h; sy += 4) {
            // fp is the row's map height scaled to 16 steps per colour band and clamped; the upper
            // bits pick the band and the low 4 the blend. With mapHeight 960 and map y 480, fp =
            // 24: band 1, blend 8/16, half way to SKY[2].
            int fp = ((cy + sy) * last * 16) / Math.max(1, mapHeight);
            if (fp < 0) fp = 0;
            if (fp > last * 16) fp = last * 16;
            int i = fp >> 4;
            int t = fp & 15;
            int c0 = SKY[i];
            int c1 = SKY[i < last ? i + 1 : last];
            g.setColor(
                    ((c0 >> 16) & 255) + ((((c1 >> 16) & 255) - ((c0 >> 16) & 255)) * t >> 4),
                    ((c0 >> 8) & 255) + ((((c1 >> 8) & 255) - ((c0 >> 8) & 255)) * t >> 4),
                    (c0 & 255) + (((c1 & 255) - (c0 & 255)) * t >> 4)
            );
            g.fillRect(0, sy, w, 4);
        }
        for (int i = 0; i < 70; i++) {
            // Seventy stars at fixed scattered positions, shifted by a tenth of the camera offset
            // and wrapped into an area 20 pixels larger than the screen.
            int sx = (i * 1543 + 97 - (cx / 10)) % (w + 20);
            if (sx < 0) sx += w + 20;
            int sy = (i * 733 + 41 - (cy / 10)) % (h + 20);
            if (sy < 0) sy += h + 20;
            // Each star runs a 40-frame cycle offset by its index: a small cross for 4 frames, a
            // dot in its colour until 14, a fixed dimmer colour until 26, then hidden.
            int t = (f + i * 7) % 40;
            int color = i % 7 == 0 ? 0xFFD0F0 : i % 5 == 0 ? 0xB0FFF0 : i % 3 == 0 ? 0xC8B8FF : 0xFFFFFF;
            if (t < 4) {
                g.setColor(color);
                g.fillRect(sx - 1, sy, 3, 1);
                g.fillRect(sx, sy - 1, 1, 3);
            } else if (t < 26) {
                g.setColor(t < 14 ? color : 0x8878A8);
                g.fillRect(sx, sy, 1, 1);
            }
        }
    }

    /**
     * Draws a chain of link sprites from sx,sy to tx,ty that hangs in a parabola; points are
     * sampled along the curve, and each time the summed DragonFx.can values of the steps reach 5 a
     * link is drawn facing the closest of 16 directions, with animSprite over every eleventh link.
     */
    private static void xich(Graphics g, int sx, int sy, int tx, int ty, int f, int cx, int cy, int w, int h) {
        if (xich == null) return;
        int minX = sx < tx ? sx : tx;
        int minY = sy < ty ? sy : ty;
        int maxX = sx < tx ? tx : sx;
        int maxY = sy < ty ? ty : sy;
        // Culled by the box of the two ends, with 200 extra pixels below because the sag hangs
        // under the straight line.
        if (minX > cx + w + 10 || maxX < cx - 10 || minY > cy + h + 10 || maxY + 200 < cy - 10) return;
        if (!tablesReady) {
            for (int i = 0; i < 16; i++) {
                int a = i * 45 / 4;
                cosTable[i] = ThachDauFx.cos(a);
                sinTable[i] = ThachDauFx.sin(a);
            }
            tablesReady = true;
        }
        int dx = tx - sx;
        int dy = ty - sy;
        int dist = DragonFx.can(dx * dx + dy * dy);
        // Sag grows with the DragonFx.can value of the span; steps adds 8 so even short chains get
        // several samples.
        int sag = dist / 10 + 12;
        int steps = dist / 2 + 8;
        int acc = 0;
        int px = sx;
        int py = sy;
        int drawn = 0;
        for (int s = 1; s <= steps; s++) {
            int nx = sx + (dx * s / steps);
            // The sag term 4*sag*s*(steps-s)/steps² is zero at both ends and sag at the middle:
            // with steps 20 and s 10 it gives 4*sag*10/20*10/20 = sag.
            int ny = sy + (dy * s / steps) + (4 * sag * s / steps) * (steps - s) / steps;
            int sdx = nx - px;
            int sdy = ny - py;
            acc += DragonFx.can(sdx * sdx + sdy * sdy);
            if (acc >= 5) {
                acc = 0;
                int best = 0;
                int bestV = -1;
                for (int i = 0; i < 16; i++) {
                    // Absolute dot product with each table direction, so a segment and its reverse
                    // pick the same entry.
                    int v = sdx * cosTable[i] + sdy * sinTable[i];
                    if (v < 0) v = -v;
                    if (v > bestV) {
                        bestV = v;
                        best = i;
                    }
                }
                // The sheet holds 14-pixel frames in one column; odd links use the second set of
                // 16, so neighbouring links alternate.
                int img = (drawn & 1) * 16 + best;
                if (nx > cx - 10 && nx < cx + w + 10 && ny > cy - 10 && ny < cy + h + 10) {
                    g.drawRegion(xich, 0, img * 14, 14, 14, 0, nx - 7, ny - 7, 0);
                    // animSprite has 4 frames of 18 pixels, stepping every 4 game frames and
                    // offset per link.
                    if (animSprite != null && drawn % 11 == 5)
                        g.drawRegion(animSprite, 0, (((f >> 2) + drawn) & 3) * 18, 18, 18, 0,
                                nx - 9, ny - 9, 0);
                }
                drawn++;
            }
            px = nx;
            py = ny;
        }
    }

    public static void front(Graphics g) { // vẽ hạt rơi từ đáy các viên gạch
        try {
            // Runs only after a successful load and while the player is on the map.
            if (!ok || !laMapTran()) return;
            int f = selnoVo.Game.tick;
            if (f != lastF) {
                lastF = f;
                // On even frames at most one particle spawns, in the first free slot, under a
                // random quest brick: x inside the brick leaving 20 pixels each side, y 10 to 29
                // pixels above its bottom edge.
                if ((f & 1) == 0 && questCount > 0) {
                    Block b = brick(questBrickId[rnd(questCount)]);
                    if (b != null) for (int i = 0; i < PARTICLE_COUNT; i++) {
                        if (particleLife[i] <= 0) {
                            particleX[i] = ((b.x + 20 + rnd(b.width > 40 ? b.width - 40 : 1)) << 4);
                            particleY[i] = ((b.y + b.height - 10 - rnd(20)) << 4);
                            // Fall speed 6 to 13 sixteenths of a pixel per frame, life 30 to 59
                            // frames.
                            particleVelY[i] = 6 + rnd(8);
                            particleLife[i] = 30 + rnd(30);
                            particleColor[i] = rnd(3) == 0 ? 0xFFB0F0 : rnd(2) == 0 ? 0x8AF0E0 : 0xB89CFF;
                            break;
                        }
                    }
                }
                for (int i = 0; i < PARTICLE_COUNT; i++) {
                    if (particleLife[i] <= 0) continue;
                    particleLife[i]--;
                    particleY[i] += particleVelY[i];
                    // Sideways drift from ThachDauFx.sin, also in sixteenths of a pixel.
                    particleX[i] += ((ThachDauFx.sin(f * 7 + i * 31) * 3) >> 10);
                }
            }
            for (int i = 0; i < PARTICLE_COUNT; i++) {
                if (particleLife[i] <= 0) continue;
                // In its last 12 frames a particle uses DragonFx.sang of its colour, and its
                // height flips between 2 and 1 pixels every 4 frames.
                g.setColor(particleLife[i] > 12 ? particleColor[i] : DragonFx.sang(particleColor[i]));
                g.fillRect(particleX[i] >> 4, particleY[i] >> 4, 1, (particleLife[i] & 4) == 0 ? 2 : 1);
            }
        } catch (Throwable t) {
        }
    }

    static void raSanh() { // giải phóng tài nguyên khi rời khỏi khu đặc biệt
        // Releases only if a load was attempted and the player is off the map, so calling it every
        // frame while on the map changes nothing.
        if (tried && !laMapTran()) release();
    }
}
