package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import selnoVo.Game;

/**
 * Base of every full screen: three soft-key commands (left, centre, right) drawn as a bar at the
 * bottom, reached by the soft keys, the fire key or a tap on the bar. Game calls handleInput(),
 * update() and paint(g) on the current screen every frame.
 */
public class Overlay {
	/** Height of the soft-key bar at the bottom of the screen. */
	public static int barHeight = 22;
	/** Height of a one-line text box. */
	public static int margin = 16;
	/** Top y of the tappable content below a screen's title. */
	public static int scrollTop = 30;
	public static Image statIcon = NangCapFx.img("/ui/stat.png");
	public static Image coinIcon = NangCapFx.img("/ui/coin.png");
	/** Arrow hints; a grid clears one when its key moves the selection. */
	public static boolean upShown, downShown, leftShown, rightShown;

	public MenuItem leftCommand, centerCommand, rightCommand;
	public boolean commandsEnabled = true;
	/** Another screen, dialog or a server request has taken over from this one. */
	public boolean busy;

	/** Makes this the current screen. */
	public void onShow() {
		Game.currentScreen = this;
	}

	/** Shows this screen, opened from parent. */
	public void enter(Overlay parent) {
		onShow();
	}

	public boolean isShowing() {
		return Game.currentScreen == this;
	}

	/** Fire key: runs the centre command. */
	protected void onFire() {
		run(centerCommand);
	}

	static void run(MenuItem m) {
		Game.pointerReleased = false;
		if (m != null && m.action != null)
			m.action.run();
	}

	/** Soft keys and taps on the bar run the commands. */
	public void handleInput() {
		if (!commandsEnabled)
			return;
		if (Game.keys[12] || isOpen((byte) 0)) {
			reset();
			run(leftCommand);
		} else if (Game.keys[13] || isOpen((byte) 1)) {
			reset();
			run(rightCommand);
		} else if (Game.keys[5]) {
			reset();
			onFire();
		} else if (isOpen((byte) 2)) {
			reset();
			run(centerCommand);
		}
	}

	public void update() {
	}

	/** Subclasses paint their content first, then call this: the command bar lies on top. */
	public void paint(Graphics g) {
		paintCommands(g);
	}

	public void paintCommands(Graphics g) {
		paintBar(g, leftCommand, centerCommand, rightCommand);
	}

	/** The soft-key bar: left, centre and right labels; a null item leaves its place empty. */
	static void paintBar(Graphics g, MenuItem l, MenuItem c, MenuItem r) {
		if (l == null && c == null && r == null)
			return;
		int y = Game.height - barHeight;
		g.setClip(0, 0, Game.width, Game.height);
		g.setColor(0x1E3A5A);
		g.fillRect(0, y, Game.width, barHeight);
		int ty = y + (barHeight - FontDraw.mainFont.lineHeight()) / 2;
		if (l != null)
			FontDraw.mainFont.drawString(g, l.label, 4, ty, 0);
		if (c != null)
			FontDraw.mainFont.drawString(g, c.label, Game.centerX, ty, 2);
		if (r != null)
			FontDraw.mainFont.drawString(g, r.label, Game.width - 4, ty, 1);
	}

	/** A tap on the bar at soft command i: 0 left third, 1 right third, 2 centre. */
	public static boolean isOpen(byte i) {
		if (!Game.pointerReleased || Game.pointerY < Game.height - barHeight)
			return false;
		int third = Game.pointerX * 3 / Game.width;
		return third == (i == 0 ? 0 : i == 1 ? 2 : 1);
	}

	/** Consumes the pending keys; a tap stays for the rest of the frame unless a command runs. */
	public static void reset() {
		for (int i = 0; i < Game.keys.length; i++)
			Game.keys[i] = false;
	}

	/** A framed box. */
	public static void drawBox(int x, int y, int w, int h, Graphics g) {
		g.setColor(0x10243A);
		g.fillRect(x, y, w, h);
		g.setColor(0xC8A040);
		g.drawRect(x, y, w - 1, h - 1);
		g.drawRect(x + 2, y + 2, w - 5, h - 5);
	}

	/** A panel of cols 40-px cells centred on the screen, with a title strip of the given style. */
	public static void drawPanel(Graphics g, int y, int cols, int height, int style) {
		int w = cols * 40 + 16;
		int x = (Game.width - w) / 2;
		drawBox(x, y, w, height, g);
		g.setColor(style == 0 ? 0x2A4C70 : 0x6A4A20);
		g.fillRect(x + 3, y + 3, w - 6, 18);
	}

	/** A "!" badge at the top right: something is waiting for the player. */
	public static void drawNotice(Graphics g) {
		if (Game.tick % 10 < 5)
			return;
		g.setColor(0xE02020);
		g.fillArc(Game.width - 18, 4, 14, 14, 0, 360);
		FontDraw.mainFont.drawString(g, "!", Game.width - 11, 5, 2);
	}
}
