/*
 * ShopScreen is a shop dialog: an icon grid of the items whose category equals the player's dir,
 * with name, price and detail lines for the selected item. setItems loads and filters the list,
 * and refreshSelection rebuilds the three text lines and picks the left command. handleInput moves
 * the selection by key or tap, update eases scrollY toward selectionOffset, and paint draws the
 * grid with that scroll. The scroll and grid fields are static and are shared by every instance.
 * ShopFx can take over setup, input and painting; when veBn returns true, the default paint is
 * skipped.
 */
package unnamed;

import selnoVo.Game;
import selnoVo.TerrainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ShopScreen extends BaseScreen {

	/**
	 * Replaced by the vector passed to setItems; the vector from the previous call is emptied
	 * first, so a caller still holding it sees it cleared.
	 */
	private static Vector sourceItems = new Vector();
	public Vector visibleItems = new Vector();
	
	public int selectedIndex;
	/**
	 * Starts as the number of rows in the icon sheet; setItems changes it to the visible item
	 * count, which key navigation wraps and clamps against.
	 */
	private int itemCount;
	private int screenWidth = Game.width;
	public static int columns = 8;
	private static int rowCount;
	public static int cellSize;
	public static int cellOffsetX;
	public static int cellOffsetY;
	/**
	 * Target scroll position; update moves scrollY toward it, and taps, drags and painting set it.
	 */
	public static int selectionOffset;
	public static int scrollY;
	/**
	 * Holds the leftover sixteenths of a pixel between update frames (0..15 after masking).
	 */
	private static int scrollMomentum;
	private static int scrollForce;
	public static int maxScroll;

	public ScrollState firstLineScroll;
	public ScrollState priceScroll;
	Item selectedItem;
	public static ShopScreen instance;

	public String detailLine="";
	public String nameLine="";
	public String priceLine="";

	public ShopScreen() {
		firstLineScroll = new ScrollState(0, 1);
		priceScroll = new ScrollState(0, 1);
		itemCount = GameScreen.iconSheet.getHeight() / 16;
		rightCommand = new MenuItem(DateUtil.dK(), new ShopCloseAction(this));
		x = Game.width / 2 - 85;
		y = (Game.height - Overlay.barHeight) / 2 - 85;
		height = 180;
		style = 4;
		title = DateUtil.shopTitle();
        relayout();
   		// High-quality mode uses four 40 px columns with a 9,5 inset; otherwise eight 20 px
   		// columns with no inset.
   		if(Game.highQuality) {
   			columns=4;
   			cellOffsetX=9;cellOffsetY=5;cellSize=40;
   			ShopFx.moBn(this);return;
   		}
   		columns=8;cellOffsetX=0;cellOffsetY=0;cellSize=20;
   		ShopFx.moBn(this);
		
	}
	/**
	 * A price of -1 means that currency is not offered. If both prices are set, the left command
	 * opens a menu with both buy actions; if only gems are set, it buys with gems. Every other
	 * case, including no selection, uses the gold action.
	 */
	private void setupCommands() {
        MenuItem cancelCmd = new MenuItem(DateUtil.buyGoldLabel(),new BuyGoldAction(this));
        MenuItem buyCmd = new MenuItem(DateUtil.buyGemLabel(),new BuyGemAction(this));
        MenuItem menuCmd = new MenuItem("Menu",new BuyMenuAction(this, cancelCmd, buyCmd));

        if (selectedItem == null) {
            leftCommand = cancelCmd;
            return;
        }
        if (selectedItem.gemPrice != -1 && selectedItem.goldPrice != -1) {
            leftCommand = menuCmd;
            return;
        }
        if (selectedItem.goldPrice == -1 && selectedItem.gemPrice != -1) {
            leftCommand = buyCmd;
            return;
        }
        leftCommand = cancelCmd;
    }
	// ---------------------------------------------------------------------------------
	public final Item getSelectedItem() {
		// Throws if visibleItems is empty or selectedIndex is out of range.
		return (Item) this.visibleItems.elementAt(this.selectedIndex);
	}
	// ---------------------------------------------------------------------------------
	public final void setItems(Vector items) {
		this.selectedIndex = 0;
		ShopScreen.sourceItems.removeAllElements();
		ShopScreen.sourceItems = items;
		this.visibleItems.removeAllElements();

		// If no item matches, visibleItems is empty and no item is selected below.
		for (int i = 0; i < ShopScreen.sourceItems.size(); i++) {
			final Item item = (Item) ShopScreen.sourceItems.elementAt(i);
			if (item.category==TerrainMidlet.network.dir ) {
				this.visibleItems.addElement(item);
			}
		}

		this.itemCount = this.visibleItems.size();
		// Ceiling division: 9 items in 8 columns gives 2 rows. maxScroll is then 2*20-70 = -30,
		// and update's clamps bring it to 0, so short lists never scroll.
		rowCount = this.visibleItems.size() / columns;

		if (this.visibleItems.size() % columns != 0) {
			rowCount++;
		}
		maxScroll = rowCount * cellSize - 70;

		if (this.visibleItems.isEmpty()) {
			this.selectedItem = null;
			this.detailLine = "";
			this.nameLine = "";
			this.priceLine = "";
			return;
		}
		this.selectedItem = (Item) this.visibleItems.elementAt(this.selectedIndex);

		this.detailLine = ChiTiet.line3(this.selectedItem.getBonusText(),this.selectedItem);
		this.nameLine = this.selectedItem.name;
		// enter calls refreshSelection, which rewrites nameLine and priceLine in its own format.
		this.priceLine = "Giá: " + this.selectedItem.goldPrice + DateUtil.xuUnit()+"(" + this.selectedItem.daysRemaining + "ngày)";
	}

	// ---------------------------------------------------------------------------------
	public final void paint(final Graphics g) {
		if(ShopFx.veBn(this, g))return;
		super.paint(g);
		g.setColor(3832504);
		g.fillRoundRect(Game.width / 2 -85, y +23,170,78, 6, 6);
		int selected = selectedIndex;
		int gridY = y + 29;
		// This local y counts grid rows and hides the field y; the box position is read below as
		// this.y.
		int y = 0;
		int gridX = (screenWidth / 2 - 78);
		int secondColumn = 0;
        g.setClip(gridX -2, gridY -2, 170,72);
		// The clip keeps icons inside the 170x72 grid window, and the translation shifts the whole
		// grid up by scrollY.
		g.translate(0, -scrollY);
		g.setColor(0xffdb49);
		for (int idx_i = 0; idx_i < visibleItems.size(); idx_i++) {
            final Item item = (Item) visibleItems.elementAt(idx_i);

			int idx_x = gridX + secondColumn * cellSize+cellOffsetX;
			int idx_y = gridY + y * cellSize+cellOffsetY;
			if (idx_i == selected) {
				g.fillRect(idx_x-(Game.highQuality?12:2), idx_y-(Game.highQuality?12:2), (Game.highQuality?40:20), (Game.highQuality?40:20));
				// The selected row's top, measured 20 px below the grid top, becomes the scroll
				// target; with 20 px cells, row 3 gives 60 - 20 = 40.
				if(!CostumeFx.navQ())selectionOffset = idx_y - ((gridY) + 20);
			}
			if (item.isHighlighted) {
				g.setColor(5612786);
				g.fillRect(idx_x , idx_y , 16, 16);
				g.setColor(0xffdb49);
			}
			item.drawIcon(g, idx_x , idx_y );
			
			secondColumn++;
			if (secondColumn == columns) {
				secondColumn = 0;
				y++;
			}
		}
		// Subtracting the current translation returns the vertical origin to zero before the
		// detail area is drawn.
		g.translate(0, -g.getTranslateY());
		g.setClip(0, 0, 1000,1000);
		
		int detailLineY = this.y+103;
		int detailBoxX = Game.width / 2 -85;
		final Character p = TerrainMidlet.network;
		final String str_xu = DateUtil.balanceLabel()+": ";
		// The balance line shows p.posX with the xu unit and p.posY with the luong unit, each
		// formatted by TienFx.
		String sellPrice = TienFx.aLuong(TienFx.aXu(new StringBuffer(String.valueOf(str_xu)), p.posX).append(DateUtil.xuUnit()).append("-"), p.posY).append(DateUtil.luongUnit()).toString();

		int boxWidth = FontDraw.mainFont.stringWidth(this.detailLine);

		int classWidth = FontDraw.mainFont.stringWidth(this.priceLine);
		// A line wider than 155 px scrolls back and forth through Scroller over its excess width
		// minus 150.
		if (boxWidth > 155) {
			Scroller.advance(firstLineScroll, boxWidth - 150);
		}
		if (classWidth > 155) {
			Scroller.advance(priceScroll, classWidth - 150);
		}
		int boxScrollOffset = firstLineScroll.offset;
		int classScrollOffset = priceScroll.offset;

		FontDraw.mainFont.drawString(g,sellPrice,  screenWidth / 2, detailLineY -1, 3);

		g.setColor(0x24496d);
		g.fillRoundRect(detailBoxX, detailLineY+14, 170, 16, 6, 6);//bg1
		g.fillRoundRect(detailBoxX, detailLineY+34, 170, 16, 6, 6);//bg1
		g.fillRoundRect(detailBoxX, detailLineY+54, 170, 16, 6, 6);//bg1

		g.setClip(detailBoxX, detailLineY, 170, height);
		FontDraw.nameFont.drawString(g, this.nameLine, detailBoxX+6, detailLineY + 15, 0);
		FontDraw.smallFont.drawString(g, this.priceLine, detailBoxX + 6 + classScrollOffset, detailLineY + 35, 0);
		FontDraw.smallFont.drawString(g, this.detailLine, detailBoxX + 6 + boxScrollOffset, detailLineY + 55, 0);

		paintCommands(g);
	}
	private static int savedScroll = 0;
	public static boolean wasDragging = false;
	// Phương thức cập nhật cuộn danh sách
	public final void update() {
		selectionOffset = CostumeFx.fling(selectionOffset, scrollY);
		super.update();
		if (scrollY != selectionOffset) {
			// The distance is scaled by 4 and the position moves by momentum/16, which covers
			// about a quarter of the gap per frame. Example: target 40 from 0 gives momentum 160,
			// so scrollY rises by 10 and the remainder is 0.
			scrollForce = (selectionOffset - scrollY) << 2;
			scrollMomentum += scrollForce;
			scrollY += scrollMomentum >> 4;
			scrollMomentum &= 15;
		}

		// The maxScroll clamp comes before the zero clamp, so a negative maxScroll leaves scrollY
		// at 0.
		if (scrollY > maxScroll) {
			scrollY = maxScroll;
		}
		if (scrollY < 0) {
			scrollY = 0;
		}
	}

	public void refreshSelection() {

		if (this.visibleItems.isEmpty()) {
			this.selectedItem = null;
			setupCommands();
			return;
		}
		this.selectedItem = (Item) this.visibleItems.elementAt(this.selectedIndex);
		this.detailLine =ChiTiet.line3(this.selectedItem.getBonusText(),this.selectedItem);
		this.nameLine= this.selectedItem.name + " (lvl "+this.selectedItem.level+")";
		// The "-" separates the gem price from a preceding gold price, and it is left out when
		// gold is not offered.
		String gemPrice =(this.selectedItem.goldPrice == -1 ? "" : "-") + this.selectedItem.gemPrice + DateUtil.luongUnit();
		if (this.selectedItem.gemPrice == -1) {
			gemPrice = "";
		}
		String goldPrice = this.selectedItem.goldPrice + DateUtil.xuUnit();
		if (this.selectedItem.goldPrice == -1) {
			goldPrice = "";
		}

		// A negative daysRemaining hides the duration suffix entirely.
		String daysRemaining = this.selectedItem.daysRemaining < 0 ? "" : "(" + this.selectedItem.daysRemaining + DateUtil.dayUnit()+")";
		this.priceLine = DateUtil.priceLabel()+": " + goldPrice + gemPrice + daysRemaining;
		setupCommands();
		// Resetting the offsets makes new lines start scrolling from their left edge.
		this.firstLineScroll.offset=0;
		this.priceScroll.offset=0;
		ChiTiet.keysBn(this);

	}
	// Phương thức xử lý phím
	public final void handleInput() {
		ShopFx.chamBn(this);
        super.handleInput();
		// Key 4 and key 6 step by one and wrap at either end; key 8 and key 2 jump by a full row
		// and clamp to the first or last item.
		if (Game.keys[4]) {
			Game.keys[4] = false;
			this.selectedIndex--;
			if (this.selectedIndex < 0) {
				this.selectedIndex = this.itemCount - 1;
			}
			refreshSelection();
		}
		if (Game.keys[6]) {
			Game.keys[6] = false;
			this.selectedIndex++;
			if (this.selectedIndex > this.itemCount - 1) {
				this.selectedIndex = 0;
			}
			refreshSelection();
		}
		if (Game.keys[8]) {
			Game.keys[8] = false;
			this.selectedIndex+=columns;
			if (this.selectedIndex > this.itemCount - 1) {
				this.selectedIndex = this.itemCount - 1;
			}
			refreshSelection();
		}
		if (Game.keys[2]) {
			Game.keys[2] = false;
			this.selectedIndex-=columns;
			if (this.selectedIndex < 0) {
				this.selectedIndex = 0;
			}
			refreshSelection();
		}
		
		if (Game.dragging) {
            final int rows = rowCount;
            if (!ShopScreen.wasDragging) {
            	ShopScreen.savedScroll = ShopScreen.scrollY;
            	ShopScreen.wasDragging = true;
            }
            // Dragging upward raises the target by the distance dragged from the scroll saved at
            // the start of the drag. The upper clamp uses 40 px rows regardless of cellSize.
            ShopScreen.selectionOffset = ShopScreen.savedScroll + (Game.pointerStartY - Game.pointerY);
            if (ShopScreen.selectionOffset < 0) {
            	ShopScreen.selectionOffset = 0;
            }
            if (ShopScreen.selectionOffset > rows * 40 - 40) {
            	ShopScreen.selectionOffset = rows * 40 - 40;
            }
        }
		
       
		if (Game.pointerReleased) {

			int boxTop = y;
			int itemIndex = -1;
			int offset = scrollY;
			int startX = x;
			wasDragging = false;

			 // A tap must move less than 10 px and land in the 160x80 grid area. Example with 20
			 // px cells, 8 columns and no scroll: y = top+65 and x = left+73 give row 2, column 3,
			 // so index 19.
			 if (Math.abs(Game.pointerStartY - Game.pointerY) < 10 && Game.pointerIn(startX, boxTop + 20, 160,80)) {
				itemIndex = ((offset + Game.pointerY - boxTop - 20)/cellSize)*columns+(Game.pointerX - startX-8)/cellSize;
			}
			if (itemIndex == -1) {
				return;
			}
			// chạm lại ô đang chọn thì thực hiện lệnh
			if (itemIndex == this.selectedIndex && leftCommand != null) {
				leftCommand.action.run();
			}
			this.selectedIndex = itemIndex;
			if (this.selectedIndex < 0) {
				this.selectedIndex = 0;
			}
			if (this.selectedIndex > visibleItems.size() - 1) {
				this.selectedIndex = visibleItems.size() - 1;
			}
			refreshSelection();
		}
	}

	/**
	 * Entering resets the scroll target and rebuilds the text lines and commands for the current
	 * index.
	 */
	public final void enter(Overlay menu) {
		super.enter(menu);
		ShopScreen.selectionOffset = 0;
		setupCommands();
		refreshSelection();
	}
}
