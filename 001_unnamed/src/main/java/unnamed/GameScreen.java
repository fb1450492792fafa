package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The battle screen, and the static state of the current battle: own slot, wind, current map,
 * in-flight shots, effects, turn timer and end banner. It also holds images the menus share.
 */
public final class GameScreen extends Overlay {

	public static GameScreen instance;

	/** Camera of the current battle. */
	public static Screen currentScreen;

	public static Level level;

	/** Its bullets are the projectiles in flight. */
	public static Shot world;

	public static EffectLayer effects = new EffectLayer();

	public static ImpactHandler impactHandler;

	public static TimerView turnTimer;

	/** Battle events still to be played. */
	public static MessageQueue messages;

	/** Own slot in Battlefield.fighters. */
	public static byte myIndex;

	/** Wind per step, in 1/100 px. */
	public static int windX, windY;

	/** Text being typed in the battle chat box. */
	public static String inputText;

	public static int turnIndex, elapsed;

	/** 2 = low graphics. */
	public static int gfxMode;

	public static String banner;

	public static boolean menuLaunched;

	/** Menu highlight, 14x21. */
	public static Image selectImage = NangCapFx.img("/ui/select.png");

	public static Image lockImage = NangCapFx.img("/ui/lock.png");

	/** Battle-item icons, one 16 px column. */
	public static Image iconSheet = NangCapFx.img("/ui/items.png");

	/** Tail of the speech bubble. */
	public static Image bubbleImage;

	public void setup(byte mode, short[] a, short[] b, short[] c, int n) {
		// TODO(battle)
	}

	public void showChat(int playerId, String text) {
		// TODO(battle)
	}

	public void finish(byte who, int team) {
		// TODO(battle)
	}

	public static void nextRound() {
		// TODO(battle)
	}
}
