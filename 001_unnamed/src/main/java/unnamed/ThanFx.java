/*
 * Adds a higher pet tier, shown as tiers 3 to 5, on top of the base tiers 0 to 2 handled by DeFx.
 * It also draws that tier's orbiting sprite, particles and bullets. msgKL and msgCfg read server
 * data into a per-id value table and per-tier bonus tables. tierOfId, bacKL and bacMinh turn that
 * data into a tier, and the stat methods (dameKL, hpKL, csKL, hutMinh) look their bonuses up by
 * it. For drawing, back and front both run tinh, which stores the frame's sprite, anchor and
 * effect positions in static fields. The draw helpers then read those fields, so tinh must run
 * first in each frame.
 */
package unnamed;

import selnoVo.Game;
import selnoVo.TerrainMidlet;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ThanFx {
    /**
     * Set only by a successful msgCfg and cleared by datLai; while false, capTen keeps the base
     * level and hutMinh returns 0.
     */
    static boolean cfgLoaded;
    /**
     * Per-tier bonus tables, indexed by tier minus 3, so index 0 is tier 3. msgCfg replaces all
     * six together.
     */
    static int[] dame = new int[]{175, 200, 225};
    static int[] hpTable = new int[]{100, 100, 100};
    static int[] ptTable = new int[]{50, 50, 50};
    static int[] mmTable = new int[]{50, 50, 50};
    static int[] ddTable = new int[]{50, 50, 50};
    static int[] hutTable = new int[]{100, 150, 200};
    /**
     * Chooses bullet sprite row 0 for every tier when true, otherwise the row of the firing tier;
     * msgCfg sets it from bit 0 of a trailing byte.
     */
    static boolean danDen = true;
    /**
     * Frame sizes in pixels: 50x34 for the normal pet sheet and 33x20 for the small one, matching
     * the literals used in drawPet and veRong.
     */
    static final int RW = 50;
    static final int RH = 34;
    static final int RWN = 33;
    static final int RHN = 20;
    static final int SK = 16;
    /**
     * Side length of the square bullet frames in danImg; dan centres a frame by subtracting 26.
     */
    static final int DS = 52;
    static Image ringImg;
    static Image ringSideImg;
    static Image danImg;
    static Image vetImg;
    static Image hqImg;
    static Image tiaImg;
    static Image hatImg;
    static Image ringCastImg;
    static Image ringSideCastImg;
    static Image anmImg;
    static Image qnImg;
    static Image anImg;
    static Image csImg;
    /**
     * imagesLoaded makes loading happen at most once, even after a failure; imagesReady records
     * whether the result can be used.
     */
    static boolean imagesLoaded;
    static boolean imagesReady;

    private ThanFx() {
    }

    // Loads the sprite sheets once; usable only when both ring sheets are present.
    static boolean ensureImages() {
        if (!imagesLoaded) {
            imagesLoaded = true;

            try {
                ringImg = NangCapFx.img("/than/rg.png");
                ringSideImg = NangCapFx.img("/than/rgs.png");
                danImg = NangCapFx.img("/than/dan.png");
                vetImg = NangCapFx.img("/than/vet.png");
                hqImg = NangCapFx.img("/than/hq.png");
                tiaImg = NangCapFx.img("/than/tia.png");
                hatImg = NangCapFx.img("/than/hat.png");
                ringCastImg = NangCapFx.img("/than/rgc.png");
                ringSideCastImg = NangCapFx.img("/than/rgsc.png");
                anmImg = NangCapFx.img("/than/anm.png");
                qnImg = NangCapFx.img("/than/qn.png");
                anImg = NangCapFx.img("/than/an.png");
                csImg = NangCapFx.img("/than/cs.png");
            } catch (Throwable ignored) {
            }

            // Only the two ring sheets are required; every other draw helper checks its own image
            // for null before using it.
            imagesReady = ringImg != null && ringSideImg != null;
        }

        return imagesReady;
    }

    /**
     * A small table of up to 48 id/value pairs searched linearly. In each value, the low 4 bits
     * give the tier offset and bits 4 to 5 give the animation row.
     */
    static final int[] thanId = new int[48];
    static final byte[] thanValue = new byte[48];
    static int thanCount;
    /**
     * Next slot to overwrite once all 48 slots are used, cycling 0..47.
     */
    static int tNext;

    // Stores a value per id; once the table is full, slots are overwritten in turn.
    static void thanSet(int id, int value) {
        // An existing id is always updated, even to 0, so a zero value hides the id without
        // freeing its slot.
        for(int slot = 0; slot < thanCount; ++slot) {
            if (thanId[slot] == id) {
                thanValue[slot] = (byte)value;
                return;
            }
        }

        // A new id with value 0 is not stored, because thanOf already returns 0 for unknown ids.
        if (value == 0) {
            return;
        }

        int slot;
        // Slots fill in order until the table is full; after that, tNext overwrites the oldest
        // slots in turn, and the id that was there is lost.
        if (thanCount < thanId.length) {
            slot = thanCount++;
        } else {
            slot = tNext;
            tNext = (tNext + 1) % thanId.length;
        }

        thanId[slot] = id;
        thanValue[slot] = (byte)value;
    }

    /**
     * Returns the stored byte as 0..255 because of the mask, and 0 for an unknown id.
     */
    static int thanOf(int id) {
        for(int slot = 0; slot < thanCount; ++slot) {
            if (thanId[slot] == id) {
                return thanValue[slot] & 255;
            }
        }

        return 0;
    }

    /**
     * Reads count entries of an int id and a byte. Each entry sets the base value in DeFx and
     * zeroes any stored value for that id. Errors are swallowed, so a short stream keeps whatever
     * was read before it ended.
     */
    public static void msgKL(DataInputStream stream) {
        try {
            int count = stream.readUnsignedByte();

            int index;
            for(index = 0; index < count; ++index) {
                int id = stream.readInt();
                DeFx.klSet(id, stream.readByte());
                thanSet(id, 0);
            }

            // optional trailing section introduced by marker byte 84
            if (stream.available() >= 2 && stream.readUnsignedByte() == 84) {
                // The marker byte is consumed even when it is not 84, and in that case the section
                // is skipped.
                count = stream.readUnsignedByte();
                index = 0;

                while(true) {
                    // Each entry is 5 bytes (an int id and a byte value), so a partial entry at
                    // the end is never read.
                    if (index >= count || stream.available() < 5) {
                        break;
                    }

                    thanSet(stream.readInt(), stream.readUnsignedByte());
                    ++index;
                }
            }
        } catch (Throwable ignored) {
        }

        try {
            // The bonuses are applied again only while the battle screen is showing and the local
            // character has parts, so the new values take effect at once.
            if (Assets.instance != null && Game.currentScreen == Assets.instance && TerrainMidlet.network != null && TerrainMidlet.network.partsA != null) {
                CaiTrangFx.o(Assets.instance);
            }
        } catch (Throwable ignored) {
        }

    }

    /**
     * A nonzero stored value with low nibble 0 to 2 gives tier 3 to 5; for example 0x21 gives 3 +
     * 1 = 4. The images must also load. Otherwise the base DeFx value is used, and only 0 to 2 is
     * accepted; anything else gives -1.
     */
    static int tierOfId(int id) {
        int than = thanOf(id);
        // A low nibble above 2 falls through to the base tier instead of producing tier 6 or
        // higher.
        if (than != 0 && (than & 15) <= 2 && ensureImages()) {
            return 3 + (than & 15);
        }

        // With no base entries loaded, an id without a higher tier has no tier at all.
        if (DeFx.klN == 0) {
            return -1;
        }

        int kl = DeFx.klOf(id);
        return kl >= 0 && kl <= 2 ? kl : -1;
    }

    /**
     * Returns -1 straight away when both tables are empty, or when DeFx cannot map the item to an
     * id, which it signals with Integer.MIN_VALUE.
     */
    public static int bacKL(ItemSet item) {
        if (DeFx.klN != 0 || thanCount != 0) {
            int id = DeFx.iddbOf(item);
            return id == Integer.MIN_VALUE ? -1 : tierOfId(id);
        } else {
            return -1;
        }
    }

    /**
     * Returns bits 4 to 5 of the stored value, 0..3. front uses a nonzero result to draw the
     * anchor sprite and pick the effect row.
     */
    static int animOf(ItemSet item) {
        if (thanCount == 0) {
            return 0;
        } else {
            int id = DeFx.iddbOf(item);
            return id == Integer.MIN_VALUE ? 0 : thanOf(id) >> 4 & 3;
        }
    }

    /**
     * Tier of the local character, -1 when there is no character or no data loaded. The stat bonus
     * methods all use this value.
     */
    public static int bacMinh() {
        Character self = TerrainMidlet.network;
        return self != null && (DeFx.klN != 0 || thanCount != 0) ? tierOfId(self.index) : -1;
    }

    /**
     * The base level comes from DeFx.capTen0. The digits in the name only act as a pattern check
     * and their value is not used. With the config loaded, a name whose text before a
     * space-separated number ends in one of three fixed spellings gets 3 + level clamped to 1..3,
     * which is 4..6.
     */
    public static int capTen(String name) {
        int level = DeFx.capTen0(name);
        if (name != null && cfgLoaded) {
            int end = name.length();
            // 43 is the '+' character. A trailing " +..." part is cut off so the digits before it
            // can be found; for "Word 2 +5" the end moves to the space before '+'.
            int plus = name.lastIndexOf(43);
            if (plus > 0 && name.charAt(plus - 1) == ' ') {
                end = plus - 1;
            }

            int start;
            // Walks back over decimal digits; start equals end when the name has no number there.
            for(start = end; start > 0 && name.charAt(start - 1) >= '0' && name.charAt(start - 1) <= '9'; --start) {
            }

            // The number must be preceded by a space, and at least one character must come before
            // that space.
            if (start != end && start >= 2 && name.charAt(start - 1) == ' ') {
                String prefix = name.substring(0, start - 1);
                if (!prefix.endsWith("Th\u1ea7n") && !prefix.endsWith("th\u1ea7n") && !prefix.endsWith("TH\u1ea6N")) {
                    return level;
                } else {
                    // A level of 0 or below counts as 1 and a level above 3 counts as 3; for
                    // example level 5 returns 6.
                    return 3 + (level < 1 ? 1 : (level > 3 ? 3 : level));
                }
            } else {
                return level;
            }
        } else {
            return level;
        }
    }

    // Average bonus over the first five cards: kind 0 = damage, 1 = hp, otherwise life steal.
    static int tong(int kind) {
        // Sums bonuses of the first five cards. Levels 1 to 3 use the DeFx base tables, which have
        // no life-steal entry. Level 4 and above use this class's tables at level minus 4.
        Character self = TerrainMidlet.network;
        if (self != null && self.partsA != null && self.partsA.items != null) {
            int sum = 0;

            for(int card = 0; card < 5 && card < self.partsA.items.length; ++card) {
                int level = DeFx.capDe(self.partsA.items[card]);
                if (level > 0) {
                    if (level <= 3) {
                        sum += kind == 0 ? DeFx.klDame[level - 1] : (kind == 1 ? DeFx.klHp[level - 1] : 0);
                    } else {
                        int tier = level - 4;
                        sum += kind == 0 ? dame[tier] : (kind == 1 ? hpTable[tier] : hutTable[tier]);
                    }
                }
            }

            // The sum is always divided by five, whatever number of cards was counted; two level-4
            // cards with damage 175 give 350 / 5 = 70.
            return sum / 5;
        } else {
            return 0;
        }
    }

    /**
     * When DeFx.dameMon is set, the per-card average is used. Otherwise the bonus comes from the
     * character's own tier: 3..5 read dame, 0..2 read DeFx.klDame, and -1 gives 0.
     */
    public static int dameKL() {
        if (!DeFx.dameMon) {
            int tier = bacMinh();
            if (tier >= 3) {
                return dame[tier - 3];
            } else {
                return tier < 0 ? 0 : DeFx.klDame[tier];
            }
        } else {
            return tong(0);
        }
    }

    /**
     * Returns value unchanged when the chosen bonus is 0 or less; otherwise it passes value and
     * the bonus to DeFx.nhan.
     */
    public static int hpKL(int value) {
        if (DeFx.hpMon) {
            int total = tong(1);
            return total <= 0 ? value : DeFx.nhan(value, total);
        } else {
            int tier = bacMinh();
            if (tier < 0) {
                return value;
            } else {
                int bonus = tier >= 3 ? hpTable[tier - 3] : DeFx.klHp[tier];
                return bonus <= 0 ? value : DeFx.nhan(value, bonus);
            }
        }
    }

    /**
     * Only stats 2, 3 and 4 have bonus tables; any other stat, or a tier outside 0..5, returns
     * value unchanged.
     */
    public static int csKL(int stat, int value) {
        int tier = bacMinh();
        if (tier >= 0 && tier <= 5) {
            int bonus;
            if (tier >= 3) {
                bonus = stat == 2 ? ptTable[tier - 3] : (stat == 3 ? mmTable[tier - 3] : (stat == 4 ? ddTable[tier - 3] : 0));
            } else {
                bonus = stat == 2 ? DeFx.klPt[tier] : (stat == 3 ? DeFx.klMm[tier] : (stat == 4 ? DeFx.klDd[tier] : 0));
            }

            return bonus <= 0 ? value : DeFx.nhan(value, bonus);
        } else {
            return value;
        }
    }

    /**
     * Life steal is averaged only once msgCfg has loaded the tables; before that it is 0.
     */
    static int hutMinh() {
        return cfgLoaded ? tong(2) : 0;
    }

    // Formats a value given in tenths as a percentage with a decimal comma.
    static String formatPercent(int tenths) {
        // 125 gives "12,5%" and 120 gives "12%"; veChiSo calls this only with values above 0.
        StringBuffer buffer = new StringBuffer();
        buffer.append(tenths / 10);
        if (tenths % 10 != 0) {
            buffer.append(',').append(tenths % 10);
        }

        buffer.append('%');
        return buffer.toString();
    }

    /**
     * Draws a six-row stat panel when life steal is above 0 and the stat image has loaded. Rows 0
     * to 4 show a level and two counters, and row 5 shows the life-steal text. In any other case
     * it hands over to the screen's own fallback drawing.
     */
    public static void veChiSo(Assets screen, Graphics g) {
        int hut = hutMinh();
        // The panel is used only when both the life-steal bonus and the stat image exist.
        if (hut > 0 && ensureImages() && csImg != null) {
            Character self = TerrainMidlet.network;
            int width = screen.width;
            int baseY = screen.baseY;
            int screenWidth = Game.width;
            FontDraw.titleFont.drawString(g, (new StringBuffer("Level: ")).append(self.exp).toString(), width / 2 + 24, baseY + 22, 3);
            FontDraw.titleFont.drawString(g, (new StringBuffer()).append(self.mp).append('%').toString(), width / 2 + 75, baseY + 22, 3);

            for(int row = 0; row < 6; ++row) {
                int rowY = baseY + 37 + row * 15;
                g.drawRegion(csImg, 0, row * 14, 16, 14, 0, width / 2 - 9, rowY, 20);
                g.setColor(2378093);
                if (row == 5) {
                    g.fillRect(screenWidth / 2 + 9, rowY, 76, 14);
                    String percent = formatPercent(hut);
                    String label = (new StringBuffer("H\u00fat m\u00e1u ")).append(percent).toString();
                    // If the full label is wider than 72 pixels, only the percentage is drawn so
                    // it fits the 76-pixel box.
                    if (FontDraw.smallFont.stringWidth(label) > 72) {
                        label = percent;
                    }

                    FontDraw.smallFont.drawString(g, label, screenWidth / 2 + 47, rowY, 3);
                } else {
                    g.fillRect(screenWidth / 2 + 9, rowY, 35, 14);
                    g.fillRect(screenWidth / 2 + 46, rowY, 18, 14);
                    g.fillRect(screenWidth / 2 + 66, rowY, 19, 14);
                    String valueA = String.valueOf(Math.abs(self.counterA[row]));
                    String valueB = String.valueOf(Math.abs(self.counterB[row]));
                    FontDraw.smallFont.drawString(g, String.valueOf(screen.outStats[row]), width / 2 + 26, rowY, 3);
                    // Flag 2 and flag 1 each pick a different font; any other flag keeps textFont.
                    // A flag outside 0..2 hides the value entirely.
                    FontDraw fontA = self.flagsA[row] == 2 ? FontDraw.badFont : (self.flagsA[row] == 1 ? FontDraw.warnFont : FontDraw.smallFont);
                    FontDraw fontB = self.flagsB[row] == 2 ? FontDraw.badFont : (self.flagsB[row] == 1 ? FontDraw.warnFont : FontDraw.smallFont);
                    if (self.flagsA[row] >= 0 && self.flagsA[row] <= 2) {
                        fontA.drawString(g, valueA, width / 2 + 56, rowY, 3);
                    }

                    if (self.flagsB[row] >= 0 && self.flagsB[row] <= 2) {
                        fontB.drawString(g, valueB, width / 2 + 75, rowY, 3);
                    }
                }
            }

        } else {
            screen.drawFallback(g);
        }
    }

    /**
     * The base section is read first by DeFx.msgCfg0, and this method continues from wherever that
     * left the stream. All errors are swallowed.
     */
    public static void msgCfg(DataInputStream stream) {
        DeFx.msgCfg0(stream);

        try {
            // At least two bytes are needed, the marker and the count.
            if (stream.available() < 2) {
                return;
            }

            // the section starts with marker byte 84, possibly after one other byte
            int marker = stream.readUnsignedByte();
            if (marker != 84 && stream.available() > 0) {
                marker = stream.readUnsignedByte();
            }

            if (marker != 84) {
                return;
            }

            // Records are read into new arrays, which start at 0, so a tier that is not sent gets
            // 0 bonuses instead of keeping its old value.
            int count = stream.readUnsignedByte();
            int[] newDame = new int[3];
            int[] newHp = new int[3];
            int[] newPt = new int[3];
            int[] newMm = new int[3];
            int[] newDd = new int[3];
            int[] newHut = new int[3];

            // Each record is six shorts, 12 bytes. Reading stops early if fewer than 12 bytes
            // remain, and records past the third are read but dropped.
            for(int tier = 0; tier < count && stream.available() >= 12; ++tier) {
                short dameValue = stream.readShort();
                short hpValue = stream.readShort();
                short ptValue = stream.readShort();
                short mmValue = stream.readShort();
                short ddValue = stream.readShort();
                short hutValue = stream.readShort();
                if (tier < 3) {
                    newDame[tier] = dameValue;
                    newHp[tier] = hpValue;
                    newPt[tier] = ptValue;
                    newMm[tier] = mmValue;
                    newDd[tier] = ddValue;
                    newHut[tier] = hutValue;
                }
            }

            // All six tables are swapped in together, so readers never see a mix of old and new
            // tiers.
            dame = newDame;
            hpTable = newHp;
            ptTable = newPt;
            mmTable = newMm;
            ddTable = newDd;
            hutTable = newHut;
            // If the trailing byte is missing, the default is 1, so danDen becomes true.
            boolean dark = ((stream.available() >= 1 ? stream.readUnsignedByte() : 1) & 1) != 0;
            danDen = dark;
            cfgLoaded = true;
            // Bonuses are applied again only if the battle screen is currently shown.
            if (Assets.instance != null && Game.currentScreen == Assets.instance && TerrainMidlet.network != null && TerrainMidlet.network.partsA != null) {
                CaiTrangFx.o(Assets.instance);
            }
        } catch (Throwable ignored) {
        }

    }

    /**
     * Clears the per-session data. Stored ids are not wiped but become unreachable once thanCount
     * is 0, and particle owners are dropped so findObjSlot starts over.
     */
    public static void datLai() {
        DeFx.datLai0();
        cfgLoaded = false;
        thanCount = 0;
        tNext = 0;
        banTier = -1;

        for(int slot = 0; slot < 8; ++slot) {
            objEntries[slot] = null;
        }

    }

    // Smoothstep easing on a 0..256 fixed-point scale.
    static int smoothstep(int t) {
        if (t <= 0) {
            return 0;
        } else {
            // Computes 3t^2 - 2t^3 in fixed point with 256 meaning 1; t = 64 gives 40 and t = 128
            // gives 128.
            return t >= 256 ? 256 : t * t * (768 - 2 * t) >> 16;
        }
    }

    /**
     * Draws one frame of the 16-frame idle loop from the normal or small ring sheet. The sheet row
     * is the tier row, and transform 2 mirrors the frame horizontally.
     */
    static void drawPet(Graphics g, int row, int x, int y, boolean flip, int tick, ItemSet item, boolean small) {
        Image sheet = small ? ringSideImg : ringImg;
        if (sheet != null) {
            int frameW = small ? 33 : 50;
            int frameH = small ? 20 : 34;
            // Bits 5 to 8 of the item hash offset the frame, so different items animate out of
            // step; tick 30 with offset 5 gives (20 + 5) % 16 = 9. A negative hash can make the
            // sum negative, which the next check corrects.
            int frame = (tick * 2 / 3 + (item.hashCode() >> 5 & 15)) % 16;
            if (frame < 0) {
                frame += 16;
            }

            g.drawRegion(sheet, frame * frameW, row * frameH, frameW, frameH, flip ? 2 : 0, x - frameW / 2, y - frameH / 2, 0);
        }
    }

    /**
     * Draws one of four 56x36 frames centred on the point; the frame advances every 3 ticks.
     */
    static void drawHq(Graphics g, int row, int x, int y, int tick) {
        if (hqImg != null) {
            int frame = tick / 3 & 3;
            g.drawRegion(hqImg, frame * 56, row * 36, 56, 36, 0, x - 28, y - 18, 0);
        }
    }

    static int anchorX;
    static int anchorY;

    // Anchor point beside the character's head, bobbing slightly over time.
    static void placeAnchor(ItemSet item, int side, int x, int y) {
        // An out-of-range result from nvOf falls back to entry 0 of the N6 and N7 tables.
        int nv = NangCapFx.nvOf(item);
        if (nv < 0 || nv >= NangCapFx.N6.length) {
            nv = 0;
        }

        int tick = UMinhDo.spd();
        int dir = side == 2 ? 1 : -1;
        // Triangle wave over 24 ticks: 0 up to 11, then 12 down to 1. bob is therefore -1..2; tick
        // 30 gives wave 6 and bob 0.
        int wave = tick % 24 < 12 ? tick % 12 : 12 - tick % 12;
        int bob = wave / 4 - 1;
        // Side 2 puts the anchor to the right of x; any other side puts it to the left.
        anchorX = x + dir * (NangCapFx.N6[nv] / 2 + 4);
        anchorY = y - NangCapFx.N7[nv] + 9 + bob;
    }

    /**
     * Uses anchorX and anchorY, so placeAnchor or tinh must have run first. Eight frames change
     * every 2 ticks, and rows outside 0..2 draw nothing.
     */
    static void drawAnchor(Graphics g, int row) {
        if (anImg != null && row >= 0 && row <= 2) {
            int frame = UMinhDo.spd() >> 1 & 7;
            g.drawRegion(anImg, row * 18, frame * 20, 18, 20, 0, anchorX - 9, anchorY - 10, 0);
        }
    }

    /**
     * Timing of the 118-step orbit cycle: the angle holds steady over steps 40..49, with easing
     * over the 12 steps on either side of that hold.
     */
    static final int TRAIL_LEN = 96;
    static final int ARC_START = 12;
    static final int HALF_VIEW = 10;
    static final int CYCLE = 118;
    static final int ARC_BEGIN = 16;
    static final int ARC_END = 40;
    static final short[] sinTable;
    static final short[] weightTable;
    /**
     * Results of tinh for the current frame, read by veRong, drawEffect, veChop and the back/front
     * callers.
     */
    static int spriteCx;
    static int spriteCy;
    static int spriteFrame;
    static int sKhung;
    static int phase;
    static int effectKind;
    static int effectX;
    static int effectY;
    static int effectFrame;
    static int tipX;
    static int tipY;
    static boolean facingFront;
    static boolean sLat;
    /**
     * Output of computeArc. Each call overwrites these fields, so callers must copy them before
     * calling it again.
     */
    static int pointX;
    static int pointY;
    static int pointSin;

    // Per-step orbit angle and the weight pulling the sprite towards the anchor over one cycle.
    static {
        sinTable = new short[CYCLE];
        weightTable = new short[CYCLE];
        // rampStart is 28. Steps 0..27 advance pos by 16 per step. Steps 28..39 slow down toward
        // 544. Steps 40..49 hold 544. Steps 50..61 speed up from 544, and later steps advance 16
        // per step again.
        int rampStart = ARC_END - ARC_START;

        for(int step = 0; step < CYCLE; ++step) {
            int pos;
            if (step < rampStart) {
                pos = step * 16;
            } else if (step < ARC_END) {
                int offset = step - rampStart;
                // At offset 11 this gives 448 + 176 - 80 = 544, so the slowing phase ends right at
                // the hold value.
                pos = rampStart * 16 + offset * 16 - offset * offset * 8 / ARC_START;
            } else if (step < ARC_END + HALF_VIEW) {
                pos = rampStart * 16 + TRAIL_LEN;
            } else if (step < ARC_END + HALF_VIEW + ARC_START) {
                int offset = step - ARC_END - HALF_VIEW;
                pos = rampStart * 16 + TRAIL_LEN + offset * offset * 8 / ARC_START;
            } else {
                pos = rampStart * 16 + TRAIL_LEN * 2 + (step - ARC_END - HALF_VIEW - ARC_START) * 16;
            }

            // Maps pos so that the hold value 544 gives 256, with 96 units of pos per 256. The
            // mask keeps the result in 0..4095, and computeArc shifts it right by 4 to get 0..255;
            // during the hold the angle is therefore 16.
            sinTable[step] = (short)((pos - (rampStart * 16 + TRAIL_LEN)) * 256 / TRAIL_LEN + 256 & 4095);
            int weightStart = 22;
            int weight;
            // The weight rises from 0 to 256 over steps 22..39, stays 256 over 40..49, falls back
            // to 0 over 50..61, and is 0 everywhere else.
            if (step >= weightStart && step < ARC_END) {
                weight = smoothstep((step - weightStart) * 256 / (ARC_END - weightStart));
            } else if (step >= ARC_END && step < ARC_END + HALF_VIEW) {
                weight = 256;
            } else if (step >= ARC_END + HALF_VIEW && step < ARC_END + HALF_VIEW + ARC_START) {
                weight = 256 - smoothstep((step - ARC_END - HALF_VIEW) * 256 / ARC_START);
            } else {
                weight = 0;
            }

            weightTable[step] = (short)weight;
        }

    }

    /**
     * Orbit point for one step. The index is wrapped into 0..117 so negative steps work, which
     * matters for tinh's step - 2.
     */
    static void computeArc(int step, int dir, int x, int y, int mode, int seed) {
        int index = (step % CYCLE + CYCLE) % CYCLE;
        int angle = sinTable[index] >> 4;
        boolean small = mode > 0;
        int sin = NangCapFx.sn(angle);
        pointSin = sin;
        int radius = small ? 15 : 20;
        // dir mirrors the horizontal offset, so side 2 orbits to the right and other sides to the
        // left.
        int offsetX = dir * (small ? 4 : 6) + dir * (radius * NangCapFx.sn(angle + 64) >> 10);
        short weight = weightTable[index];
        // The last term is a small wobble shifted by seed. It is scaled by 256 - weight, so it
        // disappears when the sprite is fully pulled to the anchor.
        int py = y - (small ? 17 : 28) + ((small ? 3 : 5) * sin >> 10) + (((small ? 1 : 2) * NangCapFx.sn(index * 512 / CYCLE + seed) >> 10) * (256 - weight) >> 8);
        pointX = x + offsetX;
        pointY = py;
    }

    /**
     * Runs once per frame per item and sets every sprite and effect field. The hash seed shifts
     * each item's place in the cycle, so several items do not move in step.
     */
    static void tinh(ItemSet item, int side, int x, int y, int tick, int mode) {
        int dir = side == 2 ? 1 : -1;
        int hash = item.hashCode();
        int seed = hash >> 3 & 255;
        int step = (tick + seed) % CYCLE;
        if (step < 0) {
            step += CYCLE;
        }

        phase = step;
        boolean small = mode > 0;
        int baseX = x + (mode == 1 ? 5 : 0);
        placeAnchor(item, side, x, y);
        int reach = small ? 10 : 15;
        int drop = small ? 1 : 2;
        // The arc point at the peak step fixes the pull vector. At weight 256 in steps 40..49 the
        // wobble is 0 and the angle matches the peak, so tipX, tipY lands exactly on the anchor.
        computeArc(ARC_END, dir, baseX, y, mode, seed);
        // flipped matches sLat at the peak, so the reach offset used for the pull has the same
        // sign as the one used for tipX later.
        boolean flipped = dir * pointSin <= 0;
        int pullX = anchorX - (pointX + (flipped ? reach : -reach));
        int pullY = anchorY - (pointY + drop);
        short weight = weightTable[step];
        int pull = weight;
        // This call must come after the peak call, because it replaces pointX, pointY and pointSin
        // with the current step's values.
        computeArc(step, dir, baseX, y, mode, seed);
        spriteCx = pointX + (pullX * pull >> 8);
        spriteCy = pointY + (pullY * pull >> 8);
        // facingFront is read before the direction probes below run computeArc again and change
        // pointSin; back draws the sprite when this is false and front when it is true.
        facingFront = pointSin > 0;
        sLat = dir * pointSin <= 0;
        tipX = spriteCx + (sLat ? reach : -reach);
        tipY = spriteCy + drop;
        // Cast frames cover fromPeak -7..9, which is steps 33..49: -7..-6 give 0, -5..-3 give 1,
        // -2..-1 give 2, 0..1 give 3, 2..5 give 4, 6..9 give 5.
        int fromPeak = step - ARC_END;
        if (fromPeak >= -7 && fromPeak < -5) {
            spriteFrame = 0;
        } else if (fromPeak >= -5 && fromPeak < -2) {
            spriteFrame = 1;
        } else if (fromPeak >= -2 && fromPeak < 0) {
            spriteFrame = 2;
        } else if (fromPeak >= 0 && fromPeak < 2) {
            spriteFrame = 3;
        } else if (fromPeak >= 2 && fromPeak < 6) {
            spriteFrame = 4;
        } else if (fromPeak >= 6 && fromPeak < 10) {
            spriteFrame = 5;
        } else {
            spriteFrame = -1;
        }

        // pick a rising or falling frame from the direction of motion
        sKhung = 0;
        if (spriteFrame < 0 && !small) {
            // Compares pulled positions two steps before and after; the step + 2 index cannot go
            // negative because step is already in 0..117.
            computeArc(step - 2, dir, baseX, y, mode, seed);
            int weightBefore = weightTable[((step - 2) % CYCLE + CYCLE) % CYCLE];
            int beforeX = pointX + (pullX * weightBefore >> 8);
            int beforeY = pointY + (pullY * weightBefore >> 8);
            computeArc(step + 2, dir, baseX, y, mode, seed);
            int weightAfter = weightTable[(step + 2) % CYCLE];
            int afterX = pointX + (pullX * weightAfter >> 8);
            int afterY = pointY + (pullY * weightAfter >> 8);
            int dx = afterX - beforeX;
            int dy = afterY - beforeY;
            int absDx = dx < 0 ? -dx : dx;
            // Screen y grows downward, so a dy more than twice as large as |dx| picks column set 1
            // when moving down and set 2 when moving up. Mostly horizontal movement keeps 0.
            if (dy > 0 && dy * 2 > absDx) {
                sKhung = 1;
            } else if (dy < 0 && -dy * 2 > absDx) {
                sKhung = 2;
            }
        }

        // fromPeak 0..2 gives kind 1, which moves from the anchor toward the tip with frames 4, 2,
        // 0. 3..39 gives kind 2, 40..63 gives kind 3 with frame (fromPeak - 40) / 4, which is
        // 0..5, and anything else gives 0.
        if (fromPeak >= 0 && fromPeak < 64) {
            if (fromPeak < 3) {
                effectKind = 1;
                // Moves 1/3, 2/3 and then all the way from the anchor to the tip; at fromPeak 2 it
                // sits on tipX, tipY.
                effectX = anchorX + (tipX - anchorX) * (fromPeak + 1) / 3;
                effectY = anchorY + (tipY - anchorY) * (fromPeak + 1) / 3;
                effectFrame = 4 - 2 * fromPeak;
            } else if (fromPeak < 40) {
                effectKind = 2;
            } else {
                effectKind = 3;
                effectFrame = (fromPeak - 40) / 4;
            }
        } else {
            effectKind = 0;
        }

    }

    /**
     * A cast frame takes priority if its sheet exists. Otherwise a moving full-size sprite uses
     * the direction columns, and everything else uses the idle loop.
     */
    static void veRong(Graphics g, int row, int tick, ItemSet item, int mode) {
        boolean small = mode > 0;
        int frameW = small ? 33 : 50;
        int frameH = small ? 20 : 34;
        if (spriteFrame >= 0) {
            Image sheet = small ? ringSideCastImg : ringCastImg;
            if (sheet != null) {
                g.drawRegion(sheet, spriteFrame * frameW, row * frameH, frameW, frameH, sLat ? 2 : 0, spriteCx - frameW / 2, spriteCy - frameH / 2, 0);
                return;
            }
        }

        int column;
        // Direction columns are 16..23 for set 1 and 24..31 for set 2; the 16-frame idle counter
        // is halved to 0..7.
        if (!small && sKhung != 0 && ringImg != null) {
            int frame = (tick * 2 / 3 + (item.hashCode() >> 5 & 15)) % 16;
            if (frame < 0) {
                frame += 16;
            }

            // sKhung is 0 whenever the mode is small, because tinh sets it only for full-size
            // mode.
            column = (sKhung == 1 ? 16 : 24) + (frame >> 1);
            g.drawRegion(ringImg, column * frameW, row * frameH, frameW, frameH, sLat ? 2 : 0, spriteCx - frameW / 2, spriteCy - frameH / 2, 0);
        } else {
            drawPet(g, row, spriteCx, spriteCy, sLat, tick, item, small);
        }
    }

    /**
     * Kind 0, or a missing anm sheet for kind 1 or 3, falls back to the plain anchor sprite. Kind
     * 2 draws nothing.
     */
    static void drawEffect(Graphics g, int row) {
        if (effectKind != 0 && (anmImg != null || effectKind == 2)) {
            // Kind 1 draws at the moving effect point, kind 3 at the anchor, and the frame is
            // clamped to 0..5.
            if (effectKind != 2 && row >= 0 && row <= 2) {
                int frame = effectFrame < 0 ? 0 : (effectFrame > 5 ? 5 : effectFrame);
                int x = effectKind == 1 ? effectX : anchorX;
                int y = effectKind == 1 ? effectY : anchorY;
                g.drawRegion(anmImg, row * 18, frame * 20, 18, 20, 0, x - 9, y - 10, 0);
            }
        } else {
            drawAnchor(g, row);
        }
    }

    /**
     * Runs only over fromPeak 0..4, right after the tip reaches the anchor; the flash shows for
     * the first 3 steps.
     */
    static void veChop(Graphics g, int row) {
        int fromPeak = phase - ARC_END;
        if (fromPeak >= 0 && fromPeak < 5) {
            if (qnImg != null && fromPeak < 3) {
                g.drawRegion(qnImg, row * 21, 0, 21, 21, 0, tipX - 10, tipY - 10, 0);
            }

            if (tiaImg != null) {
                int frame = fromPeak > 3 ? 3 : fromPeak;
                // Three sparks move outward to the right, left and below by 3, 5, 7, 9, 11 pixels;
                // their frame stops at 3.
                int spread = 3 + fromPeak * 2;
                g.drawRegion(tiaImg, frame * 7, row * 7, 7, 7, 0, tipX - 3 + spread, tipY - 3 - spread / 2, 0);
                g.drawRegion(tiaImg, frame * 7, row * 7, 7, 7, 0, tipX - 3 - spread, tipY - 3 - spread / 2, 0);
                g.drawRegion(tiaImg, frame * 7, row * 7, 7, 7, 0, tipX - 3, tipY - 3 + spread, 0);
            }

        }
    }

    /**
     * Draws the layers behind the character. For tier 3 and above that is the UMinhFx back layer,
     * the glow in full-size mode, and the pet while it is behind. Lower tiers go to DeFx.back0,
     * and drawing errors are swallowed.
     */
    public static void back(ItemSet item, Graphics g, int side, int x, int y) {
        int tier = bacKL(item);
        if (tier >= 3 && ensureImages()) {
            try {
                UMinhFx.back(item, g, 3, side, x, y);
                int tick = UMinhDo.spd();
                int mode = DeFx.cheDoNho();
                tinh(item, side, x, y, tick, mode);
                // The glow and the hat particles are drawn only in mode 0, the full-size mode.
                if (mode == 0) {
                    drawHq(g, tier - 3, spriteCx, spriteCy, tick);
                }

                // This is the behind half of the orbit; front draws the other half when
                // facingFront is true.
                if (!facingFront) {
                    veRong(g, tier - 3, tick, item, mode);
                }
            } catch (Throwable ignored) {
            }

        } else {
            DeFx.back0(item, g, side, x, y);
        }
    }

    /**
     * Draws the layers in front of the character. Tier 3 and above runs the full sequence. A lower
     * tier with an animation row draws only the anchor plus the DeFx orbit, and anything else goes
     * to DeFx.front0.
     */
    public static void front(ItemSet item, Graphics g, int side, int x, int y) {
        int tier = bacKL(item);
        int anim = animOf(item);
        if ((tier >= 3 || anim != 0) && ensureImages()) {
            try {
                int tick = UMinhDo.spd();
                int mode = DeFx.cheDoNho();
                int offsetX;
                if (tier >= 3) {
                    tinh(item, side, x, y, tick, mode);
                    // The effect row comes from the animation bits when they are set, otherwise
                    // from the tier.
                    drawEffect(g, anim > 0 ? anim - 1 : tier - 3);
                    if (facingFront) {
                        veRong(g, tier - 3, tick, item, mode);
                    }

                    veChop(g, tier - 3);
                    if (mode == 0) {
                        drawHatFx(item, g, tier - 3, spriteCx, spriteCy, !facingFront, tick);
                    }

                    return;
                }

                // This path runs for tier below 3 with a nonzero animation; tier -1 stops after
                // the anchor is drawn.
                placeAnchor(item, side, x, y);
                drawAnchor(g, anim - 1);
                if (tier < 0) {
                    return;
                }

                // Base tiers orbit by DeFx.goc. The pet is drawn only while sin is above 0, and
                // small modes draw no hat.
                int angle = DeFx.goc(item, tick);
                int sin = NangCapFx.sn(angle);
                if (mode > 0) {
                    if (sin > 0) {
                        offsetX = x + (mode == 1 ? 5 : 0) + (NangCapFx.sn(angle + 64) * 5 >> 10);
                        int petY = y - 15 + (sin * 2 >> 10);
                        DeFx.vePet(g, tier, offsetX, petY, false, tick, item, true);
                    }

                    return;
                }

                offsetX = NangCapFx.sn(angle + 64) * 13 >> 10;
                int offsetY = -28 + (sin * 3 >> 10);
                if (sin > 0) {
                    DeFx.vePet(g, tier, x + offsetX, y + offsetY, false, tick, item);
                }

                DeFx.hat(item, g, tier, offsetX, offsetY, sin <= 0, x, y, tick);
            } catch (Throwable ignored) {
            }

        } else {
            DeFx.front0(item, g, side, x, y);
        }
    }

    /**
     * Particle storage: 8 owners, each with 24 particles in a shared flat array at owner * 24
     * onward.
     */
    static final int OBJ_SLOTS = 8;
    static final int HAT_SLOTS = 24;
    /**
     * Per owner: the identity key, the last tick seen, the last tick stepped, and the next ring
     * index for spawning.
     */
    static final Object[] objEntries;
    static final int[] oSeen;
    static final int[] oBuoc;
    static final int[] oNext;
    static final int[] particleX;
    static final int[] particleY;
    static final int[] particleVx;
    static final int[] particleVy;
    static final int[] particleLife;
    static final int[] particleLife0;
    static final byte[] particleKind;

    static {
        objEntries = new Object[OBJ_SLOTS];
        oSeen = new int[OBJ_SLOTS];
        oBuoc = new int[OBJ_SLOTS];
        oNext = new int[OBJ_SLOTS];
        int total = OBJ_SLOTS * HAT_SLOTS;
        particleX = new int[total];
        particleY = new int[total];
        particleVx = new int[total];
        particleVy = new int[total];
        particleLife = new int[total];
        particleLife0 = new int[total];
        particleKind = new byte[total];
    }

    // Returns the particle slot of an owner; a free or least recently seen slot is reused and cleared.
    static int findObjSlot(Object owner, int tick) {
        // Owners are matched by reference, not by equals.
        int slot;
        for(slot = 0; slot < OBJ_SLOTS; ++slot) {
            if (objEntries[slot] == owner) {
                oSeen[slot] = tick;
                return slot;
            }
        }

        int chosen = 0;
        int oldest = Integer.MAX_VALUE;

        // The first empty slot wins outright; otherwise the slot with the smallest seen tick is
        // evicted.
        for(slot = 0; slot < OBJ_SLOTS; ++slot) {
            if (objEntries[slot] == null) {
                chosen = slot;
                break;
            }

            if (oSeen[slot] < oldest) {
                oldest = oSeen[slot];
                chosen = slot;
            }
        }

        objEntries[chosen] = owner;
        oSeen[chosen] = tick;
        // Set one below the current tick so that drawHatFx steps the new owner on its first call.
        oBuoc[chosen] = tick - 1;

        for(slot = chosen * HAT_SLOTS; slot < chosen * HAT_SLOTS + HAT_SLOTS; ++slot) {
            particleLife[slot] = 0;
        }

        return chosen;
    }

    /**
     * Writes into the owner's 24-slot ring and overwrites the oldest particle when all are alive.
     * Positions are stored times 16, so velocities are in sixteenths of a pixel per tick.
     */
    static void sinh(int owner, int x, int y, int vx, int vy, int life, int kind) {
        int index = owner * HAT_SLOTS + oNext[owner];
        oNext[owner] = (oNext[owner] + 1) % HAT_SLOTS;
        // Example: x = 10 is stored as 160, and vx = -8 moves it half a pixel per tick.
        particleX[index] = x << 4;
        particleY[index] = y << 4;
        particleVx[index] = vx;
        particleVy[index] = vy;
        particleLife[index] = life;
        particleLife0[index] = life;
        particleKind[index] = (byte)kind;
    }

    /**
     * Every tick, spawns one rising particle and, on even ticks, one still spark, then moves all
     * live particles. Drawing happens on every call, so repeated calls within a tick do not speed
     * particles up.
     */
    static void drawHatFx(ItemSet item, Graphics g, int row, int x, int y, boolean left, int tick) {
        int owner = findObjSlot(item, tick);
        // spawn and advance particles only once per tick
        if (oBuoc[owner] != tick) {
            oBuoc[owner] = tick;
            // Rises 8 to 14 sixteenths per tick for 12 to 20 ticks, drifting 3 sixteenths per tick
            // toward the side given by left.
            sinh(owner, x + UMinhFx.randomInRange(-18, 18), y + UMinhFx.randomInRange(-9, 6), UMinhFx.randomInRange(-4, 4) + (left ? -3 : 3), -UMinhFx.randomInRange(8, 14), UMinhFx.randomInRange(12, 20), 0);
            if ((tick & 1) == 0) {
                // Kind 1 sparks do not move and live 8 ticks.
                sinh(owner, x + UMinhFx.randomInRange(-24, 24), y + UMinhFx.randomInRange(-12, 10), 0, 0, 8, 1);
            }

            for(int index = owner * HAT_SLOTS; index < owner * HAT_SLOTS + HAT_SLOTS; ++index) {
                if (particleLife[index] > 0) {
                    particleX[index] += particleVx[index];
                    particleY[index] += particleVy[index];
                    --particleLife[index];
                }
            }
        }

        for(int index = owner * HAT_SLOTS; index < owner * HAT_SLOTS + HAT_SLOTS; ++index) {
            if (particleLife[index] > 0) {
                int px = particleX[index] >> 4;
                int py = particleY[index] >> 4;
                int age = particleLife0[index] - particleLife[index];
                if (particleKind[index] == 1) {
                    if (tiaImg != null) {
                        int frame = age >> 1;
                        if (frame > 3) {
                            frame = 3;
                        }

                        g.drawRegion(tiaImg, frame * 7, row * 7, 7, 7, 0, px - 3, py - 3, 0);
                    }
                } else if (hatImg != null) {
                    // Kind 0 frames run 0..3 in proportion to age over the starting life, so every
                    // particle shows all frames whatever its lifespan.
                    int frame = age * 4 / particleLife0[index];
                    if (frame > 3) {
                        frame = 3;
                    }

                    g.drawRegion(hatImg, frame * 4, row * 4, 4, 4, 0, px - 2, py - 2, 0);
                }
            }
        }

    }

    static int banTier = -1;

    /**
     * Remembers the firing item's tier so that dan can style the bullets drawn later.
     */
    public static void ban(ItemSet item) {
        DeFx.ban0(item);
        banTier = bacKL(item);
    }

    /**
     * For tier 3 and above, draws a two-layer trail and a directional bullet sprite at index. The
     * direction comes from an earlier point on the path; other tiers use DeFx.dan0.
     */
    public static void dan(Graphics g, short[] xs, short[] ys, int index, int tick) {
        if (banTier >= 3 && ensureImages() && danImg != null) {
            short x = xs[index];
            short y = ys[index];
            // Looks two samples back, clamped at 0, for the direction.
            int prev = index - 2;
            if (prev < 0) {
                prev = 0;
            }

            int dx = x - xs[prev];
            int dy = y - ys[prev];
            // look further back until the shot has actually moved
            while(dx == 0 && dy == 0 && prev > 0) {
                --prev;
                dx = x - xs[prev];
                dy = y - ys[prev];
            }

            // The bullet and trail rows are 0 when danDen is set, otherwise 0..2 by tier.
            int row = danDen ? 0 : banTier - 3;
            if (vetImg != null) {
                int samples = 14;

                int i;
                for(i = 0; i < samples; ++i) {
                    // Fills UMinhFx.sampleDist with 112, 160, ... 736 before sampling; samp returns the
                    // number of trail points actually produced.
                    UMinhFx.sampleDist[i] = 112 + i * 48;
                }

                samples = UMinhFx.samp(xs, ys, index, samples, UMinhFx.wispX, UMinhFx.wispY, UMinhFx.wispTanX, UMinhFx.wispTanY);
                int rowY = row * 32;

                int sample;
                // Drawn from the last sample to the first, so sample 0 ends up on top. The lower
                // layer uses frame 7 - sample / 2 and the upper layer one frame less, both clamped
                // at 0.
                for(sample = samples - 1; sample >= 0; --sample) {
                    int frame = 7 - sample / 2;
                    if (frame < 0) {
                        frame = 0;
                    }

                    g.drawRegion(vetImg, frame * 16, rowY + 16, 16, 16, 0, (UMinhFx.wispX[sample] >> 4) - 8, (UMinhFx.wispY[sample] >> 4) - 8, 0);
                }

                for(sample = samples - 1; sample >= 0; --sample) {
                    int frame = 6 - sample / 2;
                    if (frame < 0) {
                        frame = 0;
                    }

                    g.drawRegion(vetImg, frame * 16, rowY, 16, 16, 0, (UMinhFx.wispX[sample] >> 4) - 8, (UMinhFx.wispY[sample] >> 4) - 8, 0);
                }
            }

            int absDx = dx < 0 ? -dx : dx;
            int absDy = dy < 0 ? -dy : dy;
            // choose the sprite row from the flight angle
            int direction;
            // A slope of at most 0.268 (about 15 degrees) counts as level and gives row 2. Up to
            // 45 degrees gives 1 when moving down and 3 when moving up; steeper gives 0 down and 4
            // up.
            if (absDy * 1000 <= absDx * 268) {
                direction = 2;
            } else if (absDy <= absDx) {
                direction = dy > 0 ? 1 : 3;
            } else {
                direction = dy > 0 ? 0 : 4;
            }

            int spriteRow = direction;
            // Eight frames advance every 2 ticks. The frame is mirrored when moving right and
            // drawn centred, 3 pixels above the point.
            g.drawRegion(danImg, (tick >> 1 & 7) * DS, spriteRow * DS, DS, DS, dx > 0 ? 2 : 0, x - 26, y - 26 - 3, 0);
        } else {
            DeFx.dan0(g, xs, ys, index, tick);
        }
    }
}
