package selnoVo;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.Callback;
import unnamed.DateUtil;
import unnamed.Dialog;
import unnamed.DialogBase;
import unnamed.Effect;
import unnamed.HoiMaFx;
import unnamed.LoginScreen;
import unnamed.MailNotifier;
import unnamed.Menu;
import unnamed.MenuItem;
import unnamed.Overlay;
import unnamed.PcNhap;
import unnamed.PcPhong;
import unnamed.ScrollState;
import unnamed.StatusBar;

/**
 * The game canvas. A thread runs about 20 frames a second: input to the top layer (dialog, pop-up
 * menu, popup, else the current screen), update, then paint. Keys and taps are stored here and read
 * by the screens: keys[] is indexed by keypad digit (2 up, 8 down, 4 left, 6 right, 5 fire), 10 *,
 * 11 #, 12 left soft, 13 right soft, 14 clear, 15 full power; the flags are cleared after each frame.
 */
public class Game extends Canvas implements Runnable {
	public static Game instance;

	/** Logical screen size (PcPhong.co may shrink it on a PC) and derived sizes. */
	public static int width, height, centerX, halfHeight, contentHeight, viewBottom;
	/** Frame counter, wraps at 10001. */
	public static int tick;
	/** Wide screen: big cells and panels. */
	public static boolean highQuality;
	/** The compact shop and chest layouts are on. */
	public static boolean compact = true;
	public static boolean touchScreen;

	public static boolean[] keys = new boolean[16];
	/** The keys held down now, by the same places. */
	public static boolean[] down = new boolean[16];
	public static int pointerX, pointerY, pointerStartX, pointerStartY;
	/** A tap or drag ended this frame. */
	public static boolean pointerReleased;
	/** The pointer is down and has moved. */
	public static boolean dragging;

	public static Overlay currentScreen;
	/** A popup drawn above the screen (e.g. a CtPop). */
	public static DialogBase popup;
	/** The modal dialog, drawn above everything. */
	public static DialogBase currentDialog;
	public static Dialog inputDialog = new Dialog();
	/** The message box used by showMessage, showConfirm and the waiting boxes. */
	public static DialogBase dialog = new DialogBase();
	public static Menu menu = new Menu();
	public static StatusBar statusBar = new StatusBar();
	public static MailNotifier mailNotifier = new MailNotifier();
	public static Vector effects = new Vector();
	public static Vector objects = new Vector();
	public static ScrollState scroller = new ScrollState(0, 1);

	/** Battle values kept here: the state object the battle compares with, the turn animation. */
	public static boolean animating;
	public static int animStep;
	public static int selectedIndex;

	public Game() {
		instance = this;
		setFullScreenMode(true);
		touchScreen = hasPointerEvents();
		setSize(getWidth(), getHeight());
		showWaiting(DateUtil.loadingText());
		new Thread(this).start();
	}

	static void setSize(int w, int h) {
		width = w;
		height = h;
		PcPhong.co();
		centerX = width / 2;
		halfHeight = height / 2;
		contentHeight = height - Overlay.barHeight;
		viewBottom = height;
		highQuality = width >= 320;
	}

	protected void sizeChanged(int w, int h) {
		setSize(w, h);
	}

	/** Shows the waiting box, loads the server list (done() then opens the login screen), then loops. */
	public void run() {
		repaint();
		serviceRepaints();
		TerrainMidlet.loadServerList();
		while (true) {
			long start = System.currentTimeMillis();
			try {
				frame();
			} catch (Throwable t) {
				t.printStackTrace();
			}
			repaint();
			serviceRepaints();
			long wait = 50 - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 5 ? wait : 5);
			} catch (InterruptedException e) {
			}
		}
	}

	static void frame() {
		HoiMaFx.giu();
		if (currentDialog != null)
			currentDialog.update();
		else if (menu.names)
			menu.update();
		else if (popup != null)
			popup.update();
		else if (currentScreen != null)
			currentScreen.handleInput();
		if (currentScreen != null)
			currentScreen.update();
		for (int i = effects.size() - 1; i >= 0; i--)
			((Effect) effects.elementAt(i)).tick();
		Overlay.reset();
		pointerReleased = false;
		tick = (tick + 1) % 10001;
	}

	protected void paint(Graphics screen) {
		Graphics g = PcPhong.vao(screen);
		g.setClip(0, 0, width, height);
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		if (currentScreen != null)
			currentScreen.paint(g);
		for (int i = 0; i < effects.size(); i++)
			((Effect) effects.elementAt(i)).paint(g);
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, width, height);
		if (popup != null)
			popup.paint(g);
		if (menu.names)
			menu.paint(g);
		if (currentDialog != null)
			currentDialog.paint(g);
		statusBar.paint(g);
		mailNotifier.paint(g);
		PcPhong.ra();
	}

	/** The keys[] place of a key code, or -1. */
	static int index(int code) {
		if (code >= '0' && code <= '9')
			return code - '0';
		switch (code) {
		case '*': return 10;
		case '#': return 11;
		case -6: return 12;
		case -7: return 13;
		case -1: return 2;
		case -2: return 8;
		case -3: return 4;
		case -4: return 6;
		case -5: case 10: case 13: return 5;
		case -8: case 8: return 14;
		case -40: return 15;
		}
		return -1;
	}

	/** The dialog sees every key first; printable keys stay with its focused field. */
	protected void keyPressed(int code) {
		code = PcNhap.phim(code);
		DialogBase d = currentDialog;
		if (d != null) {
			d.keyPressed(code);
			if (code >= 32 && d.focus != null)
				return;
		}
		int i = index(code);
		if (i >= 0)
			keys[i] = down[i] = true;
	}

	protected void keyReleased(int code) {
		code = PcNhap.phim(code);
		int i = index(code);
		if (i >= 0)
			down[i] = false;
	}

	protected void keyRepeated(int code) {
		keyPressed(code);
	}

	protected void pointerPressed(int x, int y) {
		pointerStartX = pointerX = PcPhong.x(x);
		pointerStartY = pointerY = PcPhong.y(y);
		dragging = false;
	}

	protected void pointerDragged(int x, int y) {
		pointerX = PcPhong.x(x);
		pointerY = PcPhong.y(y);
		dragging = true;
	}

	protected void pointerReleased(int x, int y) {
		pointerX = PcPhong.x(x);
		pointerY = PcPhong.y(y);
		dragging = false;
		Game.pointerReleased = true;
	}

	/** The pointer lies inside the rectangle. */
	public static boolean pointerIn(int x, int y, int w, int h) {
		return pointerX >= x && pointerX < x + w && pointerY >= y && pointerY < y + h;
	}

	static void box(String text, MenuItem left, MenuItem center, MenuItem right) {
		dialog.setup(text, left, center, right);
		currentDialog = dialog;
	}

	public static void showMessage(String text) {
		showMessage(text, null);
	}

	/** A message whose OK closes it and runs ok (if any). */
	public static void showMessage(String text, Callback ok) {
		box(text, null, new MenuItem("OK", ok), null);
	}

	public static void showConfirm(String text, Callback yes, Callback no) {
		box(text, new MenuItem("OK", yes), null, new MenuItem(DateUtil.cancelText(), no));
	}

	/** A waiting box without buttons; closeDialog() ends it. */
	public static void showWaiting(String text) {
		box(text, null, null, null);
	}

	public static void showCancelableWaiting(String text) {
		box(text, null, null, new MenuItem(DateUtil.cancelText(), null));
	}

	public static void closeDialog() {
		currentDialog = null;
	}

	/** The server list is loaded: the login screen comes first. */
	public static void done() {
		closeDialog();
		if (LoginScreen.instance == null)
			LoginScreen.instance = new LoginScreen();
		LoginScreen.instance.onShow();
	}
}
