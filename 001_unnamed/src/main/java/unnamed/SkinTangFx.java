/*
 * Draws replacement graphics for items with ids 89 to 93 (skins 0 to 4): body sprites, frames for
 * categories 10 and 11, inventory icons, auras around a character whose weapon carries such a
 * skin, and projectile trails. Each skin's images, its sprite table (tab.bin) and its 48-byte
 * parameter block (fx.bin) are loaded on first use from "/s<id>/" and kept in static per-skin
 * arrays. A tried flag next to each cache means a failed load is never repeated. shot must run
 * before bullet, because bullet draws with the skin that shot stored in danSkin.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class SkinTangFx {
   /**
    * First item id of the skinned range; skinOf subtracts the same 89 literally, so ids 89..93 map
    * to skins 0..4 (N of them).
    */
   public static final int ID0 = 89;
   public static final int N = 5;

   static final String[] ATLAS_FILES = new String[] {"t.png", "tn.png", "tg.png", "th.png"};
   static final String[] PART_FILES = new String[] {"i.png", "p.png", "ps.png", "v.png", "k.png", "dn.png", "b.png"};
   static final int IMG_ICON = 0;
   static final int IMG_P = 1;
   static final int IMG_PS = 2;
   static final int IMG_V = 3;
   static final int IMG_K = 4;
   static final int IMG_DN = 5;
   static final int IMG_B = 6;

   /**
    * Byte positions inside the fx block; the drawing methods read the same positions by literal
    * index, for example fx[26] and fx[27] for BULLET_W and BULLET_H.
    */
   static final int HDR_NO = 2;
   static final int PART_W = 3;
   static final int PART_H = 4;
   static final int PART_FRAMES = 5;
   static final int PART_W2 = 6;
   static final int PART_H2 = 7;
   static final int RING_X = 8;
   static final int RING_Y = 9;
   static final int RING_CY = 10;
   static final int RING_X2 = 11;
   static final int RING_Y2 = 12;
   static final int RING_CY2 = 13;
   static final int FX_TOC = 14;
   static final int LAT_OFFSET = 15;
   static final int VONG_W = 16;
   static final int VONG_H = 17;
   static final int VONG_FRAMES = 18;
   static final int VONG_Y = 19;
   static final int SPARK_W = 20;
   static final int SPARK_H = 21;
   static final int SPARK_FRAMES = 22;
   static final int SPARK_COUNT = 23;
   static final int SPARK_STYLE = 24;
   static final int SPARK_RANGE = 25;
   static final int BULLET_W = 26;
   static final int BULLET_H = 27;
   static final int BULLET_FRAMES = 28;
   static final int BULLET_TRAIL = 29;
   static final int HOVER_H = 30;
   static final int BACK_W = 32;
   static final int BACK_H = 33;
   static final int BACK_FRAMES = 34;
   static final int BACK_Y = 35;
   static final int BACK_PHASE = 36;
   static final int BACK_W2 = 37;
   static final int BACK_H2 = 38;
   static final int BACK_Y2 = 39;

   /**
    * Each of categories 0..9 owns 252 shorts of the table: 7 rows (poses 0..4 plus alternate rows
    * 5 and 6) of 6 parts, each part taking 6 shorts, so 10*252 = 2520 is where categories 12 and
    * 13 begin. Their 504 shorts end at 3024, where two 900-short blocks for categories 10 and 11
    * follow. These end exactly at 4824.
    */
   static final int ATLAS_OFFSET = 2520;
   static final int PART_TABLE_SIZE = 504;
   static final int FX_OFFSET_C = 900;
   static final int FX_OFFSET_D = 900;
   static final int FX_BYTES = 48;
   static final int TABLE_MIN_LEN = 4824;
   static final int DX2 = 5;

   /**
    * Turns a 0..3 beat counter into alternate-row phases 0,1,2,1; phase 0 means no alternate row.
    */
   static final int[] PHASE_TABLE = new int[] {0, 1, 2, 1};
   /**
    * Per-skin caches indexed 0..4; the matching tried flags stay true after a failed load so the
    * cache keeps null.
    */
   static final short[][] tables = new short[5][];
   static final boolean[] tableTried = new boolean[5];
   static final javax.microedition.lcdui.Image[][] atlasImages = new javax.microedition.lcdui.Image[5][4];
   static final boolean[][] atlasTried = new boolean[5][4];
   static final javax.microedition.lcdui.Image[][] partImages = new javax.microedition.lcdui.Image[5][7];
   static final boolean[][] partImageTried = new boolean[5][7];
   static final byte[][] fxData = new byte[5][];
   static final boolean[] fxTried = new boolean[5];

   /**
    * Skin of the weapon that fired last, or -1; bullet reads it for every projectile.
    */
   static int danSkin = -1;

   private SkinTangFx() {
   }

   /**
    * Example: id 91 gives skin 2; 88 or 94 gives -1.
    */
   static int skinOf(int itemId) {
      int w = itemId - 89;
      return w >= 0 && w < 5 ? w : -1;
   }

   /**
    * True only for a non-null item without hasIcon, with category 0 or more and an id in the
    * skinned range.
    */
   public static boolean la(Item item) {
      return item != null && !item.hasIcon && item.category >= 0 && skinOf(item.itemId) >= 0;
   }

   /**
    * Example: skin 2 and "t.png" give "/s91/t.png".
    */
   static String pathOf(int skin, String file) {
      return '/' + "s" + (89 + skin) + '/' + file;
   }

   /**
    * Reads an unsigned 16-bit count followed by that many shorts. The flag is set before reading,
    * so a missing, short or truncated file leaves null for good.
    */
   static short[] loadTable(int skin) {
      if (tables[skin] != null || tableTried[skin]) {
         return tables[skin];
      }

      tableTried[skin] = true;
      try {
         InputStream inputstream = (new SkinTangFx()).getClass().getResourceAsStream(pathOf(skin, "tab.bin"));
         if (inputstream == null) {
            return null;
         }

         DataInputStream datainputstream = new DataInputStream(inputstream);
         int len = datainputstream.readUnsignedShort();
         // Any table accepted here covers every fixed offset used by part and veRong, which top
         // out at 4824.
         if (len < 4824) {
            datainputstream.close();
            return null;
         }

         short[] table = new short[len];

         for (int i = 0; i < len; i++) {
            table[i] = datainputstream.readShort();
         }

         datainputstream.close();
         tables[skin] = table;
      } catch (Throwable e) {
         // A read error partway through leaves no partial table behind.
         tables[skin] = null;
      }

      return tables[skin];
   }

   /**
    * Loads one of the four atlas files on first request and caches the result, null included.
    */
   static javax.microedition.lcdui.Image loadAtlas(int skin, int idx) {
      if (atlasImages[skin][idx] == null && !atlasTried[skin][idx]) {
         atlasTried[skin][idx] = true;
         atlasImages[skin][idx] = NangCapFx.img(pathOf(skin, ATLAS_FILES[idx]));
      }

      return atlasImages[skin][idx];
   }

   /**
    * Same lazy load-once caching as loadAtlas, for the seven files in PART_FILES.
    */
   static javax.microedition.lcdui.Image loadPartImage(int skin, int idx) {
      if (partImages[skin][idx] == null && !partImageTried[skin][idx]) {
         partImageTried[skin][idx] = true;
         partImages[skin][idx] = NangCapFx.img(pathOf(skin, PART_FILES[idx]));
      }

      return partImages[skin][idx];
   }

   /**
    * Reads 32 bytes, plus 16 more for version 2. A version-1 block keeps bytes 32..47 at zero, so
    * the halo (fx[32]) and bullet (fx[26]) checks fail and those effects stay off.
    */
   static byte[] loadFx(int skin) {
      if (fxData[skin] == null && !fxTried[skin]) {
         fxTried[skin] = true;
         try {
            InputStream inputstream = (new SkinTangFx()).getClass().getResourceAsStream(pathOf(skin, "fx.bin"));
            if (inputstream == null) {
               return null;
            }

            byte[] data = new byte[48];
            DataInputStream datainputstream = new DataInputStream(inputstream);
            datainputstream.readFully(data, 0, 32);
            // header byte 'S' followed by version 1 or 2; version 2 carries 16 more bytes
            boolean ok = data[0] == 83 && (data[1] == 1 || data[1] == 2);
            if (ok && data[1] == 2) {
               datainputstream.readFully(data, 32, 16);
            }

            // A bad header drops the data; fxTried stays true, so later calls also return null.
            datainputstream.close();
            if (ok) {
               fxData[skin] = data;
            }
         } catch (Throwable e) {
            fxData[skin] = null;
         }

         return fxData[skin];
      }

      return fxData[skin];
   }

   /**
    * Clamps negative positions to 0.
    */
   static int nonNegative(int pos) {
      return pos < 0 ? 0 : pos;
   }

   /**
    * A table entry at base holds source x, source y, width, height, x offset and y offset. The
    * method returns false when the size is not positive or the region leaves the image. Anchor 20
    * is TOP|LEFT. For pose 2 the region is mirrored (transform 2) about posX. Example: char width
    * 24, xoff 3, width 10, posX 100: normal x = 100-12+3 = 91 (covers 91..101); mirrored x =
    * 100+12-3-10 = 99 (covers 99..109).
    */
   static boolean drawSprite(Graphics g, javax.microedition.lcdui.Image img, short[] table, int base, int type, int pose, int posX, int posY) {
      int len = table[base + 2];
      int h = table[base + 3];
      if (len > 0 && h > 0) {
         int srcX = table[base];
         int srcY = table[base + 1];
         if (srcX >= 0 && srcY >= 0 && srcX + len <= img.getWidth() && srcY + h <= img.getHeight()) {
            int w = NangCapFx.N6[type];
            int hh = NangCapFx.N7[type];
            int xoff = table[base + 4];
            int yoff = table[base + 5];
            if (pose == 2) {
               g.drawRegion(img, srcX, srcY, len, h, 2, posX + w / 2 - xoff - len, posY - hh + yoff, 20);
            } else {
               g.drawRegion(img, srcX, srcY, len, h, 0, posX - w / 2 + xoff, posY - hh + yoff, 20);
            }

            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * The low 3 bits of the actor's hashCode offset the beat so different actors do not pulse in
    * step. & binds after +. Example: spd 15 gives t 5, seed 6, (5+6)&3 = 3, phase 1.
    */
   static int phaseOf(ItemSet actor) {
      int t = UMinhDo.spd() / 3;
      int seed = actor != null ? actor.hashCode() & 7 : 0;
      return PHASE_TABLE[t + seed & 3];
   }

   /**
    * Returns false only when the item is not one this class handles or its table or atlas is
    * missing. Otherwise it returns true, even for parts and poses it draws nothing for and after
    * an exception.
    */
   public static boolean part(Item item, Graphics g, int pose, int part, int posX, int posY) {
      try {
         int skin = skinOf(item.itemId);
         int type = item.category;
         // Categories 12 and 13 use the second atlas and the table entries from 2520.
         boolean blueSet = type == 12 || type == 13;
         int atlasIdx = blueSet ? 1 : 0;
         // item.type 0..4 selects the animation row; categories above 9 other than 12 and 13 are
         // refused.
         if (skin < 0 || item.type < 0 || item.type > 4 || type > 9 && !blueSet) {
            return false;
         }

         short[] table = loadTable(skin);
         javax.microedition.lcdui.Image img = table != null ? loadAtlas(skin, atlasIdx) : null;
         if (img == null) {
            return false;
         }

         if (part >= 0 && part < 6 && (pose == 0 || pose == 2)) {
            // For the blue set, when ThienThanFx.an holds for the current actor the part is
            // reported drawn but nothing is drawn.
            if (blueSet && ThienThanFx.an(NvMoiFx.curJe)) {
               return true;
            }

            int animPose = item.type;
            // Example: category 3 starts at 756; category 13 starts at 2520+252 = 2772.
            int base = blueSet ? 2520 + 252 * (type - 12) : 252 * type;
            // pose 4 may use an alternate frame set picked by the beat phase
            if (animPose == 4) {
               int phase = phaseOf(NvMoiFx.curJe);
               if (phase > 0) {
                  // Phase 1 or 2 selects row 5 or 6. Example: base 0, part 2, phase 2 gives
                  // (6*6+2)*6 = 228. An empty or out-of-image alternate entry falls back to the
                  // normal row.
                  int alt = base + ((4 + phase) * 6 + part) * 6;
                  if (drawSprite(g, img, table, alt, type, pose, posX, posY)) {
                     return true;
                  }
               }
            }

            // Example: base 756, pose 3, part 1 gives 756 + (3*6+1)*6 = 870.
            int sprite = base + (animPose * 6 + part) * 6;
            drawSprite(g, img, table, sprite, type, pose, posX, posY);
            return true;
         }

         return true;
      } catch (Throwable e) {
         return true;
      }
   }

   /**
    * Category 10 uses atlas 2 with entries from 3024; category 11 uses atlas 3 from 3924. Each
    * holds 5 types of 30 frames at 6 shorts, which is 900 shorts. The category, not type, is
    * passed to drawSprite as its width index. Return values follow the same rule as part.
    */
   public static boolean veRong(Item item, Graphics g, int type, int frame, int pose, int posX, int posY) {
      try {
         int skin = skinOf(item.itemId);
         int cat = item.category;
         if (skin < 0 || cat != 10 && cat != 11 || type < 0 || type > 4) {
            return false;
         }

         short[] table = loadTable(skin);
         boolean isWave = cat == 10;
         javax.microedition.lcdui.Image img = table != null ? loadAtlas(skin, isWave ? 2 : 3) : null;
         if (img == null) {
            return false;
         }

         if (frame >= 0 && frame < 30) {
            // Example: category 10, type 1, frame 4 gives 3024 + (30+4)*6 = 3228.
            int base = (isWave ? 3024 : 3924) + (type * 30 + frame) * 6;
            drawSprite(g, img, table, base, cat, pose, posX, posY);
            return true;
         }

         return true;
      } catch (Throwable e) {
         return true;
      }
   }

   /**
    * Draws the skin's i.png with anchor 0, which MIDP treats as TOP|LEFT. Unlike part, an
    * exception here returns false.
    */
   public static boolean icon(Item item, Graphics g, int posX, int posY) {
      try {
         int skin = skinOf(item.itemId);
         javax.microedition.lcdui.Image img = skin >= 0 ? loadPartImage(skin, 0) : null;
         if (img == null) {
            return false;
         }

         g.drawImage(img, posX, posY, 0);
         return true;
      } catch (Throwable e) {
         return false;
      }
   }

   /**
    * Slot 1 of the actor's items is treated as the weapon; a missing slot, a null or hasIcon item,
    * or an id outside the range gives -1.
    */
   static int weaponSkin(ItemSet actor) {
      if (actor != null && actor.items != null && actor.items.length >= 2) {
         Item weapon = actor.items[1];
         return weapon != null && !weapon.hasIcon ? skinOf(weapon.itemId) : -1;
      } else {
         return -1;
      }
   }

   /**
    * Falls back to kind 0 when nvOf gives an index outside N6.
    */
   static int charKind(ItemSet actor) {
      int kind = NangCapFx.nvOf(actor);
      return kind >= 0 && kind < NangCapFx.N6.length ? kind : 0;
   }

   /**
    * Behind-the-character pass; x and y are not used for placement.
    */
   public static void back(ItemSet actor, Graphics g, int x, int y, int feetX, int feetY) {
      drawAura(actor, g, feetX, feetY, false);
   }

   /**
    * In-front pass, drawn after the character.
    */
   public static void front(ItemSet actor, Graphics g, int x, int y, int feetX, int feetY) {
      drawAura(actor, g, feetX, feetY, true);
   }

   /**
    * Layer order is halo (behind pass only), then ring and sparks, then flying objects. A nonzero
    * DeFx.cheDoNho mode skips the first three and switches the flying objects to their alternate
    * image and parameters. The seed uses hashCode bits 3..10.
    */
   static void drawAura(ItemSet actor, Graphics g, int feetX, int feetY, boolean front) {
      try {
         int skin = weaponSkin(actor);
         if (skin < 0) {
            return;
         }

         byte[] fx = loadFx(skin);
         if (fx == null) {
            return;
         }

         int kind = charKind(actor);
         // Kinds 12 and 13 draw no aura while ThienThanFx.an holds for the actor.
         if ((kind == 12 || kind == 13) && ThienThanFx.an(actor)) {
            return;
         }

         int tick = UMinhDo.spd();
         int seed = actor.hashCode() >> 3 & 255;
         int mode = DeFx.cheDoNho();
         int w = NangCapFx.N6[kind];
         int h = NangCapFx.N7[kind];
         if (mode == 0 && !front) {
            drawHalo(g, skin, fx, w, feetX, feetY, tick);
         }

         if (mode == 0) {
            drawRing(g, skin, fx, feetX, feetY, tick, front);
            drawSparks(g, skin, fx, w, h, feetX, feetY, tick, seed, front);
         }

         drawFlying(g, skin, fx, w, h, feetX, feetY, tick, seed, front, mode);
      } catch (Throwable e) {
      }

   }

   /**
    * Horizontal strip of frames in b.png, centred on feetX with its bottom at feetY+fx[35].
    * Example: t=58, step 4, 6 frames: 58/4 = 14, 14%6 = 2, so the source x is 2*fw.
    */
   static void drawHalo(Graphics g, int skin, byte[] fx, int w, int feetX, int feetY, int t) {
      int fw = fx[32];
      int fh = fx[33];
      if (fw > 0 && fh > 0) {
         javax.microedition.lcdui.Image img = loadPartImage(skin, 6);
         if (img == null) {
            return;
         }

         int frames = Math.max(1, fx[34]);
         int step = Math.max(1, fx[36]);
         int f = t / step % frames;
         int oy = fx[35];
         int sy = 0;
         // wide characters use the second row of the halo image when present
         if (w > 30 && fx[37] > 0 && fx[38] > 0 && img.getHeight() >= fh + fx[38]) {
            sy = fh;
            fw = fx[37];
            fh = fx[38];
            oy = fx[39];
         }

         // A frame that does not fit the image is silently not drawn.
         if ((f + 1) * fw <= img.getWidth() && sy + fh <= img.getHeight()) {
            g.drawRegion(img, f * fw, sy, fw, fh, 0, feetX - fw / 2, feetY + oy - fh, 20);
            return;
         }
      } else {
         return;
      }

   }

   /**
    * Frames are stacked vertically in v.png and advance every 4 ticks. rh > 1 guarantees a
    * non-empty upper half.
    */
   static void drawRing(Graphics g, int skin, byte[] fx, int feetX, int feetY, int t, boolean front) {
      int rw = fx[16];
      int rh = fx[17];
      if (rw > 0 && rh > 1) {
         javax.microedition.lcdui.Image img = loadPartImage(skin, 3);
         if (img == null) {
            return;
         }

         int frame = (t >> 2) % Math.max(1, fx[18]);
         int half = rh / 2;
         int oy = fx[19];
         int top = feetY + oy - half;
         if ((frame + 1) * rh <= img.getHeight() && rw <= img.getWidth()) {
            // upper half is drawn behind the character, lower half in front
            if (!front) {
               // Example: rh 9 gives 4 rows behind here and 5 rows in front at top+4.
               g.drawRegion(img, 0, frame * rh, rw, half, 0, feetX - rw / 2, top, 20);
            } else {
               g.drawRegion(img, 0, frame * rh + half, rw, rh - half, 0, feetX - rw / 2, top + half, 20);
            }

            return;
         }
      } else {
         return;
      }

   }

   /**
    * Draws at most 16 sparks. Each one derives its own pseudo-random values from seedMix: a life
    * cycle of 40..62 ticks, its age within it, and an x spread of ±range around feetX. Style
    * fx[24] picks the motion. 3 bursts outward along an angle. 2 flickers at a fixed random
    * height. 0 drifts down from height to the feet. Any other style rises from the feet. Styles
    * other than 2 and 3 also sway sideways.
    */
   static void drawSparks(Graphics g, int skin, byte[] fx, int w, int h, int feetX, int feetY, int t, int seed, boolean front) {
      int sw = fx[20];
      int sh = fx[21];
      int count = fx[23];
      if (sw > 0 && sh > 0 && count > 0) {
         javax.microedition.lcdui.Image img = loadPartImage(skin, 4);
         if (img == null) {
            return;
         }

         int frames = Math.max(1, fx[22]);
         if (frames * sw <= img.getWidth() && sh <= img.getHeight()) {
            int height = h - 24 + fx[30];
            // The spread widens by half of the character's width beyond 24 and is kept at least 1.
            int range = fx[25] + (w - 24) / 2;
            if (range < 1) {
               range = 1;
            }

            int mode = fx[24];
            if (count > 16) {
               count = 16;
            }

            for(int i = 0; i < count; ++i) {
               // odd sparks are drawn in front, even ones behind
               if ((i & 1) == 1 == front) {
                  int seedMix = i * 7919 + seed * 31;
                  int cycle = 40 + seedMix % 23;
                  int age = (t + seedMix) % cycle;
                  int dx = feetX + (seedMix >> 3) % (2 * range + 1) - range;
                  if (mode == 3) {
                     int dist = age * 256 / cycle;
                     // Ease-out: 256 - (256-dist)^2/256. Example: dist 128 gives 256 - 64 = 192,
                     // so the spark is already three quarters out at mid-life.
                     int rise = 256 - ((256 - dist) * (256 - dist) >> 8);
                     int ang = 16 + (seedMix >> 4) % 97;
                     int rr = range * rise >> 8;
                     // sn(ang+64) and sn(ang) serve as the x and y components, scaled by the
                     // radius and shifted down by 10 bits.
                     dx = feetX + (NangCapFx.sn(ang + 64) * rr >> 10);
                     int dy = feetY - h / 2 - (NangCapFx.sn(ang) * rr >> 10) - (dist * 6 >> 8);
                     int frame = age * frames / cycle;
                     g.drawRegion(img, frame * sw, 0, sw, sh, 0, dx - sw / 2, dy - sh / 2, 20);
                  } else {
                     int dy;
                     int frame;
                     if (mode == 2) {
                        dy = feetY - (seedMix >> 5) % (height + 1);
                        frame = age * frames / cycle;
                     } else {
                        dx += NangCapFx.sn(age * 512 / cycle + i * 40) * 3 >> 10;
                        if (mode == 0) {
                           dy = feetY - height + age * (height + 2) / cycle;
                        } else {
                           dy = feetY - 2 - age * height / cycle;
                        }

                        frame = ((age >> 2) + i) % frames;
                     }

                     g.drawRegion(img, frame * sw, 0, sw, sh, 0, dx - sw / 2, dy - sh / 2, 20);
                  }
               }
            }

            return;
         }
      } else {
         return;
      }

   }

   /**
    * Up to 4 objects are spaced evenly around one orbit; sn(phase+64) sets x and sn(phase) sets
    * the depth and y. Mode 0 scales the radius and torso height to the character's size relative
    * to 24. Other modes use p-s parameters fx[6], fx[7] and fx[11..13], with mode 1 shifted DX2
    * pixels right. Frames advance every 2 ticks, staggered by 3 per object.
    */
   static void drawFlying(Graphics g, int skin, byte[] fx, int w, int h, int feetX, int feetY, int t, int seed, boolean front, int mode) {
      int n = fx[2];
      if (n <= 0) {
         return;
      }

      if (n > 4) {
         n = 4;
      }

      javax.microedition.lcdui.Image img = loadPartImage(skin, mode > 0 ? 2 : 1);
      if (img == null) {
         return;
      }

      int frames = Math.max(1, fx[5]);
      int fwid;
      int fhei;
      int fradx;
      int frady;
      int torsoY;
      if (mode > 0) {
         fwid = fx[6];
         fhei = fx[7];
         fradx = fx[11];
         frady = fx[12];
         torsoY = fx[13];
         if (mode == 1) {
            feetX += 5;
         }
      } else {
         fwid = fx[3];
         fhei = fx[4];
         fradx = fx[8] + (w - 24) / 2;
         frady = fx[9];
         torsoY = fx[10] + (h - 24);
      }

      if (fwid > 0 && fhei > 0 && frames * fwid <= img.getWidth() && fhei <= img.getHeight()) {
         int spd = fx[14];
         int period = 256;
         int lat = fx[15] == 1 ? 1 : 0;

         for(int i = 0; i < n; ++i) {
            // objects orbit the character; the positive half of the orbit is in front
            int phase = t * spd / 16 + i * period / n + seed & 255;
            // & binds after +, so the whole sum wraps to 0..255. Example: t 10, spd 8, object 1 of
            // 2, seed 3: 5 + 128 + 3 = 136.
            int vy = NangCapFx.sn(phase);
            if (vy > 0 == front) {
               int vx = feetX + (NangCapFx.sn(phase + 64) * fradx >> 10);
               int py = feetY - torsoY + (vy * frady >> 10);
               int pose = 0;
               // With fx[15] set, objects on the far side of the orbit are drawn mirrored.
               if (lat != 0 && vy <= 0) {
                  pose = 2;
               }

               int f = ((t >> 1) + i * 3) % frames;
               g.drawRegion(img, f * fwid, 0, fwid, fhei, pose, vx - fwid / 2, py - fhei / 2, 20);
            }
         }

      } else {
         return;
      }
   }

   /**
    * Stores the shooter's weapon skin in the single static danSkin, so it applies to every bullet
    * drawn until the next shot. A non-skinned weapon stores -1, which turns bullets off.
    */
   public static void shot(ItemSet actor) {
      try {
         danSkin = weaponSkin(actor);
      } catch (Throwable e) {
         danSkin = -1;
      }

   }

   /**
    * Draws up to 16 trail sprites at earlier path points, oldest first, then the head at proj.step
    * clamped to the last point. Example: 4 frames, trail 3: points head-3, head-2 and head-1 use
    * frames 3, 2 and 1, and the head uses frame 0.
    */
   public static void bullet(Projectile proj, Graphics g) {
      try {
         int skin = danSkin;
         if (skin < 0 || proj == null) {
            return;
         }

         byte[] fx = loadFx(skin);
         if (fx == null || fx[26] <= 0 || fx[27] <= 0) {
            return;
         }

         javax.microedition.lcdui.Image img = loadPartImage(skin, 5);
         short[] px = proj.pathX;
         short[] py = proj.pathY;
         if (img != null && px != null && py != null && px.length != 0) {
            int bw = fx[26];
            int bh = fx[27];
            int frames = Math.max(1, fx[28]);
            if (frames * bw <= img.getWidth() && bh <= img.getHeight()) {
               int trail = fx[29];
               if (trail < 1) {
                  trail = 1;
               }

               if (trail > 16) {
                  trail = 16;
               }

               int head = proj.step;
               if (head >= px.length) {
                  head = px.length - 1;
               }

               // Guards a negative step and a pathY shorter than pathX.
               if (head < 0 || head >= py.length) {
                  return;
               }

               // trail frames along the previous path points, then the head itself
               for(int i = trail; i >= 1; --i) {
                  int idx = head - i;
                  if (idx >= 0) {
                     int f = frames > 1 ? 1 + (i - 1) * (frames - 1) / trail : 0;
                     g.drawRegion(img, f * bw, 0, bw, bh, 0, px[idx] - bw / 2, py[idx] - bh / 2, 20);
                  }
               }

               g.drawRegion(img, 0, 0, bw, bh, 0, px[head] - bw / 2, py[head] - bh / 2, 20);
               return;
            }
         } else {
            return;
         }
      } catch (Throwable e) {
      }

   }
}
