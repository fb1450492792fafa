package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The waiting room: the seated players (index = seat), the chosen map, the battle-item slots. Its
 * statics also hold the shared room images; images[3] is the 13x11 arrow of every quantity spinner.
 */
public class Fonts extends Overlay {

	public static Fonts instance = new Fonts();

	/** Room mode; 7 addresses fighters by id, 5 excludes some skills. */
	public static int mode;

	/** Index into Level.mapFiles. */
	public static byte selectedMap;

	/** Battle-item types offered for the room slots. */
	public static ItemGrid bagGrid;

	public static Image[] images = new Image[4];

	/** Class names, indexed by Character.dir. */
	public static String[] charNames;

	public static Image cloudImg;

	public static Image[] cloudImgs;

	/** The screen the captcha box is kept on. */
	public static Overlay mainScreen;

	/** Seated players, Character. */
	public Vector players = new Vector();

	/** Player id of the room owner. */
	public int hostId;

	static {
		images[3] = NangCapFx.img("/ui/arrow.png");
	}

	public void removePlayer(int id) {
		// TODO(rooms)
	}

	public void setPlayerState(int id, byte state) {
		// TODO(rooms)
	}

	/** Chat bubble over the seat of player id. */
	public void say(int id, String text, int color) {
		// TODO(rooms)
	}

	/** Draws the rank icon row. */
	public static void drawRow(Graphics g, int rank, int x, int y, int anchor) {
		// TODO(rooms)
	}

	/** Spawn x of player 0 in the practice battle. */
	public static int spawnX() {
		return 0; // TODO(rooms)
	}
}
