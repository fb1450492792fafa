/*
 * Draws and drives the visual effects for fighters of character type 13: its two projectile types,
 * their impact bursts, heal rings with floating numbers, and beams that drop onto listed targets.
 * Server packets read by msgTN, msgHoi and msgLan fill static settings and fixed-size slot tables
 * whose entries expire 2000 ticks after arrival. Impacts handled in no and onBulletHit consume
 * nearby live slots, turning them into rings, "+value" text and queued beam entries. overlay is
 * meant to run each frame: it draws the beams and advances one shared 96-entry particle pool,
 * moving particles only once per distinct Game.tick. All state is static and shared, resetFx
 * deactivates every table, and most entry points swallow Throwable so a failing effect does not
 * stop the match.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import selnoVo.Game;

/**
 * FX riêng cho nhân vật Thơ Ngọc (loại 13):
 *   - Đạn bút Hồn Thơ (63) và đạn trắng (64): vẽ đạn, vệt đuôi, nổ.
 *   - Vòng hồi máu + số "+máu" bay lên tại các mục tiêu server gửi.
 *   - Ngọc lan: tia rơi xuống từng mục tiêu, chạm thì mục tiêu trúng đòn.
 *
 * Phần lớn được bọc try/catch để FX lỗi không kéo sập trận.
 */
public final class ThoNgocFx {

    /**
     * Compared with Fighter.charType in laTN and with the id byte of the settings packet in msgTN.
     */
    public static final int NV        = 13;
    public static final byte DAN      = 63;   // đạn bút Hồn Thơ
    public static final byte DAN_TRANG = 64;  // đạn trắng

    // ===== Cấu hình nhận từ server (msgTN) =====
    static int  gravity = 100;
    /**
     * Percent of the screen wind applied in xem; gravity above is likewise added in hundredths of
     * a pixel per tick. msgTN only accepts 0..100 for this value.
     */
    static int  wind    = 70;
    /**
     * Only read in ringHeal, where half of it, clamped to 20..60, becomes the ring radius; for
     * example 100 gives 50.
     */
    static int  healRange  = 100;
    static int  healPoints = 5;
    static int  whiteUses  = 3;
    static final int PA = 1;

    // ===== Ảnh (/nv14/<tên>.png) =====
    static final String[] IMAGE_NAMES = {
        "chay_ngoc", "chay_ngoc_no", "hon_tho", "hon_tho_no",
        "sao", "trang_ram", "no_lon", "tia_trang", "an_trang" };
    /**
     * Indices into IMAGE_NAMES and images, so they must follow the array order.
     */
    static final int IMG_BURN       = 0;
    static final int IMG_BURN_BLAST = 1;
    static final int IMG_HEAL       = 2;
    static final int IMG_HEAL_BLAST = 3;
    static final int IMG_STAR       = 4;
    static final int IMG_WHITE_RAM  = 5;
    static final int IMG_BIG_BLAST  = 6;
    static final int IMG_RAY        = 7;
    static final int IMG_BLANK      = 8;
    /**
     * Cache of loaded images; the parallel imageTried flags mean a missing image stays null
     * instead of being reloaded every frame.
     */
    static final Image[] images  = new Image[IMAGE_NAMES.length];
    static final boolean[] imageTried = new boolean[IMAGE_NAMES.length];

    // Nạp ảnh lười, chỉ thử một lần
    static Image getImage(int index) {
        if (!imageTried[index]) {
            // The flag is set before loading, so a load that returns null or throws is not
            // retried.
            imageTried[index] = true;
            images[index] = DragonFx.img("/nv14/" + IMAGE_NAMES[index] + ".png");
        }
        return images[index];
    }

    // PRNG riêng
    static int seed = 7349;
    /**
     * Separate lazy cache for the two sheets used by the generic drawing path in ve, with the same
     * tried-once flags.
     */
    static Image bulletImg, whiteImg;
    static boolean bulletTried, whiteTried;

    /**
     * Only static members, so no instances.
     */
    private ThoNgocFx() { }

    // ===== Nhận diện =====
    public static boolean laTN(Fighter f) {
        // Fighters of type 13 that are Minion instances do not count.
        return f != null && f.charType == NV && !(f instanceof Minion);
    }

    public static boolean la(int type) {
        return type == DAN || type == DAN_TRANG;
    }

    /**
     * Linear congruential step relying on 32-bit wraparound; >>> 8 drops the low bits and keeps
     * the dividend non-negative. A range of 0 or less is treated as 1, giving 0. Callers centre
     * the result, for example nextRandom(5) - 2 gives -2..2.
     */
    static int nextRandom(int range) {
        seed = seed * 1103515245 + 12345;
        int value = (seed >>> 8) % (range <= 0 ? 1 : range);
        return value < 0 ? -value : value;
    }

    // ===== Nhả đạn: lấy lần lượt các đường bay đã có sẵn =====
    public static boolean taoDan(Shot shooter, byte type) {
        // Any other type returns false so the caller handles it; for both own types the result is
        // true even if no projectile was added.
        if (!la(type)) return false;
        try {
            short[][] pathX = shooter.pathsX;
            short[][] pathY = shooter.pathsY;
            int shotIndex = shooter.pathIndex;
            // Each call takes the next precomputed path and advances pathIndex, so repeated calls
            // release one projectile per stored path until they run out.
            if (pathX != null && shotIndex < pathX.length) {
                Projectile bullet = new Projectile(type, pathX[shotIndex], pathY[shotIndex], shooter.owner);
                // step is the index into the path that the drawing code uses for the tail.
                bullet.step = 0;
                shooter.projectiles.addElement(bullet);
                shooter.pathIndex = shotIndex + 1;
                NoiTaiFx.gioiThieuDan(bullet, shooter.owner);
            }
        } catch (Throwable ignored) { }
        return true;
    }

    // ===== Vẽ đạn cây bút Hồn Thơ =====
    static boolean drawBullet(Projectile bullet, Graphics g) {
        // Returns false without the sheet so ve falls back to its generic drawing.
        Image img = getImage(IMG_HEAL);
        if (img == null) return false;
        int x = bullet.x, y = bullet.y;
        short[] px = bullet.pathX, py = bullet.pathY;
        int step = bullet.step;
        int frame = Game.tick;
        boolean manh = NoiTaiFx.manh(bullet);
        // Vệt đuôi: 4 chấm cách nhau 2 bước, nhạt dần
        if (px != null && step > 0 && step < px.length) {
            int sx = px[step] - px[step - 1];
            int[] vet = {0xC4FBE4, 0x7FF0C0, 0x40D092, 0x22B07A};
            for (int i = 0; i < 4; i++) {
                int idx = step - 2 - i * 2;
                if (idx < 0) break;
                g.setColor(vet[i]);
                int sz = (i < 2) ? 2 : 1;
                g.fillRect(px[idx] - sz / 2, py[idx] - sz / 2, sz, sz);
            }
        }
        // Particles spawn on even ticks only; the manh case adds a second, wider spark each time.
        if ((frame & 1) == 0) {
            spawnParticle(x, y, nextRandom(5) - 2, nextRandom(3), 7 + nextRandom(5),
                    nextRandom(2) == 0 ? 0xFFFFFF : 0xC4FBE4);
            if (manh) {
                spawnParticle(x + nextRandom(11) - 5, y + nextRandom(11) - 5,
                        nextRandom(7) - 3, nextRandom(7) - 3, 8 + nextRandom(6),
                        nextRandom(3) == 0 ? 0xFFFBE0 : (nextRandom(2) == 0 ? 0xFFE27A : 0x7FF0C0));
            }
        }
        if ((frame % 2) == 0) NoiTaiFx.hoatAnh(getImage(IMG_STAR), 7, 7, 4, 2, x, y, frame, 0);
        if (manh) {
            Image ram = getImage(IMG_WHITE_RAM);
            // Anchor 3 is HCENTER|VCENTER; rows of 30px cycle through 4 frames, changing every 2
            // ticks.
            if (ram != null) g.drawRegion(ram, 0, ((frame >> 1) & 3) * 30, 30, 30, 0, x, y, 3);
        }
        // Bút bay (khung 20x24, 4 khung theo frame)
        g.drawRegion(img, 0, (frame / 3 & 3) * 24, 20, 24, 0, x - 10, y - 14, 20);
        return true;
    }

    // ===== Vẽ đạn =====
    public static void ve(Projectile bullet, Graphics g) {
        try {
            // Only DAN with its sheet loaded ends here; DAN without it falls through to the
            // generic green path, as does every type other than DAN_TRANG.
            if (bullet.type == DAN && drawBullet(bullet, g)) return;
            boolean white = bullet.type == DAN_TRANG;
            int x = bullet.x, y = bullet.y;
            short[] px = bullet.pathX, py = bullet.pathY;
            int step = bullet.step;
            // Vệt đuôi theo các điểm đã bay qua
            if (px != null && step > 0 && step < px.length) {
                int n = 0;
                // Walks back from the point before step, up to 8 points for the white shot and 6
                // otherwise, colouring by distance from the head.
                for (int i = step - 1; i >= 0 && n < (white ? 8 : 6); i--, n++) {
                    g.setColor(white
                            ? (n < 2 ? 0xFFFBE0 : (n < 5 ? 0xFFE27A : 0xD8A83A))
                            : (n < 2 ? 0xE8FFF4 : (n < 4 ? 0x7FF0C0 : 0x22B07A)));
                    int sz = (n < 3) ? 2 : 1;
                    g.fillRect(px[i] - sz / 2, py[i] - sz / 2, sz, sz);
                }
            }
            int frame = Game.tick;
            if (white) {
                if (!whiteTried) { whiteTried = true; whiteImg = DragonFx.img("/nv14/trang.png"); }
                if (whiteImg != null) {
                    // Frame count is sheet height / 16, forced to at least 1 so the modulo never
                    // divides by zero; a 64px sheet gives 4 frames changing every 2 ticks.
                    int rows = whiteImg.getHeight() / 16; if (rows <= 0) rows = 1;
                    g.drawRegion(whiteImg, 0, ((frame >> 1) % rows) * 16, 16, 16, 0, x, y, 3);
                } else {
                    // Dự phòng khi không có ảnh: vẽ bằng hình tròn
                    g.setColor(0x7A5A14);
                    g.fillArc(x - 7, y - 7, 14, 14, 0, 360);
                    g.setColor(0xFFE27A);
                    g.fillArc(x - 6, y - 6, 12, 12, 0, 360);
                    g.setColor(0xFFFBE0);
                    g.fillArc(x - 5, y - 5, 6, 6, 0, 360);
                    g.setColor(0x1C2A52);
                    g.fillArc(x - 2, y - 7, 11, 11, 0, 360);
                    g.setColor(0xFFFFFF);
                    g.fillRect(x - 4, y - 3, 1, 1);
                }
                if ((frame & 1) == 0) {
                    spawnParticle(x, y, nextRandom(11) - 5, nextRandom(11) - 5, 7 + nextRandom(6),
                            nextRandom(3) == 0 ? 0xFFFFFF : 0xFFE27A);
                }
            } else {
                if (!bulletTried) { bulletTried = true; bulletImg = DragonFx.img("/nv14/dan.png"); }
                if (bulletImg != null) {
                    // Same scheme with 12px frames.
                    int rows = bulletImg.getHeight() / 12; if (rows <= 0) rows = 1;
                    g.drawRegion(bulletImg, 0, ((frame >> 1) % rows) * 12, 12, 12, 0, x, y, 3);
                } else {
                    g.setColor(0x0F6A46);
                    g.fillArc(x - 5, y - 5, 10, 10, 0, 360);
                    g.setColor(0x40D092);
                    g.fillArc(x - 4, y - 4, 8, 8, 0, 360);
                    g.setColor(0xA2F4CC);
                    g.fillArc(x - 3, y - 3, 4, 4, 0, 360);
                    g.setColor(0xFFFFFF);
                    g.fillRect(x - 2, y - 2, 1, 1);
                }
                if ((frame & 1) == 0) {
                    spawnParticle(x, y, nextRandom(9) - 4, nextRandom(9) - 4, 6 + nextRandom(5),
                            nextRandom(3) == 0 ? 0xFFFFFF : 0x7FF0C0);
                }
            }
        } catch (Throwable ignored) { }
    }

    // ===== Nổ đạn: true = đã xử lý trọn cả phần trúng đòn =====
    public static boolean no(Projectile bullet) {
        // Returns true only when onBulletHit ran, meaning the hit was fully processed here; false
        // tells the caller to do its own hit handling after these effects.
        if (!la(bullet.type)) return false;
        if (bullet.type == DAN && onBulletHit(bullet)) return true;
        try {
            boolean white = bullet.type == DAN_TRANG;
            int x = bullet.x, y = bullet.y;
            int cMain = white ? 0xFFE27A : 0x40D092, cDeep = white ? 0xFFFBE0 : 0xA2F4CC;
            // Two rings and more particles, wider for the white shot.
            spawnRing(x, y, cMain, 6, white ? 34 : 24);
            spawnRing(x, y, cDeep, 4, white ? 18 : 12);
            for (int i = 0; i < (white ? 20 : 14); i++) {
                spawnParticle(x, y, nextRandom(27) - 13, -nextRandom(17) - 2,
                        8 + nextRandom(8), i % 3 == 0 ? 0xFFFFFF : (i % 3 == 1 ? cMain : cDeep));
            }
            // Also fires any nearby pending heal points.
            ringHeal(x, y);
        } catch (Throwable ignored) { }
        return false;
    }

    // ===== Vòng hồi: kích điểm hồi còn hạn trong bán kính 40px quanh chỗ nổ =====
    static void ringHeal(int x, int y) {
        try {
            int frame = Game.tick;
            // A live heal slot fires when within 40px of the burst (1600 is 40 squared); dx 30, dy
            // 30 gives 1800 and is skipped. Setting expire to 0 makes it fire once and frees the
            // slot.
            for (int h = 0; h < HIT_SLOTS; h++) {
                if (hitExpire[h] <= frame) continue;
                int dx = hitX[h] - x, dy = hitY[h] - y;
                if (dx * dx + dy * dy > 1600) continue;
                hitExpire[h] = 0;
                spawnRing(x, y, 0x7FF0C0, 8, Math.min(60, Math.max(20, healRange / 2)));
                for (int i = 0; i < hitCount[h]; i++) {
                    int id = hitIds[h][i];
                    // Ids come from signed bytes, so they are checked against the fighters array
                    // before use.
                    if (id >= 0 && id < Battlefield.fighters.length && Battlefield.fighters[id] != null) {
                        Fighter fg = Battlefield.fighters[id];
                        int fx = fg.x, fy = fg.y - 12;
                        spawnRing(fx, fy, 0x40D092, 8, 16);
                        spawnRing(fx, fy, 0xE8FFF4, 5, 9);
                        for (int k = 0; k < 6; k++) {
                            spawnParticle(fx + nextRandom(15) - 7, fy + nextRandom(9), nextRandom(5) - 2,
                                    -4 - nextRandom(6), 10 + nextRandom(6), k % 2 == 0 ? 0x7FF0C0 : 0xFFFFFF);
                        }
                        // The stored heal amount is shown as floating "+value" text above the
                        // target.
                        spawnText(fx, fy - 16, hitValues[h][i]);
                    }
                }
            }
        } catch (Throwable ignored) { }
    }

    // ===== Điểm hồi máu (msgHoi): vị trí, hạn, mục tiêu + lượng hồi =====
    static final int HIT_SLOTS = 12;
    static final int[] hitX = new int[HIT_SLOTS], hitY = new int[HIT_SLOTS],
            hitExpire = new int[HIT_SLOTS], hitCount = new int[HIT_SLOTS];
    static final int[][] hitIds    = new int[HIT_SLOTS][8];
    static final int[][] hitValues = new int[HIT_SLOTS][8];

    // ===== Đạn bút có ảnh nổ: vẽ nổ, xử lý trúng đòn =====
    static boolean onBulletHit(Projectile bullet) {
        // Without the blast sheet this returns false, so no falls back to the generic burst.
        Image star = getImage(IMG_HEAL_BLAST);
        if (star == null) return false;
        int x = bullet.x, y = bullet.y, f = Game.tick;
        try {
            boolean manh = NoiTaiFx.manh(bullet);
            NoiTaiFx.xongDan(bullet);
            NoiTaiFx.apDung(bullet.owner, x, y);
            // The strong variant also needs the big blast sheet; otherwise the normal burst is
            // used even when manh is true.
            if (manh && getImage(IMG_BIG_BLAST) != null) {
                NoiTaiFx.hoatAnh(getImage(IMG_BIG_BLAST), 72, 72, 9, 2, x, y, f, 0);
                spawnRing(x, y, 0xFFE27A, 8, 40);
                spawnRing(x, y, 0x7FF0C0, 6, 26);
                for (int i = 0; i < 24; i++) {
                    spawnParticle(x, y, nextRandom(31) - 15, -nextRandom(21) - 2, 10 + nextRandom(10),
                            i % 3 == 0 ? 0xFFFBE0 : (i % 3 == 1 ? 0xFFE27A : 0x7FF0C0));
                }
                VpFx.shake(5, 12);
                // Only the strong variant releases queued spread beams.
                spawnGemSpread(x, y, f);
            } else {
                // Nổ thường (khung 40x40, 7 khung)
                NoiTaiFx.hoatAnh(star, 40, 40, 7, 2, x, y - 2, f, 0);
                for (int i = 0; i < 10; i++) {
                    spawnParticle(x, y, nextRandom(21) - 10, -nextRandom(13) - 2, 7 + nextRandom(7),
                            i % 3 == 0 ? 0xFFFFFF : (i % 3 == 1 ? 0x7FF0C0 : 0x40D092));
                }
            }
            // Heal points fire in both branches.
            ringHeal(x, y);
        } catch (Throwable ignored) { }
        // Người đầu tiên có khung trúng chứa điểm nổ sẽ trúng đòn
        try {
            CostumeFx.impact(bullet);
            Fighter[] fs = Battlefield.fighters;
            for (int fi = 0; fs != null && fi < fs.length; fi++) {
                Fighter fg = fs[fi];
                // Hit box is 34x34 starting at (x-17, y-29) of each fighter; for a fighter at
                // (100, 200) it starts at (83, 171). Fighters are scanned in array order and the
                // break means at most one is hit.
                if (fg == null || !MathUtil.inRect(x, y, fg.x - 12 - 5, fg.y - 24 - 5, 34, 34)) continue;
                // Passes 2 when the fighter's mode is non-zero, otherwise 0.
                fg.takeHit(fg.mode != 0 ? 2 : 0);
                break;
            }
            GameScreen.effects.add(x, y, bullet.type);
            Screen.mode = 2;
            Screen.follow(0);
        } catch (Throwable ignored) { }
        // Outside any try, so a failure in the impact handler reaches the caller.
        GameScreen.impactHandler.onImpact(bullet, true, bullet.x, bullet.y, bullet.vx, bullet.vy, bullet.owner);
        // A single battlefield refresh after all hit work, then the flag is cleared.
        if (Fighter.needsRefresh) { Battlefield.refresh(); Fighter.needsRefresh = false; }
        return true;
    }

    // ===== Ngọc lan: điểm lan gần chỗ nổ -> xếp tia cho từng mục tiêu, cách nhau 3 frame =====
    static void spawnGemSpread(int x, int y, int f) {
        // Slot expiry is checked against the current tick, while beam start times are based on the
        // f passed in.
        int fr = Game.tick;
        for (int h = 0; h < LIGHT_SLOTS; h++) {
            if (lightExpire[h] <= fr) continue;
            int dx = lightX[h] - x, dy = lightY[h] - y;
            // Same 40px radius as ringHeal; a matching slot is consumed.
            if (dx * dx + dy * dy > 1600) continue;
            lightExpire[h] = 0;
            for (int i = 0; i < lightCount[h]; i++) {
                // Each target takes the first free beam slot (timer 0); with all 24 busy that
                // target gets no beam. Targets are staggered 3 ticks apart: target i starts at f +
                // 2 + 3i, so the third starts at f + 8.
                for (int t = 0; t < TRAIL_SLOTS; t++) {
                    if (trailTimer[t] == 0) {
                        trailIds[t] = lightIds[h][i];
                        trailTimer[t] = f + 2 + i * 3;
                        trailDone[t] = false;
                        break;
                    }
                }
            }
        }
    }

    // ===== Tia rơi xuống mục tiêu ngọc lan =====
    static final int TRAIL_SLOTS = 24, TRAIL_SPAN = 22;
    /**
     * trailTimer holds the start tick, 0 meaning the slot is free; trailDone marks that the impact
     * already happened.
     */
    static final int[] trailIds = new int[TRAIL_SLOTS], trailTimer = new int[TRAIL_SLOTS];
    static final boolean[] trailDone = new boolean[TRAIL_SLOTS];

    static void drawTrails(Graphics g) {
        int f = Game.tick;
        Image ray = getImage(IMG_RAY);
        Image burn = getImage(IMG_HEAL);
        // Top of the visible area in world coordinates, 16px higher still, so beams start above
        // the screen edge.
        int ry = -g.getTranslateY() - 16;
        for (int t = 0; t < TRAIL_SLOTS; t++) {
            if (trailTimer[t] == 0) continue;
            int p = f - trailTimer[t];
            // Beams not yet started wait; entries starting over 300 ticks ahead are dropped.
            if (p < 0) { if (p < -300) trailTimer[t] = 0; continue; }
            if (p >= TRAIL_SPAN) { trailTimer[t] = 0; continue; }
            int id = trailIds[t];
            Fighter fg = (id < 0 || Battlefield.fighters == null || id >= Battlefield.fighters.length)
                    ? null : Battlefield.fighters[id];
            // A missing target frees the slot.
            if (fg == null) { trailTimer[t] = 0; continue; }
            int tx = fg.x, ty = fg.y - 8;
            // Độ rộng tia: mở dần -> giữ -> thu lại
            int beamW = (p < 2) ? 1 : (p < 4) ? 3 : (p < 17) ? 9 : (p < 20 ? 3 : 1);
            if (ray != null && ty > ry) {
                int sx = (f >> 1) & 3;
                // Centres the narrower column inside the 9px strip; width 3 gives off 3.
                int off = (9 - beamW) / 2;
                // Tiled in 16px pieces from the top down; the last piece is cut to the remaining
                // height.
                for (int yy = ry; yy < ty; yy += 16) {
                    g.drawRegion(ray, off, sx * 16, beamW, Math.min(16, ty - yy), 0,
                            tx - beamW / 2, yy, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                // Fallback used when the ray image is missing or the target is not below the top
                // edge.
                g.setColor(0xC4FBE4);
                g.fillRect(tx - beamW / 2, ry, beamW, ty - ry);
            }
            // Bút rơi từ đỉnh màn hình xuống mục tiêu trong 5 frame đầu
            if (p <= 5 && burn != null) {
                int rimg = ty - 6 - ry;
                // Linear drop over 5 ticks: p 0 at the top, p 5 at 6px above the target point.
                int sy = ry + rimg * p / 5;
                g.drawRegion(burn, 0, (f / 3 & 3) * 24, 20, 24, 0, tx - 10, sy - 14, Graphics.TOP | Graphics.LEFT);
            }
            // Chạm mục tiêu: nổ một lần và mục tiêu trúng đòn
            if (p >= 6 && !trailDone[t]) {
                trailDone[t] = true;
                NoiTaiFx.hoatAnh(getImage(IMG_BLANK), 32, 32, 6, 2, tx, fg.y - 14, f, 0);
                for (int i = 0; i < 6; i++) {
                    spawnParticle(tx + nextRandom(13) - 6, fg.y - 10, nextRandom(9) - 4,
                            -nextRandom(9) - 2, 8 + nextRandom(6), i % 2 == 0 ? 0xFFE27A : 0x7FF0C0);
                }
                try {
                    // Fighters in state 5 are not hit.
                    if (fg.state != 5) fg.takeHit(fg.mode != 0 ? 2 : 0);
                } catch (Throwable ignored) { }
            }
        }
    }

    // ===== Điểm ngọc lan (msgLan) =====
    static final int LIGHT_SLOTS = 4;
    static final int[] lightX = new int[LIGHT_SLOTS], lightY = new int[LIGHT_SLOTS],
            lightExpire = new int[LIGHT_SLOTS], lightCount = new int[LIGHT_SLOTS];
    static final int[][] lightIds    = new int[LIGHT_SLOTS][16];
    static final int[][] lightValues = new int[LIGHT_SLOTS][16];

    public static void msgLan(DataInputStream dis) {
        try {
            // Packet: count byte, then per point a skipped byte, x and y shorts, a target count
            // byte and that many id byte plus int value pairs. Targets past 16 are still read so
            // the stream stays aligned.
            int list = dis.readByte();
            // Every point in one packet gets the same expiry, 2000 ticks from now.
            int expire = Game.tick + 2000;
            for (int i = 0; i < list; i++) {
                dis.readByte();
                int x = dis.readShort(), y = dis.readShort();
                int c = dis.readByte();
                // Uses the first expired slot; if all are live, slot 0 is overwritten.
                int slot = 0;
                for (int s = 0; s < LIGHT_SLOTS; s++) {
                    if (lightExpire[s] <= Game.tick) { slot = s; break; }
                }
                lightX[slot] = x; lightY[slot] = y;
                lightExpire[slot] = expire;
                lightCount[slot] = 0;
                for (int j = 0; j < c; j++) {
                    int id = dis.readByte(), value = dis.readInt();
                    if (lightCount[slot] < 16) {
                        lightIds[slot][lightCount[slot]] = id;
                        lightValues[slot][lightCount[slot]] = value;
                        lightCount[slot]++;
                    }
                }
            }
        } catch (Throwable ignored) { }
    }

    // ===== Hạt rơi quanh người chơi Thơ Ngọc, mỗi 4 frame =====
    static void spawnTrailSparks(int f) {
        // Runs only on ticks divisible by 4.
        if ((f & 3) != 0) return;
        // Scans NoiTaiFx.slotUnits indices 0..31 for visible type 13 fighters that pass
        // NoiTaiFx.day.
        for (int s = 0; s < 32; s++) {
            Fighter u = NoiTaiFx.slotUnits[s];
            if (u == null || u.charType != 13 || !NoiTaiFx.day(s)) continue;
            if (!VpFx.isVisibleFighter(u)) continue;
            spawnParticle(u.x + nextRandom(25) - 12, u.y - nextRandom(20), nextRandom(3) - 1,
                    -3 - nextRandom(3), 8 + nextRandom(6), nextRandom(3) == 0 ? 0xFFFFFF : 0x7FF0C0);
        }
    }

    // ===== Hạt, vòng và chữ bay =====
    static final int PARTICLE_MAX = 96;
    static final int[] particleX = new int[PARTICLE_MAX], particleY = new int[PARTICLE_MAX],
            particleVX = new int[PARTICLE_MAX], particleVY = new int[PARTICLE_MAX],
            particleLife = new int[PARTICLE_MAX], particleMaxLife = new int[PARTICLE_MAX],
            particleColor = new int[PARTICLE_MAX], particleKind = new int[PARTICLE_MAX],
            particleRadius = new int[PARTICLE_MAX];   // bán kính vòng / giá trị chữ

    /**
     * Starts at MIN_VALUE so the first overlay call always advances motion.
     */
    static int lastFrameTick = Integer.MIN_VALUE;

    /**
     * First slot with no life left, or -1 when full, in which case every spawn call silently drops
     * the effect.
     */
    static int findSlot() {
        for (int i = 0; i < PARTICLE_MAX; i++) {
            if (particleLife[i] <= 0) return i;
        }
        return -1;
    }

    static void spawnParticle(int x, int y, int vx, int vy, int life, int color) {
        int i = findSlot(); if (i < 0) return;
        particleKind[i] = 0;
        // Shifted into 1/16 px fixed point.
        particleX[i] = x << 4; particleY[i] = y << 4;
        particleVX[i] = vx; particleVY[i] = vy;
        particleLife[i] = life; particleMaxLife[i] = life;
        particleColor[i] = color;
    }

    // Vòng lan (particleKind 1): bán kính nở từ nhỏ tới radius theo tuổi
    static void spawnRing(int x, int y, int color, int life, int radius) {
        int i = findSlot(); if (i < 0) return;
        particleKind[i] = 1;
        particleX[i] = x << 4; particleY[i] = y << 4;
        particleVX[i] = 0; particleVY[i] = 0;
        particleLife[i] = life; particleMaxLife[i] = life;
        particleColor[i] = color; particleRadius[i] = radius;
    }

    // Số bay (kind 2): "+máu" có viền, nổi lên chậm dần
    static void spawnText(int x, int y, int value) {
        int i = findSlot(); if (i < 0) return;
        particleKind[i] = 2;
        particleX[i] = x << 4; particleY[i] = y << 4;
        // Rises 2.5px per tick at first, since overlay moves by velocity * 4 sixteenths.
        particleVX[i] = 0; particleVY[i] = -10;
        particleLife[i] = 26; particleMaxLife[i] = 26;
        particleColor[i] = 0x5CF0A8; particleRadius[i] = value;
    }

    // Vẽ lớp FX; chỉ cập nhật chuyển động một lần mỗi frame
    public static void overlay(Graphics g) {
        try {
            int frame = Game.tick;
            // Motion and life advance only when the tick changed, so drawing twice in one tick
            // does not double speed.
            boolean step = frame != lastFrameTick;
            lastFrameTick = frame;
            drawTrails(g);
            if (step) spawnTrailSparks(frame);
            for (int i = 0; i < PARTICLE_MAX; i++) {
                if (particleLife[i] <= 0) continue;
                if (step) {
                    // Velocity times 4 sixteenths means velocity / 4 px per tick.
                    particleX[i] += particleVX[i] * 4;
                    particleY[i] += particleVY[i] * 4;
                    if (particleKind[i] == 0) {
                        // Sparks gain 1 downward velocity per tick.
                        particleVY[i] += 1;
                    } else if (particleKind[i] == 2) {
                        // Text slows from -10 until it reaches -2, then keeps that speed.
                        if (particleVY[i] < -2) particleVY[i] += 1;  // nổi dần rồi chậm lại
                    }
                    // A particle whose life ends this tick is not drawn.
                    if (--particleLife[i] <= 0) continue;
                }
                int x = particleX[i] >> 4, y = particleY[i] >> 4;
                if (particleKind[i] == 0) {
                    // Full colour for the first half of life, the DragonFx.sang variant
                    // afterwards.
                    g.setColor(particleLife[i] * 2 > particleMaxLife[i] ? particleColor[i]
                            : DragonFx.sang(particleColor[i]));
                    // 2px while more than two thirds of life remains, then 1px.
                    int size = particleLife[i] * 3 > particleMaxLife[i] * 2 ? 2 : 1;
                    g.fillRect(x, y, size, size);
                } else if (particleKind[i] == 1) {
                    // Radius grows with age: a ring of life 6 and radius 24 is first drawn at life
                    // 5, progress 2, r 8, and last at life 1, r 24.
                    int progress = particleMaxLife[i] - particleLife[i] + 1;
                    int r = particleRadius[i] * progress / particleMaxLife[i];
                    // White during the first third of life, then its own colour.
                    g.setColor(particleLife[i] * 3 > particleMaxLife[i] * 2 ? 0xFFFFFF : particleColor[i]);
                    g.drawArc(x - r, y - r, r * 2, r * 2, 0, 360);
                    if (r > 2) {
                        g.setColor(particleColor[i]);
                        g.drawArc(x - r + 1, y - r + 1, r * 2 - 2, r * 2 - 2, 0, 360);
                    }
                } else {
                    String text = "+" + particleRadius[i];
                    Font prevFont = g.getFont();
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                    g.setColor(0x0A3020);
                    // Eight offset copies in the dark colour form a 1px outline.
                    for (int d = -1; d <= 1; d++) {
                        for (int e = -1; e <= 1; e++) {
                            if (d != 0 || e != 0) g.drawString(text, x + d, y + e, Graphics.BOTTOM | Graphics.HCENTER);
                        }
                    }
                    // White while life is above max - 5, then the heal colour.
                    g.setColor(particleLife[i] > particleMaxLife[i] - 5 ? 0xFFFFFF : particleColor[i]);
                    g.drawString(text, x, y, Graphics.BOTTOM | Graphics.HCENTER);
                    // Restores the caller's font.
                    g.setFont(prevFont);
                }
            }
        } catch (Throwable ignored) { }
    }

    // Xoá toàn bộ FX đang chạy
    static void resetFx() {
        // Only expiries, timers and lives are cleared; stale data stays but is inactive.
        for (int i = 0; i < HIT_SLOTS; i++) hitExpire[i] = 0;
        for (int i = 0; i < LIGHT_SLOTS; i++) lightExpire[i] = 0;
        for (int i = 0; i < TRAIL_SLOTS; i++) trailTimer[i] = 0;
        for (int i = 0; i < PARTICLE_MAX; i++) particleLife[i] = 0;
    }

    // ===== Vẽ đường ngắm với trọng lực/gió riêng của Thơ Ngọc.
    //             Trả true = đã vẽ -> bỏ qua đường ngắm gốc =====
    public static boolean xem(Fighter player, Graphics g, int kind,
            int sx, int sy, int dx, int dy,
            int vx, int vy, int br, int pathColor) {
        // Handles only a living type 13 player with kind 0; false lets the default aim line draw.
        if (!laTN(player) || player.dead || kind != 0) return false;
        try {
            // Screen wind scaled by the wind percent; windX 30 with wind 70 gives 21.
            int windX = GameScreen.windX * wind / 100;
            int windY = GameScreen.windY * wind / 100;
            g.setColor(pathColor);
            int cx = sx, cy = sy;
            int wxFrac = 0, wyFrac = 0, gyFrac = 0;
            short maxSteps = Fighter.aimSteps;
            // Mô phỏng từng bước; gió và trọng lực cộng dồn theo phần trăm
            for (int tick = 1; maxSteps < 0 || tick < maxSteps; tick++) {
                int nx = cx + dx, ny = cy + dy;
                CostumeFx.aimLine(g, cx, cy, nx, ny);
                {
                    // Wind and gravity build up in hundredths; once a total reaches 100 its whole
                    // part is added to the velocity and the remainder kept. Gravity 150 adds 1,
                    // keeps 50, then adds 2 the next tick.
                    wxFrac += windX;
                    gyFrac += gravity;
                    wyFrac += windY;
                    if (Math.abs(wxFrac) >= 100) { dx += wxFrac / 100; wxFrac %= 100; }
                    if (Math.abs(wyFrac) >= 100) { dy += wyFrac / 100; wyFrac %= 100; }
                    if (Math.abs(gyFrac) >= 100) { dy += gyFrac / 100; gyFrac %= 100; }
                    // Stops once falling below the bottom of the camera view or more than 100px
                    // outside the level horizontally.
                    if (dy > 0 && ny > Screen.cameraY + Game.height) return true;
                    if (nx < -100 || nx > Level.width + 100) return true;
                }
                cx = nx; cy = ny;
                // Hard cap of about 2000 steps.
                if (tick > 2000) return true;
            }
            return true;
        } catch (Throwable error) {
            // A failure still returns true, so the default line is not drawn over a partial one.
            return true;
        }
    }

    // ===== Gói điểm hồi máu: vị trí + danh sách mục tiêu và lượng hồi =====
    public static void msgHoi(DataInputStream dis) {
        try {
            // Packet: count byte, then per point x and y shorts, a target count byte and that many
            // id byte plus int value pairs; targets past 8 are read but dropped.
            int count = dis.readByte();
            int expire = Game.tick + 2000;
            for (int i = 0; i < count; i++) {
                int x = dis.readShort(), y = dis.readShort();
                int c = dis.readByte();
                int slot = 0;
                for (int s = 0; s < HIT_SLOTS; s++) {
                    // First expired slot; when all 12 are live, slot 0 is overwritten.
                    if (hitExpire[s] <= Game.tick) { slot = s; break; }
                }
                hitX[slot] = x; hitY[slot] = y;
                hitExpire[slot] = expire;
                hitCount[slot] = 0;
                for (int j = 0; j < c; j++) {
                    int id = dis.readByte(), value = dis.readInt();
                    if (hitCount[slot] < 8) {
                        hitIds[slot][hitCount[slot]] = id;
                        hitValues[slot][hitCount[slot]] = value;
                        hitCount[slot]++;
                    }
                }
            }
        } catch (Throwable ignored) { }
    }

    // ===== Gói cấu hình: chỉ áp dụng khi đúng loại 13 =====
    public static void msgTN(DataInputStream dis) {
        try {
            // Every field is read before the id check, so the stream is consumed even for other
            // character types.
            int cid = dis.readByte();
            dis.readBoolean();
            int thongGravity = dis.readShort();
            int thongWind = dis.readByte();
            int thongRange = dis.readShort();
            int thongHeal = dis.readByte();
            dis.readBoolean();
            int thongWhite = dis.readByte();
            if (cid != NV) return;
            // Out-of-range gravity or wind keeps the previous value; the other three are taken as
            // sent.
            if (thongGravity >= 10 && thongGravity <= 400) gravity = thongGravity;
            if (thongWind >= 0 && thongWind <= 100) wind = thongWind;
            healRange = thongRange;
            healPoints = thongHeal;
            whiteUses = thongWhite;
        } catch (Throwable ignored) { }
    }
}
