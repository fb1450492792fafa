package unnamed;

import selnoVo.Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An item placed at posX/posY. Name, category and power come from per-type tables, so type must be
 * a valid index into names and both tables.
 */
public final class TileInfo {
	private static Image iconSheet;
	
	/** tên */
	public final static String[] names = VpFx.daiS(DateUtil.tileNamesText());
	
	
	/** loại item */
	public byte type;
	
	/** Tên của Item */
	public String name;

	/** Level item */
	public int level;

	/** Vị trí x */
	public int posX;
	
	/** Vị trí y */
	public int posY;
	
	public byte state1;
	
	/** Trạng thái của item */
	public byte state2;
	
	public byte category;
	
	public byte power;
	
	public boolean isSpecial;
	
	public boolean isBlocking;

	/** Extra types (id 36 and up, VpFx): server value, and rank range (-1 = none) */
	public int count, minRank, maxRank;
	/** khoảng cách từng ô */
	private static int gap = 2;
	/** số cột mỗi hàng */
	public static int columns = 4;
	private static byte[] powerTable = VpFx.daiB(new byte[] {
		2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, -1, -1, -1, -1, 1, 1, 1, 1, 1, 1,
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1});
	private static byte[] categoryTable = VpFx.daiB(new byte[] {
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1});

	static {
		// The sheet reference is taken once at class initialisation, so GameScreen.iconSheet must
		// be loaded before TileInfo is first used.
		iconSheet = GameScreen.iconSheet;
	}

	/**
	 * Constructor
	 */
	public TileInfo(byte type, byte level, int x, int y) {
		this.type = type;
		this.level = level;
		this.state1 = 0;
		this.state2 = 0;
		this.posX = x;
		this.posY = y;
		this.name = names[type];
	 	this.category = categoryTable[type];
		this.power = powerTable[type];

		this.isSpecial = false;
		// Types 0 and 1 block and force level 99 over the argument, and types 12 to 15 are
		// special. Other types are neither.
		switch (type) {
		case 0:
			this.isBlocking = true; this.level = 99; return;
		case 1:
			this.isBlocking = true; this.level = 99; return;
		case 12:
			this.isSpecial = true; return;
		case 13:
			this.isSpecial = true; return;
		case 14:
			this.isSpecial = true; return;
		case 15:
			this.isSpecial = true; return;
		}
	}

	/**
	 * Vẽ icon vật phẩm, canh giữa tại tọa độ cho trước
	 */
	public static void drawIcon(Graphics g, int iconIndex, int x, int y) {
		try {
			// The sheet is one 16 px column with icon i at y = (i + 2) × 16, so icon 3 sits at y
			// 80. Anchor 3 centres it on (x + 8, y + 8), the same placement drawAt gives. A failed
			// draw leaves a white square.
			g.drawRegion(
				iconSheet, 0, (iconIndex +2) << 4, 16, 16, 0, x + 8, y + 8, 3);
		} catch (Exception e) {
			g.setColor(0xffffff);
			g.fillRect(x, y, 16, 16);
		}
	}

	/**
	 * Vẽ vật phẩm tại tọa độ được chỉ định
	 */
	public final void drawAt(Graphics g, int x, int y) {
		try {
			g.drawRegion(
				iconSheet, 0, (type + 2) << 4, 16, 16, 0, x, y, 0);
		} catch (Exception e) {
			g.setColor(0xffffff);
			g.fillRect(x, y, 16, 16);
		}
	}

	/**
	 * Vẽ lưới vật phẩm trên màn hình: ô đang chọn được tô nền, kèm số lượng từng ô
	 */
	public static void drawGrid(Graphics g, int[] iconSet, int selectedIndex, int x, int y,
			boolean showStack, byte[] colors) {
		int colCounter = 0;
		int rowCounter = 0;
		// Cell pitch is 18 px, or 40 px when showStack is set. With 4 columns, item 5 sits one
		// column right and one row down.
		byte gridGap = (byte) (showStack ? 22 : 0);

      // Vẽ các vật phẩm từng ô
    for (int itemIdx = 0; itemIdx < iconSet.length; itemIdx++) {
        int iconX = x + colCounter * (16 + gap + gridGap);
        int iconY = y + rowCounter * (16 + gap + gridGap);
        // Vẽ nền ô đang chọn
        if (selectedIndex >= 0 && itemIdx == selectedIndex) {
          g.setColor(Game.tick %5<=2?0xff0000:0xffff00);
          g.fillRect(iconX - gap / 2, iconY - gap / 2, gap + 16, gap + 16);
        }
        try {
        		g.drawRegion(iconSheet, 0, (iconSet[itemIdx]+2) << 4, 16, 16, 
        				0, iconX, iconY, 0);
        } catch (Exception e) {
        		// The square uses whatever colour is current at that point.
        		g.fillRect(iconX, iconY, 16, 16);    
        	}

        colCounter++;
        // Xuống dòng khi đầy cột
        if (colCounter > columns-1) { colCounter = 0; rowCounter++; } }
    colCounter=0; rowCounter=0;
        // A second pass draws the counts over each icon's lower-right corner so no icon covers
        // them. A value of 100 draws nothing, and items past the end of colors get no count.
        for (int itemIdx=0; itemIdx<iconSet.length; itemIdx++) {
        int iconX = x + colCounter * (16 + gap + gridGap);
        int iconY = (Game.currentScreen == GameScreen.instance)?
        			y + rowCounter * (16 + gap + gridGap):
        			y + rowCounter * (16 + gap + gridGap);  
         
       	try {
        	String amount = colors[itemIdx] == (byte)100?"":""+colors[itemIdx];
        	FontDraw.mainFont.drawString(g, amount, iconX+12, iconY+12, 0);
        } catch (Exception e) { }  
	    colCounter++;
        // Xuống dòng khi đầy cột
        if (colCounter > columns-1) { colCounter = 0; rowCounter++; }
      } }
    }
