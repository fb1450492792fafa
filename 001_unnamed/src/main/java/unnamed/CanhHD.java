/*
 * Loads an indexed-colour sprite resource once, then draws extra overlay frames beside characters
 * whose first non-null item in slots 0-2 has category 11 (HD) or 10 (RONG). Colours are not stored
 * in the resource: for each new cache key the character is rendered twice onto two key-colour
 * backgrounds, the pixels that agree are kept, and a palette is derived from them. Palette-indexed
 * frames are then turned into RGB images and kept in a 12-slot least-recently-used table. truoc
 * sets veJe and clears daVe before calling CostumeFx.front0; lop0 draws only while veJe is set,
 * and sets daVe so truoc does not draw a second time.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import selnoVo.Game;

public final class CanhHD
{
    static final int HD = 11;
	
	static final int RONG = 10;
	
	/**
	 * Ping-pong sequence read at index tick mod 6, so the animation goes 0,1,2,3,2,1 and repeats.
	 */
	static final int[] PING = { 0, 1, 2, 3, 2, 1 };
	
	/**
	 * Set before the resource is read, so a failed load is never retried.
	 */
	static boolean napThu;
	
	static boolean coDuLieu;
	
	/**
	 * Pairs of (x, y) bytes that index the 40-pixel-wide render in bangMau; mC uses the same
	 * layout.
	 */
	static byte[] mS;
	
	static byte[] mC;
	
	static int cw;
	
	static int ch;
	
	static int cox;
	
	static int coy;
	
	static int nCanh;
	
	/**
	 * nCanh frames of cw*ch palette indices each, where index 0 is transparent.
	 */
	static byte[][] canh;
	
	static int sw;
	
	static int sh;
	
	static int sox;
	
	static int soy;
	
	static int nSung;
	
	/**
	 * Half of nSung; sung frames at or above ng are the second set and are darkened with sxToi.
	 */
	static int ng;
	
	static byte[][] sung;
	
	/**
	 * Five bytes for each of 30 or more offsets, read in ve as hornX, hornY, sung index, wingX,
	 * wingY; a sung index of 255 skips drawing.
	 */
	static byte[] moc;
	
	static int xaDx;
	
	static int xaDy;
	
	/**
	 * Channel multiplier out of 256, applied by anh to canh frames 4-7.
	 */
	static int xaToi;
	
	static int sxDx;
	
	static int sxDy;
	
	static int sxToi;
	
	static boolean coRong;
	
	static int rw;
	
	static int rh;
	
	static int rox;
	
	static int roy;
	
	static byte[][] canhR;
	
	/**
	 * Three bytes per offset: x, y and a flag byte; zero in the flag byte skips drawing.
	 */
	static byte[] mocR;
	
	static int rxDx;
	
	static int rxDy;
	
	static int rxToi;
	
	static final int NB = 12;
	
	/**
	 * Cache key for each slot; 0 marks an empty slot.
	 */
	static final int[] bKhoa = new int[12];
	
	static final int[] bNv = new int[12];
	
	/**
	 * Palette for each slot, as built by bangMau (12 entries) or bangMauRong (7 entries).
	 */
	static final int[][] bMau = new int[12][];
	
	/**
	 * Lazily filled images for each slot, indexed by frame number.
	 */
	static final Image[][] bAnh = new Image[12][];
	
	/**
	 * Last-use stamp taken from dem; the smallest stamp is evicted first.
	 */
	static final int[] bDung = new int[12];

    static int dem;
	
	/**
	 * Non-null only while truoc is running, which is what lets lop0 draw.
	 */
	static ItemSet veJe;
	
	static boolean daVe;
	
	/**
	 * Most recent key whose palette could not be built, and the tick when that happened.
	 */
	static int loiKhoa;
	
	static int loiLuc;
	
	/**
	 * Set by ve whenever it reaches a draw step; veKn reads and clears it.
	 */
	static boolean daCanh;
	
	static final int K1 = 0xFF00FF;
	
	static final int K2 = 0xFF00;

	private CanhHD()
	{

	}

    // Loads the wing / horn sprite data once; returns whether the main set is usable
	static boolean nap()
	{
        // Second and later calls return the first result, even when that first load failed.
        if (napThu) {
            return coDuLieu;
        }

        napThu = true;

		try {
			InputStream inputstream = new CanhHD().getClass().getResourceAsStream("/hondon/canh.bin");
			
			if (inputstream == null) {
				return false;
			}

			DataInputStream datainputstream = new DataInputStream(inputstream);
			int magic = datainputstream.readUnsignedShort();
			int version;
			
			// The version byte is read only when the magic value matches, and only versions 1 and
			// 2 are accepted.
			if (magic != 51790 || (version = datainputstream.readUnsignedByte()) < 1 || version > 2) {
                datainputstream.close();
				return false;
			}

			// Each count is a byte that counts two-byte coordinate pairs.
			mS = new byte[datainputstream.readUnsignedByte() * 2];
			datainputstream.readFully(mS);
			mC = new byte[datainputstream.readUnsignedByte() * 2];
			datainputstream.readFully(mC);
			cw = datainputstream.readUnsignedByte();
			ch = datainputstream.readUnsignedByte();
			cox = datainputstream.readUnsignedByte();
			coy = datainputstream.readUnsignedByte();
			nCanh = datainputstream.readUnsignedByte();
			canh = new byte[nCanh][cw * ch];

            int index;

			for (index = 0; index < nCanh; index++) {
                datainputstream.readFully(canh[index]);
            }
			
			sw = datainputstream.readUnsignedByte();
			sh = datainputstream.readUnsignedByte();
			sox = datainputstream.readUnsignedByte();
			soy = datainputstream.readUnsignedByte();
			nSung = datainputstream.readUnsignedByte();
			// For example nSung 6 gives ng 3, so sung frames 0-2 are the first set and 3-5 the
			// second.
			ng = nSung / 2;
			sung = new byte[nSung][sw * sh];

			for (index = 0; index < nSung; index++) {
                datainputstream.readFully(sung[index]);
            }
			
			int count = datainputstream.readUnsignedByte();
			moc = new byte[count * 5];
			datainputstream.readFully(moc);
			xaDx = datainputstream.readByte();
			xaDy = datainputstream.readByte();
			xaToi = datainputstream.readUnsignedByte();
			sxDx = datainputstream.readByte();
			sxDy = datainputstream.readByte();
			sxToi = datainputstream.readUnsignedByte();
            // Requires 8 canh frames and at least 30 moc entries, because ve indexes offsets 0-29;
            // it is fixed before the version-2 block, so a version-1 file can still be usable.
            coDuLieu = nCanh == 8 && count >= 30;
			
			if (version >= 2) {
				rw = datainputstream.readUnsignedByte();
				rh = datainputstream.readUnsignedByte();
				rox = datainputstream.readUnsignedByte();
				roy = datainputstream.readUnsignedByte();
				int ri = datainputstream.readUnsignedByte();
				canhR = new byte[ri][rw * rh];

				for (int index2 = 0; index2 < ri; index2++) {
                    datainputstream.readFully(canhR[index2]);
                }
				
				int ui = datainputstream.readUnsignedByte();
				mocR = new byte[ui * 3];
				datainputstream.readFully(mocR);
                rxDx = datainputstream.readByte();
                rxDy = datainputstream.readByte();
                rxToi = datainputstream.readUnsignedByte();
                // Same rule for the RONG set: 8 frames and at least 30 mocR entries.
                coRong = ri == 8 && ui >= 30;
			}

            datainputstream.close();
		} catch (Throwable _ex) {
            coDuLieu = false;
            coRong = false;
		}

        return coDuLieu;
	}

	/**
	 * Draws the nguocLai variant first, ignoring any error, then always lets DragonFx draw on top
	 * of it.
	 */
	public static void than(ItemSet entity, Graphics g, int facing, int stance, int x, int y)
	{
		try {
			ve(entity, g, facing, stance, x, y, true, -1);
		} catch (Throwable _ex) {

        }

		DragonFx.veThan(entity, g, facing, stance, x, y);
	}

	/**
	 * If lop0 drew during CostumeFx.front0, daVe is true and the fallback draw is skipped; the
	 * fallback also requires a HD/RONG character with no costume.
	 */
	public static void truoc(ItemSet entity, Graphics g, int facing, int stance, int x, int y)
	{
		veJe = entity;
		daVe = false;
		CostumeFx.front0(entity, g, facing, stance, x, y);

		try {
			if (!daVe && nvCua(entity) >= 0 && costume(entity) < 0) {
                ve(entity, g, facing, stance, x, y, false, -1);
            }
		} catch (Throwable _ex) {

        }

		veJe = null;
		NangCapFx.front(entity, g, facing, stance, x, y);
	}

	/**
	 * Hook for each costume layer: draws the costume frame through CostumeFx, then, for body parts
	 * 10 and 11 inside truoc, draws the overlay at a phase derived from the frame id.
	 */
	public static void lop0(Graphics g, Image sprite, short[] apSkinTable, int currentFrameID,
                               int direction, int bodyPart, int posX, int centerY)
	{
		CostumeFx.layer(g, sprite, apSkinTable, currentFrameID, direction, bodyPart, posX, centerY);

		if ((bodyPart != 11 && bodyPart != 10) || veJe == null) {
            return;
        }

		try {
            // A table of 540 or more entries uses frameID/30 directly; shorter tables multiply it
            // by 3, e.g. frame 65 gives 2*3 = 6.
            int phase = (apSkinTable.length >= 540) ? (currentFrameID / 30) : ((currentFrameID / 30) * 3);
            daVe = true;
            ve(veJe, g, direction, -1, posX, centerY, false, phase);
		} catch (Throwable _ex) {

        }
	}

	/**
	 * entity.paint may reach ve; when ve drew, the name of the selected character is drawn
	 * centred, 62 pixels above mid-screen.
	 */
	public static void veKn(ItemSet entity, Graphics g, int x1, int y1, int a1, int b1)
	{
		daCanh = false;
		entity.paint(g, x1, y1, a1, b1);

        if (!daCanh) {
            return;
        }

        daCanh = false;

		try {
			FontDraw.titleFont.drawString(g, NvMoiFx.tenDs()[CharacterSelectScreen.selected], Game.width / 2, (Game.height >> 1) - 62, 2);
		} catch (Throwable _ex) {

        }
	}

    // Returns the character type (HD or RONG) of the entity, or -1
	static int nvCua(ItemSet entity)
	{
		// Arrays shorter than 5 are rejected because khoa scans slots 0-4.
		if (entity == null || entity.items == null || entity.items.length < 5) {
            return -1;
        }

		for (int index = 0; index < 3; index++) {
			if (entity.items[index] != null) {
				byte type = entity.items[index].category;

				// Only the first non-null slot among 0-2 decides; later slots are not checked.
				return (type == HD || type == RONG) ? type : -1;
			}
		}

		return -1;
	}

	/**
	 * When CostumeFx.swE is this entity and swS is set, slots 1 and 2 are swapped for swS's items
	 * during the query, and the finally block restores them even if costume throws.
	 */
	static int costume(ItemSet entity)
	{
		if (CostumeFx.swE != entity || CostumeFx.swS == null) {
            return CostumeFx.costume(entity);
        }

		Item item2 = entity.items[2];
		Item item1 = entity.items[1];
        entity.items[2] = CostumeFx.swS[2];
        entity.items[1] = CostumeFx.swS[1];

		try {
			return CostumeFx.costume(entity);
		} finally {
            entity.items[2] = item2;
            entity.items[1] = item1;
        }
	}

	/**
	 * Uses the phase override phV only for the entity stored in phE.
	 */
	static int pha(ItemSet entity)
	{
		return (CostumeFx.phE == entity) ? CostumeFx.phV : DragonFx.phaseOf(entity);
	}

    // Cache key of the wing set to draw: costume, private skin (200000+) or layered skin (100000+), 0 for none
	static int khoa(ItemSet entity, int bodyPart, int stance, boolean nguocLai)
	{
		// Key ranges: 1+costume for the nguocLai costume case, 100000+ for SkinTangFx skins,
		// 200000+ for SkinRiengFx skins, 0 for nothing to draw.
		Item[] items;

		if (nguocLai && CostumeFx.rongE == entity) {
            int sizeID = costume(entity);

			return (sizeID >= 0) ? (1 + sizeID) : 0;
        }

		// In all other cases a costume suppresses the skin overlays.
		if (costume(entity) >= 0) {
            return 0;
        }

		// Only stances 0-9 other than 6 and 7 get a skin key.
		if (stance >= 0 && stance <= 9 && stance != 6 && stance != 7) {
			items = entity.items;

			if (items[1] != null && SkinRiengFx.la(items[1])) {
				int skinID = SkinRiengFx.skinOf(entity);

				if (skinID <= 0) {
					return 0;
				}

				int slot = SkinRiengFx.loadSkin(skinID);
				
				// Requires a loaded slot with an atlas for part 2 (RONG) or part 3; otherwise
				// nothing is drawn.
				return (slot >= 0 && SkinRiengFx.atlas(slot, (bodyPart == RONG) ? 2 : 3) != null) ? (200000 + skinID) : 0;
			}

			for (int index = 0; index < 5; index++) {
				if (items[index] != null && SkinTangFx.la(items[index])) {
                    // Only the low byte of the skin id is kept; e.g. skinOf giving 0x1234 yields
                    // 100000+0x34 = 100052.
                    return 100000 + (SkinTangFx.skinOf(items[index].itemId) & 255);
                }
			}
		}

		return 0;
	}

	/**
	 * frame >= 0 comes from lop0 and uses the costume key with frame as the offset; otherwise the
	 * key comes from khoa and the offset is stance*3 + phase.
	 */
	static void ve(ItemSet entity, Graphics g, int direction, int stance, int posX, int groundY,
                  boolean nguocLai, int frame)
	{
		int bodyPart = nvCua(entity);

		if (bodyPart < 0 || !nap() || (bodyPart == RONG && !coRong)) {
            return;
        }

		int AppearanceID;
		int offset;

		if (frame >= 0) {
            int costumeID = costume(entity);

			if (costumeID < 0) {
                return;
            }

            AppearanceID = 1 + costumeID;
            offset = frame;
		} else {
			AppearanceID = khoa(entity, bodyPart, stance, nguocLai);

			if (AppearanceID == 0) {
				return;
			}

			// e.g. stance 4 with phase 2 gives offset 14, so moc is read from byte 70.
			offset = (stance * 3) + pha(entity);
        }

		// Offsets must stay within the 30 entries nap demanded.
		if (offset < 0 || offset >= 30) {
            return;
        }

        // The tick is masked non-negative so the modulo below stays in 0..5; e.g. tick 20 and
        // hash&7 = 3 give (5+3)%6 = 2, so PING gives frame 2.
        int tick = Game.tick & 2147483647;
        // flap phase, shifted per entity so characters don't flap in sync
        int wingFrame = PING[((tick >> 2) + (entity.hashCode() & 7)) % 6];
        boolean flip = direction == 2;

		int base;

		if (bodyPart == RONG) {
			base = offset * 3;

			if (mocR[base + 2] == 0) {
                return;
            }

            // Adding 1000000 keeps RONG keys from colliding with HD keys in the shared cache; oDem
            // strips it again before building the palette.
            int id = oDem(AppearanceID + 1000000, entity, 10);
			
			// Palette entry 6 is set to 1 by tinhMau when the skin already has its own matching
			// pixels, and then nothing is drawn.
			if (id >= 0 && bMau[id][6] == 0) {
                byte posX2 = mocR[base];
                byte posY2 = mocR[base + 1];
                daCanh = true;

				if (nguocLai) {
					// The nguocLai variant uses frames 4-7 and its own extra offset.
					veAnh(g, anh(id, 4 + wingFrame), posX2 + rxDx - rox, posY2 + rxDy - roy, flip, posX, groundY, 16);
                } else {
                    veAnh(g, anh(id, wingFrame), posX2 - rox, posY2 - roy, flip, posX, groundY, 16);
                }
            }
		} else {
			base = offset * 5;
			int index = moc[base + 2] & 255;
			if(index == 255) {
				return;
			}
			int id = oDem(AppearanceID, entity, 11);

			if (id < 0) {
				return;
            }

            byte hornX = moc[base];
            byte hornY = moc[base + 1];
            byte wingX = moc[base + 3];
            byte wingY = moc[base + 4];
            // Palette entry 11 plays the same role for the HD set, hiding only the canh frame
            // while the sung frame is still drawn.
            boolean showWings = bMau[id][11] == 0;
			daCanh = true;

			if (nguocLai) {
				if (showWings) {
					veAnh(g, anh(id, 4 + wingFrame), wingX + xaDx - cox, wingY + xaDy - coy, flip, posX, groundY, 20);
				}
				// Sung frames sit after the 8 canh frames; the nguocLai variant takes the second
				// half, starting at ng.
				veAnh(g, anh(id, 8 + ng + index), hornX + sxDx - sox, hornY + sxDy - soy, flip, posX, groundY, 20);
			} else {
				if (showWings) {
					veAnh(g, anh(id, wingFrame), wingX - cox, wingY - coy, flip, posX, groundY, 20);
                }
				veAnh(g, anh(id, 8 + index), hornX - sox, hornY - soy, flip, posX, groundY, 20);
			}
		}
	}

	/**
	 * Anchors the image top at y-32+dy; when mirrored, the left edge is reflected around x: with x
	 * 100, anchor 20, dx 5 and width 12, the image starts at 85 unmirrored and ends at 115
	 * mirrored.
	 */
	static void veAnh(Graphics g, Image imgMap1, int dx, int dy, boolean flip, int x, int y,
                  int anchor)
	{
		if (imgMap1 == null) {
            return;
        }

		int mapID = imgMap1.getWidth();

		if (flip) {
            int fx = 2;

            // Transform 2 is the MIDP horizontal mirror, and anchor 20 is top-left.
            g.drawRegion(imgMap1, 0, 0, mapID, imgMap1.getHeight(), fx, x + anchor - dx - mapID, y - 32 + dy, 20);
		} else {
            g.drawImage(imgMap1, x - anchor + dx, y - 32 + dy, 20);
        }
	}

    // Finds or builds the cache slot for a key; failed keys are not retried for 90 ticks
	static int oDem(int AppearanceID, ItemSet entity, int bodyPart)
	{
		int i = 0;

		while (i < 12) {
            if (bKhoa[i] == AppearanceID) {
				// A hit only refreshes the use stamp.
				bDung[i] = ++dem;

				return i;
            }
            i++;
        }

		int tick = Game.tick;

		// Only one failing key is remembered; it is retried once 90 ticks have passed, or earlier
		// if the tick value wraps.
		if (AppearanceID == loiKhoa && tick - loiLuc >= 0 && tick - loiLuc < 90) {
            return -1;
        }

		int[] paletteColors;

		try {
            paletteColors = tinhMau(AppearanceID % 1000000, entity, bodyPart);
		} catch (Throwable _ex) {
            paletteColors = null;
        }

		if (paletteColors == null) {
			loiKhoa = AppearanceID;
            loiLuc = tick;

			return -1;
		}

		i = 0;
		int minAppearanceID = 0;

		// Takes the first empty slot; otherwise the slot with the smallest stamp, scanning from
		// slot 0.
		while (i < 12) {
			if (bKhoa[i] == 0) {
				minAppearanceID = i;
				break;
			} else if (bDung[i] < bDung[minAppearanceID]) {
				minAppearanceID = i;
            }
            i++;
		}

		bKhoa[minAppearanceID] = AppearanceID;
        bNv[minAppearanceID] = bodyPart;
        bMau[minAppearanceID] = paletteColors;
        // The RONG set holds 8 canh frames; the HD set holds 8 canh frames plus nSung sung frames.
        bAnh[minAppearanceID] = new Image[(bodyPart == RONG) ? 8 : (8 + nSung)];
        bDung[minAppearanceID] = ++dem;

		return minAppearanceID;
	}

	/**
	 * Converts one palette-indexed frame to ARGB on first use and stores it in the slot; index 0
	 * stays fully transparent.
	 */
	static Image anh(int id, int frame)
	{
		Image[] currentImg = bAnh[id];

		if (currentImg[frame] != null) {
            return currentImg[frame];
        }

		byte[] imgData;
		int frameW;
		int frameH;
		int paletteIndex;
		// 256 means no darkening.
		int out1 = 256;
		
		if (bNv[id] == RONG) {
            imgData = canhR[frame];
            frameW = rw;
            frameH = rh;
            paletteIndex = 0;

			if (frame >= 4) {
                out1 = rxToi;
            }
		} else if (frame < 8) {
            imgData = canh[frame];
            frameW = cw;
            frameH = ch;
            paletteIndex = 0;

			if (frame >= 4) {
                out1 = xaToi;
            }
		} else {
            imgData = sung[frame - 8];
            frameW = sw;
            frameH = sh;
            // Sung frames read palette entries 6 onward; canh frames read entries 0 onward.
            paletteIndex = 6;

			if (frame - 8 >= ng) {
                out1 = sxToi;
            }
		}

        int[] colPal = bMau[id];
        int[] clr = new int[frameW * frameH];

		for (int k = 0; k < clr.length; k++) {
            byte colorIndex = imgData[k];

			if (colorIndex > 0) {
				// Index k maps to palette entry paletteIndex + k - 1.
				int c = colPal[paletteIndex + colorIndex - 1];

				// darken all but the outline colour
				if (out1 != 256 && colorIndex != 1) {
					// Each channel is multiplied by out1/256, e.g. out1 128 turns 0x804020 into
					// 0x402010; index 1 keeps its colour.
					c = (((c >> 16 & 255) * out1) >> 8 << 16) | (((c >> 8 & 255) * out1) >> 8 << 8) | (((c & 255) * out1) >> 8);
				}

                clr[k] = 0xFF000000 | c;
			}
		}

		Image imgMap1 = Image.createRGBImage(clr, frameW, frameH, true);
		currentImg[frame] = imgMap1;

		return imgMap1;
	}

    // Renders the body on two key colours; pixels equal in both are the body itself
	static int[] tinhMau(int AppearanceID, ItemSet entity, int bodyPart)
	{
		int imgWidth = (bodyPart == RONG) ? 32 : 40;
		int[] p1 = veThu(AppearanceID, entity, 16711935, bodyPart, imgWidth);
		int[] p2 = veThu(AppearanceID, entity, 65280, bodyPart, imgWidth);

		if (p1 == null || p2 == null) {
            return null;
        }

        int[] clr = new int[imgWidth * 32];

		for (int i = 0; i < clr.length; i++) {
            int tbl = p1[i] & 16777215;
            // Only pixels that match in both renders, and are neither key colour, are kept; bit 24
            // is set so a black pixel is still non-zero and is not taken for background.
            clr[i] = (tbl != (p2[i] & 16777215) || tbl == 16711935 || tbl == 65280) ? 0 : (16777216 | tbl);
		}

		int[] imgRGB;

		if (bodyPart == RONG) {
            imgRGB = bangMauRong(clr);

			// For skin keys, the 7th palette entry becomes a flag that ve reads to skip drawing.
			if (AppearanceID >= 100000 && canhRieng(clr, DragonFx.than(), 32, 14, 22, 120)) {
                imgRGB[6] = 1;
            }
		} else {
            imgRGB = bangMau(clr);

			if (AppearanceID >= 100000 && canhRieng(clr, HonDonFx.than(), 40, 16, 20, 150)) {
                imgRGB[11] = 1;
            }
		}

		return imgRGB;
	}

	/**
	 * Counts render pixels in columns x and beyond of the first rows rows that fall on pixels with
	 * alpha of at most 128 in the reference image's rows starting at 96; true when the count
	 * reaches minClr.
	 */
	static boolean canhRieng(int[] bigImg, Image smallImg, int bigArrayWidth, int x, int rows, int minClr)
	{
		// The reference must be at least as wide as the render and 128 tall, so rows 96 to
		// 96+rows-1 exist for the 20 or 22 rows used.
		if (smallImg == null || smallImg.getWidth() < bigArrayWidth || smallImg.getHeight() < 128) {
            return false;
        }

		int count = 0;
		int[] arr = new int[bigArrayWidth * rows];

		smallImg.getRGB(arr, 0, bigArrayWidth, 0, 96, bigArrayWidth, rows);

		for (int i = 0; i < rows; i++) {
			for (int k = x; k < bigArrayWidth; k++) {
				if (bigImg[i * bigArrayWidth + k] != 0 && (arr[i * bigArrayWidth + k] >>> 24) <= 128) {
                    count++;
                }
			}
		}

		return count >= minClr;
	}

	/**
	 * Returns an n by 32 ARGB snapshot drawn over a solid bgColor, or null when the costume has no
	 * layer table.
	 */
	static int[] veThu(int AppearanceID, ItemSet entity, int bgColor, int bodyPart, int n)
	{
		Image img = Image.createImage(n, 32);
		Graphics g = img.getGraphics();

		g.setColor(bgColor);
		g.fillRect(0, 0, n, 32);

		int centerX = n / 2;

		if (AppearanceID < 100000) {
            int MapID = AppearanceID - 1;
            Image sprite = CostumeFx.atlas(MapID, bodyPart);

            short[] apSkinTable = (sprite != null) ? CostumeFx.bangLop(MapID, bodyPart) : null;
			
			if (apSkinTable == null) {
                return null;
            }

			int var = (apSkinTable.length >= 540) ? 3 : 1;

			// Layers are drawn at frame ids (5*var+1..4)*6 and then 5*var*6, so the last one ends
			// on top; with var 1 these are 36, 42, 48, 54 and 30.
			CostumeFx.layer(g, sprite, apSkinTable, (5 * var + 1) * 6, 0, bodyPart, centerX, 32);
			CostumeFx.layer(g, sprite, apSkinTable, (5 * var + 2) * 6, 0, bodyPart, centerX, 32);
			CostumeFx.layer(g, sprite, apSkinTable, (5 * var + 3) * 6, 0, bodyPart, centerX, 32);
			CostumeFx.layer(g, sprite, apSkinTable, (5 * var + 4) * 6, 0, bodyPart, centerX, 32);
			CostumeFx.layer(g, sprite, apSkinTable, 5 * var * 6, 0, bodyPart, centerX, 32);
		} else {
			ItemSet cur = CostumeFx.phE;
            int id = CostumeFx.phV;
            ItemSet exclude = CostumeFx.rongE;

			// phE and phV force phase 0 for this entity, and rongE is cleared for it; the finally
			// block restores all three even if drawing throws.
			CostumeFx.phE = entity;
			CostumeFx.phV = 0;

			if (exclude == entity) {
                CostumeFx.rongE = null;
            }

			try {
				if (bodyPart == RONG) {
                    DragonFx.veRong(entity, g, 0, 1, centerX, 32);
                } else {
                    HonDonFx.veThan(entity, g, 0, 1, centerX, 32);
                }
			} finally {
                CostumeFx.phE = cur;
                CostumeFx.phV = id;
                CostumeFx.rongE = exclude;
			}
		}

        int[] p = new int[n * 32];

        img.getRGB(p, 0, n, 0, 0, n, 32);

		return p;
	}

	/**
	 * Largest of the three channels, used as brightness.
	 */
	static int sang(int n)
	{
		int r = (n >> 16) & 255;
		int g = (n >> 8) & 255;
        int b = n & 255;

		return (r > g) ? ((r > b) ? r : b) : ((g > b) ? g : b);
	}

	static int toiNhat(int n)
	{
		int r = (n >> 16) & 255;
		int g = (n >> 8) & 255;
		int b = n & 255;

		return (r < g) ? ((r < b) ? r : b) : ((g < b) ? g : b);
	}

	/**
	 * (max-min)*255/max, e.g. 0xFF8000 gives 255; black gives 0 so there is no division by zero.
	 */
	static int baoHoa(int color)
	{
		int light = sang(color);

		return (light == 0) ? 0 : (((light - toiNhat(color)) * 255) / light);
	}

    // Collects distinct colours at least as bright as the limit, with their counts
	static int dem(int[] npcID, int n, int[] vNames, int[] r1, int fxBuff)
	{
		int num = 0;

		for (int k = 0; k < n; k++) {
			int currentNpcID = npcID[k];

			if (sang(currentNpcID) >= fxBuff) {
				int m = 0;

				while (m < num && vNames[m] != currentNpcID) {
                    m++;
                }

				if (m == num) {
                    vNames[num] = currentNpcID;
                    r1[num] = 0;
                    num++;
				}

                r1[m]++;
			}
		}

		return num;
	}

	/**
	 * Most frequent colour with brightness at least 40; ties go to the brighter colour, then to
	 * the larger value; -1 when no colour qualifies.
	 */
	static int phoBien(int[] npcID, int n)
	{
		int count = 0;
		int[] vNames = new int[n + 1];
		int[] r1 = new int[n + 1];

		count = dem(npcID, n, vNames, r1, 40);

		int num = -1;

		for (int i = 0; i < count; i++) {
			if (num < 0 || r1[i] > r1[num] || r1[i] == r1[num] && (sang(vNames[i]) > sang(vNames[num]) || sang(vNames[i]) == sang(vNames[num]) && vNames[i] > vNames[num])) {
				num = i;
            }
		}

		return (num >= 0) ? vNames[num] : -1;
	}

	/**
	 * Colour with the highest saturation*brightness among those seen at least twice and with
	 * brightness at least 90; the first one wins ties; -1 if none.
	 */
	static int noiBat(int[] npcID, int n)
	{
		int count = 0;
		int[] vNames = new int[n + 1];
		int[] r1 = new int[n + 1];

		count = dem(npcID, n, vNames, r1, 0);

		int num = -1;
		int num2 = -1;

		for (int i = 0; i < count; i++) {
			if (r1[i] >= 2 && sang(vNames[i]) >= 90) {
				int r = baoHoa(vNames[i]) * sang(vNames[i]);

				if (r > num2) {
                    num2 = r;
                    num = vNames[i];
				}
			}
		}

		return num;
	}

	/**
	 * Moves each channel fxBuff/256 of the way toward color2; e.g. black toward white with 92
	 * gives 0x5B5B5B.
	 */
	static int tron(int color1, int color2, int fxBuff)
	{
		int r = (color1 >> 16) & 255;
		int g = (color1 >> 8) & 255;
		int b = color1 & 255;

		r += (((((color2 >> 16) & 255) - r) * fxBuff) / 256);
		g += (((((color2 >> 8) & 255) - g) * fxBuff) / 256);
		b += ((((color2 & 255) - b) * fxBuff) / 256);

		return (r << 16) | (g << 8) | b;
	}

    // Builds a five-colour ramp (dark, shadow, base, highlight, specular) from a base colour
	static void thang(int color, int[] colorArr, int m)
	{
		int light = sang(color);

		// A dark colour is scaled so its brightest channel becomes about 72 (18432 = 72*256); e.g.
		// brightness 36 gives factor 512, which doubles each channel, capped at 255.
		if (light < 72) {
            light = 18432 / ((light > 1) ? light : 1);

			int r = (((color >> 16) & 255) * light) / 256;
			int b = (((color >> 8) & 255) * light) / 256;
			int q = ((color & 255) * light) / 256;

			color = ((r > 255 ? 255 : r) << 16) | ((b > 255 ? 255 : b) << 8) | (q > 255 ? 255 : q);
		}

		int bgColor;
		int highlightColor;
		int specularColor;

		// Near-white colours (every channel above 200) use a darkened base, keep the colour as
		// highlight and use white as specular.
		if (toiNhat(color) > 200) {
            int r = (((color >> 16) & 255) * 226) / 256;
			int g = (((color >> 8) & 255) * 226) / 256;
			int b = ((color & 255) * 226) / 256;

			bgColor = (r << 16) | (g << 8) | b;

			highlightColor = color;
            specularColor = 16777215;
		} else {
			bgColor = color;
            highlightColor = tron(color, 16777215, 92);
            specularColor = tron(color, 16777215, 176);
		}

		int r = (bgColor >> 16) & 255;
		int b = (bgColor >> 8) & 255;
		int a1 = bgColor & 255;

		int blueLight = ((a1 * 166) / 256) + 6;

		// Shadow and dark entries are scaled copies of the base, with a small added offset; entry
		// m+5 is left for the caller.
		colorArr[m + 1] = (((r * 148) / 256) << 16) | (((b * 150) / 256) << 8) | (blueLight > 255 ? 255 : blueLight);
		colorArr[m] = (((6 + (r * 34) / 256)) << 16) | ((5 + (b * 32) / 256) << 8) | (12 + (a1 * 44) / 256);
		colorArr[m + 2] = bgColor;
		colorArr[m + 3] = highlightColor;
		colorArr[m + 4] = specularColor;
	}

	/**
	 * The render must be 40 pixels wide; the colour at the mC points becomes the base ramp and the
	 * colour at the mS points becomes the ramp at entry 6, with entry 5 a glow colour.
	 */
	static int[] bangMau(int[] clr)
	{
		int[] bodyPixels = new int[mS.length / 2];
		int bodyCount = 0;

		for (int j = 0; j + 1 < mS.length; j += 2) {
			int c = clr[(mS[j + 1] * 40) + mS[j]];

			if (c != 0) {
                bodyPixels[bodyCount++] = c & 16777215;
            }
		}

		int[] cloakPixels = new int[mC.length / 2];
		int cloakCount = 0;

		for (int j = 0; j + 1 < mC.length; j += 2) {
            int c = clr[(mC[j + 1] * 40) + mC[j]];

			if (c != 0) {
                cloakPixels[cloakCount++] = c & 16777215;
            }
		}

		int[] allPixels = new int[clr.length];
		int allCount = 0;

		for (int j = 0; j < clr.length; j++) {
			if (clr[j] != 0) {
                allPixels[allCount++] = clr[j] & 16777215;
            }
		}

		int bodyColor = phoBien(cloakPixels, cloakCount);
		
		// Falls back to every kept pixel, then to a fixed grey.
		if (bodyColor < 0) {
            bodyColor = phoBien(allPixels, allCount);
        }

		if (bodyColor < 0) {
            bodyColor = 13158620;
        }

        int metalColor = phoBien(bodyPixels, bodyCount);
		
		if (metalColor < 0) {
            metalColor = bodyColor;
        }

		int[] vNames = new int[bodyCount + 1];
		int[] r1 = new int[bodyCount + 1];
        int count = dem(bodyPixels, bodyCount, vNames, r1, 40);
        int num = -1;
		int num2 = -1;
		
		// most and second most frequent colour; the brighter of the two wins
		for (int i = 0; i < count; i++) {
			// On a tie the earlier colour keeps first place.
			if (num >= 0 && r1[i] <= r1[num]) {
				if (num2 < 0 || r1[i] > r1[num2]) {
                    num2 = i;
                }
			} else {
				num2 = num;
                num = i;
            }
		}

		if (num >= 0) {
            metalColor = vNames[num];

			if (num2 >= 0 && sang(vNames[num2]) > sang(metalColor)) {
                metalColor = vNames[num2];
            }
		}

        int[] colorArr = new int[12];

        thang(bodyColor, colorArr, 0);

		int glow = noiBat(allPixels, allCount);
		// With no glow colour, the highlight is used instead.
		colorArr[5] = (glow >= 0) ? glow : colorArr[3];

		// Entry 11 is never written here and stays 0 unless tinhMau sets it.
		thang(metalColor, colorArr, 6);

		return colorArr;
	}

	/**
	 * Palette for the 32-wide RONG render: ramp from the commonest interior colour, glow at entry
	 * 5, entry 6 left as the skip flag.
	 */
	static int[] bangMauRong(int[] clr)
	{
		int[] allPixels = new int[clr.length];
		int allCount = 0;
		int[] interiorPixels = new int[clr.length];
		int interiorCount = 0;

		for (int j = 0; j < clr.length; j++) {
			if (clr[j] != 0) {
				int c = clr[j] & 16777215;
				allPixels[allCount++] = c;
				int jj = j & 31;
				int lev = j >> 5;

				// A pixel counts as interior when it is not on the edge of the 32 by 32 grid
				// (column j&31, row j>>5) and all four neighbours are kept pixels.
				if (jj > 0 && jj < 31 && lev > 0 && lev < 31 && clr[j - 1] != 0 && clr[j + 1] != 0 && clr[j - 32] != 0 && clr[j + 32] != 0) {
                    interiorPixels[interiorCount++] = c;
                }
			}
		}

		int bodyColor = phoBien(interiorPixels, interiorCount);
		
		if (bodyColor < 0) {
            bodyColor = phoBien(allPixels, allCount);
        }

		if (bodyColor < 0) {
            bodyColor = 13158620;
        }

        int[] colorArr = new int[7];

        thang(bodyColor, colorArr, 0);

		int glow = noiBat(allPixels, allCount);
		colorArr[5] = (glow >= 0) ? glow : colorArr[3];

		return colorArr;
	}
	
}
