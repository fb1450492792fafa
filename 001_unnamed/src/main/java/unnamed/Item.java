/*
 * Item describes one game item: six sprite parts with sheet positions and offsets, five-slot stat
 * arrays, bonus bytes, and shop and stack data. Stats move in one direction: statBonuses and
 * statPercents (set by loadStats or copyStats) feed recalculateStats, which fills currentStats
 * from the player's stats in TerrainMidlet.network. getStatText and getBonusText build readable
 * summaries using the DateUtil stat names. drawSprite and drawIcon first let NangCapFx draw the
 * item and fall back to their own drawing only when that hook returns false.
 */
package unnamed;

import selnoVo.TerrainMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Item {

	// Mỗi Item sẽ có:
	public short itemId; // ID của Item
	public byte type;
	public short[] srcX; // toạ độ src X
	public short[] srcY; // toạ độ src Y
	public byte[] srcWidth; // srcW
	public byte[] srcHeight; // srcH
	public byte[] offsetX; // dx
	public byte[] offsetY; // dy
	public short iconIndex; // icon dùng để vẽ
	public int tier;
	public byte category; // loại
	public byte grade;
	
	public byte daysRemaining; // số ngày còn dùng được trên Item
	public boolean isM;
	public int stackCount = 1; // số lượng
	public int upgradeLevel = 1;
	public boolean isSelected = false;
	/**
	 * Filled only by recalculateStats; the values are short, so sums above 32767 are cut to 16
	 * bits.
	 */
	public short[] currentStats = new short[5];
	public int[] statBonuses = new int[5]; // Add thêm stat
	public int[] statPercents = new int[5]; // Stat %
	/**
	 * Filled by splitBonusBytes; getBonusText reads these bytes with & 255, so each one shows as
	 * 0..255.
	 */
	public byte[] bonusValues = new byte[5];
	public byte[] bonusPercents = new byte[5];
	public int price;
	/**
	 * Any nonzero value makes getStatText replace the percent list with DateUtil.flatOnlyText().
	 */
	public byte isFlat;
	public String name;
	public int goldPrice;
	public int gemPrice;
	public byte level;
	public int sortOrder;
	
	public boolean isHighlighted = false;
	public byte durability;

	/**
	 * When false, drawIcon takes a 16x16 cell from the shared icon sheet at iconIndex; when true,
	 * it draws the image field instead.
	 */
	public boolean hasIcon=false;
	
	public String description;
	public Image image;

	/**
	 * Copies the first six entries of each geometry array into new arrays, so each argument needs
	 * at least six elements. The category argument is stored in type, and the category field,
	 * which drawSprite uses to pick a sheet, keeps its default of 0.
	 */
	public Item(short id, byte category, short[] sx, short[] sy, byte[] ww, byte[] hh, byte[] dx, byte[] dy, short textureID, byte grade) {
		this.itemId = id;
		this.type = category;

		this.srcX = new short[6];
		this.srcY = new short[6];
		this.srcWidth = new byte[6];
		this.srcHeight = new byte[6];
		this.offsetX = new byte[6];
		this.offsetY = new byte[6];

		for (int i = 0; i < 6; i++) {
			this.srcX[i] = sx[i];
			this.srcY[i] = sy[i];
			this.srcWidth[i] = ww[i];
			this.srcHeight[i] = hh[i];
			this.offsetX[i] = dx[i];
			this.offsetY[i] = dy[i];
		}

		this.iconIndex = textureID;
		this.grade = grade;
	}

	public Item() {
	}
	// ----------------------------------------------------------------------------
	public final void recalculateStats() {
		for (int i = 0; i < 5; i++) {
			currentStats[i] = 0;
			currentStats[i] += statBonuses[i];
			// Example: player stat 199, percent 15, bonus 5 gives 5 + 199*15/100 = 5 + 29 = 34;
			// integer division drops the fraction.
			currentStats[i] += TerrainMidlet.network.stats[i] * statPercents[i] / 100;
		}
	}

	public final void resetStats() {
		for (int i = 0; i < 5; i++) {
			currentStats[i] = 0;
			statPercents[i] = 0;
			statBonuses[i] = 0;
		}
	}

	public final void copyStats(Item item) {
		for (int i = 0; i < 5; i++) {
			statBonuses[i] = item.statBonuses[i];
			currentStats[i] = item.currentStats[i];
			statPercents[i] = item.statPercents[i];
		}
	}

	public final void loadStats(byte[] b) {
		NangCapFx.datCS(this,b);
	}

	public final void splitBonusBytes(byte[] bonus) {
		int idx1 = 0;
		int idx2 = 0;
		// 10 giá trị: chẵn vào bonusValues, lẻ vào bonusPercents
		for (int i = 0; i < 10; i++) {
			if (i % 2 == 0) { // lưu chẵn
				bonusValues[idx1] = (byte) (bonus[i] & 255);
				idx1++;
			} else {
				bonusPercents[idx2] = (byte) (bonus[i] & 255);
				idx2++;
			}
		}
	}

	public final void copyFrom(Item source) {
		this.iconIndex = source.iconIndex;
		this.category = source.category;
		this.type = source.type;
		this.itemId = source.itemId;
		this.daysRemaining = source.daysRemaining;

		// The arrays take the source's length rather than a fixed six. The name, prices, stack
		// count, upgrade level, bonus bytes and durability are not copied.
		int len = source.srcX.length;
		this.srcX = new short[len];
		this.srcY = new short[len];
		this.srcWidth = new byte[len];
		this.srcHeight = new byte[len];
		this.offsetX = new byte[len];
		this.offsetY = new byte[len];

		for (int i = 0; i < len; i++) {
			this.srcX[i] = source.srcX[i];
			this.srcY[i] = source.srcY[i];
			this.srcWidth[i] = source.srcWidth[i];
			this.srcHeight[i] = source.srcHeight[i];
			this.offsetX[i] = source.offsetX[i];
			this.offsetY[i] = source.offsetY[i];
		}

		this.grade = source.grade;
		this.tier = source.tier;
		this.level = source.level;

		this.copyStats(source);
	}

	// ----------------------------------------------------------------------------
	public final String getStatText() {
		// Only nonzero entries are appended. For example, bonus[0]=5 with every other slot zero,
		// isFlat 0, 3 days and durability 10 gives the first stat name "+5.", then the expiry
		// label ": 3." and the durability label "10.".
		String statInfo = "";

		if (this.statBonuses[0] != 0) {
			statInfo += (DateUtil.firstStatName()+" +" + this.statBonuses[0]) + ".";
		}
		if (this.statBonuses[1] != 0) {
			statInfo += (" "+DateUtil.secondStatName()+" +" + this.statBonuses[1]) + ".";
		}
		if (this.statBonuses[2] != 0) {
			statInfo += (" "+DateUtil.thirdStatName()+" +" + this.statBonuses[2]) + ".";
		}
		if (this.statBonuses[3] != 0) {
			statInfo += (" "+DateUtil.fourthStatName()+" +" + this.statBonuses[3]) + ".";
		}
		if (this.statBonuses[4] != 0) {
			statInfo += (" "+DateUtil.fifthStatName()+" +" + this.statBonuses[4]) + ".";
		}

		if (this.isFlat == 0) {
			if (this.statPercents[0] != 0) {
				statInfo += (" "+DateUtil.firstStatName()+" +" + this.statPercents[0]) + "%.";
			}
			if (this.statPercents[1] != 0) {
				statInfo += (" "+DateUtil.secondStatName()+" +" + this.statPercents[1]) + "%.";
			}
			if (this.statPercents[2] != 0) {
				statInfo += (" "+DateUtil.thirdStatName()+" +" + this.statPercents[2]) + "%.";
			}
			if (this.statPercents[3] != 0) {
				statInfo += (" "+DateUtil.fourthStatName()+" +" + this.statPercents[3]) + "%.";
			}
			if (this.statPercents[4] != 0) {
				statInfo += (" "+DateUtil.fifthStatName()+" +" + this.statPercents[4]) + "%.";
			}
		} else {
			statInfo += (" "+DateUtil.flatOnlyText());
		}

		if (this.daysRemaining != 0) {
			statInfo += (" "+DateUtil.expiryLabel() + ": " + this.daysRemaining) + ".";
		} else {
			// A daysRemaining of exactly 0 shows this fixed expired text; negative values go
			// through the branch above.
			statInfo += (" Hết hạn sử dụng .");
		}
		statInfo += (" "+DateUtil.durabilityLabel()+" " + this.durability) + ".";
		return statInfo;
	}

	// ----------------------------------------------------------------------------
	public final String getBonusText() {
		String bonusText = "";

		// The unsigned read means a stored byte of -56 is shown as +200.
		if ((this.bonusValues[0] & 255) != 0) {
			bonusText += (DateUtil.firstStatName()+" +" + (this.bonusValues[0] & 255)) + " ";
		}
		if ((this.bonusValues[1] & 255) != 0) {
			bonusText += (" "+DateUtil.secondStatName()+" +" + (this.bonusValues[1] & 255)) + " ";
		}
		if ((this.bonusValues[2] & 255) != 0) {
			bonusText += (" "+DateUtil.thirdStatName()+" +" + (this.bonusValues[2] & 255)) + " ";
		}
		if ((this.bonusValues[3] & 255) != 0) {
			bonusText += (" "+DateUtil.fourthStatName()+" +" + (this.bonusValues[3] & 255)) + " ";
		}
		if ((this.bonusValues[4] & 255) != 0) {
			bonusText += (" "+DateUtil.fifthStatName()+" +" + (this.bonusValues[4] & 255)) + " ";
		}

		if ((this.bonusPercents[0] & 255) != 0) {
			bonusText += (" "+DateUtil.firstStatName()+" +" + (this.bonusPercents[0] & 255)) + "% ";
		}
		if ((this.bonusPercents[1] & 255) != 0) {
			bonusText += (" "+DateUtil.secondStatName()+" +" + (this.bonusPercents[1] & 255)) + "% ";
		}
		if ((this.bonusPercents[2] & 255) != 0) {
			bonusText += (" "+DateUtil.thirdStatName()+" +" + (this.bonusPercents[2] & 255)) + "% ";
		}
		if ((this.bonusPercents[3] & 255) != 0) {
			bonusText += (" "+DateUtil.fourthStatName()+" +" + (this.bonusPercents[3] & 255)) + "% ";
		}
		if ((this.bonusPercents[4] & 255) != 0) {
			// The last entry has no trailing space, unlike the others.
			bonusText += (" "+DateUtil.fifthStatName()+" +" + (this.bonusPercents[4] & 255)) + "%";
		}

		return bonusText;
	}

	// ----------------------------------------------------------------------------
	public final void drawSprite(Graphics g, int direction, int part, int x, int y) {
		// part: chỉ số phần (0..5)
		if(NangCapFx.part(this,g, direction, part,x,y))return;
		int dx = 0;
		int dy = 0;

		// Category picks the anchor size used to centre the part; a category not listed here keeps
		// dx = dy = 0.
		if (this.category == 0 || this.category == 1 || this.category == 2 || this.category == 4 || this.category == 5 || this.category == 8 || this.category == 9) {
			dx = 24;
			dy = 24;
		}
		if (this.category == 3) {
			dx = 30;
			dy = 32;
		}
		if (this.category == 6) {
			dx = 29;
			dy = 24;
		}
		if (this.category == 7) {
			dx = 32;
			dy = 32;
		}

		// Parts 6 and above draw nothing. Only directions 0 and 2 are drawn, and direction doubles
		// as the drawRegion transform (0 none, 2 mirror). Example for direction 0: category 3,
		// offsetX 2, x=100 gives 100 - 15 + 20 = 105 as the left edge.
		if (part < 6) {
			if (direction == 0) {
				g.drawRegion(ItemSet.sheets[this.category], this.srcX[part], this.srcY[part], this.srcWidth[part], this.srcHeight[part], direction, x - (dx / 2) + (this.offsetX[part] + 18),
						y - dy + (this.offsetY[part] + 40), 0);
			}
			if (direction == 2) {
				// The mirrored frame uses anchor 24 (TOP|RIGHT) and subtracts the offsets, so the
				// part reflects around x.
				g.drawRegion(ItemSet.sheets[this.category], this.srcX[part], this.srcY[part], this.srcWidth[part], this.srcHeight[part], direction, x + (dx / 2) - (this.offsetX[part] + 18),
						y - dy + (this.offsetY[part] + 40), 24);
			}
		}
	}

	// ----------------------------------------------------------------------------
	public final void drawIcon(Graphics g, int x, int y) {
		// Any exception while drawing is swallowed, so one faulty icon does not abort the caller's
		// paint loop.
		try {
			if(NangCapFx.icon(this, g, x, y)) return;
			// ảnh về Item
			Image img = Assets.itemIcons;
			if (img == null)
				return;
			// draw Item
			if (!hasIcon) {
				// Source y is iconIndex times the sheet width, so icons are stacked vertically;
				// with a 16 px wide sheet, index 3 starts at y 48.
				g.drawRegion(img, 0, this.iconIndex * img.getWidth(), 16, 16, 0, x, y, 0);
				return;
			}
			// Anchor 3 (HCENTER|VCENTER) centres the image on the middle of the 16x16 cell.
			if(image!=null)g.drawImage(image, x+8, y+8, 3);
			// số lượng
			if (stackCount > 1) {
				FontDraw.mainFont.drawString(g, String.valueOf(this.stackCount), x+11, y+11, 0);
			}
			// cấp độ
			if (this.upgradeLevel > 1 && !this.isHighlighted || this.upgradeLevel > 0 && this.isHighlighted) {
				FontDraw.smallFont.drawString(g, String.valueOf(this.upgradeLevel), x+11, y, 0);
			}
		} catch (Exception ex) {
		}
	}
}
