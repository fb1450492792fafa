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

	public void takeHit(int transform) {
		// TODO(battle)
	}

	public void setTimer(int ms) {
		// TODO(battle)
	}

	public void paintExtra(Graphics g) {
		// TODO(battle)
	}

	public static void draw(Graphics g, byte dir, int frame, int x, int y, int transform, ItemSet set) {
		// TODO(battle)
	}
}
