package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** One combatant of a battle (slot in Battlefield.fighters). */
public class Fighter {
	/** Body sheets by character class: 10 frames stacked vertically. */
	public static Image[] bodyImages = ItemSet.load("/char/body", 16);
	/** Parts of the generic type-15 boss. */
	public static Image bodyImg, legImg, injImg, jetImg;
	public static Image[] armImgs;
	/** Aim preview step limit, &lt;0 = unlimited. */
	public static short aimSteps;
	/** Current force, 0..30. */
	public static int power;
	public static boolean canAim;
	/** Control locked by the server. */
	public static boolean locked;
	public static boolean needsRefresh;
	public static boolean turnPending;
	/** Badges drawn 15 px higher. */
	public static boolean shifted;
	public static int[] qTable;
	public static int[] charLimits;

	public int id;
	public int playerId;
	public byte index;
	public String name;
	public int team;
	/** Character class: 10 dragon, 11 Hỗn Độn, 12 Thiên Thần, 13 Thơ Ngọc, 15 boss. */
	public byte charType;
	public int seat;
	public String label;
	public int x, y;
	public int prevX, prevY, startX, startY, spawnX, spawnY;
	public short lastX, destX, destY;
	/** Facing, 0 = left. */
	public byte mode;
	public boolean moving, jumping, grounded, flying, paused, ready, inGame;
	public boolean dead, stunned, casting, active, hidden, isBot;
	/** Aim preview not drawn. */
	public boolean disabled;
	/** 5 = dead/out. */
	public int state;
	public int stateTime, anim, pose;
	public int hp, maxHp;
	/** HP bar, 0..25. */
	public int hpBar;
	/** Aim angle in degrees. */
	public int angle;
	public int itemType;
	public int skill;
	public ItemSet itemSet;

	/** The hit pose for a while, facing by transform (2 = mirrored). */
	public void takeHit(int transform) {
		pose = 2;
		mode = (byte) (transform == 2 ? 1 : 0);
		stateTime = selnoVo.Game.tick;
	}

	/** The turn clock of this fighter's turn. */
	public void setTimer(int ms) {
		GameScreen.turnTimer.start(ms / 1000);
	}

	/** Name and HP bar above the head. */
	public void paintExtra(Graphics g) {
		g.setColor(0);
		g.fillRect(x - 13, y - 41, 27, 5);
		g.setColor(team == 0 ? 0x30D030 : 0xE04040);
		g.fillRect(x - 12, y - 40, hpBar, 3);
		FontDraw.smallFont.drawString(g, name, x, y - 54, 2);
	}

	/** A character of class dir by its set, else its body sheet frame; feet at (x, y). */
	public static void draw(Graphics g, byte dir, int frame, int x, int y, int transform, ItemSet set) {
		if (set != null) {
			set.paint(g, transform, frame, x, y);
			return;
		}
		Image im = bodyImages[dir];
		g.drawRegion(im, 0, frame * im.getHeight() / 10, im.getWidth(), im.getHeight() / 10, transform, x, y, Graphics.HCENTER | Graphics.BOTTOM);
	}

	/** One step left (-1) or right (1): climbs up to 5 px, else stays; then falls. */
	public void walk(int dir) {
		mode = (byte) (dir > 0 ? 1 : 0);
		int ny = y;
		while (ny > y - 6 && Level.isSolid(x + dir, ny - 1))
			ny--;
		if (ny > y - 6) {
			x += dir;
			y = ny;
		}
		fall();
	}

	/** Down to solid ground; below the map the fighter is out (state 5). */
	public void fall() {
		while (!Level.isSolid(x, y) && y <= Level.height)
			y++;
		if (y > Level.height) {
			hp = 0;
			state = 5;
		}
	}
}
