/*
 * Runs the character shop and picker as a horizontal carousel fed by a server list read in load.
 * The constructor joins each character's two stat bytes with Projectile.power into rows, lays out
 * slot positions and binds the right key. enter builds one ItemSet per character from the network
 * character's part tables. Keys or taps change selected, update slides every slot toward the
 * centre each frame, and paint shows the stat panel only when the selected slot has settled and is
 * owned. updateMenu swaps the left command between buying and choosing, and confirm stores the
 * chosen set.
 */
package unnamed;

import selnoVo.Game;
import selnoVo.TerrainMidlet;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CharacterSelectScreen extends Overlay {
	

	public CharacterSelectScreen()
	{
		// Rows 0-8 take their third value from Projectile.power and row 9 gets 0. statsA and
		// statsB must already be loaded with at least ten entries each.
		stats[0] = new int[] {statsA[0], statsB[0], Projectile.power[0]};
		stats[1] = new int[] {statsA[1], statsB[1], Projectile.power[1]};
		stats[2] = new int[] {statsA[2], statsB[2], Projectile.power[2]};
		stats[3] = new int[] {statsA[3], statsB[3], Projectile.power[3]};
		stats[4] = new int[] {statsA[4], statsB[4], Projectile.power[4]};
		stats[5] = new int[] {statsA[5], statsB[5], Projectile.power[5]};
		stats[6] = new int[] {statsA[6], statsB[6], Projectile.power[6]};
		stats[7] = new int[] {statsA[7], statsB[7], Projectile.power[7]};
		stats[8] = new int[] {statsA[8], statsB[8], Projectile.power[8]};
		stats[9] = new int[] {statsA[9], statsB[9], 0};
		DragonFx.knC();
		
	    rightCommand = new MenuItem(DateUtil.dK(), new CharacterSelectRightHandler(this));
	    
	    // The start x centres count slots of width 24+spacing, but each slot then steps by spacing
	    // alone; e.g. width 240, spacing 70, count 10 gives x = 120 - 940/2 = -350.
	    int x = (Game.width >> 1) - count * (24 + spacing) / 2;
	    slotX = new int[count];	    
	    for(int i = 0; i < count; ++i) 
	    	slotX[i] = x + i * spacing;
	    
	    centerX =Game.width >> 1;
	}

	protected final void onFire() {parentScreen.onShow();}
	
	public final void updateMenu() 
	{
		// An unowned character's left key buys it: with a luong price (not -1) it opens a menu
		// holding both xu and luong options, and with -1 it goes straight to the xu purchase.
		if(owned[selected] == 0)
		{
			MenuItem left = new MenuItem(DateUtil.buyGoldLabel(), new PurchaseXuHandler(this));
			MenuItem right = new MenuItem(DateUtil.buyGemLabel(), new PurchaseLuongHandler(this));
			MenuItem item = new MenuItem(DateUtil.dH(), new BuyMenuAction(this, left, right));
			
			if(gemPrices[selected]!= -1)
				leftCommand = item;
			else leftCommand = left;
		}
		else
			leftCommand = new MenuItem(DateUtil.dH(), new CharacterSelectChooseHandler(this));
	}
	
    public final void enter(Overlay parent)
    {
       	// The parent is kept so onFire and confirm can return to it.
       	parentScreen = parent;
       	
       	Game.objects.removeAllElements();
		Game.scroller.offset = 0;
		
		Character p = TerrainMidlet.network;
	     // One ItemSet per character. Each of its five rows is {character, slot, part}, taken from
	     // table B when TerrainMidlet.flags is set and from table A otherwise.
	     for(short i = 0; i < DragonFx.soNV; ++i) 
	     {
	    	boolean b = TerrainMidlet.flags[i];
	        items[i] = new ItemSet(
	        		new short[][]{
		             {i, 0, (b) ? p.skillBonus[i][0] : p.skillLevels[i][0]},
		             {i, 1, (b) ? p.skillBonus[i][1] : p.skillLevels[i][1]},
		             {i, 2, (b) ? p.skillBonus[i][2] : p.skillLevels[i][2]},
		             {i, 3, (b) ? p.skillBonus[i][3] : p.skillLevels[i][3]},
		             {i, 4, (b) ? p.skillBonus[i][4] : p.skillLevels[i][4]}});
	    }
	    
	    updateMenu();
	    super.onShow();
    }

	
	public final void handleInput()
	{
		if(GioiThieuFx.phim(this)) 
		    return;
		if(Game.keys[4])
		{
			// After stepping left, the two slots beyond the new selection are placed one and two
			// spacings to its left. E.g. with count 10, going from 1 to 0 puts slot 9 and slot 8
			// beside slot 0 instead of across the carousel.
			selected = prevIndex(selected);
			int t = prevIndex(selected),
			    t2 = prevIndex(t);
			
			slotX[t] = slotX[selected] - spacing;
			slotX[t2] =  slotX[selected] - (spacing<<1);
			updateMenu();
		}
		if(Game.keys[6])
		{
			selected = nextIndex(selected);
			int t = nextIndex(selected),
			    t2 = nextIndex(t);
			
			slotX[t] = slotX[selected] + spacing;
			slotX[t2] =  slotX[selected] + (spacing<<1);
			updateMenu();
		}
		
		if(Game.pointerReleased){
			// Taps left of a 60-pixel centre strip step back and taps right of it step forward. A
			// tap on the strip runs the left command, buy or choose, for the current selection.
			if(Game.pointerIn(0, 0, Game.width/2 - 30, Game.height - Overlay.barHeight))
			{
				selected = prevIndex(selected);
				int t = prevIndex(selected),
				    t2 = prevIndex(t);
				
				slotX[t] = slotX[selected] - spacing;
				slotX[t2] =  slotX[selected] - (spacing<<1);
				updateMenu();
			}
			if(Game.pointerIn(Game.width/2 + 30, 0, Game.width/2 - 30, Game.height - Overlay.barHeight))
			{
				selected = nextIndex(selected);
				int t = nextIndex(selected),
				    t2 = nextIndex(t);
				
				slotX[t] = slotX[selected] + spacing;
				slotX[t2] =  slotX[selected] + (spacing<<1);
				updateMenu();
			}
			if(Game.pointerIn(Game.width/2 - 30, 0, 60, Game.height - Overlay.barHeight))
				leftCommand.action.run();
		}
		
		super.handleInput();
		Overlay.reset();
	}

	private Overlay parentScreen;
	private static String [] labels = new String[]
	 {
		new StringBuffer(String.valueOf(DateUtil.dg())).append("          ").toString(),
		new StringBuffer(String.valueOf(DateUtil.df())).append("   ").toString(),
		new StringBuffer(String.valueOf(DateUtil.de())).append("  ").toString()
	};
	
	public static int[][] stats = new int[14][];
	
	private static Image frameImage = GameScreen.lockImage;
	/**
	 * selected is static and enter does not reset it, so the carousel reopens on the last choice;
	 * it starts at index 2.
	 */
	public static int selected = 2, initialLevel = 3;
	
	/**
	 * spacing is half the width minus 50, e.g. 70 on a 240-wide screen. count copies DragonFx.soNV
	 * when the instance is made, after load has set it from the list size.
	 */
	private int spacing = (Game.width>>1) - 50, slotX[], centerX, count = DragonFx.soNV;
	private boolean showStats;
	private ItemSet[] items = new ItemSet[14];
	
	public static byte[] owned = new byte[14];
	public static int [] prices = new int[14];
	public static int [] gemPrices = new int[14];
	
	
	public static byte [] statsA, statsB;

	/**
	 * The server's character list, n x {name, owned, xu price, luong price (-1 = none), statA, statB}. The
	 * screen is made on the first one; later ones (after a purchase) refresh the shown screen.
	 */
	static void load(DataInputStream in) throws IOException
	{
		// owned, prices and gemPrices hold 14 slots, so n must not exceed 14.
		int n = in.readUnsignedByte();
		DragonFx.datSoNV(n);
		statsA = new byte[n];
		statsB = new byte[n];
		Fonts.charNames = new String[n];
		for (int i = 0; i < n; i++) {
			Fonts.charNames[i] = in.readUTF();
			owned[i] = in.readByte();
			prices[i] = in.readInt();
			gemPrices[i] = in.readInt();
			statsA[i] = in.readByte();
			statsB[i] = in.readByte();
		}
		// A later list while the screen is showing rebuilds the menu, so a just-bought character
		// switches from buy to choose.
		if (instance == null) instance = new CharacterSelectScreen();
		else if (instance.isShowing()) {
			Game.closeDialog();
			instance.updateMenu();
		}
	}
	

	// slides the carousel towards the selected character
	public final void update()
	{
		AnimatedLayer.update();
		
		showStats = false;
		// Every slot moves by half the remaining gap, at least 1 pixel. A gap of 40 takes steps
		// 20, 10, 5, 2, 1, 1, 1. showStats turns true only on a frame where the selected slot is
		// already exactly centred.
		int speed = Math.max(Math.abs((int)(centerX  - slotX[selected])>>1), 1);
		
		if(slotX[selected] < centerX)
			for(int i = 0; i < count; ++i)
				slotX[i] += (speed);
		else if(slotX[selected] > centerX)
			for(int i = 0; i < count; ++i)
				slotX[i] -= (speed);
		else showStats = true;		
	}
	
	
	public final void paint(Graphics g)
	{
		ScreenBackground.draw(g);
		
			AnimatedLayer.paint(g);
			int base = Game.height >> 1;
			FontDraw.titleFont.drawString(g, NvMoiFx.tenDs()[selected], (Game.width >> 1), base - 62, 2);
			
			int y = base - 11;
			for(int i = 0; i < count; ++i)
			{
				CanhHD.veKn(items[i], g, 0, 0, slotX[i], y);
				if(owned[i] == 0)
				{
					g.drawImage(frameImage, slotX[i], y + 5, 17);
					
					// For an unowned selected character the price line "N xu-M luong" replaces the
					// stat panel, so showStats is cleared here after update may have set it. The
					// luong part is blank when its price is -1.
					if(selected == i)
					{
						String coin = new StringBuffer(String.valueOf(prices[selected])).append(DateUtil.xuUnit()).toString();
						String gem = new StringBuffer(String.valueOf(gemPrices[selected])).append(DateUtil.luongUnit()).toString();
						
						if(gemPrices[selected] == -1)
							gem = "";
						
						FontDraw.smallFont.drawString(g, new StringBuffer(String.valueOf(coin)).append("-").append(gem).toString(), slotX[i], y + 30, 2);
						showStats = false;
					}
				}
			}
			
			if(showStats)
			{
				base -= 4;
				int x = (Game.width >> 1) - 60;
				FontDraw.smallFont.drawString(g, new StringBuffer(String.valueOf(labels[0])).append(stats[selected][0]).toString(), x, base + 20, 0);
				
				FontDraw.smallFont.drawString(g, labels[1], x, base + 34, 0);
				
				FontDraw.smallFont.drawString(g, labels[2], x, base + 48, 0);
				
				g.setColor(0x000000);
				g.fillRect(x + 70, base + 38, 50, 10);
				g.fillRect(x + 70, base + 52, 50, 10);
				 
				g.setColor(0x4A4A4A);
				g.fillRect(x + 72, base + 40, 46, 6);
				g.fillRect(x + 72, base + 54, 46, 6);
				
				g.setColor(0xFF7600);
				
				// Bars scale values into 46 pixels: column 1 against 35 and column 2 against 100.
				// E.g. a statsB of 20 gives 20*46/35 = 26 pixels.
				g.fillRect(x + 72, base + 40, stats[selected][1] * 46/35, 6);
				g.fillRect(x + 72, base + 54, stats[selected][2] * 46/100, 6);
			}
			
			g.setColor(0xFFFFFF);
			GioiThieuFx.ve(this, g);			
		super.paint(g);
	}
	
	public final void confirm() 
	{
		// The choice is stored in partsA or partsB, depending on the TerrainMidlet.flags entry at
		// player.dir.
		if(TerrainMidlet.flags[TerrainMidlet.network.dir] == false)
			TerrainMidlet.network.partsA = items[selected];
 		else TerrainMidlet.network.partsB = items[selected];
		
		parentScreen.onShow();
	}
	
	/**
	 * Both indexes wrap around count, e.g. with count 10, next of 9 is 0 and previous of 0 is 9.
	 */
	private int nextIndex(int val) {return (val + 1 > count - 1)?(0):(val + 1);}
	private int prevIndex(int val) {return (val - 1 < 0)?(count - 1):(val - 1);}
	public static CharacterSelectScreen instance;
}
