package unnamed;

import javax.microedition.lcdui.Graphics;

import selnoVo.Game;

/**
 * Icon grid with key and touch selection. The scroll fields are static, so every instance shares
 * one scroll position, for example ShopScreen2.grid and Fonts.bagGrid.
 */
public final class ItemGrid {

	public int selected; // Index of currently highlighted cell
	private int originX, originY; // Top-left draw position of the grid on screen

	public int[] icons; // Icon ids drawn in the cells
	private int count; // Total number of items

	private int margin; // Half of `padding`
	private int padding; // Gap between cells
	public int columns; // Number of columns in the grid
	public int rows; // Number of rows (derived from item count and column count)
	public int gridWidth; // Full pixel width of the grid
	public int gridHeight; // Visible pixel height of the grid (scrollable window)

	private int cellSize; // Icon size in pixels (16, or 37 on high quality)
	private int stride; // cellSize + padding — cell step in low-quality mode
	private int iconOffset; // Offset of the icon inside its cell

	private boolean scrollable; // Always set by the constructor
	public int scrollLimit; // Distance below scrollPos at which the selected row scrolls into view
	private int savedScroll = 0; // Scroll position saved at the start of a drag gesture
	private boolean scrollSaved = false; // True once savedScroll has been captured for the current drag

	// Static scroll state — shared across all ItemGrid instances
	public static int scrollTarget; // Desired scroll offset (animated toward each frame)
	public static int scrollPos; // Current animated scroll offset
	private static int scrollVelocity; // Spring-damper velocity accumulator
	private static int scrollDelta; // Computed per-frame force

	public ItemGrid(int[] icons, int columns, int rows) {
		iconOffset = 4;
		this.icons = icons; // Store the reference
		this.padding = 4; // 4px gap between cells
		count = this.icons.length;
		margin = padding / 2;
		// ── Cell size configuration ──
		if (!Game.highQuality) {
			cellSize = 16; // Small icons: 16×16 px
			iconOffset = 0;
		} else {
			cellSize = 37; // Large icons: 37×37 px
			iconOffset = 9;
		}

		stride = padding + cellSize; // Low-quality mode uses this for cell stepping
		this.columns = columns;
		// Ceiling division: 14 icons in 4 columns gives 3 rows plus 1 for the remainder, so 4
		// rows. A columns value of 0 throws ArithmeticException.
		this.rows = this.icons.length / this.columns;
		if (icons.length % this.columns != 0) {
			this.rows += 1;
		}
		gridWidth = this.columns * (padding + cellSize);
		// `rows` here is the constructor parameter, which shadows the field. In high quality with
		// 2 visible rows this is 2 * 41 = 82, minus 2 below, giving 80.
		gridHeight = rows * (padding + cellSize); // `rows` here is the number of visible rows
		if (Game.highQuality) {
			gridHeight -= 2;
		}
		// scrollLimit: based on two cell heights
		this.scrollLimit = SoLuong.fqH(2 * (padding + cellSize));

		scrollable = true;

	}

	public final void update() {
		if (Game.keys[2]) {
			Overlay.upShown = false;
			selected -= columns;
			if (selected < 0) {
				selected = 0; // Clamp at first item — does not wrap vertically
			}
		}

		if (Game.keys[8]) {
			Overlay.downShown = false;
			selected += columns;
			if (selected > icons.length - 1) {
				selected = icons.length - 1; // Clamp at last item — does not wrap vertically
			}
		}

		if (Game.keys[4]) {
			Overlay.leftShown = false;
			selected--;
			if (selected < 0) {
				selected = icons.length - 1; // Wrap horizontally: left from first → last item
			}
		}

		if (Game.keys[6]) {
			Overlay.rightShown = false;
			selected++;
			if (selected > icons.length - 1) {
				selected = 0; // Wrap horizontally: right from last → first item
			}
		}

		// ── Auto-scroll based on selected item row ──

		if (!CostumeFx.navQ() && scrollable) {
			// Pixel top of the selected row in content space. For index 9 with 4 columns in high
			// quality: row 2, so 2 * 41 = 82.
			int item_top_position = (selected / columns) * (padding + cellSize);

			if (item_top_position > scrollPos + scrollLimit) {
				// Keep the selected row scrollLimit pixels below the top
				scrollTarget = item_top_position - scrollLimit;

			} else if (item_top_position < scrollPos) {
				scrollTarget = item_top_position;
			}
		}

		// Touch and drag use the same cell step as paint()
		int size = Game.highQuality ? 37 + padding : stride;
		// Drag scrolling
		if (Game.dragging) {

			if (!scrollSaved) {
				savedScroll = scrollPos;
				scrollSaved = true;
			}
			// The drag offset is measured from the scroll position captured when the drag began,
			// so the content follows the finger.
			scrollTarget = savedScroll - (Game.pointerY - Game.pointerStartY);

			if (scrollTarget > rows * size - gridHeight) {
				scrollTarget = rows * size - gridHeight; // Can't scroll below last row
			}

			if (scrollTarget < 0) {
				scrollTarget = 0; // Can't scroll above row 0
			}
		}

		// Tap: select the touched cell, a second tap on it triggers the screen's command
		if (Game.pointerReleased) {
			// Clearing this makes the next drag capture a fresh starting scroll.
			scrollSaved = false;
			int displacement = Game.pointerY - Game.pointerStartY;
			// Movement under 10px counts as a tap, so a drag never changes the selection.
			if (Math.abs(displacement) < 10 && Game.pointerIn(originX, originY, gridWidth, gridHeight)) {
				// Adding scrollTarget turns the screen Y into content Y before dividing by the
				// cell step.
				int selectedRow = (scrollTarget + Game.pointerStartY - originY - margin) / size;
				int selectedColumn = (Game.pointerStartX - originX - margin) / size;
				int tempSelected = selectedRow * columns + selectedColumn;
				// Compared before the clamp below, so a tap on an empty cell past the end never
				// fires the command. It still selects the last item.
				if (tempSelected == selected) {
					if (Game.currentScreen == ShopScreen2.instance && ShopScreen2.instance.leftCommand != null) {
						ShopScreen2.instance.leftCommand.action.run();
					}
					if (Game.currentScreen == Fonts.instance && Fonts.instance.leftCommand != null) {
						Fonts.instance.leftCommand.action.run();
					}
				}
				selected = tempSelected;

				if (selected < 0) {
					selected = 0;
				}
				if (selected > icons.length - 1) {
					selected = icons.length - 1;
				}
			}

		}
	}

	public final void animateScroll() {
		if (scrollable && scrollPos != scrollTarget) {
			// Fixed point with 4 fractional bits: 4/16 of the remaining distance per frame. From 0
			// toward 100 the position moves 25. Distances under 4px carry over in the low bits
			// until a whole pixel accumulates.
			scrollDelta = ((scrollTarget - scrollPos) << 2); // Spring force
			scrollVelocity += scrollDelta; // Accumulate
			scrollPos += (scrollVelocity >> 4); // Update position
			scrollVelocity &= 15; // Keep lower 4 bits as sub-pixel remainder
		}
	}

	/**
	 * Draws the complete item grid.
	 * 
	 * Steps:
	 * 1. Store draw position (for hit-testing in update()).
	 * 2. If scrollable: set a clipping region, draw a rounded panel behind the
	 * grid, and offset the graphics origin upward by scrollPos.
	 * 3. Iterate all items, draw highlight box under selected item,
	 * draw each icon with its optional number.
	 * 4. If scrollable: restore the graphics translation and clipping rectangle.
	 * 
	 * @param x  Left edge of the grid on screen
	 * @param y  Top edge of the grid on screen (before scroll offset)
	 * @param g  Graphics context
	 * @param qt Numbers to show per item slot (negative = none)
	 */
	public final void paint(int x, int y, Graphics g, int[] qt) {
		originX = x;
		originY = y;
		if (scrollable) {
			g.setClip(x - 2, y - 2, gridWidth + 4, gridHeight + 18);
			g.setColor(0x3f6c9b);
			g.fillRoundRect(x - 2, y - 2, gridWidth + 4, gridHeight + 6, 6, 7);
			// Drawing is shifted up by scrollPos. The translate at the end must undo it.
			g.translate(0, -scrollPos);
			
		}
		int w;
		int h;
		// In low quality the highlight blinks: black while tick % 5 is 0..2, white for 3..4.
		g.setColor(Game.highQuality ? 0xffdb49 : (Game.tick % 5 <= 2 ? 0x000000 : 0xffffff));
		// High quality steps 41px per cell, low quality 20px (stride).
		int eachCell = Game.highQuality ? 37 + padding : stride;

		int col = 0;
		int row = 0;
		for (int i = 0; i < count; i++) {
			w = x + col * eachCell + margin;
			h = y + row * eachCell + margin;

			if (selected == i) {
				// Highlight box slightly larger than the icon
				g.fillRect(w - (Game.highQuality ? 2 : 1), h - (Game.highQuality ? 2 : 1), cellSize + margin, cellSize + margin);
			}

			// The clip is given in translated coordinates, so adding scrollPos keeps the visible
			// window fixed on screen while the content scrolls.
			g.setClip(x, y + scrollPos, gridWidth, gridHeight);
			TileInfo.drawIcon(g, icons[i], w + iconOffset, h + iconOffset);

			// qt[i] is read before the length test, so qt needs at least count entries.
			if (qt[i] >= 0 && i <= qt.length - 1) {
				FontDraw.mainFont.drawString(g, String.valueOf(qt[i]), w + 9 + iconOffset, h + 10 + iconOffset, 0);
			}

			col++;
			if (col > columns - 1) {
				col = 0;
				row++;
			}
		}

		if (scrollable) {
			g.translate(0, scrollPos); // Restore the graphics origin offset
			g.setClip(0, 0, Game.width, Game.height); // Reset the clip rectangle to full screen
		}
	}
}
