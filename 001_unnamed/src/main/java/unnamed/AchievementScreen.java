/*
 * Shows the player's achievement page from one shared instance. load fills it from a server reply,
 * closes the pending dialog and shows it, and paint draws the stored fields down the screen
 * centre. The reply's level-percent byte goes both into levelPercent and into the network
 * character's mp, and paint uses mp as the progress bar's fill width, with achieved/target printed
 * over the bar.
 */
package unnamed;

import selnoVo.Game;
import selnoVo.TerrainMidlet;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AchievementScreen extends Overlay {
	
	
public int level, levelPercent, coins, gold, achieved, target, rank;
public String tag;
public Image avatar;
	
public AchievementScreen()
{
    rightCommand = new MenuItem(DateUtil.dK(), new AchievementRightHandler(this));
}

public final void paint(Graphics g)
{
	ScreenBackground.draw(g);
	FontDraw.titleFont.drawString(g, "THÀNH TÍCH", Game.width/2, 10, 3);
	
	
	Character p = TerrainMidlet.network;
	String name = p.name;
	int x = Game.width/2, y = 40;
	
	if(avatar != null)
		g.drawImage(avatar, Game.width/2 - FontDraw.smallFont.stringWidth(name)/2 - 20, y + 1, 0);
	FontDraw.smallFont.drawString(g, name, x, y, 2);
	
	y += 20;
	g.drawImage(coinIcon, x - 20, y, 0);
	FontDraw.smallFont.drawString(g, String.valueOf(rank), x + 3, y + 2, 0);		

	y += 20;
	FontDraw.smallFont.drawString(g, "(" + tag +")", x, y, 2);
	
	y += 20;
	FontDraw.nameFont.drawString(g, TienFx.aXemLuong(new StringBuffer(TienFx.sXemXu(coins)).append(DateUtil.xuUnit()).append(" - "), gold).append(DateUtil.luongUnit()).toString(), x, y, 2);
	
	y+= 20;
	// A negative percent prints its own minus sign, so only values of 0 or more get " +", e.g. 12
	// prints "Level N +12%".
	FontDraw.smallFont.drawString(g, new StringBuffer("Level ").append(p.exp).append((levelPercent < 0) ? (" ") : (" +")).append(levelPercent).append("%").toString(), x, y, 2);
	
	g.setColor(0x17393E);
	// The nested rectangles form a 102x17 frame around a 100x15 trough; mp fills the trough from
	// the left at one pixel per unit, so 100 fills it.
	g.fillRect(Game.width/2 - 50, 145, 102, 17);
	g.setColor(0x24496D);
	g.fillRect(Game.width/2 - 50 + 1, 146, 100, 15);
	g.setColor(0xFFDB49);
	g.fillRect(Game.width/2 - 50 + 1, 146, p.mp, 15);
	
	LvFx.xpChu(FontDraw.smallFont, g, new StringBuffer(String.valueOf(achieved)).append("/").append(target).toString(), Game.width/2, 145, 2);
	
	super.paint(g);
}

public final void update() {}

/** The player-info reply: rank, tag, xu, luong, level percent, achieved, target. */
static void load(DataInputStream in) throws IOException
{
	if (instance == null) instance = new AchievementScreen();
	AchievementScreen s = instance;
	// Fields are read in the order the reply writes them; reordering these reads misreads every
	// later field.
	s.rank = in.readInt();
	s.tag = in.readUTF();
	s.coins = in.readInt();
	s.gold = in.readInt();
	s.level = TerrainMidlet.network.exp;
	s.levelPercent = TerrainMidlet.network.mp = in.readByte();
	s.achieved = in.readInt();
	s.target = in.readInt();
	Game.closeDialog();
	s.onShow();
}

public final void handleInput() {super.handleInput();}



public static AchievementScreen instance;
}
