/*
 * Shows a scrolling grid of map thumbnails and asks the server for the chosen map. onShow picks
 * one of two ranges by useSecondSet and loads thumbnails once. It also sizes the grid and scroll
 * limit and starts on the room's current map when that map lies in the range. Keys and taps move
 * selectedIndex, and clampScroll turns the selected row into scrollTarget. update eases scrollY
 * toward that target each frame, and paint draws the grid shifted by scrollY.
 */
package unnamed;

import selnoVo.Game;

import javax.microedition.lcdui.Graphics;

public final class LevelSelectScreen extends Overlay {
	
	
	
	
	private static int totalLevels = Level.count;
	
	private static int selectedIndex = 0;
	private static int[] slotX = new int[totalLevels];
	private static int centerX;
	private static int slotSpacing = 100;
	private static int boxWidth = 80;
	private static int boxHeight = 50;
		
	private static int [] offsets;
	
	private int levelCount;
	public boolean useSecondSet;
	
	// eases the visible scroll position towards the target
	public final void updateSpring()
	{
		if(scrollY != scrollTarget)
		{
			// Four times the gap is added to velocity, scrollY moves by a sixteenth of velocity,
			// and only the low four bits of velocity are kept. E.g. a gap of 40 gives force 160, a
			// step of 10 and velocity 0.
			springForce = (scrollTarget - scrollY) << 2;
			scrollVelocity += springForce;
			scrollY += scrollVelocity >> 4;
			scrollVelocity &= 0x0F;
		}
	}
	
	public final void onShow()
	{
		// The second set is the last specialMaps.length maps and the first set is every map before
		// them.
		levelCount = ( useSecondSet) ?  MapAssets.specialMaps.length : Level.count-MapAssets.specialMaps.length;
		totalLevels = levelCount;
		if (MapAssets.thumbnails == null) {
			// All Level.count thumbnails load once and stay cached in MapAssets across openings.
			MapAssets.thumbnails = new javax.microedition.lcdui.Image[Level.count];
			for (int i = 0; i < Level.count; i++) MapAssets.thumbnails[i] = NangCapFx.img("/map/t" + i + ".png");
			MapAssets.thumbnailFrame = NangCapFx.img("/map/frame.png");
		}
		// Cells are 90 pixels wide; startX centres the columns and adds 40 to reach a cell's
		// centre. E.g. width 240 gives 2 columns and startX = 30 + 40 = 70.
		columns = Game.width / 90;
		startX = ((Game.width - (columns * 90)) >> 1) + 40;
		
		GameScreen.currentScreen = new Screen();
		
		for(int i = 0; i < totalLevels; ++i) slotX[i] = i * slotSpacing;
		
		centerX =Game.width >> 1;
		selectedIndex =  totalLevels /2;
		int first = useSecondSet ? Level.count - levelCount : 0; // opens on the room's map when it is in this set
		if (Fonts.selectedMap >= first && Fonts.selectedMap < first + levelCount) selectedIndex = Fonts.selectedMap - first;
		xScroll = (centerX - slotX[selectedIndex])/2;
		
		if(offsets == null)
		{
			int[] directions = new int[3]; directions[1] = directions[2] = 1;
			offsets = new int[]{-50, 100, 190};
			int[] altOffsets = new int[3]; altOffsets[0] = -20; altOffsets[2] = 130;
		}
		
		leftCommand = new MenuItem(DateUtil.dH(), new LevelSelectLeftHandler(this));
		rightCommand = new MenuItem(DateUtil.dK(), new LevelSelectRightHandler(this));
		
		 // From here xScroll is the visible height above the bar. maxScroll is the content height,
		 // rows*57+40, minus that; e.g. 13 maps in 2 columns make 7 rows and 439 pixels.
		 xScroll = Game.height - (5 + Overlay.barHeight);
			
	    rows = levelCount / columns;
	    if(levelCount  % columns != 0) ++rows;
	    
	    maxScroll = (rows * 57) + 40 - xScroll;
		if(maxScroll < 0) maxScroll = 0;
		
		clampScroll();
		super.onShow();
	}

    protected final void onFire()
    {
    	Game.showWaiting(DateUtil.loadingText());
    	
    	int offset = ( useSecondSet) ?  Level.count-MapAssets.specialMaps.length : 0;
    	
    	// selectedIndex counts within the current set, and adding offset turns it into the global
    	// map number sent as a byte.
    	if(selectedIndex >= levelCount) return;
		int selected = -1; 
		if((selected = selectedIndex + offset) != -1)
		{
			 Messenger.getInstance().requestLevel((byte) selected);
			 Game.showMessage(DateUtil.dt());
		}
	}


	
	
private int columns;
private int rows;
private int startX;

private int scrollTarget;
private int scrollY;
private int scrollVelocity;
private int springForce;

private int maxScroll;
private int xScroll;

public final void paint(Graphics g)
{
	ScreenBackground.draw(g);
	
	// The clip keeps the grid out of the 20-pixel title bar, and the translation is undone before
	// the bar is drawn.
	g.setClip(0,20, Game.width, Game.height-20);
	g.translate(0, -scrollY);

	int offset = ( useSecondSet) ?  Level.count-MapAssets.specialMaps.length : 0;
    
    for(int i = 0; i < levelCount; ++i)
	{
        // Cell i sits at row i/columns and column i%columns, centred at startX+90*col, 60+57*row;
        // with 2 columns, cell 5 is at (startX+90, 174).
        int x = i % columns;
        int y = i / columns;
        x = startX + (x * 90);
        y = 60 + (y * 57);
        
    	if(i == selectedIndex)
    	{
    		g.setColor(0x3838C2);
    		g.fillRect(x - (boxWidth >> 1) - 5, y - (boxHeight >> 1) - 5, boxWidth + 10, boxHeight + 10);
    	}
    	  
    	g.setColor(0xFFFFFF);
		g.fillRect(x - (boxWidth >> 1) + 1, y - (boxHeight >> 1) + 1, boxWidth - 2, boxHeight - 2);

		try
		{
			if(MapAssets.thumbnails[i+offset]!= null)
			{
				g.drawImage(MapAssets.thumbnails[i+offset], x, y, 3);
				g.drawImage(MapAssets.thumbnailFrame, x, y, 3);
			}
		}
		catch (Exception e) {}			
	}
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    
	g.setClip(0, 0,1000,1000);
	g.setColor(0x114CBB);
	g.fillRect(0, 0, Game.width, 20);
	
	// The title shows the 1-based number within the set and the global map's name.
	FontDraw.smallFont.drawString(g, new StringBuffer(String.valueOf(selectedIndex+1)).append(". ").append(Level.names[selectedIndex+offset]).toString(), Game.width>>1, 2, 2);
	
	super.paint(g);
}

private void clampScroll()
{	
	int y = selectedIndex / columns;
	// The selected row is aimed at about mid-screen above the bar and clamped to 0..maxScroll. At
	// the first or last map scrollY jumps straight there instead of easing.
	scrollTarget = (y * 57) + 60 -  (Game.height / 2 - Overlay.barHeight);
	
	if(scrollTarget > maxScroll) scrollTarget = maxScroll;
    if(scrollTarget < 0) scrollTarget = 0;
    
    if(selectedIndex == levelCount-1 || selectedIndex == 0) scrollY = scrollTarget;
}

private int savedScroll = 0;
private boolean wasDragging = false;
public final void handleInput()
{ 	
	try
	{	
		super.handleInput();
		
		if(Game.keys[2])
		{
			// Up and down move one row, and past either end they wrap to the last or first map
			// rather than to the same column.
			selectedIndex -= columns;
			if(selectedIndex < 0) selectedIndex = levelCount - 1;
			
			clampScroll();
		}

		if(Game.keys[8])
		{
			selectedIndex += columns;
			if(selectedIndex > (levelCount - 1)) selectedIndex = 0;
			
			clampScroll();
		}
		
		if(Game.keys[4])
		{
			--selectedIndex;
			if(selectedIndex < 0) selectedIndex = totalLevels - 1;
			
			xScroll = (centerX - slotX[selectedIndex])/2;
			clampScroll();
		}
		if(Game.keys[6])
		{
			++selectedIndex;
			if(selectedIndex >= totalLevels) selectedIndex = 0;
			
			xScroll = (centerX - slotX[selectedIndex])/2;
			clampScroll();
		}

		Overlay.reset();
		
		if(Game.dragging)
		{
			if(wasDragging == false)
			{
				savedScroll = scrollY;
				wasDragging = true;
			}
			
			// While dragging, the target follows the finger from where scrollY stood when the drag
			// began, held within 0..maxScroll.
			scrollTarget = savedScroll + (Game.pointerStartY - Game.pointerY);
			if(scrollTarget < 0) scrollTarget = 0;
			if(scrollTarget > maxScroll) scrollTarget = maxScroll;
		}

		if(Game.pointerReleased == false) return;
		wasDragging = false;
       
		
		// A release that moved 10 or more pixels vertically counts as a drag, not a tap.
		if(Math.abs(Game.pointerStartY - Game.pointerY) >= 10) return;
		int top = Overlay.scrollTop + 5;
		
		// map the tap position to a grid cell
        int touchY = Game.pointerY;
		// Column of the tap, measured from the grid's left edge.
		int x = (Game.pointerX - (startX - 40)) / 90;
		if(x >= columns) x = columns - 1;
		// The row comes from the tap y plus scrollTarget, measured from just below the overlay
		// top; e.g. top 25, scrollTarget 57 and a tap at 82 give row 2.
		int y = (scrollTarget + touchY - top) / 57;
		int selected = (y * columns) + x;
	    
		// Tapping the cell that is already selected runs the left command, or the centre one if
		// there is none, while a first tap only selects.
		if(selected == selectedIndex)
		{
			if(leftCommand != null)
				leftCommand.action.run();
			else if(centerCommand != null) 
				centerCommand.action.run();
		}
		
		selectedIndex = selected;
		// Taps past the grid are clamped to 0..levelCount-1.
		if(selectedIndex < 0) selectedIndex= 0;
		if(selectedIndex >= levelCount) selectedIndex = levelCount - 1;
				
	}
	catch(Exception e) {}
}

public final void update() {updateSpring();}

public static LevelSelectScreen instance;
}
